/*
 * Drives peer connections over one Bluetooth transport (BluetoothManager2). Outgoing API calls
 * become JSON text messages sent through the transport, and each incoming text is routed by a
 * four-character type cut from its raw text. Routing depends on role: when the transport reports
 * itself as server, messages go to handleMessageFromClient, otherwise to handleMessageFromServer,
 * and both update the ConnectionSession objects held by the connection manager. A connection runs
 * request, response, then accept or reject on both sides; a timeout task on a private handler
 * thread guards the wait, and mSwitchLock serializes the two-sided accept before any
 * transfer-layer switch. The listeners given through the three public setters and
 * registerStatusCallback must be set before the transport delivers events, because the registered
 * transport callbacks call them directly.
 */
package com.vivo.connbase.nfc;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.google.gson.Gson;
import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.connbase.R;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.bluetooth.BluetoothManager2;
import com.vivo.obvezo.bluetooth.TransferData2;
import com.vivo.obvezo.bluetooth.listener.DataListener;
import com.vivo.obvezo.bluetooth.listener.ExtendedCallback;
import com.vivo.obvezo.bluetooth.listener.StateCallback;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.BluetoothRegistryImpl;
import com.vivo.obvezo.connect.CheckSessionResult;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.connbase.connect.ConnectSessionInfo;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.connbase.dialog.ConnectDialogHelper;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.event.IntEvent;
import com.vivo.connbase.event.TypedEvent;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.connect.transfer.Payload;
import com.vivo.connbase.transfer.payload.PayloadData;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiConfigUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.finddevice.ScanTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the connection-related parts of DiscoveryEngine do work here; the scan and advertising
 * entry points either throw IllegalStateException or do nothing, so callers must send those
 * operations to another engine.
 */
