package com.vivo.obvezo.bluetooth.listener;

/**
 * 传输过程进度和消息回调
 * Transmission process progress and message callbacks.
 */
public interface ProgressCallback {

    /**
     * 传输开始
     * Transmission start
     */
    void onStart();

    /**
     * 传输进度百分比
     * Transmission progress percentage
     *
     * @param name    对端名称
     *                name
     * @param percent 传输进度百分比
     *                Transmission progress percentage
     */
    void onProgress(String name, int percent);

    /**
     * 传输过程中消息
     * Message in the transmission
     *
     * @param msg 消息
     *            message
     */
    void onMessage(String msg);
}
