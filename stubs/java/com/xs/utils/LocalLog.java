// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; its log helper, writing to logcat.
package com.xs.utils;

import android.util.Log;

public class LocalLog {

    private static final String TAG = "SingEngine";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
