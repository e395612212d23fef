/*
 * Holds one data event: a module id, an event id, a start time, a file name, a raw byte payload
 * and optional string params. Constructors that take a start time check it with TagUtil.isNonZero
 * and use the current clock when it fails. Constructors without a start time always use the clock.
 * The payload and the params map are stored as passed, without copying, and every setter
 * overwrites its field directly.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;

import java.util.Map;

@Keep
public class DataEvent {
    private String mModuleId;
    private String mEventId;
    private long mStartTime;
    private String mFileName;
    private byte[] mData;
    private Map<String, String> mParams;

    public DataEvent(String moduleId, String eventId, long startTime, String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A start time that TagUtil.isNonZero rejects is replaced by the current time, so the
        // event always carries a clock value.
        if (TagUtil.isNonZero(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mFileName = fileName;
        mData = data;
        mParams = null;
    }

    public DataEvent(String moduleId, String eventId, long startTime, String fileName, byte[] data, Map<String, String> params) {
        // Delegates first so the start-time check applies, then attaches params by reference, so
        // later changes the caller makes to the map show up here.
        this(moduleId, eventId, startTime, fileName, data);
        mParams = params;
    }

    /**
     * Unlike the overload that takes a start time, this one always stamps the current time.
     */
    public DataEvent(String moduleId, String eventId, String fileName, byte[] data) {
        mModuleId = moduleId;
        mEventId = eventId;
        mStartTime = System.currentTimeMillis();
        mFileName = fileName;
        mData = data;
        mParams = null;
    }

    public DataEvent(String moduleId, String eventId, String fileName, byte[] data, Map<String, String> params) {
        this(moduleId, eventId, fileName, data);
        mParams = params;
    }

    /**
     * Leaves the module id null and passes the current time as the start.
     */
    public DataEvent(String eventId, String fileName, byte[] data) {
        this(null, eventId, System.currentTimeMillis(), fileName, data);
    }

    public byte[] getData() {
        return mData;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getModuleId() {
        return mModuleId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setStartTime(long startTime) {
        // Unlike the constructors, this setter has no fallback, so a zero start time is kept as
        // given.
        mStartTime = startTime;
    }

    @Override
    public String toString() {
        // Prints only the event id, the file name and the payload length, using 0 when data is
        // null.
        return StringUtils.concatNonNull("dataEvent[eventId:", mEventId," fileName:", mFileName,
                ", size", mData != null ? mData.length : 0, "]");
    }
}
