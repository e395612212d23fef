/*
 * ResponseParser that hands each JSON object to process, which returns it unchanged; subclasses
 * can override process to alter the object before parse returns it.
 */
package com.vivo.vcodeimpl.request;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * JSON转换handler
 */
public class IdentityJsonTransformer implements ResponseParser {

    @Override
    public @NonNull
    Object parse(@NonNull JSONObject jsonObject) {
        return process(jsonObject);
    }

    /**
     * 这里提供一个接口，让调用者可以动手脚
     *
     * @param jsonObject JSON对象
     * @return 处理后的JSON对象
     */
    public @NonNull
    JSONObject process(@NonNull JSONObject jsonObject) {
        return jsonObject;
    }
}
