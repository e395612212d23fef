package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.cipher.CipherUtils;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiAddressEncoder;
import com.vivo.connbase.wifi.utils.WifiUtils;

import io.reactivex.rxjava3.annotations.NonNull;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// Drives BLE discovery for this device: sends messages to peers, builds advertising payloads,
// starts and stops advertising and answers incoming connect requests.
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    AdvertiseCallback advertiseCallback;

    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    public static final UUID CLIENT_PAYLOAD_UUID = UUID.fromString("982a921c-c083-47ea-b6be-f2d637969d91");
    public static final UUID SERVER_PAYLOAD_UUID = UUID.fromString("5aa977ef-aa32-4e4d-8f45-e381dc479eea");

    private final AtomicBoolean started = new AtomicBoolean(false);

    private final BluetoothGattApi gattClient;
    private final RxGattService gattServer;
    private final AdvertiseController advertiseController;
    private AdvertiseManager sessionStore;

    private StatusCallback listener;

    private ConnectManager connectionManager;

    private int goIntent = -1;
    private boolean createGoAsClient;

    private void sendMessage(String deviceId, boolean asServer, final ResultCallback resultCallback, String message) {
        io.reactivex.rxjava3.core.Completable completable;
        io.reactivex.rxjava3.functions.Action action;
        io.reactivex.rxjava3.functions.Consumer onError;
        if (TextUtils.isEmpty(message)) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "generateSendMessage is null.");
            if (resultCallback != null) {
                resultCallback.onFailure(new NullPointerException("generateSendMessage is null."));
                return;
            }
            return;
        }
        final ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo != null) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            if (asServer) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage asServer");
                completable = gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, bytes)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .a(io.reactivex.rxjava3.schedulers.Schedulers.io());
                action = resultCallback::onSuccess;
                onError = (io.reactivex.rxjava3.functions.Consumer<Throwable>) resultCallback::onFailure;
            } else {
                ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage asClient");
                completable = gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID, bytes)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .a(io.reactivex.rxjava3.schedulers.Schedulers.io());
                action = resultCallback::onSuccess;
                onError = (io.reactivex.rxjava3.functions.Consumer<Throwable>) resultCallback::onFailure;
            }
            completable.b(action, onError);
            return;
        }
        ConnLog.error("LeDiscoveryUseCaseImpl", "sendMessage deviceInfo is null.");
        if (resultCallback != null) {
            resultCallback.onFailure(new NullPointerException("sendMessage deviceInfo is null."));
        }
    }

    // The last four bytes of the first array, followed by up to 25 bytes of the second one.
    public static byte[] buildAdvertiseBytes(byte[] prefixSource, byte[] payload, int length) {
        if (length <= 0) {
            return null;
        }
        byte[] result = new byte[length];
        int min = Math.min(4, length);
        System.arraycopy(prefixSource, prefixSource.length - 4, result, 0, min);
        int remaining = length - min;
        if (remaining > 0) {
            System.arraycopy(payload, 0, result, 4, Math.min(25, remaining));
        }
        return result;
    }

    private void startVdfsAdvertising() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startVdfsAdvertising");
        AdvertiseSession findSession = sessionStore.findSession("com.vivo.vdfs.device.discovery");
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + findSession);
        if (findSession == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "vdfs session is null, do nothing.");
            return;
        }
        String ipAddress = WifiUtils.getIpAddress(App.getInstance());
        ConnLog.info("LeDiscoveryUseCaseImpl", "start ip advertising:" + ipAddress);
        findSession.setCustomizedData(WifiAddressEncoder.encode(ipAddress));
        startAdvertising(Arrays.asList(new AdvertiseSession[]{findSession}), new ResultCallback() {
            @Override
            public void onFailure(Throwable error) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "start advertising for vdfs failed:" + error.toString());
            }

            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "start advertising for vdfs success.");
            }
        }, 1);
    }

    private BluetoothGattService createGattService(AdvertiseSession session) {
        BluetoothGattCharacteristic clientWriteChar = new BluetoothGattCharacteristic(CLIENT_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(CIPHER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic serverPayloadChar = new BluetoothGattCharacteristic(SERVER_PAYLOAD_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic clientPayloadChar = new BluetoothGattCharacteristic(CLIENT_PAYLOAD_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattService gattService = new BluetoothGattService(serviceUuid, 0);
        gattService.addCharacteristic(clientWriteChar);
        gattService.addCharacteristic(notifyChar);
        gattService.addCharacteristic(clientPayloadChar);
        gattService.addCharacteristic(serverPayloadChar);
        return gattService;
    }

    private io.reactivex.rxjava3.core.Completable startAdvertisingForCommon(@NonNull final List<AdvertiseSession> commonSessions, final ResultCallback resultCallback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon session num=" + commonSessions.size());
        return io.reactivex.rxjava3.core.Completable.create((io.reactivex.rxjava3.core.CompletableOnSubscribe) emitter -> {
            if (commonSessions.isEmpty()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "commonSessions is Empty, skip advertise");
                advertiseController.stopAdvertising(advertiseCallback)
                        .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon success"),
                                error -> ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon error:" + error.toString()));
                emitter.onError(new RuntimeException("commonSessions is Empty, skip advertise"));
                return;
            }
            int interval = commonSessions.get(0).getAdvertiseInterval();
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising: the interval:" + interval);
            advertiseController.observeInterval()
                    .e(integer -> generateAdvertiseData(integer, commonSessions))
                    .e(list2 -> advertiseController.startAdvertising(interval, list2.get(0), list2.get(1)))
                    .e((io.reactivex.rxjava3.functions.Consumer<AdvertiseCallback>) callback -> {
                        advertiseController.stopAdvertising(advertiseCallback)
                                .a(new RestoreCallbackObserver(this, callback));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for common: Success.");
                        for (AdvertiseSession session : commonSessions) {
                            session.setPermanent(true);
                        }
                    }).b((io.reactivex.rxjava3.functions.Consumer<AdvertiseCallback>) callback -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for common completed.");
                        resultCallback.onSuccess();
                        onCommonAdvertiseDone();
                        emitter.onComplete();
                    }, (io.reactivex.rxjava3.functions.Consumer<Throwable>) error -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising failed.", error);
                        resultCallback.onFailure(error);
                        emitter.onError(error);
                    });
        });
    }

    public static List<ServiceRecord> getServiceRecords(byte[] data) {
        List arrayList = new ArrayList();
        arrayList.addAll(parseServiceRecords(data, 8, 25));
        ConnLog.debug("LeDiscoveryUseCaseImpl", "getServiceRecords records = " + arrayList.size());
        return arrayList;
    }

    private void stopVdfsAdvertising(final ResultCallback resultCallback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopVdfsAdvertising:" + resultCallback);
        AdvertiseSession advertiseSession = sessionStore.findSession("com.vivo.vdfs.device.discovery");
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + advertiseSession);
        if (advertiseSession == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is empty, do nothing.");
        } else {
            ConnLog.info("LeDiscoveryUseCaseImpl", "isAdvertising:" + advertiseSession.isPermanent() + ", channel:" + advertiseSession.getAdvertiseChannel());
            if (advertiseSession != null && advertiseSession.isBleChannel()) {
                if (advertiseSession.isPermanent()) {
                    if (advertiseSession.getStrategy() == 1) {
                        advertiseController.stopAdvertising(sessionStore.getCallback(advertiseSession.getSessionId2()))
                                .b(() -> {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "removed callback:" + sessionStore.getCallbackForId(advertiseSession.getSessionId2()));
                                    if (resultCallback != null) {
                                        resultCallback.onSuccess();
                                    }
                                }, error -> {
                                    ConnLog.warn("LeDiscoveryUseCaseImpl", "stopAdvertising error:" + error.toString());
                                    if (resultCallback != null) {
                                        resultCallback.onFailure(error);
                                    }
                                });
                    } else {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "it is not a customized session, do nothing.");
                        if (resultCallback != null) {
                            resultCallback.onSuccess();
                        }
                    }
                }
                return;
            }
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is null or not in ble channel, do nothing");
        }
        resultCallback.onSuccess();
    }

    private void handleConnectRequest(String json, BluetoothDevice device) {
        RequestMessage requestMessage = JsonUtils.fromJson(json);
        String deviceId = requestMessage.getDeviceId();
        String serviceId = requestMessage.getServiceId();
        String appId = sessionStore.resolveAddress(serviceId);
        requestMessage.getConnectExtraInfo();
        requestMessage.getAvatarUrl();
        String remoteNodeId = requestMessage.getCipherNodeId();
        String remoteSessionUUID = requestMessage.getCipherSessionUuid();
        int remotVersion = requestMessage.getVersion();
        boolean forceUpdateCipher = requestMessage.isForceUpdateCipher();
        goIntent = requestMessage.getFrequency();
        int deviceType = requestMessage.getDeviceType();
        createGoAsClient = false;
        if (deviceType == 1 && !PhoneUtils.isVivoPad()) {
            createGoAsClient = true;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient:" + createGoAsClient + ", dataAmount:" + requestMessage.getDataAmount());
        if (!createGoAsClient && 1 == requestMessage.getDataAmount()) {
            listener.onStatusChanged(deviceId, goIntent);
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "remoteConnVersion:" + remotVersion + ", forceUpdateCipher:" + forceUpdateCipher);
        String sessionName = TextUtils.isEmpty(appId) && !TextUtils.isEmpty(requestMessage.getPackageName()) ? requestMessage.getPackageName() : appId;
        if (requestMessage.getDataAmount() == 1 && hasOtherActiveConnection(deviceId)) {
            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                    MessageUtils.generateP2pBusyMessage(serviceId, App.getInstance().getDeviceId_2(), 0).toString().getBytes(StandardCharsets.UTF_8))
                    .b(() -> {
                    }, error -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifygenerateP2PBusyMessage error:" + error.getMessage()));
            ConnLog.error("LeDiscoveryUseCaseImpl", "STATUS_P2P_BUSY");
            return;
        }
        ConnectOptions connectOptions = new ConnectOptions.ConnectOptionsBuilder()
                .withServiceId(serviceId)
                .withDataAmount(requestMessage.getDataAmount())
                .withAcceptTimeout(requestMessage.getTimeOut())
                .withTransferMode(requestMessage.getTransferMode())
                .withNeedWakeUp(requestMessage.isWakeUp())
                .build();
        IConnectionCallback connectionCallback = connectionManager.findCallback(serviceId);
        ConnectionSession connectionSession = connectionManager.createSession(serviceId, -1, requestMessage.getDeviceName(), deviceId, true, 1, requestMessage.getDataAmount(), connectOptions, connectionCallback);
        if (connectionSession != null) {
            connectionSession.setChannel(0);
            connectionSession.setRemoteNodeId(remoteNodeId);
            connectionSession.setSwitchLayerCount(remotVersion);
            connectionSession.setPackageName(sessionName);
            connectionSession.setRemoteDeviceName(requestMessage.getDeviceName());
            ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
            if (connectedDeviceInfo == null) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "connectedDeviceInfo is null, it is a new ble channel");
                connectedDeviceInfo = new ConnectedDeviceInfo();
            }
            connectedDeviceInfo.setDevice(device);
            connectedDeviceInfo.setServer(true);
            connectedDeviceInfo.setAddress(device.getAddress());
            connectionManager.notifyResult(0, deviceId, connectedDeviceInfo);
            if (4 <= remotVersion) {
                boolean secAlreadyDone = connectionManager.hasSession(deviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", "isSecAlreadyDone:" + secAlreadyDone);
                if (secAlreadyDone) {
                    skipServerSecurity(connectionSession, requestMessage, device);
                    return;
                }
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "cipher node state:" + ObveZoCipherManager.getInstance().getNodeState());
            if (!CipherUtils.checkCipherNodeReady()) {
                ConnLog.warn("LeDiscoveryUseCaseImpl", "cipher node is not ready, respone failed to remote");
                String cipherNotReadyMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "cipher_not_ready", 4, createGoAsClient).toString();
                gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, cipherNotReadyMsg.getBytes(StandardCharsets.UTF_8))
                        .b(() -> {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "notify cipher not ready complete.");
                            disconnectDevice(serviceId, deviceId);
                        }, error -> {
                            ConnLog.warn("LeDiscoveryUseCaseImpl", "notify cipher not ready error:" + error.getMessage());
                            disconnectDevice(serviceId, deviceId);
                        });
                try {
                    ConnectionResult connectionResult = new ConnectionResult(228);
                    connectionResult.setDeviceId(deviceId);
                    connectionResult.setServiceId(serviceId);
                    String jsonConnResult = JsonUtils.toJson(connectionResult);
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult start:" + jsonConnResult);
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, jsonConnResult);
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult end");
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult error:" + e.toString());
                }
            } else {
                boolean isLowerRemote = CipherUtils.isLegacyRequest(json);
                ConnLog.info("LeDiscoveryUseCaseImpl", "remotVersionLowerThan1_0_2_22:" + isLowerRemote);
                connectionSession.setEncrypted(isLowerRemote);
                if (remotVersion == 0 && !isLowerRemote) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "remote is between 1.0.2.22 and 1.0.2.24");
                    connectionSession.setSecureChannel(true);
                }
                boolean hasRemoteSession = connectionSession.hasRemoteSession();
                String localCipherSessionUUID = connectionSession.getCipherSessionId();
                ConnLog.info("LeDiscoveryUseCaseImpl", "isLocalCipherSessionExist:" + hasRemoteSession + ", localCipherSessionUuid:" + localCipherSessionUUID);
                ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receiced remoteNodeId:" + remoteNodeId);
                String localDeviceId = null;
                boolean isLocalCipherExist = false;
                String localKeyParams = null;
                if (!TextUtils.isEmpty(remoteNodeId)) {
                    CipherNode cipherNode = connectionSession.getCipherNode();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "cipher node:" + cipherNode);
                    if (cipherNode != null) {
                        CipherSession cipherSession;
                        try {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "remoteCipherSessionUD:" + remoteSessionUUID + ", localCipherSessionUD:" + localCipherSessionUUID);
                            cipherSession = connectionSession.generateCipherSession(remoteNodeId, remoteSessionUUID, true);
                            ConnLog.info("LeDiscoveryUseCaseImpl", "after generateCipherSession, cipherSession:" + cipherSession);
                        } catch (Exception e) {
                            ConnLog.error("LeDiscoveryUseCaseImpl", "server getCipherSession failed:" + e.toString());
                            CipherExceptionManager.getInstance().reset();
                            String sessionFailedMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "get_device_session_failed", 4, createGoAsClient).toString();
                            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, sessionFailedMsg.getBytes(StandardCharsets.UTF_8))
                                    .b(() -> {
                                        ConnLog.info("LeDiscoveryUseCaseImpl", "notify get device session failure complete.");
                                        disconnectDevice(serviceId, deviceId);
                                    }, error -> {
                                        ConnLog.warn("LeDiscoveryUseCaseImpl", "notify get device session failure error:" + error.toString());
                                        disconnectDevice(serviceId, deviceId);
                                    });
                            try {
                                ConnectionResult connectionResult = new ConnectionResult(226);
                                connectionResult.setDeviceId(deviceId);
                                connectionResult.setServiceId(serviceId);
                                String jsonConnResult = JsonUtils.toJson(connectionResult);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult start:" + jsonConnResult);
                                connectionSession.getConnectCallback().onConnectionResult(deviceId, jsonConnResult);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult end");
                            } catch (RemoteException | NullPointerException ex) {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult error:" + ex.toString());
                            }
                            return;
                        }
                        ConnLog.info("LeDiscoveryUseCaseImpl", "cipher session:" + cipherSession);
                        if (cipherSession != null) {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "sessionD:" + cipherSession.getSessionId() + ", isReadyForSC:" + cipherSession.isReadyForSC());
                            cipherSession.isReadyForSC();
                            String sessionId = cipherSession.getSessionId();
                            long nextKeyAgreementTime = SharedPrefsUtils.getNextKeyAgreementTime(App.getInstance(), sessionId);
                            long currentTimeMillis = System.currentTimeMillis();
                            ConnLog.info("LeDiscoveryUseCaseImpl", "nextDoKeyAgreementTime:" + nextKeyAgreementTime + ", currentTimeMillis:" + currentTimeMillis);
                            int needGetKeyParam;
                            if (connectionSession.isRemoteVersionLow()) {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "remote version is lower than 1.0.22");
                                boolean hasBleDiffConnection = connectionManager.hasDiffConnection(0, deviceId, serviceId);
                                boolean hasWlanDiffConnection = connectionManager.hasDiffConnection(1, deviceId, serviceId);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "hasBleDiffConnection:" + hasBleDiffConnection + ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                                if (hasBleDiffConnection || hasWlanDiffConnection) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "client no need to getKeyParams1");
                                    localKeyParams = null;
                                } else {
                                    localKeyParams = connectionSession.getKeyParams();
                                }
                                needGetKeyParam = 0;
                            } else if (!connectionSession.isRemoteVersionMiddle()) {
                                if (cipherSession.isReadyForSC() && !forceUpdateCipher && currentTimeMillis <= nextKeyAgreementTime) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "server no need to getKeyParams");
                                    needGetKeyParam = 0;
                                    localKeyParams = null;
                                } else {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "force or invalidity");
                                    localKeyParams = connectionSession.getKeyParams();
                                    needGetKeyParam = 1;
                                }
                            } else {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "1.0.2.22 to 1.0.2.24");
                                localKeyParams = connectionSession.getKeyParams();
                                needGetKeyParam = 0;
                            }
                            // A fresh key agreement leaves the local session unannounced.
                            if (needGetKeyParam == 0) {
                                isLocalCipherExist = cipherSession.isReadyForSC();
                                localDeviceId = cipherSession.getSessionId();
                            }
                        }
                    }
                }
                ConnLog.info("LeDiscoveryUseCaseImpl", "keyParams:" + localKeyParams);
                ConnLog.info("LeDiscoveryUseCaseImpl", "localDeviceSessionId:" + localDeviceId + ", localReadyForSC:" + isLocalCipherExist);
                String cipherReadyMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), connectionSession.getCipherNodeId(), localKeyParams, localDeviceId, isLocalCipherExist, connectionSession.getCipherSessionId(), "success", 4, createGoAsClient).toString();
                gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, cipherReadyMsg.getBytes(StandardCharsets.UTF_8))
                        .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer complete."),
                                error -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer error:" + error.getMessage()));
            }
        }
    }
}
