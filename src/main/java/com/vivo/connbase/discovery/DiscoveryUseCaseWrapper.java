/*
 * Implements DiscoveryEngine by forwarding each call to one or more channel engines taken from the
 * UseCaseSwitcher singleton, with channel code 0 for BLE, 1 for WLAN and 2 for both.
 * updateDiscoverySessions splits discovery sessions into a BLE list and a WLAN list held in
 * discoverySessions, and the scan methods then read that field. Dual-channel scan and advertise
 * starts give each engine its own callback and merge the two outcomes into one caller callback
 * through a synchronized counter. Connection calls pick an engine from the channel of the
 * ConnectManager session, and session calls pick one from the switcher's binding. EventBus events
 * drive cleanup of the sessions tied to a label.
 */
package com.vivo.connbase.discovery;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.obvezo.discovery.UseCaseSwitcher;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.SessionRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.connbase.event.IntStringEvent;
import com.vivo.connect.transfer.Payload;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.finddevice.ScanTask;

import io.reactivex.rxjava3.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DiscoveryEngine的包装实现，按通道将请求分发给BLE、WLAN等具体的DiscoveryEngine。
 */

public class DiscoveryUseCaseWrapper implements DiscoveryEngine {
    private final static String LOG_TAG = "DiscoveryUseCaseWrapper";

    /**
     * These codes are compared against ScanOptions.getScanChannel,
     * AdvertiseSession.getAdvertiseChannel and ConnectionSession.getChannel. They also index the
     * per-channel lists and the succeeded arrays, and the literal 2 marks a session that belongs
     * to both channels.
     */
    public final static int CHANNEL_BLE = 0;
    public final static int CHANNEL_WLAN = 1;

    /**
     * Index 0 holds BLE discovery sessions and index 1 WLAN ones, as built by
     * splitSessionsByChannel. The field stays null until updateDiscoverySessions runs, and
     * startScan, startScanOnChannel and stopScan dereference it, so that call must come first.
     */
    List<List<DiscoverySession>> discoverySessions;

    /**
     * Set from the App singleton at construction, before the constructor body runs, so
     * App.getInstance() must already return an instance. In this class, stopAdvertising reads it
     * only to log a lookup.
     */
    private AdvertiseManager advertiseSessionList = App.getInstance().getAdvertiser();

    private SessionRegistry discoverySessionList = App.getInstance().getSessionManager();

    /**
     * initiateConnection is the only caller. It passes the connect options' channel and service
     * id, and gives the device id as peerId.
     */
    private DiscoveryEngine getUseCaseForChannel(@ProtocolTypeAnnotation int channel, @NonNull String sessionId, @NonNull String peerId) {
        return getUseCaseManager().chooseDiscoveryUseCase(channel, sessionId, peerId);
    }

    /**
     * Returns the engine the switcher holds for the given id. Callers pass their session id, so
     * checkSession, updateSessionState, setSessionMode and removeSession route by session binding
     * rather than by connection channel.
     */
    private DiscoveryEngine getUseCaseForSession(String peerId) {
        return getUseCaseManager().getDiscoveryUseCase(peerId);
    }

    /**
     * Joins the BLE and WLAN advertise results. Each channel callback records its outcome in
     * succeeded[channel] and bumps finishedCount[0], and only the call that brings the count to
     * exactly 2 notifies the listener. Being synchronized on this keeps the two callbacks from
     * racing on the shared arrays. Example: WLAN fails first (count 1, nothing sent), then BLE
     * succeeds (count 2, succeeded {true,false}), so the listener gets onFailure with the
     * BLE-succeeded-but-WLAN-not exception. A channel other than 0 or 1 throws before the count
     * changes.
     */
    private synchronized void notifyAdvertiseCompleted(@ProtocolTypeAnnotation int channel, boolean success, @NonNull int[] finishedCount, @NonNull boolean[] succeeded, @NonNull ResultCallback listener) {
        ConnLog.info(LOG_TAG, "notifyAdvertiseCompleted channel:" + channel + ", finishedCnt:" + finishedCount[0] + ", succeeded:" + succeeded[0] + ", " + succeeded[1] + ", listener:" + listener);
        switch (channel) {
            case CHANNEL_BLE:
                succeeded[CHANNEL_BLE] = success;
                break;

            case CHANNEL_WLAN:
                succeeded[CHANNEL_WLAN] = success;
                break;

            default:
                throw new IllegalArgumentException("pass an invalid channel:" + channel);
        }
        finishedCount[0]++;
        // The test is exact equality, so a completion arriving after the second is ignored as
        // well.
        if (finishedCount[0] != 2) {
            ConnLog.info(LOG_TAG, "advertise completed cnt has not yet reached 2, do nothing");
            return;

        } else {
            ConnLog.info(LOG_TAG, "ble and wlan advertise completed, succeeded[0]:" + succeeded[0] + ", succeed[1]:" + succeeded[1]);
            if (succeeded[CHANNEL_BLE] && succeeded[CHANNEL_WLAN]) {
                ConnLog.info(LOG_TAG, "all succeeded");
                listener.onSuccess();

            } else {
                Exception exception = null;
                if (succeeded[CHANNEL_BLE]) {
                    ConnLog.warn(LOG_TAG, "ble advertise succeeded but wlan not");
                    exception = new Exception("ble advertising succeeded but wlan not");

                } else if (succeeded[CHANNEL_WLAN]) {
                    ConnLog.warn(LOG_TAG, "wlan advertise succeeded but ble not");
                    exception = new Exception("wlan advertising succeeded but ble not");

                } else {
                    ConnLog.warn(LOG_TAG, "both ble and wlan advertising failed.");
                    exception = new Exception("both ble and wlan advertising failed.");
                }
                listener.onFailure(exception);
            }
        }
    }

