/*
 * Holds one trace event: an optional module id, an event id, a params map, a second map of pierce
 * params and a start time. Construction always stamps the current time. Constructors copy
 * non-empty params, but the setters store maps by reference and keep empty maps. The no-argument
 * constructor leaves every field except the time unset, for filling through the setters.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class TraceEvent {
    private String mModuleId;
    private String mEventId;
    private Map<String, String> mParams;
    private Map<String, String> mPierceParams;
    private long mStartTime;

    public TraceEvent(String eventId, Map<String, String> params) {
        this(null, eventId, params);
    }

    public TraceEvent(String moduleId, String eventId, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        assignmentParams(params);
        // The start time is always the construction time here; only setStartTime changes it
        // afterwards.
        mStartTime = System.currentTimeMillis();
    }

    public TraceEvent() {
        mStartTime = System.currentTimeMillis();
    }

    /**
     * Null or empty input leaves mParams null; otherwise the map is copied, so the caller's later
     * edits do not reach this event.
     */
    private void assignmentParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        mParams = new HashMap<>(params);
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public Map<String, String> getPierceParams() {
        return mPierceParams;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        // Unlike the constructor, this stores the caller's map itself and keeps an empty map
        // instead of turning it into null.
        mParams = params;
    }

    public void setPierceParams(Map<String, String> pierceParams) {
        mPierceParams = pierceParams;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public String toString() {
        // Unlike the other event classes, this includes both params maps in the text.
        return "TraceEvent{" +
                "mModuleId='" + mModuleId + '\'' +
                ", mEventId='" + mEventId + '\'' +
                ", mParams=" + mParams +
                ", mPierceParams=" + mPierceParams +
                ", mStartTime=" + mStartTime +
                '}';
    }
}
