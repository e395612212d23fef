/*
 * Carries device discovery and connection setup over Wi-Fi. An SSDP component (udpDiscovery)
 * advertises local services and reports peers, which are cached as Device objects and offered to
 * the scan sessions. Connections run over sockets owned by a SocketTransmitter. payloadListener
 * routes incoming control payloads by a four-letter tag to the client or server handshake steps
 * (request, response, cipher exchange, optional skip, accept or reject), sends PC-suite payloads
 * to a one-byte protocol, and hands other payloads to the app after decryption. Timeouts run on a
 * private HandlerThread, and EventBus events for screen, network and account changes start, stop
 * or tear down links.
 */
package com.vivo.connbase.ble.discovery;

import com.vivo.obvezo.util.AddressMasker;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.discovery.UseCaseSwitcher;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.cipher.CipherUtils;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.connbase.util.CipherDateFormatter;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.obvezo.util.SwitchStateUtils;
import com.vivo.obvezo.util.WakeUpAppUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectParams;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.discovery.message.MessageInfo;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.event.BoolDataEvent;
import com.vivo.connbase.event.EmptyEvent;
import com.vivo.connbase.event.IntEvent;
import com.vivo.connbase.event.ObjectDataEvent;
import com.vivo.connbase.event.StringEvent;
import com.vivo.connbase.event.TypedEvent;
import com.vivo.connbase.ssdp.SsdpController;
import com.vivo.connbase.ssdp.WlanDeviceEntry;
import com.vivo.connbase.ssdp.WlanSsdpImpl;
import com.vivo.connbase.socket.HeartbeatSender;
import com.vivo.connbase.transfer.api.ConnectionController;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.connbase.transfer.api.TransmitListener;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.finddevice.ScanTask;

import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Engine for the channel the code numbers 1 in sessionManager, UseCaseSwitcher and setChannel
 * calls, with 0 used alongside it in matchesSession. As SsdpControllerListener it receives found
 * devices, device info and errors from udpDiscovery. The two static payload ids split socket
 * traffic into three classes: handshake control messages, PC-suite bytes, and everything else,
 * which is treated as encrypted application data.
 */
public class WlanDiscoveryUseCase implements DiscoveryEngine, SsdpController.SsdpControllerListener {

    private static final String TAG = "WlanDiscoveryUseCase";
    private AdvertiseManager advertiseManager;
    /**
     * Replaced wholesale by updateDiscoverySessions. dispatchSessionMessage and onDeviceInfo loop
     * over it directly, so it is expected to be set before udpDiscovery reports devices or device
     * info.
     */
    private List<DiscoverySession> scanSessions;
    private DiscoveryEngine.StatusCallback discoveryListener;
    private ConnectManager sessionManager;
    private DeviceCache deviceManager;
    private Context context;
    /**
     * Guards the read-then-write of connection state that happens both in sendPayload (local
     * accept) and in handleAuthMessage (remote accept). Because both run under this monitor,
     * whichever side comes second sees the other's state (5 or 4) and moves the session to 7.
     */
    private final Object lock = new Object();
    private ConnectionController payloadManager;
    /**
     * Last AuthInfo built by initiateConnection on the main thread; the same object is also stored
     * in requestMessages, which the client-side handlers read.
     */
    private AuthInfo requestMessage;
    /**
     * Client-side AuthInfo per peer, keyed by plain string concatenation of device id and service
     * id, e.g. "devA" + "svc1" gives "devAsvc1". notifyClientConnectRequest,
     * handleCipherMessageAsClient and the skip path of handleResponseMessage read it back to build
     * the onConnectionRequest payload.
     */
    private Map<String, AuthInfo> requestMessages = new ConcurrentHashMap<>();
    /**
     * Outgoing RequestMessage per service id only, so a second request for the same service id
     * replaces the first. handleResponseMessage fetches it to build cipher replies and, when the
     * key must be refreshed, to resend it with forceUpdateCipher set.
     */
    private Map<String, RequestMessage> pendingRequests = new HashMap<>();
    private WlanSsdpImpl udpDiscovery;
    /**
     * Starts true; onScreenEvent flips it. The heartbeat loss, Bluetooth and network handlers only
     * restart udpDiscovery while it is true.
     */
    private boolean screenOn = true;
    /**
     * Written only by onWlanEvent when Wi-Fi is still enabled but the link dropped.
     */
    private boolean wifiDisconnected;
    private HeartbeatSender heartbeatManager;
    // Payload id marking control messages of this use case
    private static long wlanPayloadId = 12345678L;
    // Payload id marking messages exchanged with the PC suite
    private static long pcSuitePayloadId = 87654321L;
    /**
     * Pending accept timeouts keyed like requestMessages (device id + service id). postTimeOutTask
     * overwrites the entry for a key, and removeTimeOutTask cancels only the runnable currently
     * stored for that key.
     */
    private Map<String, TimeOutRunnable> timeOutTasks = new HashMap<>();
    /**
     * Dedicated looper thread; accept timeouts and the delayed disconnect after a local auth
     * failure run here rather than on the caller's thread.
     */
    private HandlerThread backThread;
    private Handler backHandler;

    /**
     * Returns null for any type; the sessions this engine works with are kept in scanSessions and
     * are not exposed through this method.
     */
    @Override
    public List<DiscoverySession> getDiscoverySessions(int type) {
        return null;
    }

    /**
     * JSON text of the most recent connect request. generateConnectRequestPayload encodes it for
     * non-PC services, so initiateConnection and the forced-resend path in handleResponseMessage
     * set it right before building the payload.
     */
    String pendingRequestJson;

