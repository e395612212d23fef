package com.vivo.handoff.connectbase.connect.device.ble;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import app.device.model.ScanListener;

import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * BleConnectImpl抽象接口
 * Ble打开的功能封装,广播,扫描和连接更改
 */
public interface IBleConnect {
    /**
     * BLE广播类型
     * 广播Request_handoff
     */
    int TYPE_REQUEST_HANDOFF = 0xf1;

    /**
     * @hide
     */
    @IntDef({
            // This is the only value the BroadCastType annotation admits. With SOURCE retention
            // the check is made by lint at startBroadcast call sites and is gone at runtime, so a
            // caller passing another int still compiles with javac and reaches the implementation.
            // A new broadcast type needs its constant declared here and added to this list, or
            // lint flags every caller that uses it.
            TYPE_REQUEST_HANDOFF,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface BroadCastType {

    }

    /**
     * 取消广播
     *
     */
    void cancelBroadcast();
    /**
     * 取消扫描
     */
    void cancelScan();
    /**
     * 开启连接
     *
     * @param connectCallBack 连接回调
     */
    void connect(@Nullable ConnectBleCallBack connectCallBack);
    /**
     * ble断开连接
     */
    void disConnect();
    /**
     * io控制
     *
     * @return ble io
     */
    @Nullable
    IBleIoControl getIoControl();
    /**
     * 是否在广播
     *
     * @return true 广播中
     */
    boolean isBroadcast();
    /**
     * 连接状态
     *
     * @return true 连接中
     */
    boolean isConnected();
    /**
     * 是否在连接
     *
     * @return true 连接中
     */
    boolean isConnecting();
    /**
     * 扫描是否开启
     *
     * @return true 扫描中
     */
    boolean isScanning();
    /**
     * 释放
     */
    void release();
    /**
     * 连接结果监听
     *
     * @param connectResultLister 回调
     */
    void setConnectResultLister(IConnectResultListener connectResultLister);

    /**
     * 开启广播
     *
     * @param type 广播类型
     * @param data 数据
     * @param callBack 回调结果
     */
    void startBroadcast(@BroadCastType int type, RequestHandOffParams data, ConnectBleCallBack callBack);

    /**
     * 开启设备扫描
     *
     * @param scanCallback callback
     */
    void startScan(ScanListener scanCallback);
    /**
     * BLE连接回调接口
     */
    interface ConnectBleCallBack {
        /**
         * 连接上
         *
         * @param connectDevice 连接信息
         * @param isActive 是否激活连接方
         */
        void onConnected(HandOffConnectInfo connectDevice, boolean isActive);
        /**
         * 连接失败
         *
         * @param connectDevice 失败信息
         */
        void onConnectedFailed(HandOffConnectInfo connectDevice);
        /**
         * 已经断开
         *
         * @param connectDevice 断开连接信息
         */
        void onDisconnected(HandOffConnectInfo connectDevice);
    }
}
