package com.vivo.obvezo.bluetooth.listener;

/**
 * 连接状态监听
 * Connection state monitoring.
 */
public interface StateCallback {

    /**
     * 连接成功回调
     * Callback of connect success.
     */
    void onSuccess();

    /**
     * 连接失败回调
     * Callback of connect failure.
     *
     * @param exception 异常对象
     *                  Exception object.
     */
    void onFailure(Exception exception);

    /**
     * 结果回调
     * result callback.
     *
     * @param result 字符串
     *               a string result
     */
    void onResult(String result);

    /**
     * 连接被取消回调
     * Callback of connect cancellation.
     */
    void onCancel();
}
