package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectParams;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.event.StringEvent;
import com.vivo.connbase.payload.model.Payload;
import com.vivo.connbase.payload.model.PayloadTransferUpdate;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support discovery and connection over Bluetooth LE.
 */
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    private static final String TAG = "LeDiscoveryUseCaseImpl";
    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
    public static final UUID CLIENT_PAYLOAD_UUID = UUID.fromString("982a921c-c083-47ea-b6be-f2d637969d91");
    public static final UUID SERVER_PAYLOAD_UUID = UUID.fromString("5aa977ef-aa32-4e4d-8f45-e381dc479eea");
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final RxGattService gattServer;

    private final BluetoothGattApi gattClient;
    private final AdvertiseController advertiseController;
    private AdvertiseManager sessionStore;
    private List<DiscoverySession> services;
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private DiscoveryEngine.StatusCallback listener;
    private DeviceCache advertiseData;
    private Handler handler;
    private BluetoothRegistry connectionListener;
    private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> resultCallback;
    private AuthInfo connectRequest;
    private Disposable disposable;
    private ConnectManager connectionManager;
    private final Object lock = new Object();
    private Map<String, AuthTimeoutTask> timeOutTasks = new HashMap<>();
    AdvertiseCallback advertiseCallback;
    private int lastScanMode = 0;
    /**
     * Runs only when posted by startScan. Stopping before restartScan(0) keeps two scans from
     * overlapping when falling back to mode 0.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();

            restartScan(0);
        }
    };

    /**
     * Fires when a local auth request gets no answer in time. It reports failure code 2 for the
     * device and service pair it was created with.
     */
    private class AuthTimeoutTask implements Runnable {
        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(String deviceId, String serviceId) {
            this.deviceId = deviceId;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "ble Local auth time out: sd=" + serviceId
                    + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    /**
     * Tells the peer that this service is disconnecting. The role of the existing link decides the
     * path: server links write CIPHER_CHARACTERISTIC_UUID through the GATT server, client links
     * write CLIENT_WRITE_UUID through the client GATT. If no link is known, nothing is sent. Write
     * errors are only logged.
     */
    private void notifyDisconnectOnOtherSide(String deviceId, String serviceId) {
        ConnectedDeviceInfo connectedDeviceInfo = this.connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo != null) {
            if (connectedDeviceInfo.isServer()) {
                this.gattServer.writeCharacteristic(
                        connectedDeviceInfo.getDevice(),
                        serviceUuid,
                        CIPHER_CHARACTERISTIC_UUID,
                        MessageUtils.generateFakeDisconnectMessage(
                                serviceId, App.getInstance().getDeviceId_2())
                                .toString().getBytes(StandardCharsets.UTF_8))
                        .b(() -> {
                        }, throwable ->
                                ConnLog.warn(TAG, "notifyDisconnectOnOtherSide error:"
                                        + throwable.getMessage()));
            } else {
                this.gattClient.writeCharacteristic(
                        connectedDeviceInfo.getGatt(),
                        CLIENT_WRITE_UUID, MessageUtils.generateFakeDisconnectMessage(
                                serviceId, App.getInstance().getDeviceId_2())
                                .toString().getBytes(StandardCharsets.UTF_8))
                        .b(() -> {
                        }, throwable ->
                                ConnLog.warn(TAG, "notifyDisconnectOnOtherSide error:"
                                        + throwable.getMessage()));
            }
        }
    }

    private void setDisconnectType(String jsonStr) {
        ConnLog.info(TAG, "handleSetDisconnectType message=" + jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            String deviceId = object.getString("device_id");
            String serviceId = object.getString("service_id");
            // The session is checked before openSession, so a message for an unknown pair returns
            // here and nothing is opened for it.
            if (!connectionManager.hasSession(deviceId, serviceId)) {
                ConnLog.error(TAG, "connect session for " + deviceId + " and " + serviceId
                        + " is null.");
                return;
            }
            ConnectionSession connectionSession = this.connectionManager.openSession(deviceId,
                    serviceId);
            if (connectionSession == null) {
                ConnLog.info(TAG, "handleSetDisconnectType:ConnectionSession is null");
                return;
            }
            // Disconnect type 2 is the value this message sets. Any parse or lookup error is
            // logged and swallowed.
            connectionSession.setDisconnectType(2);
            ConnLog.info(TAG, "set disconect type small");
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSetDisconnectType error:" + e.toString());
        }
    }

    private void removeTimeoutTask(String deviceId, String serviceId) {
        ConnLog.info(TAG, "removeTimeOutTask");
        // The lookup key is the plain concatenation of deviceId and serviceId, for example "D1" +
        // "S2" gives "D1S2". It must match the key the task was stored under.
        AuthTimeoutTask runnable = this.timeOutTasks.get(deviceId + serviceId);
        if (runnable != null) {
            ConnLog.info(TAG, "remove timeOutRunnable:" + runnable);
            this.handler.removeCallbacks(runnable);
        }
    }

    private void simulateAdvertise(String jsonStr) {
        try {
            ConnLog.info(TAG, "handleSimulationAdvertise..");
            JSONObject object = new JSONObject(jsonStr);
            boolean isCustomized = object.getBoolean("is_customized");
            String deviceId = object.getString("device_id");
            String serviceId = object.getString("service_id");
            byte[] customizedData = null;
            if (isCustomized) {
                customizedData = (byte[]) object.opt("customized");
            }
            String selfOpenId = object.getString("self_open_id");
            String username = object.getString("username");
            int deviceType = object.getInt("device_type");
            String deviceName = object.getString("device_name");
            String fakeServiceId = object.getString("fake_service_id");

            // Messages that carry this device's own id are ignored, so a device never discovers
            // itself.
            if (TextUtils.equals(deviceId, App.getInstance().getDeviceId_2())) {
                ConnLog.error(TAG, "handleSimulationAdvertise: same deviceId");
                return;
            }
            // A device without a known MAC address cannot be reported, so the message is dropped.
            String macAddress = App.getInstance().getCapabilityHelper().getMacAddress(deviceId);
            if (TextUtils.isEmpty(macAddress)) {
                ConnLog.error(TAG, "handleSimulationAdvertise: macAddress is null");
                return;
            }

            // Same-account matching requires both open ids to be non-null and equal. A missing id
            // on either side counts as a different account.
            boolean isSameOpenId = false;
            String openid = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            if (openid != null && selfOpenId != null && openid.equals(selfOpenId)) {
                isSameOpenId = true;
            }
            ScanInfo serviceInfo = new ScanInfo.ScanInfoBuilder().setServiceId(serviceId)
                    .setDeviceType(deviceType).setDeviceName(deviceName).setSelfOpenId(selfOpenId)
                    .setMacAddress(macAddress).setDeviceId(deviceId).setAccount(username)
                    .setCustomizedData(customizedData).setSameOpenId(isSameOpenId)
                    .setPcCustomizedData(null).setAvatarUrl(OpenIdUtils.getAvatarUrl())
                    .setNickName(OpenIdUtils.getNickName()).build();
            // Only sessions whose service id equals the message's service id are notified. Several
            // matching sessions each get the same ScanInfo.
            for (DiscoverySession service : services) {
                if (TextUtils.equals(service.getServiceId(), serviceId)) {
                    ScanOptions options = service.getScanOptions();
                    // Account-checked services only see devices of the same account
                    if (options == null || !options.isCheckAccount() || isSameOpenId) {
                        service.notifyService(serviceInfo);
                        ConnLog.info(TAG, "handleSimulationAdvertise:notifyService = " +
                                serviceInfo.toString());
                    }
                }
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSimulationAdvertise：" + e.toString());
        }
    }

    private void skipSecMessage(String jsonStr) {
        ConnLog.info(TAG, "handleSkipSecMessage");
        try {
            // Any parse error ends handling here, before a session is opened or a timeout is
            // posted.
            ConnectParams params = JsonUtils.parseConnectParams(jsonStr);
            String serviceId = params.getServiceId();
            String deviceId = params.getDeviceId();
            ConnLog.info(TAG, "sd:" + serviceId + ", dd:" + deviceId);
            ConnectionSession session = this.connectionManager.openSession(deviceId, serviceId);
            if (session != null) {
                // A session without a connect callback is skipped silently: no AuthInfo is built
                // and no timeout is posted.
                if (session.getConnectCallback() != null) {
                    AuthInfo authInfo = new AuthInfo();
                    authInfo.setAuthToken(params.getPinCode());
                    authInfo.setDeviceName(params.getDeviceName());
                    authInfo.setIncomingConnection(true);
                    authInfo.setServiceId(serviceId);
                    authInfo.setNeedWakeUp(params.isWakeUp());
                    authInfo.setDeviceId(deviceId);
                    authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
                    authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                    authInfo.setSelfNickName(OpenIdUtils.getNickName());
                    authInfo.setExtraInfo(params.getExtraInfo());
                    authInfo.setRemoteAvatarUrl(params.getAvatarUrl());
                    String remoteOpenId = params.getSelfOpenId();
                    String selfOpenId = OpenIdUtils.getOpenId();
                    // Both open ids must be non-empty to count as the same account. Two empty ids
                    // do not match.
                    authInfo.setSameOpenId(!TextUtils.isEmpty(remoteOpenId)
                            && !TextUtils.isEmpty(selfOpenId)
                            && remoteOpenId.equals(selfOpenId));
                    try {
                        ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
                        ConnLog.info(TAG, "gatt server postTimeOutTask");
                        // The auth timeout is posted before the callback runs. The timer therefore
                        // also covers the time spent inside onConnectionRequest, and it is still
                        // pending if that call throws.
                        postAuthTimeoutTask(deviceId, serviceId, params.getTimeOut());
                        ConnLog.info(TAG, "onConnectionRequest call start");
                        session.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                        ConnLog.info(TAG, "onConnectionRequest call end");
                        // Moving from state 1 to 2 happens only after onConnectionRequest returns
                        // normally. A RemoteException or NullPointerException below leaves the
                        // state unchanged.
                        if (session.getConnectionState() == 1) {
                            session.setConnectionState(2);
                        }
                    } catch (RemoteException e) {
                        ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                    } catch (NullPointerException e2) {
                        ConnLog.info(TAG, "onConnectionRequest call failed:" + e2.toString());
                    }
                }
            } else {
                ConnLog.warn(TAG, "connectionSession is null.");
            }
        } catch (Exception e3) {
            ConnLog.error(TAG, "handleSkipSecMessage error:" + e3.toString());
        }
    }

    private void handleConnMessageFromServer(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String deviceId = object.getString("serverConn");
            String connOptStr = object.getString("conn_opt");
            String packageName = object.getString("package");
            ConnectOptions connOpts = JsonUtils.parseConnectOptions(connOptStr);
            String serviceId = connOpts.getServiceId();
            String remoteDeviceName = Build.MODEL;
            // The session starts in connection state 1 with channel 0. It uses the service's
            // registered callback, found by service id.
            ConnectionSession session = this.connectionManager.createSession(serviceId, -1, remoteDeviceName, deviceId, false, 1, connOpts.getDataAmount(), connOpts, this.connectionManager.findCallback(serviceId));
            session.setChannel(0);
            session.setPackageName(packageName);
            ConnectedDeviceInfo result = this.connectionManager.getResult(0, deviceId);
            // The outgoing connection is made only if the device already has connected info under
            // key 0. Otherwise the session is created but left unconnected.
            if (result != null) {
                ConnLog.info(TAG, "handlerConnMessageFromServer enter.");
                connectToDevice(remoteDeviceName, deviceId, connOpts, result);
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    private void handleFakeDisconnectMessage(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String serviceId = object.getString("service_id");
            // Both device_id and service_id must be present. If either is missing, the message is
            // logged and ignored.
            handleFakeDisconnect(object.getString("device_id"), serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    private void requestShortDisconnect(String remoteDeviceId) {
        ConnLog.info(TAG, "requestForDisShortConnect rd=" + remoteDeviceId);
        // Without a registered GATT for the remote device there is nothing to write to, so the
        // request is skipped.
        BluetoothGatt gatt = this.connectionListener.getGatt(remoteDeviceId);
        if (gatt == null) {
            ConnLog.warn(TAG, "gatt is null for " + remoteDeviceId + ", skip requestForDisShortConnect");
            return;
        }
        // The GATT is removed from the registry only after the write succeeds. On failure it stays
        // registered and the error is only logged.
        this.gattClient.writeCharacteristic(gatt, CLIENT_WRITE_UUID, MessageUtils.generateDisShortConnectMessage(
                App.getInstance().getDeviceId_2()).toString().getBytes(StandardCharsets.UTF_8))
                .b(() -> {
                    ConnLog.info(TAG, "write disShortConnect request success for " + remoteDeviceId);
                    BluetoothRegistry bluetoothRegistry = connectionListener;
                    bluetoothRegistry.removeGatt(remoteDeviceId);
                }, throwable -> ConnLog.warn(TAG, "requestForDisShortConnect error:" + throwable.getMessage()));
    }

    /**
     * Returns true only when some session for a different device has data amount 1. Sessions of
     * the same device are ignored, and an empty session list gives false.
     */
    private boolean hasOtherActiveConnection(String deviceId) {
        for (ConnectionSession targetSession : this.connectionManager.listSessions()) {
            if (targetSession.getDataAmount() == 1 && !TextUtils.equals(deviceId, targetSession.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<DiscoverySession> getServices(int scanMode) {
        // The same list is returned for every scan mode.
        return services;
    }

    @Override
    public void restartAdvertising() {
        ConnLog.info(TAG, "restartAdvertising");
        AdvertiseManager sessionStore = App.getInstance().getAdvertiser();
        // Advertising is restarted only when there are pending sessions. The result callback is
        // empty, so success or failure is not reported anywhere.
        if (sessionStore != null && sessionStore.getPendingSessions() != null && sessionStore.getPendingSessions().size() > 0) {
            startAdvertising(sessionStore.getPendingSessions(), new DiscoveryEngine.ResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            }, 2);
        } else {
            ConnLog.info(TAG, "no Advertising when restart");
        }
    }

    @Override
    public void stopOriginalAdvertising(AdvertiseCallback callback) {
        ConnLog.info(TAG, "stopOriginalAdvertising callback:" + callback);
        // Success and failure are only logged. The caller's callback is not told about either.
        this.advertiseController.stopAdvertising(callback).b(() ->
                ConnLog.info(TAG, "stopOriginalAdvertising success."),
                throwable -> ConnLog.error(TAG,
                        "stopOriginalAdvertising error:" + throwable.toString()));
    }

    @Override
    public void startOriginalAdvertising(AdvertiseSettings settings,
                                         AdvertiseData advertiseData,
                                         AdvertiseData scanResponse, AdvertiseCallback callback) {
        ConnLog.info(TAG, "startOriginalAdvertising");
        // Completion and errors are only logged here. The platform still reports the advertising
        // result to the given callback.
        this.advertiseController.startAdvertising(settings, advertiseData, scanResponse, callback)
                .b(() -> ConnLog.info(TAG, "startOriginalAdvertising completed"),
                        throwable -> ConnLog.error(TAG, "startOriginalAdvertising error:" + throwable.toString()));
    }

    @Override
    public void startScan(DiscoveryEngine.ResultCallback callback) {
        int scanMode = resolveScanMode();
        ConnLog.info(TAG, "startScan:" + scanning + " scanMode:" + scanMode);
        // A higher scan mode, or a repeated mode 2, runs for a limited time before falling back
        if (scanMode > lastScanMode) {
            stopScan();
            handler.postDelayed(scanTimeoutTask, 30000L);
        } else if (scanMode == lastScanMode && scanMode == 2) {
            stopScan();
            handler.postDelayed(scanTimeoutTask, 30000L);
        }
        startScan(callback, scanMode);
    }

    @Override
    public void setListener(DiscoveryEngine.StatusCallback listener) {
        this.listener = listener;
    }

    @Override
    public void sendPayload(Payload payload) {
        ConnLog.info(TAG, "sendPayload payload dd=" + payload.getTargetDeviceId() + ", sd=" + payload.getServiceId());
        byte[] bytes = payload.getBytes();
        // An empty or null payload is dropped with only a log line. No transfer update reaches the
        // caller.
        if (bytes == null || bytes.length == 0) {
            ConnLog.warn(TAG, "bytes is empty.");
            return;
        }
        String deviceId = payload.getTargetDeviceId();
        String serviceId = payload.getServiceId();
        ConnLog.info(TAG, "payload sd=" + serviceId + ", dd=" + deviceId);
        ConnectionSession connectionSession = this.connectionManager.openSession(deviceId, serviceId);
        ConnLog.debug(TAG, "connectionSession = " +
                connectionSession);
        // Connected-device info is looked up under the same key 0 as in
        // notifyDisconnectOnOtherSide and handleConnMessageFromServer. Without it, nothing is sent
        // and no update is reported.
        ConnectedDeviceInfo connectedDeviceInfo = this.connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo == null) {
            ConnLog.error(TAG, "sendPayload failed connectedDeviceInfo is null." + deviceId);
            return;
        }
        // Encryption happens before framing, so the transfer message carries ciphertext. The
        // progress reports below count plaintext bytes: 100 input bytes encrypted to 128 are
        // reported as 100 of 100.
        byte[] tmp;
        try {
            tmp = connectionSession.encrypt(bytes);
            ConnLog.info(TAG, "origin content:" + bytes.length + ", encrypted data:" + tmp.length);
        } catch (Exception e) {
            ConnLog.error(TAG, "encrypt error:" + e.toString());
            // On encryption failure the caller gets status 311 with 0 bytes sent. The cipher
            // session is then dropped and StringEvent type 2 is posted for the device, so the
            // peer's cipher state is not reused.
            PayloadTransferUpdate info = new PayloadTransferUpdate.TransferUpdateBuilder().setStatus(311)
                    .setDataAmount(bytes.length)
                    .setBytesTransferred(0L).setSequenceNumber(payload.getSequenceNumber()).setSessionId(payload.getSessionId()).build();
            try {
                String jsonStr = JsonUtils.toJson(info);
                connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                ConnLog.info(TAG, "encrypt failed, onPayloadTransferUpdate called.");
            } catch (RemoteException e2) {
                ConnLog.error(TAG, "call onPayloadTransferUpdate failed:" + e.getMessage());
            }
            connectionSession.removeCipherSession();
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(new StringEvent(2, connectionSession.getDeviceId()));
            return;
        }
        ConnLog.debug(TAG, "after encrypt, len=" + tmp.length);
        byte[] data = MessageUtils.generateTransferData(App.getInstance().getDeviceId_2(),
                serviceId, payload.getSessionId(), tmp, payload.getSequenceNumber())
                .toByteArray();
        // In the server role the bytes go through the GATT server to SERVER_PAYLOAD_UUID under
        // serviceUuid. In the client role they go through the client GATT to CLIENT_PAYLOAD_UUID.
        if (connectionSession.isAsServer()) {
            ConnLog.info(TAG, "send payload as server");
            this.gattServer
                    .writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid,
                            SERVER_PAYLOAD_UUID, data)
                    .a(new m() {
                        @Override
                        public void a(@NonNull Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            ConnLog.error(TAG, "BLE server sendBytes success");
                            ConnLog.info(TAG, "connectionSession.getPayloadCallback() is null:" +
                                    (connectionSession.getPayloadCallback() == null));
                            if (connectionSession.getPayloadCallback() != null) {
                                PayloadTransferUpdate info = new PayloadTransferUpdate.TransferUpdateBuilder().setStatus(0)
                                        .setDataAmount(bytes.length)
                                        .setBytesTransferred((long) bytes.length)
                                        .setSequenceNumber(payload.getSequenceNumber()).setSessionId(payload.getSessionId()).build();
                                try {
                                    ConnLog.info(TAG, "onPayloadTransferUpdate call start.");
                                    connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(info));
                                    ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                                } catch (RemoteException e2) {
                                    ConnLog.error(TAG, "Ble server onPayloadTransferUpdate failed:" + e2.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            ConnLog.error(TAG, "BLE server sendBytes failed. error:" + e.getMessage());
                            // Status 302 reports a failed BLE write with 0 bytes transferred,
                            // unlike 311, which marks a failure before any write.
                            PayloadTransferUpdate info = new PayloadTransferUpdate.TransferUpdateBuilder().setStatus(302)
                                    .setDataAmount(bytes.length)
                                    .setBytesTransferred(0L)
                                    .setSequenceNumber(payload.getSequenceNumber()).setSessionId(payload.getSessionId()).build();
                            try {
                                String jsonStr = JsonUtils.toJson(info);
                                connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                                ConnLog.info(TAG, "onError, onPayloadTransferUpdate called.");
                            } catch (RemoteException e2) {
                                ConnLog.error(TAG, "Ble server onPayloadTransferUpdate failed:" + e.getMessage());
                            }
                        }
                    });
        } else {
            // In the client role, success and failure are reported in the lambdas below, which
            // repeat the 0 and 302 statuses of the server path.
            this.gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(),
                    CLIENT_PAYLOAD_UUID, data).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .b(() -> {
                        ConnLog.info(TAG, "BLE client sendBytes success,connectStatus = " + connectionSession.getConnectionState());
                        ConnLog.info(TAG, "connectionSession.getPayloadCallback() is null:" +
                                (connectionSession.getPayloadCallback() == null));
                        if (connectionSession.getPayloadCallback() != null) {
                            PayloadTransferUpdate info = new PayloadTransferUpdate.TransferUpdateBuilder().setStatus(0)
                                    .setDataAmount(bytes.length)
                                    .setBytesTransferred((long) bytes.length)
                                    .setSequenceNumber(payload.getSequenceNumber()).setSessionId(payload.getSessionId()).build();
                            ConnLog.info(TAG, "onPayloadTransferUpdate call start.");
                            connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(info));
                            ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                        }
                    }, throwable -> {
                        ConnLog.error(TAG, "BLE client sendBytes failed. error:" + throwable.getMessage());
                        PayloadTransferUpdate info = new PayloadTransferUpdate.TransferUpdateBuilder().setStatus(302)
                                .setDataAmount(bytes.length)
                                .setBytesTransferred(0L)
                                .setSequenceNumber(payload.getSequenceNumber()).setSessionId(payload.getSessionId()).build();
                        String jsonStr = JsonUtils.toJson(info);
                        connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                        ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                    });
        }
    }
}
