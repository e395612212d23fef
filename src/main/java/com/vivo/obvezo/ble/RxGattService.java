/*
 * Declares a reactive GATT channel to one device: connecting, characteristic writes and
 * channel-numbered sends return Completables, incoming data arrives as Bundles on
 * observeNotifications, and connection, subscription and busy state can be queried, with reset and
 * release for teardown.
 */
package com.vivo.obvezo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.BiConsumer;

import java.util.UUID;

public interface RxGattService {
    Completable connect(BluetoothDevice device);

    Completable writeCharacteristic(BluetoothDevice device,
                               UUID serviceUuid,
                               UUID characteristicUuid, byte[] content);

    Completable sendData(BluetoothDevice device, int channelId, byte[] content);

    void addService(BluetoothGattService gattService);

    Flowable<Bundle> observeNotifications();

    boolean isConnected();

    boolean isSubscribed(UUID characteristicUuid);

    boolean isBusy();

    void reset();

    void release();

    void setCharacteristicCallback(BleGattCompat callback);

    void setResultCallback(BiConsumer<Bundle, Throwable> consumer);
}
