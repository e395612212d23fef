/*
 * Root object of the JSON cache, which Gson reads and writes under the keys handoff_app_set and
 * handoff_set. HandOffDatabaseCacheHelper keeps one instance in memory and rewrites the stored
 * string after each change. Both lists stay null until set.
 */
package com.vivo.handoff.setting.core.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HandOffConfigCache implements Serializable {

    @SerializedName("handoff_app_set")
    private List<HandOffAppSet> mHandOffAppSet;
    @SerializedName("handoff_set")
    private List<HandOffSetting> mHandOffSetting;

    public List<HandOffAppSet> getHandOffAppSet() {
        return mHandOffAppSet;
    }

    public List<HandOffSetting> getHandOffSetting() {
        return mHandOffSetting;
    }

    public void setHandOffAppSet(List<HandOffAppSet> handOffAppSet) {
        mHandOffAppSet = handOffAppSet;
    }

    public void setHandOffSetting(List<HandOffSetting> handOffSetting) {
        mHandOffSetting = handOffSetting;
    }
}
