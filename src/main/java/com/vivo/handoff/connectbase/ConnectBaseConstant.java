package com.vivo.handoff.connectbase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * connect基础库中所使用的常量
 */
public final class ConnectBaseConstant {

    /**
     * 接续服务id
     */
    public static final String CONNECT_BASE_SERVICE_ID = "com.vivo.handoff.SERVICE";

    /**
     * 接续wlan服务id
     */
    public static final String CONNECT_BASE_WLAN_SERVICE_ID = "com.vivo.handoff.SERVICE_WLAN";

    /**
     * BLE通道
     */
    public static final int CONNECT_TYPE_BLE = 241;

    /**
     * WiFi P2P通道
     */
    public static final int CONNECT_TYPE_WIFI_P2p = 242;

    /**
     *接续基础通道类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectType {
    }

}
