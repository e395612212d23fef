/*
 * Represents one incoming BLE connection request tied to a scanned device. The receiver accepts or
 * refuses it through the BleManager singleton, which gets this object together with either the
 * callback or the refusal code and message. getConnectBaseDevice works out the device control for
 * the scanned device once and caches it.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;

import androidx.annotation.NonNull;

import app.device.model.ScanInfo;

import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.IConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;

public class ConnectBaseBroadcast implements IConnectBaseBroadcast {
    private ConnectBaseDeviceControl mConnectBaseDevice;
    private ScanInfo                 mScanInfo;
    private Context                  mContext;

    public ConnectBaseBroadcast(ScanInfo owner, Context context) {
        this.mScanInfo = owner;
        this.mContext = context;
    }

    @Override
    public void accept(IBleConnect.ConnectBleCallBack callBack) {
        BleManager.getInstance().acceptBleConnect(this, callBack);
    }

    /**
     * synchronized so that concurrent first calls resolve and cache a single control.
     */
    public synchronized ConnectBaseDeviceControl getConnectBaseDevice() {
        // Resolved lazily and cached: a connected device control with the same device id is
        // reused, otherwise one is built from the scan info; with no scan info and nothing set,
        // null is returned.
        if (mConnectBaseDevice == null && mScanInfo != null) {
            final String deviceId = mScanInfo.getDeviceId();
            ConnectBaseDeviceControl deviceWrapper = ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
            //条件触发时，此设备尚未添加过
            if (deviceWrapper == null) {
                deviceWrapper = ConnectBaseDeviceManager.getInstance().providerScanDeviceControl(mContext, mScanInfo);
            }
            mConnectBaseDevice = deviceWrapper;
        }

        return mConnectBaseDevice;
    }

    @Override
    public void refuse(int code, String message) {
        BleManager.getInstance().refuseBleConnect(this, code, message);
    }

    public void setConnectBaseDevice(ConnectBaseDeviceControl connectBaseDevice) {
        this.mConnectBaseDevice = connectBaseDevice;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectBaseBroadcast{"
                + "mConnectBaseDevice=" + mConnectBaseDevice
                + ", mScanInfo=" + mScanInfo
                + ", mContext=" + mContext
                + '}';
    }
}
