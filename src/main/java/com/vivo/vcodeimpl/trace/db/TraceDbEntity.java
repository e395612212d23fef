/*
 * Holds one trace event record for storage, with Gson annotations fixing its JSON keys, for
 * example sequenceNo as "no" and timeMs as "ms". The setters and getters only copy values. The
 * base DbEntity supplies id, eventId, moduleId and eventTime, and getType tags every instance as a
 * trace record.
 */
package com.vivo.vcodeimpl.trace.db;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.dbbase.DbEntity;
import com.vivo.vcodeimpl.params.CommonParams;

import java.util.Map;

public class TraceDbEntity extends DbEntity {

    @SerializedName("params")
    private Map<String, String> params;
    @SerializedName("versionInfo")
    protected String versionInfo;

    /**
     * Defaults to an empty string, so a record whose setTraceId is never called still carries a
     * non-null traceId.
     */
    @SerializedName("traceId")
    private String traceId = "";
    @SerializedName("netLimit")
    private int netLimit;
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("size")
    private long size;
    @SerializedName("setup")
    private boolean setup;
    @SerializedName("no")
    private String sequenceNo;
    @SerializedName("ms")
    private String timeMs;
    /**
     * Each new instance gets a fresh random id when it is constructed; setRid replaces it.
     */
    @SerializedName("rid")
    private String rid = CommonParams.randomUuid();
    @SerializedName("pierceParams")
    private Map<String, String> pierceParams;
    @SerializedName("preParams")
    private Map<String, String> preParams;

    /**
     * Returns the constant "trace" whatever the field values are.
     */
    @Override
    public String getType() {
        return "trace";
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setTimeMs(String timeMs) {
        this.timeMs = timeMs;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        this.pierceParams = pierceParams;
    }

    public void setPreParams(Map<String, String> preParams) {
        this.preParams = preParams;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getNetLimit() {
        return netLimit;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSize() {
        return size;
    }

    public boolean isSetup() {
        return setup;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getTimeMs() {
        return timeMs;
    }

    public String getRid() {
        return rid;
    }

    public Map<String, String> getPierceParams() {
        return pierceParams;
    }

    public Map<String, String> getPreParams() {
        return preParams;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    /**
     * Labels sequenceNo and timeMs by their JSON keys and adds the inherited fields; versionInfo
     * and rid are not printed.
     */
    @Override
    public String toString() {
        return "TraceDbEntity{" +
                "params=" + params +
                ", pierceParams=" + pierceParams +
                ", preParams=" + preParams +
                ", traceId='" + traceId + '\'' +
                ", netLimit=" + netLimit +
                ", sessionId='" + sessionId + '\'' +
                ", size=" + size +
                ", setup=" + setup +
                ", no='" + sequenceNo + '\'' +
                ", ms='" + timeMs + '\'' +
                ", id=" + id +
                ", eventId='" + eventId + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", eventTime=" + eventTime +
                '}';
    }
}
