/*
 * Declares the per-device operations over three link types: BLE, Wi-Fi P2P and WLAN. For each
 * there are connect and disconnect calls, state checks, and getters for the connection and its IO
 * control that may return null. Release is split into three scopes: BLE and P2P together, WLAN
 * alone, and everything. The device manager calls disconnectBle and disconnectWiFiP2P together,
 * and calls releaseBleAndP2P when BLE drops.
 */
package com.vivo.handoff.connectbase.connect.device;

import androidx.annotation.Nullable;

import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWiFip2pIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;

public interface IDeviceControl {

    @Nullable
    IBleConnect getBleConnect();

    @Nullable
    IBleIoControl getBleIoControl();

    ConnectBaseDevice getConnectedDevice();

    String getConnectedDeviceId();

    void connectBle(IBleConnect.ConnectBleCallBack connectCallBack);

    void disconnectBle();

    @Nullable
    IWiFip2pIoControl getWiFiP2pIoControl();

    @Nullable
    IWiFip2pConnect getWiFip2pConnect();

    void connectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack connectCallBack);

    void tryConnectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack connectCallBack);

    void disconnectWiFiP2P();

    void releaseBleAndP2P();

    void setConnectCallback(IWiFip2pConnect.ConnectWiFip2pCallBack connectCallBack);

    @Nullable
    IWlanIoControl getWlanIoControl();

    @Nullable
    IWlanConnect getWlanConnect();

    void connectWlan(IWlanConnect.WlanConnectCallBack connectWiFip2pCallBack);

    void disConnectWlan();

    boolean isConnected();

    boolean isBleConnected();

    boolean isWiFip2pConnected();

    boolean isWlanConnected();

    void releaseWlan();

    void release();
}
