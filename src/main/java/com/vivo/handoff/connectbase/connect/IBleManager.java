package com.vivo.handoff.connectbase.connect;

import androidx.annotation.NonNull;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;

/**
 *  对外提供的ble API
 */
public interface IBleManager {

    /**
     * 接受ble连接
     *
     * @param connectBaseBroadcast 广播接续信息实体类
     * @param callBack             回调
     */
    void acceptBleConnect(@NonNull ConnectBaseBroadcast connectBaseBroadcast,
                          IBleConnect.ConnectBleCallBack callBack);

    /**
     * 拒绝ble连接
     *
     * @param connectBaseBroadcast 广播接续信息实体类
     * @param refuseCode           拒绝码
     * @param refuseReason         拒绝原因
     */
    void refuseBleConnect(@NonNull ConnectBaseBroadcast connectBaseBroadcast, int refuseCode, String refuseReason);



    /**
     * 开始ble广播
     *
     * @param callBack 回调
     */
    void startBleBroadcast(RequestHandOffParams handOffParams, IBleConnect.ConnectBleCallBack callBack);

    /**
     * 取消ble广播
     */
    void cancelBleBroadcast();




        /**
     * 获取接续业务的账号信息
     *
     * @return  接续账号管理IHandOffAccountManager
     */
    IHandOffAccountManager getHandOffAccountManager();

    /**
     * 注册蓝牙广播监听
     *
     * @param bleBroadcastListener 蓝牙广播监听
     */
    void registerBleBroadcastListener(@NonNull BleManager.BleBroadcastListener bleBroadcastListener);

    /**
     * 取消蓝牙广播监听
     *
     * @param bleBroadcastListener 蓝牙广播监听
     */
    void unregisterBleBroadcastListener(@NonNull BleManager.BleBroadcastListener bleBroadcastListener);

    /**
     * 获取DeviceId
     */
    void getDeviceId(OnSuccessListener<String> successListener,
                     OnFailureListener failureListener);


    /**
     * 释放资源
     */
    void release();

}
