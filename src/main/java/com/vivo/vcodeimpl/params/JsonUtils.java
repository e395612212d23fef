package com.vivo.vcodeimpl.params;

import com.vivo.vcode.json.JsonConverter;

/**
 * Each call creates a new JsonConverter; no converter state is shared.
 */
public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> classT) {
        return new JsonConverter().fromJson(json, classT);
    }

    public static String toJson(Object object) {
        return new JsonConverter().toJson(object);
    }

}
