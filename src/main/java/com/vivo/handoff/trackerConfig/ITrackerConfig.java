package com.vivo.handoff.trackerConfig;

import android.app.Application;

import androidx.annotation.IntDef;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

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


    /**
     * Sends one analytics event with its parameters.
     */
    void trackEvent(String eventId, Map<String, String> params);

    /**
     * The kind of a bound device in the events: phone, pad, PC, watch, earphone, TV, car, other.
     */
    @IntDef({0, 1, 2, 3, 4, 5, 6, 7})
    @Retention(RetentionPolicy.SOURCE)
    @interface DeviceType {
    }

    /**
     * Why the reminder banner shows: 1 for condition 8, 2 for every other condition.
     */
    @IntDef({1, 2})
    @Retention(RetentionPolicy.SOURCE)
    @interface ReminderType {
    }

    /**
     * Which part of the reminder banner was clicked, as its type.
     */
    @IntDef({1, 2})
    @Retention(RetentionPolicy.SOURCE)
    @interface ReminderClickType {
    }
}
