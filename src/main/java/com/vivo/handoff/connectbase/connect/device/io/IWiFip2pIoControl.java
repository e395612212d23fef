package com.vivo.handoff.connectbase.connect.device.io;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.handoff.connectbase.connect.device.wrapper.PayloadWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 用来管理 p2p 通道数据交互的
 */
public interface IWiFip2pIoControl {

    /**
     * Unlike the WLAN and BLE variants, every write event here also carries the serviceId of the
     * transfer.
     */
    interface WriteCallBack {
        /**
         * 数据发送取消回调
         * @param deviceId 目标设备id
         */
        void onWriteCancel(String deviceId, String serviceId, long payloadId);
        /**
         * 数据发送成功
         * @param deviceId 目标设备id
         */
        void onWriteComplete(String deviceId, String serviceId, long payloadId);
        /**
         * 数据发送失败
         * @param deviceId 目标设备id
         */
        void onWriteFailed( String deviceId,String serviceId, long payloadId);
        /**
         * 发送中
         * @param deviceId 目标设备id
         * @param totalBytes : 发送消息的总的字节数
         * @param bytesTransferred : 已经发送消息的字节数
         */
        void onWriting( String deviceId, String serviceId, long payloadId, long totalBytes, long bytesTransferred);
    }


    /**
     * Covers file streams, in-memory bytes, cancel and failure. In onReadBytes, appId comes before
     * deviceId, the reverse of the WLAN and BLE callbacks. appId may be null for file and byte
     * reads.
     */
    interface ReadCallBack {
        /**
         * 收到文件的回调
         * @param appId :app 通道的 appId
         * @param deviceId 目标设备id
         * @param inputStream 文件输入流
         */
        void onReadFileInputStream(InputStream inputStream, String deviceId,
                                   long payloadId, long bytesTransferred,
                                   @Nullable String appId, String serviceId,
                                   String fileName, long totalBytes);
        /**
         * 收到内存数据的回调
         * @param bs : 收到的数据
         * @param appId ：app 通道的 appId
         * @param deviceId 目标设备id
         */
        void onReadBytes(byte[] bs, @Nullable String appId, String deviceId,
                         String serviceId, long payloadId);
        /**
         * 数据接收取消
         * @param appId ：app 通道的 appId
         * @param deviceId 目标设备id
         */
        void onReadCancel(String appId, String deviceId,long payloadId);

    /**
     * 接收失败
     * @param appId ：app 通道的 appId
     * @param deviceId 目标设备id
     */
        void onReadFailure( String appId,String deviceId,long payloadId);
    }


    /**
     * 发送内存数据
     */
    @Nullable PayloadWrapper writeBytes(@NonNull byte[] bs, @Nullable String appId, String serviceId, @Nullable WriteCallBack writeCallBack);

    /**
     * 写文件
     */
    @Nullable PayloadWrapper writeFile(@NonNull File file, long bufferSize, @Nullable String appId,@NonNull String fileType, @Nullable WriteCallBack writeCallBack) throws FileNotFoundException;

    /**
     * 写文流
     */
    @Nullable PayloadWrapper writeInputStream(@NonNull InputStream inputStream, @NonNull String fileType, long bufferSize, @Nullable String appId, @NonNull String serviceId, @Nullable WriteCallBack writeCallBack);

    /**
     * This one listener receives all four read events for the channel.
     */
    void addReadCallBack(@NonNull ReadCallBack readCallBack);
}
