/*
 * Describes a Bluetooth LE device to look for: service UUID, name pattern, MAC, manufacturer id,
 * data and mask with a byte window, service payload with mask, a strict flag and whether connected
 * devices count. These sit on top of the shared ScanConfig settings. The BLE fields are final; the
 * inherited ones stay mutable through the superclass setters. A config comes from the long public
 * constructor, which sets interval through the full superclass constructor, or from
 * BleConfigBuilder, whose build leaves interval at its default. toBuilder copies a config back
 * into a builder so a changed copy can be built. equals and hashCode combine the superclass state
 * with all twelve BLE fields.
 */
package com.vivo.finddevice.config;

import java.util.Objects;

public class BleConfig extends ScanConfig {

    /**
     * 服务UUID
     */
    protected final String uuid;
    /**
     * 名字的正则表达式
     */
    protected final String nameRegex;

    /**
     * mac地址串
     */
    protected final String mac;
    /**
     * 是否包含已连接的设备
     */
    protected final boolean includeConnected;
    /**
     * Manufacturer matching inputs kept exactly as given; nothing in this class parses or checks
     * their format, and all of them take part in equals and hashCode.
     */
    protected final String manufacturerId;
    protected final String manufacturerData;
    protected final String manufacturerMask;
    /**
     * Start position and byte length of the manufacturer data window; a config made by the builder
     * has 0 for both unless their setters are called.
     */
    protected final int manufacturerDataPosStart;
    protected final int manufacturerDataLen;
    /**
     * Service data payload and its mask are stored as given; toString leaves both out.
     */
    protected final String servicePayload;
    protected final String serviceMask;

    /**
     * Compared in equals, hashed, and carried through toBuilder; this class gives it no other use.
     */
    protected final boolean strict;
    /**
     * The no-argument ScanConfig constructor runs here without being named, so interval keeps its
     * 2147483647 default and ignored stays false. lastScanTime and enabled go through the public
     * superclass setters; the other inherited fields, priority and json among them, are assigned
     * directly.
     */
    private BleConfig(BleConfigBuilder builder) {
        this.filterHidden = builder.filterHidden;
        this.screenOffScan = builder.screenOffScan;
        setLastScanTime(builder.lastScanTime);
        this.packageName = builder.packageName;
        this.requiresConnection = builder.requiresConnection;
        this.scanType = builder.scanType;
        this.minVersionCode = builder.minVersionCode;
        setEnabled(builder.enabled);

        this.uuid = builder.uuid;
        this.nameRegex = builder.nameRegex;
        this.mac = builder.mac;
        this.includeConnected = builder.includeConnected;

        this.priority = builder.priority;
        this.json = builder.json;

        this.manufacturerId = builder.manufacturerId;
        this.manufacturerData = builder.manufacturerData;
        this.manufacturerMask = builder.manufacturerMask;
        this.manufacturerDataPosStart = builder.manufacturerDataPosStart;
        this.manufacturerDataLen = builder.manufacturerDataLen;

        this.servicePayload = builder.servicePayload;
        this.serviceMask = builder.serviceMask;

        this.strict = builder.strict;
    }

    /**
     * Copies every field the builder holds. interval and ignored have no builder slot, so for a
     * config built with interval 60000, toBuilder(config).build() comes back with interval
     * 2147483647 and does not equal config, because ScanConfig.equals compares interval.
     */
    public static BleConfigBuilder toBuilder(BleConfig config) {
        BleConfigBuilder builder = new BleConfigBuilder();
        builder.filterHidden = config.isFilterHidden();
        builder.screenOffScan = config.isScreenOffScan();
        builder.lastScanTime = config.getLastScanTime();
        builder.packageName = config.getPackageName();
        builder.requiresConnection = config.isRequiresConnection();
        builder.scanType = config.getScanType();
        builder.minVersionCode = config.getMinVersionCode();
        builder.enabled =  config.isEnabled();

        builder.uuid = config.getUuid();
        builder.nameRegex = config.getNameRegex();
        builder.mac = config.getMac();
        builder.includeConnected = config.isIncludeConnected();
        builder.priority = config.getPriority();
        builder.json = config.getJson();

        builder.manufacturerId = config.getManufacturerId();
        builder.manufacturerData = config.getManufacturerData();
        builder.manufacturerMask = config.getManufacturerMask();
        builder.manufacturerDataPosStart = config.getManufacturerDataPosStart();
        builder.manufacturerDataLen = config.getManufacturerDataLen();

        builder.servicePayload = config.getServicePayload();
        builder.serviceMask = config.getServiceMask();

        builder.strict = config.isStrict();
        return builder;
    }

