/*
 * Declares lookup and lifecycle operations for DiscoverySession objects keyed by service data,
 * with getSession and getOrCreateSession also taking a type, plus alarm listeners stored under
 * string keys; results marked Nullable may be null.
 */
package com.vivo.connbase.ble.model;

import android.app.AlarmManager;

import androidx.annotation.Nullable;

import java.util.List;

public interface SessionRegistry {

    @Nullable
    DiscoverySession removeSession(String serviceId);

    List<DiscoverySession> getAllSessions();

    @Nullable
    DiscoverySession getSession(int type,String originalServiceData);

    @Nullable
    DiscoverySession getOrCreateSession(int type,boolean isPermanent, String originalServiceData);

    boolean hasSession(String serviceData);

    AlarmManager.OnAlarmListener putAlarmListener(String key,AlarmManager.OnAlarmListener alarmListener);

    AlarmManager.OnAlarmListener removeAlarmListener(String serviceData);

    List<DiscoverySession> getWlanSessions();

    List<DiscoverySession> getConnectableSessions();
}
