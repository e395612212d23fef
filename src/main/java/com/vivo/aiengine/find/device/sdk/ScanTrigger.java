package com.vivo.aiengine.find.device.sdk;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.config.BleScanConfig;
import com.vivo.aiengine.find.device.sdk.config.ScanResultCallback;
import com.vivo.aiengine.find.device.sdk.config.WifiScanConfig;
import com.vivo.aiengine.find.device.sdk.impl.ScanTriggerImpl;

import java.util.List;

/**
 * Define the trigger scanning api
 */
public abstract class ScanTrigger {

    /**
     * Create instance
     *
     * @param context context
     * @return ScanTriggerImpl
     */
    public static ScanTrigger create(Context context) {
        // Each call builds a new ScanTriggerImpl around the given context and nothing here caches
        // it. Configs and listeners added through one instance are reached only through that
        // instance.
        return new ScanTriggerImpl(context);
    }

    /**
     * Add BLE scan configs and set listener
     *
     * @param bleScanConfigs BLE scan configs
     * @param bleScanListener ScanResultCallback
     */
    public abstract void addBleScanConfig(List<BleScanConfig> bleScanConfigs, ScanResultCallback bleScanListener);

    /**
     * Add Wifi scan configs and set listener
     *
     * @param wifiScanConfigs Wifi scan configs
     * @param wifiScanListener ScanResultCallback
     */
    public abstract void addWifiScanConfig(List<WifiScanConfig> wifiScanConfigs, ScanResultCallback wifiScanListener);

    /**
     * Start BLE scan
     *
     * @param scanningDurationMs duration time
     */
    public abstract void triggerBleScan(long scanningDurationMs);

    /**
     * Start Wifi scan
     *
     * @param scanningDurationMs duration time
     */
    public abstract void triggerWifiScan(long scanningDurationMs);

    /**
     * trigger BLE&Wifi scan together
     *
     * @param scanningDurationMs duration time
     */
    public abstract void triggerBleAndWifiScan(long scanningDurationMs);

    /**
     * Remove BLE scan config
     *
     * @param bleScanListener ScanResultCallback
     */
    public abstract void removeBleScanConfig(ScanResultCallback bleScanListener);

    /**
     * Remove Wifi scan config
     *
     * @param wifiScanListener ScanResultCallback
     */
    public abstract void removeWifiScanConfig(ScanResultCallback wifiScanListener);

    /**
     * quit the scan
     */
    public abstract void quitScan();

}
