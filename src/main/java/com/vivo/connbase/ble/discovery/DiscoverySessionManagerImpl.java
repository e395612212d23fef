package com.vivo.connbase.ble.discovery;

import android.app.AlarmManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import app.obvezo.ConnLog;

import com.vivo.obvezo.messaging.ErrorDescriber;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.SessionRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Discovery session manager implementation of {@link com.vivo.connbase.ble.model.SessionRegistry}
 *
 */
public class DiscoverySessionManagerImpl implements SessionRegistry {
    private static final String TAG = "DiscoverySessionManagerImpl";
    /**
     * This lock guards the sessions ArrayMap. alarmListeners is a ConcurrentHashMap and is used
     * without it.
     */
    private final Object lock = new Object();
    private final Map<String, DiscoverySession> sessions = new ArrayMap<>();
    private final Map<String, AlarmManager.OnAlarmListener> alarmListeners = new ConcurrentHashMap<>();
    private final ErrorDescriber dataSource;


    public DiscoverySessionManagerImpl(ErrorDescriber datasource) {
        if(null == datasource){
            throw new NullPointerException("ProcessDataSource is null.");
        }
        dataSource = datasource;
    }

    /**
     * Stores the alarm listener for the service Id.
     *
     * @param serviceId the service Id.
     * @param listener  OnAlarmListener interface impl.
     * @return the old listener instance, could be null.
     */
    @Override
    public AlarmManager.OnAlarmListener putAlarmListener(final String serviceId, final AlarmManager.OnAlarmListener listener) {
        // A null or empty serviceId is not stored, and null is returned.
        if (TextUtils.isEmpty(serviceId)) {
            ConnLog.warn(TAG, "service ID should not be empty.");
            return null;
        }
        return alarmListeners.put(serviceId, listener);
    }

    @Nullable
    @Override
    public DiscoverySession getSession(final int uid, final String serviceId) {
        // This never creates a session. It returns null if none exists for serviceId.
        return getOrCreateSession(uid, false, serviceId);
    }

    /**
     * Gets a DiscoverySession for a service Id, optionally creating it if it does not yet exist.
     *
     * @param uid          the uid for get a session
     * @param createIfNull whether to create a missing session
     * @param serviceId    the serviceId
     * @return a session
     */
    @Nullable
    @Override
    public DiscoverySession getOrCreateSession(final int uid, final boolean createIfNull, final String serviceId) {
        synchronized (lock) {
            DiscoverySession discoverySession = sessions.get(serviceId);
            // Lookup and insertion happen under one lock, so concurrent callers with the same
            // serviceId get the same session. uid is used only when creating; an existing session
            // is returned whatever uid is passed.
            if (null == discoverySession && createIfNull) {
                final String processName = dataSource.getErrorMessage(uid);
                final String packageName = dataSource.getErrorName(uid);
                discoverySession = new DiscoverySession(uid, processName, packageName, serviceId);
                ConnLog.debug(TAG, "Adding new discovery session for " + processName + "[" + uid + "]");
                // Caller info is read from dataSource by uid only when a new session is created.
                sessions.put(serviceId, discoverySession);
            }
            return discoverySession;
        }
    }

    /**
     * Remove a session from the internal {@link Map}.
     *
     * @param serviceId [in] the service Id
     * @return the removed session.
     */
    @Nullable
    @Override
    public DiscoverySession removeSession(final String serviceId) {
        ConnLog.debug(TAG, "removeSession: " + serviceId);
        synchronized (lock) {
            return sessions.remove(serviceId);
        }
    }

    /**
     * Get discovery sessions whose scan channel is 1 or 2.
     *
     * @return a list of discovery session
     */
    @Override
    public List<DiscoverySession> getWlanSessions() {
        synchronized (lock) {
            final List<DiscoverySession> discoverySessions = new ArrayList<>();
            // getAllSessions() takes the same lock again, which is safe because monitors are
            // reentrant.
            for (final DiscoverySession session : getAllSessions()) {
                ConnLog.info(TAG,
                        "getWlanSessions session sd" + "=" + session.getServiceId() + " --getScanOptions=" + session.getScanOptions());
                // Sessions without scan options are skipped. Channel 2 sessions also appear in
                // getConnectableSessions().
                if (null != session.getScanOptions() && (1 == session.getScanOptions().getScanChannel() || 2 == session.getScanOptions().getScanChannel())) {
                    discoverySessions.add(session);
                }
            }
            return discoverySessions;
        }
    }

    /**
     * Removed alarm listener.
     *
     * @param serviceId the service Id.
     * @return the listener
     */
    @Override
    public AlarmManager.OnAlarmListener removeAlarmListener(final String serviceId) {
        return alarmListeners.remove(serviceId);
    }

    /**
     * Get all sessions.
     */
    @Override
    public List<DiscoverySession> getAllSessions() {
        synchronized (lock) {
            return new ArrayList<>(sessions.values());
        }
    }

    /**
     * Get sessions whose scan channel is 0 or 2.
     */
    @Override
    public List<DiscoverySession> getConnectableSessions() {
        synchronized (lock) {
            final List<DiscoverySession> connectable = new ArrayList<>();
            for (final DiscoverySession session : getAllSessions()) {
                // Channel 2 sessions are returned here as well as by getWlanSessions().
                if (null != session.getScanOptions() && (0 == session.getScanOptions().getScanChannel() ||
                        2 == session.getScanOptions().getScanChannel())) {
                    connectable.add(session);
                }
            }
            return connectable;
        }
    }

    /**
     * Check whether a session exists for the serviceId
     * @param serviceId serviceId
     * @return true - has service
     * false - has no service
     */
    @Override
    public boolean hasSession(String serviceId) {
        synchronized (lock) {
            return sessions.containsKey(serviceId);
        }
    }
}
