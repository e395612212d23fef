package com.vivo.handoff.connectbase.connect;

import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;

/**
 * 接续广播接口封装
 */
public interface IConnectBaseBroadcast {
    /**
     * 接受连接
     *
     * @param connectBleCallBack 回调
     */
    void accept(IBleConnect.ConnectBleCallBack connectBleCallBack);

    /**
     * 拒绝连接
     * @param refuseCode 拒绝码
     * @param refuseReason 拒绝原因
     */
    void refuse(int refuseCode, String refuseReason);
}
