/*
 * Holds one tracked session: a begin record, an end record and the accumulated duration, each
 * serialized by Gson under a short key. DurationEvent writes these records and decides from them
 * whether a session is open.
 */
package com.vivo.vcodeimpl.event.session.duration;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodeimpl.tracking.session.SessionTimeRecord;

/*****************************************************************************************************
 * 时间长度统计单元, keep 写进网上的字段不能被混淆
 ****************************************************************************************************/
public class DurationSession {

    @SerializedName("b")
    private final SessionTimeRecord startRecord;

    @SerializedName("e")
    private final SessionTimeRecord endRecord;

    @SerializedName("dur")
    private long duration;

    public DurationSession() {
        startRecord = new SessionTimeRecord();
        endRecord = new SessionTimeRecord();
    }

    private DurationSession(long dur, SessionTimeRecord s, SessionTimeRecord e) {
        this.duration = dur;
        this.startRecord = s;
        this.endRecord = e;
    }

    /**
     * Builds a new session from copy() of each record, with the same duration. DurationEvent
     * re-adds that session after clearing the list, so it must not share records with the cleared
     * session.
     */
    public DurationSession copy() {
        SessionTimeRecord s = startRecord.copy();
        SessionTimeRecord e = endRecord.copy();
        return new DurationSession(this.duration, s, e);
    }

    /**
     * Zero or negative spans are ignored, so the duration never decreases; for example,
     * addDuration(-5) leaves it unchanged.
     */
    public void addDuration(long dur) {
        if (dur > 0) {
            this.duration += dur;
        }
    }

    public SessionTimeRecord getStartRecord() {
        return startRecord;
    }

    public SessionTimeRecord getEndRecord() {
        return endRecord;
    }

    public long getDuration() {
        return duration;
    }
}
