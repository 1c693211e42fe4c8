package net.fenrezo.commons.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import java.net.URLDecoder;
import java.util.Collection;
import java.util.Map;

public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(SparseArray<?> array) {
        return array == null || array.size() == 0;
    }

    /**
     * The server's yes flag is "1".
     */
    public static boolean isYes(String value) {
        return "1".equals(value);
    }

    /**
     * Whole thousands, e.g. milliseconds to whole seconds: 1999 gives 1.
     */
    public static int divideThousand(int value) {
        return value / 1000;
    }

    /**
     * The first string unless it is empty, else the second.
     */
    public static String getAvailableStr(String first, String second) {
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * Current time in whole seconds since the epoch.
     */
    public static long getCurrentIntTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Rows needed for count items in cols columns, e.g. 7 items in 3 columns give 3.
     */
    public static int getRowNumber(int count, int cols) {
        return (count + cols - 1) / cols;
    }

    /**
     * URL-decodes UTF-8 text; text that cannot be decoded is returned as it is.
     */
    public static String getURLdecodeStr(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The address used as a cache key: null becomes "", anything else is kept.
     */
    public static String replaceUrl(String url) {
        return url == null ? "" : url;
    }

    public static void showToast(Context context, String message) {
        ToastUtil.shortShow(context, message);
    }
}
