/*
 * Callback passed to ConnectClient.checkConnectInfo; its one method receives a boolean result.
 */
package com.vivo.connect;

/**
 * @Description 检查互联设备信息的回调
 */
public interface CheckConnectInfoCallback {
    void onResult(boolean ret);
}
