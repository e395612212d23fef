package com.vivo.handoff.connectbase.connect.device.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.connect.transfer.PayloadCallback;

import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;

import java.io.Closeable;

/**
 * As a PayloadCallback, the implementation receives incoming payloads and transfer updates itself.
 * close releases its callbacks.
 */
public interface IWlanIoControl extends Closeable, PayloadCallback {


    /**
     * This has the same shape as IBleIoControl.WriteCallBack but is a separate type, so one
     * implementation serves both only by implementing each.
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
        void onWriting( String deviceId, long payloadId, long totalBytes, long bytesTransferred);
    }

    /**
     * The argument order is bytes, deviceId, appId.
     */
    interface ReadCallBack {
        /**
         * 收到消息的回调
         * @param bs : 收到的数据
         * @param appId ：app 通道的 appId
         * @param deviceId 目标设备id
         */
        void onReadBytes(byte[] bs, String deviceId, String appId, long payloadId);
    }

    /**
     * 发送内存数据
     */
    @Nullable PayloadWrapper writeBytes(@NonNull byte[] bs, String appId,  @Nullable WriteCallBack writeCallBack);

    /**
     * ConnectWlanBaseIoControl ignores a listener that is already registered.
     */
    void addReadCallBack(@NonNull ReadCallBack readCallBack);

}
