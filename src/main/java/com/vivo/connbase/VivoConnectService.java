/*
 * Runs as an Android bound service that lets client processes advertise, scan, connect to nearby
 * devices, upgrade a connection to Wi-Fi P2P and send payloads over it. Calls arrive on
 * ClientBinder and pass through the user, authorization, argument, service-id, channel and screen
 * checks. Most work is then posted to commandHandler, which drives discoveryApi and the advertise,
 * scan and connection session managers. Connect requests wait in connectRequestQueue and run one
 * at a time: the connecting flag guards them, and handleConnectFinished re-triggers the queue. P2P
 * events reach p2pCallback and transfer events reach transmitListener; these update p2pState,
 * release the latches that disconnectWifiP2p, onGoDetermined and buildSocket wait on, and report
 * connection results. The managers stay null until initCreateData runs, which happens only after
 * the authorization settings are agreed.
 */
package com.vivo.connbase;

import com.vivo.obvezo.IClient;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.IScanCallback;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IActivityManager;
import android.app.Service;
import android.app.UserSwitchObserver;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnBBKAccountsUpdateListener;
import com.google.gson.Gson;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.connbase.bluetooth.BluetoothManager2;
import com.vivo.connbase.cipher.CipherUtils;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.obvezo.constants.ErrorAnnotation;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.connbase.ipc.ResponseMessageFactoryImpl;
import com.vivo.obvezo.messaging.ResponseMessageFactory;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.CipherDateFormatter;
import com.vivo.connbase.util.HandoffSettings;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.obvezo.connect.CheckSessionResult;
import com.vivo.obvezo.connect.ConnectCallbackWrapper;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.connbase.connect.ConnectSessionInfo;
import com.vivo.connbase.connect.ConnectTimeoutManager;
import com.vivo.connbase.connect.ConnectionRequest;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.consent.ConsentRecord;
import com.vivo.connbase.dialog.ConnectDialogHelper;
import com.vivo.connbase.discovery.DiscoveryUseCaseWrapper;
import com.vivo.obvezo.discovery.UseCaseSwitcher;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.ServiceMappingManager;
import com.vivo.connbase.ble.model.SessionRegistry;
import com.vivo.connbase.ble.discovery.UserSwitchManager;
import com.vivo.connbase.event.EmptyEvent;
import com.vivo.connbase.event.FlagEvent;
import com.vivo.connbase.event.IntStringEvent;
import com.vivo.connbase.event.PayloadEvent;
import com.vivo.connbase.event.TwoStringEvent;
import com.vivo.connbase.event.StatusEvent;
import com.vivo.obvezo.options.CommonOptions;
import com.vivo.connbase.wifi.p2p.P2pObserver;
import com.vivo.connbase.wifi.p2p.WifiP2pServerImpl;
import com.vivo.connbase.transfer.PayloadCallbackWrapper;
import com.vivo.connbase.transfer.api.ConnectionController;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.connbase.transfer.api.TransmitListener;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ServiceScanner;
import com.vivo.finddevice.config.ServiceConfig;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoConnectService extends Service implements DiscoveryEngine.StatusCallback {
    private static final String TAG = "VivoConnectService";
    /**
     * Bundle key under which single-valued replies are returned: the device id, the combined login
     * flag and the advertising config JSON.
     */
    private static final String EXTRA_KEY = "extra_1";
    /**
     * Upper bound that buildSocket's group-owner path waits on serverReadyLatch after the peer
     * acknowledged the socket command; on timeout the build finishes with code 1.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * Thirty seconds, the same span that checkExistSessionValid applies as 30000 ms when it
     * decides that a half-open session is stale.
     */
    private static final int SESSION_TIMEOUT_SEC = 30;
    /**
     * 3 * 64 * 1000 = 192000 ms (3 min 12 s), the same delay scheduleIdleTimer passes as a
     * literal.
     */
    private static final int P2P_IDLE_DELAY_MS = 3 * 64 * 1000;
    /**
     * A single binder instance is returned from every onBind, so all clients share this service's
     * state; triggerConnect also calls its switchTransferLayer directly.
     */
    private final VivoConnectService.ClientBinder clientBinder = new ClientBinder();
    /**
     * This field and the next three managers come from App in initCreateData and stay null until
     * authorization has been agreed, so binder methods reach them only after checkAuthorization.
     */
    DiscoveryUseCaseWrapper discoveryApi;
    ResponseMessageFactory messageFactory;
    ConnectManager connectionSessionMgr;
    SessionRegistry scanSessionMgr;
    /**
     * Handler thread used to handle registration and connection commands
     */
    Handler commandHandler;
    /**
     * Owns the looper behind commandHandler, which is created in onCreate; onDestroy quits it and
     * nulls the handler, so posts after destruction cannot run.
     */
    private HandlerThread commandThread;
    /**
     * Second worker looper, used for the settings ContentObserver and for onGoDetermined's P2P
     * open, which waits on a latch with no time limit and must not stall the command thread.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Schedules the P2P idle alarm and the per-service advertising timeouts; both alarms are
     * dispatched on commandHandler.
     */
    AlarmManager alarmManager;
    private PowerManager powerManager;
    /**
     * Tracks the advertise sessions, their timeout alarms and the raw BLE AdvertiseCallbacks
     * stored by service id for stopOriginalAdvertising.
     */
    private AdvertiseManager advertiseSessionMgr;

    /**
     * Non-null only while the local side is the server of a P2P channel and idle disconnect is
     * enabled; transfer callbacks compare its device id to cancel or restart the idle alarm.
     */
    private IdleTimeoutListener idleTimeoutListener;

    /**
     * Created in initCreateData with p2pCallback registered as its observer; onDestroy removes
     * that observer.
     */
    WifiP2pServerImpl p2pManager;
    /**
     * onConnected sets up the socket transmitter unless this equals 1; nothing in this class
     * assigns it after initialization.
     */
    private int channelMode = 2;

    /**
     * Created lazily as a SocketTransmitter in p2pCallback.onConnected and set back to null in
     * onDisconnected, which is why every use checks it for null first.
     */
    ConnectionController transferApi;
    /**
     * Per-attempt connect timeout: triggerConnect starts it with a handler that finishes the
     * attempt with code 2, and handleConnectFinished cancels it.
     */
    private ConnectTimeoutManager wifiP2pApi;
    /**
     * Holds the last dialog returned by dialogManager; onAuthorizationRejected dismisses it and
     * NightModeObserver checks it before acting.
     */
    AlertDialog accountDialog;
    /**
     * Shows the permission and account-login dialogs and carries their sure and cancel listeners,
     * which are re-set each time a dialog is shown.
     */
    private ConnectDialogHelper dialogManager;

    /**
     * The session created by the latest triggerConnect; notifyResultIfNeed reports codes 217 and
     * 236 to its callback when the connection did not reach state 8.
     */
    private ConnectionSession pendingResultSession;
    /**
     * elapsedRealtime stamp refreshed at most once every 20 s in onGoDetermined and passed as a
     * string to createGroupForClient.
     */
    private long lastP2pCreateTime = 0L;

    /**
     * Written only by p2pCallback: 1 initially and on open failure, 0 after open, 2 creating, 3
     * created, 4 connecting, 5 connected, 6 disconnected, 7 group removed; isP2pWorking counts 2
     * to 5 as active.
     */
    @ErrorAnnotation
    private int p2pState = 1;
    /**
     * True from onGroupCreated until onGroupRemoved; buildSocket takes the group-owner path, which
     * waits for a server socket, only while it is set.
     */
    private boolean p2pGroupCreated = false;
    /**
     * Set by forceDisconnectWifiP2p so that onDisconnected downgrades sessions without calling
     * onTransferLayerSwitched; onDisconnected clears it again.
     */
    private boolean forceDisconnect = false;

    /**
     * Volatile because the idle alarm reads it on the command thread while binder threads and
     * callbacks write it; it becomes false for server sessions whose transfer mode is 1 and true
     * again on P2P or BLE disconnect.
     */
    private volatile boolean idleDisconnectEnabled = true;
    /**
     * A fresh latch is created per disconnectWifiP2p; onGroupRemoved or onDisconnected counts it
     * down so the caller can stop waiting before its 5 s limit.
     */
    private CountDownLatch p2pCloseLatch;
    /**
     * Created in onGoDetermined before opening P2P; onDeviceInfo (success) or onOpenFailed counts
     * it down, and the background thread waits on it.
     */
    CountDownLatch p2pOpenLatch;
    /**
     * Created in buildSocket's group-owner path and counted down by onSocketBuilt only for
     * server-side sockets.
     */
    private CountDownLatch serverReadyLatch;
    /**
     * Group name, passphrase and frequency from onGroupCreated, written under groupLock;
     * clearP2pState resets it whenever P2P is torn down.
     */
    volatile WifiP2pGroupInfo p2pGroupInfo;
    /**
     * Caches the result and status reported by the last successful onChannelConnect; reuseWifiP2p
     * replays them for another service on the same device, and onGoDetermined skips group creation
     * when its device matches.
     */
    private volatile P2pBean p2pBean;
    /**
     * Held across the write of p2pGroupInfo and the one-time send of the group credentials in
     * onGroupCreated.
     */
    Object groupLock = new Object();
    /**
     * One account-update callback per caller pid; a plain HashMap that is iterated by the accounts
     * listener and pruned in onProgressDied.
     */
    private Map<Integer, IAccountsUpdateCallback> accountsCallbacks = new HashMap<>();
    /**
     * Keyed by caller pid; filled by openAuthorization while unauthorized, answered and cleared by
     * onAuthorizationGranted or onAuthorizationRejected.
     */
    Map<Integer, CheckAuthorizationCallback> authCallbacks = new ConcurrentHashMap<>();
    /**
     * Connect requests waiting for their turn; saveConnectRequest skips one that is already
     * present by equals, and triggerConnect polls a single entry per run.
     */
    private final Queue<ConnectionRequest> connectRequestQueue = new ConcurrentLinkedDeque<>();
    /**
     * Device and service pairs whose socket build must wait; onSocketBuildFinished takes one entry
     * each time a build ends, so builds run one after another.
     */
    private final Queue<ConnectSessionInfo> pendingSocketQueue = new ConcurrentLinkedDeque<>();
    /**
     * Set by triggerConnect with getAndSet so only one queued request runs at a time;
     * handleConnectFinished clears it.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);

    /**
     * The request currently being processed; when a connect finishes with code -1 it is re-queued
     * with its channel rewritten to 0.
     */
    private ConnectionRequest pendingConnectRequest;
    private NightModeObserver nightModeObserver;
    /**
     * Handle for the cross-device settings observer registered in registerSwitchObserver;
     * onDestroy unregisters it.
     */
    private HandoffSettings.ObserverHandle switchObserverHandle;

    /**
     * Login state seen on the previous check, so checkAccountLogin fires login callbacks only on a
     * logged-out to logged-in transition.
     */
    private boolean wasLoggedIn;
    /**
     * Caches a positive authorization result; checkAuthorization sets it and nothing in this class
     * resets it, so once true the settings are not read again.
     */
    private boolean authorized = false;
    /**
     * True while buildSocket runs; sendPayload queues further builds instead of starting them, and
     * onSocketBuildFinished clears it.
     */
    private boolean socketBuilding = false;
    private Object initLock = new Object();
    /**
     * Guarded by initLock in a double check so the managers and observers in initCreateData are
     * set up exactly once.
     */
    private boolean initialized = false;

    /**
     * Set by the idle alarm just before it tears P2P down, so onDisconnected also sends
     * abnormalDisconnect for each large session; reset at the end of onDisconnected.
     */
    private boolean p2pIdleFlag = false;
    /**
     * Combined with the server role in onChannelConnect and reuseWifiP2p to pick which callback
     * receives the result; only its initial value is assigned in this class.
     */
    boolean useBle = false;
    /**
     * Tablet-only flag set through notifyUseBleConnect and cleared 10 s later; while set, connects
     * on channel 0 are refused (238) or finished with code 7.
     */
    private boolean bleBusy = false;
    /**
     * Last socket build started from sendPayload, used to avoid queueing the same build twice.
     */
    private ConnectSessionInfo lastPendingSocket;
    /**
     * One death record per command name, normally the service id; registering the same name again
     * unlinks the previous binder first.
     */
    private HashMap<String, BinderRecord> binderRecords = new HashMap<>();
    /**
     * Login prompt callbacks keyed by service id; a later prompt for the same service replaces the
     * earlier callback.
     */
    Map<String, IAccountLoginCallback> loginCallbacks = new ConcurrentHashMap<>();

    /**
     * On each account change it refreshes the avatar, fires login-transition callbacks, posts an
     * EmptyEvent and pushes the account names and login flag to every accounts callback. The first
     * call after registration stops there; later calls also restart advertising for pending
     * sessions and the BLE scan on the command thread.
     */
    private OnBBKAccountsUpdateListener accountsListener = new OnBBKAccountsUpdateListener() {
        // True only for the first delivery, which the account manager makes when the listener is
        // registered.
        boolean isInit = true;

        @Override
        public void onAccountsUpdated(Account[] accounts) {
            ConnLog.info(TAG, "onAccountsUpdated, accounts=" + Arrays.toString(accounts) + ",isInit:" + isInit);
            OpenIdUtils.updateSelfAvatarUrl();
            VivoConnectService.this.checkAccountLogin();
            EventBus.getDefault().post(new EmptyEvent());
            // A failing callback ends the loop for the remaining ones; the exception is only
            // logged.
            try {
                boolean login = BBKAccountManager.getInstance(App.getInstance()).isLogin();
                List<String> names = new ArrayList<>();
                if (accounts != null) {
                    for (Account account : accounts) {
                        names.add(account.name);
                    }
                }
                for (IAccountsUpdateCallback callback : VivoConnectService.this.accountsCallbacks.values()) {
                    callback.onAccountsUpdated(names, login);
                }
            } catch (Exception e) {
                ConnLog.error(TAG, "error:" + e.toString());
            }
            if (accounts != null && accounts.length > 0) {
                ConnLog.info(TAG, "=====LoginVivoAccounts===" + accounts[0].toString());
            }
            // The first delivery must not restart advertising and scanning, because nothing has
            // changed since the service started them.
            if (isInit) {
                isInit = false;
                return;
            }
            VivoConnectService.this.commandHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-advertises every pending advertise session on all channels and restarts
                    // BLE scanning, so peers see the new account state.
                    VivoConnectService.this.discoveryApi.startAdvertisingOnAllChannels(
                            VivoConnectService.this.advertiseSessionMgr.getPendingSessions(),
                            new DiscoveryEngine.ResultCallback() {
                                @Override
                                public void onFailure(Throwable t) {
                                    ConnLog.error(TAG, "startAdvertising_failure:" + t.toString());
                                }

                                @Override
                                public void onSuccess() {
                                    ConnLog.info(TAG, "startAdvertising, onSuccess");
                                }
                            }, 2);
                    UseCaseSwitcher.getInstance().getBleUseCase().startScan(new DiscoveryEngine.ResultCallback() {
                        @Override
                        public void onFailure(Throwable t) {
                            ConnLog.error(TAG, "startScan:" + t.toString());
                        }

                        @Override
                        public void onSuccess() {
                            ConnLog.info(TAG, "startScan, onSuccess");
                        }
                    });
                }
            });
        }
    };

    /**
     * Receives Wi-Fi P2P lifecycle events from p2pManager, moves p2pState along, releases the open
     * and close latches, and reports failures and disconnects to the session's connection
     * callback.
     */
    P2pObserver p2pCallback = new P2pObserver() {
        @Override
        public void onGroupRemoved() {
            ConnLog.info(TAG, "onGroupDisbanded");
            VivoConnectService.this.p2pState = 7;
            VivoConnectService.this.p2pGroupCreated = false;
            VivoConnectService.this.clearP2pState();
            // The latch is null until the first disconnectWifiP2p and may already be at zero, so
            // it is counted down only while a caller is waiting.
            if (VivoConnectService.this.p2pCloseLatch != null && VivoConnectService.this.p2pCloseLatch.getCount() > 0L) {
                VivoConnectService.this.p2pCloseLatch.countDown();
            }
        }

        @Override
        public void onGroupCreating(int frequency) {
            ConnLog.info(TAG, "onP2pGroupCreating");
            VivoConnectService.this.p2pState = 2;
            if (VivoConnectService.this.connectionSessionMgr.getSession() != null) {
                VivoConnectService.this.discoveryApi.cancelChannel(frequency);
            }
        }

        @Override
        public void onGroupCreated(WifiP2pGroup group, int frequency, boolean needSwitch) {
            ConnLog.info(TAG, "onGroupCreated, SD:" + group.getNetworkName() + ", Passphrase:***"
                    + ", frequency:" + frequency + ", needSwitch:" + needSwitch);
            ConnLog.info(TAG, "onGroupCreated, device for create p2p="
                    + VivoConnectService.this.connectionSessionMgr.getSessionInfo());
            VivoConnectService.this.p2pState = 3;
            VivoConnectService.this.p2pGroupCreated = true;
            synchronized (VivoConnectService.this.groupLock) {
                VivoConnectService.this.p2pGroupInfo = new WifiP2pGroupInfo(group.getNetworkName(),
                        group.getPassphrase(), frequency, needSwitch);
                ConnectionSession p2pSession = VivoConnectService.this.connectionSessionMgr.getSession();
                ConnLog.info(TAG, "p2pSession  data: " + p2pSession);
                if (p2pSession != null) {
                    boolean p2pLayerInfoSent = p2pSession.isKeyAgreed();
                    int connState = p2pSession.getConnectionState();
                    ConnLog.info(TAG, "p2pLayerInfoSent:" + p2pLayerInfoSent + ", connState:" + connState);
                    // Example: a session in state 7 with isKeyAgreed false triggers the send; a
                    // second onGroupCreated sees isKeyAgreed true and only updates p2pGroupInfo.
                    if (!p2pLayerInfoSent && 7 == connState) {
                        ConnLog.info(TAG, "call onNewLayerAvailable in  onGroupCreated");
                        VivoConnectService.this.discoveryApi.sendData(p2pSession.getServiceId(),
                                p2pSession.getDeviceId(), group.getNetworkName(), group.getPassphrase(), frequency,
                                502, needSwitch);
                        p2pSession.setKeyAgreed(true);
                    }
                } else {
                    ConnLog.info(TAG, "p2pSession is null, do nothing.");
                }
            }
        }

        @Override
        public void onDeviceInfo(String name, int bandSupported, int p2pStrategy) {
            ConnLog.info(TAG, "onOpenSuccess, , bandSupported:" + bandSupported + ", p2pStrategy:" + p2pStrategy);
            VivoConnectService.this.p2pState = 0;
            if (VivoConnectService.this.p2pOpenLatch != null && VivoConnectService.this.p2pOpenLatch.getCount() > 0L) {
                VivoConnectService.this.p2pOpenLatch.countDown();
            }
        }

        @Override
        public void onConnecting() {
            ConnLog.info(TAG, "onConnecting");
            VivoConnectService.this.p2pState = 4;
        }

        @Override
        public void onAcceptFailed() {
            ConnLog.warn(TAG, "onAcceptFailed");
        }

        @Override
        public void onConnectFailed() {
            ConnLog.warn(TAG, "onConnectFailed");
            ConnectionSession session = VivoConnectService.this.connectionSessionMgr.getSession();
            if (session == null) {
                ConnLog.warn(TAG, "onConnectFailed:session is null");
                return;
            }
            ConnectionResult result = new ConnectionResult(222);
            result.setServiceId(session.getServiceId());
            result.setDeviceId(session.getDeviceId());
            result.setSameOpenId(session.isOd());
            try {
                ConnLog.error(TAG, "onConnectFailed onConnectionResult ");
                // A dead client callback is logged, but the queue release and the peer
                // notification below still run.
                session.getConnectCallback().onConnectionResult(session.getDeviceId(), JsonUtils.toJson(result));
            } catch (RemoteException e) {
                ConnLog.error(TAG, "onConnectFailed error:" + e.toString());
            }
            VivoConnectService.this.handleConnectFinished(result.getStatus());
            VivoConnectService.this.connectionSessionMgr.getCurrentSessionInfo();
            VivoConnectService.this.discoveryApi.invokeCommand(session.getServiceId(), session.getDeviceId(),
                    session.isAsServer(), "p2pconnectFail", null, new DiscoveryEngine.ResultCallback() {
                        @Override
                        public void onFailure(Throwable t) {
                            ConnLog.error(TAG, "send wifi connect failed message error:" + t.toString());
                        }

                        @Override
                        public void onSuccess() {
                            ConnLog.info(TAG, "send wifi connect failed message success.");
                            VivoConnectService.this.discoveryApi.disconnectSession(session.getServiceId(),
                                    session.getDeviceId());
                        }
                    });
        }

        @Override
        public void onConnected(String mac, boolean isOwner) {
            ConnLog.info(TAG, "onConnected, ma:" + AddressMasker.maskIpAddress(mac) + ", isOwner:" + isOwner);
            ConnLog.info(TAG, "onConnected device for create p2p="
                    + VivoConnectService.this.connectionSessionMgr.getSessionInfo());
            VivoConnectService.this.p2pState = 5;
            if (VivoConnectService.this.channelMode != 1) {
                if (VivoConnectService.this.transferApi == null) {
                    VivoConnectService service = VivoConnectService.this;
                    service.transferApi = new SocketTransmitter(service);
                    VivoConnectService.this.transferApi.setListener(VivoConnectService.this.transmitListener, 0);
                }
                if (isOwner) {
                    VivoConnectService.this.transferApi.initAsServer(mac, 0);
                } else {
                    VivoConnectService.this.transferApi.initAsClient(mac, 0);
                }
            }
        }

        @Override
        public void onDeviceChanged(String device) {
        }

        @Override
        public void onDisconnected() {
            ConnLog.info(TAG, "p2p onDisconnected, created p2p device="
                    + VivoConnectService.this.connectionSessionMgr.getLastSessionInfo());
            // Idle disconnect is re-enabled so the next P2P link starts with the default
            // behaviour, even if transfer mode 1 turned it off for this one.
            VivoConnectService.this.idleDisconnectEnabled = true;
            if (VivoConnectService.this.idleTimeoutListener != null) {
                VivoConnectService.this.cancelIdleTimer();
                VivoConnectService.this.idleTimeoutListener = null;
            }
            VivoConnectService.this.p2pState = 6;
            List<ConnectionSession> sessions = VivoConnectService.this.connectionSessionMgr.listSessions();
            ConnLog.debug(TAG, "connectionSessions connection callback=" + sessions.size());
            boolean isWifiDisabled = !WifiUtils.isWifiEnable(App.getInstance());
            ConnLog.info(TAG, "isWifiDisabled = " + isWifiDisabled);
            for (ConnectionSession session : sessions) {
                // Only sessions whose data amount is 1 (large) used the P2P link; disconnect type
                // 2 marks sessions already closed by the user or an abnormal disconnect, and they
                // get no notification.
                if (session.getDataAmount() == 1) {
                    ConnLog.debug(TAG, session + ", connection callback=" + session.getConnectCallback());
                    if (session.getDisconnectType() != 2 && session.getConnectCallback() != null) {
                        try {
                            session.setDataAmount(0);
                            if (!VivoConnectService.this.forceDisconnect) {
                                ConnectionStatus status = new ConnectionStatus();
                                status.setStatus(0);
                                status.setDeviceId(session.getDeviceId());
                                status.setServiceId(session.getServiceId());
                                status.setDataAmount(0);
                                session.getConnectCallback().onTransferLayerSwitched(session.getDeviceId(),
                                        JsonUtils.toJson(status));
                                ConnLog.info(TAG, "getConnectCallback().onTransferLayerSwitched called.");
                            }
                            // Example: idle alarm fired (p2pIdleFlag true) with Wi-Fi on leads to
                            // abnormalDisconnect; a forced disconnect with Wi-Fi on and no idle
                            // flag only downgrades the session.
                            if (VivoConnectService.this.p2pIdleFlag || isWifiDisabled) {
                                ConnLog.info(TAG, "isP2pIdle=" + VivoConnectService.this.p2pIdleFlag
                                        + ", isWifiDisable=" + isWifiDisabled + ", call abnormalDisconnect for "
                                        + session.getServiceId() + " " + session.getDeviceId());
                                VivoConnectService.this.abnormalDisconnect(session.getServiceId(), session.getDeviceId());
                            }
                        } catch (Exception e) {
                            ConnLog.error(TAG, "getConnectCallback().onDisconnect error:" + e.toString());
                        }
                    }
                }
            }
            // Both flags describe only this teardown, so they are cleared before the next P2P link
            // can form.
            VivoConnectService.this.p2pIdleFlag = false;
            VivoConnectService.this.forceDisconnect = false;
            VivoConnectService.this.clearP2pState();
            VivoConnectService.this.connectionSessionMgr.getPendingSessionInfo();
            // The transmitter is disconnected and discarded so the next onConnected builds a fresh
            // one for the new link.
            if (VivoConnectService.this.transferApi != null) {
                VivoConnectService.this.transferApi.disconnect();
                VivoConnectService.this.transferApi = null;
            }
            if (VivoConnectService.this.p2pCloseLatch != null && VivoConnectService.this.p2pCloseLatch.getCount() > 0L) {
                VivoConnectService.this.p2pCloseLatch.countDown();
            }
        }

        @Override
        public void onOpenFailed() {
            ConnLog.warn(TAG, "onOpenFailed");
            VivoConnectService.this.p2pState = 1;
            if (VivoConnectService.this.p2pOpenLatch != null && VivoConnectService.this.p2pOpenLatch.getCount() > 0L) {
                VivoConnectService.this.p2pOpenLatch.countDown();
            }
        }
    };

    /**
     * Receives events from the socket transmitter: forwards transfer progress, payloads and files
     * to the session's payload callback, keeps the idle alarm in step with traffic, queues socket
     * requests and turns a connected channel into a connection result.
     */
    TransmitListener transmitListener = new TransmitListener() {
        @Override
        public void onTransferUpdate(int status, Payload payload, long transferredBytes, long totalBytes) {
            ConnectionSession session = VivoConnectService.this.connectionSessionMgr.openSession(payload.getDeviceId(),
                    payload.getServiceId());
            if (session != null && session.getPayloadCallback() != null) {
                ConnLog.info(TAG, "onUpdateTransfer:" + status);
                PayloadTransferUpdate update = new PayloadTransferUpdate.Builder().setPayloadId(payload.getId())
                        .setStatus(status).setTotalBytes(totalBytes).setBytesTransferred(transferredBytes)
                        .setTargetId(payload.getTargetId()).build();
                try {
                    session.getPayloadCallback().onPayloadTransferUpdate(session.getDeviceId(), JsonUtils.toJson(update));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onUpdateTransfer:" + e.toString());
                }
                // Example: a status 301 update leaves the alarm as it is, while any other status
                // cancels it and schedules a new one 192 s from now.
                if (VivoConnectService.this.idleTimeoutListener != null && status != 301
                        && TextUtils.equals(payload.getDeviceId(), VivoConnectService.this.idleTimeoutListener.getDeviceId())) {
                    VivoConnectService.this.cancelIdleTimer();
                    ConnLog.info(TAG, "reset idle timeout listener on finished.");
                    VivoConnectService.this.scheduleIdleTimer();
                }
            }
        }

        @Override
        public void onPayloadReceived(Payload payload, Socket socket) {
            ConnectionSession session = VivoConnectService.this.connectionSessionMgr.openSession(payload.getDeviceId(),
                    payload.getServiceId());
            if (session != null && session.getPayloadCallback() != null) {
                try {
                    session.getPayloadCallback().onPayloadReceived(session.getDeviceId(), JsonUtils.toJson(payload));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onReceivedPayload:" + e.toString());
                }
                if (VivoConnectService.this.idleTimeoutListener != null
                        && TextUtils.equals(payload.getDeviceId(), VivoConnectService.this.idleTimeoutListener.getDeviceId())) {
                    ConnLog.info(TAG, "remove idle timeout listener on receive bytes");
                    VivoConnectService.this.cancelIdleTimer();
                }
            }
        }

        @Override
        public void onSocketRequested(String dd, String sd) {
            ConnectSessionInfo info = new ConnectSessionInfo(dd, sd);
            VivoConnectService.this.pendingSocketQueue.add(info);
            VivoConnectService.this.onSocketBuildFinished(8);
        }

        @Override
        public void onSocketClosed(String dd, String sd, boolean asServer) {
        }

        @Override
        public void onSocketStateChanged(String dd, String sd, boolean asServer, int state) {
        }

        @Override
        public void onSocketBuilt(String service, boolean asServer) {
            ConnLog.info(TAG, "onSocketBuilt, service:" + service + ", asServer:" + asServer);
            if (asServer && VivoConnectService.this.serverReadyLatch != null
                    && VivoConnectService.this.serverReadyLatch.getCount() > 0L) {
                ConnLog.info(TAG, "onSocketBuilt, count down latch.");
                VivoConnectService.this.serverReadyLatch.countDown();
            }
        }

        @Override
        public boolean onFileReceived(Payload payload, ParcelFileDescriptor descriptor) {
            ConnectionSession session = VivoConnectService.this.connectionSessionMgr.openSession(payload.getDeviceId(),
                    payload.getServiceId());
            boolean delivered = false;
            if (session != null && session.getPayloadCallback() != null) {
                try {
                    session.getPayloadCallback().onFileReceived(session.getDeviceId(), JsonUtils.toJson(payload),
                            descriptor);
                    delivered = true;
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onReceivedPayload:" + e.toString());
                }
                if (VivoConnectService.this.idleTimeoutListener != null
                        && TextUtils.equals(payload.getDeviceId(), VivoConnectService.this.idleTimeoutListener.getDeviceId())) {
                    ConnLog.info(TAG, "remove idle timeout listener on receive file:"
                            + String.valueOf(VivoConnectService.this.idleTimeoutListener));
                    VivoConnectService.this.cancelIdleTimer();
                }
            }
            return delivered;
        }

        @Override
        public void onChannelConnect(String remoteIp, boolean isServer) {
            ConnLog.debug(TAG, "onChannelConnect called:" + isServer + ",remoteIp:" + remoteIp);
            ConnectionSession p2pSession = VivoConnectService.this.connectionSessionMgr.getSession();
            if (p2pSession != null) {
                // The idle alarm is armed only on the server side; transfer mode 1 disables idle
                // disconnect for this link altogether.
                if (p2pSession.isAsServer()) {
                    ConnLog.info(TAG, "onChannelConnect, transfer mode:" + p2pSession.getConnectOptions().getTransferMode());
                    if (p2pSession.getConnectOptions().getTransferMode() == 1) {
                        VivoConnectService.this.idleDisconnectEnabled = false;
                    }
                    if (VivoConnectService.this.idleDisconnectEnabled) {
                        VivoConnectService service = VivoConnectService.this;
                        service.idleTimeoutListener = service.new IdleTimeoutListener(p2pSession.getServiceId(),
                                p2pSession.getDeviceId());
                        VivoConnectService.this.scheduleIdleTimer();
                        ConnLog.info(TAG, "set p2p idle timer listener.");
                    }
                }
                // switchTransferLayer posts this runnable to report a timeout (221); removing it
                // here keeps the client from getting a failure after success.
                if (p2pSession.getSwitchLayerTimeoutRunnable() != null) {
                    ConnLog.info(TAG, "remove switchLayerTimeoutRunnable");
                    VivoConnectService.this.commandHandler.removeCallbacks(p2pSession.getSwitchLayerTimeoutRunnable());
                }
                ConnLog.info(TAG, "change dataAmount to large");
                p2pSession.setDataAmount(1);
                ConnectSessionInfo info = VivoConnectService.this.connectionSessionMgr.getCurrentSessionInfo();
                ConnLog.info(TAG, "deviceServiceForCreate=" + info);
                // Records the device and service the group was created for as the connection's
                // peer, when that information is available.
                if (info != null) {
                    VivoConnectService.this.connectionSessionMgr.setPeerId(info.getDeviceId(), info.getServiceId());
                }
                IConnectionCallback callback;
                // The callback comes from chooseCallback when isServer and useBle differ, and is
                // the session's own callback when they match; example: isServer true, useBle false
                // takes chooseCallback.
                if (isServer ? !VivoConnectService.this.useBle : VivoConnectService.this.useBle) {
                    callback = VivoConnectService.this.chooseCallback(p2pSession, p2pSession.getServiceId());
                } else {
                    callback = p2pSession.getConnectCallback();
                }
                try {
                    ConnLog.debug(TAG, "connectionCallback is null:" + (callback == null));
                    if (callback != null) {
                        ConnLog.info(TAG, "p2pSession connection state=" + p2pSession.getConnectionState());
                        ConnectionResult result = new ConnectionResult();
                        result.setStatus(0);
                        result.setDeviceId(p2pSession.getDeviceId());
                        result.setRemoteIp(remoteIp);
                        result.setServiceId(p2pSession.getServiceId());
                        result.setSelfOpenId(OpenIdUtils.getOpenId());
                        result.setSelfVivoNickName(OpenIdUtils.getUserName());
                        result.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                        ConnLog.debug(TAG, "remoteDeviceName=" + p2pSession.getRemoteDeviceName());
                        ConnLog.info(TAG, "onChannelConnect   od:" + p2pSession.isOd());
                        result.setDeviceName(p2pSession.getRemoteDeviceName());
                        result.setSameOpenId(p2pSession.isOd());
                        // State 8 is what handleDisconnect, reuseWifiP2p, sendSimulationAdvertise
                        // and connect treat as established, so it is set before the client is
                        // told.
                        p2pSession.setConnectionState(8);
                        ConnLog.info(TAG, "connectionCallback.onConnectionResult called, result=" + result);
                        callback.onConnectionResult(p2pSession.getDeviceId(), JsonUtils.toJson(result));
                        ConnectionStatus status = new ConnectionStatus();
                        status.setStatus(0);
                        status.setDeviceId(p2pSession.getDeviceId());
                        status.setServiceId(p2pSession.getServiceId());
                        status.setDataAmount(1);
                        callback.onTransferLayerSwitched(p2pSession.getDeviceId(), JsonUtils.toJson(status));
                        // The cached result and status let reuseWifiP2p answer a later service on
                        // the same device without building a new group.
                        if (VivoConnectService.this.p2pBean == null) {
                            VivoConnectService.this.p2pBean = new P2pBean();
                        }
                        VivoConnectService.this.p2pBean.setDeviceId(p2pSession.getDeviceId());
                        VivoConnectService.this.p2pBean.setConnectionResult(result);
                        VivoConnectService.this.p2pBean.setTransferInfo(status);
                        // Code 1 only releases the connecting flag and, if requests are queued,
                        // schedules the next triggerConnect.
                        VivoConnectService.this.handleConnectFinished(1);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onChannelConnect:" + e.getMessage());
                }
            }
        }
    };

    /**
     * Picks the connection callback registered for a service: the getCallback lookup on a tablet
     * with connect channel 4, getCallbackById for WLAN sessions (channel 1), findCallback
     * otherwise. The result may be null when nothing is registered.
     */
    private IConnectionCallback chooseCallback(ConnectionSession connectionSession, String serviceId) {
        IConnectionCallback callback = null;
        if (PhoneUtils.isVivoPad() && connectionSession.getConnectOptions().getConnectChannel() == 4) {
            callback = connectionSessionMgr.getCallback(serviceId);
        } else if (connectionSession.getChannel() == 1) {
            callback = connectionSessionMgr.getCallbackById(serviceId);
        } else {
            callback = connectionSessionMgr.findCallback(serviceId);
        }
        return callback;
    }

    /**
     * Keeps one death record per name: any earlier record is unlinked first so its binder's death
     * no longer posts an event. If linkToDeath fails, for example because the binder is already
     * dead, the exception is logged and no record is stored.
     */
    private void registerBinder(int pid, String cmdName, IBinder binder) {
        try {
            if (this.binderRecords.get(cmdName) != null) {
                (this.binderRecords.get(cmdName)).unlinkDeath();
            }

            VivoConnectService.BinderRecord record = new VivoConnectService.BinderRecord(pid, cmdName, binder);
            record.linkDeath();
            this.binderRecords.put(cmdName, record);
        } catch (Exception e) {
            ConnLog.error(TAG, "bind error" + e.toString());
        }

    }

    /**
     * Wraps the payload callback and looks up the session; a missing session gets error 203 but
     * the AcceptConnectionTask is still posted. A server session with transfer mode 1 switches
     * idle disconnect off before the task runs.
     */
    private void handleAcceptConnection(Messenger messenger, IPayloadCallback payloadCallback, String dd, String sd) {
        PayloadCallbackWrapper callback = new PayloadCallbackWrapper(payloadCallback);
        ConnLog.info(TAG, "acceptConnection sd=" + sd + ", dd=" + dd + ", IPayloadCallback:" + payloadCallback);
        ConnectionSession session = this.connectionSessionMgr.openSession(dd, sd);
        if (session == null) {
            ConnLog.error(TAG, "connectSessionNotExist.");

            try {
                messenger.send(this.messageFactory.createErrorMessage(203, new RuntimeException("Connection session is null.")));
            } catch (RemoteException e) {
                ConnLog.error(TAG, "acceptConnection err:" + e.getMessage());
            }
        } else {
            if (session.isAsServer() && session.getConnectOptions().getTransferMode() == 1) {
                ConnLog.info(TAG, "my dd=" + App.getInstance().getDeviceId_2() + ", no need disconnect on idle.");
                this.idleDisconnectEnabled = false;
            }

        }
        this.commandHandler.post(new AcceptConnectionTask(this, dd, sd, callback, session, messenger));
    }

    /**
     * Requires an established (state 8) session for the pair, otherwise replies 304. Disconnect
     * type 2 makes onDisconnected skip notifications. WLAN sessions are closed locally on the
     * command thread; others first send "setDisconnType" to the peer, and DisconnectReplyCallback
     * answers the client.
     */
    private void handleDisconnect(Messenger messenger, String dd, String sd) throws RemoteException {
        if (!this.connectionSessionMgr.isSamePeer(dd, sd)) {
            ConnLog.warn(TAG, "connection has not been established yet.");
            messenger.send(this.messageFactory.createErrorMessage(304, new IllegalStateException("Connection has not been established yet. Please call connect() first.")));
            return;
        }
        ConnectionSession connectionSession = this.connectionSessionMgr.openSession(dd, sd);
        if (connectionSession != null && connectionSession.getConnectionState() == 8) {
            connectionSession.setDisconnectType(2);
            if (connectionSession.getChannel() == 1) {
                this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VivoConnectService.this.discoveryApi.disconnectSession(sd, dd);

                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                        } catch (RemoteException e) {
                            ConnLog.error(VivoConnectService.TAG, "disconnect err:" + e.getMessage());
                        }

                    }
                });
            } else {
                this.discoveryApi.invokeCommand(sd, dd, connectionSession.isAsServer(), "setDisconnType", null, new DisconnectReplyCallback(this, sd, dd, messenger));
            }

        } else {
            messenger.send(this.messageFactory.createErrorMessage(304, new IllegalStateException("Connection has not been established success. Please call connect() first.")));
        }
    }

    /**
     * Synchronized with triggerConnect so adding and polling do not interleave; the contains check
     * makes a repeated request equal by equals a no-op.
     */
    private synchronized void saveConnectRequest(ConnectionRequest request) {
        ConnLog.info(TAG, "saveConnectRequest, conn option str:" + request.getExtra());
        if (!this.connectRequestQueue.contains(request)) {
            this.connectRequestQueue.add(request);
        }

    }

    /**
     * Only while app_auth_status is not 1; the dialog is shown on the command thread and only if
     * none is already showing, with sure and cancel listeners that call back into this service.
     */
    private void openAuthorizationDialog(CheckAuthorizationCallback iCheckAuthorizationCallback) throws RemoteException {
        int isAppAuthStatus = Settings.Global.getInt(this.getContentResolver(), "app_auth_status", 0);
        if (isAppAuthStatus != 1) {
            this.commandHandler.post(() -> {
                boolean isShow = this.dialogManager.isShowing();
                ConnLog.info(TAG, "isShow" + isShow);
                if (!isShow) {
                    accountDialog = this.dialogManager.showPermissionDialog(App.getInstance().getApplicationContext());
                    dialogManager.setSureListener(new AuthorizationSureListener(this));
                    dialogManager.setCancelListener(new AuthorizationCancelListener(this));
                }
            });
        }
    }

    /**
     * When a service other than handoff or cast starts advertising, each established (state 8)
     * handoff or cast session on channel 0 is sent a "simulation" command carrying the service id
     * and, for advertise type 1, the customized data, provided the advertise channel is 0 or 2.
     */
    private void sendSimulationAdvertise(String sd, AdvertiseOptions options) {
        ConnLog.info(TAG, "sendSimulationAdvertiseIfNeed:" + sd + " options:" + options);
        if (!"com.vivo.handoff.SERVICE".equals(sd) && !"com.vivo.cast.SERVICE".equals(sd)) {
            List<ConnectionSession> sessions = this.connectionSessionMgr.listSessions();
            Iterator<ConnectionSession> iterator = sessions.iterator();

            // The inner do-while skips sessions whose service is neither handoff nor cast and
            // returns once the iterator is exhausted; the outer loops just restart it after each
            // session has been handled.
            while (true) {
                while (true) {
                    ConnectionSession connectionSession;
                    boolean shouldSend;
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        connectionSession = iterator.next();
                        ConnLog.info(TAG, "sendSimulationAdvertiseIfNeed:" + connectionSession.toString());
                        // Computed before the service filter, so it is evaluated for every session
                        // but used only for handoff and cast ones.
                        shouldSend = this.shouldSendSimulation(options, connectionSession);
                    } while (!"com.vivo.handoff.SERVICE".equals(connectionSession.getServiceId()) && !"com.vivo.cast.SERVICE".equals(connectionSession.getServiceId()));

                    if (connectionSession.getConnectionState() == 8 && shouldSend) {
                        ConnLog.info(TAG, "need send simulation advertise message");
                        JSONObject object = new JSONObject();
                        boolean customized = options.getAdvertiseType() == 1;

                        try {
                            object.put("service_id", sd);
                            object.put("is_customized", customized);
                            if (customized) {
                                object.put("customized", options.getCustomizedData());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        this.discoveryApi.invokeCommand(connectionSession.getServiceId(), connectionSession.getDeviceId(), connectionSession.isAsServer(), "simulation", object, new DiscoveryEngine.ResultCallback() {
                            @Override
                            public void onFailure(Throwable t) {
                                ConnLog.error(VivoConnectService.TAG, "send simulation advertise message failure:" + t.toString());
                            }

                            @Override
                            public void onSuccess() {
                                ConnLog.info(VivoConnectService.TAG, "send simulation advertise message success");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True only for a BLE session (channel 0) and an advertise channel of 0 or 2; example: session
     * channel 0 with advertise channel 2 gives true, advertise channel 1 gives false.
     */
    private boolean shouldSendSimulation(AdvertiseOptions options, ConnectionSession connectionSession) {
        return connectionSession.getChannel() == 0 && (options.getAdvertiseChannel() == 0 || 2 == options.getAdvertiseChannel());
    }

    /**
     * Returns at once when the account is logged in and both Wi-Fi and Bluetooth are on. Otherwise
     * the prompt is shown only when CipherUtils.isNearExpiry(now) is false, and the current time
     * is saved first so the next check sees it.
     */
    private void showAccountLoginDialog(final boolean isLogin) throws RemoteException {
        ConnLog.info(TAG, "showAccountLoginPromtDialog");
        final boolean isWifiEnable = WifiUtils.isWifiEnable(App.getInstance().getApplicationContext());
        if (isLogin && isWifiEnable && BluetoothUtils.isBluetoothEnabled()) {
            return;
        }
        long curDateTime = System.currentTimeMillis();
        ConnLog.info(TAG, "account dialog last show time:" + SharedPrefsUtils.getAccountDialogShowTime(App.getInstance()) + ", curDateTime:" + CipherDateFormatter.format(curDateTime));
        boolean show = CipherUtils.isNearExpiry(curDateTime);
        ConnLog.info(TAG, "account dialog showed in last 5 Days:" + show);
        if (!show) {
            SharedPrefsUtils.saveAccountDialogShowTime(App.getInstance(), curDateTime);
            this.commandHandler.post(() -> {
                ConnLog.info(TAG, "ready to show account dialog");
                accountDialog = dialogManager.showAccountLoginPromptDialog(App.getInstance().getApplicationContext());
                dialogManager.setSureListener(new AccountLoginSureListener(this, isLogin, isWifiEnable));
                dialogManager.setCancelListener(new CancelLoginClickListener(this));
            });
        }

    }

    /**
     * Reports error 406 to a non-null messenger when the screen is off; the caller proceeds only
     * when this returns true.
     */
    private boolean checkScreenOn(Messenger messenger) {
        boolean isScreenOn = this.powerManager.isScreenOn();
        if (!isScreenOn) {
            ConnLog.info(TAG, "startScan: screen off");
            if (messenger != null) {
                try {
                    messenger.send(this.messageFactory.createErrorMessage(406, new IllegalArgumentException("off screen denial of service.")));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "checkPreconditions off screen denial of service:" + e.getMessage());
                }
            }
        }

        return isScreenOn;
    }

    /**
     * Type 0 is advertise, 1 scan and 2 connect, as the callers pass them. Advertise or scan with
     * a non-null messenger rejects channels 3 and 4; connect rejects channel 3. Channel 0 needs
     * Bluetooth (103), channel 2 fails only when both Wi-Fi and Bluetooth are off (107), and
     * channel 1 needs a Wi-Fi network (237).
     */
    private boolean checkChannelPreconditions(Messenger messenger, @ProtocolTypeAnnotation int channel, int type) {
        ConnLog.info(TAG, "checkPreconditions messenger: " + messenger + ", channel:" + channel + ", source:" + type);
        // With a null messenger this rule is skipped and the checks below still apply; example:
        // scan on channel 4 with Bluetooth off and a null messenger returns true.
        if ((type == 0 || type == 1) && (3 == channel || 4 == channel) && messenger != null) {
            try {
                messenger.send(this.messageFactory.createErrorMessage(405, new IllegalArgumentException("The channel is invalid.")));
            } catch (RemoteException e) {
                ConnLog.error(TAG, "checkPreconditions check channel err:" + e.getMessage());
            }

            return false;
        } else if (type == 2 && 3 == channel) {
            try {
                if (messenger != null) {
                    messenger.send(this.messageFactory.createErrorMessage(405, new IllegalArgumentException("The channel is invalid.")));
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "checkPreconditions check channel err::" + e.getMessage());
            }

            return false;
        } else if (channel == 0 && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ConnLog.warn(TAG, "bluetooth is disabled, checkPreconditions failed.");

            try {
                if (messenger != null) {
                    messenger.send(this.messageFactory.createErrorMessage(103, new IllegalStateException("Bluetooth is disabled.")));
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "checkPreconditions notify bluetooth disable err:" + e.getMessage());
            }

            return false;
        } else if (2 == channel && !WifiUtils.isWifiEnable(App.getInstance()) && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            ConnLog.warn(TAG, "wifi and ble is disabled, checkPreconditions failed.");

            try {
                if (messenger != null) {
                    messenger.send(this.messageFactory.createErrorMessage(107, new IllegalStateException("wifi and ble is disabled.")));
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "checkPreconditions notify wifi disabled err:" + e.getMessage());
            }

            return false;
        } else if (1 == channel && !WifiUtils.isWifiNetworkEnable()) {
            ConnLog.warn(TAG, "wifi is disabled, checkPreconditions failed.");

            try {
                if (messenger != null) {
                    messenger.send(this.messageFactory.createErrorMessage(237, new IllegalStateException("wifi is disabled.")));
                }
            } catch (RemoteException e) {
                ConnLog.error(TAG, "checkPreconditions notify wifi disabled err:" + e.getMessage());
            }

            return false;
        } else {
            ConnLog.info(TAG, "checkPreconditions success");
            return true;
        }
    }

    /**
     * Runs the authorization check first, so every caller also requires authorization; the first
     * null argument sends error 402 with the caller's exception, and an empty argument list
     * passes.
     */
    private boolean checkArgumentsNotNull(Messenger messenger, Exception runtimeException, Object... args) {
        if (!this.checkAuthorization(messenger)) {
            return false;
        }
        if (args != null && args.length != 0) {
            for (Object arg : args) {
                if (arg == null) {
                    ConnLog.warn(TAG, "argument is null.");

                    try {
                        if (messenger != null) {
                            messenger.send(this.messageFactory.createErrorMessage(402, runtimeException));
                        }
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "checkArgumentNotNullConditions notify null parameter err:" + e.getMessage());
                    }

                    return false;
                }
            }

            return true;
        } else {
            ConnLog.warn(TAG, "args is empty, do nothing.");
            return true;
        }
    }

    /**
     * Only service ids known to ServiceMappingManager are accepted; others get error 404 with the
     * caller's exception.
     */
    private boolean checkServiceIdValid(Messenger messenger, String serviceId, IllegalArgumentException e) {
        if (!ServiceMappingManager.getInstance().hasService(serviceId)) {
            ConnLog.error(TAG, "checkServiceValid:" + serviceId);

            try {
                if (messenger != null) {
                    messenger.send(this.messageFactory.createErrorMessage(404, e));
                }
            } catch (RemoteException re) {
                ConnLog.error(TAG, "checkServiceIdValid err:" + re.getMessage());
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Serves a new service over an existing P2P link: when P2P is connected (5), the session is
     * large and the cached p2pBean is for the same device, the cached result and status are
     * relabelled with this service id and replayed. The session becomes state 8 and the queue is
     * released with code 5.
     */
    boolean reuseWifiP2p(ConnectionSession connectionSession, String dd, String serviceId) {
        IConnectionCallback connectionCallback = null;
        ConnLog.info(TAG, "reuseWifiP2p, mP2pState=" + p2pState);
        if (this.p2pState == 5 && connectionSession.getDataAmount() == 1 && p2pBean != null && TextUtils.equals(dd, p2pBean.deviceId)) {
            ConnLog.info(TAG, "add P2P,dd = " + dd + " sd = " + serviceId + " connectionSession = " + (connectionSession != null));
            if (connectionSession != null) {
                if (connectionSession.isAsServer()) {
                    connectionCallback = this.chooseCallback(connectionSession, connectionSession.getServiceId());
                } else {
                    connectionCallback = connectionSession.getConnectCallback();
                }

                // The cached objects are changed in place, so p2pBean afterwards carries the
                // latest service id.
                this.p2pBean.getTransferInfo().setServiceId(serviceId);
                this.p2pBean.getConnectionResult().setServiceId(serviceId);

                try {
                    connectionCallback.onConnectionResult(connectionSession.getDeviceId(), JsonUtils.toJson(p2pBean.getConnectionResult()));
                    connectionCallback.onTransferLayerSwitched(connectionSession.getDeviceId(), JsonUtils.toJson(p2pBean.getTransferInfo()));
                    connectionSession.setConnectionState(8);
                    this.handleConnectFinished(5);
                    return true;
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "acceptConnectionCallback err:" + e.getMessage());
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Replies exactly once: 203 when no session exists for the pair or it is not large; otherwise
     * disconnect type 1 is set and the call waits for the P2P teardown before sending an empty
     * reply.
     */
    private void handleDisconnectP2p(Messenger messenger, String sd, String dd) throws RemoteException {
        ConnLog.info(TAG, "disconnectP2P sd=" + sd + ", dd=" + dd);
        Message msg = null;
        if (!this.connectionSessionMgr.isSamePeer(dd, sd)) {
            ConnLog.info(TAG, "Ble connection for " + sd + " and " + dd + " has not been established yet.");
            msg = this.messageFactory.createErrorMessage(203, new Exception("Ble connection for " + sd + " and " + dd + " has not been established yet."));
        } else {
            ConnectionSession connectionSession = this.connectionSessionMgr.openSession(dd, sd);
            if (connectionSession == null || connectionSession.getDataAmount() != 1) {
                ConnLog.info(TAG, "p2p connection for " + sd + " and " + dd + " has not been established yet.");
                msg = this.messageFactory.createErrorMessage(203, new Exception("p2p connection for " + sd + " and " + dd + " has not been established yet."));
            } else {
                connectionSession.setDisconnectType(1);
                this.disconnectWifiP2p();
                msg = this.messageFactory.createEmptyMessage();
            }
        }
        messenger.send(msg);
    }

    /**
     * Registering twice would make EventBus throw, so onCreate, onBind and onAuthorizationRejected
     * all go through this check.
     */
    private void registerEventBus(String label) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            ConnLog.info(TAG, label);
        }
    }

    /**
     * Rejects calls while this service's user is not the current one, with error 407 when a
     * messenger is given.
     */
    private boolean checkUserIdValid(Messenger messenger) {
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.info(TAG, "it is not my user, do nothiong");
            if (messenger != null) {
                try {
                    messenger.send(this.messageFactory.createErrorMessage(407, new IllegalStateException("It it not running in current user.")));
                } catch (Exception e) {
                    ConnLog.error(TAG, "checkUserIdValid notify err:" + e.getMessage());
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Blocks the calling thread for up to 5000 ms until onGroupRemoved or onDisconnected counts
     * the new latch down. State is cleared before cancelConnect so reuse checks fail while
     * teardown is in progress. Returns at once when p2pState is not 2 to 5.
     */
    final void disconnectWifiP2p() {
        ConnLog.info(TAG, "disconnectWifiP2p:" + this.p2pState);
        if (!this.isP2pWorking()) {
            ConnLog.info(TAG, "p2p is not working, skip");
        } else {
            this.clearP2pState();
            this.p2pCloseLatch = new CountDownLatch(1);
            this.p2pManager.cancelConnect();

            try {
                ConnLog.info(TAG, "disconnectWifiP2p await start.");
                // A timeout is only logged; the caller continues with whatever p2pState the
                // callbacks have set by then.
                boolean await = this.p2pCloseLatch.await(5000L, TimeUnit.MILLISECONDS);
                if (await) {
                    ConnLog.info(TAG, "disconnectWifiP2p await end.");
                } else {
                    ConnLog.warn(TAG, "Wifi p2p disconect timeout");
                }
            } catch (InterruptedException e) {
                ConnLog.info(TAG, "disconnectWifiP2p error:" + e.toString());
            }

            String conState = "disconnectWifiP2p end, p2p state=" + this.p2pState;
            ConnLog.info(TAG, conState);
        }
    }

    /**
     * Ends the current connect step: cancels the connect timeout, re-queues the pending request on
     * channel 0 when the code is -1, clears connecting, and schedules triggerConnect 3000 ms later
     * if requests remain. Other codes only reach the log.
     */
    private void handleConnectFinished(int resultCode) {
        ConnLog.info(TAG, "handlerOnFinishConnect:" + resultCode + ", queue size:" + this.connectRequestQueue.size());
        this.wifiP2pApi.cancelTimeout();
        connectionSessionMgr.getCurrentSessionInfo();
        // Example: a request on channel 1 that finishes with -1 has its options rewritten to
        // channel 0, goes back into the queue and is retried about 3 s later.
        if (resultCode == -1 && this.pendingConnectRequest != null) {
            ConnectOptions opt = JsonUtils.toConnectOptions(this.pendingConnectRequest.getExtra());
            opt.setConnectChannel(0);
            String jsonOpt = (new Gson()).toJson(opt);
            this.pendingConnectRequest.setExtra(jsonOpt);
            ConnLog.info(TAG, "jsonOpt " + jsonOpt);
            // pendingConnectRequest is not cleared here, so the contains check is what stops the
            // same request from being queued twice.
            if (!this.connectRequestQueue.contains(this.pendingConnectRequest)) {
                this.connectRequestQueue.add(this.pendingConnectRequest);
                ConnLog.info(TAG, "handlerOnFinishConnect connRequestQueue add " + resultCode + ", queue size:" + this.connectRequestQueue.size());
            }
        }

        this.connecting.set(false);
        if (this.connectRequestQueue.size() > 0) {
            this.commandHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnLog.info(TAG, "handlerOnFinishConnect triggered");
                    VivoConnectService.this.triggerConnect();
                }
            }, 3000L);
        }

    }

    /**
     * Marks the session's disconnect type as 2 and sends "setDisconnType" to the peer;
     * DisconnectCallback handles the reply. A missing session is only logged.
     */
    private void abnormalDisconnect(String sd, String dd) {
        ConnLog.info(TAG, "abnormalDisconnect：" + sd + ", dd=" + dd);
        ConnectionSession connectionSession = this.connectionSessionMgr.openSession(dd, sd);
        if (connectionSession == null) {
            ConnLog.info(TAG, "abnormalDisconnect: ConnectionSession is null");
        } else {
            connectionSession.setDisconnectType(2);
            this.discoveryApi.invokeCommand(sd, dd, connectionSession.isAsServer(), "setDisconnType", null, new DisconnectCallback(this, sd, dd));
        }
    }

    /**
     * Once authorized it returns true without reading settings. Otherwise an agreed
     * obvezo_permission_agreed flag runs initCreateData and forces app_auth_status to 1;
     * authorization is then app_auth_status == 1, and a refusal sends 401 to a non-null messenger.
     */
    private boolean checkAuthorization(Messenger messenger) {
        if (this.authorized) {
            return true;
        } else {
            int anInt = Settings.Global.getInt(this.getContentResolver(), "obvezo_permission_agreed", 0);
            int isAppAuthStatus = Settings.Global.getInt(this.getContentResolver(), "app_auth_status", 0);
            if (anInt == 1) {
                this.initCreateData(1);
                if (isAppAuthStatus != 1) {
                    Settings.Global.putInt(this.getContentResolver(), "app_auth_status", 1);
                }

                isAppAuthStatus = Settings.Global.getInt(this.getContentResolver(), "app_auth_status", 0);
                ConnLog.info(TAG, "app anInt AUTH  ok");
            }

            ConnLog.info(TAG, "isAppAuthorization, authorization=" + isAppAuthStatus);
            this.authorized = isAppAuthStatus == 1;
            if (!this.authorized && messenger != null) {
                try {
                    messenger.send(this.messageFactory.createErrorMessage(401, new Exception("Run time  No Authorization")));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "messenger notify no Authorization failed:" + e.toString());
                }
            }

            return this.authorized;
        }
    }

    /**
     * Clears the cached group state even when P2P is idle; when P2P is active it sets
     * forceDisconnect so onDisconnected skips layer-switch notifications, then waits for the
     * teardown.
     */
    final void forceDisconnectWifiP2p() {
        ConnLog.info(TAG, "forceDisconnectWifiP2p, mP2pState=" + this.p2pState);
        this.clearP2pState();
        if (this.isP2pWorking()) {
            this.forceDisconnect = true;
            this.disconnectWifiP2p();
        }

    }

    /**
     * Sets up the managers, the P2P observer and the account, user-switch and settings observers
     * exactly once, then handles consent. Source 1 uploads consent only when no package names are
     * recorded yet; source 2, used after the user grants authorization, always uploads.
     */
    private void initCreateData(int source) {
        if (!this.initialized) {
            synchronized (this.initLock) {
                if (!this.initialized) {
                    this.discoveryApi = App.getInstance().getDiscovery();
                    this.advertiseSessionMgr = App.getInstance().getAdvertiser();
                    this.scanSessionMgr = App.getInstance().getSessionManager();
                    this.connectionSessionMgr = App.getInstance().getConnectionManager();
                    this.wifiP2pApi = ConnectTimeoutManager.getInstance();
                    this.p2pManager = new WifiP2pServerImpl(this);
                    this.p2pManager.addObserver(this.p2pCallback);
                    this.discoveryApi.registerStatusCallback(this);
                    this.registerAccountsListener();
                    this.registerUserSwitchObserver();
                    this.registerSwitchObserver();
                    this.initialized = true;
                }
            }
        }

        ConnLog.info(TAG, "initCreateData source:" + source);
        if (source == 1) {
            List<?> datas = ConsentRecord.queryPackageNames(App.getInstance());
            ConnLog.info(TAG, "initCreateData datas:" + datas.size());
            // Example: source 1 with three recorded package names returns without uploading;
            // source 1 with none, or any source 2 call, uploads.
            if (datas.size() != 0) {
                return;
            }
        }

        ConsentRecord.uploadConsent(App.getInstance(), 1);
    }

    /**
     * Builds the P2P socket for one service, then always reports through onSocketBuildFinished. As
     * group owner it sends "socket" to the peer, waits for the local server socket and triggers
     * sending (0), or finishes with 1 on timeout and 2 on send failure. As client, after the
     * peer's ack it builds the socket and triggers sending (3), or finishes with 4 or 5. Without a
     * session it finishes with 6.
     */
    private void buildSocket(final String dd, final String sd) {
        ConnLog.info(TAG, "buildSocket:" + sd);
        this.socketBuilding = true;
        ConnectionSession session = this.connectionSessionMgr.openSession(dd, sd);
        if (session != null) {
            ConnLog.info(TAG, "buildSocket, conn state:" + session.getConnectionState());
            DiscoveryEngine.ResultCallback resultCallback;
            DiscoveryUseCaseWrapper discovery;
            boolean asServer;
            if (this.p2pGroupCreated) {
                this.transferApi.preBuildSocket(dd, sd);
                // The latch exists before the command goes out, so an onSocketBuilt that arrives
                // before the ack still counts down.
                this.serverReadyLatch = new CountDownLatch(1);
                discovery = this.discoveryApi;
                asServer = session.isAsServer();
                resultCallback = new DiscoveryEngine.ResultCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        VivoConnectService.this.onSocketBuildFinished(2);
                    }

                    @Override
                    public void onSuccess() {
                        ConnLog.info(VivoConnectService.TAG, "sendMessage as server success, countdown:" + VivoConnectService.this.serverReadyLatch.getCount());

                        try {
                            // Blocks the thread that delivers the acknowledgement for up to
                            // CONNECT_TIMEOUT_MS.
                            if (!VivoConnectService.this.serverReadyLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                                ConnLog.error(VivoConnectService.TAG, "wait server socket timeout.");
                                VivoConnectService.this.onSocketBuildFinished(1);
                                return;
                            }
                            VivoConnectService.this.transferApi.triggerSendTask(dd, sd);
                            VivoConnectService.this.onSocketBuildFinished(0);
                        } catch (InterruptedException e) {
                            ConnLog.error(VivoConnectService.TAG, "send payload err:" + e.getMessage());
                            VivoConnectService.this.onSocketBuildFinished(1);
                        }

                    }
                };
            } else {
                this.transferApi.preBuildSocket(dd, sd);
                discovery = this.discoveryApi;
                asServer = session.isAsServer();
                resultCallback = new DiscoveryEngine.ResultCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        VivoConnectService.this.onSocketBuildFinished(5);
                    }

                    @Override
                    public void onSuccess() {
                        ConnLog.info(VivoConnectService.TAG, "sendMessage as client success");
                        if (VivoConnectService.this.transferApi != null) {
                            // The build runs on the RxJava IO scheduler; delay makes completion
                            // reach the main thread 200 ms after the socket is built, and only
                            // then are queued payloads sent.
                            VivoConnectService.this.transferApi.buildSocketOnSend(dd, sd, 0, null).delay(200L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {
                                ConnLog.info(VivoConnectService.TAG, "buildSocketOnSend complete.");
                                VivoConnectService.this.transferApi.triggerSendTask(dd, sd);
                                VivoConnectService.this.onSocketBuildFinished(3);
                            }, (err) -> {
                                ConnLog.error(VivoConnectService.TAG, "buildSocketOnSend error:" + err.getMessage());
                                VivoConnectService.this.onSocketBuildFinished(4);
                            });
                        }

                    }
                };
            }

            discovery.invokeCommand(sd, dd, asServer, "socket", null, resultCallback);
        } else {
            ConnLog.error(TAG, "build socket, connect session not exist.");
            this.onSocketBuildFinished(6);
        }
    }

    /**
     * Looks up ActivityManager.getService by reflection because this API is hidden from regular
     * apps; any failure returns null, which makes registerUserSwitchObserver's call fail inside
     * its own catch.
     */
    private IActivityManager getActivityManager() {
        IActivityManager activityManager;
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManager");
            Method getActivityManagerMethod = activityManagerNativeClass.getDeclaredMethod("getService");
            getActivityManagerMethod.setAccessible(true);
            activityManager = (IActivityManager) getActivityManagerMethod.invoke(null);
        } catch (Exception ex) {
            ConnLog.info(TAG, "getService Exception " + ex.getMessage());
            activityManager = null;
        }
        return activityManager;
    }

    /**
     * Acts only on codes 217 and 236 with a pending session. If the connection manager no longer
     * has a session for that peer, the pending session is forgotten; otherwise, when the session
     * never reached state 8, the code is reported to its callback and the discovery session is
     * disconnected.
     */
    void notifyResultIfNeed(int code) {
        if (this.pendingResultSession != null && (217 == code || 236 == code)) {
            int connectionState = this.pendingResultSession.getConnectionState();
            String dd = this.pendingResultSession.getDeviceId();
            String sd = this.pendingResultSession.getServiceId();
            if (!this.connectionSessionMgr.isSamePeer(dd, sd)) {
                this.pendingResultSession = null;
                return;
            }

            ConnLog.info(TAG, "notifyResultIfNeed  deviceId= " + dd + " serviceId" + sd + " connState=" + connectionState);
            if (connectionState != 8) {
                ConnectionResult result = new ConnectionResult(code);
                result.setDeviceId(dd);
                result.setServiceId(sd);

                try {
                    IConnectionCallback callback = this.pendingResultSession.getConnectCallback();
                    callback.onConnectionResult(dd, JsonUtils.toJson(result));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "notifyResultIfNeed err.");
                }

                if (this.discoveryApi != null) {
                    this.discoveryApi.disconnectSession(sd, dd);
                }
            }
        }

    }

    /**
     * Prunes a stale half-open session before a new connect: when a session exists in any state
     * other than 400 and is at least 30000 ms old, it is disconnected. Example: created 45 s ago
     * in state 7 leads to a disconnect; 10 s old is kept.
     */
    private void checkExistSessionValid(String opSD, String dd) {
        ConnLog.info(TAG, "checkExistConnectSessionValid, SD:" + opSD + ", DD:" + dd);
        boolean isSessionExist = this.connectionSessionMgr.isSamePeer(dd, opSD);
        ConnLog.info(TAG, "session exist:" + isSessionExist);
        if (isSessionExist) {
            ConnectionSession session = this.connectionSessionMgr.openSession(dd, opSD);
            ConnLog.info(TAG, "connect state:" + session.getConnectionState());
            if (400 != session.getConnectionState()) {
                long requestTime = session.getCreateTime();
                long curDateTime = System.currentTimeMillis();
                long timeDiff = curDateTime - requestTime;
                ConnLog.info(TAG, "requestTime:" + requestTime + ", date:" + CipherDateFormatter.format(requestTime) + ", curTime:" + curDateTime + ", date:" + CipherDateFormatter.format(curDateTime) + ", timeDiff:" + timeDiff + "ms");
                if (timeDiff >= 30000L) {
                    this.discoveryApi.disconnectSession(opSD, dd);
                    // Re-read only for the log; the caller runs its own isSamePeer check
                    // afterwards.
                    isSessionExist = this.connectionSessionMgr.isSamePeer(dd, opSD);
                    ConnLog.info(TAG, "after disconnect invalid session, session exist:" + isSessionExist);
                }

            }
        }
    }

    /**
     * Fires every stored login callback with 0 only on a logged-out to logged-in transition, then
     * stores the current state. Example: false then true fires; true then true does not; true then
     * false only updates wasLoggedIn.
     */
    private void checkAccountLogin() {
        boolean isLogin = BBKAccountManager.getInstance(App.getInstance()).isLogin();
        ConnLog.info(TAG, "isLogin:" + isLogin + ", mIsLogin:" + this.wasLoggedIn);
        if (!this.wasLoggedIn && isLogin) {
            Iterator<Map.Entry<String, IAccountLoginCallback>> iterator = this.loginCallbacks.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, IAccountLoginCallback> entry = iterator.next();

                try {
                    ConnLog.info(TAG, "call onAccountLogin success for " + entry.getKey() + ", callback:" + entry.getValue());
                    IAccountLoginCallback callback = entry.getValue();
                    callback.onAccountLogin(0);
                    ConnLog.info(TAG, "call onAccountLogin end.");
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "call onAccountLogin error:" + e.toString());
                }
            }
        }

        this.wasLoggedIn = isLogin;
    }

    /**
     * The code is only logged. The flag is cleared and one pending pair is taken: if its socket
     * already exists it is skipped by recursing with code 7, otherwise its build starts. Recursion
     * depth equals the number of consecutive pairs whose sockets exist.
     */
    private void onSocketBuildFinished(int code) {
        ConnLog.info(TAG, "onSocketBuildFinished:" + code + ", pending size:" + this.pendingSocketQueue.size());
        this.socketBuilding = false;
        ConnectSessionInfo info = this.pendingSocketQueue.poll();
        if (info != null) {
            if (this.transferApi.isSocketExist(info.getDeviceId(), info.getServiceId())) {
                ConnLog.info(TAG, "The socket of " + info.getServiceId() + " is still exist.");
                this.onSocketBuildFinished(7);
            } else {
                this.buildSocket(info.getDeviceId(), info.getServiceId());
            }
        } else {
            ConnLog.info(TAG, "send service queue is empty.");
        }

    }

    /**
     * Called when local Wi-Fi is turned off during P2P use. An established session gets a
     * layer-switch status 218 with data amount 1; a session still connecting gets connection
     * result 218 and the connect step is finished. Then P2P is torn down, waiting for it, and
     * "wifiDisable" is sent to the peer, followed by a session disconnect once the command
     * succeeds.
     */
    final void handleLocalWifiDisable() {
        ConnLog.info(TAG, "handleLocalWifiDisable");
        ConnectionSession session = this.connectionSessionMgr.getSession();
        if (session != null && session.getConnectCallback() != null) {
            ConnLog.info(TAG, "session=" + session);
            if (8 == session.getConnectionState()) {
                ConnectionStatus result = new ConnectionStatus();
                result.setStatus(218);
                result.setDataAmount(1);
                result.setDeviceId(session.getDeviceId());
                result.setServiceId(session.getServiceId());

                try {
                    session.getConnectCallback().onTransferLayerSwitched(session.getDeviceId(), JsonUtils.toJson(result));
                    ConnLog.info(TAG, "onTransferLayerSwitched called.");
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onTransferLayerSwitched error:" + e.toString());
                }
            } else {
                ConnectionResult result1 = new ConnectionResult(218);
                result1.setServiceId(session.getServiceId());
                result1.setDeviceId(session.getDeviceId());

                try {
                    ConnLog.error(TAG, "handleLocalWifiDisable onConnectionResult ");
                    session.getConnectCallback().onConnectionResult(session.getDeviceId(), JsonUtils.toJson(result1));
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                }

                this.handleConnectFinished(result1.getStatus());
                ConnLog.info(TAG, "handleLocalWifiDisable=" + session.getServiceId() + "-" + session.getDeviceId() + "--" + session.isAsServer());
            }

            this.connectionSessionMgr.getCurrentSessionInfo();
            this.disconnectWifiP2p();
            this.discoveryApi.invokeCommand(session.getServiceId(), session.getDeviceId(), session.isAsServer(), "wifiDisable", null, new DiscoveryEngine.ResultCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    ConnLog.error(VivoConnectService.TAG, "send wifi disable message error:" + throwable.toString());
                }

                @Override
                public void onSuccess() {
                    ConnLog.info(VivoConnectService.TAG, "send wifi disable message success.");
                    VivoConnectService.this.discoveryApi.disconnectSession(session.getServiceId(), session.getDeviceId());
                }
            });
        } else {
            ConnLog.warn(TAG, "session or callback is null");
        }

    }

    /**
     * Registering makes the account manager deliver one initial update, which the listener's
     * isInit flag consumes.
     */
    private void registerAccountsListener() {
        BBKAccountManager.getInstance(App.getInstance()).registBBKAccountsUpdateListener(this.accountsListener);
    }

    /**
     * Tells every waiting authorization callback false, clears them and dismisses the dialog. On
     * API 23 and later it opens the system write-settings page when the app lacks that permission,
     * or else writes obvezo_auth_status 1.
     */
    final void onAuthorizationRejected() {
        this.registerEventBus("setTvCancelOnClickListener EventBus register");
        ConnLog.info(TAG, "initDialog " + "setTvCancelOnClickListener  openAuthorization  start  size=" + this.authCallbacks.size());
        Iterator<CheckAuthorizationCallback> iterator = this.authCallbacks.values().iterator();

        while (iterator.hasNext()) {
            CheckAuthorizationCallback callback = iterator.next();

            try {
                callback.onResult(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        this.authCallbacks.clear();
        this.accountDialog.dismiss();
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isHasPermission = Settings.System.canWrite(App.getInstance().getApplicationContext());
            if (!isHasPermission) {
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + App.getInstance().getApplicationContext().getPackageName()));
                // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity requires when
                // called from a non-activity context such as the application.
                intent.addFlags(268435456);
                App.getInstance().getApplicationContext().startActivity(intent);
            } else {
                Settings.System.putInt(this.getContentResolver(), "obvezo_auth_status", 1);

                try {
                    int aInt = Settings.System.getInt(this.getContentResolver(), "obvezo_auth_status");
                    ConnLog.info(TAG, "Settings.System =" + aInt);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Records consent in both settings, posts FlagEvent(true) and tells each waiting callback
     * true. initCreateData(2) must run before discoveryApi is used, because that field is null
     * until initialization.
     */
    final void onAuthorizationGranted() {
        ConnLog.info(TAG, "initSettsPut");
        Settings.Global.putInt(this.getContentResolver(), "app_auth_status", 1);
        Settings.System.putInt(this.getContentResolver(), "obvezo_auth_status", 0);
        EventBus.getDefault().post(new FlagEvent(true));
        Iterator<CheckAuthorizationCallback> iterator = this.authCallbacks.values().iterator();

        while (iterator.hasNext()) {
            CheckAuthorizationCallback callback = iterator.next();

            try {
                callback.onResult(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        this.initCreateData(2);
        this.discoveryApi.release();
        this.authCallbacks.clear();
    }

    /**
     * States 2 to 5 (creating, created, connecting, connected) mean a group or link exists that
     * must be torn down.
     */
    final boolean isP2pWorking() {
        int state = this.p2pState;
        return state == 2 || state == 3 || state == 4 || state == 5;
    }

    /**
     * The observer runs on backgroundHandler and refreshes the cached cross-device setting each
     * time it changes.
     */
    private void registerSwitchObserver() {
        ConnLog.info(TAG, "registerHandOffSettingSwitchObserver");
        this.switchObserverHandle = HandoffSettings.registerViewAcrossObserver(App.getInstance(), new ContentObserver(this.backgroundHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                ConnLog.info(TAG, "observerViewAcrossDevicesEnable selfChange=" + selfChange);
                HandoffSettings.refreshViewAcrossState(App.getInstance());
                ConnLog.info(TAG, "cross device enable:" + HandoffSettings.isViewAcrossEnabled(App.getInstance().getApplicationContext()));
            }
        });
    }

    /**
     * Cancels the alarm bound to the current listener; a null listener means no alarm was
     * scheduled.
     */
    private void cancelIdleTimer() {
        if (this.idleTimeoutListener != null) {
            this.alarmManager.cancel(this.idleTimeoutListener);
        }

    }

    /**
     * Clearing p2pBean also makes reuseWifiP2p and onGoDetermined stop treating the old link as
     * reusable.
     */
    private void clearP2pState() {
        this.p2pGroupInfo = null;
        this.p2pBean = null;
    }

    /**
     * Type 2 is ELAPSED_REALTIME_WAKEUP: the alarm fires 192000 ms from now even in deep sleep and
     * is dispatched on commandHandler, where IdleTimeoutListener.onAlarm runs.
     */
    private void scheduleIdleTimer() {
        this.alarmManager.setExact(2, SystemClock.elapsedRealtime() + 192000L, "disconnectWithoutP2pTransfer", this.idleTimeoutListener, this.commandHandler);
    }

    /**
     * Runs at most one queued request at a time: returns when the queue is empty or another
     * attempt holds connecting. Otherwise the polled request becomes pendingConnectRequest and its
     * options are parsed. BLE requests fail while bleBusy, an existing session is answered at
     * once, and anything else is checked and started on the command thread.
     */
    private synchronized void triggerConnect() {
        ConnLog.info(TAG, "triggerConnect, queue size:" + this.connectRequestQueue.size() + ", isConnecting:" + this.connecting);
        if (this.connectRequestQueue.size() <= 0) {
            return;
        } else if (this.connecting.getAndSet(true)) {
            ConnLog.warn(TAG, "It is connectiong, do nothing.");
        } else {
            final ConnectionRequest connectionRequest = this.connectRequestQueue.poll();
            if (connectionRequest == null) {
                ConnLog.warn(TAG, "connectRequest is null.");
            } else {
                this.pendingConnectRequest = connectionRequest;
                final String deviceId = connectionRequest.getServiceId();
                final String name = connectionRequest.getRemoteDeviceId();
                final String opt = connectionRequest.getExtra();
                final ConnectOptions connectOptions = JsonUtils.toConnectOptions(opt);
                if (this.bleBusy && connectOptions.getConnectChannel() == 0) {
                    ConnLog.info(TAG, "connect and wait otherUser use ble");
                    this.handleConnectFinished(7);
                } else {
                    // Same rules as ClientBinder.connect for an existing session; the
                    // switchTransferLayer branch returns without finishing this step.
                    if (this.connectionSessionMgr.isSamePeer(deviceId, connectOptions.getServiceId())) {
                        ConnectionResult result;
                        ConnectionSession connectionSession = this.connectionSessionMgr.openSession(deviceId, connectOptions.getServiceId());
                        int cs = 0;
                        if (connectionSession != null) {
                            cs = connectionSession.getConnectionState();
                        }

                        ConnLog.warn(TAG, "connect session already exist, state:" + cs + ", p2p state:" + this.p2pState);
                        if (cs == 8) {
                            // Example: state 8 with requested data amount 0, or 1 while p2pState
                            // is 5, gives 201; data amount 1 while P2P is not connected switches
                            // layers when Wi-Fi is on, else gives 218; any other state gives 202.
                            if (connectOptions.getDataAmount() != 0 && (connectOptions.getDataAmount() != 1 || this.p2pState != 5)) {
                                if (WifiUtils.isWifiEnable(App.getInstance())) {
                                    try {
                                        this.clientBinder.switchTransferLayer(connectionRequest.getMessenger(), connectOptions.getServiceId(), deviceId, 1);
                                    } catch (RemoteException e) {
                                        ConnLog.error(TAG, "switch transfer err:" + e.getMessage());
                                    }

                                    return;
                                }

                                result = new ConnectionResult(218);
                            } else {
                                result = new ConnectionResult(201);
                            }
                        } else {
                            result = new ConnectionResult(202);
                        }

                        result.setDeviceId(deviceId);
                        result.setServiceId(connectOptions.getServiceId());
                        result.setSelfOpenId(OpenIdUtils.getOpenId());
                        result.setSelfVivoNickName(OpenIdUtils.getUserName());
                        result.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                        if (App.getInstance().getCapabilityHelper().containsId(deviceId)) {
                            result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
                        }

                        try {
                            connectionRequest.getCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "connect err:" + e.getMessage());
                        }
                        this.handleConnectFinished(3);
                    } else {
                        // Radio checks and session creation run on the command thread: a large
                        // request needs Wi-Fi (218, code 4), and channel 4 needs the classic
                        // Bluetooth link connected (235, code 6).
                        this.commandHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (connectOptions.getDataAmount() == 1 && !WifiUtils.isWifiEnable(App.getInstance())) {
                                    ConnLog.warn(TAG, "wifi disable.");
                                    ConnectionResult result = new ConnectionResult(218);
                                    result.setDeviceId(deviceId);
                                    result.setServiceId(connectOptions.getServiceId());

                                    try {
                                        connectionRequest.getCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                                    } catch (RemoteException e) {
                                        ConnLog.error(TAG, "callback.onConnectionResult error:" + e.toString());
                                    }
                                    VivoConnectService.this.handleConnectFinished(4);
                                } else if (connectOptions.getConnectChannel() == 4 && BluetoothManager2.getInstance().status != BluetoothManager2.ConnectionStatus.CONNECTED) {
                                    ConnLog.warn(TAG, "bluetooth disable.");
                                    ConnectionResult result = new ConnectionResult(235);
                                    result.setDeviceId(deviceId);
                                    result.setServiceId(connectOptions.getServiceId());

                                    try {
                                        connectionRequest.getCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                                    } catch (RemoteException e) {
                                        ConnLog.error(TAG, "callback.onConnectionResult error:" + e.toString());
                                    }
                                    VivoConnectService.this.handleConnectFinished(6);
                                } else {
                                    // The new session is kept as pendingResultSession for
                                    // notifyResultIfNeed. A connect timeout that finishes with
                                    // code 2 is started before initiateConnection, so an
                                    // unanswered attempt still frees the queue.
                                    ConnectionSession session = VivoConnectService.this.connectionSessionMgr.createSession(connectOptions.getServiceId(), connectionRequest.getRequestType(), name, deviceId, false, 0, connectOptions.getDataAmount(), connectOptions, connectionRequest.getCallback(), connectionRequest.getCreatedAt());
                                    ConnLog.info(TAG, "connect: name: " + name + ", dd: " + deviceId + ", opt: " + opt);
                                    ConnLog.info(TAG, "connectionSession = " + (session == null ? "null" : "true"));
                                    VivoConnectService.this.pendingResultSession = session;
                                    if (session != null) {
                                        session.setChannel(connectOptions.getConnectChannel());
                                        VivoConnectService.this.wifiP2pApi.cancelTimeout();
                                        VivoConnectService.this.wifiP2pApi.startTimeout(session.getServiceId(), deviceId, () -> {
                                            VivoConnectService.this.handleConnectFinished(2);
                                        });

                                        VivoConnectService.this.discoveryApi.initiateConnection(name, deviceId, opt);
                                    }

                                    // The messenger gets an empty reply even when session creation
                                    // returned null.
                                    try {
                                        connectionRequest.getMessenger().send(VivoConnectService.this.messageFactory.createEmptyMessage());
                                    } catch (RemoteException e) {
                                        ConnLog.error(TAG, "connect err2:" + e.getMessage());
                                    }

                                }
                            }
                        });
                    }

                }
            }
        }
    }

    /**
     * Called back by the discovery engine when a connect attempt ends; the pending session is
     * checked for codes 217 and 236 before the queue is released.
     */
    @Override
    public void onConnectFinished(int resultCode) {
        this.notifyResultIfNeed(resultCode);
        ConnLog.info(TAG, "onConnectFinished, code:" + resultCode);
        this.handleConnectFinished(resultCode);
    }

    /**
     * Runs on the main thread: type 1 opens the authorization dialog, type 2 shows a fixed long
     * toast (duration 1 is Toast.LENGTH_LONG), type 3 applies a granted authorization.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onSystemMsg(PayloadEvent payloadEvent) {
        ConnLog.info(TAG, "onProcessMsg,Message=" + payloadEvent.getType());
        switch (payloadEvent.getType()) {
            case 1:
                ConnLog.info(TAG, "onNetStateChanged, isNetworkActive=");

                try {
                    this.openAuthorizationDialog(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                return;
            case 2:
                Toast.makeText(App.getInstance().getApplicationContext(), "权限已经关闭,请到设置界面进行开启,手动开启", 1).show();
                return;
            case 3:
                this.onAuthorizationGranted();
            default:
        }
    }

    /**
     * Delivered on an EventBus async thread. On PACKAGE_REPLACED it waits 500 ms and ends the
     * process with System.exit(0); other actions are ignored.
     */
    @Subscribe(
            threadMode = ThreadMode.ASYNC
    )
    public void onPackageReplaced(TwoStringEvent stringEvent) {
        String action = stringEvent.getFirstValue();
        switch (action) {
            case "android.intent.action.PACKAGE_REPLACED":
                ConnLog.info(TAG, "replace successful-->" + stringEvent.getSecondValue());

                try {
                    Thread.sleep(500L);
                    ConnLog.info(TAG, "replace success-->" + stringEvent.getSecondValue());
                    System.exit(0);
                } catch (Exception e) {
                    ConnLog.info(TAG, "replace failed-->" + stringEvent.getSecondValue());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the event BinderRecord posts when a client binder dies. Nothing happens while
     * app_auth_status is 0. Otherwise the dead caller's callbacks are dropped by the event's
     * count, and P2P is torn down unless a large session belongs to another service. On tablets
     * the label's NFC and LE registrations are removed as well.
     */
    @Subscribe(
            threadMode = ThreadMode.BACKGROUND
    )
    public void onProgressDied(IntStringEvent intStringEvent) {
        ConnLog.info(TAG, "onProgressDied : " + intStringEvent.getLabel());
        int appAuthStatus = Settings.Global.getInt(this.getContentResolver(), "app_auth_status", 0);
        ConnLog.info(TAG, "onProgressDied startAdvertising appAuthStatus=" + appAuthStatus);
        if (appAuthStatus == 0) {
            return;
        }

        accountsCallbacks.remove(Integer.valueOf(intStringEvent.getCount()));
        authCallbacks.remove(Integer.valueOf(intStringEvent.getCount()));

        // Example: large sessions for services A and B with label A keep P2P up because of B; only
        // A's large sessions, or none at all, lead to disconnectWifiP2p.
        boolean isAllDied = true;
        for (ConnectionSession session : connectionSessionMgr.listSessions()) {
            ConnLog.info(TAG, "packageName：" + session.getProcessName());
            if (session.getDataAmount() == 1) {
                if (!TextUtils.equals(intStringEvent.getLabel(), session.getServiceId())) {
                    isAllDied = false;
                }
            }
        }

        if (isAllDied) {
            this.disconnectWifiP2p();
        }

        if (PhoneUtils.isVivoPad()) {
            ConnLog.debug(TAG, "onProgressDied=" + intStringEvent.getLabel());
            if (intStringEvent.getLabel() != null) {
                ConnLog.info(TAG, "onProgressDied removeNfcTouchConnectionCallback:" + intStringEvent.getLabel());
                connectionSessionMgr.getDefaultCallback(intStringEvent.getLabel());
                connectionSessionMgr.removeCallback(intStringEvent.getLabel());
                UseCaseSwitcher.getInstance().removeLeService(intStringEvent.getLabel());
                UseCaseSwitcher.getInstance().removeNfcService(intStringEvent.getLabel());
            }
        }
    }

    /**
     * Re-enables idle disconnect. P2P is kept while any established session uses channel 4;
     * otherwise it is torn down only when the active session belongs to the device that dropped.
     */
    @Override
    public void onBleDisconnect(String dd) {
        ConnLog.info(TAG, "onBleDisconnect");
        boolean disconnectP2p = true;
        this.idleDisconnectEnabled = true;
        ConnectionSession connectionSession = this.connectionSessionMgr.getActiveSession();
        List<ConnectionSession> connectionSessions = this.connectionSessionMgr.listSessions();
        Iterator<ConnectionSession> iterator = connectionSessions.iterator();

        while (iterator.hasNext()) {
            ConnectionSession session = iterator.next();
            if (session.getChannel() == 4 && session.getConnectionState() == 8) {
                disconnectP2p = false;
                break;
            }
        }

        if (connectionSession != null && TextUtils.equals(dd, connectionSession.getDeviceId()) && disconnectP2p) {
            this.disconnectWifiP2p();
        }

    }

    /**
     * Prepares a P2P group for the peer: nothing happens with Wi-Fi off or when the cached p2pBean
     * is for the same device. Otherwise the old link is force-disconnected, waiting up to 5 s on
     * this thread, and the group is created on the background thread, opening P2P first if needed.
     */
    @Override
    public void onGoDetermined(String dd, int frequency) {
        ConnLog.info(TAG, "onGoDetermined, remoteDD: " + dd + ", otherFrequency:" + frequency);
        if (!WifiUtils.isWifiEnable(App.getInstance())) {
            ConnLog.info(TAG, "wifi disable, do nothing.");
        } else {
            ConnLog.info(TAG, "p2pState:" + this.p2pState + ", p2pBean:" + p2pBean);
            if (p2pBean != null && TextUtils.equals(dd, p2pBean.getDeviceId())) {
                ConnLog.info(TAG, "reuse p2p, do nothing");
            } else {
                this.forceDisconnectWifiP2p();
                // Example: last stamp 100000 ms and now 110000 ms gives 10000, not over 20000, so
                // the stamp and the string sent with the group request stay the same.
                if (SystemClock.elapsedRealtime() - this.lastP2pCreateTime > 20000L) {
                    this.lastP2pCreateTime = SystemClock.elapsedRealtime();
                }

                this.backgroundHandler.post(() -> {
                    if (!this.p2pManager.isAvailable()) {
                        try {
                            this.p2pOpenLatch = new CountDownLatch(1);
                            this.p2pManager.open();
                            // Waits without a time limit until onDeviceInfo or onOpenFailed counts
                            // down; group creation follows either way.
                            this.p2pOpenLatch.await();
                        } catch (InterruptedException e) {
                            ConnLog.error(TAG, "requestSwitchAsServer err:" + e.getMessage());
                        }
                    }

                    this.p2pManager.createGroupForClient(1, frequency, "" + lastP2pCreateTime);
                });
            }
        }
    }

    /**
     * For a "socket" message from the peer, the local transmitter prepares the socket for the
     * named service on the active session's device; other message types and malformed JSON only
     * reach the log.
     */
    @Override
    public void onReceiveMessageFromClient(String message, String msgType) {
        ConnLog.info(TAG, "onReceiveMessageFromClient:" + message + ", msgType:" + msgType);
        try {
            JSONObject object = new JSONObject(message);
            if (TextUtils.equals(msgType, "socket")) {
                String serviceId = object.getString("socket");
                if (transferApi != null) {
                    ConnectionSession p2pSession = connectionSessionMgr.getActiveSession();
                    if (p2pSession == null) {
                        ConnLog.info(TAG, "p2pSession is null");
                        return;
                    }
                    transferApi.preBuildSocket(p2pSession.getDeviceId(), serviceId);
                } else {
                    ConnLog.info(TAG, "onReceiveMessageFromClient  mTransferApi is null");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any pending connect requests are dropped when the user starts and finishes switching, and a
     * StatusEvent (0 switching, 1 complete) with the new user id is posted.
     */
    public void registerUserSwitchObserver() {
        try {
            getActivityManager().registerUserSwitchObserver(new UserSwitchObserver() {
                @Override
                public void onUserSwitchComplete(int newUserId) throws RemoteException {
                    super.onUserSwitchComplete(newUserId);
                    ConnLog.info(TAG, "onUserSwitchComplete:" + newUserId);
                    VivoConnectService.this.connectRequestQueue.clear();
                    EventBus.getDefault().post(new StatusEvent(1, newUserId));
                }

                @Override
                public void onUserSwitching(int newUserId, IRemoteCallback reply) throws RemoteException {
                    super.onUserSwitching(newUserId, reply);
                    ConnLog.info(TAG, "onUserSwitching:" + newUserId);
                    VivoConnectService.this.connectRequestQueue.clear();
                    EventBus.getDefault().post(new StatusEvent(0, newUserId));
                }
            }, "onObvezo");
        } catch (Exception e) {
            ConnLog.error(TAG, "registerUserSwitchObserver Exception " + e.getMessage());
        }
    }

    /**
     * For a "socket" message, the local side connects the socket for the named service on the IO
     * scheduler and only logs the outcome; nothing happens without a transmitter or an active
     * session.
     */
    @Override
    public void onReceiveMessageFromServer(String message, String msgType) {
        ConnLog.info(TAG, "onReceiveMessageFromServer:" + message + ", msgType:" + msgType);
        try {
            JSONObject object = new JSONObject(message);
            if (transferApi != null) {
                if (TextUtils.equals(msgType, "socket")) {
                    String serviceId = object.getString("socket");
                    ConnectionSession p2pSession = connectionSessionMgr.getActiveSession();
                    if (p2pSession == null) {
                        ConnLog.info(TAG, "p2pSession is null");
                        return;
                    }
                    ConnLog.info(TAG, "onReceiveMessageFromServer  >> jsonObject >> serviceId =" + serviceId);
                    transferApi.buildSocketOnSend(p2pSession.getDeviceId(), serviceId, 0, null).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(() -> ConnLog.info(TAG, "onReceiveMessageFromServer complete."),
                                    err -> ConnLog.error(TAG, "onReceiveMessageFromServer:" + err.getMessage()));
                }
            } else {
                ConnLog.info(TAG, "onReceiveMessageFromServer  >> mTransferApi >> is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every bind shares the same binder; EventBus registration is repeated here through the
     * idempotent helper.
     */
    @Override
    public IBinder onBind(Intent intent) {
        registerEventBus("onBind EventBus register");
        return clientBinder;
    }

    /**
     * Creates the two worker threads before any binder call can post to them, which the lifecycle
     * guarantees since onCreate runs before onBind. Then it applies the stored authorization:
     * agreed permission or an authorized app initialize the managers and write app_auth_status 1
     * and obvezo_auth_status 0, while an unauthorized app only writes obvezo_auth_status 1.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerEventBus("onCreate EventBus register");
        messageFactory = new ResponseMessageFactoryImpl();
        commandThread = new HandlerThread("CommandWorker");
        commandThread.start();
        commandHandler = new Handler(commandThread.getLooper());
        backgroundThread = new HandlerThread("BackgroundWorker");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        alarmManager = (AlarmManager) getSystemService("alarm");
        powerManager = (PowerManager) getSystemService("power");
        dialogManager = new ConnectDialogHelper();
        int appAuthStatus = Settings.Global.getInt(getContentResolver(), "app_auth_status", 0);
        int anInt = Settings.Global.getInt(getContentResolver(), "obvezo_permission_agreed", 0);
        ConnLog.info(TAG, "anInt=" + anInt + "appAuthStatus=" + appAuthStatus);
        if (anInt == 1) {
            initCreateData(1);
            if (appAuthStatus != 1) {
                Settings.Global.putInt(getContentResolver(), "app_auth_status", 1);
            }
            Settings.System.putInt(getContentResolver(), "obvezo_auth_status", 0);
            ConnLog.info(TAG, "app anInt AUTH  ok");
        } else if (appAuthStatus == 1) {
            ConnLog.info(TAG, "app AUTH ok");
            initCreateData(1);
            Settings.Global.putInt(getContentResolver(), "app_auth_status", 1);
            Settings.System.putInt(getContentResolver(), "obvezo_auth_status", 0);
        } else {
            ConnLog.info(TAG, "app is not  AUTH");
            Settings.System.putInt(getContentResolver(), "obvezo_auth_status", 1);
        }
        nightModeObserver = new NightModeObserver();
        // The observer's Handler is created on the main thread here and also watches descendant
        // URIs of the night-mode setting.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("vivo_nightmode_used"), true, nightModeObserver);
    }

    /**
     * Nulls commandHandler and quits both loopers, unregisters EventBus and every observer, and
     * clears the cipher device node; posts that were already queued still run before the command
     * looper quits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnLog.info(TAG, "onDestroy");
        commandHandler = null;
        commandThread.quitSafely();
        commandThread = null;
        backgroundThread.quitSafely();
        EventBus.getDefault().unregister(this);
        P2pObserver observer = this.p2pCallback;
        if (observer != null && p2pManager != null) {
            p2pManager.removeObserver(observer);
        }
        if (accountsListener != null) {
            BBKAccountManager.getInstance(App.getInstance()).unRegistBBKAccountsUpdateListener(accountsListener);
        }
        if (nightModeObserver != null) {
            getContentResolver().unregisterContentObserver(nightModeObserver);
        }
        if (switchObserverHandle != null) {
            switchObserverHandle.unregister(this);
        }
        ObveZoCipherManager.getInstance().clearDeviceNode();
    }

    /**
     * Binder entry points called on binder threads. Each one validates its input, answers through
     * the caller's Messenger with an empty, error or bundle message, and moves longer work onto
     * commandHandler.
     */
    public class ClientBinder extends IClient.Stub {
        final VivoConnectService service = VivoConnectService.this;
        public ClientBinder() {
        }

        @Override
        public void acceptConnection(Messenger messenger, String sd, String dd, IPayloadCallback callback) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                try {
                    VivoConnectService.this.registerBinder(Binder.getCallingPid(), sd, callback.asBinder());
                } catch (Exception e) {
                    ConnLog.info(TAG, "startAdvertising=" + e.getMessage());
                }

                VivoConnectService.this.handleAcceptConnection(messenger, callback, dd, sd);
            }
        }

        @Override
        public void acceptConnectionParames(Messenger messenger, String opt, IPayloadCallback callback) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "acceptConnectionParames opt " + opt);
                CommonOptions commonOptions = null;

                try {
                    commonOptions = JsonUtils.toCommonOptions(opt);
                } catch (Exception e) {
                    ConnLog.info(TAG, "acceptConnectionParames commonOptions error:" + e.getMessage());
                    return;
                }

                ConnLog.info(TAG, "commonOptions " + commonOptions.toString());
                String dd = commonOptions.getDeviceId();
                String sd = commonOptions.getServiceId();
                VivoConnectService.this.handleAcceptConnection(messenger, callback, dd, sd);
            }
        }

        @Override
        public void addAdvertisingConfig(Messenger messenger, String cfg) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
                if (scanner != null) {
                    ConnLog.info(TAG, "addAdvertisingConfig:" + cfg);
                    scanner.insertConfigJson(cfg);
                }
            }
        }

        @Override
        public void cancelTransmit(Messenger messenger, String td, long payloadId, String dd) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "cancelTransmit payloadId=" + payloadId + ", dd=" + dd + "td=" + td);
                if (VivoConnectService.this.transferApi != null) {
                    VivoConnectService.this.transferApi.cancelTransmit(dd, payloadId, true, 0L, td);

                    try {
                        messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    ConnLog.info(TAG, " cancelTransmit  mTransferApi  is  null");
                }
            }
        }

        @Override
        public void checkAppAuthorization(Messenger messenger) throws RemoteException {
            int anInt = Settings.Global.getInt(VivoConnectService.this.getContentResolver(), "obvezo_permission_agreed", 0);
            Bundle bundle;
            String conState;
            if (anInt == 1) {
                bundle = new Bundle();
                bundle.putBoolean("firstStartApp", true);
                messenger.send(VivoConnectService.this.messageFactory.createBundleMessage(bundle));
                conState = "checkAppAuthorization anInt  firstStartApp= ";
            } else {
                anInt = Settings.Global.getInt(VivoConnectService.this.getContentResolver(), "app_auth_status", 0);
                ConnLog.info(TAG, "checkAppAuthorization  iCheckAuthorizationCallbacks.size " + VivoConnectService.this.authCallbacks.size());
                bundle = new Bundle();
                if (anInt == 1) {
                    bundle.putBoolean("firstStartApp", true);
                } else {
                    bundle.putBoolean("firstStartApp", false);
                }

                ConnLog.info(TAG, "checkAppAuthorization  firstStartApp= " + anInt);
                messenger.send(VivoConnectService.this.messageFactory.createBundleMessage(bundle));
                conState = "checkAppAuthorization  end ";
            }
            ConnLog.info(TAG, conState);
        }

        @Override
        public void checkConnectInfo(Messenger messenger, ConnectInfoCallback connectInfoCallback) throws RemoteException {
            ConnLog.info(TAG, "checkConnectInfo " + connectInfoCallback);
            VivoConnectService.this.commandHandler.post(() -> {
                List<ConnectionSession> session = App.getInstance().getConnectionManager().listSessions();
                ConnLog.info(TAG, "checkConnectInfo " + (session));
                if (connectInfoCallback != null) {
                    try {
                        connectInfoCallback.onResult(session.size() > 0);
                        ConnLog.info(TAG, "checkConnectInfo onResult:" + (session.size() > 0));
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "checkConnectInfo e" + e.getMessage());
                    }
                }

            });
        }

        @Override
        public void checkSession(Messenger messenger, String dd, String sd, ICheckSessionCallback callback) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "checkSession sd=" + sd + ", dd=" + dd);
                ConnectionSession session = VivoConnectService.this.connectionSessionMgr.openSession(dd, sd);
                if (session != null && session.getDataAmount() == 1) {
                    ConnLog.info(TAG, "session is not null and dataAmount is LARGE.");
                    CheckSessionResult result = (new CheckSessionResult.CheckSessionResultBuilder()).withQueryDeviceId(dd).withServiceId(sd).withSelfDeviceId(App.getInstance().getDeviceId_2()).withP2pChannelState(0).build();
                    ConnLog.info(TAG, "connection is not null. call onSessionChecked.");
                    callback.onSessionChecked(dd, JsonUtils.toJson(result));
                } else {
                    VivoConnectService.this.discoveryApi.checkSession(sd, dd, callback, null);
                }

                messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
            }
        }

        @Override
        public void connect(Messenger messenger, String name, String dd, String opt, IConnectionCallback callback) throws RemoteException {
            ConnLog.info(TAG, "connect dd=" + dd + ", opt=" + opt + ", callback=" + callback);
            ConnLog.info(TAG, "my dd=" + App.getInstance().getDeviceId_2());
            if (VivoConnectService.this.checkUserIdValid(messenger)) {
                if (VivoConnectService.this.checkArgumentsNotNull(messenger, new IllegalArgumentException("deviceId or Options cannot be null."), dd, opt)) {
                    ConnectOptions options = JsonUtils.toConnectOptions(opt);
                    if (VivoConnectService.this.checkChannelPreconditions(messenger, options.getConnectChannel(), 2)) {
                        if (VivoConnectService.this.bleBusy && options.getConnectChannel() == 0) {
                            ConnLog.info(TAG, "connect and wait otherUser use ble");

                            try {
                                messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(238, new IllegalStateException("BLE_BUSY and wait otherUser use ble.")));
                            } catch (RemoteException e) {
                                ConnLog.error(TAG, "messenger notify cipher node not ready err:" + e.getMessage());
                            }

                        } else {
                            // The wrapper is what later stages store and call, so the original
                            // callback is not used directly after this point.
                            IConnectionCallback wrapper = new ConnectCallbackWrapper(callback);
                            boolean isPadConnectPc = TextUtils.equals("com.vivo.pcsuite.SERVICE", options.getServiceId()) || TextUtils.equals("com.vivo.share.CONNECT_PC", options.getServiceId());
                            if (options.getConnectChannel() == 4 || isPadConnectPc || CipherUtils.checkCipherNodeReady(messenger)) {
                                VivoConnectService.this.checkExistSessionValid(options.getServiceId(), dd);
                                if (VivoConnectService.this.connectionSessionMgr.isSamePeer(dd, options.getServiceId())) {
                                    ConnectionResult result;
                                    ConnectionSession connectionSession = VivoConnectService.this.connectionSessionMgr.openSession(dd, options.getServiceId());
                                    int cs = 0;
                                    if (connectionSession != null) {
                                        cs = connectionSession.getConnectionState();
                                    }

                                    ConnLog.warn(TAG, "connect session already exist, state:" + cs + ", p2p state:" + VivoConnectService.this.p2pState);
                                    ConnLog.info(TAG, "exist session request time:" + CipherDateFormatter.format(connectionSession.getCreateTime()));
                                    if (cs == 8) {
                                        // Example: session in state 8 with requested data amount 1
                                        // while p2pState is 3 starts switchTransferLayer when
                                        // Wi-Fi is on, or reports 218 when it is off.
                                        if (options.getDataAmount() != 0 && (options.getDataAmount() != 1 || VivoConnectService.this.p2pState != 5)) {
                                            if (WifiUtils.isWifiEnable(App.getInstance())) {
                                                try {
                                                    this.switchTransferLayer(messenger, options.getServiceId(), dd, 1);
                                                } catch (RemoteException e) {
                                                    ConnLog.error(TAG, "switch transfer err:" + e.getMessage());
                                                }

                                                return;
                                            }

                                            result = new ConnectionResult(218);
                                        } else {
                                            result = new ConnectionResult(201);
                                        }
                                    } else {
                                        result = new ConnectionResult(202);
                                    }

                                    result.setDeviceId(dd);
                                    result.setServiceId(options.getServiceId());
                                    result.setSelfOpenId(OpenIdUtils.getOpenId());
                                    result.setSelfVivoNickName(OpenIdUtils.getUserName());
                                    result.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                                    if (App.getInstance().getCapabilityHelper().containsId(dd)) {
                                        result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(dd).getDeviceName());
                                    }

                                    try {
                                        wrapper.onConnectionResult(dd, JsonUtils.toJson(result));
                                    } catch (RemoteException e) {
                                        ConnLog.error(TAG, "connect err:" + e.getMessage());
                                    }
                                } else {
                                    // The pid is read here because Binder.getCallingPid identifies
                                    // the caller only on the binder thread, not later on the
                                    // command thread.
                                    int callingPid = Binder.getCallingPid();
                                    ConnectionRequest request = new ConnectionRequest(callingPid, messenger, name, dd, options.getServiceId(), opt, wrapper);
                                    VivoConnectService.this.saveConnectRequest(request);
                                    VivoConnectService.this.triggerConnect();
                                }
                            } else {
                                ConnLog.warn(TAG, "cipher node is not ready, do nothing");

                                try {
                                    messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(228, new IllegalStateException("local cipher node has not been ready yet.")));
                                } catch (RemoteException e) {
                                    ConnLog.error(TAG, "messenger notify cipher node not ready err:" + e.getMessage());
                                }

                            }
                        }
                    }
                }
            }
        }

        @Override
        public void disableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
                if (scanner != null) {
                    scanner.disableConfig(serviceId);
                }
            }
        }

        @Override
        public void disconnect(Messenger messenger, String sd, String dd) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "disconnect ss = " + sd + " deviceId = " + dd);
                VivoConnectService.this.handleDisconnect(messenger, dd, sd);
            }
        }

        @Override
        public void disconnectP2P(Messenger messenger, String sd, String dd) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                VivoConnectService.this.handleDisconnectP2p(messenger, sd, dd);
            }
        }

        @Override
        public void disconnectP2pParames(Messenger messenger, String opt) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "opt " + opt);
                CommonOptions commonOptions = null;

                try {
                    commonOptions = JsonUtils.toCommonOptions(opt);
                } catch (Exception e) {
                    ConnLog.info(TAG, "disconnectP2pParames commonOptions error:" + e.getMessage());
                    return;
                }

                String dd = commonOptions.getDeviceId();
                String sd = commonOptions.getServiceId();
                VivoConnectService.this.handleDisconnectP2p(messenger, sd, dd);
            }
        }

        @Override
        public void disconnectParames(Messenger messenger, String opt) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "disconnectParames opt " + opt);
                CommonOptions commonOptions = null;

                try {
                    commonOptions = JsonUtils.toCommonOptions(opt);
                } catch (Exception e) {
                    ConnLog.info(TAG, "disconnectParames commonOptions error:" + e.getMessage());
                    return;
                }

                ConnLog.info(TAG, "commonOptions " + commonOptions.toString());
                ConnLog.info(TAG, "disconnect invoked: " + commonOptions.getDeviceId());
                String sd = commonOptions.getServiceId();
                String dd = commonOptions.getDeviceId();
                VivoConnectService.this.handleDisconnect(messenger, dd, sd);
            }
        }

        @Override
        public void enableAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
                if (scanner != null) {
                    scanner.enableConfig(serviceId);
                }
            }
        }

        @Override
        public void getAdvertisingConfigByServiceID(Messenger messenger, String serviceId) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
                if (scanner != null) {
                    ServiceConfig config = scanner.getConfigForService(serviceId);
                    Gson gson = new Gson();
                    Bundle bundle = new Bundle();
                    bundle.putString(EXTRA_KEY, gson.toJson(config));
                    messenger.send(VivoConnectService.this.messageFactory.createBundleMessage(bundle));
                }
            }
        }

        @Override
        public void getDeviceId(Messenger messenger) throws RemoteException {
            ConnLog.debug(TAG, "enter getDeviceId");
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_KEY, App.getInstance().getDeviceId_2());
            messenger.send(VivoConnectService.this.messageFactory.createBundleMessage(bundle));
            ConnLog.debug(TAG, "getDeviceId end.");
        }

        @Override
        public void isAccountLogin(Messenger messenger) throws RemoteException {
            ConnLog.info(TAG, "isAccountLogin");
            boolean isAccountLogin = BBKAccountManager.getInstance(App.getInstance()).isLogin();
            ConnLog.info(TAG, "isLogin:" + isAccountLogin);
            boolean wifiEnable = WifiUtils.isWifiEnable(App.getInstance().getApplicationContext());
            boolean bluetoothEnabled = BluetoothUtils.isBluetoothEnabled();
            ConnLog.info(TAG, "isLogin:" + isAccountLogin + ", wifiEnable:" + wifiEnable + ", bleEnable:" + bluetoothEnabled);

            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_KEY, isAccountLogin && wifiEnable && bluetoothEnabled);
            messenger.send(VivoConnectService.this.messageFactory.createBundleMessage(bundle));
            ConnLog.info(TAG, "isAccountLogin end.");
        }

        @Override
        public void notifyUseBleConnect(Messenger messenger, boolean isUse) throws RemoteException {
            ConnLog.info(TAG, "useBleBleConnectInfo use = " + isUse);
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                Message message = null;
                if (!PhoneUtils.isVivoPad()) {
                    message = VivoConnectService.this.messageFactory.createErrorMessage(408, new RuntimeException("only support on tablet."));
                } else {
                    VivoConnectService.this.bleBusy = isUse;
                    if (isUse) {
                        Iterator<ConnectionSession> iterator = VivoConnectService.this.connectionSessionMgr.listSessions().iterator();

                        while (iterator.hasNext()) {
                            final ConnectionSession session = iterator.next();
                            if (session.getChannel() == 0) {
                                VivoConnectService.this.commandHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UseCaseSwitcher.getInstance().getBleUseCase().disconnectSession(session.getServiceId(), session.getDeviceId());
                                    }
                                });
                                break;
                            }
                        }

                        VivoConnectService.this.commandHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VivoConnectService.this.bleBusy = false;
                            }
                        }, 10000L);
                    }

                    message = VivoConnectService.this.messageFactory.createEmptyMessage();
                }

                messenger.send(message);
            }
        }

        @Override
        public void openAuthorization(Messenger messenger, CheckAuthorizationCallback iCheckAuthorizationCallback) throws RemoteException {
            int appAuthStatus = Settings.Global.getInt(VivoConnectService.this.getContentResolver(), "app_auth_status", 0);
            if (appAuthStatus != 1) {
                VivoConnectService.this.authCallbacks.put(Binder.getCallingPid(), iCheckAuthorizationCallback);
            }

            ConnLog.info(TAG, "openAuthorization  start size=" + VivoConnectService.this.authCallbacks.size());
            VivoConnectService.this.openAuthorizationDialog(iCheckAuthorizationCallback);
        }

        @Override
        public void rejectConnection(final Messenger messenger, final String sd, final String dd) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnectionSession connectionSession = VivoConnectService.this.connectionSessionMgr.openSession(dd, sd);
                if (connectionSession == null) {
                    ConnLog.error(VivoConnectService.TAG, "connectSessionNotExist.");

                    try {
                        messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(203, new RuntimeException("Connection session is null.")));
                    } catch (RemoteException e) {
                        ConnLog.error(VivoConnectService.TAG, "rejectConnection err:" + e.getMessage());
                    }
                    return;
                }

                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VivoConnectService.this.discoveryApi.removeSession(sd, dd);

                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                        } catch (RemoteException e) {
                            ConnLog.error(VivoConnectService.TAG, "rejectConnection onSuccess err:" + e.getMessage());
                        }

                    }
                });
            }
        }

        @Override
        public void rejectConnectionParamError(final Messenger messenger, final String opt) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "rejectConnectionParamError opt " + opt);
                CommonOptions commonOptions;

                try {
                    commonOptions = JsonUtils.toCommonOptions(opt);
                } catch (Exception e) {
                    ConnLog.info(TAG, "rejectConnectionParamError commonOptions error:" + e.getMessage());
                    return;
                }

                ConnLog.info(TAG, "commonOptions " + commonOptions.toString());
                String dd = commonOptions.getDeviceId();
                String sd = commonOptions.getServiceId();
                ConnectionSession connectionSession = VivoConnectService.this.connectionSessionMgr.openSession(dd, sd);
                if (connectionSession == null) {
                    ConnLog.error(VivoConnectService.TAG, "connectSessionNotExist.");

                    try {
                        messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(203, new RuntimeException("Connection session is null.")));
                    } catch (RemoteException e) {
                        ConnLog.error(VivoConnectService.TAG, "rejectConnection err:" + e.getMessage());
                    }
                }

                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConnLog.info(TAG, "rejectConnectionParamError post");
                        VivoConnectService.this.discoveryApi.setSessionMode(commonOptions.getServiceId(), commonOptions.getDeviceId(), commonOptions.getErrorCode().intValue());

                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                        } catch (RemoteException e) {
                            ConnLog.error(VivoConnectService.TAG, "rejectConnection onSuccess err:" + e.getMessage());
                        }

                    }
                });
                ConnLog.info(TAG, "rejectConnectionParamError end");
            }
        }

        @Override
        public void removeAdvertisingConfig(Messenger messenger, String serviceId) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ServiceScanner scanner = DeviceScanManager.getInstance().getServiceScanner();
                if (scanner != null) {
                    scanner.deleteConfig(serviceId);
                }
            }
        }

        @Override
        public void sendPayload(Messenger messenger, String dd, String sd, String json, int dataAmount, ParcelFileDescriptor[] pfdArr) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "sendPayload, dd:" + dd + ", payloadInfo:" + json + ", dataAmount=" + dataAmount);
                int errorCode = 0;
                RuntimeException errorException = null;
                if (VivoConnectService.this.connectionSessionMgr.isSamePeer(dd, sd)) {
                    ConnectionSession connectionSession = VivoConnectService.this.connectionSessionMgr.openSession(dd, sd);
                    if (dataAmount == -1) {
                        dataAmount = connectionSession.getDataAmount();
                    }

                    int channel = connectionSession.getChannel();
                    Payload payload = JsonUtils.toPayload(json);
                    payload.setDeviceId(dd);
                    payload.setServiceId(sd);
                    payload.setChannel(channel);
                    // Type 3 streams carry their file descriptors separately from the JSON, so
                    // they are attached here.
                    if (payload.getType() == 3) {
                        payload.asStream().setParcelFileDescriptors(pfdArr);
                    }

                    // Example: channel 1 with data amount 0 skips this branch and is sent over
                    // WLAN; channel 0 with data amount 2 returns with no reply.
                    if (dataAmount != 1 && channel != 1) {
                        if (dataAmount != 0) {
                            return;
                        }
                        if (payload.getType() == 1) {
                            if (VivoConnectService.this.discoveryApi == null) {
                                return;
                            }

                            ConnLog.info(TAG, "sendPayload via ble");
                            VivoConnectService.this.discoveryApi.dispatchRequest(payload);
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                            return;
                        }

                        ConnLog.warn(TAG, "When SMALL dataAmount is used, only supports sending bytes.");
                        errorCode = 306;
                        errorException = new IllegalStateException("Sending file is prohibit when DataAmount is SMALL.");
                    } else {
                        // Example: requested data amount 1 with the session still small (0) on
                        // channel 0 falls through to error 305.
                        if (channel == 1 || connectionSession.getDataAmount() == 1) {

                            // A send by the server side counts as activity, so the idle alarm for
                            // that device is cancelled.
                            if (VivoConnectService.this.idleTimeoutListener != null && connectionSession.isAsServer() && TextUtils.equals(dd, VivoConnectService.this.idleTimeoutListener.getDeviceId())) {
                                ConnLog.info(TAG, "remove idle timeout listener on send:" + String.valueOf(VivoConnectService.this.idleTimeoutListener));
                                VivoConnectService.this.cancelIdleTimer();
                            }

                            if (channel == 1) {
                                if (VivoConnectService.this.discoveryApi != null) {
                                    ConnLog.info(TAG, "sendPayload via wlan");
                                    VivoConnectService.this.discoveryApi.dispatchRequest(payload);
                                    messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                                }

                                return;
                            }

                            if (VivoConnectService.this.transferApi == null) {
                                return;
                            }

                            boolean socketExist = VivoConnectService.this.transferApi.isSocketExist(dd, sd);
                            ConnLog.info(TAG, "sendPayload via wifi p2p, channel on:" + socketExist);
                            // Without a socket the payload is queued in the transmitter and the
                            // client is answered at once; the build, or its queue entry, then
                            // makes sure the payload is sent once the socket is up.
                            if (!socketExist) {
                                ConnLog.info(TAG, "sendPayload socket not exist:" + sd + ", is building:" + VivoConnectService.this.socketBuilding);
                                VivoConnectService.this.transferApi.addPayload(payload);
                                messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                                if (!VivoConnectService.this.socketBuilding) {
                                    VivoConnectService.this.buildSocket(dd, sd);
                                    VivoConnectService.this.lastPendingSocket = new ConnectSessionInfo(dd, sd);
                                } else {
                                    ConnectSessionInfo info = new ConnectSessionInfo(dd, sd);
                                    // Only the most recently started build is compared, so a
                                    // repeated send for that pair while it builds is not queued
                                    // again.
                                    if (!info.equals(VivoConnectService.this.lastPendingSocket)) {
                                        VivoConnectService.this.pendingSocketQueue.add(info);
                                    }
                                }

                                return;
                            }

                            VivoConnectService.this.transferApi.addPayload(payload);
                            VivoConnectService.this.transferApi.triggerSendTask(dd, sd);
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                            return;
                        }

                        ConnLog.warn(TAG, "p2p connection for " + dd + " and " + sd + " has not been created yet.");
                        errorCode = 305;
                        errorException = new IllegalStateException("Connection for large data amount  has not been established yet.");
                    }
                } else {
                    ConnLog.warn(TAG, "Connection for " + dd + " and " + sd + " has not been created yet.");
                    errorCode = 304;
                    errorException = new IllegalStateException("Connection has not been established yet. Please call connect() first.");
                }

                messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(errorCode, errorException));
            }
        }

        @Override
        public void setAccountsUpdateCallback(Messenger messenger, IAccountsUpdateCallback iAccountsUpdateCallback) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                VivoConnectService.this.accountsCallbacks.put(Binder.getCallingPid(), iAccountsUpdateCallback);
            }
        }

        @Override
        public void setConnectionCallback(Messenger messenger, final String serviceId, IConnectionCallback callback) {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "setConnectionCallback sd  " + serviceId);
                final IConnectionCallback wrapper = new ConnectCallbackWrapper(callback);
                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConnectOptions connectOptions = null;

                        try {
                            connectOptions = JsonUtils.toConnectOptions(serviceId);
                        } catch (Exception e) {
                            connectOptions = (new ConnectOptions.ConnectOptionsBuilder()).withConnectChannel(0).withServiceId(serviceId).build();
                        }

                        ConnLog.info(TAG, "setConnectionCallback connectOptions  " + connectOptions);
                        UseCaseSwitcher.getInstance().addService(connectOptions.getConnectChannel(), connectOptions.getServiceId());
                        if (connectOptions.getConnectChannel() == 4 && PhoneUtils.isVivoPad()) {
                            VivoConnectService.this.connectionSessionMgr.replaceCallback(connectOptions.getServiceId(), wrapper);
                            UseCaseSwitcher.getInstance().getNfcUseCase().onConnectionChanged(connectOptions);
                        } else if (connectOptions.getConnectChannel() == 1 && !PhoneUtils.isVivoPad()) {
                            VivoConnectService.this.connectionSessionMgr.addCallback(connectOptions.getServiceId(), wrapper);
                        } else {
                            VivoConnectService.this.connectionSessionMgr.unregisterCallback(connectOptions.getServiceId(), wrapper);
                        }

                    }
                });
            }
        }

        @Override
        public void setConnectionCallbackParames(Messenger messenger, final String serviceId, IConnectionCallback callback) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.debug(TAG, "setConnectionCallback");
                final IConnectionCallback wrapper = new ConnectCallbackWrapper(callback);
                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ConnectOptions connectOptions = null;

                        try {
                            connectOptions = JsonUtils.toConnectOptions(serviceId);
                        } catch (Exception e) {
                            connectOptions = (new ConnectOptions.ConnectOptionsBuilder()).withConnectChannel(0).withServiceId(serviceId).build();
                        }

                        UseCaseSwitcher.getInstance().addService(connectOptions.getConnectChannel(), connectOptions.getServiceId());
                        if (connectOptions.getConnectChannel() == 4 && PhoneUtils.isVivoPad()) {
                            VivoConnectService.this.connectionSessionMgr.replaceCallback(connectOptions.getServiceId(), wrapper);
                            UseCaseSwitcher.getInstance().getNfcUseCase().onConnectionChanged(connectOptions);
                        } else {
                            VivoConnectService.this.connectionSessionMgr.unregisterCallback(connectOptions.getServiceId(), wrapper);
                        }

                    }
                });
            }
        }

        @Override
        public void showAccountLoginPrompt(Messenger messenger, String serviceId, IAccountLoginCallback callback) {
            ConnLog.info(TAG, "showAccountLoginPrompt, serviceID:" + serviceId + ", callback:" + callback);
            boolean isAccountLogin = BBKAccountManager.getInstance(App.getInstance()).isLogin();
            ConnLog.info(TAG, "isLogin:" + isAccountLogin);
            VivoConnectService.this.loginCallbacks.put(serviceId, callback);

            try {
                messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                ConnLog.info(TAG, "messenger has sent success");
            } catch (RemoteException e) {
                ConnLog.warn(TAG, "messenger send fiiled:" + e.toString());
            }

            try {
                VivoConnectService.this.showAccountLoginDialog(isAccountLogin);
            } catch (RemoteException e) {
                ConnLog.error(TAG, "showAccountLoginPromptDialog error:" + e.toString());
            }

        }

        @Override
        public void startAdvertising(final Messenger messenger, String name, final String serviceId, String opt, IConnectionCallback callback) {
            ConnLog.info(TAG, "startAdvertising, name=" + name + ", sd" + serviceId + ", opt=" + opt);
            ConnLog.info(TAG, "my dd=" + App.getInstance().getDeviceId_2());
            if (VivoConnectService.this.checkUserIdValid(messenger)) {
                try {
                    VivoConnectService.this.registerBinder(Binder.getCallingPid(), serviceId, callback.asBinder());
                } catch (Exception e) {
                    ConnLog.info(TAG, "startAdvertising=" + e.getMessage());
                }

                if (VivoConnectService.this.checkArgumentsNotNull(messenger, new Exception("Run time serviceId or opt is null"), serviceId, opt) && VivoConnectService.this.checkServiceIdValid(messenger, serviceId, new IllegalArgumentException("Service id is invalid."))) {
                    final AdvertiseOptions options = JsonUtils.toAdvertiseOptions(opt);
                    ConnLog.info(TAG, "options permanent:" + options.isPermanent());
                    if (VivoConnectService.this.checkChannelPreconditions(messenger, options.getAdvertiseChannel(), 0)) {
                        if (options.isScreenOffEnable() || VivoConnectService.this.checkScreenOn(messenger)) {
                            final IConnectionCallback wrapper = new ConnectCallbackWrapper(callback);
                            final int callingPid = Binder.getCallingPid();
                            ConnLog.info(TAG, "startAdvertising, options:" + options);
                            VivoConnectService.this.commandHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int errorCode = VivoConnectService.this.advertiseSessionMgr.startAdvertising(callingPid, serviceId, name, options);
                                    ConnLog.info(TAG, "add advertise session result:" + errorCode);
                                    // Channel 1 adds the callback; channel 2 calls addCallback and
                                    // then unregisterCallback; any other channel only calls
                                    // unregisterCallback.
                                    if (errorCode == 0) {
                                        if (options.getAdvertiseChannel() == 1) {
                                            VivoConnectService.this.connectionSessionMgr.addCallback(serviceId, wrapper);
                                        } else {
                                            if (2 == options.getAdvertiseChannel()) {
                                                VivoConnectService.this.connectionSessionMgr.addCallback(serviceId, wrapper);
                                            }

                                            VivoConnectService.this.connectionSessionMgr.unregisterCallback(serviceId, wrapper);
                                        }

                                        VivoConnectService.this.sendSimulationAdvertise(serviceId, options);
                                        VivoConnectService.this.discoveryApi.startAdvertisingOnChannel(VivoConnectService.this.advertiseSessionMgr.getPendingSessions(), options.getAdvertiseChannel(), new DiscoveryEngine.ResultCallback() {
                                            @Override
                                            public void onFailure(Throwable throwable) {
                                                try {
                                                    messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(101, throwable));
                                                } catch (RemoteException e) {
                                                    ConnLog.error(TAG, "startAdvertising onFailure:" + throwable.getMessage());
                                                }

                                            }

                                            @Override
                                            public void onSuccess() {
                                                try {
                                                    Message message;
                                                    // Success is confirmed only while the advertise
                                                    // session is still registered, for example when no
                                                    // timeout has removed it yet; otherwise 101 is sent.
                                                    if (VivoConnectService.this.advertiseSessionMgr.getSession(serviceId) != null) {
                                                        ConnLog.info(TAG, "startAdvertising, onSuccess");
                                                        message = VivoConnectService.this.messageFactory.createEmptyMessage();
                                                    } else {
                                                        message = VivoConnectService.this.messageFactory.createErrorMessage(101, new RuntimeException("Start Udp broadcast failed."));
                                                    }

                                                    messenger.send(message);
                                                } catch (RemoteException e) {
                                                    ConnLog.error(TAG, "startAdvertising:" + e.toString());
                                                }

                                            }
                                        }, options.getAdvertiseType() == 0 ? 0 : 1);
                                    } else {
                                        try {
                                            // Result 3 from the session manager is a conflict on
                                            // the same service id (104); any other nonzero result
                                            // gives 105.
                                            if (errorCode == 3) {
                                                messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(104, new RuntimeException("Advertise conflict because of same service ID.")));
                                            } else {
                                                messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(105, new RuntimeException("Add advertise session failed.")));
                                            }
                                        } catch (RemoteException e) {
                                            ConnLog.error(TAG, "Add ad session failed:" + e.getMessage());
                                        }
                                    }

                                }
                            });
                            // The timeout is in milliseconds, added to elapsedRealtime with type 2
                            // (ELAPSED_REALTIME_WAKEUP); the listener is stored per service and
                            // stops advertising on the command thread.
                            long advertisingTimeout = options.getTimeOut();
                            if (advertisingTimeout > 0L) {
                                AlarmManager.OnAlarmListener advTimeoutListener = new AlarmManager.OnAlarmListener() {
                                    @Override
                                    public void onAlarm() {
                                        ConnLog.info(TAG, "removed advertiseListener:" + VivoConnectService.this.advertiseSessionMgr.getAlarm(serviceId));
                                        VivoConnectService.this.discoveryApi.stopAdvertising(serviceId);
                                        ConnLog.info(TAG, "===广播超时，停止广播===" + serviceId + ", timeout listener:" + this);
                                    }
                                };
                                VivoConnectService.this.advertiseSessionMgr.scheduleAlarm(serviceId, advTimeoutListener);
                                ConnLog.info(TAG, "add advTimeoutListener:" + advTimeoutListener);
                                VivoConnectService.this.alarmManager.set(2, SystemClock.elapsedRealtime() + advertisingTimeout, "advertiseTimeOut", advTimeoutListener, VivoConnectService.this.commandHandler);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void startOriginalAdvertising(final Messenger messenger, final String serviceId, AdvertiseSettings advertiseSettings, AdvertiseData advertiseData, AdvertiseData advertiseData1, IAdvertiseCallback iStartOriginalBleAdvertiseCallback) {
            ConnLog.info(TAG, "startOriginalAdvertising, settings:" + advertiseSettings + ", serviceId:" + serviceId + ", advertiseData:" + advertiseData + ", scanResponse:" + advertiseData1 + ", callback:" + iStartOriginalBleAdvertiseCallback);
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                final IAdvertiseCallback callback = iStartOriginalBleAdvertiseCallback;
                AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
                    @Override
                    public void onStartFailure(int errorCode) {
                        super.onStartFailure(errorCode);
                        ConnLog.error(TAG, "onStartFailure for:" + serviceId);

                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(101, new IllegalStateException("start advertising failed:" + errorCode)));
                        } catch (Exception e) {
                            ConnLog.error(TAG, "startOriginalAdvertising onFailure:" + e.getMessage());
                        }

                        try {
                            callback.onFailure(errorCode);
                        } catch (Exception e) {
                            ConnLog.error(TAG, "call onStartFailure error:" + e.toString());
                        }

                    }

                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        super.onStartSuccess(settingsInEffect);
                        ConnLog.info(TAG, "onStartSuccess for:" + serviceId);
                        VivoConnectService.this.advertiseSessionMgr.addCallback(serviceId, this);

                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "onStartSuccess messenger send failed:" + e.toString());
                        }

                        try {
                            callback.onSuccess(settingsInEffect);
                        } catch (Exception e) {
                            ConnLog.error(TAG, "call onStartSuccess error:" + e.toString());
                        }

                    }
                };
                VivoConnectService.this.commandHandler.post(() -> VivoConnectService.this.discoveryApi.startBleAdvertisingWithData(advertiseSettings, advertiseData, advertiseData1, advertiseCallback));
            }
        }

        @Override
        public void startScan(Messenger messenger, String serviceId, String opt, IScanCallback callback) {
            ConnLog.info(TAG, "startScan: " + serviceId + ", opt:" + opt + ", " + callback);
            if (VivoConnectService.this.checkUserIdValid(messenger)) {
                try {
                    VivoConnectService.this.registerBinder(Binder.getCallingPid(), serviceId, callback.asBinder());
                } catch (Exception e) {
                    ConnLog.info(TAG, "startAdvertising=" + e.getMessage());
                }

                if (VivoConnectService.this.checkScreenOn(messenger)) {
                    if (VivoConnectService.this.checkArgumentsNotNull(messenger, new IllegalArgumentException("serviceId or options cannot be null."), serviceId, opt)) {
                        if (VivoConnectService.this.checkServiceIdValid(messenger, serviceId, new IllegalArgumentException("Service id is invalid."))) {
                            ScanOptions options = JsonUtils.toScanOptions(opt);
                            if (VivoConnectService.this.checkChannelPreconditions(messenger, options.getScanChannel(), 1)) {
                                int callingPid = Binder.getCallingPid();
                                int scanChannel = options.getScanChannel();
                                ConnLog.info(TAG, "startScan, options:" + scanChannel);
                                VivoConnectService.this.commandHandler.post(new ScanTask(this, callingPid, serviceId, opt, callback, scanChannel, messenger, options));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void stopAdvertising(final Messenger messenger, final String serviceId) {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "stopAdvertising sd=" + serviceId);
                Binder.getCallingPid();
                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                        } catch (RemoteException e) {
                            ConnLog.info(TAG, "stopAdvertising messenger send message failed:" + e.toString());
                        }

                        VivoConnectService.this.discoveryApi.stopAdvertising(serviceId);
                        VivoConnectService.this.advertiseSessionMgr.getSession(serviceId);

                    }
                });
            }
        }

        @Override
        public void stopOriginalAdvertising(Messenger messenger, String serviceId) {
            ConnLog.info(TAG, "stopOriginalAdvertising, serviceId");
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                if (VivoConnectService.this.advertiseSessionMgr == null) {
                    ConnLog.warn(TAG, "mAdvertiseSessionMgr has not been inited");

                    try {
                        messenger.send(VivoConnectService.this.messageFactory.createErrorMessage(401, new Exception("Run time  No Authorization")));
                    } catch (Exception e) {
                        ConnLog.info(TAG, "stopOriginalAdvertising, messenger send failed:" + e.toString());
                    }

                } else {
                    AdvertiseCallback advertiseCallback = VivoConnectService.this.advertiseSessionMgr.takeCallback(serviceId);
                    ConnLog.info(TAG, "get advertise callback:" + advertiseCallback);

                    try {
                        messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                    } catch (Exception e) {
                        ConnLog.error(TAG, "stopOriginalAdvertising send failed::" + e.getMessage());
                    }

                    if (advertiseCallback == null) {
                        ConnLog.warn(TAG, "advertise for " + serviceId + " has not started yet.");
                    } else {
                        VivoConnectService.this.commandHandler.post(() -> VivoConnectService.this.discoveryApi.stopBleAdvertising(advertiseCallback));
                    }
                }
            }
        }

        @Override
        public void stopScan(final Messenger messenger, final String serviceId) {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                final int callingPid = Binder.getCallingPid();
                VivoConnectService.this.commandHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (VivoConnectService.this.scanSessionMgr.getSession(callingPid, serviceId) != null) {
                            AlarmManager.OnAlarmListener alarmListener = VivoConnectService.this.scanSessionMgr.removeAlarmListener(serviceId);
                            ConnLog.info(TAG, "removed scan timeout listener:" + alarmListener);
                            if (alarmListener != null) {
                                VivoConnectService.this.alarmManager.cancel(alarmListener);
                            }

                            VivoConnectService.this.scanSessionMgr.removeSession(serviceId);
                            ConnLog.info(TAG, "stopScan, size:" + VivoConnectService.this.scanSessionMgr.getAllSessions().size());
                            VivoConnectService.this.discoveryApi.updateDiscoverySessions(VivoConnectService.this.scanSessionMgr.getAllSessions());
                            VivoConnectService.this.discoveryApi.stopScan();
                        }

                    }
                });
            }
        }

        @Override
        public void switchTransferLayer(final Messenger messenger, final String serviceId, final String deviceId, int dataAmount) throws RemoteException {
            if (VivoConnectService.this.checkAuthorization(messenger)) {
                ConnLog.info(TAG, "switchTransferLayer sd=" + serviceId + ", td=" + deviceId + ", dataAmount=" + dataAmount);
                Message msg = null;
                if (dataAmount == 0) {
                    ConnLog.warn(TAG, "Currently does not support switch back to Ble.");
                    msg = VivoConnectService.this.messageFactory.createErrorMessage(308, new IllegalArgumentException("Currently does not support switch back to Ble."));
                } else {
                    final ConnectionSession session = VivoConnectService.this.connectionSessionMgr.openSession(deviceId, serviceId);
                    if (session == null) {
                        ConnLog.warn(TAG, "Connection for " + deviceId + " and " + serviceId + " has not been created yet.");
                        msg = VivoConnectService.this.messageFactory.createErrorMessage(304, new IllegalStateException("Connection has not been established yet. Please call connect() first."));
                    } else if (session.getConnectionState() == 11) {
                        ConnLog.warn(TAG, "The channel is switching...");
                        msg = VivoConnectService.this.messageFactory.createErrorMessage(309, new IllegalStateException("The channel is switching..."));
                    } else {
                        if (dataAmount != 1) {
                            return;
                        }

                        final ConnectionSession p2pSession = VivoConnectService.this.connectionSessionMgr.getActiveSession();
                        ConnLog.info(TAG, "p2p session is null:" + (p2pSession == null));
                        if (p2pSession != null) {
                            ConnLog.info(TAG, "p2pSession's dd=" + p2pSession.getDeviceId());
                            if (TextUtils.equals(p2pSession.getDeviceId(), deviceId)) {
                                ConnLog.info(TAG, "P2P connection has already been created with device:" + deviceId);
                                if (session.getDataAmount() == 1) {
                                    ConnLog.info(TAG, "dataAmount is already LARGE, call onConnectionSwitchSuccess directly");
                                    ConnectionStatus result = new ConnectionStatus();
                                    result.setStatus(0);
                                    result.setDeviceId(deviceId);
                                    result.setServiceId(serviceId);
                                    result.setDataAmount(1);
                                    session.getConnectCallback().onTransferLayerSwitched(deviceId, JsonUtils.toJson(result));
                                } else {
                                    session.setDataAmount(1);
                                    ConnLog.info(TAG, "change dataAmount to LARGE and call onConnectionSwitchSuccess directly");
                                    ConnectionStatus result = new ConnectionStatus();
                                    result.setStatus(0);
                                    result.setDeviceId(deviceId);
                                    result.setServiceId(serviceId);
                                    result.setDataAmount(1);
                                    session.getConnectCallback().onTransferLayerSwitched(deviceId, JsonUtils.toJson(result));
                                    // When the P2P link was made for another service on the same
                                    // device, the discovery layer is told that this session's
                                    // state changed as well.
                                    if (session != p2pSession) {
                                        ConnLog.info(TAG, "curSession != p2pSession, mDiscoveryApi.notifyRemoteCallSwitchP2pSuccess called.");
                                        VivoConnectService.this.discoveryApi.updateSessionState(serviceId, deviceId, session.isAsServer());
                                    }
                                }

                                messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                                return;
                            }
                        }

                        if (WifiUtils.isWifiEnable(App.getInstance())) {
                            VivoConnectService.this.disconnectWifiP2p();
                            // State 11 makes concurrent switch requests fail with 309;
                            // onChannelConnect sets the P2P session to 8 and removes the timeout
                            // runnable stored on the session.
                            session.setConnectionState(11);
                            Runnable timeoutRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    ConnLog.warn(TAG, "switch transfer timeout!");
                                    ConnectionStatus result = new ConnectionStatus();
                                    result.setDataAmount(1);
                                    result.setServiceId(serviceId);
                                    result.setDeviceId(deviceId);
                                    result.setStatus(221);
                                    if (session.getConnectCallback() != null) {
                                        ConnLog.info(TAG, "switch layer timeout, call onTransferLayerSwitched");

                                        try {
                                            session.getConnectCallback().onTransferLayerSwitched(deviceId, JsonUtils.toJson(result));
                                        } catch (RemoteException e) {
                                            ConnLog.error(TAG, "onTransferLayerSwitched error:" + e.toString());
                                        }
                                    }

                                }
                            };
                            session.setSwitchLayerTimeoutRunnable(timeoutRunnable);
                            VivoConnectService.this.commandHandler.postDelayed(timeoutRunnable, 10000L);
                            VivoConnectService.this.commandHandler.post(() -> {
                                ConnLog.info(TAG, "mDiscoveryApi.switchTransferLayer called.");
                                VivoConnectService.this.discoveryApi.updateConnectSession(serviceId, deviceId, dataAmount);
                            });
                            messenger.send(VivoConnectService.this.messageFactory.createEmptyMessage());
                            return;
                        }

                        ConnLog.error(TAG, "wifi disable.");
                        ConnectionStatus result = new ConnectionStatus();
                        result.setStatus(218);
                        result.setDeviceId(deviceId);
                        result.setServiceId(serviceId);
                        result.setDataAmount(dataAmount);
                        ConnectionSession currentSession = VivoConnectService.this.connectionSessionMgr.openSession(deviceId, serviceId);
                        ConnLog.info(TAG, "session.getConnectCallback() is null:" + (currentSession.getConnectCallback() == null));
                        if (currentSession.getConnectCallback() != null) {
                            currentSession.getConnectCallback().onTransferLayerSwitched(deviceId, JsonUtils.toJson(result));
                            ConnLog.info(TAG, "onTransferLayerSwitched called.");
                        }

                        msg = VivoConnectService.this.messageFactory.createErrorMessage(218, new IllegalStateException("WiFi is disabled."));
                    }
                }

                messenger.send(msg);
            }
        }
    }

    /**
     * Alarm that ends an idle P2P link for the session it was created for. It runs on the command
     * thread, so the disconnect blocks that thread for up to 5 s.
     */
    private class IdleTimeoutListener implements AlarmManager.OnAlarmListener {
        private String serviceId;
        private String deviceId;

        public IdleTimeoutListener(String sd, String dd) {
            this.serviceId = sd;
            this.deviceId = dd;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getServiceId() {
            return this.serviceId;
        }

        @Override
        public void onAlarm() {
            ConnLog.info(TAG, "p2p idle time out:" + VivoConnectService.this.idleDisconnectEnabled);
            if (VivoConnectService.this.idleDisconnectEnabled) {
                if (VivoConnectService.this.transferApi.isBusy()) {
                    ConnLog.info(TAG, "reset idle timeout listener on socket busy.");
                    VivoConnectService.this.cancelIdleTimer();
                    VivoConnectService.this.scheduleIdleTimer();
                } else {
                    ConnLog.info(TAG, "disconnect p2p cause p2p idle.");
                    if (VivoConnectService.this.isP2pWorking()) {
                        ConnLog.info(TAG, "P2P is working and set isP2pIdle true");
                        VivoConnectService.this.p2pIdleFlag = true;
                    }

                    VivoConnectService.this.disconnectWifiP2p();
                }
            }

        }
    }

    /**
     * Watches one client binder under a name; when it dies an IntStringEvent with its pid and name
     * is posted, which onProgressDied handles, and the record is dropped.
     */
    private final class BinderRecord implements IBinder.DeathRecipient {
        int pid;
        String name;
        IBinder binder;

        BinderRecord(int pid, String name, IBinder iBinder) {
            this.pid = pid;
            this.name = name;
            this.binder = iBinder;
        }

        private void linkDeath() throws RemoteException {
            this.binder.linkToDeath(this, 0);
        }

        public void unlinkDeath() {
            this.binder.unlinkToDeath(this, 0);
        }

        @Override
        public void binderDied() {
            // Runs on a binder thread; the event's 0 argument sits between the pid and the name as
            // the constructor takes them.
            synchronized (this.binder) {
                ConnLog.info(VivoConnectService.TAG, "binderDied:" + this.pid + "---" + this.name);
                EventBus.getDefault().post(new IntStringEvent(this.pid, 0, this.name));
                VivoConnectService.this.binderRecords.remove(this.name);
            }
        }
    }

    /**
     * Cache of the last successful P2P channel result, so the same link can be reported to other
     * services on that device; cleared by clearP2pState.
     */
    private static class P2pBean {
        String deviceId;
        ConnectionStatus transferInfo;
        ConnectionResult connectResult;

        P2pBean() {
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public void setConnectionResult(ConnectionResult connectResult) {
            this.connectResult = connectResult;
        }

        public void setTransferInfo(ConnectionStatus transferInfo) {
            this.transferInfo = transferInfo;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public ConnectionStatus getTransferInfo() {
            return this.transferInfo;
        }

        public ConnectionResult getConnectionResult() {
            return this.connectResult;
        }

        @Override
        public String toString() {
            return "P2Pbean{deviceId='" + this.deviceId + '\'' + '}';
        }
    }

    /**
     * When the night-mode setting changes while the dialog in accountDialog is showing, the dialog
     * is treated as rejected: callbacks get false and it is dismissed. Its Handler uses the looper
     * of the thread that constructs it, the main thread in onCreate.
     */
    private class NightModeObserver extends ContentObserver {
        public NightModeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (VivoConnectService.this.accountDialog != null && VivoConnectService.this.dialogManager.isShowing()) {
                VivoConnectService.this.onAuthorizationRejected();
            }

        }
    }

    /**
     * Immutable record of a created P2P group: network name, passphrase, frequency and whether a
     * switch is needed, built only in onGroupCreated.
     */
    static class WifiP2pGroupInfo {
        private final String networkName;
        private final String passphrase;
        private final int frequency;
        private final boolean needSwitch;

        private WifiP2pGroupInfo(String networkName, String passphrase, int frequency, boolean needSwitch) {
            this.networkName = networkName;
            this.passphrase = passphrase;
            this.frequency = frequency;
            this.needSwitch = needSwitch;
        }

        public int getFrequency() {
            return this.frequency;
        }

        public String getNetworkName() {
            return this.networkName;
        }

        public String getPassphrase() {
            return this.passphrase;
        }

        public boolean isNeedSwitch() {
            return this.needSwitch;
        }

        @Override
        public String toString() {
            return "WifiP2pGroupInfo{NetworkName='" + this.networkName + '\'' + ", passphrase='" + this.passphrase + '\'' + ", frequency=" + this.frequency + ", needSwitch=" + this.needSwitch + '}';
        }
    }
}
