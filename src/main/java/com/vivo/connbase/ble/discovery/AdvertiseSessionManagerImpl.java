package com.vivo.connbase.ble.discovery;

import android.app.AlarmManager;
import android.bluetooth.le.AdvertiseCallback;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import app.obvezo.ConnLog;

import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.messaging.ErrorDescriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Advertise session manager implementation. Using to control advertise sessions,
 * which includes add, remove and query them.
 *
 */
public class AdvertiseSessionManagerImpl implements AdvertiseManager {
    private static final String TAG = "AdvertiseSessionManagerImpl";

    /**
     * This lock guards advertiseSessions, an ArrayMap that is not thread-safe. The
     * ConcurrentHashMap fields are used without it.
     */
    private final Object lock = new Object();

    /**
     * Service ID -- Advertise session pairs.
     */
    private final Map<String, AdvertiseSession> advertiseSessions = new ArrayMap<>();

    /**
     * Service ID -- Advertise callback pairs.
     */
    private final ConcurrentHashMap<String, AdvertiseCallback> advertiseCallbacks = new ConcurrentHashMap<>();

    /**
     * Maps a service ID to the value given in setSessionAddress, read back by resolveAddress.
     */
    private final Map<String, String> processNames = Collections.synchronizedMap(new HashMap<>());

    /**
     * Service ID -- alarm listener pairs.
     */
    private final Map<String, AlarmManager.OnAlarmListener> alarmListeners = new ConcurrentHashMap<>();

    /**
     * Service ID -- stop callback pairs.
     */
    private final Map<String, AdvertiseCallback> stopCallbacks = new ConcurrentHashMap<>();

    /**
     * Maps a uid to caller info. getErrorMessage supplies the process and getErrorName the package
     * name.
     */
    private final ErrorDescriber dataSource;

    /**
     * Constructor.
     *
     * @see ErrorDescriber
     */
    public AdvertiseSessionManagerImpl(ErrorDescriber datasource) {
        // Fails at construction time rather than on the first startAdvertising call.
        if (null == datasource) {
            throw new NullPointerException("ProcessDataSource is null.");
        }
        dataSource = datasource;
    }

    /**
     * Start advertising form caller.
     *
     * @param uid       caller uid, which applied in the system.
     * @param serviceId caller specified service ID, which it will be sent.
     * @param myName    caller device name.
     * @param options   advertise options for specific advertise mediums.
     * @return zero for success, or an error code.
     */
    @Override
    public int startAdvertising(final int uid, final String serviceId, final String myName, final AdvertiseOptions options) {
        // Caller info is looked up by uid here, then passed on to startAdvertisingWithData.
        return startAdvertisingWithData(uid, serviceId, myName, options, dataSource.getErrorMessage(uid), dataSource.getErrorName(uid));
    }

    /**
     * Start advertising form caller using caller info.
     *
     * @param uid            caller uid, which applied in the system.
     * @param serviceId      caller specified service ID, which it will be sent.
     * @param myName         caller device name.
     * @param options        advertise options for specific advertise mediums.
     * @param callerProcess  caller info, logged as package.
     * @param callerPackName caller info, logged as process name.
     * @return zero for success, 3 for a conflict, 1 for an error.
     */
    @Override
    public int startAdvertisingWithData(final int uid, final String serviceId, final String myName, final AdvertiseOptions options, final String callerProcess, final String callerPackName) {
        ConnLog.info(TAG, "addSession: " + uid + ", " + serviceId + ", " + myName + ", pkg:" + callerProcess + ", processName:" + callerPackName);
        // A null options, or any failure in the Builder, is caught below and reported as 1.
        try {
            final AdvertiseSession advertiseSession = new AdvertiseSession.Builder()

                    /*--UID and caller info--*/
                    .setSessionInfo(uid, callerProcess, callerPackName)

                    /*--service ID--*/
                    .setSessionId(serviceId)

                    .setStrategy(options.getStrategy())

                    /*--time internal--*/
                    .setAdvertiseInterval(options.getAdvertiseInterval())

                    /*--device name--*/
                    .setMyName(myName)

                    .setNeedWakeUp(options.isNeedWakeUp())
                    /*--type and customized data--*/
                    .setAdvertiseTypeAndData(options.getAdvertiseType(), options.getCustomizedData())

                    .setNeedAdvertise(options.isPermanent())

                    .setChangeData(options.isScreenOffEnable())

                    .setAdvertiseChannel(options.getAdvertiseChannel())

                    .setPcCustomizedData(options.getPcCustomizedData())

                    .build();
            synchronized (lock) {
                // Channel 1 skips the conflict check and replaces any session already stored under
                // this serviceId.
                if (options.getAdvertiseChannel() == 1) {
                    ConnLog.debug(TAG, "change Advertise");
                    advertiseSessions.put(serviceId, advertiseSession);
                    return 0;
                }
                // The new session is compared against every stored session, not only the one under
                // the same key. On a match it returns 3 and stores nothing.
                for (AdvertiseSession session : advertiseSessions.values()) {
                    if (advertiseSession.isSameSession(session)) {
                        ConnLog.error(TAG, "addSession: Advertise conflict because of same service ID.");
                        return 3;
                    }
                }

                /*--Adds new session to internal container--*/
                ConnLog.debug(TAG, "addSession: " + uid + ", " + serviceId + ", " + myName);
                advertiseSessions.put(serviceId, advertiseSession);
                return 0;
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "addSession: exception occur.", e);
            return 1;
        }

    }

