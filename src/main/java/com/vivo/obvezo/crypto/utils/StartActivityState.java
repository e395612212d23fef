package com.vivo.obvezo.crypto.utils;

/**
 * 设备拉活状态标识
 */
public @interface StartActivityState {
    /**
     * 我方未登陆
     */
    int ACCOUNT_NOT_LOGGED_IN = 0;
    /**
     * 我方WiFi已打开，蓝牙未打开
     */
    int WIFI_OPEN_AND_BLUETOOTH_OFF = 1;
    /**
     * 我方蓝牙已打开，WiFi未打开
     */
    int WIFI_OFF_AND_BLUETOOTH_OPEN = 2;
    /**
     * 我方WiFi和蓝牙都关闭
     */
    int WIFI_OFF_AND_BLUETOOTH_OFF = 3;
}
