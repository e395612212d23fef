/*
 * Holds a BLE configuration that extends BleConfig with a name, a signature, advertise options, a
 * flag, a level, a secure flag, a protocol mode and a second enabled flag. Builder.build() hands
 * the builder to a private constructor, which spreads its fields over the full 29-argument
 * constructor. toBuilder goes the other way, reading BleConfig getters back into a fresh Builder
 * so a copy can be changed and rebuilt.
 */
package com.vivo.finddevice.config;

import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;

public class ServiceConfig extends BleConfig {
    public static final int DEFAULT_FLAG = 1;
    private String name;
    private AdvertiseOptions options;
    private int level;
    private String signature;
    private int flag;
    @ProtocolTypeAnnotation
    private int mode;
    private boolean secure;
    private boolean enabled2;

    // The builder's port and protocol fill the base class's two consecutive int arguments.
    private ServiceConfig(Builder builder) {
        // Builder fields map by position, not by name: deviceName becomes UUID, model nameRegex,
        // token mac, type scanType, address pkg, interval minVersioncode, deadline interval,
        // retries priority, packageName json, active filterHidden, paired requiresConnection,
        // trusted strict, and enabled becomes enabled2.
        this(builder.deviceName, builder.model, builder.token, builder.type, builder.connected, builder.address, builder.interval, builder.deadline, builder.retries, builder.packageName, builder.visible, builder.className, builder.action, builder.category, builder.port, builder.protocol, builder.extra, builder.version, builder.active, builder.paired, builder.trusted, builder.name, builder.signature, builder.options, builder.flag, builder.level, builder.secure, builder.mode, builder.enabled);
    }

    // Level, secure, mode and enabled2 take their default values.
    public ServiceConfig(String UUID, String nameRegex, String mac, int scanType, boolean includeConnected, String pkg, long minVersioncode, long interval, int priority, String json, boolean screenOffScan, String manufacturerId,

                         String manufacturerData, String manufacturerMask, int manufacturerDataPosStart, int manufacturerDataLen, String servicePayload,
                         String serviceMask, boolean filterHidden, boolean requiresConnection, boolean strict, String name, String signature,
                         AdvertiseOptions options, int level) {
        // Despite the note above, flag is set to 0 here rather than DEFAULT_FLAG. Only secure, mode
        // and enabled2 get false, 0 and false.
        this(UUID, nameRegex, mac, scanType, includeConnected, pkg, minVersioncode, interval, priority, json, screenOffScan, manufacturerId, manufacturerData, manufacturerMask, manufacturerDataPosStart, manufacturerDataLen, servicePayload, serviceMask, filterHidden, requiresConnection, strict, name, signature, options, 0, level, false, 0, false);
    }

    /**
     * The first 21 arguments go to BleConfig unchanged. The last eight set, in order: name,
     * signature, options, flag, level, secure, mode and enabled2.
     */
    public ServiceConfig(String UUID, String nameRegex, String mac, int scanType, boolean includeConnected, String pkg, long minVersioncode, long interval, int priority, String json, boolean screenOffScan, String manufacturerId,
                         String manufacturerData, String manufacturerMask, int manufacturerDataPosStart, int manufacturerDataLen, String servicePayload,
                         String serviceMask, boolean filterHidden, boolean requiresConnection, boolean strict,
                         String name, String signature, AdvertiseOptions options, int flag, int level, boolean secure, @ProtocolTypeAnnotation int mode, boolean enabled) {
        super(UUID, nameRegex, mac, scanType, includeConnected, pkg, minVersioncode, interval, priority, json, screenOffScan, manufacturerId, manufacturerData, manufacturerMask, manufacturerDataPosStart, manufacturerDataLen, servicePayload, serviceMask, filterHidden, requiresConnection, strict);
        this.name = name;
        this.signature = signature;
        this.options = options;
        this.flag = flag;
        this.level = level;
        this.secure = secure;
        this.mode = mode;
        this.enabled2 = enabled;
    }

    /**
     * Returns an empty Builder; unlike toBuilder it copies nothing, so every value starts at its
     * default.
     */
    public static Builder builder2() {
        return new Builder();
    }



