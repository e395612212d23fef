/*
 * Engine settings the facade reads and writes: the on/off switch, automatic activity-duration
 * counting, the session timeout and the first-launch event ids. It also sets up from a timestamp,
 * boot id and context, or from a module's info.
 */
package com.vivo.vcode.interf;

import android.content.Context;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.ArrayList;

/**
 * The engine behind the static TrackerConfig facade.
 */
public interface ITrackerConfig {
    ArrayList<String> getFirstLaunchEvent();

    long getSessionTimeoutMillis();

    void init(long tsCreate, long bootId, Context context);

    void initByComponent(ModuleInfo moduleInfo);

    boolean isActivityDurationAutoStatEnabled();

    boolean isFused();

    boolean isTrackerEnabled();

    void setActivityDurationAutoStat(boolean enabled);

    void setFirstLaunchEvent(ArrayList<String> eventId);

    void setSessionTimeoutMillis(long sessionTimeoutMs);

    void setTrackerEnable(boolean enabled);
}
