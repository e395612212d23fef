/*
 * Implements ConnectManager as an in-memory registry of ConnectionSession objects keyed by a
 * (device id, service id) ConnectSessionInfo. It also keeps per-channel maps of
 * ConnectedDeviceInfo, several separate callback tables and named CountDownLatch objects.
 * createSession builds and stores a session, first removing and unbinding any existing session
 * with the same key. notifyStateChanged and connectDevice remove sessions, call bindCipherNode on
 * them and drop their callbacks. Two remembered keys, primaryKey and secondaryKey, let callers
 * store a session identity and later resolve it with getSession or getActiveSession, or take and
 * clear it. The query methods scan the stored sessions by channel, state, role or device id.
 */
package com.vivo.connbase.connect;

import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectionSession;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.obvezo.messaging.ErrorDescriber;
import com.vivo.connbase.wifi.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ConnectSessionManager implements ConnectManager {
    private static final String LOG_TAG = "ConnectSessionMgrImpl";
    /**
     * Set by setSessionKey. getSessionInfo reads it, getCurrentSessionInfo takes and clears it,
     * and getSession resolves it to a stored session.
     */
    private ConnectSessionInfo primaryKey;
    /**
     * Set by setPeerId. getLastSessionInfo reads it, getPendingSessionInfo takes and clears it,
     * and getActiveSession resolves it to a stored session.
     */
    private ConnectSessionInfo secondaryKey;
    /**
     * Keys are built from the (local device id, service id) pair, so any lookup has to rebuild the
     * same pair of strings that createSession used.
     */
    private Map<ConnectSessionInfo, ConnectionSession> sessions = new ConcurrentHashMap<>();
    /**
     * Only channels 4, 0 and 1 are pre-filled. Every method here that calls
     * deviceInfos.get(channel) dereferences the result, so any other channel value throws
     * NullPointerException.
     */
    private Map<Integer, Map<String, ConnectedDeviceInfo>> deviceInfos = new HashMap<Integer, Map<String, ConnectedDeviceInfo>>(4) {
        {
            put(4, new ConcurrentHashMap<>());
            put(0, new ConcurrentHashMap<>());
            put(1, new ConcurrentHashMap<>());
        }
    };

    /**
     * callbacks is consulted by findCallback before serverCallbacks. nfcCallbacks is used by
     * getCallback, replaceCallback and getDefaultCallback, and wlanCallbacks by addCallback,
     * getCallbackById and disconnect.
     */
    private Map<String, IConnectionCallback> callbacks = new HashMap<>();
    private Map<String, IConnectionCallback> serverCallbacks = new HashMap<>();
    private Map<String, IConnectionCallback> nfcCallbacks = new HashMap<>();
    private Map<String, IConnectionCallback> wlanCallbacks = new HashMap<>();
    private Map<String, ICheckSessionCallback> checkCallbacks = new HashMap<>();
    /**
     * Holds latches stored by releaseLatch under a service id. getLatch reads an entry without
     * removing it, while lookupLatch removes it and returns it.
     */
    private Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    private ErrorDescriber config;

    public ConnectSessionManager(ErrorDescriber config) {
        this.config = config;
    }

    /**
     * Empty ids are only logged, not rejected, so a key is still built and returned for them.
     */
    private ConnectSessionInfo buildKey(String deviceId, String serviceId) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(serviceId)) {
            ConnLog.error(LOG_TAG, "generateKey deviceId or serviceId cannot be null");
        }
        return ConnectSessionInfo.of(deviceId, serviceId);
    }

    @Override
    public IConnectionCallback getCallback(@NonNull String targetName) {
        // Reads the NFC-table entry without removing it; getDefaultCallback is the variant that
        // removes the same entry.
        IConnectionCallback callback = this.nfcCallbacks.get(targetName);
        ConnLog.info(LOG_TAG, "getNfcConnectionCallback:" + callback + " serviceId:" + targetName);
        return callback;
    }

    @Override
    public ConnectionSession findSession(@NonNull ConnectSessionInfo key) {
        return sessions.containsKey(key) ? sessions.get(key) : null;
    }

    @Override
    public ConnectionSession createSession(String targetName, int channel, String serviceId, String localDeviceId,
                                           boolean asServer, int connectionState, int dataAmount, ConnectOptions connectOptions, IConnectionCallback callback) {
        // Delegates with the current wall-clock time as the creation time. The dataAmount argument
        // arrives in the resultCode parameter, which the builder stores through setDataAmount.
        return createSession(targetName, channel, serviceId, localDeviceId, asServer, connectionState, dataAmount, connectOptions, callback, System.currentTimeMillis());
    }

    @Override
    public ConnectionSession createSession(String targetName, int channel,
                                           String serviceId, String localDeviceId,
                                           boolean asServer, int connectionState,
                                           @ResultCodeAnnotation int resultCode,
                                           ConnectOptions connectOptions,
                                           IConnectionCallback callback, long createTime) {
        ConnLog.info(LOG_TAG, "addConnectSession, dd:" + localDeviceId + ", sd:" + targetName + ", cpd:" + channel);
        // Every caller passes the service id first and the remote device name third: the key and
        // the session's service id both take the first.
        ConnectSessionInfo key = buildKey(localDeviceId, targetName);

        // A session already stored under the same key is removed and unbound with bindCipherNode
        // before the new one replaces it, so at most one session exists per key.
        if (sessions.containsKey(key)) {
            ConnLog.warn(LOG_TAG, "connect session already exist.");
            ConnectionSession removedSession = sessions.remove(key);
            if (removedSession != null) {
                removedSession.bindCipherNode();
            }
        }

        // The channel number also selects the error message and error name from the ErrorDescriber
        // given to the constructor.
        ConnectionSession session = new ConnectionSession.SessionBuilder()
                .setConnection(channel, config.getErrorMessage(channel), config.getErrorName(channel))
                .setServiceId(targetName)
                .setLocalDeviceId(localDeviceId)
                .setTargetName(serviceId)
                .setAsServer(asServer)
                .setConnectionState(connectionState)
                .setDataAmount(resultCode)
                .setConnectOptions(connectOptions)
                .setConnectCallback(callback)
                .setCreateTime(createTime)
                .build();

        sessions.put(key, session);
        return session;
    }

    @Override
    public ConnectionSession openSession(String deviceId, String p2pAddress) {
        // The second argument fills the service-id half of the key, so it must be the same string
        // that createSession keyed on.
        return findSession(buildKey(deviceId, p2pAddress));
    }

    @Override
    public ConnectSessionInfo getSessionInfo() {
        return primaryKey;
    }

    @Override
    public void notifyResult(@ProtocolTypeAnnotation int channel, String key, ConnectedDeviceInfo info) {
        ConnLog.info(LOG_TAG, "addConnectedDeviceInfo, td:" + key + ",deviceInfo:" + info);
        // An empty key is rejected. A non-empty key overwrites any earlier info stored for the
        // same key on that channel.
        if(TextUtils.isEmpty(key)) {
            ConnLog.error(LOG_TAG, "addConnectedDeviceInfo error, Key is null.");
            return;
        }
        deviceInfos.get(channel).put(key, info);
    }

    @Override
    public void notifyStateChanged(@ProtocolTypeAnnotation int channel, @NonNull String deviceId, String p2pAddress, boolean isAsServer) {
        ConnLog.info(LOG_TAG, "removeConnectInfo:dd:" + deviceId + ", service:" + p2pAddress + ", asServer:" + isAsServer);
        ConnectedDeviceInfo navigator;
        // When p2pAddress is non-empty, only three entries are removed: the one session keyed
        // (deviceId, p2pAddress), the device info for deviceId on that channel, and the callback
        // registered under p2pAddress.
        if (!TextUtils.isEmpty(p2pAddress)) {
            ConnectionSession target = sessions.remove(ConnectSessionInfo.of(deviceId, p2pAddress));
            navigator = deviceInfos.get(channel).remove(deviceId);
            ConnLog.info(LOG_TAG, "removed session=" + target + ", removed device info=" + navigator);
            if (target != null && navigator != null) {
                target.bindCipherNode();
            } else if (target != null) {
                target.bindCipherNode();
            }

            // On channel 4, when the PhoneUtils device check returns true, the NFC-table entry is
            // removed; otherwise the entry in callbacks is removed.
            IConnectionCallback finder = 4 == channel && PhoneUtils.isVivoPad() ?
                    this.getDefaultCallback(p2pAddress) : callbacks.remove(p2pAddress);
            ConnLog.info(LOG_TAG, "remove callback:" + finder);
        } else {
            // When p2pAddress is empty, every session of deviceId on this channel whose server
            // role equals isAsServer is removed, together with its callbacks entry.
            if (TextUtils.isEmpty(deviceId)) {
                return;
            }
            // Iterates over a copy of sessions, so removing entries from the live map during the
            // walk cannot change which sessions are visited.
            ConcurrentHashMap hasPermission = new ConcurrentHashMap();
            hasPermission.putAll(sessions);
            Iterator iterator = hasPermission.values().iterator();

            while (iterator.hasNext()) {
                ConnectionSession item = (ConnectionSession) iterator.next();
                ConnLog.debug(LOG_TAG, "removeConnectInfo, session:" + item);
                if (TextUtils.equals(item.getDeviceId(), deviceId) &&
                        item.isAsServer() == isAsServer && item.getChannel() == channel) {
                    ConnectionSession session = sessions.remove(ConnectSessionInfo.of(deviceId, item.getServiceId()));
                    if (session != null) {
                        ConnLog.info(LOG_TAG, "removedSession=" + session);
                        session.bindCipherNode();
                    }

                    ConnLog.info(LOG_TAG, "remove IConnectionCallback:" + callbacks.remove(item.getServiceId()));
                }
            }

            // Device info is removed only if it is present and was recorded with the same server
            // role. For example, info with isServer true survives a call with isAsServer false.
            if (!deviceInfos.get(channel).containsKey(deviceId)) {
                return;
            }

            navigator = deviceInfos.get(channel).get(deviceId);
            if (navigator != null && navigator.isServer() == isAsServer) {
                ConnLog.info(LOG_TAG, "removeDevice=" + deviceInfos.get(channel).remove(deviceId));
            }
        }
    }

    @Override
    public void updateConnectState(String deviceId, int state) {
    }

    @Override
    public void checkSession(String targetName, ICheckSessionCallback callback) {
        checkCallbacks.put(targetName, callback);
    }

    @Override
    public void registerCallback(@NonNull String serviceId, @NonNull IConnectionCallback callback) {
        serverCallbacks.put(serviceId, callback);
    }

    @Override
    public void releaseLatch(String serviceId, CountDownLatch latch) {
        latches.put(serviceId, latch);
    }

    @Override
    public void setNeedWakeUp(String deviceId, boolean isServer) {
        ConnLog.info(LOG_TAG, "notifyDisconnect:" + isServer);

        // Only sessions on channel 0 in a state that isStateConnected accepts (8, 11 or 12) are
        // notified. isServer selects server-side sessions, which are reached through findCallback,
        // or client-side sessions, which are reached through their own connect callback.
        for (ConnectionSession session : sessions.values()) {
            ConnLog.warn(LOG_TAG, "notifyDisconnect:" + session.toString());
            if (isStateConnected(session.getConnectionState())
                    && session.getChannel() == 0) {
                String serviceId = session.getServiceId();
                if (isServer) {
                    if (!session.isAsServer()) continue;
                    // Any exception, including a NullPointerException when findCallback finds
                    // nothing, is logged so that the remaining sessions are still notified.
                    try {
                        findCallback(serviceId).onDisconnect(deviceId, serviceId, 0);
                    } catch (Exception e) {
                        ConnLog.error(LOG_TAG, "notifyDisconnect server err" + e.getMessage());
                    }
                } else {
                    if (session.isAsServer()) continue;
                    try {
                        session.getConnectCallback().onDisconnect(deviceId, serviceId, 0);
                    } catch (Exception e) {
                        ConnLog.error(LOG_TAG, "notifyDisconnect client err" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public boolean isActiveState(int state) {
        // Every state except 9 and 10 counts as active, so state 8 or state 0, for example, is
        // active.
        return state != 9 && state != 10;
    }

    @Override
    public boolean isSessionActive(@ProtocolTypeAnnotation int channel, @NonNull String deviceId) {
        // True when any device info is recorded for deviceId on that channel, whatever its role.
        return deviceInfos.get(channel).containsKey(deviceId);
    }

    @Override
    public boolean matchesSession(@ProtocolTypeAnnotation int channel, @NonNull String targetDeviceId, @NonNull String sourceDeviceId) {
        // True if a session for targetDeviceId on that channel is in an active state. A session
        // whose service id equals sourceDeviceId is skipped.
        for (ConnectionSession session : sessions.values()) {
            if (TextUtils.equals(session.getDeviceId(), targetDeviceId) &&
                    channel == session.getChannel() &&
                    !TextUtils.equals(session.getServiceId(), sourceDeviceId) &&
                    isActiveState(session.getConnectionState())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsState(@ProtocolTypeAnnotation int... channel) {
        // True if any server-side session is on any of the listed channels. With no channels given
        // the inner loop never runs and the result is false.
        for (ConnectionSession session : sessions.values()) {
            for (int c : channel) {
                if (session.getChannel() == c && session.isAsServer()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IConnectionCallback removeCallback(@NonNull String serviceId) {
        return callbacks.remove(serviceId);
    }

    @Override
    public String findSessionValue(int channel, String name) {
        // Returns the key of the first entry whose name matches, or null if none does.
        // ConcurrentHashMap iteration order is unspecified, so when two entries share a name
        // either key may be returned.
        for (Map.Entry<String, ConnectedDeviceInfo> entry : deviceInfos.get(channel).entrySet()) {
            if (TextUtils.equals(entry.getValue().getName(), name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void clearSessions() {
        for (Map<String, ConnectedDeviceInfo> map : deviceInfos.values()) {
            for (ConnectedDeviceInfo info : map.values()) {
                ConnLog.info(LOG_TAG, "connected device:" + info.toString());
            }
        }
    }

    @Override
    public void unregisterCallback(@NonNull String serviceId, @NonNull IConnectionCallback callback) {
        callbacks.put(serviceId, callback);
    }

    @Override
    public void setSessionKey(@NonNull String deviceId, @NonNull String p2pAddress) {
        primaryKey = ConnectSessionInfo.of(deviceId, p2pAddress);
    }

    @Override
    public boolean isStateConnected(int state) {
        // Exactly states 8, 11 and 12 count as connected, and all three also pass isActiveState.
        return state == 8 || state == 11 || state == 12;
    }

    @Override
    public IConnectionCallback findCallback(@NonNull String serviceId) {
        // An entry in callbacks takes precedence over one in serverCallbacks for the same service
        // id.
        IConnectionCallback f = callbacks.get(serviceId);
        return f == null ? serverCallbacks.get(serviceId) : f;
    }

    @Override
    public ConnectedDeviceInfo getResult(@ProtocolTypeAnnotation int channel, String serviceId) {
        return deviceInfos.get(channel).get(serviceId);
    }

    @Override
    public ConnectSessionInfo getCurrentSessionInfo() {
        // Take-and-clear: a second call returns null until setSessionKey runs again, and until
        // then getSession also returns null.
        ConnectSessionInfo tmp = primaryKey;
        primaryKey = null;
        return tmp;
    }

    @Override
    public void replaceCallback(@NonNull String serviceId, @NonNull IConnectionCallback callback) {
        ConnLog.info(LOG_TAG, "addNfcTouchConnectionCallback:" + serviceId);
        nfcCallbacks.put(serviceId, callback);
    }

    @Override
    public void setPeerId(@NonNull String deviceId, @NonNull String serviceId) {
        secondaryKey = ConnectSessionInfo.of(deviceId, serviceId);
    }

    @Override
    public ConnectSessionInfo getPendingSessionInfo() {
        ConnectSessionInfo tmp = secondaryKey;
        secondaryKey = null;
        return tmp;
    }

    @Override
    public String getSessionValue(@ProtocolTypeAnnotation int channel, String identifier) {
        for (Map.Entry<String, ConnectedDeviceInfo> entry : deviceInfos.get(channel).entrySet()) {
            if (TextUtils.equals(entry.getValue().getAddress(), identifier)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public CountDownLatch getLatch(String serviceId) {
        return latches.get(serviceId);
    }

    @Override
    public void addCallback(@NonNull String serviceId, @NonNull IConnectionCallback callback) {
        ConnLog.info(LOG_TAG, "addWlanConnectionCallback:" + serviceId);
        wlanCallbacks.put(serviceId, callback);
    }

    @Override
    public void connectDevice(String deviceId, String serviceId) {
        ConnLog.info(LOG_TAG, "removeConnectSession sd:" + serviceId + ", dd:" + deviceId);
        // Removes the session for (deviceId, serviceId), its callbacks entry and its NFC-table
        // entry, then unbinds it with bindCipherNode. Nothing happens when no such session is
        // stored.
        ConnectSessionInfo key = buildKey(deviceId, serviceId);
        if (sessions.containsKey(key)) {
            ConnectionSession session = sessions.remove(key);
            ConnLog.info(LOG_TAG, "remove session result:" + (session != null));
            if (session != null) {
                IConnectionCallback callback = callbacks.remove(session.getServiceId());
                // Called only for its side effect of removing the NFC-table entry; the returned
                // callback is discarded.
                getDefaultCallback(serviceId);
                ConnLog.info(LOG_TAG, "remove IConnectionCallback:" + callback);
                session.bindCipherNode();
            }
        }
    }

    @Override
    public ConnectionSession getSession() {
        ConnectSessionInfo info = this.primaryKey;
        // Resolves the remembered primary key without clearing it. Returns null if nothing is
        // remembered or no session matches the key.
        return info == null ? null : this.openSession(info.deviceId, info.serviceId);
    }

    @Override
    public CountDownLatch lookupLatch(String key) {
        return latches.remove(key);
    }

    @Override
    public boolean isSamePeer(@NonNull String deviceId, @NonNull String serviceId) {
        ConnectSessionInfo key = buildKey(deviceId, serviceId);
        if (sessions.containsKey(key)) {
            ConnLog.warn(LOG_TAG, "connect session exist.");
            return true;
        }
        return false;
    }

    @Override
    public List<ConnectionSession> listSessions() {
        if (sessions == null) return new ArrayList<>();

        List<ConnectionSession> sessionList = new ArrayList<>();
        // Returns a new list, so callers can iterate or change it without affecting the live map.
        sessionList.addAll(sessions.values());
        return sessionList;
    }

    @Override
    public void disconnect(@NonNull String serviceId) {
        ConnLog.info(LOG_TAG, "removeWlanConnectionCallback:" + serviceId);
        wlanCallbacks.remove(serviceId);
    }

    @Override
    public boolean isBusy() {
        // True as soon as any stored session is on channel 1.
        ArrayList<ConnectionSession> sessionList = new ArrayList<>(sessions.values());
        return sessionList.stream().anyMatch(session -> {
            return 1 == session.getChannel();
        });
    }

    @Override
    public boolean isConnected(String deviceId) {
        for (ConnectionSession session : sessions.values()) {
            // Compares against the value createSession stored through setDataAmount. For example,
            // a session created with resultCode 1 makes this true for its device.
            if (TextUtils.equals(session.getDeviceId(), deviceId) && session.getDataAmount() == 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    public IConnectionCallback getCallbackById(@NonNull String serviceId) {
        IConnectionCallback callback = wlanCallbacks.get(serviceId);
        ConnLog.info(LOG_TAG, "getWlanConnectionCallback:" + callback + " sd:" + serviceId);
        return callback;
    }

    @Override
    public ConnectionSession getActiveSession() {
        ConnectSessionInfo activeInfo = secondaryKey;
        // Resolves the secondary key the same way getSession resolves the primary one, and leaves
        // the key set.
        return activeInfo == null ? null : openSession(activeInfo.deviceId, activeInfo.serviceId);
    }

    @Override
    public ICheckSessionCallback getCheckCallback(String serviceId) {
        return checkCallbacks.get(serviceId);
    }

    @Override
    public ConnectSessionInfo getLastSessionInfo() {
        return secondaryKey;
    }

    @Override
    public boolean hasSession(String deviceId) {
        for(ConnectionSession session : listSessions()) {
            // Requires channel 0 or 1 and exactly state 8. States 11 and 12 do not qualify here,
            // even though isStateConnected accepts them.
            if (TextUtils.equals(deviceId, session.getDeviceId())
                    && (1 == session.getChannel() || session.getChannel() == 0)
                    && 8 == session.getConnectionState()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<ConnectionSession> listSessionsFor(String deviceId) {
        if (sessions == null) return new ArrayList<>();

        List<ConnectionSession> sessionList = new ArrayList<>();
        // Filters by device id only, across all channels and roles.
        for (ConnectionSession session : sessions.values()) {
            if (TextUtils.equals(session.getDeviceId(), deviceId)) {
                sessionList.add(session);
            }
        }
        return sessionList;
    }

    @Override
    public IConnectionCallback getDefaultCallback(@NonNull String serviceId) {
        ConnLog.info(LOG_TAG, "removeNfcTouchConnectionCallback:" + serviceId);
        // This lookup also removes the entry, which is how notifyStateChanged and connectDevice
        // drop NFC-table callbacks by calling it.
        return nfcCallbacks.remove(serviceId);
    }
}