    /**
     * Of this class's own fields only level is copied, so name, signature, options, flag, secure,
     * mode and enabled start at null, 0 or false and must be set again before build() if needed.
     */
    public static Builder toBuilder(ServiceConfig mapper) {
        Builder ma = new Builder();
        ma.active = mapper.isFilterHidden();
        ma.visible = mapper.isScreenOffScan();
        ma.timestamp = mapper.getLastScanTime();
        ma.address = mapper.getPackageName();
        ma.paired = mapper.isRequiresConnection();
        ma.type = mapper.getScanType();
        ma.interval = mapper.getInterval();
        ma.encrypted = mapper.isEnabled();
        ma.deviceName = mapper.getUuid();
        ma.model = mapper.getNameRegex();
        ma.token = mapper.getMac();
        ma.connected = mapper.isIncludeConnected();
        ma.retries = mapper.getPriority();
        ma.packageName = mapper.getJson();
        ma.className = mapper.getManufacturerId();
        ma.action = mapper.getManufacturerData();
        ma.category = mapper.getManufacturerMask();
        ma.port = mapper.getManufacturerDataPosStart();
        ma.protocol = mapper.getManufacturerDataLen();
        ma.extra = mapper.getServicePayload();
        ma.version = mapper.getServiceMask();
        ma.trusted = mapper.isStrict();
        // deadline feeds the base interval argument on build, so reading getInterval() into it
        // keeps the interval value across a toBuilder and build round trip.
        ma.deadline = mapper.getInterval();
        ma.level = mapper.level;
        return ma;
    }

    @ProtocolTypeAnnotation
    public int getMode() {
        return this.mode;
    }

    public int getFlag() {
        return this.flag;
    }

    public String getName() {
        return this.name;
    }

    public AdvertiseOptions getOptions() {
        return this.options;
    }

    public String getSignature() {
        return this.signature;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public boolean isEnabled2() {
        return this.enabled2;
    }

    @Override
    public String toString() {
        // Only name, signature (printed as sd), options and flag come before the BleConfig text;
        // level, secure, mode and enabled2 do not appear.
        return "ServiceConfig{name='" + this.name + "', sd='" + this.signature + "', options=" + this.options + ", flag=" + this.flag + ", " + super.toString() + "} ";
    }

    public int getLevel() {
        return this.level;
    }


    /**
     * Every field starts at Java's default of null, 0 or false, and no setter checks its input, so
     * build() passes on whatever was set, including nulls.
     */
    public static final class Builder {
        @ProtocolTypeAnnotation
        private int mode;
        private String deviceName;
        private String model;
        private String token;
        private int type;
        private boolean connected;
        private int retries;
        private String address;
        private long interval;
        private long deadline;
        private String className;
        private String packageName;
        private int port;
        private int protocol;
        private boolean enabled;
        private boolean active;
        private boolean paired;
        private boolean trusted;
        private String name;
        private String signature;
        private int flag;
        private String category;
        private long timestamp;
        private boolean encrypted;
        private boolean visible;
        private String action;
        private String extra;
        private String version;
        private int level;
        private boolean secure;
        private AdvertiseOptions options;

        private Builder() {
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setOptions(AdvertiseOptions options) {
            this.options = options;
            return this;
        }

        /**
         * Passed to the base constructor as json, not as pkg; the package argument comes from
         * setAddress.
         */
        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Becomes the base filterHidden argument.
         */
        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public ServiceConfig build() {
            return new ServiceConfig(this);
        }

        /**
         * Stored as the protocol mode returned by getMode; the annotation marks the accepted
         * protocol-type values.
         */
        public Builder setMode(@ProtocolTypeAnnotation int mode) {
            this.mode = mode;
            return this;
        }

        /**
         * Becomes the base interval argument, while setInterval fills minVersioncode.
         */
        public Builder setDeadline(long deadline) {
            this.deadline = deadline;
            return this;
        }

        /**
         * Becomes the base mac argument.
         */
        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Becomes the base strict argument.
         */
        public Builder setTrusted(boolean trusted) {
            this.trusted = trusted;
            return this;
        }

        /**
         * Becomes the base manufacturerData argument.
         */
        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        /**
         * Becomes minVersioncode at build time; use setDeadline for the base interval.
         */
        public Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * Becomes the base servicePayload argument.
         */
        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Becomes the base requiresConnection argument.
         */
        public Builder setPaired(boolean paired) {
            this.paired = paired;
            return this;
        }

        /**
         * Fills manufacturerDataLen, the int that follows the one set by setPort.
         */
        public Builder setProtocol(int protocol) {
            this.protocol = protocol;
            return this;
        }

        /**
         * Becomes the base serviceMask argument.
         */
        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Becomes the base includeConnected argument.
         */
        public Builder setConnected(boolean connected) {
            this.connected = connected;
            return this;
        }

        /**
         * This value fills the first of two consecutive int arguments of the base constructor.
         */
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * Becomes the base manufacturerId argument.
         */
        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        /**
         * Becomes the base screenOffScan argument.
         */
        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Becomes the base scanType argument.
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Becomes the base manufacturerMask argument.
         */
        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setSecure(boolean secure) {
            this.secure = secure;
            return this;
        }

        /**
         * Becomes the base priority argument.
         */
        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Stored as enabled2 and read back by isEnabled2; it never reaches the base class.
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Becomes the base nameRegex argument.
         */
        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        /**
         * Becomes the base pkg argument.
         */
        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        /**
         * Becomes the base UUID argument.
         */
        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
