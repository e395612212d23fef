package com.vivo.pcsuite.pcconnect;

import app.obvezo.ConnLog;

/**
 * Marks a step of the PC-link handshake (such as "Ble-response") in the log.
 */
public class EventReporter {
    private static final String TAG = "pcsuite_Event";

    public static void report(String event) {
        ConnLog.info(TAG, "event: " + event + " at " + System.currentTimeMillis());
    }
}
