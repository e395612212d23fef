/*
 * Watches one GATT connection, identified by the BLE MAC given at construction, on behalf of an
 * RxGattServerImpl. The first state callback for that MAC captures its BluetoothGatt. A
 * disconnected state, or an outside disconnect call with the same MAC, disconnects and closes that
 * handle and removes this callback from the server by MAC. A service-changed event starts a fresh
 * service discovery.
 */
package com.vivo.connbase.bluetooth;

import com.vivo.obvezo.bluetooth.RxGattServerImpl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.util.MacUtils;

public class BluetoothGattWatchCallback extends BluetoothGattCallback {
    private static final String TAG = "BluetoothGattWatchCallback";

    private final String mBleMac;
    /**
     * Declared volatile so that a disconnect call from another thread sees the handle captured in
     * the callback.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    private final RxGattServerImpl mRxGattServer;

    public BluetoothGattWatchCallback(String bleMac, RxGattServerImpl gattServer) {
        mBleMac = bleMac;
        mRxGattServer = gattServer;
    }

    /**
     * Acts only when a handle has been captured and mac equals the watched MAC, and returns
     * whether it acted.
     */
    @SuppressLint("MissingPermission")
    public boolean disconnect(String mac) {
        EasyLog.i(TAG, "disconnect：" + mBluetoothGatt + ", mac:" + MacUtils.mask(mac) + ", bleMac:"
                + MacUtils.mask(mBleMac));
        if (mBluetoothGatt != null && TextUtils.equals(mac, mBleMac)) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mRxGattServer.removeWatchCallback(mac);
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        BluetoothDevice device = gatt.getDevice();
        // Callbacks for other devices are ignored.
        if (!TextUtils.equals(device.getAddress(), mBleMac)) {
            return;
        }
        // Only the first handle is kept; later callbacks do not replace it.
        if (mBluetoothGatt == null) {
            mBluetoothGatt = gatt;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            EasyLog.i(TAG, "onConnectionStateChange, disconnect");
            disconnect(device.getAddress());
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onServiceChanged(BluetoothGatt gatt) {
        super.onServiceChanged(gatt);
        EasyLog.i(TAG, "onServiceChanged：" + gatt);
        gatt.discoverServices();
    }

    public String getBleMac() {
        return mBleMac;
    }
}
