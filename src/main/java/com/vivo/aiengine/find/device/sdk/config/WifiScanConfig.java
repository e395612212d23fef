package com.vivo.aiengine.find.device.sdk.config;

/**
 * 功    能：Wifi 触发配置参数类
 */

public class WifiScanConfig {
    /**
     * Define whether to open the scanning switch
     */
    public boolean enabled;
    /**
     * Define whether the scanning is repeated
     */
    public boolean repeat;
    /**
     * Wifi SSID
     */
    public String ssid;

    /**
     * Wifi BSSID
     */
    public String bssid;

    /**
     * Wifi scan's interval time limitation
     */
    public int interval;

    /**
     * Fields below are sent to the finder only when set (not null)
     */
    public String ssidRegex;

    public String customData;

    public Boolean enable5g;

    public Boolean gameMode;

    public Integer priority;
}
