package com.vivo.obvezo.bluetooth.listener;

/**
 * 错误信息监听
 * Error deal Callbacks
 */
public interface ErrorCallback {
    /**
     * 错误信息
     * Error info return
     *
     * @param exception {@link Exception} e
     */
    void onError(Exception exception);
}
