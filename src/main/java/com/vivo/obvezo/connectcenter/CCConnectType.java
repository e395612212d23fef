package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 设备连接类型
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CCConnectType {
    /**
     * bluetooth
     */
    String BT = "BT";

    /**
     * ble
     */
    String BLE = "BLE";

    /**
     * p2p
     */
    String P2P = "P2P";

    /**
     * wlan
     */
    String WLAN = "WLAN";

    /**
     * usb
     */
    String USB = "USB";

    /**
     * HFP
     */
    String HFP = "HFP";

    /**
     * Apple Notification Center Service
     */
    String ANCS = "ANCS";

    /**
     * GAIA
     */
    String GAIA = "GAIA";
}
