/*
 * Passes each debug line and its tag straight to android.util.Log.d.
 */
package com.vivo.ic.webview;

import android.util.Log;

/**
 * The web SDK's log.
 */
public class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
