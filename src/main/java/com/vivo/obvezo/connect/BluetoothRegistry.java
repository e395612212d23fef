/*
 * Declares a store of Bluetooth devices, GATT connections and in-progress connection marks, each
 * looked up by a device id string. Put and remove return the previous entry.
 */
package com.vivo.obvezo.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public interface BluetoothRegistry {
  BluetoothDevice removeDevice(String deviceId);

  BluetoothDevice putDevice(String deviceId, BluetoothDevice device);

  BluetoothGatt putGatt(String deviceId, BluetoothGatt gatt);

  BluetoothGatt getGatt(String deviceId);

  boolean isConnecting(String deviceId);

  BluetoothDevice getDevice(String deviceId);

  BluetoothGatt removeGatt(String deviceId);

  boolean removeConnecting(String deviceId);

  boolean addConnecting(String deviceId);
}
