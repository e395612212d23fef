package com.vivo.obvezo.ble;

/**
 * Events of the GATT server (GattServerConnector) for the BLE engine: a client at an address
 * went away.
 */
public interface BleGattCompat {
    void onDeviceDisconnected(String address);
}