    /**
     * Resolves the connection engine only to test for it, and logs an error when there is none.
     * Callers then resolve it again, so ConnectManager.openSession runs twice per guarded call.
     */
    private boolean hasConnectSession(String sessionId, String deviceId) {
        boolean hasGetConnectSession = (getUseCaseForConnection(sessionId, deviceId) != null);
        if (!hasGetConnectSession) {
            ConnLog.error(LOG_TAG, "DiscoveryUseCase is null");
        }

        return hasGetConnectSession;
    }

    private DiscoveryEngine getBleUseCase() {
        return getUseCaseManager().getBleUseCase();
    }

    /**
     * Sessions without ScanOptions, and sessions on channels other than 0, 1 and 2, are dropped.
     * Channel 2 sessions go into both lists. Example: channels [0, 2, 1, 7] give a BLE list [s0,
     * s2] and a WLAN list [s2, s1]. The result always has two entries, BLE at index 0 and WLAN at
     * index 1, and either may be empty.
     */
    private List<List<DiscoverySession>> splitSessionsByChannel(List<DiscoverySession> discoverySessions) {
        List<DiscoverySession> bleSessions = new ArrayList<>();
        List<DiscoverySession> wlanSessions = new ArrayList<>();
        for (DiscoverySession discoverySession : discoverySessions) {
            ScanOptions scanOptions = discoverySession.getScanOptions();
            if (scanOptions == null) {
                continue;
            }
            switch (scanOptions.getScanChannel()) {
                case CHANNEL_BLE:
                    bleSessions.add(discoverySession);
                    break;

                case CHANNEL_WLAN:
                    wlanSessions.add(discoverySession);
                    break;

                case 2:
                    // 同时属于BLE与WLAN两个通道
                    bleSessions.add(discoverySession);
                    wlanSessions.add(discoverySession);
                    break;

                default:
                    break;
            }
        }
        ConnLog.info(LOG_TAG, "ble sessions size=" + bleSessions.size() + ", wlan sessions size=" + wlanSessions.size());

        List<List<DiscoverySession>> ret = new ArrayList<>();
        ret.add(bleSessions);
        ret.add(wlanSessions);

        return ret;
    }

    /**
     * Same join as notifyAdvertiseCompleted, applied to scan results. The listener fires once both
     * channel callbacks created by one startScan call have reported.
     */
    private synchronized void notifyScanCompleted(@ProtocolTypeAnnotation int channel, boolean success, @NonNull int[] finishedCount, @NonNull boolean[] succeeded, @NonNull ResultCallback listener) {
        ConnLog.info(LOG_TAG, "notifyScanCompleted channel:" + channel + ", success:" + success + ", finishedCnt:" + finishedCount[0] + ", succeeded:" + succeeded[0] + ", " + succeeded[1] + ", listener:" + listener);
        switch (channel) {
            case CHANNEL_BLE:
                succeeded[CHANNEL_BLE] = success;
                break;

            case CHANNEL_WLAN:
                succeeded[CHANNEL_WLAN] = success;
                break;

            default:
                throw new IllegalArgumentException("pass an invalid channal:" + channel);
        }
        finishedCount[0]++;
        // The test is "below 2" rather than "not equal to 2", so a completion arriving after the
        // second would reach the listener again.
        if (finishedCount[0] < 2) {
            ConnLog.info(LOG_TAG, "scan completed cnt has not yet reached 2, do nothing");
            return;

        } else {
            ConnLog.info(LOG_TAG, "ble and wlan scan completed, succeeded[0]:" + succeeded[0] + ", succeed[1]:" + succeeded[1]);
            if (succeeded[CHANNEL_BLE] && succeeded[CHANNEL_WLAN]) {
                ConnLog.info(LOG_TAG, "all scan succeeded");
                listener.onSuccess();

            } else {
                Exception exception = null;
                if (succeeded[CHANNEL_BLE]) {
                    ConnLog.warn(LOG_TAG, "ble scan succeeded but wlan not");
                    exception = new Exception("ble scan succeeded but wlan not");

                } else if (succeeded[CHANNEL_WLAN]) {
                    ConnLog.warn(LOG_TAG, "wlan advertise succeeded but ble not");
                    exception = new Exception("wlan advertising succeeded but ble not");

                } else {
                    ConnLog.warn(LOG_TAG, "both ble and wlan scan failed.");
                    exception = new Exception("both ble and wlan scan failed.");
                }
                listener.onFailure(exception);
            }
        }
    }

