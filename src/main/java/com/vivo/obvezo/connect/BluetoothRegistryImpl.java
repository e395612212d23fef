/*
 * Implements the registry with three separate thread-safe collections, so each call is atomic on
 * its own. No call updates a device, its GATT and its connecting mark together, so callers that
 * need them consistent must order the calls themselves.
 */
package com.vivo.obvezo.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class BluetoothRegistryImpl implements BluetoothRegistry {

  /**
   * Copy-on-write set: each add or remove copies the backing array, and reads need no locking.
   */
  private CopyOnWriteArraySet<String> connectingDevices;
  private Map<String, BluetoothDevice> devices;
  private Map<String, BluetoothGatt> gatts;

  public BluetoothRegistryImpl() {
    this.connectingDevices = new CopyOnWriteArraySet<>();

    // ConcurrentHashMap rejects null keys and values, so putting, getting or removing with a null
    // id, or putting a null device or GATT, throws NullPointerException.
    this.devices = new ConcurrentHashMap<>();
    this.gatts = new ConcurrentHashMap<>();
  }


  @Override
  public BluetoothDevice removeDevice(String deviceId) {
    return this.devices.remove(deviceId);
  }

  @Override
  public BluetoothDevice putDevice(String deviceId, BluetoothDevice device) {
    return this.devices.put(deviceId, device);
  }

  @Override
  public BluetoothGatt putGatt(String deviceId, BluetoothGatt bluetoothGatt) {
    return this.gatts.put(deviceId, bluetoothGatt);
  }

  @Override
  public BluetoothGatt getGatt(String deviceId) {
    return this.gatts.get(deviceId);
  }

  @Override
  public boolean isConnecting(String deviceId) {
    return this.connectingDevices.contains(deviceId);
  }

  @Override
  public BluetoothDevice getDevice(String deviceId) {
    return this.devices.get(deviceId);
  }

  @Override
  public BluetoothGatt removeGatt(String deviceId) {
    return this.gatts.remove(deviceId);
  }

  @Override
  public boolean removeConnecting(String deviceId) {
    return this.connectingDevices.remove(deviceId);
  }

  @Override
  public boolean addConnecting(String deviceId) {
    // Only this method filters ids: null or empty ids are refused with false, while the other
    // methods pass ids straight to the collections.
    if (TextUtils.isEmpty(deviceId)) {
      return false;
    }
    return this.connectingDevices.add(deviceId);
  }
}
