/*
 * Static wrappers that pass tag, message and any throwable unchanged to Android's Log at debug or
 * info level.
 */
package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/**
 * The upgrade library's log.
 */
public class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }
}