    /**
     * Returns UseCaseSwitcher.getNfcUseCase(). Connection routing sends channel 4 here, while
     * channel 1 work goes to getAuxUseCase.
     */
    private DiscoveryEngine getWlanUseCase() {
        return getUseCaseManager().getNfcUseCase();
    }

    /**
     * Advertise counterpart of splitSessionsByChannel, static so it needs no instance. It has no
     * null checks, so the list and every session in it must be non-null. It returns BLE sessions
     * at index 0 and WLAN ones at index 1, with channel 2 sessions in both.
     */
    public static List<List<AdvertiseSession>> splitAdvertiseSessions(List<AdvertiseSession> advertiseSessions) {
        List<AdvertiseSession> bleSessions = new ArrayList<>();
        List<AdvertiseSession> wlanSessions = new ArrayList<>();
        for (AdvertiseSession advertiseSession : advertiseSessions) {
            ConnLog.info(LOG_TAG, "splitSessions:" + advertiseSession);
            switch (advertiseSession.getAdvertiseChannel()) {
                case CHANNEL_BLE:
                    bleSessions.add(advertiseSession);
                    break;
                case CHANNEL_WLAN:
                    wlanSessions.add(advertiseSession);
                    break;

                case 2:
                    // 同时属于BLE与WLAN两个通道
                    bleSessions.add(advertiseSession);
                    wlanSessions.add(advertiseSession);
                    break;

                default:
                    break;
            }
        }
        ConnLog.info(LOG_TAG, "bleSessions.size=" + bleSessions.size() + ", wlanSessions.size=" + wlanSessions.size());

        List<List<AdvertiseSession>> ret = new ArrayList<>();
        ret.add(bleSessions);
        ret.add(wlanSessions);

        return ret;
    }

    private void removeSessionFromManagers(String sessionId) {
        getUseCaseManager().removeLeService(sessionId);
        getUseCaseManager().removeNfcService(sessionId);
    }

    /**
     * Opens a short BLE connection to the device at mac (ShortConnectIntentService).
     */
    public void connectDevice(String deviceId, String mac) {
        // deviceId and mac land in updateBleSession's serviceId and sessionId parameters, in that
        // order, and the call reaches the BLE engine only.
        updateBleSession(deviceId, mac);
    }

    /**
     * Every engine lookup goes through this singleton, so the wrapper keeps no engine references
     * of its own and each call sees the switcher's current choice.
     */
    private UseCaseSwitcher getUseCaseManager() {
        return UseCaseSwitcher.getInstance();
    }

    /**
     * Returns UseCaseSwitcher.getWlanUseCase(). This is the engine used for channel 1 scanning,
     * advertising and session lists.
     */
    private DiscoveryEngine getAuxUseCase() {
        return getUseCaseManager().getWlanUseCase();
    }

    /**
     * Asks ConnectManager.openSession for the pair, passing deviceId first, then maps the
     * session's channel: 0 to getBleUseCase, 1 to getAuxUseCase and 4 to getWlanUseCase. A null
     * session or any other channel value gives null, and the public callers then do nothing with
     * the request.
     */
    private DiscoveryEngine getUseCaseForConnection(String serviceId, String deviceId) {
        ConnectManager cm = App.getInstance().getConnectionManager();
        ConnectionSession connectionSession = cm.openSession(deviceId, serviceId);
        ConnLog.info(LOG_TAG, "connectSession:" + connectionSession);
        if (connectionSession != null) {
            int channel = connectionSession.getChannel();
            ConnLog.info(LOG_TAG, "connect channel:" + channel);
            switch (channel) {
                case CHANNEL_BLE:
                    return getBleUseCase();

                case CHANNEL_WLAN:
                    return getAuxUseCase();

                case 4:
                    return getWlanUseCase();

                default:
                    ConnLog.warn(LOG_TAG, "invalid channel, return null");
                    return null;
            }

        } else {
            return null;
        }
    }

