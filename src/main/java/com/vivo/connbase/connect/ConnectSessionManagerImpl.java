/*
 * Keeps the live sessions, keyed by device and service pair, in a map whose removals clean up
 * after themselves. It also holds static per-connect-type tables of connected devices, and
 * connection, NFC, WLAN, permanent and check-session callbacks keyed by service id. Payload
 * callbacks and latches are keyed by session id, and a FIFO queue holds the pairs waiting for P2P
 * creation. Sessions enter through addConnectSession and leave through removeConnectSession or
 * removeConnectInfo. Each removal through the map's remove drops the pair from the P2P queue,
 * clears the iOS ECDH session and calls maybeDisconnectP2p, which may ask the discovery listener
 * to disconnect Wi-Fi P2P. getCallbackForSession picks a callback from the session itself or from
 * the maps, based on device and channel.
 */
package com.vivo.connbase.connect;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.easy.logger.EasyLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.constant.ConnectType;
import com.vivo.handoff.core.constant.ServiceConstants;
import com.vivo.handoff.core.constant.ServiceType;
import com.vivo.handoff.core.device.DeviceStateManager;
import com.vivo.handoff.core.discovery.DiscoveryManager;
import com.vivo.handoff.core.discovery.DiscoveryStateManager;
import com.vivo.handoff.core.environment.ConnectEnvironment;
import com.vivo.handoff.core.event.ServiceEvents;
import com.vivo.handoff.core.session.AsyncChannel;
import com.vivo.handoff.core.session.ConnectSessionManager;
import com.vivo.handoff.core.session.ConnectedDeviceInfo;
import com.vivo.handoff.core.session.SessionUtils;
import com.vivo.handoff.core.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class ConnectSessionManagerImpl implements ConnectSessionManager {
    private ConnectEnvironment environment;
    /**
     * Connect type to (target id to device info). Only types 4, 0 and 1 get an inner map, so every
     * method indexing this table expects one of those three types. The table is static, so every
     * manager instance shares it. Each inner map is concurrent, while the outer map is filled once
     * by the anonymous subclass initializer.
     */
    private static Map<Integer, Map<String, ConnectedDeviceInfo>> connectedDeviceInfos = new HashMap<Integer, Map<String, ConnectedDeviceInfo>>(4) {
        {
            put(4, new ConcurrentHashMap<>());
            put(0, new ConcurrentHashMap<>());
            put(1, new ConcurrentHashMap<>());
        }
    };
    private static final String TAG = "ConnectSessionMgrImpl";
    /**
     * Uses ConnectionSessionMap so that every remove(key) also updates the P2P queue and P2P
     * state. put and other ConcurrentHashMap methods keep their plain behavior.
     */
    private Map<DeviceServiceWrapper, AbsWebView> sessions = new ConnectionSessionMap<>();
    /**
     * Callback maps keyed by service id. getConnectionCallback falls back from connectionCallbacks
     * to permanentCallbacks.
     */
    private Map<String, IConnectionCallback> connectionCallbacks = new HashMap<>();
    /**
     * Keyed by session id, not service id.
     */
    private Map<String, IPayloadCallback> payloadCallbacks = new HashMap<>();
    private Map<String, IConnectionCallback> permanentCallbacks = new HashMap<>();
    private Map<String, IConnectionCallback> nfcCallbacks = new HashMap<>();
    private Map<String, IConnectionCallback> wlanCallbacks = new HashMap<>();
    /**
     * Filled by addCheckSessionCallback and read by getCheckSessionCallback; nothing here removes
     * entries.
     */
    private Map<String, ICheckSessionCallback> checkSessionCallbacks = new HashMap<>();
    /**
     * Keyed by session id; the manager only stores and hands out these latches and never counts
     * them down.
     */
    private Map<String, CountDownLatch> latches = new ConcurrentHashMap<>();
    /**
     * FIFO queue of pairs waiting for P2P creation: saveDeviceForCreateP2p appends without
     * duplicates, and the head is peeked or popped. Being copy-on-write, iteration works on a
     * snapshot while entries are removed.
     */
    private final List<DeviceServiceWrapper> devicesForCreateP2p = new CopyOnWriteArrayList<>();
    /**
     * Single slot. setPendingDevice overwrites it, getPendingDevice and getPendingSession read it,
     * and takePendingDevice reads and clears it.
     */
    private DeviceServiceWrapper pendingDevice;
    private DiscoveryManager.DiscoveryUserListener discoveryUserListener;

    public ConnectSessionManagerImpl(ConnectEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Runs after every removal through the session map, with the removed session or null. By then
     * the session is already out of the map, so the scan sees only the sessions that remain.
     * Example: if one P2P session on channel 1 remains, no disconnect is scheduled and the
     * listener still gets onNfcSessionChange. If no P2P session remains, both actions happen.
     */
    private void maybeDisconnectP2p(AbsWebView session) {
        boolean needDisconnectP2p = true;
        // stays true unless a P2P session on channel 4 remains
        boolean notifyNfcSessionChange = true;
        // getAllSessions returns a copy, so the scan is not affected by concurrent map changes.
        for (AbsWebView session1 : getAllSessions()) {
            if (session1.isP2pSession()) {
                EasyLog.i(TAG, "found a p2p session:" + session1);
                if (session1.getChannelType() == 4) {
                    notifyNfcSessionChange = false;
                }
                needDisconnectP2p = false;
            }
        }
        EasyLog.i(TAG, "needDisconnectP2p:" + needDisconnectP2p + ", mDiscoveryUserListener:" + discoveryUserListener);
        if (needDisconnectP2p && latches != null) {
            // Hands the disconnect to TaskExecutor, so it runs apart from the thread doing the
            // removal. disconnectWifiP2p reads the listener when the task runs, not now.
            TaskExecutor.execute(() -> disconnectWifiP2p(session), "disconnectWifiP2pIfNeed");
        }
        if (notifyNfcSessionChange) {
            // Reads the field once, so the null check and the call use the same listener even if
            // setDiscoveryUserListener runs meanwhile.
            DiscoveryManager.DiscoveryUserListener listener = discoveryUserListener;
            if (listener != null) {
                listener.onNfcSessionChange();
            }
        }

    }

    /**
     * Detaches one connect type from a device and service pair. It drops the session and its
     * callback when nothing else holds them, and removes the device from that type's table once no
     * session on that channel remains. Empty ids skip all of this and only log.
     */
    @Override
    public void removeConnectInfo(@ConnectType int connectType, @NonNull String targetId, @NonNull String serviceId, boolean isServer) {
        boolean connected = false;
        ConnectedDeviceInfo deviceInfo = null;
        AbsWebView connectSession = null;
        IConnectionCallback connectionCallback = null;
        if (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(targetId)) {
            DeviceServiceWrapper key = DeviceServiceWrapper.create(targetId, serviceId);
            connected = true;
            // An iOS session can carry several channels. If another channel remains, connected
            // becomes false, only this channel is detached and the session stays in the map.
            // Example: a session on channels 0 and 4 and a call with type 4 gives hasOtherChannel
            // true, so connected is false.
            if (TextUtils.equals("com.vivo.vdfs.device.IOS", serviceId)) {
                connectSession = sessions.get(key);
                if (connectSession != null) {
                    connected = !connectSession.hasOtherChannel(connectType);
                    connectSession.removeChannel(connectType);
                }
            }
            EasyLog.i(TAG, "removeConnectInfo:" + connected + ", key:" + key);
            if (connected) {
                // This remove goes through ConnectionSessionMap, so the P2P queue entry is dropped
                // and maybeDisconnectP2p runs here.
                connectSession = sessions.remove(key);
            }
            // Runs after the session removal, so the removed session no longer counts. The device
            // entry for this type is dropped only when its last session on the channel is gone;
            // otherwise it is only looked up for the log.
            if (getSessionsByDeviceAndChannel(connectType, targetId).size() == 0) {
                deviceInfo = connectedDeviceInfos.get(connectType).remove(targetId);
            } else {
                deviceInfo = connectedDeviceInfos.get(connectType).get(targetId);
            }
            if (connectSession != null && deviceInfo != null) {
                connectSession.release();
            } else if (connectSession != null) {
                connectSession.release();
            }
            // On a vivo pad with connect type 4, the NFC callback is removed whether or not the
            // session stayed. Otherwise the regular callback goes only when the session was
            // dropped.
            if (4 == connectType && PhoneUtils.isVivoPad()) {
                connectionCallback = removeNfcConnectionCallback(serviceId);
            } else if (connected) {
                connectionCallback = removeConnectionCallback(serviceId);
            }
            // Runs on every call with non-empty ids, whether or not a session was found.
            DiscoveryStateManager.getInstance().update(null, null);

            if (connectSession != null) {
                // For the cast service, the removed session is posted as a device on the discovery
                // event.
                if ("com.vivo.cast.SERVICE".equals(serviceId)) {
                    ServiceEvents.post("com.vivo.vdfs.device.discovery", SessionUtils.toDevice(connectSession));
                }
                // Only service types above 7, and only while a discovery listener is set. The
                // connect state is cleared unless this is the discovery service on connect type 1.
                // Tag "7" also resets the state and sets the device state to 0. The listener is
                // then told of the change.
                if (connectSession.getServiceType() > 7 && discoveryUserListener != null) {
                    if (!"com.vivo.vdfs.device.discovery".equals(serviceId) || connectType != 1) {
                        App.getInstance().getConnectStateManager().updateConnectState(null);
                    }
                    if (TextUtils.equals("7", connectSession.getServiceTag())) {
                        App.getInstance().getConnectStateManager().resetConnectState();
                        DeviceStateManager.getInstance().setState(targetId, 0);
                    }
                    discoveryUserListener.OnConnectionStateChange(null);
                }
            }
        }
        EasyLog.i(TAG, "removeConnectInfo:dd:" + targetId + ", service:" + serviceId + ", asServer:" + isServer + ", callback:" + connectionCallback
                + ", session=" + connectSession + ", info=" + deviceInfo);
    }

    @Override
    public boolean isMultiConnectType(int serviceType) {
        // Service types 8, 11 and 12 count as multi-connect; notifyDisconnect uses this to choose
        // which sessions to notify.
        return serviceType == 8 || serviceType == 11 || serviceType == 12;
    }

    @Override
    public AbsWebView addConnectSession(String sd, int csd, String pairName, String dd, boolean asServer, int serviceAdvertisement, @ServiceType int serviceType, AsyncChannel asyncChannel, IConnectionCallback cb, long createTime) {
        EasyLog.i(TAG, "addConnectSession, dd:" + dd + ", sd:" + sd + ", cpd:" + csd + " channel:" + asyncChannel.getType());
        // An existing key is only logged. The put below replaces the old session, and because put
        // does not go through ConnectionSessionMap.remove, the old session gets no queue or P2P
        // cleanup and no release here.
        DeviceServiceWrapper key = generateKey(dd, sd);
        if (sessions.containsKey(key)) {
            EasyLog.w(TAG, "connect session already exist.");
        }
        // The capability value csd is stored whole and also split through majorOf and minorOf.
        AbsWebView connectSession = new AbsWebView.Builder()
                .setCapability(csd, AbsWebView.majorOf(csd), AbsWebView.minorOf(csd))
                .setPairName(pairName)
                .setDeviceId(dd)
                .setServiceId(sd)
                .setServer(asServer)
                .setAdvertisement(serviceAdvertisement)
                .setServiceType(serviceType)
                .setChannel(asyncChannel)
                .setCallback(cb)
                .setCreateTime(createTime)
                .build();
        // Every new session starts out not connected; connecting is left to the caller.
        connectSession.setConnected(false);
        sessions.put(key, connectSession);
        return connectSession;
    }

    /**
     * Empty ids are logged but still produce a key, so lookups with them simply miss unless such a
     * key was stored.
     */
    private DeviceServiceWrapper generateKey(String dd, String sd) {
        if (TextUtils.isEmpty(dd) || TextUtils.isEmpty(sd)) {
            EasyLog.e(TAG, "generateKey deviceId or serviceId cannot be null");
        }
        return DeviceServiceWrapper.create(dd, sd);
    }

    @Override
    public void removeConnectedDevice(@ConnectType int connectType, @NonNull String targetId) {
        // Null target returns at once; otherwise the entry for this type is removed only if
        // present and non-null.
        if (targetId == null) {
            return;
        }
        if (connectedDeviceInfos.get(connectType).containsKey(targetId)) {
            ConnectedDeviceInfo device = connectedDeviceInfos.get(connectType).get(targetId);
            if (device != null) {
                EasyLog.i(TAG, "removeDevice=" + connectedDeviceInfos.get(connectType).remove(targetId));
            }
        }
    }

    @Override
    public IConnectionCallback getPermanentConnectionCallback(@NonNull String serviceId) {
        return permanentCallbacks.get(serviceId);
    }

    @Override
    public AbsWebView getSessionById(@NonNull String sessionId) {
        // Empty id gives null. Otherwise it scans a snapshot of the sessions and returns the first
        // one whose session id matches.
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        List<AbsWebView> sessions = getAllSessions();
        for (AbsWebView s : sessions) {
            if (TextUtils.equals(sessionId, s.getSessionId())) {
                return s;
            }
        }
        return null;
    }

    @Override
    public void printConnectingSessions() {
        // Logs each session on its own line; an empty registry logs nothing.
        List<AbsWebView> sessions = getAllSessions();
        if (sessions.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (AbsWebView s :
                sessions) {
            EasyLog.i(TAG, "printConnectingSession:" + s);
        }
        EasyLog.i(TAG, "printConnectingSession:connected list:" + sb);
    }

    @Override
    public IConnectionCallback removeNfcConnectionCallback(@NonNull String sd) {
        EasyLog.i(TAG, "removeNfcTouchConnectionCallback:" + sd);
        return nfcCallbacks.remove(sd);
    }

    @Override
    public IConnectionCallback getNfcConnectionCallback(@NonNull String sd) {
        IConnectionCallback callback = nfcCallbacks.get(sd);
        EasyLog.i(TAG, "getNfcConnectionCallback:" + callback + " serviceId:" + sd);
        return callback;
    }

    @Override
    public List<ConnectedDeviceInfo> getConnectedDeviceInfos(@ConnectType int connectType) {
        // Returns a copy, so callers can change the list without touching the table.
        return new ArrayList<>(connectedDeviceInfos.get(connectType).values());
    }

    @Override
    public IConnectionCallback removeConnectionCallback(@NonNull String sd) {
        EasyLog.i(TAG, "removeConnectionCallback=" + sd);
        return connectionCallbacks.remove(sd);
    }

    @Override
    public boolean hasConnectedDevice(@ConnectType int connectType, @NonNull String targetId) {
        if (targetId == null) {
            return false;
        }
        return connectedDeviceInfos.get(connectType).containsKey(targetId);
    }

    @Override
    public List<AbsWebView> getSessionsByServiceId(String serviceId) {
        if (sessions == null) {
            return new ArrayList<>();
        }
        List<AbsWebView> connectSessions = new ArrayList<>();
        Collection<AbsWebView> ss = sessions.values();
        for (AbsWebView session : ss) {
            if (TextUtils.equals(session.getServiceId(), serviceId)) {
                connectSessions.add(session);
            }
        }
        return connectSessions;
    }


    @Override
    public AbsWebView getSession(String dd, String sd) {
        // Builds the same key addConnectSession stored, so only an exact device and service match
        // is found.
        return getSessionByKey(generateKey(dd, sd));
    }

    @Override
    public IConnectionCallback getConnectionCallback(@NonNull String sd) {
        IConnectionCallback connectionCallback = connectionCallbacks.get(sd);
        if (connectionCallback == null) {
            connectionCallback = permanentCallbacks.get(sd);
        }
        return connectionCallback;
    }

    @Override
    public CountDownLatch getLatch(String sessionId) {
        return latches.get(sessionId);
    }

    @Override
    public boolean hasSessionWithService(String serviceId) {
        if (serviceId == null) {
            return false;
        }
        for (AbsWebView session : getAllSessions()) {
            if (serviceId.equals(session.getServiceId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeConnectedDeviceInfo(@ConnectType int connectType, String deviceId) {
        EasyLog.i(TAG, "removeConnectedDeviceInfo, td:" + deviceId + ",channel:" + connectType);
        if (TextUtils.isEmpty(deviceId)) {
            EasyLog.e(TAG, "remove all , Key is null.");
            connectedDeviceInfos.get(connectType).clear();
        } else {
            connectedDeviceInfos.get(connectType).remove(deviceId);
        }
    }

    @Override
    public void addPermanentConnectionCallback(@NonNull String sd, @NonNull IConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "addPermanentConnectionCallback:" + sd);
        this.permanentCallbacks.put(sd, connectionCallback);
    }

    @Override
    public List<AbsWebView> getAllSessions() {
        if (sessions == null) {
            return new ArrayList<>();
        }
        List<AbsWebView> connectSessions = new ArrayList<>();
        connectSessions.addAll(sessions.values());
        return connectSessions;
    }

    @Override
    public IPayloadCallback removePayloadCallback(@NonNull String sessionId) {
        return payloadCallbacks.remove(sessionId);
    }

    @Override
    public boolean hasActiveSessionOfType(@ConnectType int... serviceTypes) {
        Collection<AbsWebView> connectSessions = sessions.values();
        for (AbsWebView session : connectSessions) {
            for (int type : serviceTypes) {
                if (session.getChannelType() == type && session.isServer()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isNotDiscoveryType(int serviceType) {
        return serviceType != 9 &&
                serviceType != 10;
    }

    @Override
    public void removeWlanConnectionCallback(@NonNull String sd) {
        EasyLog.i(TAG, "removeWlanConnectionCallback:" + sd);
        wlanCallbacks.remove(sd);
    }

    @Override
    public AbsWebView getSessionByDeviceAndService(@NonNull String dd, @NonNull String sd) {
        if (TextUtils.isEmpty(dd)) {
            return null;
        }
        List<AbsWebView> retrySessions = new ArrayList<>(sessions.values());
        for (AbsWebView session : retrySessions) {
            if (TextUtils.equals(dd, session.getDeviceId()) && TextUtils.equals(sd, session.getServiceId())) {
                return session;
            }
        }
        return null;
    }

    @Override
    public boolean hasBoundSession(String dd) {
        for (AbsWebView session : sessions.values()) {
            if (TextUtils.equals(session.getTargetId(), dd) && session.getBindState() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void printConnectionCallbacks() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, IConnectionCallback> entry : connectionCallbacks.entrySet()) {
            sb.append("cb:<" + entry.getKey() + ", " + entry.getValue() + "> ");
        }
        for (Map.Entry<String, IConnectionCallback> entry : permanentCallbacks.entrySet()) {
            sb.append("permanent cb:<" + entry.getKey() + ", " + entry.getValue() + "> ");
        }
        for (Map.Entry<String, IConnectionCallback> entry : nfcCallbacks.entrySet()) {
            sb.append("nfc cb:<" + entry.getKey() + ", " + entry.getValue() + "> ");
        }
        for (Map.Entry<String, IConnectionCallback> entry : wlanCallbacks.entrySet()) {
            sb.append("wlan cb:<" + entry.getKey() + ", " + entry.getValue() + "> ");
        }
        EasyLog.i(TAG, "printConnectionCallbacks:" + sb.toString());
    }

    @Override
    public ConnectedDeviceInfo getConnectedDeviceInfo(@ConnectType int connectType, String targetId) {
        ConnectedDeviceInfo deviceInfo = null;
        if (targetId == null) {
            EasyLog.i(TAG, "getConnectedDeviceInfo:" + connectType + " targetId:" + targetId);
            return deviceInfo;
        }
        deviceInfo = connectedDeviceInfos.get(connectType).get(targetId);
        return deviceInfo;
    }

    @Override
    public DeviceServiceWrapper getDeviceForCreateP2p() {
        EasyLog.i(TAG, "getDeviceForCreateP2P");
        printCreatingP2pQueue();
        return devicesForCreateP2p.isEmpty() ? null : devicesForCreateP2p.get(0);
    }

    @Override
    public void addConnectionCallback(@NonNull String sd, @NonNull IConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "addConnectionCallback=" + sd + ", callback=" + connectionCallback);
        connectionCallbacks.put(sd, connectionCallback);
    }

    @Override
    public void removeAllDevicesForCreateP2p() {
        EasyLog.i(TAG, "removeAllDeviceForCreateP2P");
        devicesForCreateP2p.clear();
    }

    @Override
    public void setPendingDevice(@NonNull String dd, @NonNull String sd) {
        pendingDevice = DeviceServiceWrapper.create(dd, sd);
    }

    @Override
    public void setDiscoveryUserListener(@Nullable DiscoveryManager.DiscoveryUserListener listener) {
        discoveryUserListener = listener;
    }

    @Override
    public void addNfcConnectionCallback(@NonNull String sd, @NonNull IConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "addNfcTouchConnectionCallback:" + sd);
        nfcCallbacks.put(sd, connectionCallback);
    }

    @Override
    public void printConnectedDevices() {
        // Walks the tables of all three connect types and logs each device.
        for (Map<String, ConnectedDeviceInfo> inner : connectedDeviceInfos.values()) {
            Collection<ConnectedDeviceInfo> values = inner.values();
            for (ConnectedDeviceInfo device : values) {
                EasyLog.i(TAG, "connected device:" + device.toString());
            }
        }
    }

    @Override
    public ICheckSessionCallback getCheckSessionCallback(String serviceId) {
        return checkSessionCallbacks.get(serviceId);
    }

    @Override
    public DeviceServiceWrapper removeDeviceForCreateP2p() {
        DeviceServiceWrapper device = devicesForCreateP2p.isEmpty() ? null : devicesForCreateP2p.remove(0);
        EasyLog.i(TAG, "removeDeviceForCreateP2P0:" + device);
        return device;
    }

    @Override
    public boolean hasP2pSession() {
        List<AbsWebView> retrySessions = new ArrayList<>(sessions.values());
        for (AbsWebView session : retrySessions) {
            if (1 == session.getChannelType()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DeviceServiceWrapper takePendingDevice() {
        DeviceServiceWrapper device = pendingDevice;
        pendingDevice = null;
        return device;
    }

    @Override
    public void ignoreEvent(String sd, int type) {

    }

    @Override
    public AbsWebView getSessionByKey(@NonNull DeviceServiceWrapper key) {
        if (sessions.containsKey(key)) {
            return sessions.get(key);
        }
        return null;
    }

    @Override
    public void addWlanConnectionCallback(@NonNull String sd, @NonNull IConnectionCallback connectionCallback) {
        EasyLog.i(TAG, "addWlanConnectionCallback:" + sd);
        wlanCallbacks.put(sd, connectionCallback);
    }

    @Override
    public void addCheckSessionCallback(String sd, ICheckSessionCallback checkSessionCallback) {
        checkSessionCallbacks.put(sd, checkSessionCallback);
    }

    @Override
    public AbsWebView getPendingSession() {
        DeviceServiceWrapper device = pendingDevice;
        if (device == null) {
            return null;
        }
        return getSession(device.deviceId, device.serviceId);
    }

    @Override
    public void removePermanentConnectionCallback(@NonNull String sd) {
        EasyLog.i(TAG, "removePermanentConnectionCallback:" + sd);
        permanentCallbacks.remove(sd);
    }

    @Override
    public List<AbsWebView> getSecureSessionsByDevice(String dd) {
        if (sessions == null) {
            return new ArrayList<>();
        }
        List<AbsWebView> connectSessions = new ArrayList<>();
        for (AbsWebView session : sessions.values()) {
            if (TextUtils.equals(session.getTargetId(), dd)
                    && session.getServiceType() == 8) {
                connectSessions.add(session);
            }
        }
        return connectSessions;
    }

    @Override
    public boolean isGattConnected(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        Map<String, ConnectedDeviceInfo> gatts = connectedDeviceInfos.get(0);
        if (gatts != null) {
            final Collection<ConnectedDeviceInfo> deviceInfos = gatts.values();
            for (ConnectedDeviceInfo deviceInfo : deviceInfos) {
                if (gatt.equals(deviceInfo.getGatt())) {
                    return deviceInfo.isConnected();
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasConnectedSecureSession(String dd) {
        List<AbsWebView> sessions = getSessionsByDevice(dd);
        for (AbsWebView session : sessions) {
            if ((ServiceConstants.REUSABLE_SERVICE_IDS.contains(session.getServiceId()) || session.isReusable())
                    && session.getServiceStatus() >= 6) {
                continue;
            }
            if (TextUtils.equals(dd, session.getTargetId())
                    && (1 == session.getChannelType() || 0 == session.getChannelType())
                    && 8 == session.getServiceType()) {
                EasyLog.i(TAG, "connectedSecSessionExist：serviceId=" + session.getServiceId());
                return true;
            }
        }
        return false;
    }

    @Override
    public CountDownLatch removeLatch(String sessionId) {
        return latches.remove(sessionId);
    }

    @Override
    public IConnectionCallback getCallbackForSession(AbsWebView session) {
        IConnectionCallback callback = session.getConnectionCallback();
        if (callback != null) {
            return callback;
        }
        String serviceId = session.getServiceId();
        if (PhoneUtils.isVivoPad() && session.getChannel().getType() == 4) {
            return getNfcConnectionCallback(serviceId);
        } else if (session.getChannelType() == 1) {
            return getWlanConnectionCallback(serviceId);
        } else {
            callback =  connectionCallbacks.get(serviceId);
            if (callback == null) {
                return permanentCallbacks.get(serviceId);
            } else {
                return callback;
            }
        }
    }

    @Override
    public void addConnectedDeviceInfo(@ConnectType int connectType, String targetId, ConnectedDeviceInfo deviceInfo) {
        EasyLog.i(TAG, "addConnectedDeviceInfo, td:" + targetId + ",deviceInfo:" + deviceInfo);
        if (TextUtils.isEmpty(targetId)) {
            EasyLog.e(TAG, "addConnectedDeviceInfo error, Key is null.");
        } else {
            connectedDeviceInfos.get(connectType).put(targetId, deviceInfo);
        }
    }

    @Override
    public List<AbsWebView> getSessionsByDevice(String dd) {
        if (sessions == null) {
            return new ArrayList<>();
        }
        List<AbsWebView> connectSessions = new ArrayList<>();
        for (AbsWebView session : sessions.values()) {
            if (TextUtils.equals(session.getTargetId(), dd)) {
                connectSessions.add(session);
            }
        }
        return connectSessions;
    }

    @Override
    public void setPayloadCallback(@NonNull String sessionId, @NonNull IPayloadCallback payloadCallback) {
        EasyLog.i(TAG, "setPayloadCallback：" + payloadCallback);
        payloadCallbacks.put(sessionId, payloadCallback);
    }

    @Override
    public AbsWebView removeConnectSession(String dd, String sd) {
        DeviceServiceWrapper key = generateKey(dd, sd);
        EasyLog.i(TAG, "removeConnectSession:" + key.toString());
        printConnectingSessions();
        boolean result = false;
        AbsWebView session = null;
        IConnectionCallback connectionCallback = null;
        if (sessions.containsKey(key)) {
            session = sessions.remove(key);
            result = session != null;
            if (session != null) {
                connectionCallback = removeConnectionCallback(session.getServiceId());
                removeNfcConnectionCallback(sd);
                session.release();

                // Same follow-up as in removeConnectInfo, except the channel check reads the
                // removed session's own channel type.
                if ("com.vivo.cast.SERVICE".equals(sd)) {
                    ServiceEvents.post("com.vivo.vdfs.device.discovery", SessionUtils.toDevice(session));
                }
                if (session.getServiceType() > 7 && discoveryUserListener != null) {
                    if (!"com.vivo.vdfs.device.discovery".equals(sd) || session.getChannelType() != 1) {
                        App.getInstance().getConnectStateManager().updateConnectState(null);
                    }
                    if (TextUtils.equals("7", session.getServiceTag())) {
                        App.getInstance().getConnectStateManager().resetConnectState();
                        DeviceStateManager.getInstance().setState(dd, 0);
                    }
                    discoveryUserListener.OnConnectionStateChange(null);
                }
            }
        }
        EasyLog.i(TAG, "removeConnectSession: sd" + sd + ", dd:" + dd + ", result:" + result + ", connectionCallback:" + connectionCallback);
        return session;
    }

    @Override
    public AbsWebView getSessionForCreateP2p() {
        DeviceServiceWrapper device = getDeviceForCreateP2p();
        if (device == null) {
            return null;
        }
        return getSession(device.deviceId, device.serviceId);
    }

    @Override
    public boolean hasConnectSession(@NonNull String dd, @NonNull String sd) {
        // Compares by map key only; a hit is logged as a warning.
        DeviceServiceWrapper key = generateKey(dd, sd);
        if (sessions.containsKey(key)) {
            EasyLog.w(TAG, "connect session exist.");
            return true;
        }
        return false;
    }

    @Override
    public boolean hasOtherSession(@ConnectType int channelType, @NonNull String dd, @NonNull String sd) {
        for (AbsWebView session : sessions.values()) {
            if (TextUtils.equals(session.getTargetId(), dd)) {
                if (channelType == session.getChannelType()
                        && !TextUtils.equals(session.getServiceId(), sd)
                        && isNotDiscoveryType(session.getServiceType())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void notifyDisconnect(String dd, boolean server) {
        StringBuilder sb = new StringBuilder();
        List<AbsWebView> sessions = getSessionsByDevice(dd);
        for (AbsWebView s : sessions) {
            sb.append(s.toString());
            if (isMultiConnectType(s.getServiceType()) && s.getChannelType() == 0) {
                String sd = s.getServiceId();
                if (server) {
                    if (s.isServer()) {
                        try {
                            IConnectionCallback callback = getConnectionCallback(sd);
                            callback.onDisconnect(dd, sd, 0);
                        } catch (Exception e) {
                            EasyLog.e(TAG, "notifyDisconnect server err" + e.getMessage());
                        }
                    }
                } else {
                    if (!s.isServer()) {
                        try {
                            s.getConnectionCallback().onDisconnect(dd, sd, 0);
                        } catch (Exception e) {
                            EasyLog.e(TAG, "notifyDisconnect client err" + e.getMessage());
                        }
                    }
                }
            }
        }
        EasyLog.i(TAG, "notifyDisconnect:" + server + " sessions:" + sb.toString());
    }

    @Override
    public List<String> getConnectedDeviceIds(@ConnectType int connectType) {
        // Copy of the target ids in this type's table.
        return new ArrayList<>(connectedDeviceInfos.get(connectType).keySet());
    }

    @Override
    public DeviceServiceWrapper getPendingDevice() {
        return pendingDevice;
    }

    @Override
    public IPayloadCallback getPayloadCallback(@NonNull String sessionId) {
        return payloadCallbacks.get(sessionId);
    }

    @Override
    public String findDeviceKeyByInfo(int type, String mac) {
        String address = null;
        Map<String, ConnectedDeviceInfo> deviceInfo = connectedDeviceInfos.get(type);
        for (Map.Entry<String, ConnectedDeviceInfo> entry : deviceInfo.entrySet()) {
            ConnectedDeviceInfo value = entry.getValue();
            if (TextUtils.equals(value.getMac(), mac)) {
                address = entry.getKey();
                break;
            }
        }
        return address;
    }

    @Override
    public List<AbsWebView> getSessionsByChannel(@ConnectType int channel) {
        List<AbsWebView> sessions = getAllSessions();
        List<AbsWebView> result = new ArrayList<>();
        for (AbsWebView session :
                sessions) {
            if (session.getChannelType() == channel) {
                result.add(session);
            }
        }
        return result;
    }

    @Override
    public void saveDeviceForCreateP2p(@NonNull String dd, @NonNull String sd) {
        DeviceServiceWrapper key = DeviceServiceWrapper.create(dd, sd);
        if (devicesForCreateP2p.contains(key)) {
            EasyLog.w(TAG, "already exist DeviceServiceWrapper for " + dd + "-" + sd);
            return;
        }
        boolean result = devicesForCreateP2p.add(key);
        if (!result) {
            EasyLog.w(TAG, "saveDeviceForCreateP2P failed for " + dd + "-" + sd);
        }
        EasyLog.i(TAG, "saveDeviceForCreateP2P end");
        printCreatingP2pQueue();
    }


    @Override
    public AbsWebView addConnectSessionNow(String sd, int csd, String pairName,
                                           String dd, boolean asServer, int serviceAdvertisement, int serviceType,
                                           AsyncChannel asyncChannel, IConnectionCallback cb) {
        // Same as addConnectSession, with the current wall-clock time as the create time.
        return addConnectSession(sd, csd, pairName, dd, asServer, serviceAdvertisement, serviceType, asyncChannel, cb, System.currentTimeMillis());
    }

    /**
     * Sessions of one target on one channel. removeConnectInfo uses it to decide whether the
     * device entry can be dropped.
     */
    public List<AbsWebView> getSessionsByDeviceAndChannel(@ConnectType int channel, String dd) {
        List<AbsWebView> sessions = getSessionsByDevice(dd);
        List<AbsWebView> result = new ArrayList<>();
        for (AbsWebView session :
                sessions) {
            if (session.getChannelType() == channel) {
                result.add(session);
            }
        }
        return result;
    }

    @Override
    public void addLatch(String sessionId, CountDownLatch latch) {
        latches.put(sessionId, latch);
    }

    @Override
    public IConnectionCallback getWlanConnectionCallback(@NonNull String sd) {
        IConnectionCallback callback = wlanCallbacks.get(sd);
        EasyLog.i(TAG, "getWlanConnectionCallback:" + callback + " sd:" + sd);
        return callback;
    }

    @Override
    public DeviceServiceWrapper removeDeviceForCreateP2pByName(String sd, String dd) {
        List<DeviceServiceWrapper> list = new ArrayList<>(devicesForCreateP2p);
        for (DeviceServiceWrapper device : list) {
            if (TextUtils.equals(sd, device.serviceId) && TextUtils.equals(dd, device.deviceId)
                    && devicesForCreateP2p.remove(device)) {
                EasyLog.i(TAG, "removeDeviceForCreateP2P1:" + device);
                return device;
            }
        }
        return null;
    }

    @Override
    public String findDeviceKeyByAddress(@ConnectType int deviceType, String address) {
        String mac = null;
        Map<String, ConnectedDeviceInfo> deviceInfo = connectedDeviceInfos.get(deviceType);
        for (Map.Entry<String, ConnectedDeviceInfo> entry : deviceInfo.entrySet()) {
            ConnectedDeviceInfo value = entry.getValue();
            if (TextUtils.equals(value.getAddress(), address)) {
                mac = entry.getKey();
                break;
            }
        }
        return mac;
    }

    private void printCreatingP2pQueue() {
        // Output keeps a trailing ", " before the closing bracket when the queue is not empty.
        StringBuilder sb = new StringBuilder("[");
        for (DeviceServiceWrapper device :
                devicesForCreateP2p) {
            sb.append(device.toString()).append(", ");
        }
        sb.append(']');
        EasyLog.i(TAG, "printCreatingP2pSeviceDeviceQueue:" + sb.toString());
    }

    private void disconnectWifiP2p(AbsWebView session) {
        // Reads the listener only now, so a listener set or cleared after scheduling is the one
        // that counts.
        DiscoveryManager.DiscoveryUserListener listener = discoveryUserListener;
        if (listener != null) {
            listener.onDisconnectWifiP2p(session);
        }
    }

    // Session map that also drops the pending P2P entry and reacts to every removed session.
    private final class ConnectionSessionMap<K, V> extends ConcurrentHashMap<K, V> {
        /**
         * Drops the matching pair from the P2P queue before removing the entry, so
         * maybeDisconnectP2p never sees a queue entry for a removed session. After removal, an iOS
         * session also has its ECDH session removed by target id. maybeDisconnectP2p runs on every
         * call, even when the key was absent and the removed session is null.
         */
        @Nullable
        @Override
        public V remove(@NonNull Object key) {
            if (key instanceof DeviceServiceWrapper) {
                DeviceServiceWrapper deviceService = (DeviceServiceWrapper) key;
                EasyLog.i(TAG, "ready to remove session:" + deviceService);
                EasyLog.i(TAG, "removedDeviceService:"
                        + removeDeviceForCreateP2pByName(deviceService.serviceId, deviceService.deviceId));
            }
            Object removed = super.remove(key);
            AbsWebView removedSession = null;
            if (removed instanceof AbsWebView) {
                removedSession = (AbsWebView) removed;
                boolean isIOSSession = TextUtils.equals("com.vivo.vdfs.device.IOS", removedSession.getServiceId());
                if (isIOSSession) {
                    App.getInstance().getECDHSessionMgr().removeSession(removedSession.getTargetId());
                }
                // Type 11 iOS sessions are only logged here; their removal follows the same path
                // as any other.
                if (isIOSSession && removedSession.getServiceType() == 11) {
                    EasyLog.i(TAG, "remove session in p2p connecting:" + removed);
                }
            }

            maybeDisconnectP2p(removedSession);
            return (V) removed;
        }
    }
}
