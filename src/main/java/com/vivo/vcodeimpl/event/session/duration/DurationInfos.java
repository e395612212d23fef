/*
 * Holds the ordered list of duration sessions, which Gson serializes under "durs"; the last
 * element is the newest session.
 */
package com.vivo.vcodeimpl.event.session.duration;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/****************************************************************************************Description*
 * 多次时间长度统计
 ****************************************************************************************************/
public class DurationInfos {

    /**
     * 会话记录
     */
    @SerializedName("durs")
    private final ArrayList<DurationSession> records = new ArrayList<DurationSession>();

    /**
     * Returns the live list itself. The synchronized keyword covers only this getter, so
     * DurationEvent holds mLock while it changes the list.
     */
    public synchronized ArrayList<DurationSession> getRecords() {
        return records;
    }

}
