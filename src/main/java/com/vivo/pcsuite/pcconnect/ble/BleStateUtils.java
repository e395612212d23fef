package com.vivo.pcsuite.pcconnect.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import app.obvezo.ConnLog;

/**
 * Bluetooth can stand in the LE-only state (classic Bluetooth off, LE kept on for a scanner); the
 * PC link then switches Bluetooth fully on again.
 */
public class BleStateUtils {
    private static final String TAG = "BleStateUtils";

    public static boolean isLeOn(BluetoothAdapter adapter) {
        return adapter.isLeEnabled() && !adapter.isEnabled();
    }

    public static boolean openAgain(Context context, BluetoothAdapter adapter) {
        boolean started = adapter.enable();
        ConnLog.info(TAG, "openAgain: " + started);
        return started;
    }
}
