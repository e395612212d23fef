package com.vivo.connbase.ble;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;

import d.a.a.c.j;
import d.a.a.c.r0;
import d.a.a.c.s;

import java.util.Map;
import java.util.UUID;

public interface BluetoothGattApi {
    j writeCharacteristic(BluetoothGatt gatt, UUID uuid, byte[] value);

    r0<byte[]> readCharacteristic(BluetoothGatt gatt, UUID uuid);

    j enableNotification(BluetoothGatt gatt, UUID uuid);

    s<Bundle> observeNotifications(BluetoothGatt gatt);

    void setCallback(BleCallback callback);

    /**
     * Resolves to the BluetoothGatt paired with the RxBtGattCallback reporting its events, the
     * same pair RxBtGattCallback emits after service discovery.
     */
    r0<Map.Entry<BluetoothGatt, RxBtGattCallback>> connect(Context context, String deviceAddress);

    j disconnect(BluetoothGatt gatt);
}
