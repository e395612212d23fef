package com.vivo.connbase.ble.model;

import android.app.AlarmManager;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Lookup of discovery sessions by package name or by type and service data, plus alarm listeners
 * kept per key.
 */
public interface SessionRegistry {

    @Nullable
    DiscoverySession getSession(String appPackageName);

    List<DiscoverySession> getSessions();

    @Nullable
    DiscoverySession getSession(int type,String originalServiceData);

    @Nullable
    DiscoverySession getSession(int type,boolean isPermanent, String originalServiceData);

    boolean hasSession(String serviceData);

    AlarmManager.OnAlarmListener replaceAlarm(String key,AlarmManager.OnAlarmListener alarmListener);

    AlarmManager.OnAlarmListener removeAlarm(String serviceData);

    List<DiscoverySession> getPendingSessions();

    List<DiscoverySession> getActiveSessions();
}
