/*
 * Declares a reactive contract for GATT client work: connecting to a device address yields the
 * gatt paired with its RxBtGattCallback. Writes, reads, notification enabling and disconnects are
 * exposed as Completable or Single, and incoming notifications arrive as a Flowable of Bundles.
 */
package com.vivo.connbase.ble;

import com.vivo.obvezo.ble.BleCallback;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Flowable;

import java.util.Map;
import java.util.UUID;

public interface BluetoothGattApi {
    Completable writeCharacteristic(BluetoothGatt gatt, UUID uuid, byte[] value);

    Single<byte[]> readCharacteristic(BluetoothGatt gatt, UUID uuid);

    Completable enableNotification(BluetoothGatt gatt, UUID uuid);

    Flowable<Bundle> observeNotifications(BluetoothGatt gatt);

    void setCallback(BleCallback callback);

    Single<Map.Entry<BluetoothGatt, RxBtGattCallback>> connect(Context context, String deviceAddress);

    Completable disconnect(BluetoothGatt gatt);
}
