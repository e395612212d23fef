package com.vivo.handoff.connectbase.connect.device.wlan;

import androidx.annotation.NonNull;

import app.device.model.ScanListener;

import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.wlan.entity.HandOffWlanDevice;

import java.util.List;

/**
 * WLAN发现接口
 *
 */
public interface IWlanFound {
    /**
     * 添加发现设备的监听，集合监听
     *
     * @param onFoundDeviceChangeListListener 发现设备的监听
     */
    void addOnFoundDeviceChangeListener(OnFoundDeviceChangeListener onFoundDeviceChangeListListener);

    /**
     * 添加发现设备的监听，只是监听数量的变化
     *
     * @param foundDeviceListChangeListener 发现设备的监听
     */
    void addOnFoundDeviceListChangeListener(OnFoundDeviceListChangeListener foundDeviceListChangeListener);

    /**
     * 取消广播&&关闭服务
     */
    void cancelBroadCast();

    /**
     * 取消连接发现
     */
    void cancelScan();

    /**
     * 查询发现的设备
     *
     * @return 发现设备的集合
     */
    List<HandOffWlanDevice> getFoundWlanDevices();

    /**
     * 连接是否在发现设备
     *
     * @return true：在发现
     */
    boolean isScan();

    /**
     * 释放资源
     */
    void release();

    /**
     * 移除发现设备的监听，集合监听
     *
     * @param onFoundDeviceChangeListener 发现设备的监听
     */
    void removeOnFoundDeviceChangeListener(OnFoundDeviceChangeListener onFoundDeviceChangeListener);

    /**
     * 移除发现设备的监听，只是监听数量的变化
     *
     * @param foundDeviceListChangeListener 发现设备的监听
     */
    void removeOnFoundDeviceListChangeListener(OnFoundDeviceListChangeListener foundDeviceListChangeListener);

    /**
     * Starts broadcasting; cancelBroadCast undoes it and also closes the service.
     * requestHandOffParams must not be null. wlanConnectCallBack has the WlanConnectCallBack
     * shape, so results arrive as onConnected, onConnectedFailed and onDisconnected, and
     * onConnected's incomingConnection flag tells whether the peer started the connection.
     */
    void startBroadCast(@NonNull RequestHandOffParams requestHandOffParams, IWlanConnect.WlanConnectCallBack wlanConnectCallBack);

    /**
     * 开始连接发现
     *
     * @param scanListener {@link ScanListener} 扫描监听
     */
    void startScan(ScanListener scanListener);

    /**
     * 发现设备成功的回调
     */
    interface OnFoundDeviceChangeListener {

        /**
         * 发现设备成功
         *
         * @param handOffDevices 发现的设备
         */
        void onFoundDevice(HandOffWlanDevice handOffDevices);

        /**
         * 发现设备丢失
         *
         * @param handOffDevices 丢失的设备
         */
        void onLoseDevice(HandOffWlanDevice handOffDevices);
    }

    /**
     * 发现设备成功的回调
     */
    interface OnFoundDeviceListChangeListener {

        /**
         * 发现设备成功
         *
         * @param handOffDevices 所有设备
         */
        void onFoundDeviceChanged(List<HandOffWlanDevice> handOffDevices);

    }

}
