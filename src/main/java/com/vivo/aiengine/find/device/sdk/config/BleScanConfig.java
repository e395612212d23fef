package com.vivo.aiengine.find.device.sdk.config;

/**
 * BLE trigger config that a client app hands to ScanTrigger.addBleScanConfig. A field left null
 * is not sent to the finder.
 */
public class BleScanConfig {
    /**
     * Service UUID; when set, the manufacturer id and data are not sent
     */
    public String uuid;

    public String manufacturerId;

    public String manufacturerData;

    public byte[] manufacturerDataArg;

    public byte[] manufacturerMaskArg;

    public String nameRegex;

    public String mac;

    public String customData;

    public Boolean screenOffEnable;

    public Boolean ignoreTime;

    public Integer minRssi;

    public Boolean gameMode;

    public Boolean includeConnected;

    public Boolean keyguardScan;

    public Integer priority;
}