    /**
     * 构造函数，新建一个Wrapper对象并注册到EventBus。
     */
    public DiscoveryUseCaseWrapper(Context context) {
        // Registering lets EventBus deliver IntStringEvent posts to onProgressDied on a background
        // thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public List<DiscoverySession> getDiscoverySessions(int channel) {
        // Only 0 and 1 are served. Channel 2 (both) and any other value log an error and return
        // null.
        if (channel == 0) {
            return getBleUseCase().getDiscoverySessions(channel);
        } else if (channel == 1) {
            return getAuxUseCase().getDiscoverySessions(channel);
        } else {
            ConnLog.error(LOG_TAG, "getDiscoverySession channel not exist:" + channel);
            return null;
        }
    }

    @Override
    public void release() {

    }

    /**
     * Starts one channel's scan and passes the caller's listener straight to the engine, after
     * checking that channel's session list. Channel 2 delegates to startScan, and an unknown
     * channel is reported through onFailure rather than thrown. Unlike startScan, an empty list
     * here counts as a failure, not a success.
     */
    public void startScanOnChannel(@ProtocolTypeAnnotation int channel, ResultCallback listener) {
        ConnLog.info(LOG_TAG, "startScan channel:" + channel + ", listener:" + listener);
        switch (channel) {
            case CHANNEL_BLE:
                if (discoverySessions.get(0).isEmpty()) {
                    ConnLog.warn(LOG_TAG, "The ble session list is empty.");
                    listener.onFailure(new IllegalStateException("The ble session list is empty."));
                    return;
                }
                getBleUseCase().startScan(listener);
                break;

            case CHANNEL_WLAN:
                if (discoverySessions.get(1).isEmpty()) {
                    ConnLog.warn(LOG_TAG, "The wlan session list is empty.");
                    listener.onFailure(new IllegalStateException("The wlan session list is empty."));
                    return;
                }
                getAuxUseCase().startScan(listener);
                break;

            case 2:
                startScan(listener);
                break;

            default:
                ConnLog.warn(LOG_TAG, "The channel argument is not an expected value.");
                listener.onFailure(new IllegalArgumentException("The channel argument is not an expected value."));
                break;
        }

    }

    @Override
    public void stopBleAdvertising(AdvertiseCallback callback) {
        getBleUseCase().stopBleAdvertising(callback);
    }

    @Override
    public void startBleAdvertisingWithData(AdvertiseSettings advSettings, AdvertiseData advData, AdvertiseData advScanRsp, AdvertiseCallback callback) {
        getBleUseCase().startBleAdvertisingWithData(advSettings, advData, advScanRsp, callback);
    }

    /**
     * 开始设备搜寻，同时启动Ble设备搜寻及WLAN设备搜寻。
     */
    @Override
    public void startScan(ResultCallback callback) {
        // The single-element arrays let both anonymous callbacks share and change the same counter
        // and flags. A fresh pair is made on each call, so separate startScan calls keep their
        // results apart.
        final int[] finishedCount = new int[]{0};
        final boolean[] succeeded = new boolean[]{false, false};
        ResultCallback listenerBle = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.error(LOG_TAG, "ble scan failed:" + throwable.toString());
                notifyScanCompleted(CHANNEL_BLE, false, finishedCount, succeeded, callback);
            }

