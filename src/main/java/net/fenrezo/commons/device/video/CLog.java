package net.fenrezo.commons.device.video;

import android.util.Log;

/**
 * Log of the video capture classes.
 */
public class CLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
