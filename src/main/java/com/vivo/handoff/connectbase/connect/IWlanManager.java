/*
 * Declares the WLAN counterpart of the BLE handoff API: accepting or refusing a connection on a
 * ConnectBaseDeviceControl, starting and cancelling a broadcast with callbacks, fetching the
 * device ID through success and failure listeners, controlling and querying a scan, and releasing
 * resources.
 */
package com.vivo.handoff.connectbase.connect;

import app.device.model.ScanListener;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;

public interface IWlanManager {

    void acceptWlanConnect(ConnectBaseDeviceControl connectBaseDeviceControl, IWlanConnect.WlanConnectCallBack callBack);

    void refuseWlanConnect(ConnectBaseDeviceControl connectBaseDeviceControl, int refuseCode, String refuseReason);

    void startBroadcast(RequestHandOffParams handOffParams, IWlanConnect.WlanConnectCallBack callBack);

    void cancelBroadcast();

    void getDeviceId(OnSuccessListener<String> successListener, OnFailureListener failureListener);

    void startScan(ScanListener scanListener);

    void cancelScan();

    boolean isScan();

    void release();

}
