package com.vivo.vcodeimpl.request;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 功能：解析返回文本的解析器
 *
 * @param <T> 解析数据的返回类型
 */
public interface ResponseParser<T> {

    /**
     * 业务的解析过程
     * @param response 待解析的文本
     * @return 解析数据
     */
    T parse(@NonNull JSONObject response);
}
