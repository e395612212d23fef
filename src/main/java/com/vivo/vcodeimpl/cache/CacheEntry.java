/*
 * Holds one cached event as a database entity whose fields Gson serializes under short keys such
 * as "rid", "no" and "ms". Each new instance gets a random request id from its constructor, and
 * getType reports the fixed kind "single". The event time uses the eventTime field inherited from
 * DbEntity.
 */
package com.vivo.vcodeimpl.cache;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.dbbase.DbEntity;

public class CacheEntry extends DbEntity {

    @SerializedName("rid")
    private String requestId;

    @SerializedName("no")
    private String number;

    @SerializedName("ms")
    private String timeMs;

    @SerializedName("size")
    private long size;

    @SerializedName("versionInfo")
    protected String versionInfo;

    @SerializedName("netLimit")
    private int netLimit;

    @SerializedName("event")
    private String event;

    /**
     * A constant, so every instance of this class reports the same kind regardless of its field
     * values.
     */
    @Override
    public String getType() {
        return "single";
    }

    @Override
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    /**
     * The argument is stored in number only; requestId keeps the value it was given by the
     * constructor or setRequestId.
     */
    public void setNumber(String requestId) {
        this.number = requestId;
    }

    public void setTimeMs(String timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public long getEventTime() {
        return eventTime;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getNumber() {
        return number;
    }

    public String getTimeMs() {
        return timeMs;
    }

    public String getEvent() {
        return event;
    }

    public long getSize() {
        return size;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    /**
     * Each entry gets a fresh request id here, so it is never null after construction;
     * setRequestId can still replace it.
     */
    public CacheEntry() {
        requestId = CommonParams.randomUuid();
    }
}
