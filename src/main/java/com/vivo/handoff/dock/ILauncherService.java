package com.vivo.handoff.dock;

/**
 * 推拉栈（Launcher）拉活服务
 */
public interface ILauncherService {
    /**
     * 通过应用拉活服务拉活指定应用
     * @param appId 应用ID
     * @param isBlackMode 是否为黑屏拉活
     * @param agreementType 拉活协议
     */
    void startService(String appId, String isBlackMode, int agreementType, boolean isStarted);
}
