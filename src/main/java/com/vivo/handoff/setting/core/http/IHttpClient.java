/*
 * Abstracts the network layer. get and post start a request and return an IRequest handle for
 * cancelling it, and they report the outcome through HttpCallBack, whose onError receives either
 * an HTTP status or CODE_EXCEPTION.
 */
package com.vivo.handoff.setting.core.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 这个类是对整个网络模块的抽象接口
 */
public interface IHttpClient {
    /**
     * Passed to onError when the request threw instead of getting a reply, so it stays apart from
     * real HTTP status codes.
     */
    int CODE_EXCEPTION = -1;//-1表示请求异常

    /**
     * 返回body转化的接口
     */
    public interface IResponseConvert<Response, BaseResponse> {
        @Nullable
        BaseResponse convert(Response response, Type type) throws IOException;
    }

    /**
     * 请求回调
     */
    public interface HttpCallBack<T> {

        void onError(int code, String msg);

        void onResponse(BaseResponse<T> response);
    }

    public interface IRequest {
        void cancel();
    }

    //GET请求
    public <T> IRequest get(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack);

    //POST请求
    public <T> IRequest post(@NonNull String url, @Nullable Map<String, String> header, @Nullable Map<String, String> params, HttpCallBack<T> callBack);
}
