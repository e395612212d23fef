package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/**
 * The upgrade library's log of its upgrade flow.
 */
public class AppLogger {
    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
