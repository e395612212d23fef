package com.vivo.obvezo.ble.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.RecordManager;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.obvezo.util.SwitchStateUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.event.BoolDataEvent;
import com.vivo.connbase.event.EmptyEvent;
import com.vivo.connbase.event.IntEvent;
import com.vivo.connbase.event.MarkerEvent;
import com.vivo.connbase.event.ObjectDataEvent;
import com.vivo.connbase.event.ResultEvent;
import com.vivo.connbase.event.StatusEvent;
import com.vivo.connbase.event.StringEvent;
import com.vivo.connbase.event.TypedEvent;
import com.vivo.finddevice.ScanTask;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// BLE discovery use case: reacts to system and app events (Bluetooth, screen, Wi-Fi,
// user switch, account, service loss) and runs the connection handshake over GATT.
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

    private static final String TAG = "LeDiscoveryUseCaseImpl";
    private final AtomicBoolean started = new AtomicBoolean(false);
    private AuthInfo connectRequest;

    private final Object lock = new Object();

    /**
     * Keyed by session id; the entry is removed when that session's service record is lost.
     */
    private Map<String, byte[]> peerKeyHashes = new HashMap<>();

    /**
     * Reports an auth failure with code 2 for the device and service it was created for.
     */
    private class AuthTimeoutTask implements Runnable {
        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(String dd, String sd) {
            deviceId = dd;
            serviceId = sd;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "ble Local auth time out: sd=" + serviceId
                    + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    @Subscribe
    public void onWlanStateChanged(ObjectDataEvent customEvent) {
        ConnLog.info(TAG, "onWlanEvent event:" + customEvent.getCode());
        switch (customEvent.getCode()) {
            case 1:
                if (isWifiEnabled()) {
                    ConnLog.info(TAG, "WiFi断开连接");
                } else {
                    ConnLog.info(TAG, "WiFi关闭");
                }
                break;

            case 3:
                ConnLog.info(TAG, " WiFi已经打开");
                break;
            default:
                ConnLog.info(TAG, "default " + customEvent.getCode());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBluetoothStateChanged(IntEvent event) {
        ConnLog.info(TAG, "on Bluetooth event:" + event.getCode());
        // Events that arrive while another user is active are ignored, including the switch-state
        // update below.
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn(TAG, "It is not my user , do nothing");
            return;
        }
        if (event.getCode() == BluetoothAdapter.STATE_OFF) {
            stopScan();
            pauseAdvertising();
            cancelTimeOutTasks();
            disconnectAllConnections();
            resetGattServer();
        } else if (event.getCode() == BluetoothAdapter.STATE_ON) {
            // After Bluetooth comes on, scanning and advertising resume only while the screen is
            // on.
            if (isScreenOn2()) {
                resumeScan();
                restartAdvertising();
            }
        }

        // Only STATE_ON and STATE_OFF are recorded; transitional states leave the stored value
        // unchanged.
        if (event.getCode() == BluetoothAdapter.STATE_OFF) {
            SwitchStateUtils.updateBluetoothEnable(false);
        } else if (event.getCode() == BluetoothAdapter.STATE_ON) {
            SwitchStateUtils.updateBluetoothEnable(true);
        }
    }

    @Subscribe
    public void onScreenStateChanged(TypedEvent event) {
        ConnLog.info(TAG, "on Screen event:" + event.getCode());
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn(TAG, "It is not my user , do nothing");
            return;
        }
        if (event.getCode() == 1) {
            ConnLog.info(TAG, "screen on, restart scan.");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Screen on with no adapter, or with Bluetooth off, does nothing.
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }
            resumeScan();
        } else {
            ConnLog.info(TAG, "screen off, stop scan and advertise.");
            stopScan();
            // Screen off stops both scanning and advertising and marks the record manager
            // inactive.
            stopAdvertisingForScreenOff();
            RecordManager.getInstance().setActive(false);
        }
    }

    @Subscribe
    public void onAccountUpdated(EmptyEvent event) {
        ConnLog.info(TAG, "onAccountUpdatedEvent");
        disconnectAllConnections();
        ObveZoCipherManager.getInstance().updateDeviceNode();
    }

    @Subscribe
    public void onServiceRecordLost(ResultEvent event) {
        ConnLog.debug(TAG, "onServiceRecordLost");
        ServiceRecord serviceRecord = event.getResult();
        if (serviceRecord == null) {
            ConnLog.debug(TAG, "onServiceRecordLost serviceRecord == null");
            return;
        }
        for (DiscoverySession session : services) {
            // The check uses only the lost record's hash, so it gives the same result for every
            // session: either all sessions are notified and lose their key hash, or none are.
            if (!isPeerHashMatched(serviceRecord.getServiceHash())) {
                continue;
            }
            ConnLog.debug(TAG, "!onServiceRecordLost notifyScanOnLost");
            String sd = serviceRecord.getServiceName();
            session.notifyScanOnLost(serviceRecord, sd);
            peerKeyHashes.remove(session.getSessionId());
        }
    }

    @Subscribe
    public void onGattServerStopRequest(MarkerEvent event) {
        ConnLog.info(TAG, "onStopGattServerEvent");
        boolean hasServerSession = connectionManager.containsState(new int[]{0, 2});
        boolean notifyQueueEmpty = gattServer.isConnected();
        boolean needStopGattServer = started.get();
        boolean isAdvertising = sessionStore.isAdvertising();
        ConnLog.info(TAG, "hasConnectSessionAsServer:" + hasServerSession
                + ", isNotifyDataQueueEmpty:" + notifyQueueEmpty
                + ", needStopGattServer:" + needStopGattServer
                + ", isAdvertising:" + isAdvertising);
        // compareAndSet is evaluated last, so started is cleared only when every other condition
        // already allows the reset; two racing stop events cannot both reset the GATT server.
        if (!hasServerSession && notifyQueueEmpty && !isAdvertising && started.compareAndSet(true, false)) {
            resetGattServer();
        }
    }

    @Subscribe
    public void onUserSwitched(StatusEvent event) {
        ConnLog.info(TAG, "onUserSwitchEvent, state:" + event.getCode() +
                ", newUserId:" + event.getStatus());
        // The current user id is updated before the check, so isMyUserId reflects the new user.
        UserSwitchManager.getInstance().updateCurrentUserId(event.getStatus());
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.info(TAG, "Switched to another user and close all ble stuff ");
            stopScan();
            pauseAdvertising();
            disconnectAllConnections();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDisconnectEvent(StringEvent event) {
        ConnLog.info(TAG, "onDisconnect state:" + event.getCode() + ", dd:" + event.getMessage());
        // Codes 0 and 2 disconnect only the device named in the event message.
        if (event.getCode() == 0 || 2 == event.getCode()) {
            ConnLog.info(TAG, "i am going to disconnect all ble connections...");
            disconnectSpecDevice(event.getMessage());
        }
    }

    @Subscribe
    public void onCustomEvent(BoolDataEvent customEvent) {
    }

    private ScanTask absScanner;
    private final Context context;
    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    private final AdvertiseController advertiseController;
    private AdvertiseManager sessionStore;
    private ConnectManager connectionManager;

    private DiscoveryEngine.StatusCallback listener;
    private DeviceCache advertiseData;
    private static final UUID serviceUuid =
            UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    /**
     * Client writes and cipher notifications use these fixed UUIDs, which the peer's
     * characteristics must match.
     */
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
    private List<DiscoverySession> services;
    private int goIntent = -1;
    private boolean createGoAsClient;

    @Override
    public void setAbsScanner(ScanTask absScanner) {
        this.absScanner = absScanner;
    }

    @Override
    public void onConnectionEvent(String localDeviceId, String remoteDeviceId, int event) {
    }

    @Override
    public void queryDeviceConnectionState(String localDeviceId, String remoteDeviceId, ICheckSessionCallback checkSessionCallback, ResultCallback handler) {
        ConnLog.info(TAG, "queryDeviceConnectionState sd=" + localDeviceId + ",td=" + remoteDeviceId);

        // 检查会话状态
        connectionManager.checkSession(localDeviceId, checkSessionCallback);

        final ConnectedDeviceInfo result = connectionManager.getResult(0, remoteDeviceId);
        // An existing link is reused instead of opening a new one. The server side queries through
        // the device, the client side through its gatt.
        if (result != null) {
            ConnLog.warn(TAG, "connect: ble already connected.");
            if (result.isServer()) {
                // 查询远端连接状态
                queryConnectionStateFromClient(localDeviceId, result.getDevice());
            } else {
                queryConnectionStateToServer(localDeviceId, result.getGatt());
            }
            return;
        }

        // An unknown remote id returns without calling any callback.
        if (!advertiseData.containsId(remoteDeviceId)) {
            ConnLog.warn(TAG, "remote device " + remoteDeviceId + " not found.");
            return;
        }

        String address = advertiseData.getMac(remoteDeviceId);
        gattClient.connect(context, address)
                .b(pair -> {
                    ConnLog.info(TAG, "queryDeviceConnectionState connected, assign gatt client.");
                    final BluetoothGatt clientGatt = pair.getKey();
                    gattClient.observeNotifications(clientGatt)
                            .b(cipher -> {
                                String characteristicUuid = cipher.getString("characteristic_uuid");
                                // Only notifications from the cipher characteristic are handled;
                                // all others are ignored.
                                if (!TextUtils.equals(characteristicUuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
                                    return;
                                }
                                byte[] byteArray = cipher.getByteArray("characteristic_value");
                                String msg = new String(byteArray, StandardCharsets.UTF_8);
                                // Takes the four characters at indices 2 to 5 as the function
                                // code; a message shorter than six characters makes substring
                                // throw.
                                String fc = msg.substring(2, 6);
                                ConnLog.info(TAG, "queryDeviceConnectionState handleMessageFromServer:"
                                        + msg + ", sub:" + fc);
                                if (TextUtils.equals(fc, "reCo")) {
                                    // 1、创建 latch
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    // 2、保存 latch
                                    connectionManager.releaseLatch(clientGatt.getDevice().getAddress(), latch);
                                    // 3、断开连接
                                    disconnectQueryConnection(localDeviceId, clientGatt);
                                    // 4、执行其他逻辑
                                    io.reactivex.rxjava3.core.Completable.create((io.reactivex.rxjava3.core.CompletableOnSubscribe) emitter -> {
                                        ConnLog.info(TAG, "await for ble disconnect:"
                                                + clientGatt.getDevice().getAddress());
                                        // Blocks this worker thread until the latch is counted
                                        // down. If it never is, handleResponseConnectionState is
                                        // never called.
                                        latch.await();
                                        ConnLog.info(TAG, "await finished for ble disconnect:"
                                                + clientGatt.getDevice().getAddress());
                                        // A further 100 ms pause after the disconnect before the
                                        // response is handled.
                                        Thread.sleep(100);
                                        ConnLog.info(TAG, "sleep 100 ms end and call handleResponseConnectionState");
                                        emitter.onComplete();
                                    })
                                            .b(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                            .b(() -> {
                                                        // Runs only after the query connection has been torn
                                                        // down and the pause has elapsed.
                                                        handleResponseConnectionState(msg);
                                                    },
                                                    error -> ConnLog.info(TAG, "response conn error:" + error.toString())
                                            );
                                }
                            }, error -> {
                                ConnLog.error(TAG, "queryDeviceConnectionState:" + error.toString());
                            });
                    // The notification observer is set up before notifications are enabled and
                    // before the query is sent, so the server's reply cannot arrive unobserved.
                    gattClient
                            .enableNotification(clientGatt, CIPHER_CHARACTERISTIC_UUID)
                            .b(() -> ConnLog.info(TAG, "subscribeCharacteristic success"),
                                    error -> {
                                        ConnLog.error(TAG, "Connect failed:" + error.toString());
                                    });
                    queryConnectionStateToServer(localDeviceId, clientGatt);
                }, error -> {
                    ConnLog.error(TAG, "queryDeviceConnectionState connect failed:" + error.toString());
                });
    }


    @Override
    public void acceptConnection(String localDeviceId, String remoteDeviceId, IPayloadCallback payloadCallback, ConnectionCallback callback) {
        ConnLog.info(TAG, "acceptConnection local: sd=" + localDeviceId + ", dd="
                + remoteDeviceId + ", IPayloadCallback:" + payloadCallback);
        // The auth timeout is removed first so AuthTimeoutTask cannot report a failure for a
        // connection that is being accepted.
        removeTimeoutTask(remoteDeviceId, localDeviceId);

        ConnectionSession connectSession = connectionManager.openSession(remoteDeviceId, localDeviceId);
        ConnectedDeviceInfo result = connectionManager.getResult(0, remoteDeviceId);
        // Both null checks return without calling callback or payloadCallback.
        if (connectSession == null) {
            ConnLog.error(TAG, "acceptConnection failed cause connection session is null.");
            return;
        }

        if (result == null) {
            ConnLog.error(TAG, "acceptConnection failed cause connection device is null.");
            return;
        }

        connectSession.setPayloadCallback(payloadCallback);
        connectSession.setConnectOptions(callback);

        String msg = MessageUtils.generateClientAuthMessage(localDeviceId,
                App.getInstance().getDeviceId_2(), "accept",
                connectSession.isAsServer(), connectSession).toString();
        // As server, the message goes out as a characteristic change on serviceUuid; as client, it
        // is written to CLIENT_WRITE_UUID.
        if (connectSession.isAsServer()) {
            gattServer.writeCharacteristic(result.getDevice(), serviceUuid,
                    CIPHER_CHARACTERISTIC_UUID, msg.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .b(() -> ConnLog.info(TAG, "acceptConnection as server, notifyChanged complete."), error -> {
                        ConnLog.warn(TAG, "acceptConnection as server error:" + error.getMessage());
                    });
        } else {
            gattClient.writeCharacteristic(result.getGatt(), CLIENT_WRITE_UUID,
                    msg.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .b(() -> ConnLog.info(TAG, "acceptConnection as client, writeCharacteristic success"), error -> {
                        // Only the client path reports failure (status 209) and disconnects; the
                        // server path just logs the error.
                        ConnLog.warn(TAG, "acceptConnection error:" + error.getMessage());
                        ConnectionResult mr = new ConnectionResult();
                        mr.setStatus(209);
                        mr.setDeviceId(remoteDeviceId);
                        mr.setServiceId(localDeviceId);
                        // The device name is filled in only when the capability helper knows the
                        // device.
                        if (App.getInstance().getCapabilityHelper().containsDevice(remoteDeviceId)) {
                            mr.setDeviceName(App.getInstance().getCapabilityHelper()
                                    .getDevice(remoteDeviceId).getDeviceName());
                        }
                        try {
                            if (connectSession.getConnectCallback() != null) {
                                connectSession.getConnectCallback().onConnectionResult(remoteDeviceId, JsonUtils.toJson(mr));
                            } else {
                                ConnLog.error(TAG, "getConnectCallback is null");
                            }
                            if (listener != null) {
                                listener.onStatusChanged(mr.getStatus());
                            }
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "handle timeout err:" + e.getMessage());
                        }
                        // 发送失败，直接断开
                        disconnectDevice(localDeviceId, remoteDeviceId);
                    });
        }

        synchronized (lock) {
            int currentState = connectSession.getConnectionState();
            boolean isServer = connectSession.isAsServer();
            ConnLog.info(TAG, "acceptConnection , connState:" + currentState
                    + " ，as server: " + isServer);
            // The session moves to 7 only if it was already in state 5 when accepted; from any
            // other state it is marked 4. The read and the write happen under lock, so no other
            // holder of lock can change the state in between.
            if (currentState == 5) {
                connectSession.setConnectionState(7);
                // A data amount of 0 reports ready, and 1 sets the session key and starts P2P. Any
                // other value leaves the state at 7 with no callback.
                if (connectSession.getDataAmount() == 0) {
                    if (callback != null) {
                        callback.onConnectionReady(isServer);
                    }
                } else if (connectSession.getDataAmount() == 1) {
                    connectionManager.setSessionKey(connectSession.getDeviceId(),
                            connectSession.getServiceId());
                    if (isServer) {
                        ConnLog.info(TAG, "createGoAsClient04 : " + createGoAsClient);
                        // For the same createGoAsClient value, the server and client branches pick
                        // opposite calls: one side calls startP2p, the other
                        // startP2pWithIntent(goIntent).
                        if (createGoAsClient) {
                            callback.startP2p();
                        } else {
                            callback.startP2pWithIntent(goIntent);
                        }
                    } else {
                        ConnLog.info(TAG, "createGoAsClient05 : " + createGoAsClient);
                        if (!createGoAsClient) {
                            callback.startP2p();
                        } else {
                            callback.startP2pWithIntent(goIntent);
                        }
                    }
                }
            } else {
                connectSession.setConnectionState(4);
            }
            ConnLog.info(TAG, "acceptConnection , after connState:" +
                    connectSession.getConnectionState() + " ，as server: " + isServer);
        }
    }

}
