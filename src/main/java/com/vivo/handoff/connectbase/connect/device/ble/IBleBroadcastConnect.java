package com.vivo.handoff.connectbase.connect.device.ble;

import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;

/**
 * 开启ble广播
 */
public interface IBleBroadcastConnect {
    /**
     * 取消广播
     *
     */
    void cancelBroadcast();

    /**
     * 是否再广播中
     *
     * @return true 广播中
     */
    boolean isBroadcasting();

    /**
     * 释放资源
     */
    void release();

    /**
     * 开启广播
     *
     * @param type 广播类型
     * @param data 数据
     * @param callBack 回调结果
     */
    void startBroadcast(int type, RequestHandOffParams data, IBleConnect.ConnectBleCallBack callBack);
}
