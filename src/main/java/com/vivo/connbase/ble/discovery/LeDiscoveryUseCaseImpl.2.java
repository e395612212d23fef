package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.discovery.message.MessageInfo;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import app.obvezo.ConnLog;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

    private DiscoveryEngine.StatusCallback listener;
    private ConnectManager connectionManager;

    /** gatt  server operations. */
    private final RxGattService gattServer;
    /** gatt  client operations. */
    private final BluetoothGattApi gattClient;
    private final Context context;

    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    private final AtomicBoolean started = new AtomicBoolean(false);

    private Map<String, byte[]> pendingData = new HashMap<>();
    private BluetoothRegistry connectionListener;
    private boolean createGoAsClient;
    private AuthInfo connectRequest;
    private BiConsumer<Bundle, Throwable> resultCallback;
    private final Object lock = new Object();
    private Disposable disposable;
    private int goIntent = -1;

    private void handleClientMessage(Bundle bundle) {
        BluetoothDevice device = (BluetoothDevice) bundle.get("device");
        ConnLog.info("LeDiscoveryUseCaseImpl", "remoteDevice=" + device);
        // get message from client
        String value = new String(bundle.getByteArray("characteristic_value"), StandardCharsets.UTF_8);
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient:" + value);
        // message type: first four characters of the first JSON key
        String msgType = null;
        try {
            msgType = value.substring(2, 6);
        } catch (Exception ex) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "msgType error:" + ex.getMessage());
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "msgType=" + msgType);
        ConnectionSession connectionSession;

        if (TextUtils.equals(msgType, "data")) {
            try {
                handleConnectRequest(value, (BluetoothDevice) bundle.getParcelable("device"));
            } catch (Exception ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "notifyConnectionRequestAsServer:" + ex.toString());
            }
            return;
        } else if (TextUtils.equals(msgType, "devi")) {
// handle cipher key from client
            handleCipherMessageAsServer(value);
            return;
        } else if (TextUtils.equals(msgType, "aSki")) {
// client ask server skip others process message
            skipSecMessage(value);
            return;
        } else if (TextUtils.equals(msgType, "stat")) {
// parse authorization message from client
            try {
                MessageInfo messageInfo = MessageUtils.parseAuthMessage(value);
                // code 0: client accepted the connection
                if (messageInfo.getCode() == 0) {
                    connectionSession = connectionManager.openSession(messageInfo.getTitle(), messageInfo.getName());
                    ConnLog.info("LeDiscoveryUseCaseImpl", "isAgreementDone:" + connectionSession.isRemoteVerified());
                    String tagSelfOpenId = messageInfo.getSummary();
                    String selfOpenId = OpenIdUtils.getOpenId();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient tagSelfOpenId " + tagSelfOpenId + "--selfOpenId " + selfOpenId);
                    connectionSession.setOd(!TextUtils.isEmpty(tagSelfOpenId) && !TextUtils.isEmpty(selfOpenId) && (tagSelfOpenId.equals(selfOpenId)));
                    // check session for the next process operation
                    DiscoveryEngine.ConnectionCallback connectionCallback = connectionSession.getSwitchLayerCallback();
                    synchronized (lock) {
                        int connectionState = connectionSession.getConnectionState();
                        ConnLog.debug("LeDiscoveryUseCaseImpl", "handleMessageFromClient, connState:" + connectionState);
                        ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient, switchCallback is null：" + (connectionCallback == null));
                        if (connectionState == 4) {
                            connectionSession.setConnectionState(7);
                            if (connectionCallback != null) {
                                // start the next process for the session's data amount
                                if (connectionSession.getDataAmount() == 0) {
                                    connectionCallback.onSmallDataLayerReady(connectionSession.isAsServer());
                                } else if (connectionSession.getDataAmount() == 1) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient07 : " + createGoAsClient);
                                    connectionManager.setSessionKey(messageInfo.getTitle(), messageInfo.getName());
                                    if (createGoAsClient) {
                                        connectionCallback.startP2pAsGroupClient();
                                    } else {
                                        connectionCallback.startP2p(goIntent);
                                    }
                                }
                            }
                        } else {
                            connectionSession.setConnectionState(5);
                        }
                    }
                    ConnLog.debug("LeDiscoveryUseCaseImpl", "handleMessageFromClient, connState:" + connectionSession.getConnectionState());
                } else {
                    // client rejected or cancelled: report the result
                    ConnectionResult connectionResult = new ConnectionResult();
                    if (messageInfo.getCode() == 1) {
                        //Remove timeout task
                        removeTimeoutTask(messageInfo.getTitle(), messageInfo.getName());
                        connectionResult.setStatus(204);
                    } else if (messageInfo.getCode() == 2) {
                        connectionResult.setStatus(209);
                    }
                    connectionResult.setDeviceId(messageInfo.getTitle());
                    connectionResult.setServiceId(messageInfo.getName());
                    if (App.getInstance().getCapabilityHelper().contains(messageInfo.getTitle())) {
                        connectionResult.setDeviceName(App.getInstance().getCapabilityHelper().getCapability(messageInfo.getTitle()).getDeviceName());
                    }
                    if (messageInfo.getLevel() != null) {
                        connectionResult.setStatus(messageInfo.getLevel().intValue());
                    }
                    try {
                        if (connectionManager.findCallback(messageInfo.getName()) != null) {
                            connectionManager.findCallback(messageInfo.getName()).onConnectionResult(messageInfo.getTitle(), JsonUtils.toJson(connectionResult));
                        }
                        if (listener != null) {
                            listener.onConnectionResult(connectionResult.getStatus());
                        }
                        connectionManager.connectDevice(messageInfo.getTitle(), messageInfo.getName());
                    } catch (RemoteException ex) {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient auth msg err:" + ex.getMessage());
                    }
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient error:" + ex.getMessage());
            }
            return;
        } else if (TextUtils.equals(msgType, "fake")) {
            // handle fake device disconnect message from client
            handleFakeDisconnect(value);
            return;
        } else if (TextUtils.equals(msgType, "swit")) {
// switch transfer layer message
            try {
                JSONObject jsonObject = new JSONObject(value);
                int dataAmount = jsonObject.getInt("switch");
                String serviceId = jsonObject.getString("service_id");
                String remoteDeviceId = jsonObject.getString("device_id");
                ConnLog.debug("LeDiscoveryUseCaseImpl", "parse layer msg, dataAmount=" + dataAmount + ", serviceId=" + serviceId + ", remoteDeviceId=" + remoteDeviceId);
                if (!connectionManager.isSamePeer(remoteDeviceId, serviceId)) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "get connect session is null, skip switch transfer layer");
                    return;
                }
                connectionSession = connectionManager.openSession(remoteDeviceId, serviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", "connectionSession.getSwitchLayerCallback() == null:" + (connectionSession.getSwitchLayerCallback() == null));
                if (connectionSession.getSwitchLayerCallback() != null) {
                    connectionManager.setSessionKey(connectionSession.getDeviceId(), connectionSession.getServiceId());
                    connectionSession.getSwitchLayerCallback().startP2p(goIntent);
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse layer message failed:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "sock")) {
            try {
                if (listener != null) {
                    if (createGoAsClient) {
                        listener.onSocketMessageAsGroupClient(value, "socket");
                    } else {
                        listener.onSocketMessage(value, "socket");
                    }
                }
            } catch (Exception ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse socket message error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "call")) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "received call p2p suceess from client");
            JSONObject object;
            String remoteDeviceId;
            try {
                object = new JSONObject(value);
                String serviceId = object.getString("service_id");
                remoteDeviceId = object.getString("device_id");
                connectionSession = connectionManager.openSession(remoteDeviceId, serviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", connectionSession == null ? "session==null:true" : "session.getConnectCallback()==null:" + (connectionSession.getConnectCallback() == null));
                if (connectionSession != null && connectionSession.getConnectCallback() != null) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server call onConnectionSwitchSuccess, dataAmount=LARGE");
                    connectionSession.setDataAmount(1);
                    ConnectionStatus connectionStatus = new ConnectionStatus();
                    connectionStatus.setStatus(0);
                    connectionStatus.setDeviceId(remoteDeviceId);
                    connectionStatus.setServiceId(serviceId);
                    connectionStatus.setDataAmount(1);
                    connectionSession.getConnectCallback().onTransferLayerSwitched(remoteDeviceId, JsonUtils.toJson(connectionStatus));
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse call p2p success error:" + ex.toString());
            } catch (RemoteException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse call p2p success error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "setD")) {
// remote side sets the disconnect type
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server get set disconnet message:" + value);
            setDisconnectType(value);
        } else if (TextUtils.equals(msgType, "wifi")) {
// handle remote side wifi disable message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive remote wifi disable message");
            handleRemoteWifiDisableMessage(value);
        } else if (TextUtils.equals(msgType, "p2pc")) {
// handle remote side p2p connect fail message
            handleRemoteP2pConnectFail(value);
        } else if (TextUtils.equals(msgType, "quer")) {
// we should response connection state to client
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive query connection state message");
            JSONObject jsonObject = buildConnStateResponse(value);
            sendConnectionStateResponseToClient(jsonObject.toString(), device);
        } else if (TextUtils.equals(msgType, "reCo")) {
// handle client response connection state
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive response connection state message");
            handleResponseConnectionState(value);
        } else if (TextUtils.equals(msgType, "diQu")) {
// handle disconnect query message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive disconnect query connection message");
            handleDisconnectQuery(value, device);
        } else if (TextUtils.equals(msgType, "shor")) {
// handle client short connection request
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received short connect info request from client");
            String remoteDeviceId = null;
            try {
                JSONObject requestJson = new JSONObject(value);
                remoteDeviceId = requestJson.getString("device_id");
                connectionListener.putDevice(remoteDeviceId, device);
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse short connect info error:" + ex.toString());
            }
            Device connectInfo = new Device.Builder()
                    .setDeviceId(App.getInstance().getDeviceId_2())
                    .setDeviceName(Build.MODEL)
                    .setVersion(2)
                    .setDeviceType(PhoneUtils.isVivoPad() ? 1 : 0)
                    .setOpenId(BBKAccountManager.getInstance(App.getInstance()).getOpenid())
                    .setAvatarUrl(null)
                    .build();
            String msg = JsonUtils.toJson(connectInfo);
            String finalRemoteDeviceId = remoteDeviceId;
            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, msg.getBytes(StandardCharsets.UTF_8))
                    .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "server response success for deviceId:" + finalRemoteDeviceId),
                            ex -> ConnLog.warn("LeDiscoveryUseCaseImpl", "server response error:" + ex.getMessage()));
        } else if (TextUtils.equals(msgType, "disS")) {
// handle disconnect short connection message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received disShortConn request:" + value);
            try {
                JSONObject disconnectJson = new JSONObject(value);
                String remoteDeviceId = disconnectJson.getString("device_id");
                disconnectShortConnection(remoteDeviceId);
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse disShortConnect message error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "ssid")) {
// receive p2p connect info from client
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received p2pinfo request:" + value);
            String remoteDeviceId = null;
            try {
                JSONObject disconnectJson = new JSONObject(value);
                remoteDeviceId = disconnectJson.getString("device_id");
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse short connect info error:" + ex.toString());
            }
            handleLayerSwitchMessage(value, remoteDeviceId);
        } else if (TextUtils.equals(msgType, "simu")) {
// client ask server to simulate advertise
            simulateAdvertise(value);
        }

    }


    /**
     * notify the remote side to switch the transfer layer
     *
     * @param connectionSession connection session
     * @param responseCode      result code sent to the remote side
     */
    private void notifySwitchTransferLayer(ConnectionSession connectionSession, @ResultCodeAnnotation int responseCode) {
        String message =
                MessageUtils.generateNotifySwitchLayerMessage(connectionSession.getServiceId(), App.getInstance().getDeviceId_2(), responseCode).toString();
        ConnectedDeviceInfo deviceInfo = connectionManager.getResult(0, connectionSession.getDeviceId());
        if (deviceInfo != null) {
            gattClient.writeCharacteristic(deviceInfo.getGatt(), CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer, writeCharacteristic success"),
                            ex -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer error:" + ex.getMessage()));
        } else {
            ConnLog.error("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer device info null.");
        }
    }

    private void skipServerSecurity(@NonNull ConnectionSession connectionSession, @NonNull RequestMessage requestMessage, BluetoothDevice bluetoothDevice) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "skipServerSecProcess");
        if (connectionSession == null) {
            // do nothing
            ConnLog.warn("LeDiscoveryUseCaseImpl", "connectionSession is null, do nothing.");
            return;
        }
        if (connectionSession.getConnectCallback() != null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server will skip the rest of sec process.");
            String serviceId = connectionSession.getServiceId();
            String deviceId = connectionSession.getDeviceId();
            // general response message that client will skip the cipher process.
            String genRespMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(),
                    connectionSession.getCipherNodeId(), null,
                    null, true, null, "key_sec_already_done", 4, createGoAsClient).toString();
            // write generated message to client.
            gattServer.writeCharacteristic(bluetoothDevice, serviceUuid, CIPHER_CHARACTERISTIC_UUID, genRespMsg.getBytes(StandardCharsets.UTF_8))
                    .b(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "server notify sec already done complete.");
                    }, ex -> {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "notify sec already done error:" + ex.getMessage());
                        disconnectDevice(serviceId, deviceId);
                    });
            // build the connection request info for the app.
            AuthInfo authInfo = new AuthInfo();
            authInfo.setAuthToken(requestMessage.getPinCode());
            authInfo.setDeviceName(requestMessage.getDeviceName());
            authInfo.setIncomingConnection(true);
            authInfo.setServiceId(serviceId);
            authInfo.setNeedWakeUp(requestMessage.isWakeUp());
            authInfo.setDeviceId(deviceId);
            authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
            authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
            authInfo.setSelfNickName(OpenIdUtils.getUserName2());
            authInfo.setExtraInfo(requestMessage.getConnectExtraInfo());
            authInfo.setRemoteAvatarUrl(requestMessage.getAvatarUrl());

            String remoteOpenId = requestMessage.getSelfOpenId();
            String selfOpenId = OpenIdUtils.getOpenId();
            authInfo.setSameOpenId(!TextUtils.isEmpty(remoteOpenId) && !TextUtils.isEmpty(selfOpenId) && (remoteOpenId.equals(selfOpenId)));
            // wrap authInfo into string message for app.
            try {
                ConnLog.info("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer enter:");
                ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server postTimeOutTask");
                scheduleAuthTimeout(deviceId, serviceId, requestMessage.getTimeOut());
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call start");
                connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call end");
                if (connectionSession.getConnectionState() == 1) {
                    connectionSession.setConnectionState(2);
                }
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call failed:" + e.toString());
            }
        }

    }


    /**
     * notify to authorize message to apk
     *
     * @param connectionSession connection session
     */
    private void notifyClientConnectRequest(@NonNull ConnectionSession connectionSession, String remoteOpenId, String selfOpenId, String remoteAvatarUrl) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "notifyClientConnectRequest");
        if (connectionSession == null) {
            // do nothing
            ConnLog.warn("LeDiscoveryUseCaseImpl", "connectSession is null, do nothing.");
            return;
        }
        String serviceId = connectionSession.getServiceId();
        String deviceId = connectionSession.getDeviceId();
        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client postTimeOutTask");
        scheduleAuthTimeout(deviceId, serviceId, connectionSession.getConnectOptions().getConnectTimeout());
        connectRequest.setRemoteAvatarUrl(remoteAvatarUrl);
        boolean isSameOpenid = !TextUtils.isEmpty(selfOpenId) && !TextUtils.isEmpty(remoteOpenId) && (selfOpenId.equals(remoteOpenId));
        connectRequest.setSameOpenId(isSameOpenid);
        if (App.getInstance().getCapabilityHelper().contains(connectionSession.getDeviceId())) {
            connectRequest.setSameOpenId(App.getInstance().getCapabilityHelper()
                    .getCapability(connectionSession.getDeviceId()).getSameOpenId().booleanValue());
            ConnLog.error("LeDiscoveryUseCaseImpl", "handleResponseMessage setSameOpenId:"
                    + App.getInstance().getCapabilityHelper().getCapability(connectionSession.getDeviceId()).getSameOpenId());
        }

        try {
            ConnLog.info("LeDiscoveryUseCaseImpl", "client call onConnectionRequest start:" + JsonUtils.toJson(connectRequest));
            connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(connectRequest));
            ConnLog.info("LeDiscoveryUseCaseImpl", "client call onConnectionRequest end");
        } catch (RemoteException | NullPointerException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "client call onConnectionRequest error:" + e.toString());
        }
        if (connectionSession.getConnectionState() == 1) {
            connectionSession.setConnectionState(2);
        }
    }

}
