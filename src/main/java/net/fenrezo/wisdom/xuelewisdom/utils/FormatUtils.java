package net.fenrezo.wisdom.xuelewisdom.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class FormatUtils {
    /**
     * True when the whole text is a web address (a page whose title is only its url).
     */
    public static boolean isWebUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
