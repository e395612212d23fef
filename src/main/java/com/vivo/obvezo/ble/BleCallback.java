package com.vivo.obvezo.ble;

/**
 * Events of the GATT client (GattClientImpl) for the BLE engine: a notification arrived, the
 * server at an address went away.
 */
public interface BleCallback {
    void onNotify();

    void onDeviceDisconnected(String address);
}
