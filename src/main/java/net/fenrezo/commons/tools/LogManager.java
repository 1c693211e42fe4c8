package net.fenrezo.commons.tools;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log that are switched on or off in one place.
 */
public class LogManager {
    /**
     * Compile-time constant. While it is false, no method writes anything and every int method
     * returns RETURN_DISABLE_LOG.
     */
    private static final boolean USE_LOG = false;

    /**
     * Static-only class that is not meant to be instantiated.
     */
    private LogManager() {
    }

    /**
     * Returned instead of Log's byte count when logging is off.
     */
    public static final int RETURN_DISABLE_LOG = -10;

    /**
     * @see Log#d(String, String)
     */
    public static int d(String tag, String msg) {
        return USE_LOG ? Log.d(tag, msg) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#d(String, String, Throwable)
     */
    public static int d(String tag, String msg, Throwable tr) {
        return USE_LOG ? Log.d(tag, msg, tr) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#e(String, String)
     */
    public static int e(String tag, String msg) {
        return USE_LOG ? Log.e(tag, msg) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#e(String, String, Throwable)
     */
    public static int e(String tag, String msg, Throwable tr) {
        return USE_LOG ? Log.e(tag, msg, tr) : RETURN_DISABLE_LOG;
    }

    /**
     * Logs the throwable's stack trace under the tag.
     */
    public static int e(String tag, Throwable tr) {
        return USE_LOG ? Log.e(tag, Log.getStackTraceString(tr)) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#getStackTraceString(Throwable)
     */
    public static String getStackTraceString(Throwable tr) {
        // Returns "" while logging is off, so callers cannot rely on it for a real stack trace.
        return USE_LOG ? Log.getStackTraceString(tr) : "";
    }

    /**
     * @see Log#i(String, String)
     */
    public static int i(String tag, String msg) {
        return USE_LOG ? Log.i(tag, msg) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#i(String, String, Throwable)
     */
    public static int i(String tag, String msg, Throwable tr) {
        return USE_LOG ? Log.i(tag, msg, tr) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#v(String, String)
     */
    public static int v(String tag, String msg) {
        return USE_LOG ? Log.v(tag, msg) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#v(String, String, Throwable)
     */
    public static int v(String tag, String msg, Throwable tr) {
        return USE_LOG ? Log.v(tag, msg, tr) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#w(String, String)
     */
    public static int w(String tag, String msg) {
        return USE_LOG ? Log.w(tag, msg) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#w(String, String, Throwable)
     */
    public static int w(String tag, String msg, Throwable tr) {
        return USE_LOG ? Log.w(tag, msg, tr) : RETURN_DISABLE_LOG;
    }

    /**
     * @see Log#w(String, Throwable)
     */
    public static int w(String tag, Throwable tr) {
        return USE_LOG ? Log.w(tag, tr) : RETURN_DISABLE_LOG;
    }
}
