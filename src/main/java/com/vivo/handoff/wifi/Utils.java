package com.vivo.handoff.wifi;

public class Utils {
    /**
     * Builds listener-map keys: getKey("app", "svc") returns "app_svc".
     */
    public static String getKey(String appId, String service) {
        return appId + "_" + service;
    }
}