    /**
     * interval (the maximum version code) is stored by the superclass constructor. enabled is not
     * set here and starts as false.
     */
    public BleConfig(String UUID, String nameRegex, String mac, int scanType, boolean includeConnected,
                     String pkg, long minVersioncode, long interval, int priority, String json, boolean screenOffScan,
                     String manufacturerId, String manufacturerData, String manufacturerMask, int manufacturerDataPosStart, int manufacturerDataLen,
                     String servicePayload, String serviceMask, boolean filterHidden, boolean requiresConnection, boolean strict) {
        // The superclass fields, interval included, are set first and the BLE fields follow;
        // lastScanTime stays 0 because nothing here sets it.
        super(filterHidden, screenOffScan, pkg, requiresConnection, scanType, minVersioncode, interval);
        this.uuid = UUID;
        this.nameRegex = nameRegex;
        this.mac = mac;
        this.includeConnected = includeConnected;
        this.priority = priority;
        this.json = json;

        this.manufacturerData = manufacturerData;
        this.manufacturerMask = manufacturerMask;
        this.manufacturerDataPosStart = manufacturerDataPosStart;
        this.manufacturerDataLen = manufacturerDataLen;
        this.manufacturerId = manufacturerId;

        this.servicePayload = servicePayload;
        this.serviceMask = serviceMask;

        this.strict = strict;
    }

    /**
     * The only public way to get an empty builder, since the builder's constructor is private.
     */
    public static BleConfigBuilder builder() {
        return new BleConfigBuilder();
    }

