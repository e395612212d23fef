package com.vivo.obvezo.bluetooth.listener;

import com.vivo.obvezo.connect.ConnectOptions;

/**
 * 数据通信回调接口
 * Data communication callback interface
 */
public interface DataCallback {

    /**
     * 返回结果
     * Returns a result.
     *
     * @param option    连接的option对象
     *                  Connect options.
     * @param message   返回的结果消息
     *                  message of result.
     * @param exception 异常对象
     *                  Exception info.
     */
    void onResult(ConnectOptions option, String message, Exception exception);
}
