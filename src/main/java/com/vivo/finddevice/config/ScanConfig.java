/*
 * Holds the settings that every scan configuration shares: the owning package and its minimum
 * version code, hidden-device filtering, screen-off scanning, a connection requirement, scan type,
 * interval, priority and raw JSON. It also holds mutable state for last scan time, enabled and
 * ignored. Subclasses fill the protected fields either through the full constructor or directly
 * after the no-argument one. equals and hashCode cover every field, mutable ones included.
 */
package com.vivo.finddevice.config;

import java.util.Objects;

public abstract class ScanConfig {

    //是否过滤隐藏设备
    protected boolean filterHidden;
    /**
     * 是否在熄屏状态下扫描
     */
    protected boolean screenOffScan;
    //上一次扫描时间
    protected long lastScanTime = 0L;
    /**
     * 此配置报告此类型设备的应用版本最低要求
     */
    protected long minVersionCode;
    /**
     * 此配置报告此类型结果的应用的包名
     */
    protected String packageName;
    /**
     * 是否只上报已连接设备
     */
    protected boolean requiresConnection;
    protected int scanType;

    /**
     * Defaults to 2147483647 (Integer.MAX_VALUE as a long) until the full constructor or setInterval sets it.
     */
    protected long interval = 2147483647L;

    /**
     * Changed only through setIgnored; it is part of equals and hashCode, so switching it changes
     * both.
     */
    protected boolean ignored = false;

    protected String json;

    /**
     * False until setEnabled runs; part of equals and hashCode.
     */
    protected boolean enabled;

    /**
     * No setter exists here; subclasses assign it directly.
     */
    protected int priority;

    // interval 参数写入字段
    public ScanConfig(boolean filterHidden, boolean screenOffScan, String packageName, boolean requiresConnection, int scanType, long minVersionCode, long interval) {
        this.filterHidden = filterHidden;
        this.screenOffScan = screenOffScan;
        this.packageName = packageName;
        this.requiresConnection = requiresConnection;
        this.scanType = scanType;
        this.minVersionCode = minVersionCode;
        this.interval = interval;
    }

    /**
     * Leaves interval at 2147483647; BleConfig's private builder-based constructor goes through
     * this one.
     */
    public ScanConfig() {}

    public String getJson(){return json;}

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getInterval(){
        return this.interval;
    }

    /**
     * lastScanTime is part of equals and hashCode, so calling this on a config held as a HashSet
     * member or HashMap key makes it unfindable there.
     */
    public void setLastScanTime(long time) {
        lastScanTime = time;
    }

    public long getMinVersionCode() {
        return minVersionCode;
    }

    public int getScanType() {
        return scanType;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ScanConfig)) {
            return false;
        }

        ScanConfig scanConfig = (ScanConfig)obj;
        // Compares all twelve fields, the mutable lastScanTime, enabled and ignored included; the
        // two string fields use null-safe Objects.equals.
        return (this.filterHidden == scanConfig.filterHidden)
                && (this.screenOffScan == scanConfig.screenOffScan)
                && (this.lastScanTime == scanConfig.lastScanTime)
                && (this.requiresConnection == scanConfig.requiresConnection)
                && (this.scanType == scanConfig.scanType)
                && (this.minVersionCode == scanConfig.minVersionCode)
                && (this.interval == scanConfig.interval)
                && (this.ignored == scanConfig.ignored)
                && (this.enabled == scanConfig.enabled)
                && (this.priority == scanConfig.priority)
                && (Objects.equals(this.packageName, scanConfig.packageName))
                && (Objects.equals(this.json, scanConfig.json));
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getPriority(){ return this.priority;}

    @Override
    public int hashCode() {
        // Hashes the same twelve fields that equals compares, so equal configs get equal hashes.
        return Objects.hash(filterHidden, screenOffScan, lastScanTime, packageName, requiresConnection, scanType, minVersionCode, interval, ignored, enabled, priority, json);
    }

    public boolean isFilterHidden() {
        return this.filterHidden;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isRequiresConnection() {
        return this.requiresConnection;
    }

    public boolean isScreenOffScan() {
        return this.screenOffScan;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }
}
