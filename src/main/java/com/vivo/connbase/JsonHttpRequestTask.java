package com.vivo.connbase;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Always sends a POST with a JSON content type. body must be non-null because the POST path writes
 * it directly.
 */
public class JsonHttpRequestTask extends HttpRequestTask {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param url 请求URL地址
     * @param body 消息数据
     */
    public JsonHttpRequestTask(Context context, String url, byte[] body) {
        super(context, HttpMethod.POST, url, body);
    }

    /**
     * HTTP请求中，Request Header设置.
     */
    @Override
    protected void setHeaders(HttpURLConnection conn) {
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
    }
}
