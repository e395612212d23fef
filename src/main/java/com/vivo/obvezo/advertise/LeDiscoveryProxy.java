/*
 * Drives BLE advertising and discovery reporting for a set of sessions: advertise sessions are
 * split into one shared common advertisement and one advertisement per customized session, all
 * started and stopped through a single Advertiser while the session manager's stored callbacks and
 * advertising flags are kept in step. Session-based start requests go through startAdvertising,
 * which checks app auth, Bluetooth and the current user, reports the session list to the
 * SessionListener, then runs the common path, the customized path, or both, according to
 * advertiseVersion. Stopping either uses the per-session callbacks stored in the manager or
 * rebuilds the common advertisement from the sessions that remain. On the discovery side, cached
 * devices' service records are re-reported when scanning starts, lost-record events from EventBus
 * are forwarded to the matching discovery session, and found records are posted to a dedicated
 * handler thread for dispatch.
 */
package com.vivo.obvezo.advertise;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.vivo.connbase.App;
import com.vivo.easy.logger.EasyLog;
import com.vivo.finddevice.BleDeviceScanner;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.handoff.core.advertiser.Advertiser;
import com.vivo.handoff.core.advertiser.LeAdvertiseCallback;
import com.vivo.handoff.core.advertiser.LeAdvertiser;
import com.vivo.handoff.core.auth.AppAuthManager;
import com.vivo.handoff.core.common.BleUuids;
import com.vivo.handoff.core.common.UserChecker;
import com.vivo.handoff.core.connect.ConnectSessionManager;
import com.vivo.handoff.core.discovery.CallbackCounter;
import com.vivo.handoff.core.discovery.DiscoveryManager;
import com.vivo.handoff.core.dispatch.ServiceFoundNotifier;
import com.vivo.handoff.core.dispatch.ServiceRecordDispatcher;
import com.vivo.handoff.core.event.ServiceRecordLostEvent;
import com.vivo.handoff.core.event.StopGattServerEvent;
import com.vivo.handoff.core.jg.m;
import com.vivo.handoff.core.jg.p0;
import com.vivo.handoff.core.jg.r0;
import com.vivo.handoff.core.jg.v0;
import com.vivo.handoff.core.scan.ScanPolicy;
import com.vivo.handoff.core.session.AdvertiseSession;
import com.vivo.handoff.core.session.AdvertiseSessionManager;
import com.vivo.handoff.core.session.Callbacks;
import com.vivo.handoff.core.session.DiscoverySession;
import com.vivo.handoff.core.session.DiscoverySessionManager;
import com.vivo.handoff.core.session.ScanDevice;
import com.vivo.handoff.core.session.ServiceRecord;
import com.vivo.handoff.core.session.ServiceRecordManager;

import io.reactivex.rxjava3.core.BackpressureStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ServiceRecordListener.Callback so found records arrive through onServiceRecord. It
 * also receives ServiceRecordLostEvent through EventBus once the constructor has registered it.
 */
public class LeDiscoveryProxy implements ServiceRecordListener.Callback {
    private static final String TAG = "LeDiscoveryProxy";
    private SessionListener listener;
    /**
     * Used only as a monitor by the synchronized blocks in startScanning and resendCachedDevices,
     * so those two never re-report cached devices at the same time. Its boolean value is never
     * read or changed here.
     */
    private final AtomicBoolean lock = new AtomicBoolean(false);

    private final Advertiser advertiseOperator;
    private AdvertiseSessionManager advertiseSessionMgr;
    private ConnectSessionManager connectSessionMgr;
    private LeAdvertiseCallback pendingCallback;
    /**
     * Callback of the current common advertisement. onCommonAdvertiseStarted replaces it,
     * clearCommonCallback nulls it after a full stop, and every stop of the common advertisement
     * passes it to advertiseOperator.stopAdvertising.
     */
    private LeAdvertiseCallback commonCallback;
    private int pendingState = 0;
    /**
     * Bound to handlerThread's looper. Found records are dispatched on it, and it is also used as
     * a token queue that the start paths clear per service id.
     */
    private Handler handler;
    private AlarmManager alarmManager;
    private final HandlerThread handlerThread;

    /**
     * Builds the advertiser and takes the advertise and connect session managers from App once, so
     * later calls use these same instances. The handler thread must be started before getLooper is
     * called, because the Handler needs a live looper. EventBus registration comes last, once
     * every field that onServiceRecordLost may touch is set.
     */
    public LeDiscoveryProxy(Context context, SessionListener listener) {
        advertiseOperator = new LeAdvertiser(context);
        advertiseSessionMgr = App.getInstance().getAdvertiseSessionMgr();
        connectSessionMgr = App.getInstance().getConnectSessionMgr();
        this.listener = listener;
        handlerThread = new HandlerThread("LeDiscoveryProxy");
        handlerThread.start();
        alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
        handler = new Handler(handlerThread.getLooper());
        EventBus.getDefault().register(this);
    }

