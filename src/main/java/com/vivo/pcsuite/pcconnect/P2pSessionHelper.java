/*
 * One process-wide Wi-Fi lock is created on the first attach and then reused. Both static methods
 * synchronize on the class, so attach and release can be called from different threads without
 * racing on the field.
 */
package com.vivo.pcsuite.pcconnect;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.obvezo.ConnLog;

/**
 * Keeps Wi-Fi at full performance while a PC is connected over Wi-Fi (attach) until the link ends
 * (release).
 */
public class P2pSessionHelper {
    private static final String TAG = "P2pSessionHelper";
    private static WifiManager.WifiLock wifiLock;

    public static synchronized void attach(Context context) {
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // If the service lookup yields null, no lock is created, and a later release finds the
            // field null and does nothing.
            if (wifiManager == null) {
                return;
            }
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        }
        // Wi-Fi locks count references by default, so acquiring only when the lock is not already
        // held means a single release is enough to drop it, however many times attach ran.
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
            ConnLog.info(TAG, "attach: wifi lock held");
        }
    }

    public static synchronized void release() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
            ConnLog.info(TAG, "release: wifi lock released");
        }
    }
}
