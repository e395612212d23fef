package com.vivo.connbase.connect;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import androidx.annotation.NonNull;

import com.vivo.obvezo.util.AddressMasker;

/**
 * Per-device record stored by ConnectSessionManager per channel. Its name and address are matched
 * in reverse lookups, and its server flag is compared against the role when it is removed.
 */
public class ConnectedDeviceInfo {
    private String name;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private boolean server;
    private String address;

    /**
     * get the instance of BluetoothGatt
     */
    @NonNull
    public BluetoothGatt getGatt() {
        return gatt;
    }
    /**
     * set the instance of BluetoothDevice
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * set the instance of BluetoothGatt
     */
    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * set the name of BluetoothDevice
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * set if system is server
     */
    public void setServer(boolean server) {
        this.server = server;
    }

    /**
     * get the instance of BluetoothDevice
     */
    @NonNull
    public BluetoothDevice getDevice() {
        return this.device;
    }

    /**
     * set the MAC address of BluetoothDevice
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * get the name of ConnectedDeviceInfo
     */
    public String getName() {
        return name;
    }

    /**
     * get the address of ConnectedDeviceInfo
     */
    public String getAddress() {
        return address;
    }

    /**
     * get if system is server of ConnectedDeviceInfo
     */
    public boolean isServer() {
        return server;
    }

    @Override
    public String toString() {
        // The address is passed through AddressMasker, and the name and device are left out, so
        // logged records do not carry the raw MAC.
        return "ConnectedDeviceInfo{" +
                "ma='" + AddressMasker.maskMacAddress(address)  + '\'' +
                ", asServer=" + server +
                '}';
    }
}
