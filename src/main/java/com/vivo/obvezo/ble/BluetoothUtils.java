/*
 * Reads whether the device's default Bluetooth adapter is enabled and what its name is. If no
 * adapter exists or the adapter call throws, it returns false or the initial empty name, and it
 * logs the exception when one is thrown.
 */
package com.vivo.obvezo.ble;

import android.bluetooth.BluetoothAdapter;

import app.obvezo.ConnLog;

/**
 * Bluetooth adapter utils.
 */
public class BluetoothUtils {
    public static boolean isBluetoothEnabled() {
        boolean bt = false;
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth, so the default false is
        // returned without touching the adapter.
        if (bleAdapter == null) {
            return bt;
        }
        try {
            bt = bleAdapter.isEnabled();
        } catch (Exception e) {
            ConnLog.error("BluetoothUtils", "getBleName" + e.toString());
        }
        return bt;
    }

    public static String getBleName() {
        String name = "";
        BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bleAdapter == null) {
            return name;
        }
        try {
            name = bleAdapter.getName();
        } catch (Exception e) {
            ConnLog.error("BluetoothUtils", "getBleName" + e.toString());
        }
        return name;
    }
}
