/*
 * Base record for stored events. It holds a numeric id, event and module ids, an event time and a
 * delay, each with a Gson serialized name. Subclasses supply getType, and validate rejects records
 * missing either id.
 */
package com.vivo.vcodeimpl.dbbase;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

public abstract class DbEntity {
    @SerializedName("_id")
    protected int id;
    @SerializedName("eventId")
    protected String eventId;
    @SerializedName("moduleId")
    protected String moduleId;
    @SerializedName("eventTime")
    protected long eventTime;
    @SerializedName("delayTime")
    protected int delayTime;

    public abstract String getType();

    public DbEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getId() {
        return this.id;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getEventId() {
        return this.eventId;
    }

    public String getModuleId() {
        return this.moduleId;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    /**
     * Widens the int field to long. The setter takes an int, so the value always fits in int
     * range.
     */
    public long getDelayTime() {
        return this.delayTime;
    }

    /**
     * Returns true only when both eventId and moduleId are non-empty. Otherwise it logs and throws
     * NullPointerException, so it never returns false, and a caller must catch the exception
     * rather than test the result.
     */
    public final boolean validate() {
        if (!TextUtils.isEmpty(this.eventId) && !TextUtils.isEmpty(this.moduleId)) {
            return true;
        } else {
            LogUtil.logError(TagUtil.getTag(this.getClass()), "db entity invalid!!!");
            throw new NullPointerException("db entity, moduleId or eventId should not be null!");
        }
    }
}
