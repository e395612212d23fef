package com.vivo.handoff.trackerConfig;

import android.app.Application;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.util.List;

public interface ITrackerConfig {

    /**
     * Interface fields are implicitly static and final. 1 and 2 match the adapter types used in
     * TrackerKeyTools for app items and setting items.
     */
    public static int TYPE_APP = 1;
    public static int TYPE_SET = 2;

    void init(Application application);

    void release();

    /**
     * handoff 设置状态变化 tracker
     */
    void trackOnSettingStatusChanged(List<HandoffBaseSet> handoffBaseSets);

    /**
     * handoff 客户端主动点击handoff设置 tracker
     */
    void trackerOnShowHandOffSetting();

}
