package com.vivo.handoff.core.util;

import android.util.Log;

/** Log of the scroll kit; verbose lines only when the tag is loggable at VERBOSE. */
public class ScrollLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }
}