    /**
     * Wires the collaborators in a fixed order: the SSDP listener first, then the back thread
     * whose looper backHandler needs, then the transmitter, then the heartbeat sender that wraps
     * that transmitter. EventBus registration is last, so subscriber methods only run once every
     * field they touch exists.
     */
    public WlanDiscoveryUseCase(Context context) {
        this.context = context;
        advertiseManager = App.getInstance().getAdvertiser();
        sessionManager = App.getInstance().getConnectionManager();
        deviceManager = App.getInstance().getCapabilityHelper();
        udpDiscovery = new WlanSsdpImpl();
        udpDiscovery.setListener(this);
        backThread = new HandlerThread("wlanBackThread");
        backThread.start();
        backHandler = new Handler(backThread.getLooper());
        if (payloadManager == null) {
            payloadManager = new SocketTransmitter(this.context);
            // payloadListener and socketStatusListener are instance-field initializers, which Java
            // runs before the constructor body, so both are non-null here. The second argument 1
            // is the same channel number used throughout this class.
            payloadManager.setListener(payloadListener, 1);
        }
        // The cast requires payloadManager to be the SocketTransmitter created just above;
        // assigning any other ConnectionController implementation would make this line throw
        // ClassCastException.
        heartbeatManager = new HeartbeatSender(this, (SocketTransmitter) payloadManager);
        heartbeatManager.setListener(socketStatusListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Accept timeout for one peer and service. When it fires before removeTimeOutTask cancels it,
     * the peer is rejected with rejectType 2, which handleAuthLocalFailure reports as status 217
     * with the "timeout" error string.
     */
    private class TimeOutRunnable implements Runnable {

        private String deviceId;

        private String serviceId;

        public TimeOutRunnable(String deviceId, String serviceId) {
            this.deviceId = deviceId;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "Local auth time out: sd=" + serviceId + ", dd=" + deviceId + ", this=" + this);
            // A null level keeps the 217 status chosen for rejectType 2 instead of overriding it.
            handleAuthLocalFailure(deviceId, serviceId, 2, null);
        }
    }

    /**
     * Server-side shortcut used by handleConnectRequestAsServer when the remote connection version
     * is at least 4 and sessionManager already holds a session for the device. Instead of a key
     * exchange it replies "key_sec_already_done" and raises onConnectionRequest at once with the
     * details carried by the request. The client answers this in handleResponseMessage via
     * notifyClientConnectRequest.
     */
    private void skipServerSecProcess(@NonNull ConnectionSession connectionSession, RequestMessage requestMsg) {
        ConnLog.info(TAG, "skipServerSecProcess");
        if (connectionSession == null) {
            ConnLog.warn(TAG, "connectionSession is null, do nothing");
            return;
        }
        if (connectionSession.getConnectCallback() != null) {
            ConnLog.info(TAG, "wlan server will skip the rest of sec process.");
            String serviceId = connectionSession.getServiceId();
            String deviceId = connectionSession.getDeviceId();
            // No key-agreement params and no device-session id are sent, but the ready flag is
            // true; the client only checks the "key_sec_already_done" status together with its
            // version test.
            String sequenceResult = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), connectionSession.getCipherNodeId(), null, null, true, null, "key_sec_already_done", 4, false).toString();
            Payload payload = Payload.fromBytes(sequenceResult.getBytes(StandardCharsets.UTF_8));
            payload.setId(wlanPayloadId);
            payload.setServiceId(serviceId);
            payload.setDeviceId(deviceId);
            payloadManager.addPayload(payload);
            payloadManager.triggerSendTask(deviceId, serviceId);
            ConnLog.info(TAG, "wlan trigger send sec already done message complete.");
            // AuthInfo mirrors what handleCipherMessageAsServer builds after a full key exchange,
            // so the app sees the same shape of request either way.
            AuthInfo authInfo = new AuthInfo();
            authInfo.setAuthToken(requestMsg.getPinCode());
            authInfo.setDeviceName(requestMsg.getDeviceName());
            authInfo.setIncomingConnection(true);
            authInfo.setServiceId(serviceId);
            authInfo.setNeedWakeUp(requestMsg.isWakeUp());
            authInfo.setDeviceId(deviceId);
            authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
            authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
            authInfo.setSelfNickName(OpenIdUtils.getUserName());
            authInfo.setExtraInfo(requestMsg.getConnectExtraInfo());
            authInfo.setRemoteAvatarUrl(requestMsg.getAvatarUrl());
            String otherOpenId = requestMsg.getSelfOpenId();
            String selfOpenId = OpenIdUtils.getOpenId();
            // Both open ids must be non-empty and equal; two empty ids give false, not true.
            authInfo.setSameOpenId(!TextUtils.isEmpty(otherOpenId) && !TextUtils.isEmpty(selfOpenId)
                    && otherOpenId.equals(selfOpenId));
            try {
                ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
                ConnLog.info(TAG, "gatt server postTimeOutTask");
                // The timeout is posted before the app is asked, so if the app never accepts or
                // rejects, TimeOutRunnable reports the timeout; sendPayload, removeSession and
                // setSessionMode cancel it.
                postTimeOutTask(deviceId, serviceId, requestMsg.getTimeOut());
                ConnLog.info(TAG, "onConnectionRequest call start");
                connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                ConnLog.info(TAG, "onConnectionRequest call end");
                // Moves only from state 1 to 2; a session already past state 1 keeps its state.
                if (connectionSession.getConnectionState() == 1) {
                    connectionSession.setConnectionState(2);
                }
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
            }
        }
    }

    /**
     * Client-side counterpart of skipServerSecProcess: the server reported "key_sec_already_done",
     * so the client skips its own cipher exchange and asks the app for the request stored under
     * device id + service id by initiateConnection. The remote avatar URL from the response is
     * stored on that AuthInfo first.
     */
    private void notifyClientConnectRequest(ConnectionSession connectSession, String remoteAvatarUrl) {
        ConnLog.info(TAG, "notifyClientConnectRequest");
        if (connectSession == null) {
            ConnLog.warn(TAG, "connectSession is null, do nothing.");
            return;
        }
        String deviceId = connectSession.getDeviceId();
        String serviceId = connectSession.getServiceId();
        AuthInfo requestMessage = requestMessages.get(deviceId + serviceId);
        ConnLog.info(TAG, "wlan client postTimeOutTask");
        // The client waits using the accept timeout from its own ConnectOptions, while the server
        // side uses the timeout carried in the request.
        postTimeOutTask(deviceId, serviceId, connectSession.getConnectOptions().getAcceptTimeout());
        requestMessage.setRemoteAvatarUrl(remoteAvatarUrl);
        // sameOpenId is taken from the cached Device when discovery saw it; otherwise the AuthInfo
        // keeps whatever value it already holds.
        if (App.getInstance().getCapabilityHelper().containsId(connectSession.getDeviceId())) {
            requestMessage.setSameOpenId(App.getInstance().getCapabilityHelper().getDevice(connectSession.getDeviceId()).isSameOpenId());
            ConnLog.error(TAG, "handleResponseMessage setSameOd:" + App.getInstance().getCapabilityHelper().getDevice(connectSession.getDeviceId()).isSameOpenId());
        }
        try {
            ConnLog.info(TAG, "client call onConnectionRequest start:" + JsonUtils.toJson(requestMessage));
            connectSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(requestMessage));
            ConnLog.info(TAG, "client call onConnectionRequest end");
        } catch (RemoteException e) {
            ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
        }
        // Same one-way step from 1 to 2 as on the server side; it runs even if the callback threw.
        if (connectSession.getConnectionState() == 1) {
            connectSession.setConnectionState(2);
        }
    }

    /**
     * Hands a found service to every scan session whose options allow it. A session with
     * checkAccount set only gets devices of the same account: checkAccount true and isSelf false
     * gives needDispatch false. Sessions without ScanOptions get every device, but putValue is not
     * called for them.
     */
    private void dispatchSessionMessage(ServiceRecord record, Device device, boolean isSelf) {
        for (DiscoverySession session : scanSessions) {
            boolean needDispatch = true;
            ScanOptions options = session.getScanOptions();
            if (options != null) {
                // Sessions that only accept the same account skip devices of other accounts
                needDispatch = !options.isCheckAccount() || isSelf;
                // putValue tags the shared Device with this session's process name and strategy
                // before the session sees it, so each accepting session adds its own entry.
                if (needDispatch) {
                    device.putValue(session.getProcessName(), options.getStrategy(), "temp_name");
                }
            }
            if (needDispatch) {
                session.handleOnFoundMatch(record, device, isSelf);
            }
        }
    }

    /**
     * Handles the PC-suite result byte read by handleMessageFromPcSuite. Byte 3 becomes status 0
     * and byte 4 becomes 204. Either way the session is put in state 8 and the callback registered
     * on the session is told the result.
     */
    private void notifyConnectResult(Payload payload, int code) {
        ConnectionSession session = sessionManager.openSession(payload.getDeviceId(), payload.getServiceId());
        if (session == null) {
            ConnLog.info(TAG, "connectSession is null");
            return;
        }

        IConnectionCallback connectionCallback = session.getConnectCallback();
        ConnectionSession connectionSession = sessionManager.openSession(payload.getDeviceId(), payload.getServiceId());
        // State 8 is set whether the result is success or failure.
        connectionSession.setConnectionState(8);
        ConnectionResult connectResult = new ConnectionResult();
        // Only codes 3 and 4 reach this method, so 3 maps to 0 and 4 maps to 204.
        connectResult.setStatus(code == 3 ? 0 : 204);
        connectResult.setDeviceId(payload.getDeviceId());
        connectResult.setServiceId(payload.getServiceId());

        ConnLog.info(TAG, "connectCallback =" + connectionCallback);
        ConnLog.info(TAG, "connectionCallback called, result=" + connectResult);
        if (connectionCallback != null) {
            try {
                connectionCallback.onConnectionResult(payload.getDeviceId(), JsonUtils.toJson(connectResult));
            } catch (RemoteException e) {
                ConnLog.error(TAG, "onWlanChannelConnect:" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            ConnLog.error(TAG, "connectionCallback:null");
        }
    }

    /**
     * Server side of the one-byte PC-suite handshake (first byte 0). It creates an incoming
     * session using the service-level callback, registers the service on channel 1, wakes the
     * target app with a ScanInfo built from the payload's metadata, and binds the socket to the
     * device and service. It then records the channel as new if needed and starts the accept
     * timeout; the app's answer goes back as one byte via sendAcceptOrRejectMessage.
     */
    private void handleConnectRequestFromPcSuite(Payload payload, Socket socket) {
        ConnLog.info(TAG, "handleConnectRequestFromPcSuite");
        String deviceId = payload.getDeviceId();
        String serviceId = payload.getServiceId();

        // Data amount is fixed at 1; no other option is taken from the PC side, so the accept
        // timeout comes from the ConnectOptions defaults.
        ConnectOptions connectOptions = new ConnectOptions.ConnectOptionsBuilder()
                .withServiceId(serviceId).withDataAmount(1).build();
        IConnectionCallback connectionCallback = getConnectCallback(serviceId);
        ConnLog.info(TAG, "AsServer addConnectSession: serviceId = " + serviceId + " deviceId = " + deviceId);
        // The fields read here (device name, account, extra info) are the ones
        // generateConnectRequestPayload fills on the sending side.
        ConnectionSession connectionSession = sessionManager.createSession(serviceId, -1, payload.getDeviceName(), deviceId, true, 1, 1, connectOptions, connectionCallback);
        if (connectionSession != null) {
            connectionSession.setChannel(1);
            connectionSession.setRemoteIp(socket.getInetAddress().getHostAddress());
        }
        // Registration happens even if createSession returned null.
        UseCaseSwitcher.getInstance().addService(1, serviceId);

        ScanInfo scanInfo = new ScanInfo.ScanInfoBuilder()
                .serviceId(payload.getServiceId())
                .deviceName(payload.getDeviceName())
                .deviceId(payload.getDeviceId())
                .account(payload.getAccount() != null ? payload.getAccount() : "")
                .selfAvatarUrl(OpenIdUtils.getAvatarUrl())
                .selfNickName(OpenIdUtils.getUserName())
                .customizedData(payload.getExtraInfo() == null ? null : payload.getExtraInfo().getBytes(StandardCharsets.UTF_8))
                .build();
        // wakeUpApp is called inside the log argument, so removing or disabling this log line
        // would also drop the wake-up call.
        ConnLog.info(TAG, "wakeup:" + WakeUpAppUtils.wakeUpApp(payload.getServiceId(), scanInfo));

        // The socket is bound before the session null check, so a socket is tied to the device and
        // service even when no session was created.
        payloadManager.bindDeviceInfo(payload.getDeviceId(), payload.getServiceId(), socket);
        if (connectionSession != null) {
            // Only the first session over a channel-1 link records ConnectedDeviceInfo; later
            // services to the same device reuse the existing entry, and the auth and accept paths
            // check for it.
            if (sessionManager.getResult(1, deviceId) == null) {
                ConnLog.info(TAG, "connectedDeviceInfo is null, it is a new wlan channel");
                ConnectedDeviceInfo deviceInfo = new ConnectedDeviceInfo();
                deviceInfo.setServer(true);
                deviceInfo.setAddress(socket.getInetAddress().getHostAddress());
                sessionManager.notifyResult(1, deviceId, deviceInfo);
            }
            // The timeout is keyed like every other accept timeout, so sendPayload or
            // removeSession for this pair cancels it.
            postTimeOutTask(payload.getDeviceId(), payload.getServiceId(), connectionSession.getConnectOptions().getAcceptTimeout());
        } else {
            ConnLog.info(TAG, "connectSession is null");
        }
    }

    /**
     * Local-side rejection, used for user rejects (rejectType 1) and accept timeouts (rejectType
     * 2). It tells the peer with an auth error message, reports the result to the right callback
     * and the discovery listener, and disconnects. Example: setSessionMode(svc, dev, 301) passes
     * level 301, so the status is first set to 205 and then replaced by 301, and "reject" is sent.
     */
    private void handleAuthLocalFailure(String deviceId, String serviceId, int rejectType, Integer level) {
        ConnLog.info(TAG, "handleAuthLocalFailure");

        // Notify auth result
        ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
        ConnectionResult connectResult = new ConnectionResult();
        // A rejectType other than 1 or 2 leaves the status at ConnectionResult's default unless a
        // level is supplied.
        if (rejectType == 1) {
            connectResult.setStatus(205);
        } else if (rejectType == 2) {
            connectResult.setStatus(217);
        }
        connectResult.setDeviceId(deviceId);
        connectResult.setServiceId(serviceId);

        if (App.getInstance().getCapabilityHelper().containsId(deviceId)) {
            connectResult.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
        }
        // A non-null level overrides the reject-type status; setSessionMode always supplies one,
        // since its int argument is boxed.
        if (level != null) {
            connectResult.setStatus(level);
        }
        // With no session for the pair, nothing is sent, no callback runs and no disconnect
        // happens.
        if (connectionSession != null) {
            String errorString = rejectType == 1 ? "reject" : "timeout";
            String result = MessageUtils.generateAuthMessageWithErrorCode(serviceId, App.getInstance().getDeviceId_2(), errorString, level).toString();
            IConnectionCallback connectionCallback = null;
            // Without ConnectedDeviceInfo for channel 1 there is no link to tell the peer over, so
            // the session is torn down at once and no result callback is raised.
            if (sessionManager.getResult(1, deviceId) == null) {
                ConnLog.warn(TAG, "Notify auth failure error.");
                disconnectSession(serviceId, deviceId);
                return;
            }
            // The error message goes over the socket only for channel-1 sessions; the callbacks
            // below run for any channel.
            if (connectionSession.getChannel() == 1) {
                Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
                payload.setId(wlanPayloadId);
                payload.setServiceId(serviceId);
                payload.setDeviceId(deviceId);
                payloadManager.addPayload(payload);
                payloadManager.triggerSendTask(deviceId, serviceId);
            }
            // Incoming (server) sessions report to the service-level callback found by
            // getConnectCallback, and outgoing sessions report to the callback stored on the
            // session; the same split appears in handlerDisconnect.
            try {
                if (connectionSession.isAsServer()) {
                    if (getConnectCallback(serviceId) != null) {
                        connectionCallback = getConnectCallback(serviceId);
                        connectionCallback.onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                    }
                } else if (connectionSession.getConnectCallback() != null) {
                    connectionCallback = connectionSession.getConnectCallback();
                    connectionCallback.onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                }
                if (discoveryListener != null) {
                    discoveryListener.onConnectFinished(connectResult.getStatus());
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "handle auth failure msg err:" + e.getMessage());
            }

            // The disconnect is deferred by 2000 ms on backHandler instead of done inline, which
            // gives the auth message queued above time to leave before handlerDisconnect tears the
            // channel down.
            backHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnectSession(serviceId, deviceId);
                }
            }, 2000L);
        }
    }

    /**
     * Schedules an accept timeout of timeOut milliseconds and remembers it under device id +
     * service id. A second post for the same key overwrites the map entry, so removeTimeOutTask
     * then cancels only the newer runnable.
     */
    private void postTimeOutTask(String deviceId, String serviceId, long timeOut) {
        TimeOutRunnable runnable = new TimeOutRunnable(deviceId, serviceId);
        timeOutTasks.put(deviceId + serviceId, runnable);
        ConnLog.info(TAG, "post timeOutRunnable:" + runnable);
        backHandler.postDelayed(runnable, timeOut);
    }


    /**
     * Receives heartbeat results from HeartbeatSender. A lost per-service connection is treated
     * like an explicit disconnect.
     */
    HeartbeatSender.HeartbeatListener socketStatusListener = new HeartbeatSender.HeartbeatListener() {

        // isChannelDisconnected is false here, so handlerDisconnect also calls
        // payloadManager.onServiceDisconnect for the pair. Afterwards SSDP is restarted if the
        // screen is on and Wi-Fi is usable, so the peer can be found again.
        @Override
        public void onConnectionLost(String deviceId, String serviceId) {
            ConnLog.info(TAG, "Heart onClose dd:" + deviceId + "  sd:" + serviceId);
            handlerDisconnect(deviceId, serviceId, false);

            if (screenOn && WifiUtils.isWifiNetworkEnable()) {
                udpDiscovery.setRunning(true);
            }
        }

        // The device-only overload has no action beyond logging.
        @Override
        public void onConnectionLost(String deviceId) {
            ConnLog.info(TAG, "SocketStatus is connected:" + deviceId);
        }
    };

    /**
     * Handles the "dupl" message sent by the other side's handleConnectRequestAsServer when both
     * devices opened a socket to each other. This side gives up its socket: the session is marked
     * as server, the client callback and the discovery listener get status 202, and the socket's
     * receive state is cleared before it is closed.
     */
    private void handleDuplicateChannelMessage(String message, Socket socket) {
        ConnLog.info(TAG, "handleDuplicateChannelMessage");
        try {
            JSONObject json = new JSONObject(message);
            String serviceId = json.getString("service_id");
            String deviceId = json.getString("device_id");
            ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
            ConnLog.info(TAG, "connect session:" + connectionSession);
            if (connectionSession != null) {
                // After this, handlerDisconnect and handleAuthLocalFailure route this session's
                // callbacks through the service-level callback.
                connectionSession.setAsServer(true);
                IConnectionCallback connectionCallback = connectionSession.getConnectCallback();
                ConnLog.info(TAG, "connectionCallback:" + connectionCallback);
                if (connectionCallback != null) {
                    // 202 is reported to the discovery listener as well as to the session
                    // callback.
                    ConnectionResult connectResult = new ConnectionResult(202);
                    connectResult.setServiceId(serviceId);
                    connectResult.setDeviceId(deviceId);
                    if (discoveryListener != null) {
                        discoveryListener.onConnectFinished(connectResult.getStatus());
                    }
                    try {
                        ConnLog.info(TAG, "callback is not null and call onConnectionResult");
                        connectionCallback.onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                    } catch (Exception e) {
                        ConnLog.error(TAG, "call onConnectionResult error:" + e.toString());
                    }
                }
            }
            // Receive state is cleared before the close so the transmitter drops its bookkeeping
            // for this socket.
            payloadManager.clearReceiveThreadState(socket);
            ConnLog.info(TAG, "close socket:" + socket.hashCode());
            socket.close();
        } catch (Exception e) {
            ConnLog.info(TAG, "handleDuplicateChannelMessage error:" + e.toString());
        }
    }

    /**
     * PC-suite answer: a single byte, 1 for accept and 2 for reject, sent with pcSuitePayloadId.
     * The PC side sends 0 for a request, and 3 or 4 for the result handled in notifyConnectResult.
     */
    private void sendAcceptOrRejectMessage(boolean isAccept, String serviceId, String deviceId) {
        ConnLog.info(TAG, "sendAcceptOrRejectMessage pcsuit accept:" + isAccept + " serviceId:" + serviceId + " deviceId:" + deviceId);
        // Example: isAccept false produces the one-byte array {2}.
        byte[] bytes = new byte[]{(byte) (isAccept ? 1 : 2)};
        Payload payload = Payload.fromBytes(bytes);
        payload.setId(pcSuitePayloadId);
        payload.setServiceId(serviceId);
        payload.setDeviceId(deviceId);
        payloadManager.addPayload(payload);
        payloadManager.triggerSendTask(deviceId, serviceId);
    }

    /**
     * Socket-level callbacks from the SocketTransmitter. onPayloadReceived is the entry point for
     * every handshake message and for application data; onSocketClosed turns a closed socket into
     * a session disconnect.
     */
    TransmitListener payloadListener = new TransmitListener() {
        @Override
        public void onSocketRequested(String connectDeviceId, String serviceId) {
            ConnLog.info(TAG, "requestBuildSocket");
        }

        @Override
        public void onSocketBuilt(String serviceId, boolean isServer) {
            ConnLog.info(TAG, "onSocketBuilt:" + serviceId + ", asServer:" + isServer);
        }

        @Override
        public boolean onFileReceived(Payload payload, ParcelFileDescriptor parcelFileDescriptor) {
            return false;
        }

        // Maps the closed socket's channel key back to a device id through sessionManager for
        // channel 1. When a device is found, handlerDisconnect runs with isChannelDisconnected
        // true, so the transmitter is not asked to disconnect a channel that is already closed.
        @Override
        public void onSocketClosed(String serviceId, String channelKey, boolean serverMode) {
            String deviceId = sessionManager.getSessionValue(1, channelKey);
            ConnLog.info(TAG, "onChannelDisconnect:" + deviceId);
            if (TextUtils.isEmpty(deviceId)) {
                ConnLog.info(TAG, "onChannelDisconnect:dd is " + deviceId);
            } else {
                handlerDisconnect(deviceId, serviceId, true);
            }
            // The discovery listener gets 8 on every close, including when no device id was found
            // for the channel key.
            if(discoveryListener != null) {
                discoveryListener.onConnectFinished(8);
            }
        }

        @Override
        public void onSocketStateChanged(String currentSd, String targetSd, boolean serverMode, int reason) {

        }

        @Override
        public void onTransferUpdate(int connectType, Payload payload, long size, long totalOffset) {
            ConnLog.info(TAG, "onUpdateTransfer");
        }

        // Dispatches on payload id: handshake messages (wlanPayloadId) by tag, PC-suite bytes
        // (pcSuitePayloadId) by first byte, and anything else as application data for the
        // session's payload callback.
        @Override
        public void onPayloadReceived(Payload payload, Socket socket) {
            // trim() removes surrounding whitespace before the tag is cut, so leading whitespace
            // does not shift the tag position.
            String msgStr = new String(payload.asBytes(), StandardCharsets.UTF_8).trim();
            ConnLog.info(TAG, "onReceivedPayload:" + payload + ", bytes:");
            // Only payloads with this id are parsed as text control messages; application payloads
            // never reach the tag switch.
            if (payload.getId() == wlanPayloadId) {
                // The tag is characters 2 to 5. A message starting {"resp gives "resp", and the
                // heartbeat text sent by sendHeartPacket, "**ping-socketlwl", gives "ping". A
                // message on this id must be at least six characters long for substring to
                // succeed, and unknown tags are ignored.
                String msgType = msgStr.substring(2, 6);
                ConnLog.info(TAG, "received msgType:" + msgType);
                if (TextUtils.equals(msgType, "data")) {
                    handleConnectRequestAsServer(msgStr, socket);
                } else if (TextUtils.equals(msgType, "resp")) {
                    handleResponseMessage(msgStr);
                } else if (TextUtils.equals(msgType, "devi")) {
                    handleCipherMessageAsServer(msgStr);
                } else if (TextUtils.equals(msgType, "ciph")) {
                    handleCipherMessageAsClient(msgStr);
                } else if (TextUtils.equals(msgType, "aSki")) {
                    handleSkipSecMessage(msgStr);
                } else if (TextUtils.equals(msgType, "stat")) {
                    handleAuthMessage(msgStr);
                } else if (TextUtils.equals(msgType, "ping") || TextUtils.equals(msgType, "pong")) {
                    // Heartbeat from the remote side refreshes the receive time
                    ConnLog.info(TAG, payload.getDeviceId() + "--" + payload.getServiceId());
                    // For heartbeats the payload's account field holds the sender's device id
                    // (sendHeartPacket sets it to the local id), so that value is the device id
                    // passed to updateSessionTime.
                    updateSessionTime(payload.getAccount(), payload.getServiceId());
                } else if (TextUtils.equals(msgType, "dupl")) {
                    handleDuplicateChannelMessage(msgStr, socket);
                }
            } else if (payload.getId() == pcSuitePayloadId) {
               handleMessageFromPcSuite(payload, socket);
            } else {
                // Application data reaches the app only when a session with a payload callback
                // exists; otherwise it is dropped.
                ConnectionSession session = sessionManager.openSession(payload.getDeviceId(), payload.getServiceId());
                if (session != null) {
                    if (session.getPayloadCallback() != null) {
                        try {
                            // Decrypts in place; on failure resetPayload has already reported an
                            // error status to the payload callback, so the payload is not
                            // delivered.
                            boolean reseted = resetPayload(payload, false);
                            if (!reseted) {
                                ConnLog.error(TAG, "decrypt reset failed, do nothing");
                                return;
                            }
                            session.getPayloadCallback().onPayloadReceived(session.getDeviceId(), JsonUtils.toJson(payload));
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "onReceivedPayload:" + e.toString());
                        }
                    }
                }
            }
        }

        @Override
        public void onChannelConnect(String serviceId, boolean serverMode) {
            ConnLog.info(TAG, "onChannelConnect:" + serverMode);
        }
    };

    /**
     * Encrypts (encrypt true, outgoing) or decrypts (incoming) an application byte payload in
     * place with the session's cipher. It returns false when the payload must not go further, in
     * which case the payload callback has been sent a transfer update: 314 for empty content, 311
     * for encryption failure, 312 for decryption failure. Control payloads and non-byte payloads
     * pass through unchanged with true.
     */
    private boolean resetPayload(Payload payload, boolean encrypt) {
        ConnLog.info(TAG, "resetPayload, type:" + payload.getType() + ", payload id:" + payload.getId() + ", eccrypted:" + encrypt);
        // Only byte payloads of the application are encrypted, control messages are sent as they are
        if (1 == payload.getType() && wlanPayloadId != payload.getId()) {
            String serviceId = payload.getServiceId();
            String deviceId = payload.getDeviceId();
            ConnLog.info(TAG, "serviceId:" + serviceId + ", deviceId:" + deviceId);
            ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
            ConnLog.info(TAG, "session:" + connectionSession);
            // A missing session stops the payload without any callback, since there is no callback
            // to report to.
            if (connectionSession == null) {
                ConnLog.info(TAG, "session is null");
                return false;
            }
            byte[] bytes = payload.asBytes();
            // Empty content is rejected before any cipher call and reported as 314 with total
            // bytes 0.
            if (bytes == null || bytes.length == 0) {
                ConnLog.warn(TAG, "content is empty.");
                PayloadTransferUpdate transferUpdate = new PayloadTransferUpdate.Builder()
                        .setStatus(314)
                        .setTotalBytes(bytes == null ? 0 : bytes.length)
                        .setBytesTransferred(0L)
                        .setPayloadId(payload.getId())
                        .setExtraInfo(payload.getExtraInfo())
                        .build();
                try {
                    connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(transferUpdate));
                    ConnLog.info(TAG, "encrypt failed, onPayloadTransferUpdate called.");
                } catch (Exception e) {
                    ConnLog.error(TAG, "call onPayloadTransferUpdate failed:" + e.getMessage());
                }
                return false;
            } else {
                // On a cipher failure the cipher session is dropped and StringEvent(2, deviceId)
                // is posted. onDisconnectEvent handles that code by disconnecting every channel-1
                // session for the device.
                if (encrypt) {
                    try {
                        ConnLog.info(TAG, "before encrypt, cipherSession:" + connectionSession.getCipherSession());
                        bytes = connectionSession.encrypt(bytes);
                    } catch (Exception e) {
                        ConnLog.error(TAG, "encrypt data error:" + e.toString());

                        PayloadTransferUpdate transferUpdate = new PayloadTransferUpdate.Builder()
                                .setStatus(311)
                                .setTotalBytes(bytes.length)
                                .setBytesTransferred(0L)
                                .setPayloadId(payload.getId())
                                .setExtraInfo(payload.getExtraInfo())
                                .build();
                        try {
                            connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(transferUpdate));
                            ConnLog.info(TAG, "encrypt failed, onPayloadTransferUpdate called.");
                        } catch (RemoteException e1) {
                            ConnLog.error(TAG, "call onPayloadTransferUpdate failed:" + e.getMessage());
                        }
                        // Removing the cipher session first means a later handshake for this
                        // device has to build a new one.
                        connectionSession.removeCipherSession();
                        EventBus.getDefault().post(new StringEvent(2, connectionSession.getDeviceId()));
                        return false;
                    }
                } else {
                    try {
                        ConnLog.info(TAG, "before decrypt, cipherSession:" + connectionSession.getCipherSession());
                        bytes = connectionSession.decrypt(bytes);
                    } catch (Exception e) {
                        // The decrypt exception is also reset in CipherExceptionManager, which
                        // encrypt failures do not do.
                        CipherExceptionManager.getInstance().resetDecryptException();
                        ConnLog.error(TAG, "decrypt data error:" + e.toString());

                        PayloadTransferUpdate transferUpdate = new PayloadTransferUpdate.Builder()
                                .setPayloadId(payload.getId())
                                .setStatus(312)
                                .setTotalBytes(0L)
                                .setBytesTransferred(0L)
                                .setExtraInfo(payload.getExtraInfo())
                                .build();
                        try {
                            connectionSession.getPayloadCallback().onPayloadTransferUpdate(deviceId, JsonUtils.toJson(transferUpdate));
                        } catch (Exception e2) {
                            ConnLog.error(TAG, "onPayloadTransferUpdate call error:" + e2.toString());
                        }
                        connectionSession.removeCipherSession();
                        EventBus.getDefault().post(new StringEvent(2, connectionSession.getDeviceId()));
                        return false;
                    }
                }
                // The payload now carries ciphertext (send) or plaintext (receive); callers keep
                // using the same Payload object.
                payload.setBytes(bytes);
            }
            return true;
        } else {
            ConnLog.info(TAG, "payload is not BYTES type or has a control payload id, do nothing");
            return true;
        }
    }

    /**
     * Reports status 229 with the unreachable remote IP when the socket to the server could not be
     * built; with no session callback nothing is reported.
     */
    private void notifyChannelConnectFailed(ConnectionSession connectSession, String address) {
        IConnectionCallback connectionCallback = connectSession.getConnectCallback();
        if (connectionCallback != null) {
            ConnectionResult connectResult = new ConnectionResult();
            connectResult.setStatus(229);
            connectResult.setDeviceId(connectSession.getDeviceId());
            connectResult.setRemoteIp(address);
            ConnLog.info(TAG, "connectionCallback.onConnectionResult called, result=" + connectResult);
            try {
                connectionCallback.onConnectionResult(connectSession.getDeviceId(), JsonUtils.toJson(connectResult));
            } catch (RemoteException e) {
                ConnLog.error(TAG, "onChannelConnectFailed, err:" + e.getMessage());
            }
        }
    }

    /**
     * PC-suite protocol on the receiving side: the first byte selects the action. 0 is a
     * connection request from the PC; 3 and 4 are results passed to notifyConnectResult. Any other
     * byte value is ignored.
     */
    private void handleMessageFromPcSuite(Payload payload, Socket socket) {
        ConnLog.info(TAG, "handleMessageFromPcSuite, payload:" + payload);
        if (payload == null || payload.asBytes() == null || payload.asBytes().length == 0) {
            ConnLog.warn(TAG, "payload is null, do nothing");
            return;
        }
        byte[] bytes = payload.asBytes();
        // Only the first byte is read; the rest of the payload is never looked at.
        byte receiveVal = bytes[0];
        ConnLog.info(TAG, "receivedval:" + receiveVal);
        switch (receiveVal) {
            case 0:
                handleConnectRequestFromPcSuite(payload, socket);
                break;
            case 3:
            case 4:
                notifyConnectResult(payload, receiveVal);
                break;
        }
    }

    /**
     * Common teardown for a device and service. onDisconnect (reason 0) is raised only while the
     * session is in a connected state, using the service-level callback for incoming sessions and
     * the session's own callback otherwise. notifyStateChanged always runs when a session exists.
     */
    private void handlerDisconnect(String deviceId, String serviceId, boolean isChannelDisconnected) {
        ConnLog.info(TAG, "handlerDisconnect,dd:" + deviceId + ", sd:" + serviceId);
        ConnectionSession session = sessionManager.openSession(deviceId, serviceId);
        if (session != null) {
            ConnLog.info(TAG, "connectionSession:" + session);
            ConnLog.info(TAG, "deviceInfo:" + sessionManager.getResult(1, deviceId));
            int connectState = session.getConnectionState();
            // Sessions still in handshake states get no onDisconnect, only the state notification
            // below.
            if (sessionManager.isStateConnected(connectState)) {
                try {
                    ConnLog.info(TAG, "asServer:" + session.isAsServer() + ", connectionCallback=" + getConnectCallback(serviceId));
                    if (session.isAsServer() && getConnectCallback(serviceId) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        getConnectCallback(serviceId).onDisconnect(deviceId, serviceId, 0);
                    } else if (session.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        session.getConnectCallback().onDisconnect(deviceId, serviceId, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerDisconnect:" + e.getMessage());
                }
            }
            // Runs for connected and unconnected sessions alike, so sessionManager sees every
            // teardown.
            sessionManager.notifyStateChanged(1, deviceId, serviceId, session.isAsServer());
            // When the socket is already gone (onSocketClosed) the transmitter is not asked to
            // disconnect the service again.
            if (!isChannelDisconnected) {
                payloadManager.onServiceDisconnect(deviceId, serviceId, 1);
            }
        }
    }

    /**
     * Server side of the "data" request. It first resolves a collision with an existing session to
     * the same peer, then creates the incoming session and binds the socket. It then either skips
     * security (version 4 or higher with an existing session), reports cipher_not_ready, or builds
     * a cipher session and sends a "success" response whose key params, device-session id and
     * ready flag depend on the remote's version and on whether the stored key is still valid.
     */
    private void handleConnectRequestAsServer(String msgStr, Socket socket) {
        RequestMessage requestMsg = JsonUtils.fromJson(msgStr);
        String deviceId = requestMsg.getDeviceId();
        String serviceId = requestMsg.getServiceId();
        // The package name comes from the advertise registry first; the request's own package name
        // is only a fallback.
        String packageName = advertiseManager.resolveAddress(serviceId);
        requestMsg.getConnectExtraInfo();
        requestMsg.getAvatarUrl();

        String nodeId = requestMsg.getCipherNodeId();
        String remoteSessionUuid = requestMsg.getCipherSessionUuid();
        int remoteConnVersion = requestMsg.getVersion();
        boolean force = requestMsg.isForceUpdateCipher();
        long remoteConnRequestTime = requestMsg.getRequestTimeMillis();

        ConnLog.info(TAG, "remoteConnRequestTime:" + remoteConnRequestTime + ", date:" + CipherDateFormatter.format(remoteConnRequestTime) + "remoteConnVersion:" + remoteConnVersion + ", forceUpdateCipher:" + force);
        ConnLog.info(TAG, "isConnectSessionExist:" + sessionManager.isSamePeer(deviceId, serviceId));
        // A session for the same device and service already exists, for example because both sides
        // connected to each other. The remote request time is compared with the local session's
        // creation time, which the other side sends as requestTimeMillis in initiateConnection.
        if(sessionManager.isSamePeer(deviceId, serviceId)) {
            ConnectionSession oldConnectSession = sessionManager.openSession(deviceId, serviceId);
            long localConnRequestTime = oldConnectSession.getCreateTime();
            ConnLog.info(TAG, "localRequestTime:" + localConnRequestTime + ", date:" + CipherDateFormatter.format(localConnRequestTime));
            // Example: remote 10_500 and local 9_000 give 1500, so the old session is replaced;
            // remote 10_000 and local 9_600 give 400, so the tie-break below runs.
            long timeDifference = remoteConnRequestTime - localConnRequestTime;
            ConnLog.info(TAG, "timeDiff:" + timeDifference + "ms");
            if(timeDifference >= 1000) {
                // The remote request is newer: drop the old session and wait for it to be gone
                CountDownLatch countDownLatch = new CountDownLatch(1);
                // disconnectSession runs on an io thread; delay(200) then postpones the completion
                // handler, so the check and heartbeat refresh happen 200 ms after teardown.
                Completable.create(emitter -> {
                    ConnLog.info(TAG, "ready to disconect the old connect session...");
                    disconnectSession(oldConnectSession.getServiceId(), oldConnectSession.getDeviceId());
                    ConnLog.info(TAG, "disconect the old connect session end");
                    emitter.onComplete();
                }).delay(200, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(() -> {
                            boolean isConnectSessionExist = sessionManager.isSamePeer(deviceId, serviceId);
                            ConnLog.info(TAG, "200ms passed after disconnect, old session exist:" + isConnectSessionExist);
                            if (heartbeatManager != null && heartbeatManager.isRunning()) {
                                ConnLog.info(TAG, "update time for " + deviceId);
                                heartbeatManager.recordReceiveTime(deviceId, serviceId, System.currentTimeMillis());
                            }
                            // The latch is counted down from either the success or the error
                            // handler, so an error does not leave the receiving thread waiting the
                            // full 1000 ms.
                            if (countDownLatch.getCount() > 0) {
                                ConnLog.info(TAG, "latch counetDown");
                                countDownLatch.countDown();
                            }
                        }, throwable -> {
                            ConnLog.error(TAG, "disconenct old session error:" + throwable.toString());
                            if (countDownLatch.getCount() > 0) {
                                ConnLog.info(TAG, "latch counetDown");
                                countDownLatch.countDown();
                            }
                        });
                try {
                    ConnLog.info(TAG, "latch await...");
                    // await blocks the thread that delivered the payload; a false result means the
                    // 1000 ms ran out and is only logged.
                    boolean result = countDownLatch.await(1000, TimeUnit.MILLISECONDS);
                    if (result) {
                        ConnLog.info(TAG, "latch await end");
                    } else {
                        ConnLog.warn(TAG, "latch await timeout!");
                    }
                } catch (Exception e) {
                    ConnLog.error(TAG, "latch await error:" + e.toString());
                }
            } else {
                ConnLog.info(TAG, "localConnRequestTime:" + localConnRequestTime + ", date:" + CipherDateFormatter.format(localConnRequestTime));
                ConnLog.warn(TAG, "there is two socket, we need to close one of them...");
                // Decides which of two crossing sockets survives when the times differ by less
                // than 1000 ms.
                boolean shouldCloseSocket = false;
                // Equal times fall back to comparing device ids: if the local id sorts after the
                // remote id ("b" vs "a"), this side asks the remote to close its socket.
                if(remoteConnRequestTime == localConnRequestTime) {
                    shouldCloseSocket = App.getInstance().getDeviceId_2().compareTo(deviceId) > 0;
                } else {
                    shouldCloseSocket = localConnRequestTime < remoteConnRequestTime;
                }
                ConnLog.info(TAG, "notifyRemoteCloseSocket:" + shouldCloseSocket);
                // The remote side's handleDuplicateChannelMessage closes the socket this request
                // came in on, and this request is not processed further.
                if(shouldCloseSocket) {
                    ConnLog.info(TAG, "We need to notify the remote side to close its own socket。。。");
                    String sequenceResult = MessageUtils.generateDuplicateChannelMessage(serviceId, App.getInstance().getDeviceId_2()).toString();
                    Payload payload = Payload.fromBytes(sequenceResult.getBytes(StandardCharsets.UTF_8));
                    payload.setId(wlanPayloadId);
                    payload.setServiceId(serviceId);
                    payload.setType(1);
                    // Sent on the given socket directly rather than through addPayload, since no
                    // session is created for this request.
                    payloadManager.triggerSendDuplicateChannelTask(deviceId, serviceId, payload, socket);
                    return;
                } else {
                    ConnLog.info(TAG, "I will go on.");
                }
            }
        }

        // The remote IP comes from the socket the request arrived on and is stored on the session
        // and in ConnectedDeviceInfo.
        String address = socket.getInetAddress().getHostAddress();
        if (TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(requestMsg.getPackageName())) {
            packageName = requestMsg.getPackageName();
        }
        // Accept timeout, transfer mode, wake-up flag and data amount are all taken from the
        // client's request.
        ConnectOptions connectOptions = new ConnectOptions.ConnectOptionsBuilder()
                .withServiceId(serviceId)
                .withDataAmount(requestMsg.getDataAmount())
                .withAcceptTimeout(requestMsg.getTimeOut())
                .withTransferMode(requestMsg.getTransferMode())
                .withNeedWakeUp(requestMsg.isWakeUp()).build();
        IConnectionCallback connectionCallback = getConnectCallback(serviceId);
        ConnLog.info(TAG, "AsServer addConnectSession: sd = " + serviceId + " dd = " + deviceId);
        // The session is created with the service-level callback, which is why incoming sessions
        // use getConnectCallback for their results.
        ConnectionSession connectionSession = sessionManager.createSession(serviceId, -1, requestMsg.getDeviceName(),
                deviceId, true, 1, requestMsg.getDataAmount(), connectOptions, connectionCallback);
        if (connectionSession != null) {
            connectionSession.setPackageName(packageName);
            connectionSession.setRemoteDeviceName(requestMsg.getDeviceName());
            connectionSession.setChannel(1);
            connectionSession.setDataAmount(1);
            connectionSession.setRemoteIp(address);
            connectionSession.setRemoteNodeId(nodeId);
            // Stores the remote connection version; handleResponseMessage stores the same value on
            // the client side.
            connectionSession.setSwitchLayerCount(remoteConnVersion);

            // Binding happens before the version and cipher checks, so the reply messages below
            // can be sent over this socket.
            payloadManager.bindDeviceInfo(deviceId, serviceId, socket);
            // Only the first session to this device records ConnectedDeviceInfo as server;
            // handleAuthLocalFailure and sendPayload require it to exist.
            if (sessionManager.getResult(1, deviceId) == null) {
                ConnLog.info(TAG, "connectedDeviceInfo is null, it is a new wlan channel");
                ConnectedDeviceInfo deviceInfo = new ConnectedDeviceInfo();
                deviceInfo.setServer(true);
                deviceInfo.setAddress(address);
                sessionManager.notifyResult(1, deviceId, deviceInfo);
            }

            // Version 4 or later, with sessionManager already holding a session for this device,
            // takes the skip-security path.
            if (4 <= remoteConnVersion) {
                boolean isSecAlreadyDone = sessionManager.hasSession(deviceId);
                ConnLog.info(TAG, "isSecAlreadyDone:" + isSecAlreadyDone);
                if (isSecAlreadyDone) {
                    skipServerSecProcess(connectionSession, requestMsg);
                    return;
                }
            }
            ConnLog.info(TAG, "cipher node state:" + ObveZoCipherManager.getInstance().getNodeState());
            // Without a ready cipher node the server answers "cipher_not_ready" (the client maps
            // this to 223) and reports 228 locally.
            boolean isCipherReady = CipherUtils.checkCipherNodeReady();
            if (!isCipherReady) {
                ConnLog.warn(TAG, "cipher node is not ready, respone failed to remote");
                // Node id and session fields are null in this reply, since no cipher state exists
                // to share.
                String sequenceResult = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "cipher_not_ready", 4, false).toString();
                Payload payload = Payload.fromBytes(sequenceResult.getBytes(StandardCharsets.UTF_8));
                payload.setId(wlanPayloadId);
                payload.setServiceId(serviceId);
                payload.setDeviceId(deviceId);
                payloadManager.addPayload(payload);
                payloadManager.triggerSendTask(deviceId, serviceId);
                ConnLog.info(TAG, "notifyConnectRequestAsServer complete.");

                try {
                    ConnectionResult connectionResult = new ConnectionResult(228);
                    connectionResult.setDeviceId(deviceId);
                    connectionResult.setServiceId(serviceId);
                    String result = JsonUtils.toJson(connectionResult);
                    ConnLog.info(TAG, "server cipher not ready, call onConnectionResult start:" + result);
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, result);
                    ConnLog.info(TAG,"server cipher not ready, call onConnectionResult end");
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.info(TAG,"server cipher not ready, call onConnectionResult error:" + e.toString());
                }
                return;
            }

            boolean remotVersionLowerThan1_0_2_22 = CipherUtils.isLegacyRequest(msgStr);
            ConnLog.info(TAG, "remotVersionLowerThan1_0_2_22:" + remotVersionLowerThan1_0_2_22);
            connectionSession.setLowerThan1022(remotVersionLowerThan1_0_2_22);

            if(remoteConnVersion == 0 && !remotVersionLowerThan1_0_2_22) {
                ConnLog.info(TAG, "remote is between 1.0.2.22 and 1.0.2.24");
                connectionSession.setBetween1022And1024(true);
            }

            // Both values are only logged; the decisions below use the cipher session returned by
            // generateCipherSession.
            boolean isLocalCipherSessionExist = connectionSession.hasRemoteSession();
            String localSessionUuid = connectionSession.getCipherSessionId();
            ConnLog.info(TAG, "isLocalCipherSessionExist:" + isLocalCipherSessionExist + ", localCipherSessionUuid:" + localSessionUuid);

            ConnLog.info(TAG, "wlan server received remoteNodeId:" + nodeId);
            String keyAgreementParams = null;
            String localDeviceSessionId = null;
            boolean localReadyForSC = false;
            // With no remote node id the cipher block is skipped and the response carries null key
            // params, a null device-session id and a false ready flag.
            if (!TextUtils.isEmpty(nodeId)) {
                // 获取cipher node节点
                CipherNode node = connectionSession.getCipherNode();
                ConnLog.info(TAG, "cipher node:" + node);
                if(node != null) {
                    // 生成设备session
                    CipherSession cipherSession = null;
                    try {
                        ConnLog.info(TAG, "remoteCipherSessionUD:" + remoteSessionUuid + ", localCipherSessionUD:" + localSessionUuid);
                        // true marks this side as server when creating the cipher session for the
                        // remote node and session uuid.
                        cipherSession = connectionSession.generateCipherSession(nodeId, remoteSessionUuid, true);
                        ConnLog.info(TAG, "after generateCipherSession, cipherSession:" + cipherSession);
                    } catch (Exception e) {
                        ConnLog.error(TAG, "server getCipherSession failed:" + e.toString());
                        CipherExceptionManager.getInstance().resetGetDevSessionException();
                        String sequenceResult = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "get_device_session_failed", 4, false).toString();
                        Payload payload = Payload.fromBytes(sequenceResult.getBytes(StandardCharsets.UTF_8));
                        payload.setId(wlanPayloadId);
                        payload.setServiceId(serviceId);
                        payload.setDeviceId(deviceId);
                        payloadManager.addPayload(payload);
                        payloadManager.triggerSendTask(deviceId, serviceId);
                        ConnLog.info(TAG, "notifyConnectRequestAsServer complete.");

                        try {
                            ConnectionResult connectionResult = new ConnectionResult(226);
                            connectionResult.setDeviceId(deviceId);
                            connectionResult.setServiceId(serviceId);
                            String result = JsonUtils.toJson(connectionResult);
                            ConnLog.info(TAG, "server get device session failed, call onConnectionResult start:" + result);
                            connectionSession.getConnectCallback().onConnectionResult(deviceId, result);
                            ConnLog.info(TAG, "server get device session failed, call onConnectionResult end");
                        } catch (RemoteException | NullPointerException e1) {
                            ConnLog.info(TAG, "server get device session failed, call onConnectionResult error:" + e1.toString());
                        }
                        return;
                    }

                    ConnLog.info(TAG, "cipher session:" + cipherSession);
                    if(cipherSession != null) {
                        ConnLog.info(TAG, "sessionD:" + cipherSession.getSessionId() + ", isReadyForSC:" + cipherSession.isSessionReady());
                        String deviceSessionId = cipherSession.getSessionId();
                        // The stored key-agreement time acts as an expiry: a device session is
                        // reused only while the current time is at or before it.
                        long localKeyAgreementTime = SharedPrefsUtils.getDoKeyAgreementTime(App.getInstance(), deviceSessionId);
                        long time = System.currentTimeMillis();
                        // Set when a new key agreement is requested, the old device session is then not sent
                        boolean updateCipher = false;
                        // Legacy peers get fresh key params only when no other session on channel
                        // 0 or 1 matches this device and service; otherwise no params are sent.
                        if(connectionSession.isLowerThan1022()){
                            ConnLog.info(TAG, "remote version is lower than 1.0.22");
                            boolean hasBleDiffConnection = sessionManager.matchesSession(0, deviceId, serviceId);
                            boolean hasWlanDiffConnection = sessionManager.matchesSession(1, deviceId, serviceId);
                            ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleDiffConnection + ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                            if(hasBleDiffConnection || hasWlanDiffConnection) {
                                ConnLog.info(TAG, "server no need to getKeyParams1");
                            } else {
                                keyAgreementParams = connectionSession.getCipherKeyInfo();
                            }
                        } else if(connectionSession.isBetween1022And1024()) {
                            ConnLog.info(TAG, "1.0.2.22 to 1.0.2.24");
                            keyAgreementParams = connectionSession.getCipherKeyInfo();
                        } else {
                            // Example: stored time 5_000, now 4_000, session ready, force false,
                            // so the session is reused. At now 6_000 or with force true, new
                            // params are generated and updateCipher is set.
                            if (cipherSession.isSessionReady() && !force && time <= localKeyAgreementTime) {
                                ConnLog.info(TAG, "client no need to getKeyParams");
                            } else {
                                ConnLog.info(TAG, "force or invalidity");
                                keyAgreementParams = connectionSession.getCipherKeyInfo();
                                updateCipher = true;
                            }
                        }
                        // When fresh keys were requested, the old device-session id and ready flag
                        // are withheld (sent as null and false) so the client does not try to
                        // reuse them.
                        if (!updateCipher) {
                            localReadyForSC = cipherSession.isSessionReady();
                            localDeviceSessionId = cipherSession.getSessionId();
                        }
                    }
                }
            }
            ConnLog.info(TAG, "keyParams:" + keyAgreementParams);
            ConnLog.info(TAG, "localDeviceSessionId:" + localDeviceSessionId + ", localReadyForSC:" + localReadyForSC);
            // The response carries this side's node id, key params, device-session id, ready flag
            // and cipher session id; the client reads them in handleResponseMessage under the
            // "resp" tag.
            String sequenceResult = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), connectionSession.getCipherNodeId(), keyAgreementParams, localDeviceSessionId, localReadyForSC, connectionSession.getCipherSessionId(), "success", 4, false).toString();
            Payload payload = Payload.fromBytes(sequenceResult.getBytes(StandardCharsets.UTF_8));
            payload.setId(wlanPayloadId);
            payload.setServiceId(serviceId);
            payload.setDeviceId(deviceId);
            payloadManager.addPayload(payload);
            payloadManager.triggerSendTask(deviceId, serviceId);
            ConnLog.info(TAG, "notifyConnectRequestAsServer complete.");
        }
    }

    /**
     * Registers each advertised session's process name under its session id in advertiseManager,
     * so resolveAddress can later turn a service id back into a package name.
     */
    private void addAdvertisePackageNames(List<AdvertiseSession> sessions) {
        if (sessions == null || sessions.isEmpty()) {
            ConnLog.info(TAG, "addAdvertisePackageNames, sessions is empty.");
            return;
        }
        for (AdvertiseSession session : sessions) {
            advertiseManager.setSessionAddress(session.getSessionId2(), session.getProcessName());
        }
    }

    /**
     * Looks up the service-level callback, first by id and then with findCallback as a fallback;
     * null if neither finds one.
     */
    private IConnectionCallback getConnectCallback(String sd) {
        IConnectionCallback callback = sessionManager.getCallbackById(sd);
        if (callback == null) {
            callback = sessionManager.findCallback(sd);
        }
        return callback;
    }

    /**
     * Handles the remote side's accept or reject ("stat"). info's title is the device id and name
     * is the service id. Code 0 meets the local accept under lock; codes 1 and 2 report a
     * rejection (204) or a remote timeout (209), with any level overriding the status.
     * sessionManager.connectDevice is then called for the pair, the same call used after failures
     * in initiateConnection.
     */
    private void handleAuthMessage(String msgStr) {
        MessageInfo info = null;
        try {
            info = MessageUtils.parseAuthMessage(msgStr);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleAuthMessage parse err:" + e.getMessage());
        }

        if (info == null) {
            return;
        }

        ConnLog.info(TAG, "acceptConnection remote:, isAccepted:" + info.getCode());
        // May be null; the accept branch returns early on null, while the reject branch relies on
        // the NullPointerException catch.
        ConnectionSession connSessionForAuth = sessionManager.openSession(info.getTitle(), info.getName());

        // Mirror of the state step in sendPayload: if the local user already accepted (4), both
        // sides agree and the session goes to 7; otherwise 5 records that the remote accepted
        // first.
        if (info.getCode() == 0) {
            // accept here
            if (connSessionForAuth == null) {
                ConnLog.warn(TAG, "acceptConnection remote, connection session is null");
                return;
            }
            // Same lock as sendPayload, so the two accepts cannot both read the state before
            // either writes it.
            synchronized (lock) {
                int connState = connSessionForAuth.getConnectionState();
                ConnLog.info(TAG, "acceptConnection remote, connState:" + connState);
                // Only the side that completes the pair calls withoutRequestSwitch, with whether
                // this device is server.
                if (connState == 4) {
                    connSessionForAuth.setConnectionState(7);
                    if (connSessionForAuth.getSwitchLayerCallback() != null) {
                        connSessionForAuth.getSwitchLayerCallback().withoutRequestSwitch(connSessionForAuth.isAsServer());
                    }
                } else {
                    connSessionForAuth.setConnectionState(5);
                }
                ConnLog.info(TAG, "acceptConnection remote, connState:" + connSessionForAuth.getConnectionState());
            }
        } else {
            // Only code 1 cancels the local accept timeout; code 2 leaves it scheduled.
            ConnectionResult connectResult = new ConnectionResult();
            if (info.getCode() == 1) {
                removeTimeOutTask(info.getTitle(), info.getName());
                connectResult.setStatus(204);
            } else if (info.getCode() == 2) {
                connectResult.setStatus(209);
            }
            connectResult.setDeviceId(info.getTitle());
            connectResult.setServiceId(info.getName());

            if (deviceManager.containsId(info.getTitle())) {
                connectResult.setDeviceName(deviceManager.getDevice(info.getTitle()).getDeviceName());
            }
            // A level sent by the peer, such as the errorCode passed to its setSessionMode,
            // replaces 204 or 209.
            if (info.getLevel() != null) {
                connectResult.setStatus(info.getLevel());
            }
            ConnLog.info(TAG, "connSessionForAuth.getConnectCallback():" + connSessionForAuth.getConnectCallback());
            try {
                connSessionForAuth.getConnectCallback().onConnectionResult(info.getTitle(), JsonUtils.toJson(connectResult));
            } catch (RemoteException | NullPointerException e) {
                ConnLog.error(TAG, "handle reject err:" + e.getMessage());
            }
            // Runs after the callback even when the callback threw.
            sessionManager.connectDevice(info.getTitle(), info.getName());
        }
    }

    /**
     * Re-runs startScan with a callback that only logs the outcome.
     */
    private void restartScan() {
        startScan(new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "restart scan success");
            }

            @Override
            public void onFailure(Throwable e) {
                ConnLog.error(TAG, "restart scan error:" + e.toString());
            }
        });
    }

    /**
     * Server side of the cipher request ("devi") sent by the client after the response. Failure
     * statuses from the client are reported (227, 225) and end the handshake. Otherwise the server
     * decides whether the existing device session can be reused or key agreement must run, replies
     * "success" or "key_agreement_failed", and on success asks the app through
     * onConnectionRequest.
     */
    private void handleCipherMessageAsServer(String message) {
        ConnLog.info(TAG, "handleCipherMessageAsServer, message:" + message);
        ConnectInfo connectInfo = JsonUtils.toConnectInfo(message);
        String status = connectInfo.getStatus();
        String serviceId = connectInfo.getServiceId();
        String deviceId = connectInfo.getDeviceId();
        String remoteDeviceSessionId = connectInfo.getDeviceSessionId();
        String remoteKeyParams = connectInfo.getKeyAgreementParams();
        boolean remoteReadyForSC = connectInfo.isReadyForSc();
        ConnLog.info(TAG, "server received status:" + status);
        ConnLog.info(TAG, "remoteKeyParams:" + remoteKeyParams);
        ConnLog.info(TAG, "remoteDeviceSessionD:" + remoteDeviceSessionId + ", remoteReadyForSC:" + remoteReadyForSC);
        ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
        sessionManager.getResult(1, deviceId);
        // "get_device_session_failed" from the client maps to 227, and "key_agreement_failed" maps
        // to 225; neither sends a reply.
        if (TextUtils.equals(status, "get_device_session_failed")) {
            try {
                ConnectionResult connectionResult = new ConnectionResult(227);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                String result = JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult start:" + result);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, result);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult error:" + e.toString());
            }
            return;
        }
        String failedStatus = "key_agreement_failed";
        if (TextUtils.equals(status, "key_agreement_failed")) {
            try {
                ConnectionResult connectionResult = new ConnectionResult(225);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                String result = JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult start:" + result);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, result);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult error:" + e.toString());
            }
            return;
        }
        // Without a cipher session keyAgreementDone stays false and the failure status is sent
        // back.
        CipherSession cipherSession = connectionSession.getCipherSession();
        ConnLog.info(TAG, "cipherSession:" + cipherSession);
        boolean keyAgreementDone = false;
        if (cipherSession != null) {
            try {
                boolean localReadyForSC = cipherSession.isSessionReady();
                String localDeviceSessionId = cipherSession.getSessionId();
                ConnLog.info(TAG, "localDeviceSessionId:" + localDeviceSessionId + ", localReadyForSC:" + localReadyForSC);
                // Legacy peers with another matching channel-0 or channel-1 session reuse the
                // existing keys without agreement, matching the server's choice not to send key
                // params in handleConnectRequestAsServer.
                if (connectionSession.isLowerThan1022()) {
                    ConnLog.info(TAG, "version lower than 1.0.2.22");
                    boolean hasBleDiffConnection = sessionManager.matchesSession(0, deviceId, serviceId);
                    boolean hasWlanDiffConnection = sessionManager.matchesSession(1, deviceId, serviceId);
                    ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleDiffConnection + ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                    if (hasBleDiffConnection || hasWlanDiffConnection) {
                        keyAgreementDone = true;
                    } else {
                        ConnLog.info(TAG, "Thre is no any session connected with the same device id, I will doKeyParams");
                        keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                    }
                } else if (!connectionSession.isBetween1022And1024()) {
                    // Reuse needs both sides ready and the same non-null device-session id.
                    // Example: local "s1" ready, remote "s1" ready, so no agreement; remote "s2",
                    // so agreement runs.
                    if (localReadyForSC && remoteReadyForSC && localDeviceSessionId != null
                            && TextUtils.equals(localDeviceSessionId, remoteDeviceSessionId)) {
                        keyAgreementDone = true;
                        ConnLog.info(TAG, "server no need to doKeyAgreement");
                    } else {
                        keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                        boolean tempReady = connectionSession.getCipherSession().isSessionReady();
                        String deviceSessionId = connectionSession.getCipherSession().getSessionId();
                        ConnLog.info(TAG, "tempReady:" + tempReady + ", deviceSessionId:" + deviceSessionId);
                        // Both sides have to end up with the same device session
                        keyAgreementDone = keyAgreementDone && tempReady && remoteDeviceSessionId != null
                                && TextUtils.equals(remoteDeviceSessionId, deviceSessionId);
                    }
                } else {
                    ConnLog.info(TAG, "version is between 1.0.2.22 and 1.0.2.24");
                    keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                }
                ConnLog.info(TAG, "after doKeyAgreement, localDeviceSessionId:" + localDeviceSessionId + ", localReadyForSC:" + localReadyForSC);
            } catch (Exception e) {
                ConnLog.error(TAG, "server do key agreement failed:" + e.toString());
                CipherExceptionManager.getInstance().resetDoAgreementException();
            }
        }
        ConnLog.info(TAG, "keyAgreementDone:" + keyAgreementDone);
        // The same message builder carries both outcomes; only the status text differs.
        String result = MessageUtils.generateCipherMessageToServer(serviceId, keyAgreementDone ? "success" : failedStatus).toString();
        // Only on success is the app asked; the accept timeout uses the timeout the client sent,
        // and the state moves from 1 to 2.
        if (keyAgreementDone) {
            Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
            payload.setId(wlanPayloadId);
            payload.setServiceId(serviceId);
            payload.setDeviceId(deviceId);
            payloadManager.addPayload(payload);
            payloadManager.triggerSendTask(deviceId, serviceId);
            ConnLog.info(TAG, "wlan notify do key agreement success complete.");
            if (connectionSession.getConnectCallback() != null) {
                AuthInfo authInfo = new AuthInfo();
                authInfo.setAuthToken(connectInfo.getPinCode());
                authInfo.setDeviceName(connectInfo.getDeviceName());
                authInfo.setIncomingConnection(true);
                authInfo.setServiceId(serviceId);
                authInfo.setNeedWakeUp(connectInfo.isWakeUp());
                authInfo.setDeviceId(deviceId);
                authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
                authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                authInfo.setSelfNickName(OpenIdUtils.getUserName());
                authInfo.setExtraInfo(connectInfo.getExtraInfo());
                authInfo.setRemoteAvatarUrl(connectInfo.getAvatarUrl());
                try {
                    ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
                    ConnLog.info(TAG, "gatt server postTimeOutTask");
                    postTimeOutTask(deviceId, serviceId, connectInfo.getTimeOut());
                    ConnLog.info(TAG, "onConnectionRequest call start");
                    connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                    ConnLog.info(TAG, "onConnectionRequest call end");
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } catch (RemoteException e) {
                    ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                }
            }
        } else {
            // On failure only the status goes back; no local callback is raised here.
            Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
            payload.setId(wlanPayloadId);
            payload.setServiceId(serviceId);
            payload.setDeviceId(deviceId);
            payloadManager.addPayload(payload);
            payloadManager.triggerSendTask(deviceId, serviceId);
            ConnLog.info(TAG, "wlan notify do key agreement success complete.");
        }
    }

    /**
     * Client side of the server's cipher verdict ("ciph"). "success" asks the app with the
     * AuthInfo stored by initiateConnection, after posting the accept timeout;
     * "key_agreement_failed" reports 225. Any other value, or a missing session, does nothing.
     */
    private void handleCipherMessageAsClient(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String cipherMessage = json.getString("cipherMessage");
            String serviceId = json.getString("service_id");
            String deviceId = json.getString("device_id");
            // avatar_url may be absent; optString with a null fallback then yields null.
            String avatarUrl = json.optString("avatar_url", null);
            ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
            ConnLog.info(TAG, "connectionSession:" + connectionSession);
            if (connectionSession != null) {
                ConnLog.info(TAG, "status:" + cipherMessage);
                // This branch reads the AuthInfo that initiateConnection stored under device id +
                // service id.
                if (TextUtils.equals(cipherMessage, "success")) {
                    AuthInfo requestMessage = requestMessages.get(deviceId + serviceId);
                    ConnLog.info(TAG, "gatt client postTimeOutTask");
                    postTimeOutTask(deviceId, serviceId, connectionSession.getConnectOptions().getAcceptTimeout());
                    requestMessage.setRemoteAvatarUrl(avatarUrl);
                    if (App.getInstance().getCapabilityHelper().containsId(connectionSession.getDeviceId())) {
                        requestMessage.setSameOpenId(App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
                        ConnLog.error(TAG, "handleResponseMessage setSameOd:" + App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
                    }
                    try {
                        ConnLog.info(TAG, "client call onConnectionRequest start:" + JsonUtils.toJson(requestMessage));
                        connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(requestMessage));
                        ConnLog.info(TAG, "client call onConnectionRequest end");
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                    }
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } else if(TextUtils.equals(cipherMessage, "key_agreement_failed")) {
                    // Unlike the success branch, the failure branch leaves the session state and
                    // timeouts untouched.
                    ConnectionResult connectResult = new ConnectionResult(225);
                    connectResult.setServiceId(serviceId);
                    connectResult.setDeviceId(deviceId);
                    try {
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult start:" + JsonUtils.toJson(connectResult));
                        connectionSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                        ConnLog.info(TAG,"remote key agreenment failed, call onConnectionResult end");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.info(TAG,"remote key agreenment failed, call onConnectionResult error:" + e.toString());
                    }
                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "client parse cipher message failed:" + e.toString());
        }
    }

    /**
     * Refreshes the heartbeat receive time for the pair so HeartbeatSender does not report the
     * link as lost.
     */
    private void updateSessionTime(String deviceId, String serviceId) {
        if (heartbeatManager != null) {
            heartbeatManager.recordReceiveTime(deviceId, serviceId, System.currentTimeMillis());
        }
    }

    /**
     * Client handling of the server's "resp". Error statuses are reported (cipher_not_ready as
     * 223, get_device_session_failed as 227). Otherwise the client records the remote node and
     * version, then either follows a security skip, resends the request with a forced key update,
     * reuses the existing device session, or runs key agreement. It then sends the next message
     * (cipher request, skip-security message or failure) and, on a skip, asks the app directly.
     */
    private void handleResponseMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String response = json.getString("response");
            String deviceId = json.getString("device_id");
            String serviceId = json.getString("service_id");
            String deviceName = json.getString("device_name");
            String avatarUrl = json.optString("avatar_url", null);

            // 节点
            String cipherNodeId = json.optString("cipher_node_id", null);
            String keyAgreementParams = json.optString("key_agreement_params", null);
            // session id
            String remoteDeviceSessionId = json.optString("key_cipher_session_id");
            // Absent fields fall back to false and null, except key_cipher_session_id, whose plain
            // optString gives an empty string.
            boolean remoteReadyForSC = json.optBoolean("is_ready_for_sc", false);
            String remoteSessionUuid = json.optString("key_cipher_session_uuid", null);

            json.optString("self_open_id");
            OpenIdUtils.getOpenId();
            // 连接版本
            int remoteConnVersion = json.optInt("connection_version", 1);

            // Keyed by service id only, so this is the last request sent for that service.
            RequestMessage requestMsg = pendingRequests.get(serviceId);
            ConnLog.info(TAG, "client received response:" + response);
            ConnLog.info(TAG, "client received cipher node :" + cipherNodeId  + ", remoteKeyAgreementParams:" + keyAgreementParams);
            ConnLog.info(TAG, "client get remote cipher session UD:" + remoteSessionUuid  + ", remoteDeviceSessionId:" + remoteDeviceSessionId  + ", remoteReadyForSC:" + remoteReadyForSC  + ", remoteConnVersion:" + remoteConnVersion);
            ConnLog.info(TAG, "requestMessage:" + requestMsg);

            // Responses for unknown sessions are dropped without a reply.
            ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
            if (connectionSession == null) {
                return;
            }
            // Neither early error exit sends anything back to the server; only the local callback
            // hears of it.
            if (TextUtils.equals(response, "cipher_not_ready")) {
                ConnLog.warn(TAG, "remote cipher node is not ready");
                if(connectionSession.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(223);
                    connectionResult.setServiceId(serviceId);
                    connectionResult.setDeviceId(deviceId);
                    ConnLog.info(TAG, "ConnectCallback is not null and call onConntionResult, connectResult:" + JsonUtils.toJson(connectionResult));
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "call onConntionResult end.");
                }
                return;
            }

            if (TextUtils.equals(response, "get_device_session_failed")) {
                ConnLog.warn(TAG, "remote get device session failed.");
                if(connectionSession.getConnectCallback() != null) {
                    ConnectionResult connectResult = new ConnectionResult(227);
                    connectResult.setServiceId(serviceId);
                    connectResult.setDeviceId(deviceId);
                    ConnLog.info(TAG, "remote get device session failed, call onConntionResult start , connectResult:" + JsonUtils.toJson(connectResult));
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                    ConnLog.info(TAG,"remote get device session failed, call onConntionResult end");
                }
                return;
            }

            // Stored before the branches below so later steps can use the server's node id.
            connectionSession.setRemoteNodeId(cipherNodeId);

            // Pairs with skipServerSecProcess: a version-4 server that already held a session lets
            // the client skip its own cipher exchange.
            if (4 <= remoteConnVersion && TextUtils.equals(response, "key_sec_already_done")) {
                ConnLog.info(TAG, "sec already done, wlan client skip the rest of sec process");
                notifyClientConnectRequest(connectionSession, avatarUrl);
                return;
            }

            // A server without a cipher session uuid is older than 1.0.2.22
            boolean remotServerVersionLowerThan1_0_2_22 = TextUtils.isEmpty(remoteSessionUuid);
            ConnLog.info(TAG, "remotServerVersionLowerThan1_0_2_22:" + remotServerVersionLowerThan1_0_2_22);
            connectionSession.setLowerThan1022(remotServerVersionLowerThan1_0_2_22);

            if(remoteConnVersion == 0 && !remotServerVersionLowerThan1_0_2_22) {
                ConnLog.info(TAG, "remote server is between 1.0.2.22 and 1.0.2.24");
                connectionSession.setBetween1022And1024(true);
            }

            // 设置版本
            connectionSession.setSwitchLayerCount(remoteConnVersion);

            boolean isLocalCipherSessionExist = connectionSession.hasRemoteSession();
            String localSessionUuid = connectionSession.getCipherSessionId();
            ConnLog.info(TAG, "client isLocalCipherSessionExist:" + isLocalCipherSessionExist + ", localCipherSessionUuid:" + localSessionUuid);

            connectionSession.setRemoteDeviceName(deviceName);
            String localDeviceSessionId = null;
            boolean localReadyForSC = false;
            boolean doKeyAgreementResult = false;
            boolean skipRestSecProcess = false;
            String keyParams = null;
            // 节点存在则生成设备session
            if(connectionSession.getCipherNode() != null) {
                // Without a local cipher node, the ready flag and the agreement result stay false,
                // so the failure branch below runs.
                ConnLog.info(TAG, "cipher node is not null");
                CipherSession cipherSession = null;
                try {
                    ConnLog.info(TAG, "remoteCipherSessionUD:" + remoteSessionUuid  + ", localCipherSessionUD:" + localSessionUuid);
                    // false marks the client role, the counterpart of the server's true.
                    cipherSession = connectionSession.generateCipherSession(cipherNodeId, remoteSessionUuid, false);
                    ConnLog.info(TAG, "after generateCipherSession, cipherSession:" + cipherSession + "-" + cipherSession);
                } catch (Exception e) {
                    ConnLog.error(TAG, "client getCipherSession failed:" + e.toString());
                    CipherExceptionManager.getInstance().resetGetDevSessionException();
                    ConnLog.warn(TAG, "do key agreement success.");
                    // The failure is sent in the cipher-request format, so the server handles it
                    // in handleCipherMessageAsServer and reports 227; locally 226 is reported.
                    String result = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(App.getInstance().getDeviceId_2(), requestMsg, null, null, false, "get_device_session_failed"));
                    Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
                    payload.setId(wlanPayloadId);
                    payload.setServiceId(serviceId);
                    payload.setDeviceId(deviceId);
                    payloadManager.addPayload(payload);
                    payloadManager.triggerSendTask(deviceId, serviceId);
                    ConnLog.info(TAG, "wlan client  notify get device session complete.");

                    try {
                        ConnectionResult connectionResult = new ConnectionResult(226);
                        connectionResult.setDeviceId(deviceId);
                        connectionResult.setServiceId(serviceId);
                        String connectionResultJson = JsonUtils.toJson(connectionResult);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult start:" + connectionResultJson);
                        connectionSession.getConnectCallback().onConnectionResult(deviceId, connectionResultJson);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult end");
                    } catch (RemoteException | NullPointerException e1) {
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult error:" + e1.toString());
                    }
                    return;
                }
                ConnLog.info(TAG, "cipher session:" + cipherSession);
                // A null cipher session leaves the agreement result false, which leads to the
                // failure message.
                if(cipherSession != null) {
                    boolean readyForSC = cipherSession.isSessionReady();
                    String deviceSessionId = cipherSession.getSessionId();
                    long localKeyAgreementTime = SharedPrefsUtils.getDoKeyAgreementTime(App.getInstance(), deviceSessionId);
                    // Expiry uses the same stored key-agreement time as the server, with strict
                    // greater-than: a stored time equal to now is still valid here.
                    boolean expired = System.currentTimeMillis() > localKeyAgreementTime;
                    boolean needKeyAgreement = false;
                    // Legacy servers: a matching channel-0 or channel-1 session means the keys
                    // already exist, so agreement is marked done without params.
                    if(connectionSession.isLowerThan1022()) {
                        ConnLog.info(TAG, "remote server version is lower than 1.0.22");
                        boolean hasBleDiffConnection = sessionManager.matchesSession(0, deviceId, serviceId);
                        boolean hasWlanDiffConnection = sessionManager.matchesSession(1, deviceId, serviceId);
                        ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleDiffConnection + ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                        if(hasBleDiffConnection || hasWlanDiffConnection) {
                            ConnLog.info(TAG, "client no need to getKeyParams1");
                            doKeyAgreementResult = true;
                        } else {
                            keyParams = connectionSession.getCipherKeyInfo();
                            needKeyAgreement = true;
                        }
                    } else if(connectionSession.isBetween1022And1024()) {
                        ConnLog.info(TAG, "remote server version is 1.0.2.22 or 1.0.2.23");
                        keyParams = connectionSession.getCipherKeyInfo();
                        needKeyAgreement = true;
                    } else {
                        // Remote is ready but the local session is not, or it has expired: request again with a forced update
                        boolean shouldUpdateCipherSessionId = ((!readyForSC && remoteReadyForSC) || (expired && remoteReadyForSC));
                        // Example: local not ready, remote ready, so the client drops its cipher
                        // session, sets forceUpdateCipher and resends the connect request. The
                        // server then sees force and sends fresh key params in its next response.
                        if (shouldUpdateCipherSessionId) {
                            ConnLog.info(TAG, "We have to resend request message");
                            // The cipher session is removed before the resend so the next response
                            // builds a new one.
                            connectionSession.removeCipherSession();
                            requestMsg.setForceUpdateCipher(true);
                            pendingRequestJson = JsonUtils.toJson(requestMsg);
                            payloadManager.addPayload(generateConnectRequestPayload(serviceId, deviceId));
                            payloadManager.triggerSendTask(deviceId, serviceId);
                            return;
                        }

                        // Reuse needs an unexpired, ready local session whose id matches the
                        // server's. Example: both ready, ids "s1" and "s1", not expired: reuse.
                        // Any mismatch leads to key agreement.
                        boolean sameDeviceSession = !expired && readyForSC && remoteReadyForSC && deviceSessionId != null && TextUtils.equals(remoteDeviceSessionId, deviceSessionId);
                        if(!sameDeviceSession) {
                            ConnLog.info(TAG, "we should getKeyParams");
                            keyParams = connectionSession.getCipherKeyInfo();
                            needKeyAgreement = true;
                        } else {
                            ConnLog.info(TAG, "we should getKeyParams");
                            ConnLog.info(TAG, "no need to getKeyParams");
                            ConnLog.info(TAG, "remoteConnVersion:" + remoteConnVersion);
                            doKeyAgreementResult = true;
                            // Reuse with a version-4 server lets the client skip the cipher
                            // request and send the skip-security message instead.
                            skipRestSecProcess = 4 <= remoteConnVersion;
                        }
                    }
                    // Key agreement uses the key_agreement_params the server sent in this
                    // response; an exception counts as failure.
                    if (needKeyAgreement) {
                        try {
                            // The local params fetched above in keyParams are not used here; they
                            // are sent to the server in the cipher request.
                            doKeyAgreementResult = connectionSession.performKeyAgreement(keyAgreementParams);
                        } catch (Exception e) {
                            ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                            CipherExceptionManager.getInstance().resetDoAgreementException();
                            doKeyAgreementResult = false;
                        }
                    }
                    // Read after agreement so the cipher request carries the post-agreement ready
                    // flag and device-session id.
                    localReadyForSC = cipherSession.isSessionReady();
                    localDeviceSessionId = cipherSession.getSessionId();
                }
            }

            ConnLog.info(TAG, "client getKeyAgreementParams:" + keyParams + ", keyAgreementDone:" + doKeyAgreementResult);
            ConnLog.info(TAG, "localDeviceSessionD:" + localDeviceSessionId + ", localReadyForSC:" + localReadyForSC);

            String result;
            // Failure is both sent to the server (which reports 225) and reported locally as 224.
            if (!doKeyAgreementResult) {
                ConnLog.warn(TAG, "do key agreement failed.");
                result = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(App.getInstance().getDeviceId_2(), requestMsg, null, null, false, "key_agreement_failed"));
                Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
                payload.setId(wlanPayloadId);
                payload.setServiceId(serviceId);
                payload.setDeviceId(deviceId);
                payloadManager.addPayload(payload);
                payloadManager.triggerSendTask(deviceId, serviceId);
                ConnLog.info(TAG, "wlan client  notify do key agreement failed complete.");
                if(connectionSession.getConnectCallback() != null) {
                    ConnectionResult connectResult = new ConnectionResult(224);
                    connectResult.setServiceId(serviceId);
                    connectResult.setDeviceId(deviceId);
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult, connectResult:" + JsonUtils.toJson(connectResult));
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(connectResult));
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult");
                }
            } else {
                ConnLog.info(TAG, "client do key agreement success. skipRestSecProcess:" + skipRestSecProcess);
                // Skip path: the server receives the skip-security message in handleSkipSecMessage
                // and asks its app, while this side asks its own app right away with the stored
                // AuthInfo.
                if (skipRestSecProcess) {
                    // No key params or session id are sent; only the ready flag and "success".
                    result = JsonUtils.toJson(MessageUtils.generateSkipSecMessage(App.getInstance().getDeviceId_2(), requestMsg, null, null, localReadyForSC, "success"));
                    Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
                    payload.setId(wlanPayloadId);
                    payload.setServiceId(serviceId);
                    payload.setDeviceId(deviceId);
                    payloadManager.addPayload(payload);
                    payloadManager.triggerSendTask(deviceId, serviceId);
                    ConnLog.info(TAG, "wlan client  notify skip sec msg complete.");
                    // Same stored AuthInfo and timeout handling as notifyClientConnectRequest.
                    AuthInfo requestMessage = requestMessages.get(deviceId + serviceId);

                    ConnLog.info(TAG, "gatt client postTimeOutTask");
                    postTimeOutTask(deviceId, serviceId, connectionSession.getConnectOptions().getAcceptTimeout());
                    requestMessage.setRemoteAvatarUrl(avatarUrl);
                    if (App.getInstance().getCapabilityHelper().containsId(connectionSession.getDeviceId())) {
                        requestMessage.setSameOpenId(App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
                        ConnLog.error(TAG, "handleResponseMessage setSameOd:" + App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
                    }
                    try {
                        ConnLog.info(TAG, "client call onConnectionRequest start:" + JsonUtils.toJson(requestMessage));
                        connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(requestMessage));
                        ConnLog.info(TAG, "client call onConnectionRequest end");
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                    }
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } else {
                    // Send the local key agreement params to the remote side
                    result = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(App.getInstance().getDeviceId_2(), requestMsg, keyParams, localDeviceSessionId, localReadyForSC, "success"));
                    // The server answers this with "success" or "key_agreement_failed", handled by
                    // handleCipherMessageAsClient.
                    Payload payload = Payload.fromBytes(result.getBytes(StandardCharsets.UTF_8));
                    payload.setId(wlanPayloadId);
                    payload.setServiceId(serviceId);
                    payload.setDeviceId(deviceId);
                    payloadManager.addPayload(payload);
                    payloadManager.triggerSendTask(deviceId, serviceId);
                    ConnLog.info(TAG, "wlan client  notify cipher request complete.");
                }
            }
        } catch (JSONException | RemoteException e) {
            // A RemoteException from any direct callback call above also lands here and ends the
            // method, skipping whatever steps were left.
            ConnLog.error(TAG, "handleResponseMessage:" + e.toString());
        }
    }

    /**
     * Cancels and forgets the pending accept timeout for the pair; does nothing if none is stored.
     */
    private void removeTimeOutTask(String deviceId, String serviceId) {
        ConnLog.info(TAG, "removeTimeOutTask");
        TimeOutRunnable runnable = timeOutTasks.get(deviceId + serviceId);
        if (runnable != null) {
            ConnLog.info(TAG, "remove timeOutRunnable:" + runnable);
            // Removing from the handler first stops the runnable even if it is already queued on
            // the looper.
            backHandler.removeCallbacks(runnable);
            timeOutTasks.remove(deviceId + serviceId);
        }
    }

    /**
     * Server side of a client's skip-security message: with the cipher exchange skipped, the app
     * is asked directly, using the timeout the client sent, and the state moves from 1 to 2. Parse
     * errors and a missing session are only logged.
     */
    private void handleSkipSecMessage(String message) {
        ConnLog.info(TAG, "handleSkipSecMessage");
        try {
            // Any exception, including a bad message, ends in the outer catch.
            ConnectParams connectParams = JsonUtils.toConnectParams(message);
            String serviceId = connectParams.getServiceId();
            String deviceId = connectParams.getDeviceId();
            ConnLog.info(TAG, "sd:" + serviceId + ", dd:" + deviceId);
            ConnectionSession connectionSession = sessionManager.openSession(deviceId, serviceId);
            if (connectionSession != null) {
                if (connectionSession.getConnectCallback() != null) {
                    AuthInfo authInfo = new AuthInfo();
                    authInfo.setAuthToken(connectParams.getPinCode());
                    authInfo.setDeviceName(connectParams.getDeviceName());
                    authInfo.setIncomingConnection(true);
                    authInfo.setServiceId(serviceId);
                    authInfo.setNeedWakeUp(connectParams.isWakeUp());
                    authInfo.setDeviceId(deviceId);
                    authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
                    authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                    authInfo.setSelfNickName(OpenIdUtils.getUserName());
                    authInfo.setExtraInfo(connectParams.getExtraInfo());
                    authInfo.setRemoteAvatarUrl(connectParams.getAvatarUrl());
                    try {
                        ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
                        ConnLog.info(TAG, "gatt server postTimeOutTask");
                        // The timeout comes from the client's parameters, as in
                        // handleCipherMessageAsServer.
                        postTimeOutTask(deviceId, serviceId, connectParams.getTimeOut());
                        ConnLog.info(TAG, "onConnectionRequest call start");
                        connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                        ConnLog.info(TAG, "onConnectionRequest call end");
                        if (connectionSession.getConnectionState() == 1) {
                            connectionSession.setConnectionState(2);
                        }
                    } catch (RemoteException e) {
                        ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                    }
                }
            } else {
                ConnLog.warn(TAG, "connectionSession is null.");
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSkipSecMessage error:" + e.toString());
        }
    }

    private void sendHeartPacket(String serviceId, String deviceId) {
        ConnLog.info(TAG, "sendHeartPacketToVersionLowerThan1_0_2_22, sd:" + serviceId + ", dd:" + deviceId);
        ConnectionSession session = sessionManager.openSession(deviceId, serviceId);
        if(session == null) {
            ConnLog.info(TAG, "session is null, do nothing");
            return;
        }
        // Only remote sides older than 1.0.2.22 get a heartbeat here
        if(!session.isLowerThan1022()) {
            // The version flag is set by handleConnectRequestAsServer or handleResponseMessage
            // during the handshake.
            ConnLog.info(TAG, "remote version is not lower than 1.0.2.22, do nothing.");
            return;
        }
        // This text yields the "ping" tag on the receiver (characters 2 to 5).
        Payload payload = Payload.fromBytes("**ping-socketlwl".getBytes(StandardCharsets.UTF_8));
        payload.setId(wlanPayloadId);
        payload.setServiceId(serviceId);
        payload.setDeviceId(deviceId);
        // The account field carries the local device id; the receiver's onPayloadReceived passes
        // it to updateSessionTime as the device id.
        payload.setAccount(App.getInstance().getDeviceId_2());
        payload.setType(1);
        payloadManager.addPayload(payload);
        payloadManager.triggerSendTask(deviceId, serviceId);
    }

    /**
     * Stops advertising one service over SSDP. Only sessions advertised on the WLAN channel are
     * handled. When none remain, the broadcast stops, and the socket server stops too unless
     * sessionManager reports any session as busy.
     */
    @Override
    public void stopAdvertising(String sd) {
        ConnLog.info(TAG, "stopAdvertising stopAdvertising, sd:" + sd);
        AdvertiseSession advertiseSession = advertiseManager.findSession(sd);
        if (advertiseSession == null || !advertiseSession.isWlanChannel()) {
            ConnLog.warn(TAG, "session is null or not in wlan channel, do nothing.");
            return;
        }
        ConnLog.info(TAG, "session:" + advertiseSession + ", channel:" + advertiseSession.getAdvertiseChannel());
        List<AdvertiseSession> wlanSessions = advertiseManager.getSessions();
        // Removes from the list returned by getSessions, and that same list is what the remaining
        // SSDP records are rebuilt from.
        boolean removed = wlanSessions.remove(advertiseSession);
        ConnLog.info(TAG, "session removed:" + removed);
        udpDiscovery.updateServiceRecords(wlanSessions);
        ConnLog.info(TAG, "wlanSession size:" + wlanSessions.size());
        // The broadcast stops only when this list is empty, not when a single service stops.
        if (wlanSessions.size() == 0) {
            udpDiscovery.stopBroadcast();
            // Open connections keep the socket server running even with nothing advertised.
            boolean isAnyWlanSessionExists = sessionManager.isBusy();
            ConnLog.info(TAG, "isAnyWlanSessionExists:" + isAnyWlanSessionExists);
            if (!isAnyWlanSessionExists) {
                payloadManager.stopWlanServer();
            }
        }
    }

    /**
     * Re-advertises all pending sessions whose advertise channel is 1, for example when the
     * network comes back in onNetworkActiveEvent. With no pending sessions nothing happens. The
     * outcome is only logged.
     */
    @Override
    public void release() {
        List<AdvertiseSession> sessions = advertiseManager.getPendingSessions();
        if (sessions.size() == 0) {
            ConnLog.info(TAG, "no Advertising when restart");
            return;
        }
        List<AdvertiseSession> wlanSessions = new ArrayList<>();
        for (AdvertiseSession session : sessions) {
            // Advertise channel 1 selects the sessions that belong to this engine.
            if (session.getAdvertiseChannel() == 1) {
                wlanSessions.add(session);
            }
        }
        ConnLog.info(TAG, "filterAdvertiseSessions size= " + wlanSessions.size());
        // Action type 0 is passed; startAdvertisingOnAllChannels only logs that value.
        startAdvertisingOnAllChannels(wlanSessions, new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "startAdvertising onSuccess");
            }

            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.info(TAG, "startAdvertising onFailure");
            }
        }, 0);
    }

    /**
     * Argument order is service then device here, but device then service for handlerDisconnect;
     * the swap is intentional in the call below.
     */
    @Override
    public void disconnectSession(String sd, String dd) {
        ConnLog.info(TAG, "disconnect sd=" + sd + ", dd=" + dd);
        // false makes the transmitter drop the service channel as well.
        handlerDisconnect(dd, sd, false);
    }

    /**
     * Returns false whatever the SSDP state is.
     */
    @Override
    public boolean isScanning() {
        return false;
    }

    /**
     * Local reject with an error code. The accept timeout is cancelled first so it cannot fire
     * after the reject. PC-suite services get the one-byte reject; others go through
     * handleAuthLocalFailure with level errorCode, which replaces status 205.
     */
    @Override
    public void setSessionMode(String serviceId, String deviceId, int errorCode) {
        removeTimeOutTask(deviceId, serviceId);
        // These two service ids follow the one-byte PC-suite protocol instead of JSON messages.
        boolean isPcSuiteService = (TextUtils.equals("com.vivo.pcsuite.SERVICE", serviceId)
                || TextUtils.equals("com.vivo.share.CONNECT_PC", serviceId));
        if (isPcSuiteService) {
            sendAcceptOrRejectMessage(false, serviceId, deviceId);
        } else {
            ConnectionSession session = sessionManager.openSession(deviceId, serviceId);
            if (session == null) {
                ConnLog.error(TAG, "rejectConnection failed cause connection session is null for " + deviceId + " and " + serviceId);
                return;
            }
            // errorCode is boxed into a non-null Integer, so the peer and the callback see
            // errorCode rather than 205.
            handleAuthLocalFailure(deviceId, serviceId, 1, errorCode);
        }
    }

    /**
     * Local reject without an error code: same steps as setSessionMode, but level is null, so the
     * status stays 205 and the peer receives "reject" with no level.
     */
    @Override
    public void removeSession(String serviceId, String deviceId) {
        removeTimeOutTask(deviceId, serviceId);
        boolean isPcSuiteService = (TextUtils.equals("com.vivo.pcsuite.SERVICE", serviceId)
                || TextUtils.equals("com.vivo.share.CONNECT_PC", serviceId));
        if (isPcSuiteService) {
            sendAcceptOrRejectMessage(false, serviceId, deviceId);
        } else {
            ConnectionSession session = sessionManager.openSession(deviceId, serviceId);
            if (session == null) {
                ConnLog.error(TAG, "rejectConnection failed cause connection session is null for " + deviceId + " and " + serviceId);
                return;
            }
            // A null level keeps the reject-type status 205.
            handleAuthLocalFailure(deviceId, serviceId, 1, null);
        }
    }

    /**
     * Local accept of a pending connection. The timeout is cancelled first; PC-suite services get
     * the one-byte accept. Otherwise the payload and switch callbacks are stored, and on channel 1
     * the heartbeat is started, a legacy ping sent, and the "accept" auth message queued before
     * the state step under lock. Example: if the remote accepted first (state 5) this moves to 7;
     * if not, to 4, and handleAuthMessage later moves it to 7.
     */
    @Override
    public void sendPayload(String serviceId, String deviceId, IPayloadCallback payloadCallback, ConnectionCallback connectCallback) {
        ConnLog.info(TAG, "acceptConnection local: sd=" + serviceId + ", dd=" + deviceId + ", IPayloadCallback:" + payloadCallback);
        // Cancelled before the session lookup, so a late accept for a vanished session still stops
        // its timeout.
        removeTimeOutTask(deviceId, serviceId);
        ConnectionSession session = sessionManager.openSession(deviceId, serviceId);
        ConnLog.info(TAG, "connection:" + session);
        if (session == null) {
            ConnLog.error(TAG, "acceptConnection failed cause connection session is null.");
            return;
        }
        // PC-suite services skip the device-info check and the callback storage below.
        boolean isPcSuiteService = TextUtils.equals("com.vivo.pcsuite.SERVICE", serviceId) || TextUtils.equals("com.vivo.share.CONNECT_PC", serviceId);
        if (isPcSuiteService) {
            sendAcceptOrRejectMessage(true, serviceId, deviceId);
        } else {
            // ConnectedDeviceInfo for channel 1 is recorded when the socket is bound or built;
            // without it there is no link to answer over.
            if (sessionManager.getResult(1, deviceId) == null) {
                ConnLog.error(TAG, "acceptConnection failed cause connection device is null.");
                return;
            }

            // The callbacks are stored before the accept is sent, so payloads that arrive right
            // after the peer sees the accept find a payload callback.
            session.setPayloadCallback(payloadCallback);
            session.setSwitchLayerCallback(connectCallback);

            String response = MessageUtils.generateAuthMessage(serviceId, App.getInstance().getDeviceId_2(), "accept").toString();
            if (session.getChannel() == 1) {
                ConnLog.info(TAG, "isTimerRunning:" + heartbeatManager.isRunning());
                // One HeartbeatSender serves every session; it is started only if not already
                // running.
                if (!heartbeatManager.isRunning()) {
                    heartbeatManager.startHeartbeat();
                }
                // Sent before the accept message; sendHeartPacket itself skips peers that are not
                // older than 1.0.2.22.
                sendHeartPacket(serviceId, deviceId);
                Payload payload = Payload.fromBytes(response.getBytes(StandardCharsets.UTF_8));
                payload.setId(wlanPayloadId);
                payload.setServiceId(serviceId);
                payload.setDeviceId(deviceId);
                payloadManager.addPayload(payload);
                payloadManager.triggerSendTask(deviceId, serviceId);

                // Sessions on other channels return before this point, so their state is not
                // touched here.
                synchronized (lock) {
                    int connState = session.getConnectionState();
                    ConnLog.info(TAG, "acceptConnection as server, connState:" + connState);
                    // Remote side already accepted: both sides agreed
                    if (connState == 5) {
                        session.setConnectionState(7);
                        if (connectCallback != null) {
                            connectCallback.withoutRequestSwitch(session.isAsServer());
                        }
                    } else {
                        // State 4 records that the local side accepted first; handleAuthMessage
                        // completes the pair.
                        session.setConnectionState(4);
                    }
                    ConnLog.info(TAG, "acceptConnection, as server" + session.isAsServer() + ", after connState:" + session.getConnectionState());
                }
            }
        }
    }

    /**
     * Sends application data over an existing socket. The payload is encrypted in place first; if
     * that fails, resetPayload has already reported the error. If no socket exists for the pair,
     * nothing is queued and no callback is raised.
     */
    @Override
    public void dispatchRequest(@NonNull Payload payload) {
        String serviceId = payload.getServiceId();
        String deviceId = payload.getDeviceId();
        // true selects encryption; control payloads and non-byte payloads pass through unchanged.
        boolean reseted = resetPayload(payload, true);
        if (!reseted) {
            ConnLog.warn(TAG, "resetPayload failed, do nothing");
            return;
        }
        // No socket is built here; only initiateConnection and incoming requests create sockets.
        boolean socketExist = payloadManager.isSocketExist(deviceId, serviceId);
        ConnLog.info(TAG, "sendPayload via wlan, channel on:" + socketExist);
        if (socketExist) {
            payloadManager.addPayload(payload);
            payloadManager.triggerSendTask(deviceId, serviceId);
        }
    }

    /**
     * Client start of a connection. The target's IP comes from the device cache filled by
     * onDeviceFound. After the socket is built, the method records the client AuthInfo and
     * connected-device info and sends the JSON connect request, or a single byte for PC-suite
     * services. Socket failure reports -1 (connect channel 2) or 229 with 7 to the listener; a
     * missing IP reports 230.
     */
    @Override
    public void initiateConnection(String deviceName, String ownerId, String connectOptions) {
        ConnLog.info(TAG, "connect name:" + deviceName + ", dd:" + ownerId + ", opt:" + connectOptions);
        ConnectOptions options = JsonUtils.toConnectOptions(connectOptions);
        // The session has to exist already; its result is used without a null check.
        ConnectionSession session = sessionManager.openSession(ownerId, options.getServiceId());
        session.setConnectionState(1);
        // An empty IP (for example after onNetworkActiveEvent cleared all IPs) takes the 230
        // branch below.
        String remoteIp = deviceManager.getRemoteIp(ownerId);
        session.setRemoteIp(remoteIp);
        ConnLog.info(TAG, "remote ib:" + AddressMasker.maskIpAddress(remoteIp) + ", local ib:" + WifiUtils.getIpAddress(context));
        if (!TextUtils.isEmpty(remoteIp)) {
            // The success handler runs 200 ms after the socket is built, on the main thread, so
            // the request is sent from there.
            payloadManager.buildSocketOnSend(ownerId, options.getServiceId(), 1, remoteIp)
                    .delay(200, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        ConnLog.info(TAG, "buildSocketOnSend complete.");
                        session.setChannel(1);
                        // The "pinCode" literal is the auth token the client reports to its own
                        // app; the server builds its AuthInfo from the pin in the request.
                        requestMessage = new AuthInfo();
                        requestMessage.setAuthToken("pinCode");
                        requestMessage.setDeviceName(deviceName);
                        requestMessage.setIncomingConnection(false);
                        requestMessage.setServiceId(options.getServiceId());
                        requestMessage.setDeviceId(ownerId);
                        requestMessage.setSelfOpenId(OpenIdUtils.getOpenId());
                        requestMessage.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                        requestMessage.setSelfNickName(OpenIdUtils.getUserName());
                        requestMessage.setExtraInfo(options.getExtraInfo());
                        // Stored under device id + service id so the later client handlers can
                        // find this AuthInfo.
                        requestMessages.put(ownerId + options.getServiceId(), requestMessage);
                        ConnectedDeviceInfo deviceInfo = new ConnectedDeviceInfo();
                        deviceInfo.setServer(false);
                        deviceInfo.setAddress(remoteIp);
                        // Recorded as client (setServer false); later sessions to the same device
                        // check this entry.
                        sessionManager.notifyResult(1, ownerId, deviceInfo);

                        int frequency = WifiUtils.getCurrentWifiFrequency((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
                        // The session's creation time goes into the request; the server compares
                        // it with its own session's creation time to resolve crossing connections.
                        RequestMessage connectRequest = MessageUtils.generateRequestMessage(App.getInstance().getDeviceId_2(), deviceName, "pinCode", options, session.getSessionName(), session.getCipherNodeId(), null, frequency, session.getCreateTime(), 4);

                        // The SSDP search message is sent in the ipAddress field of the request.
                        connectRequest.setIpAddress(udpDiscovery.getSearchMessage());
                        // Stored by service id so handleResponseMessage can rebuild or resend it.
                        pendingRequests.put(connectRequest.getServiceId(), connectRequest);
                        pendingRequestJson = JsonUtils.toJson(connectRequest);
                        payloadManager.addPayload(generateConnectRequestPayload(options.getServiceId(), ownerId));
                        payloadManager.triggerSendTask(ownerId, options.getServiceId());
                    }, throwable -> {
                        ConnLog.error(TAG, "buildSocketOnSend error:" + throwable.getMessage());
                        // Payloads already queued for the pair are cleared, so nothing is left to
                        // send on a socket that failed.
                        payloadManager.clearPayloads(ownerId, options.getServiceId());
                        // Connect channel 2 reports -1 to the listener without a result callback;
                        // other channels report 229 to the session callback and 7 to the listener.
                        if (options.getConnectChannel() == 2) {
                            sessionManager.connectDevice(session.getDeviceId(), session.getServiceId());
                            ConnLog.error(TAG, "buildSocketOnSend mDiscoveryUserListener:" + (discoveryListener == null));
                            if (discoveryListener != null) {
                                discoveryListener.onConnectFinished(-1);
                            }
                        } else {
                            notifyChannelConnectFailed(session, remoteIp);
                            sessionManager.connectDevice(session.getDeviceId(), session.getServiceId());
                            if (discoveryListener != null) {
                                discoveryListener.onConnectFinished(7);
                            }
                        }
                    });
        } else {
            // No cached IP: connectDevice runs for the pair, and both the session callback and the
            // listener receive status 230.
            ConnLog.warn(TAG, "ipAddress is null.");
            sessionManager.connectDevice(session.getDeviceId(), session.getServiceId());
            IConnectionCallback callback = session.getConnectCallback();
            ConnLog.info(TAG, "callback:" + callback);
            ConnectionResult connectResult = new ConnectionResult(230);
            connectResult.setDeviceId(ownerId);
            connectResult.setServiceId(options.getServiceId());
            if (callback != null) {
                try {
                    callback.onConnectionResult(ownerId, JsonUtils.toJson(connectResult));
                } catch (Exception e) {
                    ConnLog.error(TAG, "call onConnectionResult error:" + e.toString());
                }
            }
            if (discoveryListener != null) {
                discoveryListener.onConnectFinished(connectResult.getStatus());
            }
        }
    }

    @Override
    public void checkSession(String sd, String dd, ICheckSessionCallback callback, ResultCallback resultCallback) {

    }

    @Override
    public void onSessionUpdate(String serviceId, String deviceId, int priority) {

    }

    @Override
    public void updateConnectSession(String serviceId, String deviceId, int mode) {

    }

    @Override
    public void updateSessionState(String serviceId, String deviceId, boolean enabled) {

    }

    @Override
    public void sendData(String deviceName, String deviceId, String address, String options,
                              int channel, int timeout, boolean wakeUp) {

    }

    @Override
    public void invokeCommand(String serviceId, String deviceId, boolean toWlan, String extra, Object config,
                              ResultCallback resultCallback) {

    }

    /**
     * Replaces the scan sessions and passes them to udpDiscovery; a null list is logged as size 0
     * and passed on unchanged.
     */
    @Override
    public void updateDiscoverySessions(List<DiscoverySession> sessions) {
        ConnLog.info(TAG, "setupScan size:" + (sessions != null ? sessions.size() : 0));
        this.scanSessions = sessions;
        // This only hands over the sessions; startScan asks udpDiscovery to search for them.
        udpDiscovery.updateDevices(sessions);
    }

    /**
     * Starts SSDP advertising for the given sessions. Wi-Fi must be usable, otherwise the callback
     * receives IllegalStateException. A null or empty list returns without calling the callback.
     * Package names are registered first so incoming requests can be matched to apps.
     */
    @Override
    public void startAdvertisingOnAllChannels(List<AdvertiseSession> serviceRecords, ResultCallback resultCallback, int actionType) {
        ConnLog.debug(TAG, "startAdvertising sessions=" + serviceRecords + ", action type:" + actionType);
        // The Wi-Fi check comes before the empty-list check, so an empty list with Wi-Fi off still
        // reports failure.
        if (!WifiUtils.isWifiNetworkEnable()) {
            if (resultCallback != null) {
                Throwable throwable = new IllegalStateException("WiFi connectivity is not activities, skip advertise.");
                resultCallback.onFailure(throwable);
            }
            return;
        }

        // This early return never calls resultCallback.
        if (serviceRecords == null || serviceRecords.isEmpty()) {
            return;
        }
        // Registered even if the SSDP call below fails.
        addAdvertisePackageNames(serviceRecords);

        // The boolean returned by udpDiscovery decides success or failure.
        boolean ret = udpDiscovery.hasServiceRecords(serviceRecords);
        ConnLog.info(TAG, "result:" + ret);

        if (resultCallback != null) {
            if (ret) {
                resultCallback.onSuccess();
            } else {
                Throwable throwable = new RuntimeException("Start Udp broadcast failed.");
                resultCallback.onFailure(throwable);
            }
        }
    }

    /**
     * Asks udpDiscovery to search for the current scan sessions and reports the result.
     * resultCallback must be non-null whenever sessions exist; with no sessions only an error is
     * logged and the callback is not called.
     */
    @Override
    public void startScan(ResultCallback resultCallback) {
        ConnLog.info(TAG, "startScan");
        // A null or empty scanSessions means updateDiscoverySessions has not supplied anything to
        // search for.
        if (scanSessions != null && scanSessions.size() > 0) {
            boolean ret = udpDiscovery.hasDevices(scanSessions);
            if (ret) {
                resultCallback.onSuccess();
            } else {
                Throwable throwable = new RuntimeException("Start Udp discovery failed.");
                resultCallback.onFailure(throwable);
            }
        } else {
            // No failure callback is raised on this path.
            ConnLog.error(TAG, "startScan sessions null.");
        }
    }

    /**
     * Stops the SSDP search only; advertising and sockets are left running.
     */
    @Override
    public void stopScan() {
        ConnLog.info(TAG, "stopScan");
        udpDiscovery.stopSearch();
    }

    /**
     * Stops the socket server when the SSDP controller reports completion.
     */
    @Override
    public void onComplete() {
        payloadManager.stopWlanServer();
    }

    /**
     * Only one listener is kept; a second registration replaces the first.
     */
    @Override
    public void registerStatusCallback(StatusCallback discoveryListener) {
        this.discoveryListener = discoveryListener;
    }

    @Override
    public void updateBleSession(@Nullable String status, String serviceId) {
    }

    @Override
    public void startBleAdvertisingWithData(AdvertiseSettings settings, AdvertiseData advertiseData,
                                    AdvertiseData advertiseScanResponse, AdvertiseCallback advertiseCallback) {

    }

    @Override
    public void cancelChannel(int advertiseMode) {

    }

    @Override
    public void stopBleAdvertising(AdvertiseCallback advertiseCallback) {

    }

    @Override
    public void onFindDeviceEvent(ScanTask task) {

    }

    /**
     * Builds the connect request payload for initiateConnection and the forced resend. PC-suite
     * services get a single byte 0 with pcSuitePayloadId, which the PC-suite handler on the far
     * side reads as a request. Other services get pendingRequestJson with wlanPayloadId, so that
     * field must already be set. Account, extra info (the open id) and device name travel as
     * payload metadata.
     */
    private Payload generateConnectRequestPayload(String serviceId, String deviceId) {
        ConnLog.debug(TAG, "generateConnectRequestPayload sd:" + serviceId + ", dd:" + deviceId);
        boolean isPcSuiteService = TextUtils.equals("com.vivo.pcsuite.SERVICE", serviceId) ||
                TextUtils.equals("com.vivo.share.CONNECT_PC", serviceId);
        ConnLog.info(TAG, "isPcSuiteService:" + isPcSuiteService);

        String selfOpenId = OpenIdUtils.getOpenId();
        ConnLog.info(TAG, "uild.getSelfod:" + selfOpenId);
        // The PC suite only expects a single request byte
        byte[] payloadBytes = isPcSuiteService ? new byte[]{(byte) 0x00} : pendingRequestJson.getBytes(StandardCharsets.UTF_8);
        // Example: for a PC-suite service the body is {0}; for any other service it is the UTF-8
        // bytes of pendingRequestJson.
        Payload requestConnectPayload = Payload.fromBytes(payloadBytes);
        requestConnectPayload.setServiceId(serviceId);
        requestConnectPayload.setDeviceId(deviceId);
        String selfUserName = OpenIdUtils.getAccountName(true);
        // A null account name becomes an empty string.
        requestConnectPayload.setAccount(selfUserName != null ? selfUserName : "");
        ConnLog.info(TAG, "uild.selfUserName:" + selfUserName);
        // An empty open id becomes an empty string; handleConnectRequestFromPcSuite on the far
        // side reads this as extra info.
        requestConnectPayload.setExtraInfo(TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId);
        requestConnectPayload.setDeviceName(PhoneUtils.getMyDeviceName());
        // The id decides which branch of onPayloadReceived the receiver takes.
        requestConnectPayload.setId(isPcSuiteService ? pcSuitePayloadId : wlanPayloadId);
        requestConnectPayload.setType(1);
        return requestConnectPayload;
    }


    /**
     * Converts an SSDP entry into a Device, caches it, and offers the service to matching scan
     * sessions. The cached IP is what initiateConnection later connects to. A null entry is
     * ignored.
     */
    @Override
    public void onDeviceFound(WlanDeviceEntry deviceEntry) {
        if (deviceEntry != null) {
            Device device = new Device.Builder()
                    .setDeviceId(deviceEntry.getDeviceId())
                    .setOpenId(deviceEntry.getOpenId())
                    .setDeviceName(deviceEntry.getDeviceName())
                    .setAccount(deviceEntry.getDeviceType())
                    .setDeviceTypeName(deviceEntry.getDeviceModel())
                    .setCustomizedData(deviceEntry.getExtraInfo())
                    .setIpAddress(deviceEntry.getRemoteIp())
                    .build();

            // Cached before dispatch, so a scan session reacting at once to the find can already
            // connect through initiateConnection.
            deviceManager.addDevice(device);
            String extra = deviceEntry.getExtraInfo();
            boolean isSelfOpenId = OpenIdUtils.isSelfOpenId(deviceEntry.getOpenId());
            // Empty extra info produces a record without customized data; otherwise its UTF-8
            // bytes are attached. Both use type 3 and the entry's service id and hash.
            ServiceRecord record = TextUtils.isEmpty(extra) ? new ServiceRecord(false, false, 3, deviceEntry.getServiceId(), deviceEntry.getServiceIdHash()) : new ServiceRecord(false, false, 3, deviceEntry.getServiceId(), deviceEntry.getServiceIdHash(), extra.getBytes(Charset.forName("utf-8")));

            // isSelf decides whether sessions that check the account see this device.
            dispatchSessionMessage(record, device, isSelfOpenId);
        }
    }

    /**
     * Forwards the SSDP error string to payloadManager.initAsServer with channel 1.
     */
    @Override
    public void onError(String errorMsg) {
        payloadManager.initAsServer(errorMsg, 1);
    }

    /**
     * Renames every scan session whose process name equals the given id. It loops over
     * scanSessions directly, so those must have been set.
     */
    @Override
    public void onDeviceInfo(String deviceName, String deviceId) {
        for (DiscoverySession session : scanSessions) {
            if (deviceId.equals(session.getProcessName())) {
                session.setSessionName(deviceName);
            }
        }
    }

    /**
     * Screen on (code 1) restarts SSDP if Wi-Fi is usable. Any other code counts as screen off:
     * SSDP stops and the socket server stops. The screenOn flag gates the other restart paths.
     */
    @Subscribe
    public void onScreenEvent(TypedEvent event) {
        ConnLog.info(TAG, "on Screen event:" + event.getCode());
        // Only code 1 means screen on; every other code takes the off branch.
        if (event.getCode() == 1) {
            screenOn = true;
            ConnLog.info(TAG, "screen on, restart scan.");
            if (!WifiUtils.isWifiNetworkEnable()) {
                ConnLog.error(TAG, "WiFi network is disabled, skip advertise.");
            } else {
                udpDiscovery.setRunning(true);
            }
        } else {
            // Recorded before stopping so the heartbeat, Bluetooth and network handlers do not
            // restart SSDP while the screen is off.
            screenOn = false;
            ConnLog.info(TAG, "screen off, stop scan and advertise.");
            udpDiscovery.setRunning(false);
            // Stopping the server is separate from stopping SSDP; onNetworkActiveEvent calls
            // release() again if the network becomes active while the server is down.
            payloadManager.stopWlanServer();
        }
    }

    /**
     * Delivered on an EventBus background pool. Any IntEvent code restarts SSDP if the screen is
     * on and Wi-Fi is usable; nothing is ever stopped here.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBluetoothEvent(IntEvent event) {
        ConnLog.info(TAG, "on Bluetooth event:" + event.getCode());
        if (screenOn && WifiUtils.isWifiNetworkEnable()) {
            udpDiscovery.setRunning(true);
        }
    }

    /**
     * An account change disconnects every channel-1 session, since open-id matches computed under
     * the old account no longer hold.
     */
    @Subscribe
    public void onAccountUpdated(EmptyEvent event) {
        ConnLog.info(TAG, "onAccountUpdatedEvent");
        List<ConnectionSession> connectSessions = sessionManager.listSessions();
        if (connectSessions != null) {
            for (ConnectionSession session : connectSessions) {
                // Only WLAN-channel sessions are affected; sessions on other channels are left
                // alone.
                if (session.getChannel() == 1) {
                    disconnectSession(session.getServiceId(), session.getDeviceId());
                }
            }
        }
    }

    /**
     * Codes 1 and 2 disconnect all channel-1 sessions of the device id in the message.
     * resetPayload posts code 2 after a cipher failure.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDisconnectEvent(StringEvent event) {
        ConnLog.info(TAG, "onDisconnect state:" + event.getCode() + ", dd:" + event.getMessage());
        // Other codes are only logged.
        if (1 == event.getCode() || 2 == event.getCode()) {
            ConnLog.info(TAG, "i am going to disconnect all wlan connections...");
            // Only the named device's sessions are listed, not every session.
            List<ConnectionSession> connectionSessions = sessionManager.listSessionsFor(event.getMessage());
            if (connectionSessions != null) {
                for (ConnectionSession connectionSession : connectionSessions) {
                    if (connectionSession.getChannel() == 1) {
                        disconnectSession(connectionSession.getServiceId(), connectionSession.getDeviceId());
                    }
                }
            }
        }
    }

    /**
     * Network change. While the screen is on, becoming active re-advertises through release() if
     * the socket server is down, and SSDP follows the active flag. Becoming inactive stops the
     * heartbeat, tells the transmitter about the Wi-Fi loss, disconnects every channel-1 session
     * and clears all cached IPs, whether or not the screen is on.
     */
    @Subscribe
    public void onNetworkActiveEvent(BoolDataEvent event) {
        ConnLog.info(TAG, "isNetworkActiveEv isNetworkActive:" + event.isEnabled() + ", SSD:" + WifiUtils.getCurrentApSsid(context));

        // With the screen off SSDP stays stopped even when the network returns; onScreenEvent
        // restarts it later.
        if (screenOn) {
            // release() is called before SSDP is turned on, so advertising is set up first.
            if (event.isEnabled() && !payloadManager.isWlanServerRunning()) {
                release();
            }
            udpDiscovery.setRunning(event.isEnabled());
        }

        // Stop all connections
        if (!event.isEnabled()) {
            // The heartbeat stops first so it does not report losses for links being torn down on
            // purpose.
            heartbeatManager.stopHeartbeat();
            // Null device and service with true applies the Wi-Fi loss to every connection the
            // transmitter holds.
            payloadManager.onWlanDisconnect(null, null, true);
            List<ConnectionSession> connectSessions = sessionManager.listSessions();
            if (connectSessions != null) {
                for (ConnectionSession session : connectSessions) {
                    if (session.getChannel() == 1) {
                        disconnectSession(session.getServiceId(), session.getDeviceId());
                    }
                }
            }
            // Clear all device ips
            deviceManager.clearAllIpAddresses(true);
        }
    }

    /**
     * Code 1 means Wi-Fi went down: if WifiManager still reports Wi-Fi enabled, only the link
     * dropped and wifiDisconnected is set; otherwise Wi-Fi was switched off. Either way scanning
     * stops and the WLAN switch state is set to disabled. Code 3 sets it back to enabled; other
     * codes are only logged.
     */
    @Subscribe
    public void onWlanEvent(ObjectDataEvent event) {
        ConnLog.info(TAG, "onWlanEvent event:" + event.getCode());
        switch (event.getCode()) {
            case 1:
                String logInfo;
                // Distinguishes losing the access point (Wi-Fi still on) from Wi-Fi being turned
                // off.
                if (isWifiEnabled()) {
                    logInfo = "WiFi断开连接";
                    wifiDisconnected = true;
                } else {
                    logInfo = "WiFi关闭";
                }
                ConnLog.info(TAG, logInfo);
                stopScan();
                // Only scanning stops here; sockets and advertising are handled by
                // onNetworkActiveEvent.
                SwitchStateUtils.updateWlanEnable(false);
                break;
            // Code 3 only updates the switch state; SSDP restarts through the network or screen
            // events.
            case 3:
                ConnLog.info(TAG, " WiFi已经打开");
                SwitchStateUtils.updateWlanEnable(true);
                break;
            default:
                ConnLog.info(TAG, "default " + event.getCode());
                break;
        }
    }

    /**
     * False when the system WifiManager is unavailable.
     */
    private boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
