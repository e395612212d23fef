package com.vivo.handoff.connectbase.connect.device.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;

/**
 * 用来管理 ble 数据交互的
 */
public interface IBleIoControl {

    /**
     * Events carry the target device id and payload id, but no serviceId, unlike
     * IWiFip2pIoControl.
     */
    interface WriteCallBack {
        /**
         * 数据发送取消回调
         * @param deviceId 目标设备id
         */
        void onWriteCancel(String deviceId, long payloadId);
        /**
         * 数据发送成功
         * @param deviceId 目标设备id
         */
        void onWriteComplete(String deviceId, long payloadId);
        /**
         * 数据发送失败
         * @param deviceId 目标设备id
         */
        void onWriteFailed( String deviceId,long payloadId);
        /**
         * 发送中
         * @param deviceId 目标设备id
         * @param totalBytes : 发送消息的总的字节数
         * @param bytesTransferred : 已经发送消息的字节数
         */
        void onWriting( String deviceId,long payloadId, long totalBytes, long bytesTransferred);
    }

    /**
     * The argument order is bytes, deviceId, appId, which differs from
     * IWiFip2pIoControl.ReadCallBack.onReadBytes.
     */
    interface ReadCallBack {
        /**
         * 收到数据的回调
         * @param deviceId 目标设备id
         */
        void onReadBytes(byte[] bs,  String deviceId,  String appId, long payloadId);
    }

    void addReadCallBack(@NonNull ReadCallBack readCallBack);
    /**
     * Returns null when nothing could be sent, so callers must check before using the wrapper.
     */
    @Nullable PayloadWrapper writeBytes(@NonNull byte[] bs, String appId, @Nullable WriteCallBack writeCallBack);
}
