/*
 * Declares one Wi-Fi P2P link to a device: start and end it, query its connected and connecting
 * state, get its I/O control once linked, and hear the outcome through a callback and a result
 * listener.
 */
package com.vivo.handoff.connectbase.connect.device.wifip2p;

import androidx.annotation.Nullable;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.io.IWiFip2pIoControl;

public interface IWiFip2pConnect {

    void connect(@Nullable ConnectWiFip2pCallBack listener);

    void disConnect();

    @Nullable
    IWiFip2pIoControl getIoControl();

    // 查询是否已经连接上
    boolean isConnected();

    // 查询是否正在连接中
    boolean isConnecting();

    // 释放
    void release();

    void setConnectCallback(ConnectWiFip2pCallBack wiFip2pCallBack);

    void setConnectResultLister(IConnectResultListener listener);

    /**
     * Receives the outcome of connect, where dd names the device the event concerns and ip is the
     * peer address on success.
     */
    interface ConnectWiFip2pCallBack {

        void onConnected(String dd, String ip);

        void onConnectedFailed(String dd, int errorCode);

        void onDisconnected(String dd);
    }

}
