package net.fenrezo.commons.common;

import android.text.TextUtils;

import net.fenrezo.commons.tools.Utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

/**
 * Small null-safe helpers shared by the text and image views.
 */
public class CommonUtil {

    private CommonUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return Utils.isEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return Utils.isEmpty(map);
    }

    public static boolean isEmpty(Object[] array) {
        return Utils.isEmpty(array);
    }

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Two nulls are equal; null never equals a string.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Circled number for a 0-based index: 0 gives "①", 19 gives "⑳". Larger indexes fall back to
     * "(21)" and so on.
     */
    public static String getCircleNumberChar(int index) {
        if (index >= 0 && index < 20) {
            return String.valueOf((char) ('\u2460' + index));
        }
        return "(" + (index + 1) + ")";
    }

    /**
     * The cover image of a video has the video's address with a jpg extension, e.g.
     * "a/b/c.mp4" gives "a/b/c.jpg". An address without an extension gets ".jpg" appended.
     */
    public static String getJpgUrlFormVideoUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return videoUrl;
        }
        int dot = videoUrl.lastIndexOf('.');
        if (dot <= videoUrl.lastIndexOf('/')) {
            return videoUrl + ".jpg";
        }
        return videoUrl.substring(0, dot) + ".jpg";
    }

    /**
     * True when the reference is present and still holds its object.
     */
    public static boolean isRefNotNull(WeakReference<?> ref) {
        return ref != null && ref.get() != null;
    }

    /**
     * Replaces the last count characters with count copies of c, e.g. ("abcdef", '.', 3) gives
     * "abc...". A string shorter than count becomes count copies of c.
     */
    public static String replaceEnd(String str, char c, int count) {
        StringBuilder builder = new StringBuilder();
        if (str != null && str.length() > count) {
            builder.append(str, 0, str.length() - count);
        }
        for (int i = 0; i < count; i++) {
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Turns line breaks into html &lt;br&gt; tags. Null gives "".
     */
    public static String transToBR(String str) {
        if (str == null) {
            return "";
        }
        return str.replace("\r\n", "<br>").replace("\n", "<br>");
    }
}
