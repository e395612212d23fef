/*
 * Static wrapper that sends each debug message straight to Android's Log.d.
 */
package com.vivo.tipshelper.util.common;

import android.util.Log;

/**
 * The tips SDK's log.
 */
public class SLog {
    private SLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
