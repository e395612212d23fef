package com.vivo.vcodeimpl.tracking.session;

import com.google.gson.annotations.SerializedName;

/**
 * Session Time Record
 */
public class SessionTimeRecord {
    /**
     * JSON aliases t, u and e are the serialized names; changing them changes the serialized form.
     */
    @SerializedName(value = "t")
    private long startTime;
    @SerializedName(value = "u")
    private long endTime;
    @SerializedName(value = "e")
    private long elapsedTime;

    // constructor
    public SessionTimeRecord() {
    }

    // constructor
    private SessionTimeRecord(long start, long end, long elapsed) {
        this.startTime = start;
        this.endTime = end;
        this.elapsedTime = elapsed;
    }

    /**
     * copy new record.
     *
     * @return new record be copied
     */
    public SessionTimeRecord copy() {
        // Copies all three fields, including elapsedTime, which has no accessor.
        return new SessionTimeRecord(startTime, endTime, elapsedTime);
    }

    /**
     * set start time.
     */
    public void setStartTime(long time) {
        startTime = time;
    }

    /**
     * get start time.
     *
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * set end time.
     */
    public void setEndTime(long time) {
        endTime = time;
    }

    /**
     * get end time.
     *
     */
    public long getEndTime() {
        return endTime;
    }
}
