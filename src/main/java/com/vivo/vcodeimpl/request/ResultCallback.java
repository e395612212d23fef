package com.vivo.vcodeimpl.request;

/**
 * 结果回调接口
 * @param <T> 结果对象类型
 */
public interface ResultCallback<T> {

    /**
     * 请求成功
     *
     * @param result 结果实际对象
     */
    void onSuccess(T result);

    /**
     * 请求失败
     *
     * @param code 请求失败错误码，程序自定义的
     * @param msg  请求失败错误描述
     */
    void onError(int code, String msg);

}
