/*
 * Static logging helpers that pass tag and message to android.util.Log at debug, info, verbose or
 * error level, each checked against one global switch.
 */
package com.privavo.cloud.util;

import android.util.Log;

/**
 * Writes to the Android log while enabled is true.
 */
public class LogUtil {
    /**
     * Public and changeable at run time; setting it false silences every method here.
     */
    public static boolean enabled = true;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so it is logged as that word.
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.v(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
