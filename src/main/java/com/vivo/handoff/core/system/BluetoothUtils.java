package com.vivo.handoff.core.system;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * The local Bluetooth name; null without an adapter or the permission to read it.
 */
public class BluetoothUtils {
    private BluetoothUtils() {
    }

    public static String getBluetoothName(Context context) {
        try {
            BluetoothManager bm = context == null ? null
                    : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
            return adapter == null ? null : adapter.getName();
        } catch (SecurityException e) {
            return null;
        }
    }
}
