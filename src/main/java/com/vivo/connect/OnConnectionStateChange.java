package com.vivo.connect;

/**
 * 连接状态回调监听器
 */
public interface OnConnectionStateChange {

    /**
     * 连接操作的回调
     * @param result 回调结果
     */
    void onResult(String result);
}
