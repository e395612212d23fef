/*
 * Declares the contract for one WLAN link to a peer device. connect starts an outgoing attempt and
 * reports its outcome through WlanConnectCallBack, while the connection service's lifecycle events
 * arrive through the inherited ConnectionLifecycleCallback methods. isConnected and isConnecting
 * expose the link state, getIoControl returns the I/O object or null, and release tears the link
 * down.
 */
package com.vivo.handoff.connectbase.connect.device.wlan;

import androidx.annotation.Nullable;

import app.connect.ConnectionLifecycleCallback;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;

/**
 * WLAN接口
 *
 */
public interface IWlanConnect extends ConnectionLifecycleCallback {
    /**
     * 开始连接
     */
    void connect(WlanConnectCallBack connectCallBack);

    /**
     * 断开连接
     */
    void disConnect();

    /**
     * 获取wlan相关的操作
     */
    @Nullable
    IWlanIoControl getIoControl();

    /**
     * 检测是否已经连接
     *
     * @return true 是已经连接
     */
    boolean isConnected();

    /**
     * 检测是否正在连接
     *
     * @return true 是正在连接
     */
    boolean isConnecting();

    /**
     * 释放资源
     */
    void release();

    /**
     * WlanConnectImpl casts the listener to WlanConnectionResultWrapper, so other listener types
     * throw ClassCastException there.
     */
    void setConnectResultLister(IConnectResultListener connectResultListener);

    /**
     * In WlanConnectImpl this also registers the connection callback when the link is direct.
     */
    void setWlanConnectCallBack(WlanConnectCallBack connectCallBack);

    /**
     * 连接回调
     */
    interface WlanConnectCallBack {

        /**
         * @param handOffConnectInfo onConnected的连接信息
         * @param incomingConnection 此连接是否是对方主动发起的连接
         */
        void onConnected(HandOffConnectInfo handOffConnectInfo, boolean incomingConnection);

        /**
         * 连接失败回调
         *
         * @param handOffConnectInfo onConnected的连接信息
         */
        void onConnectedFailed(HandOffConnectInfo handOffConnectInfo);

        /**
         * 连接断开回调
         *
         * @param handOffConnectInfo onConnected的连接信息
         */
        void onDisconnected(HandOffConnectInfo handOffConnectInfo);
    }
}
