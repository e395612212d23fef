package com.vivo.obvezo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;

import d.a.a.c.j;
import d.a.a.c.s;
import d.a.a.g.b_2;

import java.util.UUID;

/**
 * Operations are addressed by BluetoothDevice rather than by a gatt handle. Writes name both the
 * service and the characteristic UUID.
 */
public interface RxGattService {
    j connect(BluetoothDevice device);

    j writeCharacteristic(BluetoothDevice device,
                               UUID serviceUuid,
                               UUID characteristicUuid, byte[] content);

    j sendData(BluetoothDevice device, int channelId, byte[] content);

    void addService(BluetoothGattService gattService);

    s<Bundle> observeNotifications();

    boolean isConnected();

    boolean isSubscribed(UUID characteristicUuid);

    boolean isBusy();

    void reset();

    void release();

    void setCharacteristicCallback(BleGattCompat callback);

    void setResultCallback(b_2<Bundle, Throwable> consumer);
}
