package com.vivo.pcsuite.pcconnect.ble;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;

/**
 * UUID bytes in the shortest Bluetooth form: 2 bytes for a 16-bit UUID, 4 for a 32-bit one, else 16.
 */
public class BleUuidHelper {
    public static byte[] toBytes(ParcelUuid uuid) {
        return BluetoothUuid.uuidToBytes(uuid);
    }
}
