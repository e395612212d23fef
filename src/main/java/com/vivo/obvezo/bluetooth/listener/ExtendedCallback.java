package com.vivo.obvezo.bluetooth.listener;

/**
 * 拓展的数据传输回调，同时包含进度回调和结果回调
 * Extended data transfer callback, combining the progress and the result callbacks.
 */
public interface ExtendedCallback extends ProgressCallback, DataCallback {
    /**
     * 所有数据发送结束
     * All data sent
     *
     * @param message 字符串
     *                a string value
     */
    void onFinish(String message);
}
