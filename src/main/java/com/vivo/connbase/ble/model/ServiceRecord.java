/*
 * Holds one service's record: permanence, wake-up and acknowledgment flags, a strategy number, a
 * service data string, hash and customized-data byte arrays, an optional name and the last scan
 * time. The constructors without customized data delegate with null, so customizedData starts
 * null. Name, scan time, ack flag and customized data can be changed later, and the scan-time and
 * name setters return this for chaining.
 */
package com.vivo.connbase.ble.model;

import java.util.Arrays;

/**
 * Service record entry.
 */
public class ServiceRecord {
    private boolean permanent;

    private boolean needWakeUp;

    private int strategy;

    /**
     * Null until setServiceName is called, because no constructor sets it.
     */
    private String serviceName;

    /**
     * service data
     */
    private String serviceData;

    /**
     * service hash
     */
    private byte[] serviceHash;

    /**
     * customized data
     */
    private byte[] customizedData;

    /**
     * last scan time
     */
    private long lastScanTime = 0L;

    /**
     * Left false by the constructors that take no ackRequired argument.
     */
    private boolean ackRequired;

    /**
     * Constructor with customized data.
     *
     * @param permanent always - true; once - false
     * @param strategy  strategy
     * @param sd        service data
     * @param hash      service hash
     * @param cstmData  customized data
     */
    public ServiceRecord(
            final boolean permanent,
            final boolean needWakeUp,
            final int strategy,
            final String sd,
            final byte[] hash,
            final byte[] cstmData) {
        this.permanent = permanent;
        this.needWakeUp = needWakeUp;
        this.strategy = strategy;
        // The arrays are kept by reference, not copied, so later writes by the caller show through
        // the getters.
        serviceData = sd;
        serviceHash = hash;
        customizedData = cstmData;
    }

    public ServiceRecord(
            final boolean permanent,
            final boolean needWakeUp,
            final int strategy,
            final String sd,
            final byte[] hash,
            final byte[] cstmData,
            boolean ackRequired) {
        this.permanent = permanent;
        this.needWakeUp = needWakeUp;
        this.strategy = strategy;
        serviceData = sd;
        serviceHash = hash;
        customizedData = cstmData;
        this.ackRequired = ackRequired;
    }

    public ServiceRecord(
            final boolean permanent,
            final boolean needWakeUp,
            final int strategy,
            final String sd,
            final byte[] hash) {
        // Delegates with null customized data, and ackRequired keeps its default false.
        this(permanent, needWakeUp, strategy, sd, hash, null);
    }

    public ServiceRecord(
            final boolean permanent,
            final boolean needWakeUp,
            final int strategy,
            final String sd,
            final byte[] hash,
            boolean ackRequired) {
        // Delegates to the seven-argument constructor with null customized data.
        this(permanent, needWakeUp, strategy, sd, hash, null, ackRequired);
    }

    /**
     * Returns this so the call can be chained with setServiceName.
     */
    public ServiceRecord setLastScanTime(long lastScanTime) {
        this.lastScanTime = lastScanTime;
        return this;
    }

    public ServiceRecord setServiceName(String name) {
        serviceName = name;
        return this;
    }

    /**
     * The boxed Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setAckRequired(Boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    public void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    /**
     * Get customized data, may be null.
     *
     * @return customized data or null
     */
    public byte[] getCustomizedData() {
        return customizedData;
    }

    public String getServiceName() {
        return serviceName;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getAckRequired() {
        return ackRequired;
    }

    /**
     * Returns the stored array itself, so writing to it changes this record.
     */
    public byte[] getServiceHash() {
        return serviceHash;
    }

    public String getServiceData() {
        return serviceData;
    }

    public int getStrategy() {
        return strategy;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public boolean isPermanent() {
        return permanent;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ServiceRecord{");
        stringBuilder.append("isPermanent=").append(permanent).append(", ");
        stringBuilder.append("isNeedWakeUp=").append(needWakeUp).append(", ");
        stringBuilder.append("strategy=").append(strategy).append(", ");
        stringBuilder.append("sd=").append(serviceData).append(", ");
        // Arrays.toString prints the byte contents, or "null" for a null array. The service name
        // and ack flag are left out of this string.
        stringBuilder.append("serviceHash=").append(Arrays.toString(serviceHash)).append(", ");
        stringBuilder.append("customizedData=").append(Arrays.toString(customizedData)).append(", ");
        stringBuilder.append("lastScanTime=").append(lastScanTime);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
