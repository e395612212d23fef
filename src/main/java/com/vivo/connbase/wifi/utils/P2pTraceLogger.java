/*
 * Times named steps: begin stores the elapsedRealtime start under the name in a concurrent map,
 * and end removes it and logs the milliseconds since then.
 */
package com.vivo.connbase.wifi.utils;

import android.os.SystemClock;

import app.obvezo.ConnLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long a named Wi-Fi P2P step took, from begin to end.
 */
public final class P2pTraceLogger {
    private static final String TAG = "P2pTrace";
    private static final ConcurrentHashMap<String, Long> STARTS = new ConcurrentHashMap<>();

    private P2pTraceLogger() {
    }

    public static void begin(String name) {
        STARTS.put(name, SystemClock.elapsedRealtime());
    }

    public static void end(String name) {
        // An end without a begin logs nothing, and a repeated begin restarts the clock.
        Long start = STARTS.remove(name);
        if (start != null) {
            ConnLog.info(TAG, name + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
