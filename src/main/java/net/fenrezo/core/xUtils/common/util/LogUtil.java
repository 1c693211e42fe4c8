package net.fenrezo.core.xUtils.common.util;

import android.util.Log;

public final class LogUtil {

    private static final String TAG = "xUtils";

    private LogUtil() {
    }

    public static void e(String content) {
        Log.e(TAG, content);
    }
}