    /**
     * Reports success to the caller before doing any work, so the callback never reflects a
     * scanner or cache failure. It restarts the BLE scanner at most once, when any discovery
     * session's service id needs a rescan according to ScanPolicy. It then pushes cached service
     * records out again through ServiceFoundNotifier. The whole body runs under lock.
     */
    public void startScanning(Callbacks.ResultCallback callback) {
        synchronized (lock) {
            callback.onSuccess();
            DiscoverySessionManager mgr = App.getInstance().getDiscoverySessionMgr();
            DeviceScanManager deviceScanManager = DeviceScanManager.getInstance();
            if (deviceScanManager == null) {
                EasyLog.e(TAG, "deviceScanManager is null");
                return;
            }
            // The cast assumes DeviceScanManager hands back a BleDeviceScanner. The restart below
            // is skipped when either the discovery manager or the scanner is null.
            BleDeviceScanner scanner = (BleDeviceScanner) deviceScanManager.getBleDeviceScanner();
            if (mgr != null && scanner != null) {
                for (DiscoverySession session : mgr.getSessions()) {
                    if (ScanPolicy.getInstance().needsRescan(session.getServiceId())) {
                        scanner.restartScan();
                        break;
                    }
                }
            }

            // Walks the device cache. Devices that are null, have an empty id, or have no stored
            // service records are passed over until one qualifying device is found.
            Map<String, ScanDevice> mFinds = App.getInstance().getDeviceCache().getDevices();
            ServiceRecordManager serviceRecordMgr = ServiceRecordManager.getInstance();
            if (mFinds != null) {
                EasyLog.i(TAG, "startScan, cache size:" + mFinds.size());
                // Only the first cached device that has service records is re-reported.
                for (ScanDevice scanDevice : mFinds.values()) {
                    if (scanDevice != null) {
                        if (!TextUtils.isEmpty(scanDevice.getDeviceId())) {
                            if (serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId()) != null
                                    && serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId()).size() > 0) {
                                List<ServiceRecord> oldServiceRecordList =
                                        serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId());
                                // New ServiceRecord objects are built from each stored record,
                                // keeping its isActive flag and setting reported to false, and the
                                // list is handed to notifyFound for this device.
                                List<ServiceRecord> updateServiceRecordList = new ArrayList<>();
                                for (ServiceRecord serviceRecord : oldServiceRecordList) {
                                    updateServiceRecordList.add(new ServiceRecord(serviceRecord, serviceRecord.isActive())
                                            .setReported(false));
                                }
                                ServiceFoundNotifier.notifyFound(updateServiceRecordList, scanDevice, -1);
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Used when the screen turns off. Sessions whose screen-off flag is set keep advertising and
     * all other sessions are stopped. A non-common session that has a stored callback gets its
     * advertisement stopped individually. Afterwards only the screen-off sessions are advertised
     * again, with version 2, so both the common and the customized paths run.
     */
    public void stopAdvertisingForScreenOff() {
        EasyLog.i(TAG, "stopAdvertisingForScreenOff");
        List<AdvertiseSession> sessions = advertiseSessionMgr.getSessions();
        if (sessions == null || sessions.isEmpty()) {
            EasyLog.i(TAG, "advertise sessions is empty");
            return;
        }

        // Screen-off sessions are flagged as advertising before startAdvertising runs. In
        // startCustomizedAdvertising a session already flagged this way counts as a success and is
        // not restarted, so its running advertisement is kept.
        List<AdvertiseSession> screenOffEnableSessions = new ArrayList<>();
        for (AdvertiseSession currentSession : sessions) {
            if (currentSession.isScreenOffEnabled()) {
                currentSession.setAdvertising(true);
                screenOffEnableSessions.add(currentSession);
            } else {
                // Sessions without screen-off support are flagged as not advertising at once.
                // Common-type sessions (type 0) need no individual stop because the common
                // advertisement is rebuilt below without them.
                currentSession.setAdvertising(false);
                if (currentSession.getAdvertiseType() != 0) {
                    LeAdvertiseCallback advertiseCallback =
                            advertiseSessionMgr.getAdvertiseCallback(currentSession.getServiceId());
                    if (advertiseCallback != null) {
                        // The no-argument handler removes the stored callback and clears the
                        // advertising flag through stopCustomizedSession. The Throwable handler
                        // only logs the error.
                        advertiseOperator.stopAdvertising(advertiseCallback)
                                .X0(() -> stopCustomizedSession(currentSession.getServiceId(),
                                        advertiseCallback, currentSession), LeDiscoveryProxy::logStopSessionError);
                    }
                }
            }
        }
        EasyLog.i(TAG, "screenOffEnableSessions size=" + screenOffEnableSessions.size());
        // If no session supports screen-off, this list is empty. startAdvertising then takes its
        // stop-all path, which also stops the common advertisement.
        startAdvertising(screenOffEnableSessions, new Callbacks.ResultCallback() {
            @Override
            public void onSuccess() {
                EasyLog.i(TAG, "startAdvertising after screen off suceess");
            }

            @Override
            public void onFailure(Throwable err) {
                EasyLog.i(TAG, "startAdvertising after screen off error:" + err);
            }
        }, 2, null);
    }

    /**
     * Reports the GATT server as off and posts StopGattServerEvent before checking for sessions,
     * so both happen even when nothing is advertising. After that, every session is flagged as not
     * advertising, and the common advertisement and then all customized advertisements are
     * stopped.
     */
    public void pauseAdvertising() {
        notifyGattServerState(false);
        EasyLog.i(TAG, "pauseAdvertising, post StopGattServerEvent");
        // Posted on the default EventBus. Subscribers of StopGattServerEvent are the ones that act
        // on it.
        EventBus.getDefault().post(new StopGattServerEvent());
        AdvertiseSessionManager advertiseSessionMgr =
                App.getInstance().getAdvertiseSessionMgr();
        // The emptiness check uses the manager fetched from App here, but the loop below walks the
        // manager held in the field since construction.
        if (advertiseSessionMgr == null ||
                advertiseSessionMgr.getSessions() == null ||
                advertiseSessionMgr.getSessions().size() <= 0) {
            EasyLog.i(TAG, "no Advertising when pause");
            return;
        }

        try {
            for (AdvertiseSession currentSession : this.advertiseSessionMgr.getSessions()) {
                currentSession.setAdvertising(false);
            }
            // The common stop is built with commonCallback, and the combined stop of all stored
            // customized callbacks from stopCustomizedAdvertising is passed after it.
            // commonCallback itself is not cleared here.
            advertiseOperator.stopAdvertising(commonCallback)
                    .h(stopCustomizedAdvertising())
                    .X0(LeDiscoveryProxy::onStopAdvertisingSuccess,
                            LeDiscoveryProxy::onStopAdvertisingError);
        } catch (Exception e) {
            EasyLog.i(TAG, "pauseAdvertising:" + e);
        }
    }

    public void resumeAdvertising() {
    }

    /**
     * Re-advertises every current session with version 2, so both paths run. Because sessionStr is
     * non-null, startCommonAdvertisingFor treats the common advertisement as new and resolves
     * interval 2 instead of 0.
     */
    public void restartAdvertising() {
        EasyLog.i(TAG, "restartAdvertising");
        AdvertiseSessionManager advertiseSessionMgr =
                App.getInstance().getAdvertiseSessionMgr();
        if (advertiseSessionMgr == null ||
                advertiseSessionMgr.getSessions() == null ||
                advertiseSessionMgr.getSessions().size() <= 0) {
            EasyLog.i(TAG, "no Advertising when restart");
            return;
        }

        startAdvertising(advertiseSessionMgr.getSessions(),
                new Callbacks.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        EasyLog.i(TAG, "restartAdvertising onSuccess");
                    }

                    @Override
                    public void onFailure(Throwable err) {
                        EasyLog.i(TAG, "restartAdvertising onFailure:" + err);
                    }
                }, 2, "restartAdvertising");
    }

    /**
     * Stops advertising for one service id (sd). With no session, only a leftover stored callback
     * is stopped and removed. A session on a non-BLE channel is left alone. A customized session
     * (type 1) has its own advertisement stopped. For a common session (type 0) that is
     * advertising, any timeout alarm is cancelled and the common advertisement is rebuilt from the
     * remaining sessions.
     */
    public void stopAdvertising(String sd) {

        EasyLog.i(TAG, "stopAdvertising sd = " + sd);
        if (TextUtils.isEmpty(sd)) {
            return;
        }

        // A null session can still have a stored callback. That happens, for example, when
        // emitStopAdvertisingCallbacks has not yet run for it.
        AdvertiseSession session = advertiseSessionMgr.getSession(sd);
        if (session == null) {
            // The stored callback is removed only through the no-argument handler, so it is kept
            // when stopping fails.
            LeAdvertiseCallback advertiseCallback =
                    advertiseSessionMgr.getAdvertiseCallback(sd);
            if (advertiseCallback != null) {
                advertiseOperator.stopAdvertising(advertiseCallback)
                        .X0(() -> removeAdvertiseCallback(sd, advertiseCallback),
                                LeDiscoveryProxy::logStopSessionFailure);
            } else {
                EasyLog.w(TAG, "session is empty, do nothing.");
            }

            return;
        }

        EasyLog.i(TAG, "session:" + session + ", isAdvertising:" + session.isAdvertising()
                + ", channel:" + session.getChannel());
        // Only sessions reporting isBleChannel are handled beyond this point. For any other
        // channel the call returns after logging.
        if (!session.isBleChannel()) {
            EasyLog.w(TAG, "session is null or not in ble channel, do nothing");
            return;
        }

        if (session.getAdvertiseType() == 1) {
            LeAdvertiseCallback advertiseCallback =
                    advertiseSessionMgr.getAdvertiseCallback(sd);
            if (advertiseCallback != null) {
                // On the no-argument handler the stored callback is removed and the session's
                // advertising flag is cleared.
                advertiseOperator.stopAdvertising(advertiseCallback)
                        .X0(() -> stopCustomizedSession(sd, advertiseCallback, session), LeDiscoveryProxy::logStopSessionError);
            } else {
                EasyLog.i(TAG, "stopAdvertising advertiseCallback is null");
            }

        } else {
            // Sessions that are not type 1 but are not advertising are only logged. Types other
            // than 0 and 1 are not rebuilt, although their timeout alarm is still cancelled.
            if (session.isAdvertising()) {
                AlarmManager.OnAlarmListener advertiseTimeoutListener =
                        advertiseSessionMgr.getAdvertiseTimeoutListener(sd);
                EasyLog.i(TAG, "removed advertiseTimeoutListener:"
                        + advertiseTimeoutListener
                        + ", session =" + session.toString());
                // Cancels the AlarmManager listener stored for sd, so its timeout cannot fire
                // after the session has stopped. A missing listener is skipped.
                if (advertiseTimeoutListener != null) {
                    alarmManager.cancel(advertiseTimeoutListener);
                }

                if (session.getAdvertiseType() == 0) {
                    List<AdvertiseSession> sessions = advertiseSessionMgr.getSessions();
                    // sessions is the list the manager holds, not a copy made here, so remove
                    // changes the manager's own session list. The "com.vivo.share.device.IOS"
                    // session stays in the list with its switch turned off.
                    if (!TextUtils.equals(sd, "com.vivo.share.device.IOS")) {
                        EasyLog.i(TAG, "removed adv session:" + sessions.remove(session));
                    } else {
                        EasyLog.i(TAG, "set vivoshare switch off.");
                        session.setSwitchOn(false);

                    }
                    // Rebuilds only the common advertisement (version 0) from the updated list.
                    // Example: common sessions [A, B] and stopping A leave [B], which is
                    // advertised alone. Stopping the last common session leaves an empty common
                    // list, and startCommonAdvertisingFor reports "commonSessions is Empty" to the
                    // callback after stopping commonCallback.
                    startAdvertising(sessions, new Callbacks.ResultCallback() {
                        @Override
                        public void onFailure(Throwable err) {
                            EasyLog.e(TAG, "stopAdvertising failed:" + err.toString());
                        }

                        @Override
                        public void onSuccess() {
                            EasyLog.i(TAG, "stopAdvertising success:" + sd);
                        }
                    }, 0, null);
                }
            } else {
                EasyLog.i(TAG, "advertise has stopped");
            }
        }
    }

    /**
     * advertiseVersion picks the path: 0 runs the common path only, 1 runs the customized path
     * only, and any other value (callers pass 2) runs both. sessionStr marks a newly started
     * session. The common path treats any non-null value as new, while the customized path treats
     * only the session whose service id equals sessionStr as new.
     */
    public void startAdvertising(List<AdvertiseSession> sessions,
                                 Callbacks.ResultCallback firstCallback, int advertiseVersion, String sessionStr) {
        int authStatus = AppAuthManager.getAppAuthStatus();
        EasyLog.i(TAG, "startAdvertising appAuthStatus=" + authStatus);
        // An auth status of 0 returns without calling firstCallback at all. Callers waiting on it
        // get neither onSuccess nor onFailure.
        if (authStatus == 0) {
            return;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            firstCallback.onFailure(new IllegalStateException("Bluetooth is disabled, skip advertise."));
            return;
        }

        // A null or empty list means stop everything: the common advertisement first, then every
        // stored customized callback, then commonCallback is cleared by the no-argument handler.
        // firstCallback only hears of a failure here, never a success.
        if (sessions == null || sessions.isEmpty()) {
            advertiseOperator.stopAdvertising(commonCallback)
                    .h(stopCustomizedAdvertising())
                    .h(com.vivo.handoff.core.jg.a.E(com.vivo.handoff.core.jg.c::onComplete))
                    .X0(this::clearCommonCallback, firstCallback::onFailure);
            // The GATT server is marked for stopping only when the connect session manager reports
            // idle for the arguments (0, 2). Otherwise connections keep it running.
            if (connectSessionMgr.isSessionIdle(0, 2)) {
                EasyLog.i(TAG, "Mark gatt server need to be stop in the future.");

                notifyGattServerState(false);
            }
            EasyLog.i(TAG, "startAdvertising sessions is null, return");
            return;
        }

        // The user check comes after the empty-list stop path. Stopping therefore works for any
        // user, but starting happens only for the current user.
        if (!UserChecker.getInstance().isCurrentUser()) {
            EasyLog.w1008(TAG, "it is not my user, do nothing.");
            return;
        }

        // Records each session's package name under its service id in the manager before any
        // advertisement starts.
        addAdvertisePackageNames(sessions);

        // The listener gets the full list, including any session that partitionSessions will drop,
        // for example "com.vivo.pcsuite.SERVICE_BLE".
        notifySessionsUpdated(sessions);
        List<List<AdvertiseSession>> splitResult = partitionSessions(sessions);
        List<AdvertiseSession> commonAdvertiseSessions = splitResult.get(0);
        if (advertiseVersion == 0) {
            startCommonAdvertising(firstCallback, sessionStr, commonAdvertiseSessions);
        } else {
            List<AdvertiseSession> customizedSessions = splitResult.get(1);

            if (advertiseVersion == 1) {
                if (customizedSessions.size() > 0) {
                    startCustomizedAdvertising(customizedSessions, firstCallback, sessionStr);
                } else {
                    firstCallback.onFailure(new RuntimeException(
                            "customSessions is Empty, skip advertise"));
                }
            } else {
                // Both branches report to sessionsCallback, so the count of 2 matches the two
                // start calls below. The customized branch reports success right away when it has
                // nothing to start.
                Callbacks.ResultCallback sessionsCallback = CallbackCounter.wrap(firstCallback, 2);
                EasyLog.i(TAG, "startAdvertising:AD_BOTH->COMMON");
                startCommonAdvertising(sessionsCallback, sessionStr, commonAdvertiseSessions);
                EasyLog.i(TAG, "startAdvertising:AD_BOTH->CUSTOMIZATION");
                startCustomizedAdvertising(customizedSessions, sessionsCallback, sessionStr);
            }
        }
    }

    // Returns the common sessions at index 0 and the customized sessions at index 1.
    private List<List<AdvertiseSession>> partitionSessions(List<AdvertiseSession> sessions) {
        List<AdvertiseSession> commonSessions = new ArrayList<>();
        List<AdvertiseSession> customizedSessions = new ArrayList<>();
        // In common-only mode every session goes into the common list unchanged, pcsuite included.
        // Otherwise the pcsuite service is dropped, type 0 goes to the common list, and any other
        // type goes to the customized list. Example: [A type 0, B type 1, pcsuite type 0] gives
        // common [A] and customized [B].
        if (AdvertiseConfig.isCommonOnly()) {
            commonSessions.addAll(sessions);
        } else {
            for (AdvertiseSession session : sessions) {
                if ("com.vivo.pcsuite.SERVICE_BLE".equals(session.getServiceId())) {
                    continue;
                }
                if (session.getAdvertiseType() == 0) {
                    commonSessions.add(session);
                } else {
                    customizedSessions.add(session);
                }
            }
        }

        EasyLog.i(TAG, "commonSessions.size=" + commonSessions.size()
                + ", customizedSessions.size=" + customizedSessions.size());
        List<List<AdvertiseSession>> list = new ArrayList<>();
        list.add(commonSessions);
        list.add(customizedSessions);
        return list;
    }

    /**
     * An exception thrown while building the chain is only logged, and callback is not told.
     * Errors raised later reach callback through onStartCommonError.
     */
    private void startCommonAdvertising(Callbacks.ResultCallback callback, String sessionStr,
                                        List<AdvertiseSession> commonSessions) {
        try {

            createCommonAdvertiseCompletable(commonSessions, sessionStr, AdvertiseConfig.getAdvertiseVersion())
                    .X0(() -> onStartCommonSuccess(callback),
                            th -> onStartCommonError(callback, th));
        } catch (Exception e) {
            EasyLog.e(TAG, "startCommonAdvertising err:" + e.getMessage());
        }
    }

    /**
     * Wraps startCommonAdvertisingFor so it runs with an emitter (sink) that it completes after
     * the broadcast starts, or fails with an error.
     */
    private com.vivo.handoff.core.jg.a createCommonAdvertiseCompletable(@com.vivo.handoff.core.ig.e List<AdvertiseSession> commonSessions, String channel,
                                                                        int advertiseVersion) {
        EasyLog.i(TAG, "startAdvertisingForCommon session num=" + commonSessions.size()
                + " advertiseVersion=" + advertiseVersion + ", commonSessions=" + commonSessions);
        return com.vivo.handoff.core.jg.a.E(emitter -> startCommonAdvertisingFor(commonSessions,
                channel, advertiseVersion, emitter));
    }

    /**
     * Starts one advertisement per customized session, each reporting once to a counter wrapped
     * around callback. With nothing to start, or in common-only mode, it reports success at once
     * and stops every stored customized advertisement instead.
     */
    private void startCustomizedAdvertising(List<AdvertiseSession> customizedSessions,
                                            Callbacks.ResultCallback callback, String sessionStr) {
        EasyLog.i(TAG, "startAdvertisingForCustomization size:"
                + customizedSessions.size() + " customizedSessions:" + customizedSessions);
        if (customizedSessions.size() == 0 || AdvertiseConfig.isCommonOnly()) {
            callback.onSuccess();
            stopCustomizedAdvertising().X0(LeDiscoveryProxy::logStopCustomized2Success,
                    LeDiscoveryProxy::onCustomStopError);
            return;
        }

        AdvertiseSessionManager mgr = App.getInstance().getAdvertiseSessionMgr();
        // The count equals the number of sessions. Each session reports exactly one outcome:
        // onSuccess when it is already advertising or when its start completes, or onFailure from
        // onCustomAdvertiseFailed.
        Callbacks.ResultCallback proxyCallback =
                CallbackCounter.wrap(callback, customizedSessions.size());
        for (AdvertiseSession currentSession : customizedSessions) {
            currentSession.getAdvertiseMode();
            byte[] adData = currentSession.getCustomData();
            EasyLog.i(TAG, "currentSession: " + currentSession.getServiceId()
                    + ", isAdvertising:" + currentSession.isAdvertising()
                    + ", hashcode:" + currentSession.hashCode());
            // A session already flagged as advertising is counted as successful and not restarted,
            // so its existing advertisement and callback stay in place.
            if (currentSession.isAdvertising()) {
                proxyCallback.onSuccess();
                continue;
            }

            // Only the session whose service id equals sessionStr counts as new and gets interval
            // 2. Every other session in the list gets 0.
            boolean newSession = currentSession.getServiceId().equals(sessionStr);
            int interval = resolveInterval(currentSession, newSession, 1);
            // For the live-wallpaper discover service, this case applies only when it is the new
            // session and its custom data starts with the byte 49. The interval stays 2 and mode 0
            // is set on advertiseOperator, which every session and the common path share.
            if (newSession && "com.vivo.livewallpaper.behaviorskylight.DISCOVER".equals(currentSession.getServiceId())
                    && adData[0] == 49) {
                interval = 2;
                advertiseOperator.setAdvertiseMode(0);
            }

            EasyLog.i(TAG, "startAdvertisingForCustomization isNewSession: "
                    + newSession + ", interval:" + interval);
            // interval can be reassigned above, so it is not effectively final. It is copied here
            // because the lambda below may only capture an effectively final variable.
            int finalAdMode = interval;
            // For each session the advertiser's current mode feeds buildCustomDataFor, the
            // resulting data feeds startCustomBroadcast, and the returned callback goes to
            // onCustomAdvertiseStarted. A failure reaches onCustomAdvertiseFailed, which clears
            // the flag and reports to the counter, and logCustomAdvertiseFailed also receives it.
            advertiseOperator.getAdvertiseMode().s0(currentAdMode ->
                    buildCustomDataFor(currentSession, currentAdMode))
                    .s0(advertiseData ->
                            startCustomBroadcast(finalAdMode, mgr, currentSession, advertiseData))
                    .n0(advertiseCallback ->
                            onCustomAdvertiseStarted(mgr, currentSession, advertiseCallback))
                    .j0(err ->
                            onCustomAdvertiseFailed(currentSession, proxyCallback, err))
                    .M1(
                            advertiseCallback ->
                                    onCustomAdvertiseCompleted(currentSession, proxyCallback, advertiseCallback),
                            err ->
                                    logCustomAdvertiseFailed(currentSession, err));

            EasyLog.i(TAG, "after setting, currentSession "
                    + "isAdvertising:" + currentSession.isAdvertising()
                    + ", hashcode:" + currentSession.hashCode());
            try {
                // Clears anything queued on the handler under this service id as the token. A
                // failure is only logged so the loop goes on to the next session.
                handler.removeCallbacksAndMessages(currentSession.getServiceId());
            } catch (Exception e) {
                EasyLog.e(TAG, "removeCallbacks advertiseTimeout Exception");
            }
        }
    }

    /**
     * The result depends only on isNewSession: 2 for a new session and 0 otherwise. Example:
     * restartAdvertising passes a non-null sessionStr, so the common path gets 2, while the
     * screen-off restart passes null and gets 0. version only changes the log text.
     */
    private int resolveInterval(
            AdvertiseSession session,
            boolean isNewSession,
            int version) {
        EasyLog.i(TAG, ", currentSession.getAdvertiseTimeOut(): " + session.getAdvertiseTimeOut()
                + ", currentSession: " + session.getServiceId()
                + ", isNewSession: " + isNewSession
                + ", advType: " + (version == 0 ? "AD_COMMON" : "AD_CUSTOM"));

        return isNewSession ? 2 : 0;
    }

    /**
     * Used when no session remains for the id. Only the stored callback mapping is dropped,
     * because there is no session flag to clear.
     */
    private void removeAdvertiseCallback(String sessionId, LeAdvertiseCallback advertiseCallback) {
        EasyLog.i(TAG, "stop advertising for customized2:"
                + sessionId + ", callback:" + advertiseCallback);
        advertiseSessionMgr.removeAdvertiseCallback(sessionId);
    }

    /**
     * Runs after a customized stop has succeeded. It drops the stored callback so
     * stopCustomizedAdvertising no longer sees it, and flags the session as not advertising so a
     * later start does not skip it.
     */
    private void stopCustomizedSession(String sessionId, LeAdvertiseCallback advertiseCallback, AdvertiseSession currentSession) {
        EasyLog.i(TAG, "stop advertising for customized1:"
                + sessionId + ", callback:" + advertiseCallback);

        advertiseSessionMgr.removeAdvertiseCallback(sessionId);
        currentSession.setAdvertising(false);
    }

    /**
     * Passes a platform AdvertiseCallback straight to the advertiser without touching any session
     * or stored callback, and only logs the result.
     */
    public void stopOriginalAdvertising(AdvertiseCallback advertiseCallback) {
        EasyLog.i(TAG, "stopOriginalAdvertising callback:" + advertiseCallback);

        advertiseOperator.stopOriginalAdvertising(advertiseCallback)
                .X0(LeDiscoveryProxy::onStopOriginalSuccess, LeDiscoveryProxy::onStopOriginalError);
    }

    /**
     * Starts an advertisement from caller-built platform settings and data, bypassing sessions,
     * auth and user checks, and only logs the outcome.
     */
    public void startOriginalAdvertising(AdvertiseSettings adSettings, AdvertiseData fadData,
                                         AdvertiseData fsrData, AdvertiseCallback advertiseCallback) {
        EasyLog.i(TAG, "startOriginalAdvertising");
        advertiseOperator.startOriginalAdvertising(adSettings, fadData, fsrData, advertiseCallback)
                .X0(LeDiscoveryProxy::onOriginalAdvertiseCompleted,
                        LeDiscoveryProxy::onOriginalAdvertiseError);
    }

    public void releaseResources() {
    }

    /**
     * Builds one stop for every customized callback the manager holds. With none stored, it
     * returns a completable that completes at once, so callers can chain it unconditionally.
     */
    private com.vivo.handoff.core.jg.a stopCustomizedAdvertising() {
        if (advertiseSessionMgr.getAdvertiseCallbacks().size() == 0) {
            EasyLog.i(TAG, "stopCustomizedAdvertising: advertiseCallbacks size is null.");
            return com.vivo.handoff.core.jg.a.E(com.vivo.handoff.core.jg.c::onComplete);
        }

        // A snapshot is iterated, so removing entries from the manager inside
        // emitStopAdvertisingCallbacks does not alter the map being walked.
        Map<String, LeAdvertiseCallback> advertiseCallbacks = new HashMap<>(advertiseSessionMgr.getAdvertiseCallbackMap());
        // Each callback emitted by emitStopAdvertisingCallbacks is mapped to its own stop through
        // buildExitCompletable. Emission uses BackpressureStrategy.BUFFER, so no emitted callback
        // is dropped.
        return m.<LeAdvertiseCallback>G1(emitter -> emitStopAdvertisingCallbacks(advertiseCallbacks, emitter), BackpressureStrategy.BUFFER)
                .a1(exitAdvertiseCallback -> buildExitCompletable(exitAdvertiseCallback));
    }

    /**
     * Builds and starts a single advertisement covering all common sessions, completing sink on
     * success or failing it on error. An empty list stops the current common advertisement and
     * fails sink, so callers of version 0 or 2 see a failure even though the stop was requested.
     */
    private void startCommonAdvertisingFor(List<AdvertiseSession> commonSessions, String sessionStr,
                                           int advertiseVersion, com.vivo.handoff.core.jg.c sink) throws Throwable {
        if (commonSessions.isEmpty()) {
            advertiseOperator.stopAdvertising(commonCallback)
                    .X0(LeDiscoveryProxy::onStartCommonSuccess, LeDiscoveryProxy::onStartCommonError);
            sink.onError(new RuntimeException("commonSessions is Empty, skip advertise"));
            return;
        }

        // Here any non-null sessionStr counts as a new session, unlike the per-service-id match on
        // the customized path.
        boolean newSession = sessionStr != null;
        AdvertiseSession currentSession = commonSessions.get(0);
        // oldInterval is read only for the log line. The interval actually used comes from
        // resolveInterval.
        int oldInterval = currentSession.getAdvertiseMode();
        int newInterval = resolveInterval(currentSession, newSession, 0);
        EasyLog.i(TAG, "startAdvertisingForCommon getAdvertiseMode interval: "
                + newInterval + ", oldInterval=" + oldInterval);
        // The advertiser's current mode feeds buildCommonData, and all common sessions' data then
        // feeds startCommonBroadcast with newInterval. onCommonAdvertiseStarted stores the new
        // callback and flags the sessions, and sink is finished by the completed or failed
        // handler.
        advertiseOperator.getAdvertiseMode()
                .s0(currentMode -> buildCommonData(commonSessions, currentMode))
                .s0(mAdvertiseData -> startCommonBroadcast(newInterval, mAdvertiseData))
                .n0(advertiseCallback -> onCommonAdvertiseStarted(advertiseVersion,
                        commonSessions, advertiseCallback))
                .M1(advertiseCallback -> onCommonAdvertiseCompleted(sink, advertiseCallback),
                        err -> onCommonAdvertiseFailed(advertiseVersion, sink, err));
        try {
            // Only the first common session's service id is used as the handler token, so messages
            // queued under other common sessions' ids stay.
            handler.removeCallbacksAndMessages(currentSession.getServiceId());
        } catch (Exception e) {
            EasyLog.e(TAG, "startAdvertisingForCommon "
                    + "removeCallbacks advertiseTimeout Exception");
        }
    }

    private v0<List<AdvertiseData>> buildCommonData(List<AdvertiseSession> commonSessions, Integer mode) {
        return buildCommonAdvertiseData(mode, commonSessions);
    }

    private v0<List<AdvertiseData>> buildCommonAdvertiseData(Integer advertiseMode,
                                                             List<AdvertiseSession> sessions) {
        return p0.S(emitter -> emitCommonAdvertiseData(advertiseMode, sessions, emitter));
    }

    private v0<List<AdvertiseData>> buildCustomAdvertiseData(Integer advertiseMode,
                                                             List<AdvertiseSession> sessions) {
        return p0.S(emitter -> emitCustomAdvertiseData(advertiseMode, sessions, emitter));
    }

    /**
     * The first data element is always passed, and the second only when the builder produced more
     * than one, otherwise null. Advertise type 0 is passed along with the current commonCallback.
     */
    private v0<LeAdvertiseCallback> startCommonBroadcast(int interval, List<AdvertiseData> lists) {
        return advertiseOperator.startAdvertising(interval, lists.get(0),
                lists.size() > 1 ? lists.get(1) : null, commonCallback, 0, "通用广播");
    }

    /**
     * Replaces commonCallback with the one the advertiser returned, so the next stop targets the
     * running advertisement. All common sessions are flagged as advertising, and the config's
     * current version is recorded as the last one used.
     */
    private void onCommonAdvertiseStarted(int version, List<AdvertiseSession> sessions, LeAdvertiseCallback callback) {
        EasyLog.i(TAG, "startAdvertisingForCommon for common: Success. "
                + "advertiseVersion = " + version + " old callback:"
                + commonCallback + ", new callback:" + callback);
        commonCallback = callback;
        for (AdvertiseSession waitStart : sessions) {
            waitStart.setAdvertising(true);
        }

        AdvertiseConfig.setLastAdvertiseVersion(AdvertiseConfig.getAdvertiseVersion());
    }

    /**
     * Reports the GATT server as on before completing sink, so the listener is told before the
     * caller's success callback runs.
     */
    private void onCommonAdvertiseCompleted(com.vivo.handoff.core.jg.c sink, LeAdvertiseCallback callback) {
        EasyLog.i(TAG, "startAdvertisingForCommon for common completed.");
        notifyGattServerState(true);
        sink.onComplete();
    }

    /**
     * Runs only after a full stop through the empty-session path, so a later start passes null as
     * the common callback.
     */
    private void clearCommonCallback() {
        commonCallback = null;
    }

    /**
     * Builds the data for all common sessions at once, and emits whatever list the builder returns
     * without checking it.
     */
    private static void emitCommonAdvertiseData(Integer mode, List<AdvertiseSession> comS,
                                                r0<List<AdvertiseData>> emitter) throws Throwable {
        List<AdvertiseData> advertiseData = AdvertiseDataBuilder.getInstance().buildCommon(mode, comS);
        emitter.onSuccess(advertiseData);
    }

    private static void onStartCommonSuccess() {
        EasyLog.i(TAG, "startAdvertisingForCommon success");
    }

    private static void onStartCommonError(Throwable err) {
        EasyLog.i(TAG, "startAdvertisingForCommon error:" + err.toString());
    }

    /**
     * Forwards the error to sink so startCommonAdvertising's error handler reports it to the
     * caller's callback.
     */
    private static void onCommonAdvertiseFailed(int advertiseVersion,
                                                com.vivo.handoff.core.jg.c sink, Throwable err) throws Throwable {
        EasyLog.e(TAG, "startAdvertisingForCommon failed. advertiseVersion = " + advertiseVersion, err);
        sink.onError(err);
    }

    /**
     * Wraps the single session in a one-element list so the shared custom-data builder can be
     * reused per session.
     */
    private v0<List<AdvertiseData>> buildCustomDataFor(AdvertiseSession currentSession, Integer advertiseMode) throws Throwable {
        return buildCustomAdvertiseData(advertiseMode, new ArrayList<AdvertiseSession>() {
            { add(currentSession); }
        });
    }

    /**
     * Passes the callback already stored for this service id, or null if none. Advertise type 1 is
     * sent together with the service id.
     */
    private v0<LeAdvertiseCallback> startCustomBroadcast(int finalAdMode, AdvertiseSessionManager mgr,
                                                         AdvertiseSession currentSession,
                                                         List<AdvertiseData> advertiseData) {
        return advertiseOperator.startAdvertising(
                finalAdMode,
                advertiseData.get(0),
                advertiseData.size() > 1 ? advertiseData.get(1) : null,
                mgr.getAdvertiseCallback(currentSession.getServiceId()),
                1,
                currentSession.getServiceId());
    }

    /**
     * If the advertiser returned a different callback than the stored one, the old advertisement
     * is stopped so two advertisements for the same service do not both stay running. The new
     * callback is then stored and the session flagged as advertising.
     */
    private void onCustomAdvertiseStarted(AdvertiseSessionManager mgr,
                                          AdvertiseSession currentSession,
                                          LeAdvertiseCallback callback) {
        LeAdvertiseCallback oldCallback = mgr.getAdvertiseCallback(currentSession.getServiceId());
        EasyLog.i(TAG, "doOnSuccess currentSession: " + currentSession
                + ", new callback" + callback + ", old callback:" + oldCallback);
        if (oldCallback != null && callback != oldCallback) {
            advertiseOperator.stopAdvertising(oldCallback)
                    .X0(() -> logStopCustomized(currentSession, oldCallback),
                            LeDiscoveryProxy::logStopCustomizedError);
        }
        // Stored before the stop of the old callback finishes, so the manager always points at the
        // newest advertisement.
        mgr.putAdvertiseCallback(currentSession.getServiceId(), callback);
        EasyLog.i(TAG, "startAdvertising for customized session "
                + currentSession.getServiceId() + ": Success. callback:" + callback);
        currentSession.setAdvertising(true);
    }

    /**
     * Each completed session counts once toward the counter and reports the GATT server as on.
     * With several sessions the listener is therefore told several times.
     */
    private void onCustomAdvertiseCompleted(AdvertiseSession currentSession,
                                            Callbacks.ResultCallback proxyCallback, LeAdvertiseCallback callback) {
        EasyLog.i(TAG, "startAdvertising for customized session "
                + currentSession + " completed.");
        proxyCallback.onSuccess();
        notifyGattServerState(true);
    }

    private static void logCustomAdvertiseFailed(AdvertiseSession currentSession, Throwable err) {
        EasyLog.e(TAG, "startAdvertising for customized session "
                + currentSession + " failed.", err);
    }

    private static void logStopCustomized(AdvertiseSession currentSession, LeAdvertiseCallback callback) {
        EasyLog.i(TAG, "stop advertising for customized:"
                + currentSession.getServiceId() + ", exitAdvertiseCallback:"
                + callback);
    }

    /**
     * Clears the flag so a later start retries this session, and counts the failure against the
     * wrapped callback.
     */
    private static void onCustomAdvertiseFailed(AdvertiseSession currentSession,
                                                Callbacks.ResultCallback proxyCallback,
                                                Throwable err) {
        EasyLog.e(TAG, "startAdvertising for customized session "
                + currentSession + " failed.", err);
        currentSession.setAdvertising(false);
        proxyCallback.onFailure(err);
    }

    private static void logStopCustomizedError(Throwable err) {
        EasyLog.i(TAG, "stopAdvertising customized error:" + err.toString());
    }

    private static void onCustomStopError(Throwable err) {
        EasyLog.e(TAG, "stopCustomizedAdvertising11 err:" + err.getMessage());
    }

    private static void logStopCustomized2Success() {
        EasyLog.e(TAG, "stopCustomizedAdvertising11 onSuccess");
    }

    /**
     * Fails the emitter when the builder returns null or an empty list. startCustomBroadcast reads
     * index 0, so only a non-empty list is passed on.
     */
    private static void emitCustomAdvertiseData(Integer mode,
                                                List<AdvertiseSession> customS,
                                                r0<List<AdvertiseData>> emitter) throws Throwable {
        List<AdvertiseData> advertiseData = AdvertiseDataBuilder.getInstance().buildCustom(mode, customS);
        if (advertiseData == null || advertiseData.size() < 1) {
            emitter.onError(new IllegalStateException("广播数据生成异常"));
            return;
        }

        emitter.onSuccess(advertiseData);
    }

    /**
     * Both the argument and its service ids come from the caller. A null or empty list only logs.
     */
    private void addAdvertisePackageNames(List<AdvertiseSession> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            EasyLog.i(TAG, "addAdvertisePackageNames, sessions is empty.");
            return;
        }

        for (AdvertiseSession session : sessions) {
            advertiseSessionMgr.addAdvertisePackageName(session.getServiceId(), session.getPackageName());
        }
    }

    /**
     * Like the cache replay in startScanning, it reports success first and runs under lock. Here
     * every qualifying cached device is notified, and the stored record lists are passed as they
     * are, without copying or resetting reported.
     */
    private void resendCachedDevices(Callbacks.ResultCallback callback, int version) {
        synchronized (lock) {
            callback.onSuccess();
            Map<String, ScanDevice> mFinds = App.getInstance().getDeviceCache().getDevices();
            ServiceRecordManager serviceRecordMgr = ServiceRecordManager.getInstance();
            if (mFinds != null) {
                for (ScanDevice scanDevice : mFinds.values()) {
                    if (scanDevice != null
                            && !TextUtils.isEmpty(scanDevice.getDeviceId())
                            && serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId()) != null
                            && serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId()).size() > 0) {
                        List<ServiceRecord> serviceRecordList = serviceRecordMgr.getServiceRecords(scanDevice.getDeviceId());
                        ServiceFoundNotifier.notifyFound(serviceRecordList, scanDevice, -1);
                    }
                }
            }
        }
    }

    /**
     * Builds three filters, and a device matching any one of them passes: one on manufacturer
     * data, one on the system service UUID and one on the app service UUID.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> filters = new ArrayList<>();
        // With data and mask both -128, Android's ScanFilter compares only the top bit of the
        // first manufacturer-data byte for id 2103.
        ScanFilter.Builder builder = new ScanFilter.Builder()
                .setManufacturerData(2103,
                        new byte[]{-128},
                        new byte[]{-128});
        ScanFilter.Builder sysBuilder = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(BleUuids.SYSTEM_SERVICE_UUID.toString()));
        ScanFilter.Builder appBuilder = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(BleUuids.APP_SERVICE_UUID.toString()));

        filters.add(builder.build());
        filters.add(sysBuilder.build());
        filters.add(appBuilder.build());
        return filters;
    }

    private static void onStopOriginalSuccess() {
        EasyLog.i(TAG, "stopOriginalAdvertising success.");
    }

    private static void onStopOriginalError(Throwable err) {
        EasyLog.e(TAG, "stopOriginalAdvertising error:" + err.toString());
    }

    /**
     * Reports to the caller first and logs after. These overloads take a callback, unlike the
     * log-only overloads with the same names.
     */
    private static void onStartCommonSuccess(Callbacks.ResultCallback callback) {
        callback.onSuccess();
        EasyLog.e(TAG, "startCommonAdvertising onSuccess");
    }

    private static void onStartCommonError(Callbacks.ResultCallback callback, Throwable err) {
        callback.onFailure(err);
        EasyLog.e(TAG, "startCommonAdvertising err:" + err.getMessage());
    }

    private static void onStopAdvertisingSuccess() {
        EasyLog.i(TAG, "stop advertising success.");
    }

    private static void onStopAdvertisingError(Throwable err) {
        EasyLog.i(TAG, "stop advertising error:" + err.toString());
    }

    private static void onOriginalAdvertiseCompleted() {
        EasyLog.i(TAG, "startOriginalAdvertising completed");
    }

    private static void onOriginalAdvertiseError(Throwable err) {
        EasyLog.e(TAG, "startOriginalAdvertising error:" + err.toString());
    }

    /**
     * Runs when the stop flow is subscribed. Each stored callback is emitted for stopping and
     * removed from the manager right away, before its stop has finished. Afterwards every type-1
     * session is flagged as not advertising, so later starts do not skip them.
     */
    private void emitStopAdvertisingCallbacks(Map<String, LeAdvertiseCallback> advertiseCallbacks,
                                              com.vivo.handoff.core.jg.o<LeAdvertiseCallback> emitter) throws Throwable {
        if (advertiseCallbacks == null || advertiseCallbacks.isEmpty()) {
            EasyLog.i(TAG, "advertiseCallbackMap is empty.");
            emitter.onComplete();
            return;
        }

        for (Map.Entry<String, LeAdvertiseCallback> entry : advertiseCallbacks.entrySet()) {
            EasyLog.i(TAG, "ready to stop advertising for " + entry.getKey()
                    + ", callback" + entry.getValue());
            // Emitting before removing keeps the callback value in hand. The entry comes from the
            // snapshot, so removal here does not disturb the loop.
            emitter.onNext(entry.getValue());
            advertiseSessionMgr.removeAdvertiseCallback(entry.getKey());
        }

        // Type-1 sessions without a stored callback are cleared too. Common sessions keep their
        // flags.
        List<AdvertiseSession> sessions = advertiseSessionMgr.getSessions();
        for (AdvertiseSession session : sessions) {
            if (session.getAdvertiseType() == 1) {
                session.setAdvertising(false);
            }
        }

        emitter.onComplete();
    }

    /**
     * Returns the advertiser's stop for one callback. stopCustomizedAdvertising combines one of
     * these per stored callback.
     */
    private com.vivo.handoff.core.jg.g buildExitCompletable(LeAdvertiseCallback exitAdvertiseCallback) throws Throwable {
        return advertiseOperator.stopAdvertising(exitAdvertiseCallback);
    }

    private static void logStopSessionError(Throwable err) throws Throwable {
        EasyLog.i(TAG, "stopAdvertising error:" + err.toString());
    }

    private static void logStopSessionFailure(Throwable err) throws Throwable {
        EasyLog.i(TAG, "stopAdvertising error:" + err.toString());
    }

    /**
     * Synchronized on this instance, so concurrent startAdvertising calls deliver session lists to
     * the listener one at a time.
     */
    private synchronized void notifySessionsUpdated(List<AdvertiseSession> sessions) {
        listener.onSessionsChanged(sessions);
    }

    private void notifyAdvertiseReset() {
        listener.onAdvertiseReset();
    }

    /**
     * true is reported after a common or customized start completes. false is reported on pause,
     * and on the empty-session stop when the connect manager reports idle.
     */
    private void notifyGattServerState(boolean hasAdvertise) {
        listener.onGattServerStateChanged(hasAdvertise);
    }

    /**
     * Invoked through EventBus, for which the constructor registers this object. A lost record is
     * routed to the first type-0 discovery session with the same service id, and only that session
     * gets onServiceLost with the record's device id.
     */
    @Subscribe
    public void onServiceRecordLost(ServiceRecordLostEvent serviceRecordLostEvent) {
        EasyLog.d1001(TAG, "onServiceRecordLost");
        ServiceRecord serviceRecord = serviceRecordLostEvent.getServiceRecord();
        if (serviceRecord == null) {
            EasyLog.d1001(TAG, "onServiceRecordLost serviceRecord == null");
            return;
        }

        // Only sessions returned for type 0 are searched. A record whose service id matches none
        // of them is dropped.
        List<DiscoverySession> sessions =
                DiscoveryManager.getInstance().getSessionManager().getSessionsByType(0);
        for (DiscoverySession session : sessions) {
            EasyLog.d1001(TAG, "!onServiceRecordLost notifyScanOnLost");
            if (TextUtils.equals(session.getServiceId(), serviceRecord.getServiceId())) {
                session.onServiceLost(serviceRecord.getDeviceId());
                break;
            }
        }
    }

    /**
     * Posts to handlerThread, so dispatch runs on that thread in arrival order and not on the
     * caller's thread.
     */
    @Override
    public void onServiceRecord(ServiceRecord serviceRecord) {
        handler.post(() -> dispatchServiceRecord(serviceRecord));
    }

    private static void dispatchServiceRecord(ServiceRecord serviceRecord) {
        ServiceRecordDispatcher.dispatch(serviceRecord);
    }

    /**
     * Implemented by the owner passed to the constructor. This class calls onSessionsChanged
     * before each start and onGattServerStateChanged on start completion or stop. All three
     * methods are called on a listener that must be non-null.
     */
    public interface SessionListener {
        void onSessionsChanged(List<AdvertiseSession> sessions);
        void onGattServerStateChanged(boolean enabled);
        void onAdvertiseReset();
    }
}
