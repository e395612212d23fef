package com.vivo.obvezo.ble.discovery;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.obvezo.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectSessionInfo;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.event.MarkerEvent;
import com.vivo.connbase.util.JsonUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

    private static final UUID SERVICE_UUID = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    /**
     * Client requests are written to this characteristic, and the server answers on
     * CIPHER_CHARACTERISTIC_UUID.
     */
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    AdvertiseCallback advertiseCallback;
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    private final Context context;
    private final AdvertiseController advertiseController;
    private AdvertiseManager sessionStore;
    private AlarmManager alarmManager;
    private BluetoothRegistry connectionListener;
    private ConnectManager connectionManager;
    private DeviceCache advertiseData;
    private List<DiscoverySession> services;
    private Handler handler;
    private AuthInfo connectRequest;
    /**
     * Set when the GATT server should be stopped later instead of immediately.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private Map<String, byte[]> pendingData = new HashMap<>();
    private boolean createGoAsClient;
    /**
     * Fair, with one permit: at most one short connection is set up at a time.
     */
    private final Semaphore shortConnSemaphore = new Semaphore(1, true);
    /**
     * Passed to onSwitchLayer. Stays -1 unless set elsewhere.
     */
    private int goIntent = -1;
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // On timeout, the scan is stopped and then restarted with argument 0.
            LeDiscoveryUseCaseImpl.this.stopScan();
            LeDiscoveryUseCaseImpl.this.restartScan(0);
        }
    };

    @Override
    public void notifyP2pSwitchSuccess(final String sd, final String dd, boolean asServer){
        ConnLog.info("LeDiscoveryUseCaseImpl", "notifyRemoteCallSwitchP2pSuccess sd=" + sd + ", dd=" + dd
            + ", asServer=" + asServer);
        // The message carries sd and this device's own id.
        String message = MessageUtils.generateCallP2pSuccessMessage(sd,
            App.getInstance().getDeviceId_2()).toString();
        io.reactivex.rxjava3.core.Completable cp;
        if(asServer) {
            // As server, the message is written to the remote device on the cipher characteristic.
            // As client, it is written to the client-write characteristic of the stored GATT.
            // Either way a connection for dd must exist in the connection manager.
            cp = gattServer.writeCharacteristic(
                connectionManager.getResult(0, dd).getDevice(),
                SERVICE_UUID, CIPHER_CHARACTERISTIC_UUID,
                message.getBytes(StandardCharsets.UTF_8));
            cp.b(
                () -> ConnLog
                    .info("LeDiscoveryUseCaseImpl", "Gatt server notifyRemoteCallSwitchP2pSuccess, notifyChanged success"),
                throwable -> ConnLog
                    .error("LeDiscoveryUseCaseImpl", "Gatt server notifyChanged error:" + throwable.getMessage()));
        }else{
            cp = gattClient.writeCharacteristic(connectionManager.getResult(0, dd).getGatt(),
                CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8));
            cp.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).b(
                () -> ConnLog.info("LeDiscoveryUseCaseImpl", "Gatt Client notifyRemoteCallSwitchP2pSuccess, writeCharacteristic success"),
                throwable -> ConnLog.error("LeDiscoveryUseCaseImpl", "Gatt client notifyRemoteCallSwitchP2pSuccess error:" + throwable.getMessage()));
        }
    }

    @Override
    public void sendMessage(String sd, String dd, boolean asServer, String type, Object data,
        DiscoveryEngine.ResultCallback callback) {
        String msg = buildMessage(sd, type, data);
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage:" + msg);
        sendMessage(dd, asServer, callback, msg);
    }

    @Override
    public void setServiceHandlers(List<DiscoverySession> sessionList) {
        this.services = sessionList;
    }

    public void handleServiceRecordMatch(List<ServiceRecord> serviceRecords, Device device,
        boolean isSameAccount) {
        ConnLog.debug("LeDiscoveryUseCaseImpl", "handleServiceRecordMatch, device=" + device + ", serviceRecords=" + serviceRecords
            + ", isSameOpenId=" + isSameAccount);
        List<ServiceRecord> matchedRecords = new ArrayList<>();
        matchedRecords.addAll(serviceRecords);
        // The records are copied into a new list first, and that copy is what is iterated.
        for (ServiceRecord serviceRecord : matchedRecords) {
            // services must already be set through setServiceHandlers.
            for (DiscoverySession session : services) {
                ScanOptions option = session.getScanOptions();
                if(option != null) {
                    // Sessions that check the account skip devices from another account entirely,
                    // including the match call. Sessions without scan options are always matched.
                    if(option.isCheckAccount() && !isSameAccount) {
                        continue;
                    }
                    device.putValue(session.getServiceId(), option.getStrategy(), "temp_name");
                }
                session.matchServiceRecord(serviceRecord, device, isSameAccount);
            }
        }
    }

    @Override
    public void startAdvertising(List<AdvertiseSession> advertisingSessions,
        DiscoveryEngine.ResultCallback callback, int advertisingMode) {
        int appAuthStatus = Settings.Global.getInt(App.getInstance().getContentResolver(),
            "app_auth_status", 0);
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising appAuthStatus=" + appAuthStatus);
        // A missing or zero app_auth_status setting stops here without calling the callback.
        if (appAuthStatus == 0) {
            return;
        }

        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising sessions=" + advertisingSessions + ", action type:" + advertisingMode);
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            callback.onFailure(new IllegalStateException("Bluetooth is disabled, skip advertise."));
            return;
        }
        // A null or empty list means stop everything: original and customized advertising are
        // stopped, and pendingData is cleared.
        if (advertisingSessions == null || advertisingSessions.isEmpty()) {
            advertiseController.stopOriginalAdvertising(advertiseCallback)
                .b(stopCustomizedAdvertising())
                .b(io.reactivex.rxjava3.core.Completable.create(e -> {
                    pendingData.clear();
                    e.onComplete();
                }))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).b(callback::onSuccess, callback::onFailure);
            // While the connection manager holds a connection in state 0 or 2, the GATT server is
            // only marked for a later stop through the started flag. Otherwise it is reset now.
            if(connectionManager.containsState(new int[]{0, 2})) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "Mark gatt server need to be stop in the future.");
                started.set(true);
            }else{
                resetGattServer();
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising sessions is null, return");
            return;
        }
        // The user check comes after the stop-all branch, so stopping works for any user, but
        // starting only works for the current one.
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "it is not my user, do nothing.");
            return;
        }
        for(AdvertiseSession session : advertisingSessions) {
            // Sessions started here are marked permanent, and stopAdvertising only acts on
            // permanent sessions.
            session.setPermanent(true);
        }
        prepareSessions(advertisingSessions);
        checkSessions(advertisingSessions);
        List<List<AdvertiseSession>> twoDimensionList = splitSessionsByType(advertisingSessions);
        // Mode 0 advertises common sessions (index 0) and mode 1 advertises customized sessions
        // (index 1). Any other mode advertises customized sessions only after the common ones have
        // finished.
        if (advertisingMode == 0) {
            startAdvertisingForCommon(twoDimensionList.get(0), callback)
                .b(
                    () -> {
                    },
                    throwable -> ConnLog
                        .error("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon err:" + throwable.getMessage()));
        } else if (advertisingMode == 1) {
            if(twoDimensionList.get(1).size() > 0) {
                startAdvertisingForCustomization(twoDimensionList.get(1), callback);
            }else{
                // Mode 1 with no customized sessions fails instead of advertising nothing.
                callback.onFailure(new RuntimeException("customSessions is Empty, skip advertise"));
            }
        } else {
            startAdvertisingForCommon(twoDimensionList.get(0), callback)
                .c(() -> {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon finished.");
                    startAdvertisingForCustomization(twoDimensionList.get(1), callback);
                })
                .b(
                    () -> {
                    },
                    throwable -> ConnLog
                        .error("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon err:" + throwable.getMessage()));
        }
    }

    public void pauseAdvertising() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "pauseAdvertising");
        ConnLog.info("LeDiscoveryUseCaseImpl", "post StopGattServerEvent");
        // started is set before the marker event is posted, so it is already set when the event is
        // posted.
        started.set(true);
        EventBus.getDefault().post(new MarkerEvent());

        AdvertiseManager m = App.getInstance().getAdvertiser();
        // Advertising is only stopped when the advertiser has pending sessions.
        if(m != null && m.getPendingSessions() != null && m.getPendingSessions().size() > 0) {
            advertiseController.stopOriginalAdvertising(advertiseCallback).b(stopCustomizedAdvertising()).b(
                ()-> ConnLog.info("LeDiscoveryUseCaseImpl", "stop advertising success."),
                throwable -> ConnLog.info("LeDiscoveryUseCaseImpl", "stop advertising error:" + throwable.toString())
            );
        }else{
            ConnLog.info("LeDiscoveryUseCaseImpl", "no Advertising when pause");
        }
    }

    @Override
    public void notifyP2pGroupCreating(int result) {
        ConnectSessionInfo connectSessionInfo = connectionManager.getSessionInfo();
        // Nothing is sent without current session info. The message pairs result with code 501.
        if(connectSessionInfo != null){
            String message = MessageUtils.generateSwitchLayerMessage(
                connectSessionInfo.getSessionId(), result, 501).toString();
            gattServer.writeCharacteristic(connectionManager.getResult(0, connectSessionInfo.getDeviceId()).getDevice(),
                SERVICE_UUID, CIPHER_CHARACTERISTIC_UUID,
                message.getBytes(StandardCharsets.UTF_8)).b(
                    () -> {},
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "onP2PGroupCreating error:" + throwable.getMessage())
                );
        }
    }

    @Override
    public void stopAdvertising(final String sd) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising sd = " + sd);
        if(TextUtils.isEmpty(sd)){
            return;
        }
        AdvertiseSession s = sessionStore.findSession(sd);
        if(s == null){
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is empty, do nothing.");
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + s + ", isAdvertising:" + s.isPermanent() + ", channel:" + s.getAdvertiseChannel());
        if(s == null || !s.isBleChannel()){
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is null or not in ble channel, do nothing");
            return;
        }
        // Non-permanent sessions are left alone. Only sessions started through startAdvertising
        // are stopped here.
        if(!s.isPermanent()) {
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session =" + s.toString());
        AlarmManager.OnAlarmListener advertiseTimeoutListener = sessionStore.getAlarm(sd);
        ConnLog.info("LeDiscoveryUseCaseImpl", "removed advertiseTimeoutListener:" + advertiseTimeoutListener);
        // The session's timeout alarm is cancelled first, so it cannot fire for a session that is
        // already stopped.
        if (advertiseTimeoutListener != null) {
            alarmManager.cancel(advertiseTimeoutListener);
        }
        // A strategy 1 session is stopped on its own, using the callback stored under its id.
        if(s.getStrategy() == 1){
            advertiseController.stopOriginalAdvertising(sessionStore.getCallback(s.getSessionId2()))
                .b(
                    ()-> sessionStore.getCallbackForId(s.getSessionId2()),
                    throwable -> ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising error:" + throwable.toString()));
        }else {
            List<AdvertiseSession> aSessions = sessionStore.getAdvertisingSessions();
            boolean isRemoved = aSessions.remove(s);
            ConnLog.info("LeDiscoveryUseCaseImpl", "removed adv session:" + isRemoved);
            // Any other strategy restarts advertising in mode 0 with the remaining sessions. If
            // none remain, this goes through the stop-all branch of startAdvertising, and the
            // app_auth_status gate applies.
            startAdvertising(aSessions, new DiscoveryEngine.ResultCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "stopAdvertising failed:" + throwable.toString());
                }

                @Override
                public void onSuccess() {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising success:" + sd);
                }
            }, 0);
        }
    }

    @Override public void disconnectDevice(final String serviceId, final String deviceId) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect serviceId=" + serviceId + ", deviceId=" + deviceId);
        // For a session matching state 0, the disconnect is handled locally and the other side is
        // told. Otherwise a regular disconnect is done.
        if(connectionManager.matchesSession(0,
            deviceId, serviceId)){
            ConnLog.debug("LeDiscoveryUseCaseImpl", "disconnect1 sd = " + serviceId + "dd = " + deviceId);
            handlerFakeDisconnect(deviceId, serviceId);
            notifyDisconnectOnOtherSide(deviceId, serviceId);
        }else{
            ConnLog.debug("LeDiscoveryUseCaseImpl", "disconnect2 sd = " + serviceId + "dd = " + deviceId);
            handlerDisconnect(deviceId, serviceId);
        }
    }

    @Override
    public void rejectConnectionWithReason(String serviceId, String deviceId, int reason) {
        // The auth timeout is removed first, so the timer cannot report a second failure (code 2)
        // after this rejection (code 1).
        removeTimeoutTask(deviceId, serviceId);
        ConnectionSession session = connectionManager
            .openSession(deviceId, serviceId);
        if(session == null){
            ConnLog.error("LeDiscoveryUseCaseImpl", "rejectConnection failed cause connection session is null for "
                + deviceId + " and " + serviceId);
            return;
        }
        // Same as rejectConnection, but the failure carries the caller's reason.
        notifyAuthFailure(deviceId, serviceId, 1, Integer.valueOf(reason));
    }

    @Override public void rejectConnection(final String serviceId, final String deviceId) {
        removeTimeoutTask(deviceId, serviceId);
        ConnectionSession session = connectionManager
            .openSession(deviceId, serviceId);
        if(session == null){
            ConnLog.error("LeDiscoveryUseCaseImpl", "rejectConnection failed cause connection session is null for "
                + deviceId + " and " + serviceId);
            return;
        }
        notifyAuthFailure(deviceId, serviceId, 1, null);
    }

    @Override public void switchTransferLayer(final String sd, final String deviceId, final int dataAmount) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "switchTransferLayer sd=" + sd + ", td=" + deviceId + ", dataAmount=" + dataAmount);
        ConnectionSession session = connectionManager
            .openSession(deviceId, sd);
        ConnLog.info("LeDiscoveryUseCaseImpl", "already created session");
        // If the session is already at the requested amount, the peer is notified again and
        // nothing switches.
        if(session.getDataAmount() == dataAmount){
            ConnLog.info("LeDiscoveryUseCaseImpl", "already switched to dataAmount:" + dataAmount);
            notifySwitchTransferLayer(session, dataAmount);
            return;
        }
        // Only dataAmount 1 is handled. Any other differing value does nothing.
        if (dataAmount == 1){
            if(session.getSwitchLayerCallback() == null){
                ConnLog.warn("LeDiscoveryUseCaseImpl", "getSwitchLayerCallback is null");
                return;
            }
            // The callback path is taken by the server when createGoAsClient is false, and by the
            // client when it is true. The other two combinations fall through to
            // notifySwitchTransferLayer.
            if(session.isAsServer()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "as server");
                ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient06 : " + createGoAsClient);
                if (!createGoAsClient) {
                    // The session key is set before onSwitchLayer, which receives goIntent (-1
                    // unless changed).
                    connectionManager.setSessionKey(session.getDeviceId(), session.getServiceId());
                    session.getSwitchLayerCallback().onSwitchLayer(goIntent);
                    return;
                }
            }else{
                ConnLog.info("LeDiscoveryUseCaseImpl", "as client");
                ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient01 : " + createGoAsClient);
                if(createGoAsClient){
                    connectionManager.setSessionKey(session.getDeviceId(), session.getServiceId());
                    session.getSwitchLayerCallback().onSwitchLayer(goIntent);
                    return;
                }
            }
            notifySwitchTransferLayer(session, dataAmount);
        }
    }

    @Override
    public void requestShortConnection(@io.reactivex.rxjava3.annotations.Nullable String dd, String macAddress) {
        if(connectionListener.isConnecting(dd)){
            ConnLog.info("LeDiscoveryUseCaseImpl", "short connection request for " + dd
                + " has alerady been created.");
            return;
        }
        if(App.getInstance().getCapabilityHelper().isSupported(dd)){
            ConnLog.info("LeDiscoveryUseCaseImpl", dd + " is already in device cache.");
            return;
        }
        try {
            ConnLog.info("LeDiscoveryUseCaseImpl", "wait for mShortConnSemaphore start with dd:" + dd);
            // The fair, single-permit semaphore runs short connections one at a time, in arrival
            // order. Every path that holds the permit releases it: both early returns below, a
            // successful connect, and a failed connect. If acquire is interrupted, no permit is
            // held, so none is released.
            shortConnSemaphore.acquire();
            ConnLog.info("LeDiscoveryUseCaseImpl", "wait for mShortConnSemaphore end with dd:" + dd);
            // Re-checked after the permit is acquired: another request for the same dd may have
            // started while this thread waited, so only the first one goes on to connect.
            if(connectionListener.isConnecting(dd)){
                ConnLog.info("LeDiscoveryUseCaseImpl", "after waiting, short connection request for " + dd
                    + " has alerady been created.");
                shortConnSemaphore.release();
                ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 1 for dd " + dd);
                return;
            }
            if(advertiseData.containsId(dd)){
                ConnLog.info("LeDiscoveryUseCaseImpl", "after waiting, " + dd + " is already in device cache.");
                shortConnSemaphore.release();
                ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 2 for dd:" + dd);
                return;
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "it's ready to short connect for dd:" + dd);
            // dd is marked as connecting before the connect starts, so concurrent callers back off
            // at the isConnecting checks.
            connectionListener.addConnecting(dd);
            gattClient.connect(context, macAddress).b(
                gattEntry -> {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "short connected, assign gatt client. " + dd);
                    // The permit is released as soon as the link is up, not when the device info
                    // arrives, so the next short connection can start while this one is still
                    // reading.
                    shortConnSemaphore.release();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 3 for dd:" + dd);
                    BluetoothGatt gattConn = gattEntry.getKey();
                    connectionListener.putGatt(dd, gattConn);
                    // The notification observer is set up before the request is written below, so
                    // the reply on the cipher characteristic already has a listener when it
                    // arrives.
                    Disposable t2 = gattClient.observeNotifications(gattConn).b(
                        readBundle -> {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "short connect listen from server, dd: " + dd);
                            String suuid = readBundle.getString("characteristic_uuid");
                            // Only notifications from the cipher characteristic are handled. Their
                            // value is UTF-8 JSON for a Device, and the Device is given the MAC
                            // address this call connected to.
                            if(TextUtils.equals(suuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
                                byte[] result = readBundle.getByteArray("characteristic_value");
                                String data = new String(result, StandardCharsets.UTF_8);
                                Device dev = JsonUtils.fromJson(data);
                                dev.setMacAddress(macAddress);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "get device info all end for dd:" + dd);
                                advertiseData.addDevice(dev);
                                // After the device is cached, dd is no longer connecting, so a
                                // later request returns early on the cache check instead of
                                // reconnecting.
                                connectionListener.removeConnecting(dd);
                                requestShortDisconnect(dd);
                            }
                    }, readError -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "shortConnect:" + readError.toString());
                    });
                    String message = MessageUtils.generateShortConnectMessage(App.getInstance().getDeviceId_2()).toString();
                    io.reactivex.rxjava3.core.Completable observable = gattClient.enableNotification(gattConn, CIPHER_CHARACTERISTIC_UUID)
                        .b(
                            gattClient.writeCharacteristic(gattConn, CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                        );
                    observable.b(
                        () -> ConnLog.info("LeDiscoveryUseCaseImpl", "send request for gatt server device info success with " + dd),
                        writeError -> {
                            // If the request write fails, the link is dropped.
                            ConnLog.error("LeDiscoveryUseCaseImpl", "send request for gatt server device info error with " + dd + ", error: " + writeError.toString());
                            gattClient.disconnect(gattConn).b(() -> ConnLog
                                    .info("LeDiscoveryUseCaseImpl", "disconnect success"),
                                disconnectError -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + disconnectError.toString()));
                            t2.g();
                        });
                }, connectError -> {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "short connect failed with " + dd
                        + ", error:" + connectError.toString());
                    connectionListener.removeConnecting(dd);
                    shortConnSemaphore.release();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "short conn semaphore release 4 for " + dd);
                    requestShortDisconnect(dd);
                });
        } catch (InterruptedException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "mShortConnSemaphore error:" + e.toString());
        }
    }

    @Override
    public boolean isScanning() {
        return scanning.get();
    }

    @Override
    public void stopScan() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopScan:" + scanning);
        try {
            // The pending scan timeout is removed first, so it cannot restart scanning after an
            // explicit stop.
            handler.removeCallbacks(scanTimeoutTask);
        } catch (Exception e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "removeCallbacks: lowLatencyScanTimeout");
        }
        // compareAndSet under the lock makes sure only one caller stops the controller scan for
        // each scan that was started.
        synchronized (scanning) {
            if (scanning.compareAndSet(true, false)) {
                advertiseController.stopScan();
            }
        }
    }

    /**
     * Posted per device and service pair. When it fires, it reports an auth failure with code 2
     * and no reason.
     */
    private class AuthTimeoutTask implements Runnable {

        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(final String dd, final String sd) {
            deviceId = dd;
            serviceId = sd;
        }

        @Override public void run() {
            ConnLog.info("LeDiscoveryUseCaseImpl",
                "ble Local auth time out: sd=" + serviceId + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }
}
