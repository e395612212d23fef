package com.vivo.vcodeimpl.params;

import com.google.gson.Gson;

/**
 * Each call creates a new Gson; no converter state is shared.
 */
public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classT) {
        return new Gson().fromJson(json, classT);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

}
