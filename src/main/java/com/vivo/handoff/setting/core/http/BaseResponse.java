package com.vivo.handoff.setting.core.http;

import com.google.gson.annotations.SerializedName;

/**
 * A server's JSON answer: a status code, a message and the data.
 */
public class BaseResponse<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