public class NfcDiscoveryUseCaseImpl implements DiscoveryEngine,
        ConnectionListener {
    private static final String TAG = "NfcDiscoveryUseCaseImpl";
    private Context mContext;
    /**
     * Describes the outgoing connection attempt. initiateConnection or sendConnectRequest writes
     * it, and handleResponseMessage later adds the peer avatar and same-account flag before
     * passing it to the connect callback, so a response must follow one of those two calls.
     */
    private AuthInfo mConnectInfo;
    /**
     * Set from the incoming request's device type on the server side, or from the peer's
     * create_go_as_client field on the client side. With a data amount of 1, the server reports
     * onGoDetermined when it is false and the client when it is true.
     */
    private boolean mCreateGoAsClient;
    private StatusCallback mDiscoveryListener;
    private NfcTouchedListener mNfcTouchedListener;
    private ConnectStateListener mStateListener;
    /**
     * At most one pending auth timeout exists at a time. postTimeOutTask replaces it,
     * removeTimeOutTask cancels it, and executeTimeOutTaskNow fires it early; the last two also
     * clear the field.
     */
    private TimeOutTask mTimeOutTask;
    private TouchListener mSequenceListener;
    private BluetoothManager2 mBluetoothTransport;
    private ConnectDialogHelper mAbnormalDialogHelper;
    /**
     * Both manager fields are filled from the same getConnectionManager() call; disconnectDevice
     * lists sessions through mSessionRegistry, and every other path uses mSessionManager.
     */
    private ConnectManager mSessionRegistry;
    private ConnectManager mSessionManager;
    /**
     * Runs on the NfcBackThread looper created in the constructor. Auth timeouts and the delayed
     * Wi-Fi network add are posted here, so their work runs on that thread and not on the thread
     * that received the message.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Read by the second, post-wait check in updateBleSession; the other cache lookups in this
     * class call App.getInstance().getCapabilityHelper() directly, which is the same source this
     * field is filled from.
     */
    private DeviceCache mDeviceCache;
    /**
     * Records devices taking part in short connections: 'shor' messages store the remote
     * BluetoothDevice under its id, updateBleSession marks ids as connecting, and
     * disconnectShortConnect closes the transport only for ids it holds.
     */
    private BluetoothRegistry mShortConnServer;
    /**
     * Guards the read-then-write of a session's connection state during acceptance. Without it,
     * the local accept in sendPayload and the remote 'stat' accept could each read the state
     * before the other wrote its marker, and neither would move the session on.
     */
    private final Object mSwitchLock = new Object();
    /**
     * A fair single-permit semaphore used as a mutex in updateBleSession; fairness makes waiting
     * callers acquire the permit in the order they arrived.
     */
    private final Semaphore mShortConnSemaphore = new Semaphore(1, true);
    private DisconnectAlarmListener mDisconnectListener;
    /**
     * Incoming requests, keyed by service id, that arrived before a connection callback was
     * available. handleReadyMessage replays them, and the disconnect paths drop the entry for
     * their service.
     */
    private volatile Map<String, RequestMessage> mPendingRequests = new HashMap<>();
    /**
     * Send results waiting for the peer's receipt, keyed by the message 'id'. The send listener's
     * onSuccess adds entries, and a 'rece' message that echoes the id removes one and completes
     * it.
     */
    private volatile Map<String, ResultCallback> mSendCallbacks = new HashMap<>();
    /**
     * The device id from the latest 'devi' message. It is the fallback target when a failed send
     * carries no device name, and the target disconnected when the receive listener reports a lost
     * connection.
     */
    private String mRemoteDeviceId;
    /**
     * The frequency from the latest incoming request, -1 until one arrives. It is passed to
     * onGoDetermined and to every requestSwitchAsServer call.
     */
    private int mFrequency = -1;

    /**
     * Order matters here. The handler thread must start before its looper is read, and the
     * transport callbacks are registered before the server starts, so early messages already have
     * a listener. The server and auto-connect start only on a pad or when the address cache
     * reports support; an exception there is logged and construction still completes.
     */
    public NfcDiscoveryUseCaseImpl(Context context) {
        ConnLog.info(TAG, "NfcDiscoveryUseCaseImpl init");
        mContext = context;
        mBluetoothTransport = BluetoothManager2.getInstance();
        mSessionRegistry = App.getInstance().getConnectionManager();
        mSessionManager = App.getInstance().getConnectionManager();
        mHandlerThread = new HandlerThread("NfcBackThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mShortConnServer = new BluetoothRegistryImpl();
        mDeviceCache = App.getInstance().getCapabilityHelper();
        // Registration makes EventBus deliver IntEvent to onBluetoothStateEvent and TypedEvent to
        // onScreenEvent for this instance.
        EventBus.getDefault().register(this);
        registerBluetoothCallbacks();
        try {
            if (PhoneUtils.isVivoPad() || BtAutoConnectManager.AddressCache.getInstance().isSupported()) {
                mBluetoothTransport.startServer();
                BtAutoConnectManager.getInstance().startAutoConnect();
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "init fail for ", e);
        }
    }

    /**
     * Maps a command name to a message body; an unknown name yields an empty string, which
     * invokeCommand reports as a failure. Only the 'socket' branch adds a random UUID 'id' here.
     * That id makes the send listener hold the result callback until the peer echoes it back in a
     * 'rece' message.
     */
    private String generateSendMessage(String typeInfo, String targetDeviceId,
                                       String sourceServiceId, long startTime, long endTime) {
        String id = UUID.randomUUID().toString();
        JSONObject json = null;
        if (TextUtils.equals(typeInfo, "socket")) {
            json = MessageUtils.generateSocketMessage(targetDeviceId);
            try {
                json.put("id", id);
            } catch (JSONException e) {
                ConnLog.error(TAG, "generateSendMessage:" + e.getMessage());
                // A socket body without its id could not be matched to its receipt, so the whole
                // message is dropped and the caller sees an empty string.
                return "";
            }
        } else if (TextUtils.equals(typeInfo, "setDisconnType")) {
            json = MessageUtils.generateSetDisconnectTypeMessage(targetDeviceId);
        } else if (TextUtils.equals(typeInfo, "wifiDisable")) {
            json = MessageUtils.generateWifiDisableMessage(targetDeviceId);
        } else if (TextUtils.equals(typeInfo, "p2pconnectFail")) {
            // This type returns its text directly instead of going through the shared json
            // variable.
            return MessageUtils.generateP2pConnectFailMessage(targetDeviceId).toString();
        }
        return json != null ? json.toString() : "";
    }

    /**
     * Sends the peer a notify-switch-layer message with the session's service id, this device's id
     * and the given code, but only when a connected-device record exists on channel 4. Without one
     * it logs and sends nothing.
     */
    private void notifySwitchTransferLayer(ConnectionSession connectionSession,
                                           @ResultCodeAnnotation int code) {
        String gattMessage = MessageUtils.generateNotifySwitchLayerMessage(
                connectionSession.getServiceId(), App.getInstance().getDeviceId_2(), code).toString();
        if (mSessionManager.getResult(4, connectionSession.getDeviceId()) == null
                || mBluetoothTransport == null) {
            ConnLog.error(TAG, "notifySwitchTransferLayer device info null.");
            return;
        }
        // Sent without a target or options; on failure, the send listener falls back to
        // mRemoteDeviceId because the TransferData2 carries no name.
        mBluetoothTransport.sendMessage(new TransferData2(gattMessage));
        ConnLog.info(TAG, "notifySwitchTransferLayer, " + "writeCharacteristic success");
    }

    /**
     * The fallback after a failed send. The target is the TransferData2 name, or else the last
     * device from a 'devi' message; with neither, the transport is only closed. Example: a null
     * name with an empty mRemoteDeviceId closes the transport without touching any session.
     */
    private void handleNoDevicesClose(TransferData2 value) {
        ConnLog.info(TAG, "noDevicesClose");
        String targetDeviceId = value.name;
        if (targetDeviceId == null) {
            if (TextUtils.isEmpty(mRemoteDeviceId)) {
                ConnLog.info(TAG, "noDevices andSend error");
                mBluetoothTransport.closeDevice();
                return;
            }
            targetDeviceId = mRemoteDeviceId;
        }
        disconnectDevice(targetDeviceId);
    }

    /**
     * Server side of a connection request. The request is removed from mPendingRequests first and
     * put back only when no connection callback is available yet. onConnectionChanged can then
     * replay it through handleReadyMessage, and the replay removes it again before going on.
     */
    private void handleRequestMessage(RequestMessage message) {
        String deviceId = message.getDeviceId();
        String id = message.getServiceId();
        mPendingRequests.remove(id);
        String extraInfo = message.getConnectExtraInfo();
        String avatarUrl = message.getAvatarUrl();
        int connectChannel = message.getRequestChannel();
        message.getCipherNodeId();
        ConnLog.info(TAG, "cipher node state:" + ObveZoCipherManager.getInstance().getNodeState());
        // Cipher readiness is only logged; the request is answered either way.
        if (!ObveZoCipherManager.getInstance().isNodeReady()) {
            ConnLog.warn(TAG, "cipher node is not ready, respone failed to remote");
        }
        int deviceType = message.getDeviceType();
        // Reset for every request; only a peer of device type 1 talking to a device that is not a
        // pad sets it.
        mCreateGoAsClient = false;
        if (deviceType == 1 && !PhoneUtils.isVivoPad()) {
            mCreateGoAsClient = true;
        }
        ConnLog.info(TAG,
                "createGoAsClient:" + mCreateGoAsClient + ", dataAmount:" + message.getDataAmount());
        // Kept for the later requestSwitchAsServer calls in the accept handshake and for
        // onGoDetermined.
        mFrequency = message.getFrequency();
        // At data amount 1 the server side reports onGoDetermined only while mCreateGoAsClient is
        // false. The client makes the matching call in handleResponseMessage when the flag it
        // received is true, so exactly one side reports it.
        if (!mCreateGoAsClient && 1 == message.getDataAmount()) {
            mDiscoveryListener.onGoDetermined(deviceId, mFrequency);
        }
        String packageName = TextUtils.isEmpty(message.getPackageName()) ? "" : message.getPackageName();
        ConnLog.info(TAG, "packageName = " + packageName);
        ConnectOptions connectOptions =
                new ConnectOptions.ConnectOptionsBuilder().withServiceId(id).withDataAmount(
                                message.getDataAmount()).withAcceptTimeout(message.getTimeOut())
                        .withTransferMode(message.getTransferMode()).withConnectChannel(
                                connectChannel).withNeedWakeUp(message.isWakeUp()).build();
        IConnectionCallback connectionCallback = getConnectionCallback(id);
        ConnLog.info(TAG, "connectionCallback = " + connectionCallback);
        if (connectionCallback == null) {
            // Parking the request means the peer gets no response until a callback appears.
            // handleReadyMessage then runs this whole method again from the top.
            mPendingRequests.put(id, message);
            return;
        }
        // The session is created with the true flag, where handleConnMessageFromServer passes
        // false for the client side. Channel 4 is then set, because every disconnect and lookup in
        // this class filters on that channel.
        ConnectionSession connectionSession = mSessionManager.createSession(id, -1,
                message.getDeviceName(), deviceId, true,
                1, message.getDataAmount(),
                connectOptions, connectionCallback);
        connectionSession.setChannel(4);
        connectionSession.setPackageName(packageName);
        connectionSession.setRemoteDeviceName(message.getDeviceName());
        ConnLog.info(TAG,
                "connectionSession = " + (connectionSession == null));
        if (connectionSession == null) {
            return;
        }
        ConnectedDeviceInfo connectedDeviceInfo =
                mSessionManager.getResult(4, deviceId);
        // A first request on a new link has no connected-device record yet, so one is stored with
        // this side as server. Later sends, such as invokeCommand and notifySwitchTransferLayer,
        // require this record through getResult.
        if (connectedDeviceInfo == null) {
            ConnLog.info(TAG, "connectedDeviceInfo is null, it is a new classis bluetooth channel");
            ConnectedDeviceInfo connectedDeviceInfo2 = new ConnectedDeviceInfo();
            connectedDeviceInfo2.setServer(true);
            mSessionManager.notifyResult(4, deviceId, connectedDeviceInfo2);
        }
        // Carries the peer's pin, name, avatar and extra info together with this device's own
        // account details; it is handed to the connection callback as JSON so the request can be
        // shown and decided.
        AuthInfo authInfo = new AuthInfo();
        authInfo.setAuthToken(message.getPinCode());
        authInfo.setDeviceName(message.getDeviceName());
        authInfo.setIncomingConnection(true);
        authInfo.setServiceId(id);
        authInfo.setNeedWakeUp(message.isWakeUp());
        authInfo.setDeviceId(deviceId);
        authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
        authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
        authInfo.setSelfNickName(OpenIdUtils.getUserName());
        authInfo.setExtraInfo(extraInfo);
        authInfo.setRemoteAvatarUrl(avatarUrl);
        String tagSelfOd = message.getSelfOpenId();
        String selfOd = OpenIdUtils.getOpenId();
        ConnLog.info(TAG, "requestMessage td: " + tagSelfOd + "od=" + selfOd);
        // Same-account check: both open ids must be non-empty and equal, so two empty ids count as
        // different. Example: 'a1' and 'a1' give true, while '' and '' give false.
        boolean isSameOd = false;
        if (!TextUtils.isEmpty(tagSelfOd) && !TextUtils.isEmpty(selfOd)) {
            isSameOd = tagSelfOd.equals(selfOd);
        }
        authInfo.setSameOpenId(isSameOd);
        ConnLog.info(TAG, "requestMessage isSameOd: " + authInfo.isSameOpenId());
        try {
            // The response carries 'self_open_id' so the client can run the same comparison in
            // handleResponseMessage.
            String gattServerMessage = MessageUtils.generateResponseMessage(id,
                    App.getInstance().getDeviceId_2(), connectionSession.getCipherNodeId(), null, null,
                    false, null, "success", 4, false).put("self_open_id",
                    OpenIdUtils.getOpenId()).toString();
            TransferData2 value = new TransferData2(gattServerMessage, deviceId, connectOptions);
            ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
            ConnLog.info(TAG, "gatt server postTimeOutTask");
            // The timeout is armed before the callback is told, so the decision window starts now.
            // If sendPayload, setSessionMode or removeSession does not cancel it in time,
            // TimeOutTask reports a local timeout.
            postTimeOutTask(deviceId, id, message.getTimeOut());
            connectionCallback.onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
            // Only a fresh session in state 1 moves to 2; a session already further along keeps
            // its state.
            if (connectionSession.getConnectionState() == 1) {
                connectionSession.setConnectionState(2);
            }
            // The response goes out last, after the local callback, and it carries the connect
            // options so the send listener can tie a failure to this service.
            mBluetoothTransport.sendMessage(value);
        } catch (JSONException e) {
            ConnLog.error(TAG, "notifyConnectRequestAsServer json err:" + e.getMessage());
        } catch (RemoteException e) {
            ConnLog.error(TAG, "notifyConnectRequestAsServer:", e);
        }
    }

    /**
     * Delivers a received payload to the session's payload callback, then reports it as fully
     * transferred in one update, because the whole payload arrived in one message. Example: a
     * 120-byte payload gives status 0 with total and transferred bytes both 120. Without a session
     * or payload callback the data is dropped without a log.
     */
    private void handleTransferData(PayloadData payloadData) throws RemoteException {
        ConnLog.info(TAG, "handleTransferData, payloadId=" + payloadData.getPayloadId() + " " + "deviceID="
                + payloadData.getDeviceId() + ", serviceId=" + payloadData.getServiceId());
        String deviceId = payloadData.getDeviceId();
        String serviceId = payloadData.getServiceId();
        ConnectionSession connSession = mSessionManager.openSession(deviceId, serviceId);
        if (connSession == null || connSession.getPayloadCallback() == null) {
            return;
        }
        ConnLog.info(TAG, "session and callback are not null");
        // The tag travels as the payload's extra info and the sender's payload id is kept, so both
        // sides refer to the same id in their transfer updates.
        Payload payload = Payload.fromBytes(payloadData.getBytes());
        payload.setExtraInfo(payloadData.getTag());
        payload.setId(payloadData.getPayloadId());
        ConnLog.info(TAG,
                "call onPayloadReceived start, payloadId=" + payload.getId());
        connSession.getPayloadCallback().onPayloadReceived(deviceId,
                JsonUtils.toJson(payload));
        ConnLog.info(TAG,
                "call onPayloadReceived end, payloadId=" + payload.getId());
        PayloadTransferUpdate accountInfo =
                new PayloadTransferUpdate.Builder().setPayloadId(payloadData.getPayloadId())
                        .setStatus(0).setTotalBytes(
                                payloadData.getBytes().length).setBytesTransferred(
                                payloadData.getBytes().length).setExtraInfo(payload.getExtraInfo()).build();
        ConnLog.info(TAG,
                "call onPayloadTransferUpdate start, payloadId=" + payload.getId());
        connSession.getPayloadCallback().onPayloadTransferUpdate(deviceId,
                JsonUtils.toJson(accountInfo));
        ConnLog.info(TAG,
                "call onPayloadTransferUpdate end , payloadId=" + payload.getId());
    }

    /**
     * Acknowledges a 'sock' message by echoing its 'id' as the only key 'receiverCallback'. With
     * that single key the text begins with {"rece, so the peer reads type 'rece' and completes the
     * matching entry in its mSendCallbacks. A message without an id echoes an empty string.
     */
    private void sendReceiverCallback(String message) {
        try {
            String messageIdNeedResultCallback = new JSONObject(message).optString("id");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverCallback", messageIdNeedResultCallback);
            TransferData2 value = new TransferData2(jsonObject.toString());
            mBluetoothTransport.sendMessage(value);
        } catch (JSONException e) {
            ConnLog.error(TAG, "parse message error:" + e.toString());
        }
    }

    /**
     * The value is parsed only to confirm it is JSON; valid text closes the transport, and invalid
     * text is only logged.
     */
    private void handleDisconnectQueryConnection(String value, BluetoothDevice device) {
        ConnLog.info(TAG, "handleDisconnectQueryConnectionMessage");
        try {
            new JSONObject(value);
            mBluetoothTransport.closeDevice();
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleDisconnectQueryConnectionMessage error:" + e.toString());
        }
    }

    /**
     * Dispatch table for the server role; each branch handles one four-character type. The remote
     * BluetoothDevice is read from the transport socket on entry, and the 'shor' branch files it
     * under the peer's id.
     */
    private void handleMessageFromClient(String value, String sub) {
        BluetoothDevice device = mBluetoothTransport.getSocket().getRemoteDevice();
        ConnLog.info(TAG, "msgType=" + sub);
        if (TextUtils.equals(sub, "data")) {
            try {
                // Parse failures and any exception thrown while handling the request are caught
                // together, so a bad request never propagates into the receive listener.
                handleRequestMessage(JsonUtils.fromJson(value));
            } catch (Exception e) {
                ConnLog.error(TAG, "notifyConnectionRequestAsServer:" + e.toString());
            }
        } else if (TextUtils.equals(sub, "stat")) {
            try {
                // The remote side's verdict on a request this device answered. The accept branch
                // joins the two-sided handshake, and every other status ends the attempt with a
                // ConnectionResult.
                AuthMessage authMessage = parseAuthMessage(value);
                if (authMessage.getStatus() == AuthMessage.STATUS_ACCEPT) {
                    ConnectionSession connSessionForAuth =
                            mSessionManager.openSession(authMessage.getDeviceId(),
                                    authMessage.getServiceId());
                    String tagSelfOd = authMessage.getSelfOpenId();
                    String selfOd = OpenIdUtils.getOpenId();
                    ConnLog.info(TAG,
                            "handleMessageFromClient tagSelfod " + tagSelfOd + "--selfod " + selfOd);
                    boolean isSameOd = false;
                    if (!TextUtils.isEmpty(tagSelfOd) && !TextUtils.isEmpty(selfOd)) {
                        isSameOd = tagSelfOd.equals(selfOd);
                    }
                    // The same-account flag is computed before this check but stored on the
                    // session only when the session exists.
                    if (connSessionForAuth == null) {
                        ConnLog.error(TAG, "connectionSession == null ");
                        return;
                    }
                    connSessionForAuth.setOd(isSameOd);
                    ConnLog.info(TAG,
                            "handleMessageFromClientconnSessionForAuth  isSameond " + connSessionForAuth.isOd());
                    ConnectionCallback switchLayerCallback =
                            connSessionForAuth.getSwitchLayerCallback();
                    // State 4 is what sendPayload leaves after the local accept, so finding it
                    // means both sides have accepted; the session moves to 7 and the layer choice
                    // follows. Otherwise state 5 records the remote accept, and sendPayload
                    // finishes the handshake when the local side accepts.
                    synchronized (mSwitchLock) {
                        int connState = connSessionForAuth.getConnectionState();
                        ConnLog.info(TAG, "handleMessageFromClient, connState:" + connState);
                        if (connState == 4) {
                            connSessionForAuth.setConnectionState(7);
                            if (switchLayerCallback != null) {
                                // Data amount 0 keeps the current layer. Amount 1 stores the
                                // session key and asks for a server-side switch with the frequency
                                // from the request. Any other amount leaves the session at 7 with
                                // no switch call, as does a missing switch-layer callback.
                                if (connSessionForAuth.getDataAmount() == 0) {
                                    switchLayerCallback.withoutRequestSwitch(
                                            connSessionForAuth.isAsServer());
                                } else if (connSessionForAuth.getDataAmount() == 1) {
                                    mSessionManager.setSessionKey(authMessage.getDeviceId(),
                                            authMessage.getServiceId());
                                    switchLayerCallback.requestSwitchAsServer(mFrequency);
                                }
                            }
                        } else {
                            connSessionForAuth.setConnectionState(5);
                        }
                    }
                    ConnLog.debug(TAG,
                            "handleMessageFromClient, connState:" +
                            connSessionForAuth.getConnectionState());
                } else {
                    // The status starts at ConnectionResult's default. A reject sets 204 and
                    // cancels the timeout, a timeout sets 209, and a carried error code overrides
                    // both. Example: 'reject' with error code 230 reports 230.
                    ConnectionResult result = new ConnectionResult();
                    if (authMessage.getStatus() == AuthMessage.STATUS_REJECT) {
                        removeTimeOutTask();
                        result.setStatus(204);
                    } else if (authMessage.getStatus() == AuthMessage.STATUS_TIMEOUT) {
                        result.setStatus(209);
                    }
                    if (authMessage.getErrorCode() != null) {
                        result.setStatus(authMessage.getErrorCode().intValue());
                    }
                    result.setDeviceId(authMessage.getDeviceId());
                    result.setServiceId(authMessage.getServiceId());
                    // The device name is filled in only when the device cache knows the peer.
                    if (App.getInstance().getCapabilityHelper().containsId(
                            authMessage.getDeviceId())) {
                        result.setDeviceName(App.getInstance()
                                .getCapabilityHelper()
                                .getDevice(authMessage.getDeviceId())
                                .getDeviceName());
                    }
                    try {
                        IConnectionCallback connectionCallback =
                                getConnectionCallback(authMessage.getServiceId());
                        // connectDevice runs on the manager before any callback is notified; the
                        // discovery listener then gets the same final status as the connection
                        // callback.
                        mSessionManager.connectDevice(authMessage.getDeviceId(),
                                authMessage.getServiceId());
                        if (connectionCallback != null) {
                            connectionCallback.onConnectionResult(authMessage.getDeviceId(),
                                    JsonUtils.toJson(result));
                        }
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onConnectFinished(result.getStatus());
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "handleMessageFromClient auth msg err:" +
                                e.getMessage());
                    }
                }
            } catch (JSONException e) {
                ConnLog.error(TAG, "handleMessageFromClient error:" + e.getMessage());
            }
        } else if (TextUtils.equals(sub, "fake")) {
            // The same handler serves both roles: the peer asks this side to tear down one
            // device/service pair locally.
            handleFakeDisconnectMessage(value);
        } else if (TextUtils.equals(sub, "swit")) {
            // The peer asks for a switch. It is honoured only when isSamePeer matches the device
            // and service, and then only if the session holds a switch-layer callback, which gets
            // requestSwitchAsServer with the stored frequency.
            try {
                JSONObject jsonObject = new JSONObject(value);
                int dataAmount = jsonObject.optInt("switch");
                String serviceId = jsonObject.optString("service_id");
                String remoteDeviceId = jsonObject.optString("device_id");
                ConnLog.debug(TAG,
                        "parse layer msg, " + "dataAmount=" + dataAmount + ", serviceId="
                                + serviceId + ", remoteDeviceId=" + remoteDeviceId);
                if (!mSessionManager.isSamePeer(remoteDeviceId, serviceId)) {
                    ConnLog.error(TAG,
                            "get connect session is null, skip switch transfer layer");
                    return;
                }
                ConnectionSession conn = mSessionManager.openSession(remoteDeviceId,
                        serviceId);
                ConnLog.info(TAG, "connectionSession.getSwitchLayerCallback() == null:" +
                                  (conn.getSwitchLayerCallback() == null));
                if (conn.getSwitchLayerCallback() != null) {
                    mSessionManager.setSessionKey(conn.getDeviceId(),
                            conn.getServiceId());
                    conn.getSwitchLayerCallback().requestSwitchAsServer(mFrequency);
                }
            } catch (JSONException e) {
                ConnLog.error(TAG, "parse layer message failed:" + e.toString());
            }
        } else if (TextUtils.equals(sub, "sock")) {
            sendReceiverCallback(value);
            StatusCallback statusCallback = mDiscoveryListener;
            if (statusCallback != null) {
                statusCallback.onReceiveMessageFromClient(value, "socket");
            }
        } else if (TextUtils.equals(sub, "rece")) {
            try {
                String callback = new JSONObject(value).optString("receiverCallback");
                ConnLog.error(TAG, "KEY_RECEIVER_CALLBACK = " + callback);
                mSendCallbacks.remove(callback).onSuccess();
            } catch (Exception e) {
                ConnLog.error(TAG, "TYPE_SENDMESSAGE_MSG error= ", e);
            }
        } else if (TextUtils.equals(sub, "call")) {
            ConnLog.info(TAG, "received call p2p suceess from client");
            try {
                JSONObject jsonObject = new JSONObject(value);
                String serviceId = jsonObject.optString("service_id");
                String deviceId = jsonObject.optString("device_id");
                ConnectionSession session = mSessionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG,
                        session == null ? "session==null:true"
                                : "session.getConnectCallback()==null:"
                                        + (session.getConnectCallback() == null));
                if (session != null && session.getConnectCallback() != null) {
                    ConnLog.info(TAG, "gatt server call " + "onConnectionSwitchSuccess, dataAmount=LARGE");
                    session.setDataAmount(1);
                    ConnectionStatus status = new ConnectionStatus();
                    status.setStatus(0);
                    status.setDeviceId(deviceId);
                    status.setServiceId(serviceId);
                    status.setDataAmount(1);
                    session.getConnectCallback().onTransferLayerSwitched(deviceId,
                            JsonUtils.toJson(status));
                }
            } catch (JSONException | RemoteException e) {
                ConnLog.error(TAG, "parse call p2p success error:" + e.toString());
            }
        } else if (TextUtils.equals(sub, "setD")) {
            ConnLog.info(TAG,
                    "gatt server get set disconnet message:" + value);
            handleSetDisconnectType(value);
        } else if (TextUtils.equals(sub, "wifi")) {
            ConnLog.info(TAG, "gatt server receive remote wifi disable message");
            handleRemoteWifiDisable(value);
        } else if (TextUtils.equals(sub, "p2pc")) {
            handleRemoteP2pConnectFail(value);
        } else if (TextUtils.equals(sub, "quer")) {
            ConnLog.info(TAG,
                    "gatt server receive query connection " + "state message");
            JSONObject jsonObject = handleQueryConnState(value);
            sendConnectionStateResponse(jsonObject.toString(), device);
        } else if (TextUtils.equals(sub, "reCo")) {
            ConnLog.info(TAG,
                    "gatt server receive response " + "connection state message");
            handleResponseConnectionState(value);
        } else if (TextUtils.equals(sub, "diQu")) {
            ConnLog.info(TAG,
                    "gatt server receive disconnect query " + "connection message");
            handleDisconnectQueryConnection(value, device);
        } else if (TextUtils.equals(sub, "shor")) {
            ConnLog.info(TAG,
                    "gatt server received short connect info " + "request from client");
            try {
                String deviceId = new JSONObject(value).getString("device_id");
                mShortConnServer.putDevice(deviceId, device);
            } catch (JSONException e) {
                ConnLog.error(TAG, "parse short connect info error:" +
                        e.toString());
            }
            Device deviceInfo = new Device.Builder()
                    .setDeviceId(App.getInstance().getDeviceId_2())
                    .setDeviceName(Build.MODEL)
                    .setVersion(2)
                    .setDeviceType(PhoneUtils.isVivoPad() ? 1 : 0)
                    .setOpenId(BBKAccountManager.getInstance(App.getInstance()).getOpenid())
                    .setAvatarUrl(null)
                    .build();
            TransferData2 sendData = new TransferData2(JsonUtils.toJson(deviceInfo));
            mBluetoothTransport.sendMessage(sendData);
        } else if (TextUtils.equals(sub, "disS")) {
            ConnLog.info(TAG,
                    "gatt server received disShortConn request:" + value);
            try {
                String disDeviceId = new JSONObject(value).getString("device_id");
                // Closes the transport only when the short-connection registry holds the named
                // device.
                disconnectShortConnect(disDeviceId);
            } catch (JSONException e) {
                ConnLog.error(TAG, "parse disShortConnect message " +
                        "error:" + e.toString());
            }
        }
    }

    /**
     * The parsed form of a 'stat' message. The status constants match the strings parseAuthMessage
     * accepts. mErrorCode stays null unless the message carries a code; when it does, handlers
     * report that code instead of the one derived from the status.
     */
    private static class AuthMessage {
        private static final int STATUS_ACCEPT = 0;
        private static final int STATUS_REJECT = 1;
        private static final int STATUS_TIMEOUT = 2;
        private int mStatus;
        private String mServiceId;
        private String mDeviceId;
        private Integer mErrorCode;
        private boolean mSameOpenId;
        private String mSelfOpenId;

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void setErrorCode(Integer errorCode) {
            mErrorCode = errorCode;
        }

        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        public void setSameOpenId(boolean isSameOpenId) {
            mSameOpenId = isSameOpenId;
        }

        public String getDeviceId() {
            return mDeviceId;
        }

        public void setSelfOpenId(String selfOpenId) {
            mSelfOpenId = selfOpenId;
        }

        public Integer getErrorCode() {
            return mErrorCode;
        }

        public void setServiceId(String serviceId) {
            mServiceId = serviceId;
        }

        public String getSelfOpenId() {
            return mSelfOpenId;
        }

        public String getServiceId() {
            return mServiceId;
        }

        public boolean isSameOpenId() {
            return mSameOpenId;
        }
    }

    /**
     * Client side of a layer switch that the peer sends from sendData. When 'switch_wifi' is true,
     * the embedded Wi-Fi configuration is added 4000 ms later on the handler thread; a missing
     * 'switch_wifi' key throws and drops the whole message. The session's switch-layer callback
     * then gets requestSwitchClient with the SSID, key and frequency from the message.
     */
    private void handleLayerSwitchMessage(String message) {
        String ssid;
        String whichDeviceId;
        try {
            JSONObject json = new JSONObject(message);
            ssid = json.optString("ssid");
            whichDeviceId = json.optString("device_id");
            String psk = json.optString("psk");
            int frequency = json.optInt("frequency");
            String serviceId = json.optString("service_id");

            // getBoolean is strict, unlike the optString and optInt reads above, so this key alone
            // decides whether the message is processed at all.
            boolean switchWifi = json.getBoolean("switch_wifi");
            if (switchWifi) {
                final WifiConfiguration config = WifiConfigUtils.parseWifiConfiguration(message);
                if (config != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiUtils.addWifiNetwork((WifiManager) mContext.getSystemService(
                                    Context.WIFI_SERVICE), config);
                        }
                    }, 4000L);
                }
            }

            ConnectionSession session = mSessionManager.openSession(whichDeviceId, serviceId);
            ConnLog.info(TAG, "session is null:" + (session == null));
            if (session != null) {
                // The session key is stored before the switch request, as in every other switch
                // path in this class.
                mSessionManager.setSessionKey(whichDeviceId, serviceId);
                session.getSwitchLayerCallback().requestSwitchClient(ssid, psk, frequency);
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleLayerSwitchMessage:" + e.toString());
        }
    }

    /**
     * Local tear-down of one device/service pair. A connected session notifies exactly one
     * callback with reason 0: the registered connection callback when this side is server,
     * otherwise the session's connect callback. connectDevice is called for any existing session,
     * connected or not; for a missing session only the pending request is dropped.
     */
    private void handleFakeDisconnect(String whichDeviceId, String whichServiceId) {
        mPendingRequests.remove(whichServiceId);
        ConnLog.info(TAG, "handlerFakeDisconnect," + "dd:" + whichDeviceId + ", sd:" + whichServiceId);
        ConnectionSession conn = mSessionManager.openSession(whichDeviceId, whichServiceId);
        ConnLog.info(TAG, "connectionSession is null:" + (conn == null));
        if (conn != null) {
            ConnLog.info(TAG, "connectionSession.getConnectionState():" +
                    conn.getConnectionState());
            if (mSessionManager.isStateConnected(conn.getConnectionState())) {
                try {
                    IConnectionCallback connectionCallback;
                    ConnLog.info(TAG, "isAsServer:" + conn.isAsServer() + ", connectionCallback:" +
                            getConnectionCallback(whichServiceId));
                    if (conn.isAsServer() && getConnectionCallback(whichServiceId) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectionCallback = getConnectionCallback(whichServiceId);
                        connectionCallback.onDisconnect(whichDeviceId, whichServiceId, 0);
                    } else if (conn.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        connectionCallback = conn.getConnectCallback();
                        connectionCallback.onDisconnect(whichDeviceId, whichServiceId, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerFakeDisconnect:" + e.getMessage());
                }
            }
            // Runs even when the session was not connected and no callback was notified.
            mSessionManager.connectDevice(whichDeviceId, whichServiceId);
        }
    }

    /**
     * Signals that a connection callback may now exist for the options' service, which lets a
     * request parked in mPendingRequests go through.
     */
    @Override
    public void onConnectionChanged(ConnectOptions connectOptions) {
        ConnLog.error(TAG, "onConnReady!");
        handleReadyMessage(connectOptions);
    }

    /**
     * Not supported by this engine; callers always get IllegalStateException.
     */
    @Override
    public List<DiscoverySession> getDiscoverySessions(int sessionType) {
        throw new IllegalStateException(
                "can not invoke getDiscoverySession in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Builds the 'reCo' answer to a peer's query. Only connected sessions with data amount 1
     * count: a session on the queried device sets p2p_connect_specific, and a session on any other
     * device sets p2p_connect_other. Example: sessions for A and B, both connected at amount 1,
     * with a query for A give true and true. A query missing either key returns an empty object,
     * and that is still sent back.
     */
    private JSONObject handleQueryConnState(String message) {
        ConnLog.info(TAG, "handleQueryConnStateMessage");
        String whichServiceId;
        JSONObject json = new JSONObject();
        try {
            JSONObject msg = new JSONObject(message);
            String whichDeviceId = msg.getString("device_id");
            whichServiceId = msg.getString("service_id");

            boolean p2pConnectWithSpecDevice = false;
            boolean p2pConnectWithOtherDevice = false;

            List<ConnectionSession> connectionSessions = mSessionManager.listSessions();
            for (ConnectionSession session : connectionSessions) {
                if (mSessionManager.isStateConnected(session.getConnectionState())
                        && session.getDataAmount() == 1) {
                    if (TextUtils.equals(whichDeviceId, session.getDeviceId())) {
                        p2pConnectWithSpecDevice = true;
                    } else {
                        p2pConnectWithOtherDevice = true;
                    }
                }
            }
            ConnLog.info(TAG, "p2pConnectWithSpecDevice=" + p2pConnectWithSpecDevice + "p2pConnectWithOtherDevice="
                    + p2pConnectWithOtherDevice);
            // 'reConnState' is put first so the serialized text begins with {"reCo, the type the
            // peer passes to handleResponseConnectionState; the org.json JSONObject on Android
            // keeps keys in insertion order.
            json.put("reConnState", "reConnState");
            json.put("device_id", App.getInstance().getDeviceId_2());
            json.put("service_id", whichServiceId);
            json.put("p2p_connect_specific", p2pConnectWithSpecDevice);
            json.put("p2p_connect_other", p2pConnectWithOtherDevice);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleQueryConnStateMessage error:" + e.toString());
        }
        return json;
    }

    /**
     * Asks the peer to run its own 'fake' tear-down for this service. Flag 4 selects the warning
     * line in the send failure handler. Nothing is sent when no connected-device record exists for
     * the device.
     */
    private void notifyRemoteDisconnect(String whichDeviceId, String whichServiceId) {
        if (mSessionManager.getResult(4, whichDeviceId) != null) {
            mBluetoothTransport.sendMessage(new TransferData2(
                    MessageUtils.generateFakeDisconnectMessage(whichServiceId,
                            App.getInstance().getDeviceId_2()).toString(),
                    4));
        }
    }

    /**
     * The peer could not join P2P. If the pair matches a session with a connect callback, that
     * callback gets a ConnectionResult of 222, and the discovery listener is told the attempt
     * finished with 222.
     */
    private void handleRemoteP2pConnectFail(String value) {
        ConnLog.info(TAG, "handleRemoteP2pConnectFailMessage");
        try {
            JSONObject jsonMessage = new JSONObject(value);
            String serviceId = jsonMessage.getString("service_id");
            String deviceId = jsonMessage.getString("device_id");
            ConnLog.info(TAG, "serviceId=" + serviceId + ", deviceId=" + deviceId);
            if (mSessionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession session = mSessionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG, "session.getConnectCallback() is " + "null:" +
                        (session.getConnectCallback() == null));
                if (session.getConnectCallback() != null) {
                    ConnLog.info(TAG,
                            "connection state=" + session.getConnectionState());
                    ConnectionResult result = new ConnectionResult(222);
                    result.setDeviceId(deviceId);
                    result.setServiceId(serviceId);
                    try {
                        session.getConnectCallback().onConnectionResult(deviceId,
                                JsonUtils.toJson(result));
                        ConnLog.info(TAG, "onConnectionResult called.");
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "onConnectionResult error:" +
                                e.toString());
                    }
                    if (mDiscoveryListener != null) {
                        mDiscoveryListener.onConnectFinished(result.getStatus());
                    }
                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" +
                    e.toString());
        }
    }

    /**
     * The peer's Wi-Fi is off. A session in state 8 receives this as a failed layer switch
     * (onTransferLayerSwitched with status 219 and amount 1). Any other state receives it as a
     * failed connection (onConnectionResult 219), and the discovery listener is told the attempt
     * finished.
     */
    private void handleRemoteWifiDisable(String value) {
        ConnLog.info(TAG, "handleRemoteWifiDisableMessage");
        try {
            JSONObject msg = new JSONObject(value);
            String serviceId = msg.getString("service_id");
            String deviceId = msg.getString("device_id");
            ConnLog.info(TAG, "sd=" + serviceId + ", dd=" + deviceId);
            if (mSessionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession session = mSessionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG, "session.getConnectCallback() is " + "null:" +
                        (session.getConnectCallback() == null));
                if (session.getConnectCallback() != null) {
                    ConnLog.info(TAG,
                            "connection state=" + session.getConnectionState());
                    if (8 == session.getConnectionState()) {
                        ConnectionStatus status = new ConnectionStatus();
                        status.setStatus(219);
                        status.setDataAmount(1);
                        status.setDeviceId(deviceId);
                        status.setServiceId(serviceId);
                        try {
                            session.getConnectCallback().onTransferLayerSwitched(deviceId,
                                    JsonUtils.toJson(status));
                            ConnLog.info(TAG, "onTransferLayerSwitched called" +
                                    ".");
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "onTransferLayerSwitched error:" + e.toString());
                        }
                    } else {
                        ConnectionResult result = new ConnectionResult(219);
                        result.setDeviceId(deviceId);
                        result.setServiceId(serviceId);
                        try {
                            session.getConnectCallback().onConnectionResult(deviceId,
                                    JsonUtils.toJson(result));
                            ConnLog.info(TAG, "onConnectionResult called.");
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                        }
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onConnectFinished(result.getStatus());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" + e.toString());
        }
    }

    /**
     * Disconnects every device that has a session on channel 4. Each disconnectDevice call also
     * closes the transport, so the transport ends closed when any such session exists; with none,
     * the transport is left alone.
     */
    private void disconnectAll() {
        ConnLog.info(TAG, "disconnect");
        List<ConnectionSession> sessions = mSessionManager.listSessions();
        for (ConnectionSession session : sessions) {
            ConnLog.info(TAG, "connectSession:" + session);
            if (4 != session.getChannel()) {
                continue;
            }
            disconnectDevice(session.getDeviceId());
        }
    }

    /**
     * Replays a request parked by handleRequestMessage; nothing happens when no request waits
     * under the service id.
     */
    private void handleReadyMessage(ConnectOptions connectOptions) {
        ConnLog.info(TAG, "sendReadyMsg = " + connectOptions.getServiceId());
        if (mBluetoothTransport != null &&
            mPendingRequests.get(connectOptions.getServiceId()) != null) {
            handleRequestMessage(mPendingRequests.get(connectOptions.getServiceId()));
        }
    }

    /**
     * Flag 3 makes the send listener log the outcome instead of treating the text as a payload or
     * command.
     */
    private void sendConnectionStateResponse(String response, BluetoothDevice device) {
        ConnLog.info(TAG, "sendConnectionStateResponse2Client");
        mBluetoothTransport.sendMessage(new TransferData2(response, 3));
    }

    /**
     * Runs the pending auth timeout at once instead of waiting, which reports a local timeout
     * through handleAuthLocalFailure. The posted copy is removed first so it cannot fire a second
     * time. With no pending task, the discovery listener is told the attempt finished with 236.
     */
    private void executeTimeOutTaskNow() {
        ConnLog.info(TAG, "executeTimeOutTaskNow " + "\uff1atimeOutRunnable = " +
                mTimeOutTask + " mDiscoveryUserListener:" + mDiscoveryListener);
        if (mTimeOutTask != null) {
            ConnLog.info(TAG, "execute timeOutRunnable:" + mTimeOutTask);
            mHandler.removeCallbacks(mTimeOutTask);
            mTimeOutTask.run();
            mTimeOutTask = null;
        } else if (mDiscoveryListener != null) {
            mDiscoveryListener.onConnectFinished(236);
        }
    }

    /**
     * Only ids recorded by a 'shor' message close the transport; any other id is ignored.
     */
    private void disconnectShortConnect(String deviceId) {
        if (mShortConnServer.getDevice(deviceId) != null) {
            ConnLog.info(TAG, "mRxGattServer.disconnect");
            mBluetoothTransport.closeDevice();
        }
    }

    /**
     * Maps an error text to a status code and, as a side effect, closes the transport, so building
     * an error result also ends the current link.
     */
    private ConnectionResult createErrorResult(String tip) {
        ConnectionResult result = new ConnectionResult();
        result.setStatus(resultCodeFor(tip));
        if (mBluetoothTransport != null) {
            mBluetoothTransport.closeDevice();
        }
        return result;
    }

    /**
     * Maps known error text prefixes to status codes, checked in order; any other text gives 234.
     * Example: 'gatt inner error: timeout' starts with 'gatt inner error:' and gives 233, and the
     * send failure path passes 'notify change error', which gives 215.
     */
    private int resultCodeFor(String message) {
        if (message.startsWith("cannot find device:")) {
            return 206;
        }
        if (message.startsWith("is not a valid")) {
            return 207;
        }
        if (message.startsWith("gatt inner error:")) {
            return 233;
        }
        if (message.startsWith("gatt unknown error:")) {
            return 210;
        }
        if (message.startsWith("The source did not")) {
            return 208;
        }
        if (message.startsWith("do not find service:")) {
            return 211;
        }
        if (message.startsWith("gatt server not open yet")) {
            return 213;
        }
        if (message.startsWith("do not find characteristic:")) {
            return 214;
        }
        if (message.startsWith("notify change error")) {
            return 215;
        }
        return 234;
    }

    /**
     * Installs the three transport listeners: connection state, received text and send outcome.
     * mStateListener, mSequenceListener and mNfcTouchedListener are called from them directly, so
     * their setters must run first.
     */
    private void registerBluetoothCallbacks() {
        // Each connection event maps to one code for mStateListener: onCancel gives 100, onSuccess
        // gives 200, onFailure gives 300, and onResult with the peer address gives 400.
        mBluetoothTransport.setConnectListener(new StateCallback() {
            @Override
            public void onCancel() {
                mStateListener.onConnectStateChanged(100);
                ConnLog.info(TAG, "blueConnect onConnectStart");
            }

            @Override
            public void onFailure(Exception e) {
                ConnLog.debug(TAG, "blueConnect onConnectFailed", e);
                mStateListener.onConnectStateChanged(300);
                // The prompt dialog is shown on phones only; on a pad the failure just closes the
                // transport.
                if (!PhoneUtils.isVivoPad()) {
                    showAbnormalDialog();
                }
                mBluetoothTransport.closeDevice();
            }

            @Override
            public void onResult(String address) {
                ConnLog.info(TAG,
                        "blueConnect onConectSuccess and Mac = " + AddressMasker.maskMacAddress(address));
                mStateListener.onConnectStateChanged(400);
            }

            @Override
            public void onSuccess() {
                mStateListener.onConnectStateChanged(200);
                ConnLog.info(TAG, "blueConnect onConnectting");
            }
        });
        mBluetoothTransport.setReceiveMessageListener(new ExtendedCallback() {
            @Override
            public void onStart() {
                ConnLog.info(TAG, "blueOnReceiveMessage onDetectDataFinish");
            }

            // Treated as a lost connection: any pending auth timeout fires at once, and the last
            // announced device is disconnected.
            @Override
            public void onResult(ConnectOptions options, String message, Exception e) {
                ConnLog.debug(TAG, "blueOnReceiveMessage onConnectionLost  = ", e);
                executeTimeOutTaskNow();
                disconnectDevice(mRemoteDeviceId);
            }

            @Override
            public void onFinish(String line) {
                ConnLog.info(TAG, "blueOnReceiveMessage onNewLine  = " + line);
            }

            @Override
            public void onProgress(String what, int progress) {
                ConnLog.info(TAG,
                        "blueOnReceiveMessage onProgressUpdate  what= " + what + " progress = " + progress);
            }

            @Override
            public void onMessage(String message) {
                // Texts of six characters or fewer are ignored. Example: dispatchRequest sends
                // {"sendPayload":"..."}, and the cut gives 'send'.
                if (!TextUtils.isEmpty(message) && message.length() > 6) {
                    // the message type is carried in characters 2..5 of the raw text
                    String msgType = message.substring(2, 6);
                    ConnLog.info(TAG,
                            "blueOnReceiveMessage message= " + message + "\n  msgType = " + msgType);
                    // 'nfcc', 'send' and 'devi' are handled here for both roles; a missing or
                    // unreadable sequenceId is reported as 0.
                    if (TextUtils.equals(msgType, "nfcc")) {
                        long sequenceId = 0L;
                        try {
                            sequenceId = new JSONObject(message).getLong("sequenceId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mSequenceListener.onTouched(sequenceId);
                    } else if (TextUtils.equals(msgType, "send")) {
                        try {
                            String payloadJson = new JSONObject(message).optString("sendPayload");
                            PayloadData payloadData = new Gson().fromJson(payloadJson, PayloadData.class);
                            ConnLog.debug(TAG, "received TransferData:" + payloadData);
                            handleTransferData(payloadData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(msgType, "devi")) {
                        // The touched info's device id becomes mRemoteDeviceId, the fallback
                        // target for later disconnects.
                        NfcTouchedInfo info = new Gson().fromJson(message, NfcTouchedInfo.class);
                        mRemoteDeviceId = info.getDeviceId();
                        ConnLog.info(TAG, "do onReceive!");
                        mNfcTouchedListener.onTouchedInfo(info);
                    } else if (mBluetoothTransport != null) {
                        // Every other type depends on the role: the server side reads client
                        // messages, and the client side reads server messages.
                        if (mBluetoothTransport.isServer()) {
                            handleMessageFromClient(message, msgType);
                        } else {
                            handleMessageFromServer(message, msgType);
                        }
                    }
                }
            }
        });
        // The outcome of each TransferData2 send. Flags 1 to 3 only choose a log line. An
        // unflagged send that carries a result callback is completed here, except that an 'id' in
        // its text parks the callback in mSendCallbacks. The remaining unflagged sends finish
        // their local bookkeeping according to their own type.
        mBluetoothTransport.setSendMessageListener(new DataListener() {
            @Override
            public void onSuccess(TransferData2 data) {
                ConnLog.info(TAG, "SendMessage onSuccess = " + data.text);
                int type = data.flags;
                String log;
                if (type == 1) {
                    log = "Gatt server notifyRemoteCallSwitchP2pSuccess, notifyChanged success";
                } else if (type == 2) {
                    log = "Notify auth failure, writeCharacteristic success";
                } else if (type == 3) {
                    log = "gatt server sendConnectionStateResponse2Client success";
                } else {
                    if (data.resultCallback != null) {
                        // A callback-carrying text of six characters or fewer returns without
                        // calling the callback.
                        if (!TextUtils.isEmpty(data.text) && data.text.length() > 6) {
                            try {
                                String id = new JSONObject(data.text).optString("id");
                                if (!TextUtils.isEmpty(id)) {
                                    // wait for the remote receiver callback before reporting success
                                    mSendCallbacks.put(id, data.resultCallback);
                                    return;
                                }
                                // With no id, the local send is all that is awaited; a text that
                                // is not JSON fails the callback with the parse error.
                                data.resultCallback.onSuccess();
                            } catch (JSONException e) {
                                data.resultCallback.onFailure(e);
                            }
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(data.text)) {
                        String msgType = data.text.substring(2, 6);
                        ConnLog.info(TAG, "success msgType = " + msgType
                                + "   messageBean.connectOptions = " + (data.connectOptions == null));
                        // An outgoing touch message counts as a touch as well, so the sequence
                        // listener sees the same sequenceId here as the receiving side sees in
                        // onMessage.
                        if (TextUtils.equals(msgType, "nfcc")) {
                            long sequenceId = 0L;
                            try {
                                sequenceId = new JSONObject(data.text).getLong("sequenceId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mSequenceListener.onTouched(sequenceId);
                            return;
                        }
                        // A payload sent by dispatchRequest with connect options gives the
                        // sender's payload callback one completed update, with total and
                        // transferred bytes equal to the payload length. dispatchRequest passes
                        // null options when it found no session, and then no update is made.
                        if (TextUtils.equals(msgType, "send") && data.connectOptions != null) {
                            ConnectionSession session =
                                    mSessionManager.openSession(data.name, data.connectOptions.getServiceId());
                            ConnLog.info(TAG,
                                    "success connectionSession.getPayloadCallback() = " + session.getPayloadCallback());
                            if (session.getPayloadCallback() != null) {
                                try {
                                    String payloadJson = new JSONObject(data.text).optString("sendPayload");
                                    PayloadData payloadData = new Gson().fromJson(payloadJson, PayloadData.class);
                                    PayloadTransferUpdate accountInfo = new PayloadTransferUpdate.Builder()
                                            .setStatus(0)
                                            .setTotalBytes(payloadData.getBytes().length)
                                            .setBytesTransferred(payloadData.getBytes().length)
                                            .setPayloadId(payloadData.getPayloadId())
                                            .setExtraInfo(payloadData.getTag()).build();
                                    ConnLog.info(TAG, "onPayloadTransferUpdate call start.");
                                    session.getPayloadCallback().onPayloadTransferUpdate(session.getDeviceId(),
                                            JsonUtils.toJson(accountInfo));
                                    ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                                } catch (JSONException | RemoteException e) {
                                    ConnLog.error(TAG,
                                            "nfc server onPayloadTransferUpdate failed:" + e.getMessage());
                                }
                            }
                        }
                    }
                    return;
                }
                ConnLog.info(TAG, log);
            }

            // A failed send first tries to end the link. If the text parses as JSON, the pending
            // timeout fires at once and its 'device_id' is disconnected. optString gives an empty
            // string when the key is absent, so a JSON text without it still counts as handled.
            // Only empty or non-JSON text falls back to handleNoDevicesClose.
            @Override
            public void onFailure(TransferData2 data, Exception e) {
                boolean handled = false;
                if (!TextUtils.isEmpty(data.text)) {
                    try {
                        String deviceId = new JSONObject(data.text).optString("device_id");
                        executeTimeOutTaskNow();
                        disconnectDevice(deviceId);
                        handled = true;
                    } catch (JSONException ex) {
                        ConnLog.error(TAG, "messageBean.text != null", ex);
                    }
                }
                if (!handled) {
                    handleNoDevicesClose(data);
                }
                // Flags 1 to 4 only add a log line. An unflagged send fails its result callback,
                // or, without one, reports a connection error through the session's connect
                // callback when options identify the session.
                int type = data.flags;
                if (type == 1) {
                    ConnLog.error(TAG, "Gatt client notifyRemoteCallSwitchP2pSuccess error:" + e.getMessage());
                } else if (type == 2) {
                    ConnLog.warn(TAG, "Notify auth failure error:" + e.getMessage());
                } else if (type == 3) {
                    ConnLog.error(TAG, "gatt server sendConnectionStateResponse2Client error:" + e.toString());
                } else if (type == 4) {
                    ConnLog.warn(TAG, "notifyDisconnectOnOtherSide error:" + e.getMessage());
                } else {
                    ResultCallback resultCallback = data.resultCallback;
                    if (resultCallback != null) {
                        resultCallback.onFailure(e);
                    } else if (data.connectOptions != null) {
                        try {
                            ConnectionSession session =
                                    mSessionManager.openSession(data.name, data.connectOptions.getServiceId());
                            // createErrorResult("notify change error") yields status 215 and
                            // closes the transport before the result is delivered.
                            ConnectionResult result = createErrorResult("notify change error");
                            result.setDeviceId(data.name);
                            result.setServiceId(data.connectOptions.getServiceId());
                            // As elsewhere, the device name is added only when the cache knows the
                            // device.
                            if (App.getInstance().getCapabilityHelper().containsId(data.name)) {
                                result.setDeviceName(
                                        App.getInstance().getCapabilityHelper().getDevice(data.name).getDeviceName());
                            }
                            session.getConnectCallback().onConnectionResult(data.name, JsonUtils.toJson(result));
                        } catch (RemoteException ex) {
                            ConnLog.debug(TAG, "connectionSession.getConnectCallback() = ", ex);
                        }
                    }
                }
                ConnLog.debug(TAG, "blueOnSendMessage onConnectionLost", e);
            }
        });
    }

    /**
     * On a pad the callback comes from getCallback, otherwise from findCallback, both keyed by
     * service id. A null result is what makes handleRequestMessage park a request.
     */
    private IConnectionCallback getConnectionCallback(String id) {
        return PhoneUtils.isVivoPad() ? mSessionManager.getCallback(id)
                : mSessionManager.findCallback(id);
    }

    /**
     * Cancels the pending auth timeout without running it; with none pending it only logs.
     */
    private void removeTimeOutTask() {
        ConnLog.info(TAG, "removeTimeOutTask");
        if (mTimeOutTask != null) {
            ConnLog.info(TAG, "remove timeOutRunnable:" + mTimeOutTask);
            mHandler.removeCallbacks(mTimeOutTask);
            mTimeOutTask = null;
        }
    }

    /**
     * Dispatch table for the client role. It mirrors handleMessageFromClient and adds client-only
     * types such as 'resp', 'ssid', 'serv', 'p2pS' and 'disc'.
     */
    private void handleMessageFromServer(String value, String sub) {
        ConnLog.info(TAG, "handleMessageFromServer:" + value + ", sub:" + sub);
        if (TextUtils.equals(sub, "resp")) {
            handleResponseMessage(value);
        } else if (TextUtils.equals(sub, "stat")) {
            AuthMessage authMessage = null;
            try {
                authMessage = parseAuthMessage(value);
            } catch (JSONException e) {
                ConnLog.error(TAG, "connect:" + e.toString(), e);
                e.printStackTrace();
            }
            ConnLog.info(TAG, "acceptConnection remote:, isAccepted:" +
                            authMessage.getStatus());
            ConnectionSession connSessionForAuth = mSessionManager.openSession(
                    authMessage.getDeviceId(), authMessage.getServiceId());
            String tagSelfOd = authMessage.getSelfOpenId();
            String selfOd = OpenIdUtils.getOpenId();
            if (connSessionForAuth == null) {
                ConnLog.error(TAG, "connSessionForAuth == null ");
                return;
            }
            ConnLog.info(TAG,
                    "handleMessageFromServer tagod " + tagSelfOd + "--selfod " + selfOd);
            boolean isSameOd = false;
            if (!TextUtils.isEmpty(tagSelfOd) && !TextUtils.isEmpty(selfOd)) {
                isSameOd = tagSelfOd.equals(selfOd);
            }
            connSessionForAuth.setOd(isSameOd);
            ConnLog.info(TAG,
                    "connSessionForAuth  isSameOd " + connSessionForAuth.isOd());
            // The same two-sided handshake as on the server role. State 4, set by the local
            // accept, means both sides have accepted and the session moves to 7; otherwise 5
            // records the remote accept. At amount 1 the client calls onReuseWifiP2p instead of
            // asking for a server-side switch.
            if (authMessage.getStatus() == AuthMessage.STATUS_ACCEPT) {
                synchronized (mSwitchLock) {
                    int connState = connSessionForAuth.getConnectionState();
                    ConnLog.info(TAG,
                            "acceptConnection remote, connState:" + connState);
                    if (connState == 4) {
                        connSessionForAuth.setConnectionState(7);
                        if (connSessionForAuth.getDataAmount() == 0) {
                            if (connSessionForAuth.getSwitchLayerCallback() != null) {
                                connSessionForAuth.getSwitchLayerCallback().withoutRequestSwitch(false);
                            }
                        } else if (connSessionForAuth.getDataAmount() == 1) {
                            mSessionManager.setSessionKey(authMessage.getDeviceId(),
                                    authMessage.getServiceId());
                            connSessionForAuth.getSwitchLayerCallback().onReuseWifiP2p();
                        }
                    } else {
                        connSessionForAuth.setConnectionState(5);
                    }
                    ConnLog.info(TAG, "acceptConnection remote, connState:" +
                            connSessionForAuth.getConnectionState());
                }
            } else {
                // The failure path matches the server side and adds the same-account flag. Here
                // the session's own connect callback gets the result, because this side started
                // the connection.
                ConnectionResult result = new ConnectionResult();
                if (authMessage.getStatus() == AuthMessage.STATUS_REJECT) {
                    removeTimeOutTask();
                    result.setStatus(204);
                } else if (authMessage.getStatus() == AuthMessage.STATUS_TIMEOUT) {
                    result.setStatus(209);
                }
                if (authMessage.getErrorCode() != null) {
                    result.setStatus(authMessage.getErrorCode().intValue());
                }
                result.setSameOpenId(connSessionForAuth.isOd());
                result.setDeviceId(authMessage.getDeviceId());
                result.setServiceId(authMessage.getServiceId());
                if (App.getInstance().getCapabilityHelper().containsId(authMessage.getDeviceId())) {
                    result.setDeviceName(
                            App.getInstance().getCapabilityHelper().getDevice(authMessage.getDeviceId())
                                    .getDeviceName());
                }
                IConnectionCallback connectionCallback = connSessionForAuth.getConnectCallback();
                ConnLog.info(TAG,
                        "connSessionForAuth.getConnectCallback():" + connectionCallback);
                try {
                    mSessionManager.connectDevice(authMessage.getDeviceId(),
                            authMessage.getServiceId());
                    connectionCallback.onConnectionResult(authMessage.getDeviceId(),
                            JsonUtils.toJson(result));
                    if (mDiscoveryListener != null) {
                        mDiscoveryListener.onConnectFinished(result.getStatus());
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handleMessageFromServer auth msg err:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(sub, "ssid")) {
            // The server's switch details: Wi-Fi configuration, key and frequency (see
            // handleLayerSwitchMessage).
            handleLayerSwitchMessage(value);
        } else if (TextUtils.equals(sub, "fake")) {
            handleFakeDisconnectMessage(value);
        } else if (TextUtils.equals(sub, "sock")) {
            sendReceiverCallback(value);
            StatusCallback statusCallback = mDiscoveryListener;
            if (statusCallback != null) {
                statusCallback.onReceiveMessageFromServer(value, "socket");
            }
        } else if (TextUtils.equals(sub, "rece")) {
            try {
                String callback = new JSONObject(value).optString("receiverCallback");
                ConnLog.error(TAG, "KEY_RECEIVER_CALLBACK = " + callback);
                mSendCallbacks.remove(callback).onSuccess();
            } catch (Exception e) {
                ConnLog.error(TAG, "TYPE_SENDMESSAGE_MSG error= ", e);
            }
        } else if (TextUtils.equals(sub, "serv")) {
            // The server asks this device to start a request (see handleConnMessageFromServer).
            handleConnMessageFromServer(value);
        } else if (TextUtils.equals(sub, "p2pS")) {
            ConnLog.info(TAG, "service creating p2p");
        } else if (TextUtils.equals(sub, "call")) {
            ConnLog.info(TAG, "gatt client get call p2p success " +
                    "notification");
            try {
                JSONObject jsonObject = new JSONObject(value);
                String serviceId = jsonObject.optString("service_id");
                String deviceId = jsonObject.optString("device_id");
                ConnLog.info(TAG, "sd=" + serviceId + ", dd=" + deviceId);
                ConnectionSession session = mSessionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG, "session is null:" + (session == null));
                // As on the server role, the session moves to data amount 1 and its connect
                // callback hears of the switch with status 0.
                if (session != null && session.getConnectCallback() != null) {
                    ConnLog.info(TAG, "gatt server call " + "onConnectionSwitchSuccess");
                    session.setDataAmount(1);
                    ConnectionStatus status = new ConnectionStatus();
                    status.setStatus(0);
                    status.setDeviceId(deviceId);
                    status.setServiceId(serviceId);
                    status.setDataAmount(1);
                    session.getConnectCallback().onTransferLayerSwitched(deviceId,
                            JsonUtils.toJson(status));
                }
            } catch (JSONException | RemoteException e) {
                ConnLog.error(TAG, "gatt client parse call p2p success" +
                        " message error:" + e.toString());
            }
        } else if (TextUtils.equals(sub, "setD")) {
            ConnLog.info(TAG, "gatt client get set disconnect type" +
                    " message");
            handleSetDisconnectType(value);
        } else if (TextUtils.equals(sub, "wifi")) {
            ConnLog.info(TAG,
                    "gatt client received remote wifi " + "disable message");
            handleRemoteWifiDisable(value);
        } else if (TextUtils.equals(sub, "p2pc")) {
            handleRemoteP2pConnectFail(value);
        } else if (TextUtils.equals(sub, "reCo")) {
            ConnLog.info(TAG,
                    "gatt client received response " + "connection state message");
            handleResponseConnectionState(value);
        } else if (TextUtils.equals(sub, "disc")) {
            ConnLog.info(TAG, "gatt client received disconnect message");
            try {
                JSONObject jsonObject = new JSONObject(value);
                disconnectSession(jsonObject.optString("service_id"), jsonObject.optString("device_id"));
            } catch (JSONException e) {
                ConnLog.error(TAG, "handleMessageFromClient disc:" + e.getMessage());
            }
        }
    }

    /**
     * Creates the helper on first use and returns while its dialog is already showing. The dialog
     * is built on the main looper because Android UI must be created on the main thread, and both
     * buttons only dismiss it.
     */
    private void showAbnormalDialog() {
        if (mAbnormalDialogHelper == null) {
            mAbnormalDialogHelper = new ConnectDialogHelper();
        }
        if (mAbnormalDialogHelper.isShowing()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = mAbnormalDialogHelper.showPcSharePromptDialog(
                        App.getInstance().getString(R.string.txt_abnormal_content),
                        App.getInstance().getString(R.string.txt_abnormal_title));
                mAbnormalDialogHelper.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                mAbnormalDialogHelper.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Both keys are required; a missing key is logged and no tear-down happens.
     */
    private void handleFakeDisconnectMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String serviceId = jsonObject.getString("service_id");
            handleFakeDisconnect(jsonObject.getString("device_id"), serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    /**
     * Status strings map to 0, 1 and 2; any other or missing status leaves the field at its
     * default 0, the same value as STATUS_ACCEPT. The error code is optional: getInt throws when
     * the key is absent, and the code stays null. Example: status 'reject' with
     * key_rejectconnection_error_code 230 gives status 1 and error code 230.
     */
    private AuthMessage parseAuthMessage(String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        String state = json.optString("status");
        AuthMessage authMessage = new AuthMessage();
        int status;
        if (TextUtils.equals(state, "accept")) {
            status = 0;
            authMessage.setStatus(status);
        } else if (TextUtils.equals(state, "reject")) {
            status = 1;
            authMessage.setStatus(status);
        } else if (TextUtils.equals(state, "timeout")) {
            status = 2;
            authMessage.setStatus(status);
        }
        try {
            int errorCode = json.getInt("key_rejectconnection_error_code");
            authMessage.setErrorCode(Integer.valueOf(errorCode));
            ConnLog.error(TAG, "parseAuthMessageerrorCode=" + errorCode);
        } catch (Exception e) {
            ConnLog.error(TAG, "parseAuthMessageerrorCode:" + e.toString());
        }
        String tagSelfOd = json.optString("self_open_id");
        authMessage.setSelfOpenId(tagSelfOd);
        ConnLog.error(TAG, " parseAuthMessage selfOd=" + tagSelfOd);
        String serviceId = json.optString("service_id");
        String deviceId = json.optString("device_id");
        authMessage.setServiceId(serviceId);
        authMessage.setDeviceId(deviceId);
        return authMessage;
    }

    /**
     * Replaces any earlier listener; it receives the connect-finished, onGoDetermined and
     * socket-message events.
     */
    @Override
    public void registerStatusCallback(StatusCallback discoveryListener) {
        ConnLog.info(TAG, "setDiscoveryUserInterface");
        mDiscoveryListener = discoveryListener;
    }

    /**
     * Wraps the payload bytes in a PayloadData, serialized by Gson under 'sendPayload', so the
     * text begins with {"send and the peer passes it to handleTransferData. The session's connect
     * options go along so the send listener can report progress to the payload callback; null or
     * empty bytes send nothing.
     */
    @Override
    public void dispatchRequest(@NonNull Payload payload) {
        ConnLog.info(TAG, "sendPayload payload " +
                "dd=" + payload.getDeviceId() + ", sd=" + payload.getServiceId());
        byte[] bytes = payload.asBytes();
        if (bytes != null && bytes.length != 0) {
            String whichDeviceId = payload.getDeviceId();
            String whichServiceId = payload.getServiceId();
            ConnLog.info(TAG, "payload sd=" + whichServiceId + ", dd=" + whichDeviceId);
            ConnectionSession connectionSession =
                    mSessionManager.openSession(whichDeviceId, whichServiceId);
            ConnLog.debug(TAG, "connectionSession = " + connectionSession);
            PayloadData sendMessage =
                    MessageUtils.generateDataMessage(App.getInstance().getDeviceId_2(), whichServiceId,
                            payload.getExtraInfo(), bytes, payload.getId());
            ConnLog.info(TAG, "sendPayload");
            if (mBluetoothTransport != null) {
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("sendPayload", new Gson().toJson(sendMessage));
                    ConnLog.info(TAG, "payload sd=" + whichServiceId + ", dd=" + whichDeviceId);
                    ConnectOptions connectOptions =
                            connectionSession == null ? null : connectionSession.getConnectOptions();
                    mBluetoothTransport.sendMessage(
                            new TransferData2(jSONObject.toString(), whichDeviceId, connectOptions));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ConnLog.warn(TAG, "bytes is empty.");
        }
    }

    /**
     * Must be set before the transport reports a connection event, because the state callback
     * calls it directly.
     */
    public void setStateListener(ConnectStateListener stateListener) {
        mStateListener = stateListener;
    }

    /**
     * Must be set before a 'nfcc' message is sent or received, because both the receive and send
     * listeners call it.
     */
    public void setSequenceListener(TouchListener listener) {
        mSequenceListener = listener;
    }

    /**
     * Must be set before a 'devi' message arrives, because the receive listener calls it.
     */
    public void setNfcTouchedListener(NfcTouchedListener listener) {
        mNfcTouchedListener = listener;
    }

    /**
     * EventBus delivers this on a background thread. Code 10 marks the transport writable, fires
     * any pending auth timeout at once and disconnects every channel-4 device. Code 12 marks the
     * transport not writable, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBluetoothStateEvent(IntEvent event) {
        ConnLog.info(TAG, "on Bluetooth event:" + event.getCode());
        if (event.getCode() == 10) {
            mBluetoothTransport.setWritable(true);
            executeTimeOutTaskNow();
            disconnectAll();
        } else if (event.getCode() == 12) {
            mBluetoothTransport.setWritable(false);
        }
    }

    /**
     * With the default thread mode, EventBus delivers this on the posting thread. Code 1 starts
     * BtAutoConnectManager's auto-connect, and every other code stops it.
     */
    @Subscribe
    public void onScreenEvent(TypedEvent event) {
        ConnLog.info(TAG, "on Screen event:" + event.getCode());
        if (event.getCode() == 1) {
            BtAutoConnectManager.getInstance().startAutoConnect();
        } else {
            BtAutoConnectManager.getInstance().stopAutoConnect();
        }
    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public boolean isScanning() {
        throw new IllegalStateException(
                "can not invoke isScanning in NfcDiscoveryUseCaseImpl");
    }

    @Override
    public void onFindDeviceEvent(ScanTask scanTask) {
        throw new IllegalStateException(
                "can not invoke setAbsScanner in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Only logs; no session state changes here.
     */
    @Override
    public void onSessionUpdate(String remoteDeviceId, String whichServiceId, int dataAmount) {
        ConnLog.info(TAG, "switchToNewLayer");
    }

    /**
     * Registers the callback for the service with the manager. The answer arrives later as a
     * 'reCo' message, and handleResponseConnectionState delivers it after looking the callback up
     * by service id.
     */
    @Override
    public void checkSession(String whichServiceId, String whichDeviceId, ICheckSessionCallback callback,
                                           ResultCallback resultCallback) {
        ConnLog.info(TAG,
                "queryDeviceConnectionState sd=" + whichServiceId + ", td=" + whichDeviceId);
        mSessionManager.checkSession(whichServiceId, callback);
        mSessionManager.getResult(4, whichDeviceId);
    }

    /**
     * Local acceptance of a connection. It cancels the auth timeout, stores the payload and
     * switch-layer callbacks on the session, and sends an 'accept' auth message. Both the session
     * and a connected-device record are required; without either, nothing is sent and the timeout
     * stays cancelled.
     */
    @Override
    public void sendPayload(String whichServiceId, String whichDeviceId, IPayloadCallback payloadCallback, ConnectionCallback switchLayerCallback) {
        ConnLog.info(TAG, "acceptConnection local: sd=" + whichServiceId + ", dd="
                + whichDeviceId + ", IPayloadCallback:" + payloadCallback);
        removeTimeOutTask();
        ConnectionSession connSessionForAuth =
                mSessionManager.openSession(whichDeviceId, whichServiceId);
        ConnectedDeviceInfo deviceInfo =
                mSessionManager.getResult(4, whichDeviceId);
        if (connSessionForAuth == null) {
            ConnLog.error(TAG,
                    "acceptConnection failed cause " + "connection session is null.");
            return;
        } else if (deviceInfo == null) {
            ConnLog.error(TAG,
                    "acceptConnection failed cause " + "connection device is null.");
            return;
        }
        connSessionForAuth.setPayloadCallback(payloadCallback);
        connSessionForAuth.setSwitchLayerCallback(switchLayerCallback);
        // The own device id goes into the accept, so the peer's 'stat' handler opens its session
        // under this device.
        String serverAuthMessage =
                generateAuthMessage(whichServiceId, App.getInstance().getDeviceId_2(),
                        "accept").toString();
        ConnectOptions connectOptions =
                new ConnectOptions.ConnectOptionsBuilder().withServiceId(
                        whichServiceId).build();
        // The client path is taken only when this side did not create the session as server and is
        // not a pad; a pad always takes the server path below.
        if (!connSessionForAuth.isAsServer() && !PhoneUtils.isVivoPad()) {
            mBluetoothTransport.sendMessage(new TransferData2(serverAuthMessage, whichDeviceId, connectOptions));
            ConnLog.info(TAG,
                    "acceptConnection as client, writeCharacteristic success");
            // State 5 means the remote accept already arrived, so both sides have accepted: the
            // session moves to 7 and the layer choice follows. Otherwise 4 records the local
            // accept for the remote 'stat' handler to find. Example: remote accept first sets 5,
            // and this call then sets 7; local accept first sets 4, and the later remote accept
            // sets 7.
            synchronized (mSwitchLock) {
                int connState = connSessionForAuth.getConnectionState();
                ConnLog.info(TAG,
                        "acceptConnection as client, " + "connState:" + connState);
                if (connState == 5) {
                    connSessionForAuth.setConnectionState(7);
                    if (connSessionForAuth.getDataAmount() == 0) {
                        if (switchLayerCallback != null) {
                            switchLayerCallback.withoutRequestSwitch(false);
                        }
                    } else if (connSessionForAuth.getDataAmount() == 1) {
                        mSessionManager.setSessionKey(connSessionForAuth.getDeviceId(),
                                connSessionForAuth.getServiceId());
                        switchLayerCallback.onReuseWifiP2p();
                    }
                } else {
                    connSessionForAuth.setConnectionState(4);
                }
                ConnLog.info(TAG,
                        "acceptConnection as client, after " + "connState:" +
                        connSessionForAuth.getConnectionState());
            }
        } else {
            mBluetoothTransport.sendMessage(new TransferData2(serverAuthMessage, whichDeviceId, connectOptions));
            synchronized (mSwitchLock) {
                int connState = connSessionForAuth.getConnectionState();
                ConnLog.info(TAG,
                        "acceptConnection as server, " + "connState:" + connState +
                        " switchCallback is " + " null" + (switchLayerCallback == null));
                // In the server variant, amount 1 requests the switch with the frequency from the
                // incoming request, and every layer action is skipped when no switch-layer
                // callback was passed.
                if (connState == 5) {
                    connSessionForAuth.setConnectionState(7);
                    if (switchLayerCallback != null) {
                        ConnLog.info(TAG, "connectionSession.getDataAmount() = " + connSessionForAuth.getDataAmount());
                        if (connSessionForAuth.getDataAmount() == 0) {
                            switchLayerCallback.withoutRequestSwitch(true);
                        } else if (connSessionForAuth.getDataAmount() == 1) {
                            mSessionManager.setSessionKey(connSessionForAuth.getDeviceId(),
                                    connSessionForAuth.getServiceId());
                            switchLayerCallback.requestSwitchAsServer(mFrequency);
                        }
                    }
                } else {
                    connSessionForAuth.setConnectionState(4);
                }
                ConnLog.info(TAG, "acceptConnection as server, after " +
                                "connState:" + connSessionForAuth.getConnectionState());
            }
        }
    }

    /**
     * Starts an outgoing request. The session for the options' service id is put into state 1, and
     * a request is sent with a six-character pin, the current Wi-Fi frequency and the session's
     * creation time. mConnectInfo is then prepared for the response, and a connected-device record
     * with this side as client is stored last.
     */
    @Override
    public void initiateConnection(String whichServiceId, String whichDeviceId, String optionsJson) {
        ConnLog.info(TAG, "connect: name: " + whichServiceId + ", dd: " + whichDeviceId);
        ConnectOptions options = JsonUtils.toConnectOptions(optionsJson);
        mSessionManager.getResult(4, whichDeviceId);
        ConnectionSession connSessionForAuth =
                mSessionManager.openSession(whichDeviceId, options.getServiceId());
        // Assumes the session already exists; openSession's result is used directly.
        connSessionForAuth.setConnectionState(1);
        // The pin is the first six characters of a random UUID, all hex digits because the first
        // UUID group has eight; for example '3f2a9c' from '3f2a9c1e-...'.
        String pinCode = UUID.randomUUID().toString().substring(0, 6);
        WifiManager wifiManager =
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int clientFrequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
        ConnectionSession uuidForSession = mSessionManager.openSession(whichDeviceId, options.getServiceId());
        String clientAuthMessage1 = JsonUtils.toJson(
                MessageUtils.generateRequestMessage(App.getInstance().getDeviceId_2(),
                        BluetoothUtils.getBleName(), pinCode, options, connSessionForAuth.getPackageName(),
                        null, null, clientFrequency,
                        uuidForSession == null ? 0L : uuidForSession.getCreateTime(), 4));
        ConnLog.info(TAG, "requestConnectionMessage:" + clientAuthMessage1);
        mBluetoothTransport.sendMessage(new TransferData2(clientAuthMessage1, whichDeviceId, options));
        mConnectInfo = new AuthInfo();
        mConnectInfo.setAuthToken(pinCode);
        mConnectInfo.setDeviceName(whichServiceId);
        mConnectInfo.setIncomingConnection(false);
        mConnectInfo.setServiceId(options.getServiceId());
        mConnectInfo.setDeviceId(whichDeviceId);
        mConnectInfo.setSelfOpenId(OpenIdUtils.getOpenId());
        mConnectInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
        mConnectInfo.setSelfNickName(OpenIdUtils.getUserName());
        mConnectInfo.setExtraInfo(options.getExtraInfo());
        ConnectedDeviceInfo connectedDeviceInfo = new ConnectedDeviceInfo();
        connectedDeviceInfo.setServer(false);
        // This record is what later sends, such as notifySwitchTransferLayer and invokeCommand,
        // require through getResult.
        mSessionManager.notifyResult(4, whichDeviceId, connectedDeviceInfo);
    }

    /**
     * Server side of a layer switch. When session info exists, the peer is sent the P2P key,
     * frequency and data amount, plus the saved configuration of the current Wi-Fi network when
     * switchWifi is set, addressed to the device in the session info. Without session info nothing
     * is sent.
     */
    @Override
    public void sendData(String serviceId, String deviceName, String deviceId, String psk, int frequency, int dataAmount, boolean switchWifi) {
        WifiManager wifiManager;
        WifiConfiguration config;
        WifiInfo connectionInfo;
        ConnectSessionInfo info = mSessionManager.getSessionInfo();
        if (info != null) {
            config = null;
            if (switchWifi) {
                wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                connectionInfo = wifiManager.getConnectionInfo();
                ConnLog.info(TAG, "onNewLayerAvailable:" + connectionInfo.toString());
                List<WifiConfiguration> configurations =
                        WifiConfigUtils.getConfiguredNetworks(wifiManager);
                // The configuration stays null when no saved network's SSID equals the SSID of the
                // current connection; the first match ends the search.
                Iterator<WifiConfiguration> it = configurations.iterator();
                while (it.hasNext()) {
                    WifiConfiguration wifiConfig = it.next();
                    ConnLog.info(TAG, "onNewLayerAvailable wifiConfig:" + wifiConfig.SSID);
                    if (TextUtils.equals(wifiConfig.SSID, connectionInfo.getSSID())) {
                        config = wifiConfig;
                        break;
                    }
                }
            }
            String jsonObject = MessageUtils.generateSwitchLayerWifiMessage(serviceId,
                    deviceId, psk, frequency, dataAmount, switchWifi, config).toString();
            ConnectOptions options = new ConnectOptions.ConnectOptionsBuilder().withServiceId(serviceId).build();
            mBluetoothTransport.sendMessage(new TransferData2(jsonObject,
                    info.getDeviceId(), options));
            ConnLog.info(TAG, "gatt server send wifi p2p info success.");
        }
    }

    /**
     * Tells the peer the P2P switch succeeded; flag 1 sends the outcome to a log line in the send
     * listener.
     */
    @Override
    public void updateSessionState(String serviceId, String deviceId, boolean isAsServer) {
        ConnLog.info(TAG,
                "notifyRemoteCallSwitchP2pSuccess sd=" + serviceId + ", dd=" + deviceId
                        + ", asServer=" + isAsServer);
        String jsonMessage =
                MessageUtils.generateCallP2pSuccessMessage(serviceId,
                        App.getInstance().getDeviceId_2()).toString();
        mBluetoothTransport.sendMessage(new TransferData2(jsonMessage, 1));
    }

    /**
     * Sends a named command. The result callback fails with a NullPointerException when the name
     * produces no message or no connected-device record exists. Otherwise the callback travels
     * with the TransferData2, and the send listener completes it, at once or, for 'socket'
     * messages, on the peer's receipt.
     */
    @Override
    public void invokeCommand(String whichServiceId, String whichDeviceId, boolean isAsServer, String typeInfo, Object mainInfo, ResultCallback resultCallback) {
        ConnLog.info(TAG, "sendMessage, sd:" + whichServiceId + ", dd:" + whichDeviceId
                + ", msgType:" + typeInfo);
        if (mBluetoothTransport != null) {
            String gattMessage = generateSendMessage(typeInfo, whichServiceId, whichDeviceId, 0, 0);
            ConnLog.info(TAG, "sendMessage:" + gattMessage);
            if (TextUtils.isEmpty(gattMessage)) {
                ConnLog.error(TAG, "generateSendMessage is null.");
                resultCallback.onFailure(new NullPointerException("generateSendMessage is null."));
                return;
            }
            ConnectedDeviceInfo deviceInfo =
                    mSessionManager.getResult(4, whichDeviceId);
            if (deviceInfo == null || mBluetoothTransport == null) {
                ConnLog.error(TAG, "sendMessage deviceInfo is null.");
                resultCallback.onFailure(new NullPointerException("sendMessage deviceInfo is null."));
            } else {
                ConnLog.info(TAG,
                        isAsServer ? "sendMessage asServer" : "sendMessage asClient");
                mBluetoothTransport.sendMessage(new TransferData2(gattMessage, resultCallback));
            }
            ConnLog.info(TAG, "sendMessage," + whichServiceId + ", asServer:" + isAsServer
                    + ", sendKey:" + typeInfo);
        }
    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public void updateDiscoverySessions(List<DiscoverySession> list) {
        throw new IllegalStateException(
                "can not invoke setupScan in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public void startScan(ResultCallback resultCallback) {
        throw new IllegalStateException(
                "can not invoke startScan in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Does nothing in this engine.
     */
    @Override
    public void stopBleAdvertising(AdvertiseCallback callback) {

    }

    /**
     * Does nothing in this engine.
     */
    @Override
    public void startBleAdvertisingWithData(AdvertiseSettings advertiseSettings, AdvertiseData advertiseData, AdvertiseData advertiseData1, AdvertiseCallback advertiseCallback) {

    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public void startAdvertisingOnAllChannels(List<AdvertiseSession> list, ResultCallback resultCallback, int i) {
        throw new IllegalStateException(
                "can not invoke startAdvertising in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Sends a switch-layer message with code 501 for the current session's service when session
     * info exists; without info nothing is sent.
     */
    @Override
    public void cancelChannel(int dataAmount) {
        ConnectSessionInfo info = mSessionManager.getSessionInfo();
        if (info != null) {
            String message = MessageUtils.generateSwitchLayerMessage(info.getServiceId(),
                    dataAmount,
                    501).toString();
            mBluetoothTransport.sendMessage(new TransferData2(message));
        }
    }

    /**
     * Does nothing; the handler thread and EventBus registration stay as they are.
     */
    @Override
    public void release() {

    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public void stopAdvertising(String sessionId) {
        throw new IllegalStateException(
                "can not invoke stopAdvertising in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Not supported here; the call always throws.
     */
    @Override
    public void stopScan() {
        throw new IllegalStateException(
                "can not invoke stopScan in NfcDiscoveryUseCaseImpl");
    }

    /**
     * Full local disconnect of one device/service pair. Whether a channel-4 session matches is
     * recorded first; then the pair is torn down locally and the peer is asked to do the same.
     * When no match was found, the previous alarm is cancelled and a new one is scheduled through
     * DisconnectManager, which disconnects the whole device when it fires.
     */
    @Override
    public void disconnectSession(String whichServiceId, String whichDeviceId) {
        ConnLog.info(TAG, "disconnect");
        ConnLog.info(TAG, "disconnect sd=" + whichServiceId + ", dd=" + whichDeviceId);
        ConnLog.verbose(TAG, "disconnect1 sd = " + whichServiceId + "dd = " + whichDeviceId);
        boolean connectionExists =
                mSessionManager.matchesSession(4, whichDeviceId, whichServiceId);

        handleFakeDisconnect(whichDeviceId, whichServiceId);

        notifyRemoteDisconnect(whichDeviceId, whichServiceId);

        if (!connectionExists) {
            mDisconnectListener = new DisconnectAlarmListener(whichDeviceId, whichServiceId);
            DisconnectManager.getInstance().cancel();
            DisconnectManager.getInstance().scheduleAlarm(mDisconnectListener);
        }
    }

    /**
     * A local reject with a caller-supplied code. The code replaces the default reject status 205
     * in the reported result and goes to the peer in the reject message.
     */
    @Override
    public void setSessionMode(String whichServiceId, String whichDeviceId, int status) {
        removeTimeOutTask();
        ConnLog.info(TAG, "rejectConnection errorCode" + status);
        ConnectionSession connectionSession =
                mSessionManager.openSession(whichDeviceId, whichServiceId);
        if (connectionSession == null) {
            ConnLog.error(TAG,
                    "rejectConnection failed cause " + "connection session is null for " + whichDeviceId + " and " + whichServiceId);
            return;
        }
        handleAuthLocalFailure(whichDeviceId, whichServiceId, AuthMessage.STATUS_REJECT,
                Integer.valueOf(status));
    }

    /**
     * Shared by local reject and local timeout. The status is 205 for reject and 217 for timeout
     * unless errorCode overrides it. The result goes to the registered connection callback when
     * this side is server, or else to the session's connect callback, and then to the discovery
     * listener.
     */
    private void handleAuthLocalFailure(String whichDeviceId, String whichServiceId, int type, Integer errorCode) {
        IConnectionCallback connectionCallback;
        ConnectionSession session = mSessionManager.openSession(whichDeviceId, whichServiceId);
        ConnLog.info(TAG,
                "handleAuthLocalFailure\uff1a" + errorCode + " connectionSession\uff1a" + session);

        ConnectionResult result = new ConnectionResult();
        if (type == AuthMessage.STATUS_REJECT) {
            result.setStatus(205);
        } else if (type == AuthMessage.STATUS_TIMEOUT) {
            result.setStatus(217);
        }

        result.setDeviceId(whichDeviceId);
        result.setServiceId(whichServiceId);
        if (App.getInstance().getCapabilityHelper().containsId(whichDeviceId)) {
            result.setDeviceName(
                    App.getInstance().getCapabilityHelper().getDevice(whichDeviceId).getDeviceName());
        }

        if (errorCode != null) {
            result.setStatus(errorCode.intValue());
        }

        // Without a session the result is built but nobody is notified and no message is sent.
        if (session == null) {
            return;
        }

        String str;
        try {
            if (session.isAsServer()) {
                if (getConnectionCallback(whichServiceId) != null) {
                    connectionCallback = getConnectionCallback(whichServiceId);
                    str = JsonUtils.toJson(result);
                    connectionCallback.onConnectionResult(whichDeviceId, str);
                }
            } else {
                connectionCallback = session.getConnectCallback();
                str = JsonUtils.toJson(result);
                connectionCallback.onConnectionResult(whichDeviceId, str);
            }

            if (mDiscoveryListener != null) {
                mDiscoveryListener.onConnectFinished(result.getStatus());
            }
        } catch (RemoteException e) {
            ConnLog.error(TAG, "handle auth failure msg err:" + e.getMessage());
        }

        // The peer is sent 'reject' or 'timeout' with flag 2 only when a connected-device record
        // exists. Either way, the pair is then disconnected and connectDevice is called, in that
        // order.
        str = type == AuthMessage.STATUS_REJECT ? "reject" : "timeout";
        String data = MessageUtils.generateRejectMessageWithErrorCode(whichServiceId,
                App.getInstance().getDeviceId_2(), str, errorCode).toString();
        if (mSessionManager.getResult(4, whichDeviceId) == null) {
            ConnLog.warn(TAG, "Notify auth failure error.");
            disconnectSession(whichServiceId, whichDeviceId);
            mSessionManager.connectDevice(whichDeviceId, whichServiceId);
            return;
        }

        mBluetoothTransport.sendMessage(new TransferData2(data, 2));
        disconnectSession(whichServiceId, whichDeviceId);
        mSessionManager.connectDevice(whichDeviceId, whichServiceId);
    }

    /**
     * A local reject without an error code, so the callback sees status 205 and the peer gets a
     * plain 'reject'.
     */
    @Override
    public void removeSession(String whichServiceId, String whichDeviceId) {
        removeTimeOutTask();
        ConnLog.info(TAG, "rejectConnection");
        ConnectionSession connectionSession =
                mSessionManager.openSession(whichDeviceId, whichServiceId);
        if (connectionSession == null) {
            ConnLog.error(TAG,
                    "rejectConnection failed cause " + "connection session is null for " + whichDeviceId + " and " + whichServiceId);
            return;
        }
        handleAuthLocalFailure(whichDeviceId, whichServiceId, AuthMessage.STATUS_REJECT,
                null);
    }

    /**
     * Asks for a transfer-layer change. If the session already has the requested amount, the peer
     * is only notified. Only amount 1 starts a switch: the server requests it locally with the
     * stored frequency, and the client notifies the peer; any other amount does nothing.
     */
    @Override
    public void updateConnectSession(String whichServiceId, String whichDeviceId, int dataAmount) {
        ConnLog.info(TAG, "switchTransferLayer sd=" + whichServiceId + ", td=" +
                whichDeviceId + ", dataAmount=" + dataAmount);
        ConnectionSession connectionSession =
                mSessionManager.openSession(whichDeviceId, whichServiceId);
        ConnLog.info(TAG, "already created session");
        if (connectionSession.getDataAmount() == dataAmount) {
            ConnLog.info(TAG, "already switched to dataAmount:" + dataAmount);
            notifySwitchTransferLayer(connectionSession, dataAmount);
            return;
        }
        if (dataAmount == 1) {
            if (connectionSession.getSwitchLayerCallback() == null) {
                ConnLog.warn(TAG, "getSwitchLayerCallback is null");
            } else if (connectionSession.isAsServer()) {
                ConnLog.info(TAG, "as server");
                mSessionManager.setSessionKey(connectionSession.getDeviceId(),
                        connectionSession.getServiceId());
                connectionSession.getSwitchLayerCallback().requestSwitchAsServer(mFrequency);
            } else {
                ConnLog.info(TAG, "as client");
                notifySwitchTransferLayer(connectionSession, dataAmount);
            }
        }
    }

    /**
     * The alarm target that disconnects the whole device when DisconnectManager fires it. Equality
     * and hash use both ids, so two listeners for the same pair are equal.
     */
    private class DisconnectAlarmListener implements AlarmManager.OnAlarmListener {

        private String mDeviceId;
        private String mServiceId;

        DisconnectAlarmListener(String which, String whichServiceId) {
            mDeviceId = which;
            mServiceId = whichServiceId;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof DisconnectAlarmListener)) {
                return false;
            }
            DisconnectAlarmListener o = (DisconnectAlarmListener) obj;
            return mDeviceId.equals(o.mDeviceId) && mServiceId.equals(o.mServiceId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mDeviceId, mServiceId);
        }

        @Override
        public void onAlarm() {
            ConnLog.info(TAG, "DisconnectListener : execute onAlarm");
            disconnectDevice(mDeviceId);
        }
    }

    /**
     * Walks the given device's sessions on channel 4. For each, it drops any pending request and
     * reports the state change to the manager; a connected session then gets onDisconnect with
     * reason 0 on the server's registered callback or else the client's connect callback. The
     * transport is closed once at the end, even when no session matched.
     */
    private void disconnectDevice(String which) {
        List<ConnectionSession> remoteRegistryList = mSessionRegistry.listSessions();
        for (ConnectionSession remote : remoteRegistryList) {
            if (!TextUtils.equals(remote.getDeviceId(), which) ||
                remote.getChannel() != 4) {
                continue;
            }
            try {
                mPendingRequests.remove(remote.getServiceId());
                IConnectionCallback connectionCallback;
                mSessionManager.notifyStateChanged(4, which,
                        remote.getServiceId(), remote.isAsServer());
                if (mSessionManager.isStateConnected(remote.getConnectionState())) {
                    if (remote.isAsServer() && getConnectionCallback(remote.getServiceId()) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectionCallback = getConnectionCallback(remote.getServiceId());
                    } else if (remote.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        connectionCallback = remote.getConnectCallback();
                    } else {
                        // With no callback to notify, this session is skipped and the loop moves
                        // to the next one.
                        continue;
                    }
                    connectionCallback.onDisconnect(which, remote.getServiceId(), 0);
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "handlerDisconnect:" + e.getMessage());
            }
        }
        if (mBluetoothTransport != null) {
            mBluetoothTransport.closeDevice();
        }
    }

    /**
     * Marks a device as connecting for a short connection, once. A quick check outside the
     * semaphore returns early for ids already connecting or cached. The same two checks run again
     * after acquiring, because another caller may have added the id while this one waited. Every
     * return after acquiring releases the permit, and an interrupt while waiting leaves nothing to
     * release.
     */
    @Override
    public void updateBleSession(@NonNull String deviceId, String btMacAddress) {
        ConnLog.info(TAG, "shortConnect");
        ConnLog.info(TAG, "shortConnect dd=" + deviceId + ", ma=" + AddressMasker.maskMacAddress(btMacAddress));
        if (mShortConnServer.isConnecting(deviceId)) {
            ConnLog.info(TAG, "short connection request for " + deviceId + " has alerady been created.");
            return;
        } else if (App.getInstance().getCapabilityHelper().containsId(deviceId)) {
            ConnLog.info(TAG, deviceId + " is already in device cache.");
            return;
        }
        try {
            ConnLog.info(TAG, "wait for mShortConnSemaphore start with dd:" + deviceId);
            mShortConnSemaphore.acquire();
            ConnLog.info(TAG, "wait for mShortConnSemaphore end with dd:" + deviceId);
            if (mShortConnServer.isConnecting(deviceId)) {
                ConnLog.info(TAG, "after waiting, short connection request for " + deviceId + " has " +
                        "alerady been created.");
                mShortConnSemaphore.release();
                ConnLog.info(TAG, "mShortConnSemaphore release 1 for dd " + deviceId);
                return;
            } else if (mDeviceCache.containsId(deviceId)) {
                ConnLog.info(TAG, "after waiting, " + deviceId + " is already in device cache.");
                mShortConnSemaphore.release();
                ConnLog.info(TAG,
                        "mShortConnSemaphore release 2 for deviceId:" + deviceId);
                return;
            }
            ConnLog.info(TAG, "it's ready to short connect for dd:" + deviceId);
            // Marking and releasing happen while the permit is held, so a caller waiting on the
            // semaphore sees the mark in its own recheck.
            mShortConnServer.addConnecting(deviceId);
            mShortConnSemaphore.release();
        } catch (InterruptedException e) {
            ConnLog.error(TAG, "mShortConnSemaphore error:" + e.toString());
        }
    }

    /**
     * The client request triggered by the server's 'serv' message. It carries the same pin,
     * frequency and creation time as initiateConnection but is sent without target or options, and
     * mConnectInfo is prepared for the response. The session for the device and service must
     * exist, because its package name and creation time are read directly.
     */
    private void sendConnectRequest(String whichDeviceId, String remoteDeviceId,
                                    ConnectOptions connectOptions, ConnectedDeviceInfo deviceInfo) {
        String pinCode = UUID.randomUUID().toString().substring(0, 6);
        ConnectionSession uuidForSession =
                mSessionManager.openSession(remoteDeviceId, connectOptions.getServiceId());
        WifiManager wifiManager =
                (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        int clientFrequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
        String connectMessage = JsonUtils.toJson(
                MessageUtils.generateRequestMessage(App.getInstance().getDeviceId_2(),
                        BluetoothUtils.getBleName(), pinCode, connectOptions, uuidForSession.getPackageName(),
                        null, null, clientFrequency,
                        uuidForSession.getCreateTime(), 4));
        mBluetoothTransport.sendMessage(new TransferData2(connectMessage));
        mConnectInfo = new AuthInfo();
        mConnectInfo.setAuthToken(pinCode);
        mConnectInfo.setDeviceName(whichDeviceId);
        mConnectInfo.setIncomingConnection(false);
        mConnectInfo.setServiceId(connectOptions.getServiceId());
        mConnectInfo.setDeviceId(remoteDeviceId);
        mConnectInfo.setSelfOpenId(OpenIdUtils.getOpenId());
        mConnectInfo.setSelfNickName(OpenIdUtils.getUserName());
        mConnectInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
        mConnectInfo.setNeedWakeUp(connectOptions.isNeedWakeUp());
    }

    /**
     * 'status' is the first key, so the text begins with {"stat and the peer handles it in its
     * 'stat' branch. The callers here pass this device's own id.
     */
    private JSONObject generateAuthMessage(String whichServiceId, String whichDeviceId, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("service_id", whichServiceId);
            jsonObject.put("device_id", whichDeviceId);
            String selfOid = OpenIdUtils.getOpenId();
            jsonObject.put("self_open_id", selfOid);
            ConnLog.info(TAG, "generateAuthMessage selfOId = " + selfOid);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateRejectMessage:" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Replaces any pending timeout with a new one for this pair, to run after the given
     * milliseconds on the handler thread; a Handler runs a zero or negative delay as soon as
     * possible.
     */
    private void postTimeOutTask(String deviceName, String whichServiceId, long timeout) {
        removeTimeOutTask();
        mTimeOutTask = new TimeOutTask(deviceName, whichServiceId);
        ConnLog.info(TAG, "post timeOutRunnable:" + mTimeOutTask);
        mHandler.postDelayed(mTimeOutTask, timeout);
    }

    /**
     * Sets up a client-side session keyed by the service id from 'conn_opt', named 'unknown',
     * created with the false flag, tagged channel 4 and given the package. The request is then
     * sent only when a connected-device record exists for the server. All three keys are required,
     * and a missing one stops handling before any session is created.
     */
    private void handleConnMessageFromServer(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String deviceId = json.getString("serverConn");
            String connOptions = json.getString("conn_opt");
            String packageName = json.getString("package");
            ConnectOptions options = JsonUtils.toConnectOptions(connOptions);
            String packageNameSave = options.getServiceId();
            ConnectionSession connectionSession =
                    mSessionManager.createSession(packageNameSave, -1, "unknown", deviceId,
                            false, 1, options.getDataAmount(),
                            options, getConnectionCallback(packageNameSave));
            connectionSession.setChannel(4);
            connectionSession.setPackageName(packageName);
            ConnectedDeviceInfo connectedInfo =
                    mSessionManager.getResult(4, deviceId);
            if (connectedInfo == null) {
                return;
            }
            ConnLog.info(TAG, "handlerConnMessageFromServer enter.");
            sendConnectRequest("unknown", deviceId, options, connectedInfo);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    /**
     * Posted by postTimeOutTask. When it runs, it reports a local timeout for its pair, which
     * notifies the callback and tells the peer.
     */
    private class TimeOutTask implements Runnable {
        private String mDeviceId;
        private String mServiceId;

        TimeOutTask(String which, String whichServiceId) {
            mDeviceId = which;
            mServiceId = whichServiceId;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "nfc Local auth time out: sd=" + mServiceId + ", dd=" + mDeviceId
                    + ", this=" + this);
            handleAuthLocalFailure(mDeviceId, mServiceId, AuthMessage.STATUS_TIMEOUT, null);
        }
    }

    /**
     * Client side of the server's response. For a known session it stores the peer's
     * create_go_as_client flag, names the remote device and arms the auth timeout with the
     * request's accept timeout. It then completes mConnectInfo, passes it to the connect callback
     * and moves state 1 to 2.
     */
    private void handleResponseMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String deviceId = json.optString("device_id");
            String serviceId = json.optString("service_id");
            String deviceNameRemote = json.optString("device_name");
            // Passing null as the fallback keeps an absent avatar as null instead of an empty
            // string.
            String avatarUrl = json.optString("avatar_url", null);
            String selfOd = json.optString("self_open_id");
            String osOpenId = OpenIdUtils.getOpenId();
            ConnLog.info(TAG,
                    "handleResponseMessage tagSelfOd " + selfOd + "-" + "selfOd " + osOpenId);
            ConnectionSession connSession = mSessionManager.openSession(deviceId, serviceId);
            if (connSession != null) {
                // getBoolean is strict, so a response without this key is dropped before any
                // session change.
                mCreateGoAsClient = json.getBoolean("create_go_as_client");
                ConnLog.info(TAG, "createGoAsClient:" + mCreateGoAsClient + ", dataAmount:"
                        + connSession.getDataAmount());
                if (mCreateGoAsClient && 1 == connSession.getDataAmount()) {
                    mDiscoveryListener.onGoDetermined(deviceId, mFrequency);
                }
                connSession.setRemoteDeviceName(deviceNameRemote);
                ConnLog.info(TAG, "gatt client postTimeOutTask");
                postTimeOutTask(deviceId, connSession.getServiceId(),
                        connSession.getConnectOptions().getAcceptTimeout());

                mConnectInfo.setRemoteAvatarUrl(avatarUrl);
                boolean isSameOd = false;
                if (!TextUtils.isEmpty(selfOd) && !TextUtils.isEmpty(osOpenId)) {
                    isSameOd = selfOd.equals(osOpenId);
                }
                mConnectInfo.setSameOpenId(isSameOd);
                ConnLog.info(TAG,
                        "handleResponseMessage targetDD= " + connSession.getDeviceId() + " Od " + mConnectInfo.isSameOpenId());
                // The same-account flag from the open ids is replaced by the device cache's value
                // when the cache knows the device.
                if (App.getInstance().getCapabilityHelper().containsId(connSession.getDeviceId())) {
                    mConnectInfo.setSameOpenId(
                            App.getInstance().getCapabilityHelper()
                                    .getDevice(connSession.getDeviceId()).isSameOpenId().booleanValue());
                    ConnLog.error(TAG, "nfc handleResponseMessage od:" + App.getInstance().getCapabilityHelper()
                            .getDevice(connSession.getDeviceId())
                            .isSameOpenId());
                }
                connSession.getConnectCallback().onConnectionRequest(deviceId,
                        JsonUtils.toJson(mConnectInfo));
                if (connSession.getConnectionState() == 1) {
                    connSession.setConnectionState(2);
                }
            }
        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseMessage:" + e.toString());
        }
    }

    /**
     * Turns the peer's 'reCo' answer into a CheckSessionResult. p2pChannelState is 1 only when the
     * peer is P2P-connected to other devices but not to the queried one, and -1 otherwise.
     * Example: specific false and other true give 1, while specific true gives -1 whatever other
     * is. The result goes to the check callback registered for the service, if one exists.
     */
    private void handleResponseConnectionState(String value) {
        try {
            JSONObject jsonMessage = new JSONObject(value);
            String deviceId = jsonMessage.getString("device_id");
            String serviceId = jsonMessage.getString("service_id");
            boolean p2pConnectWithSpec =
                    jsonMessage.getBoolean("p2p_connect_specific");
            boolean p2pConnectWithOthers = jsonMessage.getBoolean("p2p_connect_other");
            ConnLog.info(TAG,
                    " remotedd=" + deviceId + ", sd=" + serviceId + "p2pConnectWithSpec="
                            + p2pConnectWithSpec + ", p2pConnectWithOthers=" + p2pConnectWithOthers);
            int p2pChannelState = -1;
            if (!p2pConnectWithSpec) {
                if (p2pConnectWithOthers) {
                    p2pChannelState = 1;
                }
            }
            ConnLog.info(TAG, "p2pChannelState=" + p2pChannelState);
            CheckSessionResult result =
                    new CheckSessionResult.CheckSessionResultBuilder().withSelfDeviceId(
                            App.getInstance().getDeviceId_2()).withQueryDeviceId(deviceId).withServiceId(
                            serviceId).withP2pChannelState(p2pChannelState).build();
            ICheckSessionCallback callback = mSessionManager.getCheckCallback(serviceId);
            if (callback != null) {
                ConnLog.info(TAG,
                        "callback is not null for " + result.getServiceId());
                callback.onSessionChecked(deviceId, JsonUtils.toJson(result));
            }
        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseConnectionState error:" + e.toString());
        }
    }

    /**
     * Sets disconnect type 2 on the matching session; a pair that fails isSamePeer or has no
     * session is logged and left alone.
     */
    private void handleSetDisconnectType(String value) {
        ConnLog.info(TAG, "handleSetDisconnectType message=" + value);
        try {
            JSONObject jsonMessage = new JSONObject(value);
            String deviceId = jsonMessage.getString("device_id");
            String serviceId = jsonMessage.getString("service_id");
            if (!mSessionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.error(TAG,
                        "connect session for " + deviceId + " and " + serviceId + " is null.");
                return;
            }
            ConnectionSession sessionRegistry =
                    mSessionManager.openSession(deviceId, serviceId);
            if (sessionRegistry == null) {
                ConnLog.info(TAG, "handleSetDisconnectType:ConnectionSession is null");
                return;
            }
            sessionRegistry.setDisconnectType(2);
            ConnLog.info(TAG, "set disconect type small");
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSetDisconnectType error:" + e.toString());
        }
    }
}
