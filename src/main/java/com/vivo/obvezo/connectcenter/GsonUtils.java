package com.vivo.obvezo.connectcenter;

import com.google.gson.Gson;

import java.util.List;

/**
 * JSON of the device lists the connect center hands to its SDK clients.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toBoundDeviceJson(List<?> devices) {
        return GSON.toJson(devices);
    }
}
