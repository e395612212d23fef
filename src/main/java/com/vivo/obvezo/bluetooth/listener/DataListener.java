package com.vivo.obvezo.bluetooth.listener;

import com.vivo.obvezo.bluetooth.TransferData2;

/**
 * 数据传输回调
 * Data transmission callback
 */
public interface DataListener {
    /**
     * 传输成功
     * Successful transmission
     * @param data  传输对象
     *              TransferData2
     */
    void onSuccess(TransferData2 data);

    /**
     * 传输失败
     * Transmission failed
     * @param data      传输失败的对象
     *                  The object of transmission failure
     * @param exception 异常信息
     *                  Exception information
     */
    void onFailure(TransferData2 data, Exception exception);
}
