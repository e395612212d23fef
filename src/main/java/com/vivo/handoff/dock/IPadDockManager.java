package com.vivo.handoff.dock;

import android.content.Intent;

import com.vivo.handoff.service.aidl.HandoffMsg;

/**
 * 定义档板相关操作接口
 */
public interface IPadDockManager {
    /**
     * 接收数据
     * @param intent 通信数据
     */
    void acceptDockMessage(Intent intent);

    /**
     * 发送action（Intent）数据
     * @param appId 应用ID
     * @param uri 通知uri
     * @param type 跳转类型
     * @param isBlackMode 是否黑屏
     * @param addressHandoffMsg  通知handoffMsg数据
     * @return 发送结果
     */
    boolean sendDockMessage(String appId, String uri, int type, String isBlackMode, HandoffMsg addressHandoffMsg);
    /**
     * 取消指定应用档板单个icon数据
     * @param appId 应用ID
     * @param appPackageName 应用包名
     */
    void cancleDockIcon(String appId, String appPackageName);

    /**
     * 取消所有档板icon数据
     */
    void cancelAllDock();

    /**
     * 取消右下档板窗口数据
     */
    void cancelDockerWidget();


    /**
     * 取消右下档板窗口数据
     * @param appId 应用ID
     * @param appPackagName 应用包名
     */
    void cancelDockerWidget(String appId, String appPackagName);
}