    @Override
    public String getJson(){return json;}


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another BleConfig can be equal; a different ScanConfig subclass with the same
        // shared fields is rejected here.
        if (!(obj instanceof BleConfig)) {
            return false;
        }
        // super.equals also compares mutable state (lastScanTime, enabled, ignored, interval) and
        // json, so two configs with identical BLE fields stop being equal once one gets a new last
        // scan time.
        if (!super.equals(obj)) {
            return false;
        }
        BleConfig bleConfig = (BleConfig)obj;
        // Primitive fields are compared first, then the strings through null-safe Objects.equals,
        // so two null values count as equal.
        return (this.includeConnected == bleConfig.includeConnected)
                && (this.manufacturerDataPosStart == bleConfig.manufacturerDataPosStart)
                && (this.manufacturerDataLen == bleConfig.manufacturerDataLen)
                && (this.strict == bleConfig.strict)
                && (Objects.equals(this.uuid, bleConfig.uuid))
                && (Objects.equals(this.nameRegex, bleConfig.nameRegex))
                && (Objects.equals(this.mac, bleConfig.mac))
                && (Objects.equals(this.manufacturerId, bleConfig.manufacturerId))
                && (Objects.equals(this.manufacturerData, bleConfig.manufacturerData))
                && (Objects.equals(this.manufacturerMask, bleConfig.manufacturerMask))
                && (Objects.equals(this.servicePayload, bleConfig.servicePayload))
                && (Objects.equals(this.serviceMask, bleConfig.serviceMask));
    }

    @Override
    public int getPriority(){ return this.priority;}

    @Override
    public int hashCode() {
        // Mirrors equals: the superclass hash plus the same twelve BLE fields, so equal configs
        // hash alike. Changing lastScanTime or enabled changes the hash of a config already stored
        // in a hash-based collection.
        return Objects.hash(super.hashCode(), uuid, nameRegex, mac, includeConnected, manufacturerId, manufacturerData, manufacturerMask, manufacturerDataPosStart, manufacturerDataLen, servicePayload, serviceMask, strict);
    }


    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public String getMac() {
        return this.mac;
    }

    public String getManufacturerData() {
        return this.manufacturerData;
    }

    public int getManufacturerDataLen() {
        return this.manufacturerDataLen;
    }

    public String getServicePayload() {
        return this.servicePayload;
    }

    public String getServiceMask() {
        return this.serviceMask;
    }

    public int getManufacturerDataPosStart() {
        return this.manufacturerDataPosStart;
    }

    public String getManufacturerId() {
        return this.manufacturerId;
    }

    public String getManufacturerMask() {
        return this.manufacturerMask;
    }

    public String getNameRegex() {
        return this.nameRegex;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public boolean isIncludeConnected() {
        return this.includeConnected;
    }


    @Override
    public String toString() {
        // Text for logging only. It leaves out several fields, among them manufacturer data and
        // mask, service payload and mask, strict and requiresConnection, and prints the full JSON
        // after a line break.
        return "BleConfig {" +
                "enable=" + this.enabled +
                ",uuid = " + this.uuid +
                ",mac = " + this.mac +
                ",name_regex =" + this.nameRegex+
                ",include_connected = "  + this.includeConnected +
                ",pkg = " + this.packageName +
                ",min version code = " + this.minVersionCode +
                ",priority = "+ this.priority+
                ",screen off Scan = " + this.screenOffScan+
                ",manufacturerID = " + this.manufacturerId +
                ",manufacturerData_byte_len = " + this.manufacturerDataLen+
                ",manufacturerData_pos_start = " + this.manufacturerDataPosStart +
                "\n--- " + ",full json string = " + json;
    }

    /**
     * A mutable holder with one fluent setter for each of its 22 fields; unset fields keep Java
     * defaults (false, 0, null). build does not reset it, so one builder can produce several
     * configs.
     */
    public static final class BleConfigBuilder {
        private boolean filterHidden;

        private boolean screenOffScan;

        /**
         * Applied through ScanConfig.setLastScanTime when built, not assigned directly.
         */
        private long lastScanTime;

        private String packageName;

        private  boolean requiresConnection;

        private int scanType;

        private long minVersionCode;

        /**
         * Defaults to false, so a built config is disabled unless setEnabled(true) is called.
         */
        private boolean enabled;

        private String uuid;

        private String nameRegex;

        private String mac;

        private boolean includeConnected;

        private int priority;

        /**
         * Stored as given and compared in equals; nothing here checks that it matches the other
         * fields.
         */
        private String json;

        private String manufacturerId;

        private String manufacturerData;

        private String manufacturerMask;

        private int manufacturerDataPosStart;

        private int manufacturerDataLen;

        private String servicePayload;

        private String serviceMask;

        private boolean strict;

        /**
         * Private, so a builder comes only from builder() or toBuilder.
         */
        private BleConfigBuilder() {
        }

        public BleConfigBuilder setManufacturerDataLen(int manufacturerDataLen) {
            this.manufacturerDataLen = manufacturerDataLen;
            return this;
        }

        public BleConfigBuilder setMinVersionCode(long minVersionCode) {
            this.minVersionCode = minVersionCode;
            return this;
        }

        public BleConfigBuilder setJson(String json) {
            this.json = json;
            return this;
        }

        public BleConfigBuilder setFilterHidden(boolean filterHidden) {
            this.filterHidden = filterHidden;
            return this;
        }

        /**
         * Each call makes a new config from the current values; the copied fields are strings and
         * primitives, so later setter calls do not change configs already built.
         */
        public BleConfig build() {
            return new BleConfig(this);
        }

        public BleConfigBuilder setManufacturerDataPosStart(int manufacturerDataPosStart) {
            this.manufacturerDataPosStart = manufacturerDataPosStart;
            return this;
        }

        public BleConfigBuilder setLastScanTime(long lastScanTime) {
            this.lastScanTime = lastScanTime;
            return this;
        }

        public BleConfigBuilder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public BleConfigBuilder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public BleConfigBuilder setScanType(int scanType) {
            this.scanType = scanType;
            return this;
        }

        public BleConfigBuilder setManufacturerData(String manufacturerData) {
            this.manufacturerData = manufacturerData;
            return this;
        }

        public BleConfigBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public BleConfigBuilder setServicePayload(String servicePayload) {
            this.servicePayload = servicePayload;
            return this;
        }

        public BleConfigBuilder setRequiresConnection(boolean requiresConnection) {
            this.requiresConnection = requiresConnection;
            return this;
        }

        public BleConfigBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public BleConfigBuilder setServiceMask(String serviceMask) {
            this.serviceMask = serviceMask;
            return this;
        }

        public BleConfigBuilder setIncludeConnected(boolean includeConnected) {
            this.includeConnected = includeConnected;
            return this;
        }

        public BleConfigBuilder setManufacturerId(String manufacturerId) {
            this.manufacturerId = manufacturerId;
            return this;
        }

        public BleConfigBuilder setScreenOffScan(boolean screenOffScan) {
            this.screenOffScan = screenOffScan;
            return this;
        }

        public BleConfigBuilder setManufacturerMask(String manufacturerMask) {
            this.manufacturerMask = manufacturerMask;
            return this;
        }

        public BleConfigBuilder setNameRegex(String nameRegex) {
            this.nameRegex = nameRegex;
            return this;
        }

        public BleConfigBuilder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public BleConfigBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }
    }
}
