package com.vivo.obvezo.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

import app.obvezo.ConnLog;
import com.vivo.connbase.App;

/**
 * SwitchState util
 */
public final class SwitchStateUtils {
    private static final String tag = "SwitchStateUtilsTAG";

    /**
     * -1 means unknown.
     * 0 means off.
     * 1 means on.
     */
    private static int bluetoothState = -1;
    /**
     * Both states start at -1 and are read from the system on first query; the update methods
     * override them afterwards.
     */
    private static int wlanState = -1;

    /**
     * Update bluetooth state.
     *
     * @param enable is true means on, otherwise is off.
     */
    public static void updateBluetoothEnable(boolean enable) {
        ConnLog.info(tag, "updateBluetoothEnable:" + enable);
        bluetoothState = enable ? 1 : 0;
    }

    /**
     * Return bluetooth switch state if true means on,otherwise is off.
     */
    public static boolean isBluetoothEnabled() {
        switch (bluetoothState) {
            case -1:
                // With no adapter the state stays -1, so the adapter is asked again on the next
                // call.
                BluetoothAdapter bd = BluetoothAdapter.getDefaultAdapter();
                if (bd != null) {
                    bluetoothState = bd.isEnabled() ? 1 : 0;
                    // The state is now 0 or 1, so this call returns on the next level without
                    // asking the adapter again.
                    return isBluetoothEnabled();
                }
                return false;
            case 1:
                return true;
            case 0:
            default:
                return false;
        }
    }

    /**
     * Update WLAN state.
     *
     * @param enable is true means on, otherwise is off.
     */
    public static void updateWlanEnable(boolean enable) {
        ConnLog.info(tag, "updateWlanEnable:" + enable);
        wlanState = enable ? 1 : 0;
    }

    public static boolean isServiceEnabled() {
        return BleDeviceInfo.isServiceEnabled(App.getInstance()
                .getApplicationContext());
    }

    /**
     * Return WLAN switch state if true means on,otherwise is off.
     */
    public static boolean isWlanEnabled() {
        if (wlanState == -1) {
            Context context = App.getInstance().getApplicationContext();
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return false;
            }
            wlanState = wm.isWifiEnabled() ? 1 : 0;
            // wlanState is now 0 or 1, so this returns without querying again; a missing
            // WifiManager keeps it at -1.
            return isWlanEnabled();
        }
        return 1 == wlanState;
    }
}
