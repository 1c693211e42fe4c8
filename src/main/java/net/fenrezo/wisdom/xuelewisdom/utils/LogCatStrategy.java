package net.fenrezo.wisdom.xuelewisdom.utils;

import android.util.Log;

import com.orhanobut.logger.LogStrategy;

/**
 * Writes each formatted logger line to logcat.
 */
public class LogCatStrategy implements LogStrategy {
    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
