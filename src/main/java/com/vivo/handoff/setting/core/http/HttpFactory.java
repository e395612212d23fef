/*
 * Supplies the network client: one OkHttpClientImpl, made when the class loads, is returned by
 * every getHttpClient call.
 */
package com.vivo.handoff.setting.core.http;

import com.vivo.handoff.setting.core.http.okhttp.OkHttpClientImpl;

/**
 * 网络请求的工厂类
 */
public class HttpFactory {
    private static final IHttpClient HTTP_CLIENT = createHttpClient();

    private HttpFactory() {
    }

    /**
     * Each call makes a new instance, apart from the shared one.
     */
    public static IHttpClient createHttpClient() {
        //请求库的实现类--okHTTP
        return new OkHttpClientImpl();
    }


    public static IHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }
}