            @Override
            public void onSuccess() {
                ConnLog.info(LOG_TAG, "ble scan successfully.");
                notifyScanCompleted(CHANNEL_BLE, true, finishedCount, succeeded, callback);
            }
        };

        ResultCallback listenerWlan = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.error(LOG_TAG, "wlan scan failed:" + throwable.toString());
                notifyScanCompleted(CHANNEL_WLAN, false, finishedCount, succeeded, callback);
            }

            @Override
            public void onSuccess() {
                ConnLog.info(LOG_TAG, "wlan scan successfully.");
                notifyScanCompleted(CHANNEL_WLAN, true, finishedCount, succeeded, callback);
            }
        };

        // An empty list counts as success for that channel, synchronously on this thread, as in
        // startAdvertisingOnAllChannels. With BLE sessions only, the caller gets onSuccess if the
        // BLE scan works. With both lists empty, onSuccess arrives before this method returns.
        ConnLog.info(LOG_TAG, "ble discovery session list size:" + discoverySessions.get(0).size());
        if (discoverySessions.get(0).size() > 0) {
            getBleUseCase().startScan(listenerBle);
        } else {
            listenerBle.onSuccess();
        }

        ConnLog.info(LOG_TAG, "wlan discovery session list size:" + discoverySessions.get(1).size());
        if (discoverySessions.get(1).size() > 0) {
            ConnLog.info(LOG_TAG, "startScan wlan.");
            getAuxUseCase().startScan(listenerWlan);
        } else {
            listenerWlan.onSuccess();
        }
    }

    /**
     * 注册状态变化回调，转发给各通道的DiscoveryEngine。
     *
     * @param statusCallback 设备发现的状态回调。
     */
    @Override
    public void registerStatusCallback(DiscoveryEngine.StatusCallback statusCallback) {
        // The callback goes to all three engines, including getWlanUseCase, which the scan and
        // advertise paths in this class never use.
        getBleUseCase().registerStatusCallback(statusCallback);
        getWlanUseCase().registerStatusCallback(statusCallback);
        getAuxUseCase().registerStatusCallback(statusCallback);
    }


    @Override
    public void dispatchRequest(@NonNull Payload payloadToSend) {
        // Routes by the payload's service id and target id through the connection lookup. When no
        // connection engine matches, the payload is dropped without an error.
        DiscoveryEngine discoveryEngine = getUseCaseForConnection(payloadToSend.getServiceId(), payloadToSend.getTargetId());
        if (discoveryEngine != null) {
            discoveryEngine.dispatchRequest(payloadToSend);
        }
    }

    /**
     * Cleans up after an event whose label names a service id, in three passes. It handles at most
     * one non-permanent discovery session, at most one advertise session whose isNeedAdvertise is
     * false, and every connection session carrying that service id.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onProgressDied(IntStringEvent ev) {
        // A null event or an empty label ends the handler before any pass runs.
        if (ev == null || TextUtils.isEmpty(ev.getLabel())) {
            ConnLog.debug(LOG_TAG, "ev == null || TextUtils.isEmpty(ev.getProcessName())");
            return;
        }
        ConnLog.debug(LOG_TAG, "onProgressDied, ss :" + ev.getLabel());
        //如果集合中存在非持久化的discoverySession 则需要清理此session集合
        SessionRegistry sessionManager = App.getInstance().getSessionManager();
        List<DiscoverySession> discoverySessionList = sessionManager.getAllSessions();
        for (DiscoverySession discoverySession : discoverySessionList) {
            ConnLog.debug(LOG_TAG, "discovery session, sd: " + discoverySession.getServiceId() + " isPermanent:" + discoverySession.isPermanent() + ", process name:" + discoverySession.getProcessName());
            // Only non-permanent sessions whose service id equals the label qualify. The break
            // after the first match leaves any later duplicates in place, and it also means the
            // loop never advances after the registry has changed.
            if (!discoverySession.isPermanent() && TextUtils.equals(ev.getLabel(), discoverySession.getServiceId())) {
                boolean removed = sessionManager.removeSession(discoverySession.getServiceId()) != null;
                ConnLog.info(LOG_TAG, "remove discoverySession:" + removed);
                // Re-splitting the remaining sessions refreshes discoverySessions and pushes the
                // new lists to the BLE and aux engines before stopScan reads them.
                updateDiscoverySessions(sessionManager.getAllSessions());
                // A session without ScanOptions gets -1, which never meets the stop condition
                // below.
                int channel = discoverySession.getScanOptions() != null ? discoverySession.getScanOptions().getScanChannel() : -1;
                // Only a session that scanned on WLAN or both channels can trigger a stop, and
                // only when no connectable sessions remain. stopScan then stops just the engines
                // whose refreshed list is empty. Example: removing a channel 2 session that was
                // the last BLE one, while a WLAN session remains, stops the BLE scan only.
                if (channel == CHANNEL_WLAN || channel == 2) {
                    if (sessionManager.getConnectableSessions().size() == 0) {
                        stopScan();
                    }
                }
                break;
            }
        }

        //如果集合中存在非持久化的advertiseSession 则需要清理此session集合
        AdvertiseManager advertiseList = App.getInstance().getAdvertiser();
        List<AdvertiseSession> advertiseSessions = advertiseList.getPendingSessions();
        if (advertiseSessions != null && advertiseSessions.size() > 0) {
            ConnLog.debug(LOG_TAG, "before stop:" + advertiseSessions.size());
            Iterator<AdvertiseSession> advertiseIterator = advertiseSessions.iterator();
            while (advertiseIterator.hasNext()) {
                AdvertiseSession advertiseSession = advertiseIterator.next();
                ConnLog.debug(LOG_TAG, "advertise session, sd: " + advertiseSession.getSessionId2() + "isPermanentAdvertisement:" + advertiseSession.isNeedAdvertise() + ", processName:" + advertiseSession.getProcessName() + ", is the same ss:" + TextUtils.equals(ev.getLabel(), advertiseSession.getSessionId2()));
                // Here the label is matched against getSessionId2. stopAdvertising handles that id
                // on the BLE and aux engines, and the break limits this to the first match.
                if (!advertiseSession.isNeedAdvertise() && TextUtils.equals(ev.getLabel(), advertiseSession.getSessionId2())) {
                    stopAdvertising(advertiseSession.getSessionId2());
                    ConnLog.debug(LOG_TAG, "stop advertise session " +advertiseSession);
                    break;
                }
            }
        } else {
            ConnLog.debug(LOG_TAG, "advertiseSessions == null || advertiseSessions.size() <= 0");
        }
        ConnLog.debug(LOG_TAG, "after stop:" + advertiseList.getPendingSessions().size());
        //如果集合中存在非持久化的ConnectionSession 则需要清理此session集合
        ConnectManager connectManager = App.getInstance().getConnectionManager();
        List<ConnectionSession> connectionSessions = connectManager.listSessions();
        if (connectionSessions != null && connectionSessions.size() > 0) {
            ConnLog.debug(LOG_TAG, "before remove " + connectManager.listSessions().size());
            Iterator<ConnectionSession> connectionIterator = connectionSessions.iterator();
            while (connectionIterator.hasNext()) {
                ConnectionSession connectionSession = connectionIterator.next();
                ConnLog.info(LOG_TAG, "connect session, sd " + connectionSession.getServiceId() + " process name:" + connectionSession.getProcessName());
                ConnLog.info(LOG_TAG, "connect session, sd " + connectionSession.getServiceId() + " process name:" + connectionSession.getProcessName() + " packName: " + connectionSession.getPackageName());
                // This pass has no permanence check and no break, so every connection session with
                // this service id is passed to disconnectSession on the engine for its channel (0
                // BLE, 1 aux, 4 getWlanUseCase). Sessions on any other channel value are skipped.
                if (TextUtils.equals(ev.getLabel(), connectionSession.getServiceId())) {
                    String deviceId = connectionSession.getDeviceId();
                    String serviceId = connectionSession.getServiceId();
                    if (connectionSession.getChannel() == CHANNEL_BLE) {
                        getBleUseCase().disconnectSession(serviceId, deviceId);
                        ConnLog.info(LOG_TAG, "disconnect session:" + connectionSession);
                    } else if (connectionSession.getChannel() == CHANNEL_WLAN) {
                        getAuxUseCase().disconnectSession(serviceId, deviceId);
                    } else if (connectionSession.getChannel() == 4) {
                        getWlanUseCase().disconnectSession(serviceId, deviceId);
                    }

                }
            }
            ConnLog.debug(LOG_TAG, "after remove " + connectManager.listSessions().size());
        } else {
            ConnLog.debug(LOG_TAG, "ConnectionSession == null || ConnectionSession.size() <= 0");
        }
    }

    @Override
    public void onFindDeviceEvent(ScanTask task) {
        getBleUseCase().onFindDeviceEvent(task);
    }

    @Override
    public void onSessionUpdate(String sessionId, String deviceId, int channel) {

    }

    @Override
    public void checkSession(String sessionId, String deviceId, ICheckSessionCallback sr, ResultCallback resultCallback) {
        DiscoveryEngine discoveryEngine = getUseCaseForSession(sessionId);
        discoveryEngine.checkSession(sessionId, deviceId, sr, resultCallback);
    }

    @Override
    public void sendPayload(String sessionId, String deviceId, IPayloadCallback payloadSender, ConnectionCallback connectionCallback) {
        // Resolves the connection engine once and does nothing when there is none, rather than
        // using the hasConnectSession guard.
        DiscoveryEngine discoveryEngine = getUseCaseForConnection(sessionId, deviceId);
        if (discoveryEngine != null) {
            discoveryEngine.sendPayload(sessionId, deviceId, payloadSender, connectionCallback);
        }
    }

    @Override
    public void initiateConnection(String sessionId, String deviceId, String connectOptions) {
        // The JSON options supply the channel and service id. The switcher records the service
        // under that channel before an engine is chosen, and the chosen engine receives the
        // original JSON string, not the parsed object.
        ConnectOptions options = JsonUtils.toConnectOptions(connectOptions);
        getUseCaseManager().addService(options.getConnectChannel(), options.getServiceId());
        DiscoveryEngine discoveryUserCase = getUseCaseForChannel(options.getConnectChannel(), options.getServiceId(), deviceId);
        if (discoveryUserCase != null) {
            ConnLog.info(LOG_TAG, "discoveryUserCase:" + discoveryUserCase.getClass());
            discoveryUserCase.initiateConnection(sessionId, deviceId, connectOptions);
        }

    }

    @Override
    public void sendData(String sessionId, String deviceId, String serviceId, String payloadData, int wantToSendLength, int offset, boolean isLast) {
        // hasConnectSession logs and skips when no connection engine exists, and the second lookup
        // then resolves the engine actually used. invokeCommand, disconnectSession and
        // updateConnectSession follow the same pattern.
        if (hasConnectSession(sessionId, deviceId)) {
            DiscoveryEngine discoveryEngine = getUseCaseForConnection(sessionId, deviceId);
            discoveryEngine.sendData(sessionId, deviceId, serviceId, payloadData, wantToSendLength, offset, isLast);
        }
    }

    @Override
    public void updateSessionState(String sessionId, String deviceId, boolean state) {
        DiscoveryEngine discoveryEngine = getUseCaseForSession(sessionId);
        discoveryEngine.updateSessionState(sessionId, deviceId, state);
    }

    @Override
    public void invokeCommand(String sessionId, String deviceId, boolean permanent, String command, Object extra, ResultCallback resultCallback) {
        if (hasConnectSession(sessionId, deviceId)) {
            DiscoveryEngine discoveryEngine = getUseCaseForConnection(sessionId, deviceId);
            discoveryEngine.invokeCommand(sessionId, deviceId, permanent, command, extra, resultCallback);
        }
    }

    @Override
    public void updateDiscoverySessions(List<DiscoverySession> discoverySessionList) {
        // Replaces the whole split on each call, so the caller must pass the full current session
        // list, not a delta. Channel 2 sessions reach both engines.
        discoverySessions = splitSessionsByChannel(discoverySessionList);
        getBleUseCase().updateDiscoverySessions(discoverySessions.get(0));
        getAuxUseCase().updateDiscoverySessions(discoverySessions.get(1));
    }

    /**
     * Single-channel advertise start that passes the caller's listener straight to the engine, so
     * the listener sees that engine's raw result. Channel 0 passes only sessions on channel 0 or
     * 2, channel 1 passes only those on 1 or 2, and the engine is called even when that filtered
     * list is empty. Channel 2 uses the joined startAdvertisingOnAllChannels, and any other
     * channel does nothing and never calls the listener.
     */
    public void startAdvertisingOnChannel(@NonNull List<AdvertiseSession> sessions, @ProtocolTypeAnnotation int channel, ResultCallback listener, int supportConnCount) {
        ConnLog.info(LOG_TAG, "startAdvertising, channel:" + channel + ", sessions:" + sessions + ", channel:" + channel + ", listener:" + listener + ", actionType:" + supportConnCount);

        switch (channel) {
            case CHANNEL_BLE:
                List<List<AdvertiseSession>> bleSessions = splitAdvertiseSessions(sessions);
                getBleUseCase().startAdvertisingOnAllChannels(bleSessions.get(0), listener, supportConnCount);
                break;

            case CHANNEL_WLAN:
                List<List<AdvertiseSession>> wlanSessions = splitAdvertiseSessions(sessions);
                getAuxUseCase().startAdvertisingOnAllChannels(wlanSessions.get(1), listener, supportConnCount);
                break;

            case 2:
                startAdvertisingOnAllChannels(sessions, listener, supportConnCount);
                break;

            default:
                break;
        }
    }

    /**
     * 开始设备广播，同时启动WLAN和Ble的设备广播。
     *
     * @param aSessions 广播会话列表
     */
    @Override
    public void startAdvertisingOnAllChannels(List<AdvertiseSession> aSessions, ResultCallback listener, int supportConnCount) {
        // Each channel's sessions go to their own engine with a per-channel callback. An empty
        // list counts as an immediate success, and the caller's listener fires once both results
        // are in. Example: sessions on channels [0, 0] give BLE [a, b] and an empty WLAN list.
        // WLAN reports success right after the BLE start call, so the final outcome follows the
        // BLE engine's result.
        List<List<AdvertiseSession>> sessions = splitAdvertiseSessions(aSessions);
        // A fresh counter and fresh flags are made per call and shared by both callbacks, as in
        // startScan.
        final int[] finishedCount = new int[]{0};
        final boolean[] succeeded = new boolean[]{false, false};
        ResultCallback listenerBle = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.error(LOG_TAG, "ble advertising failed:" + throwable.toString());
                notifyAdvertiseCompleted(CHANNEL_BLE, false, finishedCount, succeeded, listener);
            }

            @Override
            public void onSuccess() {
                ConnLog.info(LOG_TAG, "ble advertising successfully.");
                notifyAdvertiseCompleted(CHANNEL_BLE, true, finishedCount, succeeded, listener);
            }
        };

        ResultCallback listenerWlan = new ResultCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.error(LOG_TAG, "wlan advertising failed:" + throwable.toString());
                notifyAdvertiseCompleted(CHANNEL_WLAN, false, finishedCount, succeeded, listener);
            }

            @Override
            public void onSuccess() {
                ConnLog.info(LOG_TAG, "wlan advertising successfuilly.");
                notifyAdvertiseCompleted(CHANNEL_WLAN, true, finishedCount, succeeded, listener);
            }
        };

        ConnLog.info(LOG_TAG, "ble adv session size:" + sessions.get(0).size());
        if (sessions.get(0).size() > 0) {
            getBleUseCase().startAdvertisingOnAllChannels(sessions.get(0), listenerBle, supportConnCount);
        } else {
            listenerBle.onSuccess();
        }
        ConnLog.info(LOG_TAG, "wlan adv session size:" + sessions.get(1).size());
        if (sessions.get(1).size() > 0) {
            getAuxUseCase().startAdvertisingOnAllChannels(sessions.get(1), listenerWlan, supportConnCount);
        } else {
            listenerWlan.onSuccess();
        }

    }

    @Override
    public void cancelChannel(int channel) {
        // Whatever channel is given, only the BLE engine is asked to cancel it.
        getBleUseCase().cancelChannel(channel);
    }

    /**
     * 停止设备广播，同时停止WLAN及Ble的设备广播，并移除对应的广播会话。
     *
     * @param sessionId ID
     */
    @Override
    public void stopAdvertising(String sessionId) {
        // Stops the id on the BLE and aux engines only. This method itself removes nothing from
        // advertiseSessionList; it looks the id up there just for the log line.
        ConnLog.info(LOG_TAG, "stopAdvertising, sd:" + sessionId);
        /* Stop background advertising in all cascading engine. */
        getBleUseCase().stopAdvertising(sessionId);
        getAuxUseCase().stopAdvertising(sessionId);
        ConnLog.info(LOG_TAG, "stopAdvertising, removed session:" + advertiseSessionList.getSession(sessionId));
    }

    @Override
    public void disconnectSession(String sessionId, String deviceId) {
        if (hasConnectSession(sessionId, deviceId)) {
            DiscoveryEngine discoveryEngine = getUseCaseForConnection(sessionId, deviceId);
            discoveryEngine.disconnectSession(sessionId, deviceId);
        }

    }

    @Override
    public void setSessionMode(String sessionId, String deviceId, int sessionMode) {
        DiscoveryEngine discoveryEngine = getUseCaseForSession(sessionId);
        discoveryEngine.setSessionMode(sessionId, deviceId, sessionMode);
    }

    @Override
    public void removeSession(String sessionId, String peerId) {
        DiscoveryEngine discoveryEngine = getUseCaseForSession(sessionId);
        discoveryEngine.removeSession(sessionId, peerId);
    }

    @Override
    public void updateConnectSession(String sessionId, String deviceId, int status) {
        if (hasConnectSession(sessionId, deviceId)) {
            DiscoveryEngine discoveryEngine = getUseCaseForConnection(sessionId, deviceId);
            discoveryEngine.updateConnectSession(sessionId, deviceId, status);
        }
    }

    @Override
    public void updateBleSession(@Nullable String serviceId, String sessionId) {
        getBleUseCase().updateBleSession(serviceId, sessionId);
    }

    @Override
    public boolean isScanning() {
        // Returns only what the BLE engine reports, and the aux engine is not consulted.
        return getBleUseCase().isScanning();
    }

    /**
     * 在对应会话列表为空时，取消Ble设备搜寻及WLAN设备搜寻。
     */
    @Override
    public void stopScan() {
        // A channel's scan is stopped only when its session list is empty, so a channel that still
        // has sessions keeps scanning. The lists are the ones from the last
        // updateDiscoverySessions call.
        ConnLog.info(LOG_TAG, "stopScan");
        if (discoverySessions.get(0).size() == 0) {
            getBleUseCase().stopScan();
        }
        if (discoverySessions.get(1).size() == 0) {
            getAuxUseCase().stopScan();
        }

    }
}
