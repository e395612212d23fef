package com.vivo.handoff.trackerConfig;

import android.app.Application;

import androidx.annotation.Nullable;

/**
 * Tracking back end. TrackerConfigHelperEx picks one implementation and posts the track calls to
 * its handler thread.
 */
public interface ITrackerConfigEx {

    /**
     * 初始化
     */
    void init(Application context);

    void release();

    /**
     * 跟踪数据接收
     * @param serviceId 服务ID
     * @param payloadId 负载ID
     */
    void trackOnHandoffDataReceive(@Nullable String serviceId, long payloadId);

    /**
     * 跟踪数据发送
     * @param isSuccess 发送是否成功
     * @param serviceId 服务ID
     * @param payloadId 负载ID
     */
    void trackOnHandoffDataSend(boolean isSuccess, @Nullable String serviceId, long payloadId);
}