    /**
     * Stores the alarm listener for the service ID.
     *
     * @param serviceId   the service ID caller specified.
     * @param listener    the alarm listener.
     * @return old value
     */
    @Override
    public AlarmManager.OnAlarmListener scheduleAlarm(final String serviceId, final AlarmManager.OnAlarmListener listener) {
        // A null or empty serviceId is not stored. null is returned as if there were no previous
        // listener.
        if (TextUtils.isEmpty(serviceId)) {
            ConnLog.warn(TAG, "service ID should not be empty.");
            return null;
        }
        return alarmListeners.put(serviceId, listener);
    }

    /**
     * Removes and returns the advertise session known with service Id.
     */
    @Nullable
    @Override
    public AdvertiseSession getSession(final String id) {
        // This removes the session, so a second call with the same id returns null. findSession()
        // looks up without removing.
        synchronized (lock) {
            return advertiseSessions.remove(id);
        }
    }

    /**
     * Retrieves advertise sessions whose channel is 1 or 2.
     */
    @Override
    public List<AdvertiseSession> getSessions() {
        // getPendingSessions() takes the same lock again. Java monitors are reentrant, so this
        // does not deadlock.
        synchronized (lock) {
            final List<AdvertiseSession> connectable = new ArrayList<>();
            for (final AdvertiseSession advertiseSession : getPendingSessions()) {
                // Channel 2 sessions are included here and also in getAdvertisingSessions().
                if (1 == advertiseSession.getAdvertiseChannel() || 2 == advertiseSession.getAdvertiseChannel()) {
                    connectable.add(advertiseSession);
                }
            }
            return connectable;
        }
    }

    @Override
    public void addCallback(final String ServiceId, final AdvertiseCallback callback) {
        // ConcurrentHashMap throws NullPointerException on a null key or a null callback.
        advertiseCallbacks.put(ServiceId, callback);
    }


    /**
     * Stores the name for the service ID.
     *
     * @param name the service ID.
     * @param sn   the value stored for it.
     */
    @Override
    public void setSessionAddress(final String name, final String sn) {
        processNames.put(name, sn);
    }

    /**
     * Removes and returns the stored alarm listener for serviceId.
     *
     * @param serviceId the service ID.
     * @return OnAlarmListener instance.
     */
    @Override
    public AlarmManager.OnAlarmListener getAlarm(final String serviceId) {
        // This removes the listener, so each stored listener is returned only once.
        return alarmListeners.remove(serviceId);
    }

    /**
     * Get all advertise sessions.
     *
     * @return a copy of all advertise sessions.
     */
    @Override
    public List<AdvertiseSession> getPendingSessions() {
        synchronized (lock) {
            return new ArrayList<>(advertiseSessions.values());
        }
    }

    @Override
    public void removeCallback(String ServiceId, AdvertiseCallback callback) {
        advertiseCallbacks.remove(ServiceId);
    }

    @Override
    public AdvertiseCallback getCallback(String serviceId) {
        // This reads without removing, as takeCallback() does. getCallbackForId() and
        // stopAdvertising() remove the callback.
        return advertiseCallbacks.get(serviceId);
    }

    /**
     * Get advertise sessions whose channel is 0 or 2.
     *
     * @return matching advertise sessions.
     */
    @Override
    public List<AdvertiseSession> getAdvertisingSessions() {
        synchronized (lock) {
            final List<AdvertiseSession> advertising = new ArrayList<>();
            for (final AdvertiseSession advertiseSession : getPendingSessions()) {
                if (advertiseSession.getAdvertiseChannel() == 0 ||
                        2 == advertiseSession.getAdvertiseChannel()) {
                    advertising.add(advertiseSession);
                }
            }
            return advertising;
        }
    }

    /**
     * Removes and returns the Advertise Callback corresponding to service ID.
     *
     * @return Callback instance, or null if none.
     */
    @Override
    public AdvertiseCallback getCallbackForId(final String serviceId) {
        return advertiseCallbacks.remove(serviceId);
    }

    /**
     * Get all registered callbacks.
     *
     * @return registered callbacks.
     */
    @Override
    public List<AdvertiseCallback> getAllCallbacks() {
        // This is a snapshot copy. Later registrations do not show up in it.
        return new ArrayList<>(advertiseCallbacks.values());
    }

    /**
     * Get advertise session known by service ID.
     */
    @Nullable
    @Override
    public AdvertiseSession findSession(final String serviceId) {
        synchronized (lock) {
            return advertiseSessions.get(serviceId);
        }
    }

    /**
     * Check if system is in advertise status.
     *
     * @return if system is advertising, return true.
     */
    @Override
    public boolean isAdvertising() {
        // Only channel 0 and channel 2 sessions are checked, so a channel 1 session never makes
        // this true.
        for (final AdvertiseSession advertiseSession : getAdvertisingSessions()) {
            if (advertiseSession.isNeedAdvertise()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolve the value stored for the service ID.
     *
     * @param serviceId the service ID.
     * @return the stored value
     */
    @Override
    public String resolveAddress(final String serviceId) {
        return processNames.get(serviceId);
    }

    /**
     * Stop advertising: remove the callback of the service ID from internal Map.
     *
     * @param serviceId the specified service ID to be removed from internal Map.
     */
    @Override
    public void stopAdvertising(final String serviceId) {
        advertiseCallbacks.remove(serviceId);
    }

    /**
     * Get callback for specified serviceId.
     *
     * @param serviceId the service ID
     * @return AdvertiseCallback instance if present, null for other.
     */
    @Override
    public AdvertiseCallback takeCallback(final String serviceId) {
        return advertiseCallbacks.get(serviceId);
    }
}
