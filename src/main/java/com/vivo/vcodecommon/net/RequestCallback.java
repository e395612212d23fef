package com.vivo.vcodecommon.net;

/**
 * 一次请求的响应回调接口，定义了请求成功与错误两种情况
 * @param <T> 请求成功后的数据类型
 */
public interface RequestCallback<T> {
    void onSuccess(T response);
    /**
     * Failure path of a request; errorNo carries an integer error code.
     */
    void onError(int errorNo);
}
