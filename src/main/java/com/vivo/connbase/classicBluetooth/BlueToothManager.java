/*
 * Manages classic Bluetooth RFCOMM links as a process-wide singleton: it accepts incoming
 * connections on a background accept loop, opens outgoing ones through a single-threaded connect
 * queue, and turns each connected socket into a BrSession with its own read and write runnables.
 * Both paths end in manageConnectedSocket, which registers the session, starts writing at once,
 * and starts reading either directly (client) or after the connection limit strategy admits the
 * peer (server). Outgoing messages are routed by address to the session's WriteRunnable. Their
 * results come back through messageListener, which splits internal keys from those meant for the
 * external SessionListener. Static state ties the cancellable loading dialog to connect attempts
 * by sequence id, so a cancelled sequence suppresses the later connected notification on the
 * client path.
 */
package com.vivo.connbase.classicBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.Trace;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.connbase.App;
import com.vivo.connbase.R;
import com.vivo.obvezo.classicBluetooth.listener.OnConnectListener;
import com.vivo.obvezo.common.GlobalHandler;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.dialog.IDialogDelegate;
import com.vivo.connbase.nfc.NfcController;
import com.vivo.connbase.nfc.NfcHolder;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.easy.logger.EasyLog;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.vivo.handoff.core.auth.AuthChecker;
import com.vivo.handoff.core.bluetooth.BtConstants;
import com.vivo.handoff.core.bluetooth.UserSpaceManager;
import com.vivo.handoff.core.channel.CallbackRegistry;
import com.vivo.handoff.core.channel.ConnectCallback;
import com.vivo.handoff.core.channel.ReadRunnable;
import com.vivo.handoff.core.channel.WriteRunnable;
import com.vivo.handoff.core.device.BoundDeviceManager;
import com.vivo.handoff.core.dialog.DialogMessageHandler;
import com.vivo.handoff.core.io.IoUtils;
import com.vivo.handoff.core.listener.SessionCallback;
import com.vivo.handoff.core.listener.SessionListener;
import com.vivo.handoff.core.model.BrInfo;
import com.vivo.handoff.core.model.MessageFactory;
import com.vivo.handoff.core.request.RequestCallback;
import com.vivo.handoff.core.state.ConnectState;
import com.vivo.handoff.core.thread.NamedRunnable;
import com.vivo.handoff.core.util.MaskUtils;
import com.vivo.handoff.core.util.PrivacyUtils;
import com.vivo.handoff.core.util.ServerAvailability;
import com.vivo.handoff.core.util.TimeUtils;
import com.vivo.pcsuite.pcconnect.dataanalytics.DataAnalyticsWrapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BlueToothManager {
    private static final String TAG = "BlueToothManager";
    private static BlueToothManager instance;
    /**
     * Written in the synchronized startServer but read without the lock by onBluetoothStateChanged
     * and logAcceptThreadState, which volatile makes visible across threads.
     */
    private volatile AcceptThread acceptThread;

    /**
     * 连接等级
     */
    private static final int LEVEL_IMMEDIATE = 10;
    private static final int LEVEL_SHORT = 11;
    private static final int LEVEL_MEDIUM = 12;
    private static final int LEVEL_LONG = 13;
    /**
     * Holds the most recently created loading dialog; connect code on other threads dismisses it
     * when an attempt succeeds, fails or turns out to be unneeded.
     */
    private static IDialogDelegate dialogDelegate;
    /**
     * Runs read, write, accept and account-update work, each on its own pooled thread, so blocking
     * socket reads do not hold up each other.
     */
    private static ExecutorService cachedExecutor;
    /**
     * Runs ConnectRunnable instances one at a time, so a second connect request waits until the
     * blocking attempt ahead of it finishes, including its retry sleep and the socket setup done
     * on that thread.
     */
    private static ExecutorService singleExecutor;
    /**
     * Value of cancelSequenceId when no sequence is cancelled; the static initializer and
     * showConnectLoadingDialog both reset to it.
     */
    private static final long SEQUENCE_CANCELLED = -2L;
    /**
     * Sequence id given to sockets accepted as server, which have no connect request behind them.
     */
    private static final long SEQUENCE_NONE = -1L;
    /**
     * True once the user pressed the cancel button in the loading dialog; ConnectRunnable then
     * skips the error report and clears it again.
     */
    private static boolean cancelDialogShown = false;
    private static Handler mainHandler;
    /**
     * Sequence the user cancelled; a client socket that becomes ready with this id still gets its
     * session and callbacks, but the connected state is not sent to the listeners.
     */
    private static long cancelSequenceId;
    /**
     * Sequence id for which connectDeviceWithSequence shows no loading dialog; set through
     * setPhone2PhoneSequenceId and starting at -3.
     */
    private static long phone2PhoneSequenceId;
    private SessionManager sessionManager;
    private BlueToothManager.SocketCallback socketCallback;
    private OnConnectListener connectListener;
    /**
     * Outside observer of connect state and errors; connectListener forwards to it only when it is
     * set.
     */
    private OnConnectListener externalListener;
    private SessionListener messageListener;
    /**
     * Receives results of ordinary outgoing messages; messages whose key starts with #ble or #inn
     * bypass it.
     */
    private SessionListener sessionListener;
    private SessionCallback sessionCallback;

    /**
     * Builds the four internal callbacks that the accept loop, connect runnables and read/write
     * runnables report into, so outside code only sees the forwarded events.
     */
    private BlueToothManager() {
        this.socketCallback = new BlueToothManager.SocketCallback() {
            @Override
            public void onSocketReady(boolean asServer, BluetoothSocket socket) {
                // Server sockets carry SEQUENCE_NONE because no sequence started them.
                BlueToothManager.this.manageConnectedSocket(asServer, socket, SEQUENCE_NONE);
            }

            @Override
            public void onSocketReadyWithSequence(boolean asServer, BluetoothSocket socket, long sequenceId) {
                BlueToothManager.this.manageConnectedSocket(asServer, socket, sequenceId);
            }
        };
        this.connectListener = new OnConnectListener() {
            @Override
            public void onStateChanged(String address, @ConnectState int connectState) {
                // Advertising is refreshed before external listeners hear of the change, and even
                // when no external listener is set.
                BlueToothManager.this.notifySendSimuAdvertising(address, connectState);
                if (BlueToothManager.this.externalListener != null) {
                    BlueToothManager.this.externalListener.onStateChanged(address, connectState);
                }

            }

            @Override
            public void onError(String address, Exception exception, OnConnectListener.Source source) {
                if (BlueToothManager.this.externalListener != null) {
                    BlueToothManager.this.externalListener.onError(address, exception, source);
                }

            }
        };
        this.messageListener = new SessionListener() {
            @Override
            public void onSuccess(BtMessage message) {
                String key = message.getKey();
                // Keys with the #ble or #inn prefix belong to internal requests, so their result
                // goes to the callback stored on the message; sendInnerMessage adds the #inn
                // prefix.
                if (!TextUtils.isEmpty(key) && (key.startsWith("#ble") || key.startsWith("#inn"))) {
                    RequestCallback.Listener callback = message.getCallback();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (BlueToothManager.this.sessionListener != null) {
                    BlueToothManager.this.sessionListener.onSuccess(message);
                }

            }

            @Override
            public void onFailure(BtMessage message, Exception e) {
                String key = message.getKey();
                if (!TextUtils.isEmpty(key) && (key.startsWith("#ble") || key.startsWith("#inn"))) {
                    RequestCallback.Listener callback = message.getCallback();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                } else if (BlueToothManager.this.sessionListener != null) {
                    BlueToothManager.this.sessionListener.onFailure(message, e);
                }

            }
        };
        this.sessionCallback = new SessionCallback() {
            @Override
            public void onSuccess(String address, String s) {
                CallbackRegistry.dispatchSuccess(address, s);
            }

            @Override
            public void onFailure(String address, Exception e) {
                // Cancels what GlobalHandler holds under this address key before the failure is
                // dispatched to the registered callbacks.
                GlobalHandler.INSTANCE.cancel(address);
                CallbackRegistry.dispatchFailure(address, e);
            }
        };
        this.sessionManager = SessionManager.getInstance();
    }

    private static void showConnectionLimitToast() {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.connections_reached_upper_limit_toast), 1).show();
    }

    /**
     * Only a RefuseStrategy gets the toast; any other strategy that rejects stays silent. The
     * toast is posted to GlobalHandler rather than shown on the calling thread.
     */
    private static void showLimitToastIfNeeded(ILimitStrategyFactory.LimitStrategy limitStrategy) {
        if (limitStrategy instanceof ILimitStrategyFactory.RefuseStrategy) {
            GlobalHandler.INSTANCE.post(() -> {
                showConnectionLimitToast();
            });
        }

    }

    /**
     * Server-side counterpart of the client steps in manageConnectedSocket, run once the limit
     * strategy admits the peer: start reading, report the connected state, then fire the callbacks
     * waiting on this address and clear pending state.
     */
    private void onConnectReadReady(ReadRunnable readRunnable, String address) {
        cachedExecutor.execute(new NamedRunnable("BR_READ", readRunnable));
        this.connectListener.onStateChanged(address, 400);
        List<ConnectCallback> callbacks = this.sessionManager.getConnectCallbacks(address);
        if (callbacks.size() > 0) {
            for (ConnectCallback callback : callbacks) {
                if (callback != null) {
                    callback.onSucceed();
                }
            }
        }

        this.sessionManager.clearPending();
    }

    private void notifyConnectRefused(String address) {
        // Reported with Source.MANAGE, the same source used when socket setup itself fails.
        this.connectListener.onError(address, new RuntimeException("connection limit strategy refused"), OnConnectListener.Source.MANAGE);
    }

    /**
     * Used by the delayed close, where no caller could handle an exception, so failures are only
     * logged.
     */
    private static void closeSession(BrSession brSession) {
        try {
            EasyLog.e("BlueToothManager", "brSession closing..");
            brSession.close();
        } catch (Exception e) {
            EasyLog.e("BlueToothManager", "brSession.close", e);
        }

    }

    /**
     * Runs on cachedExecutor via onAccountUpdate. It does nothing unless the account logged out;
     * then it closes each session whose isPcConnect is true and leaves other devices connected.
     */
    private void closePcSessions(boolean accountLogout) {
        if (accountLogout) {
            for (BrSession brSession : this.sessionManager.getAllSessions()) {
                if (brSession.isPcConnect()) {
                    brSession.close();
                    EasyLog.i("BlueToothManager", "onAccountUpdate: pc device " + PrivacyUtils.maskAddress(brSession.getAddress()) + " closed!");
                }
            }
        }

    }

    /**
     * Only the negative button cancels. It records the sequence as cancelled in both this class
     * and NfcController, and marks the dialog as cancelled so a failed connect for it is not
     * reported as an error.
     */
    private static void onCancelDialogClicked(long value, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            EasyLog.i("BlueToothManager", "cancel dialog:");
            cancelDialogShown = true;
            cancelSequenceId = value;
            NfcController.getInstance().cancelSequence(value);
            Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.connect_cancel_show_txt), Toast.LENGTH_SHORT).show();
        }

    }

    private static void showConnectDialog(long value, boolean showing) {
        // Reset for each new dialog so a cancel from an earlier dialog does not silence errors of
        // this sequence.
        cancelDialogShown = false;
        // The Messenger carries button clicks back into this process, where the handler forwards
        // them with the sequence id captured here.
        Messenger messenger = new Messenger(new DialogMessageHandler((dialog, which) -> {
            onCancelDialogClicked(value, dialog, which);
        }));
        EasyLog.i("BlueToothManager", "show dialog:" + showing);
        // Dialog id 106 is the same id showConnectLoadingDialog checks with isShowing, so a second
        // request is skipped while this dialog is showing.
        dialogDelegate = IDialogDelegate.create(null, messenger, 106, -1);
        if (dialogDelegate != null) {
            dialogDelegate.createDialog();
        }

    }

    /**
     * Turns a connected socket into a live session. It is synchronized so that two sockets for the
     * same address, one accepted and one dialed, are not registered at the same time. An existing
     * session object is reused whatever its status, and its socket and runnables are replaced. Any
     * exception closes both streams and the socket and reports Source.MANAGE; failedAddress is
     * still null if reading the remote address itself failed.
     */
    private synchronized void manageConnectedSocket(boolean asServer, BluetoothSocket socket, long sequenceId) {
        EasyLog.i("BlueToothManager", "manageConnectedSocket:" + asServer);
        InputStream mmInStream = null;
        OutputStream mmOutStream = null;
        String failedAddress = null;

        try {
            String address = socket.getRemoteDevice().getAddress();
            failedAddress = address;
            BrSession brSession = this.sessionManager.getSession(address);
            if (brSession == null) {
                brSession = new BrSession(address);
                // The name falls back from the saved name to the stored BrInfo; if both are empty,
                // the session keeps that empty or null name.
                String name = SessionManager.getInstance().getSavedName(address);
                if (TextUtils.isEmpty(name)) {
                    BrInfo brInfo = NfcHolder.BrInfoStore.getInstance().getBrInfo(address);
                    if (brInfo != null) {
                        name = brInfo.getDeviceName();
                    }
                }

                brSession.setName(name);
                SessionManager.getInstance().saveDevice(brSession.getName(), brSession.getAddress());
                this.sessionManager.addSession(brSession);
            } else if (brSession.getStatus() == STATUS.CONNECTED) {
                EasyLog.i("BlueToothManager", "manageConnectedSocket：" + PrivacyUtils.maskAddress(address) + "is connected");
            } else {
                EasyLog.e("BlueToothManager", "uncleaned session：" + brSession);
            }

            // Repeats the save for reused sessions, which skipped the branch above; new sessions
            // are saved twice.
            if (brSession.getName() != null && brSession.getAddress() != null) {
                this.sessionManager.saveDevice(brSession.getName(), brSession.getAddress());
            }

            // The version is decided per address by ClassicBtTestConfig and stored inverted as the
            // session's new-version flag.
            boolean isOldVersion = ClassicBtTestConfig.getInstance().isOldVersion(address);
            brSession.setNewVersion(!isOldVersion);
            mmOutStream = socket.getOutputStream();
            WriteRunnable writeRunnable = new WriteRunnable(address, mmOutStream, this.messageListener);
            // The first message queued on every new link is built from
            // MessageFactory.create(false). It is written as soon as the write runnable starts,
            // before reading begins on either side.
            BtMessage message = BtMessage.builder().setKey(MessageFactory.create(false)).setAddress(address).build();
            writeRunnable.enqueue(message);
            cachedExecutor.execute(new NamedRunnable("BR_WRITE", writeRunnable));
            mmInStream = socket.getInputStream();
            ReadRunnable readRunnable = new ReadRunnable(address, mmInStream, this.sessionCallback);
            // The session is marked CONNECTED and owns the socket and both runnables before any
            // listener hears of it, so sendMessage can already reach it.
            brSession.setStatus(STATUS.CONNECTED);
            brSession.setSocket(socket);
            brSession.setReadRunnable(readRunnable);
            brSession.setWriteRunnable(writeRunnable);
            brSession.setAsServer(asServer);
            this.recordConnectedDevice(address);
            boolean dropImmediatelyForPc = false;
            // Server side: a bound PC never gets reading started. Any other peer goes through the
            // limit strategy, which either starts reading or closes the session and reports a
            // refusal.
            if (asServer) {
                dropImmediatelyForPc = this.isPcDevice(address);
                if (!dropImmediatelyForPc) {
                    // Reading starts only once the connection limit strategy lets this device in
                    ILimitStrategyFactory.LimitStrategy limitStrategy = ClassicBtTestConfig.getInstance().createStrategy(true, false, address, false, null);
                    limitStrategy.execute(() -> {
                        this.onConnectReadReady(readRunnable, address);
                    }, () -> {
                        this.closeDevice(address);
                        this.notifyConnectRefused(address);
                    });
                }
            }

            // The client side starts reading at once, with no limit check at this point.
            if (!asServer) {
                cachedExecutor.execute(new NamedRunnable("BR_READ", readRunnable));
                // Example: the user cancelled sequence 12345, so cancelSequenceId is 12345; when
                // the socket for 12345 arrives, the session is kept and the callbacks fire, but
                // state 400 is not sent.
                if (sequenceId != cancelSequenceId) {
                    EasyLog.i("BlueToothManager", "ConnectDeviceRunnable onSucceed and return this connect");
                    this.connectListener.onStateChanged(address, 400);
                }

                // Callbacks queued by connectDeviceInternal while the connect was in flight are
                // released here.
                List<ConnectCallback> callbacks = this.sessionManager.getConnectCallbacks(address);
                if (callbacks.size() > 0) {
                    for (ConnectCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onSucceed();
                        }
                    }
                }

                this.sessionManager.clearPending();
            } else if (dropImmediatelyForPc) {
                // Nothing is read from this device; the session is only kept until it is closed
                this.sessionManager.clearPending();
                BrSession sessionToClose = brSession;
                Runnable closeRunnable = () -> {
                    closeSession(sessionToClose);
                };
                // Closed after a 3000 ms delay and posted with the address as key, which is the
                // key sessionCallback.onFailure cancels with.
                GlobalHandler.INSTANCE.postDelayed(closeRunnable, address, 3000L);
            }
        } catch (Exception e) {
            EasyLog.e("BlueToothManager", "manageConnectedSocket", e);
            this.sessionManager.clearPending();
            this.connectListener.onError(failedAddress, e, OnConnectListener.Source.MANAGE);

            try {
                IoUtils.closeQuietly(mmInStream);
                IoUtils.closeQuietly(mmOutStream);
                IoUtils.closeQuietly(socket);
            } catch (Exception closeException) {
                EasyLog.e("BlueToothManager", "closeException", closeException);
            }

            EasyLog.i("BlueToothManager", "BlueToothManager ConnectedSocket error()", e);
        }
    }

    /**
     * Only state 400 triggers a simulated advertisement; failures are logged and never reach the
     * listener chain.
     */
    private void notifySendSimuAdvertising(String mac, @ConnectState int connectState) {
        EasyLog.i("BlueToothManager", "notifySendSimuAdvertising, mac:" + PrivacyUtils.maskAddress(mac) + ", connectState:" + connectState);
        if (400 == connectState) {
            try {
                App.getInstance().getDiscoveryApi().getAdvertiseManager().sendSimulationAdvertiseByBrIfNeed(mac, null);
            } catch (Exception e) {
                EasyLog.i("BlueToothManager", "notifySendSimuAdvertising:" + e);
            }
        }

    }

    /**
     * cancelSequenceId is reset before the check, so any earlier cancel stops applying even when
     * the existing dialog is kept. The dialog itself is created on the main looper.
     */
    private static void showConnectLoadingDialog(long sequenceId) {
        EasyLog.i("BlueToothManager", "showConnectLoadingDialog showing:" + sequenceId);
        boolean showing = IDialogDelegate.isShowing(106);
        cancelSequenceId = SEQUENCE_CANCELLED;
        if (!showing) {
            mainHandler.post(() -> {
                showConnectDialog(sequenceId, showing);
            });
        } else {
            EasyLog.i("BlueToothManager", "dialog showing:106");
        }

    }

    /**
     * Updates the stored record only for devices already known to BrInfoStore: for example, a
     * record with connected num 4 is saved with 5 and the current time. Unknown devices get no new
     * record.
     */
    private void recordConnectedDevice(String mac) {
        BrInfo brInfo = NfcHolder.BrInfoStore.getInstance().getBrInfo(mac);
        if (brInfo == null) {
            EasyLog.i("BlueToothManager", "brInfo is null , do nothing. " + PrivacyUtils.maskAddress(mac));
        } else {
            EasyLog.i("BlueToothManager", "mac:" + PrivacyUtils.maskAddress(mac) + ", connected device:" + brInfo.getDeviceName() + ", last connected time:" + TimeUtils.formatTime(brInfo.getLastConnectTime()) + ", connected num:" + brInfo.getConnectedNum());
            brInfo.setLastConnectTime(System.currentTimeMillis());
            brInfo.setConnectedNum(brInfo.getConnectedNum() + 1);
            NfcHolder.BrInfoStore.getInstance().saveBrInfo(brInfo);
        }

    }

    /**
     * Null callbacks are not stored.
     */
    private void addConnectCallback(String mac, ConnectCallback callback) {
        if (callback != null) {
            this.sessionManager.addCallback(mac, callback);
        }

    }

    /**
     * Validates the address before anything is reported. An empty or malformed address dismisses a
     * long-sequence dialog and throws, which connectDeviceInternal turns into callback.onFailure.
     * checkBluetoothAddress accepts only upper-case hex in the XX:XX:XX:XX:XX:XX form.
     */
    private void startConnect(String mac, long sequenceId) {
        if (TextUtils.isEmpty(mac)) {
            if (sequenceId > 10000L && dialogDelegate != null) {
                EasyLog.i("BlueToothManager", "brSession != null dismiss dialog");
                dialogDelegate.onDismissed();
            }

            throw new IllegalArgumentException("mac address is null or empty!");
        } else if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            if (sequenceId > 10000L && dialogDelegate != null) {
                EasyLog.i("BlueToothManager", "brSession != null dismiss dialog");
                dialogDelegate.onDismissed();
            }

            throw new IllegalArgumentException("mac address is not correct! make sure it's upper case!");
        } else {
            // State 100 is sent before the attempt is queued, so listeners see it even while an
            // earlier connect still holds singleExecutor.
            this.connectListener.onStateChanged(mac, 100);
            BlueToothManager.ConnectRunnable runnable = new BlueToothManager.ConnectRunnable(mac, sequenceId, this.socketCallback);
            runnable.setListener(this.connectListener);
            singleExecutor.execute(new NamedRunnable("BR_CONN", runnable));
        }
    }

    /**
     * Double-checked lazy creation under the class lock; the constructor also fetches the
     * SessionManager singleton.
     */
    public static BlueToothManager getInstance() {
        if (instance == null) {
            synchronized(BlueToothManager.class) {
                if (instance == null) {
                    instance = new BlueToothManager();
                }
            }
        }

        return instance;
    }

    /**
     * A device counts here when a bound device has exactly this mac (case-sensitive String.equals)
     * and device type 3. An empty address, a missing bound device manager or an empty list gives
     * false.
     */
    private boolean isPcDevice(String address) {
        BoundDeviceManager boundDeviceManager = ConnectCenterManager.getInstance().getBoundDeviceManager();
        boolean ret = false;
        if (!TextUtils.isEmpty(address) && boundDeviceManager != null) {
            List<BoundDevice> boundDevices = boundDeviceManager.getBoundDevices();
            EasyLog.d1101("BlueToothManager", "[isPcDevice] " + boundDevices);
            if (boundDevices != null && boundDevices.size() > 0) {
                for (BoundDevice boundDevice : boundDevices) {
                    if (address.equals(boundDevice.getMac()) && boundDevice.getDeviceType() == 3) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        EasyLog.i1101("BlueToothManager", "[isPcDevice] " + ret);
        return ret;
    }

    /**
     * Example: sequence 20000 shows the loading dialog unless 20000 was set through
     * setPhone2PhoneSequenceId; sequence 2000 never shows it. The test config is prepared for the
     * mac before connecting, and no callback is passed.
     */
    private void connectDeviceWithSequence(long sequenceId, String mac, BrSession.TRIGGER trigger) {
        EasyLog.i("BlueToothManager", "connectDevice Phone2PhoneSequenceId " + phone2PhoneSequenceId + ", sequenceId = " + sequenceId);
        if (sequenceId > 10000L && phone2PhoneSequenceId != sequenceId) {
            showConnectLoadingDialog(sequenceId);
        }

        ClassicBtTestConfig.getInstance().prepare(mac);
        this.connectDeviceInternal(mac, sequenceId, trigger, null);
    }

    /**
     * The close runs on cachedExecutor, so the caller returns before any session is closed.
     */
    public void onAccountUpdate(boolean accountLogout) {
        cachedExecutor.execute(() -> {
            this.closePcSessions(accountLogout);
        });
    }

    /**
     * Disabling stops the accept loop by closing its server socket, and stops NFC only when the
     * server is available. Enabling restarts the server under the same condition but starts NFC
     * regardless.
     */
    public void onBluetoothStateChanged(boolean enabled) {
        if (this.acceptThread != null && !enabled) {
            this.acceptThread.cancel();
        }

        if (!enabled) {
            if (ServerAvailability.isAvailable(App.getInstance())) {
                NfcHolder.getNfcManager().stop();
            }
        } else {
            if (ServerAvailability.isAvailable(App.getInstance())) {
                this.startServer();
            }
            NfcHolder.getNfcManager().start();
        }

    }

    public void logAcceptThreadState() {
        if (this.acceptThread != null) {
            EasyLog.i("BlueToothManager", "acceptThread isRunning:" + this.acceptThread.isRunning());
        } else {
            EasyLog.i("BlueToothManager", "acceptThread is Null");
        }

    }

    /**
     * Rebuilds the message with the #inn prefix, for example key abc becomes #innabc, so its
     * result goes to the message's own callback instead of sessionListener. Address, peer address,
     * payload and callback are carried over.
     */
    public void sendInnerMessage(BtMessage message) {
        BtMessage innerMessage = BtMessage.builder().setKey("#inn" + message.getKey()).setAddress(message.getAddress()).setPeerAddress(message.getPeerAddress()).setPayload(message.getPayload()).setCallback(message.getCallback()).build();
        this.sendMessage(innerMessage);
    }

    /**
     * Finds the session by address, then by peer address. If neither exists, every session and
     * pending entry is cleared and stale BrInfo dropped before the message fails through
     * messageListener. With a write runnable, the message is queued; the runnable is resubmitted
     * to cachedExecutor only when it is not already writing, otherwise the running writer picks it
     * up from the queue. Exceptions are logged and not reported to any callback.
     */
    public void sendMessage(BtMessage message) {
        try {
            String address = message.getAddress();
            String peerAddress = message.getPeerAddress();
            BrSession brSession = this.sessionManager.getSession(address);
            if (brSession == null) {
                brSession = this.sessionManager.getSession(peerAddress);
            }

            String messageString = message.toString();
            // Log text is cut to its first 999 characters when longer than 1000, for example a
            // 1500-character message logs 999, and the mask target is replaced by ***.
            EasyLog.i("BlueToothManager", "sendMessage：" + (messageString.length() > 1000 ? messageString.substring(0, 999) : messageString).replace(MaskUtils.getMaskTarget(), "***") + "\r\n brSession:" + brSession);
            if (brSession == null) {
                this.sessionManager.clearSessions();
                this.sessionManager.clearPending();
                NfcHolder.BrInfoStore.getInstance().clearStaleBrInfo();
                this.messageListener.onFailure(message, new RuntimeException("no session for this address"));
            } else if (brSession.getWriteRunnable() != null && brSession.getWriteRunnable().isWriting()) {
                brSession.getWriteRunnable().enqueue(message);
            } else if (brSession.getWriteRunnable() != null && !brSession.getWriteRunnable().isWriting()) {
                WriteRunnable writeRunnable = brSession.getWriteRunnable();
                writeRunnable.enqueue(message);
                cachedExecutor.execute(new NamedRunnable("BR_WRITE", writeRunnable));
            } else {
                EasyLog.i("BlueToothManager", "writeRunnable is null, writeRunnable = " + null);
            }
        } catch (Exception e) {
            EasyLog.i("BlueToothManager", "sendMessage exception:", e);
        }

    }

    public void registerSessionCallback(SessionCallback callback) {
        CallbackRegistry.register(callback);
    }

    public void setConnectListener(OnConnectListener connectListener) {
        this.externalListener = connectListener;
    }

    public void unregisterSessionCallback(SessionCallback callback) {
        CallbackRegistry.unregister(callback);
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    public void setPhone2PhoneSequenceId(long sequenceId) {
        phone2PhoneSequenceId = sequenceId;
    }

    /**
     * Does nothing without authorization. The accept thread is built once and resubmitted only
     * when not running, so repeated calls while it listens only log.
     */
    public synchronized void startServer() {
        if (!AuthChecker.isAuthorized()) {
            EasyLog.i("BlueToothManager", "bindServer no authorization");
        } else {
            try {
                EasyLog.i("BlueToothManager", "now asServer");
                if (this.acceptThread == null) {
                    this.acceptThread = new BlueToothManager.AcceptThread(this.socketCallback, this.connectListener);
                }

                if (!this.acceptThread.isRunning()) {
                    cachedExecutor.execute(new NamedRunnable("BR_ACCEPT", this.acceptThread));
                } else {
                    EasyLog.i("BlueToothManager", "server is already running");
                }
            } catch (Exception e) {
                EasyLog.i("BlueToothManager", "bindServer:", e);
            }

        }
    }

    /**
     * Removes the session from sessionManager before closing it, so sendMessage can no longer find
     * it; a missing session is only logged.
     */
    public void closeDevice(String mac) {
        EasyLog.i("BlueToothManager", "closeDevice blueTooth!");

        try {
            BrSession brSession = this.sessionManager.removeSession(mac);
            if (brSession != null) {
                brSession.close();
            } else {
                EasyLog.e("BlueToothManager", "remove session, brSession is null");
            }
        } catch (Exception e) {
            EasyLog.e("BlueToothManager", "closeDevice", e);
        }

    }

    /**
     * A device that already has a session skips the limit strategy. Otherwise the strategy
     * decides: admitted requests continue with the loading dialog and connect, and refused ones
     * may show the limit toast.
     */
    public synchronized void connectDevice(String mac, long sequenceId, BrSession.TRIGGER trigger) {
        if (SessionManager.getInstance().getSession(mac) != null) {
            this.connectDeviceInternal(mac, sequenceId, trigger, null);
        } else {
            ILimitStrategyFactory.LimitStrategy limitStrategy = ClassicBtTestConfig.getInstance().createStrategy(false, true, mac, false, null);
            limitStrategy.execute(() -> {
                this.connectDeviceWithSequence(sequenceId, mac, trigger);
            }, () -> {
                showLimitToastIfNeeded(limitStrategy);
            });
        }
    }

    /**
     * An existing session gets the trigger added. If it is not yet connected or its socket
     * dropped, the callback is queued until manageConnectedSocket completes; when connected, an
     * NFC trigger repeats state 400 and a BLE trigger succeeds its callback right away. A missing
     * session is created as a FREE client session and registered before startConnect, so
     * ConnectRunnable can remove it and read its trigger on failure. Any exception, including a
     * bad address, goes to callback.onFailure.
     */
    public synchronized void connectDeviceInternal(String mac, long sequenceId, BrSession.TRIGGER trigger, ConnectCallback callback) {
        try {
            BrSession brSession = this.sessionManager.getSession(mac);
            EasyLog.i("BlueToothManager", "connectDevice mac = " + PrivacyUtils.maskAddress(mac) + "sequenceId:" + sequenceId + ", brSession = " + brSession);
            if (brSession != null) {
                brSession.addTrigger(trigger);
                BluetoothSocket mSocket = brSession.getSocket();
                EasyLog.i("BlueToothManager", "mSocket.getRemoteDevice() = " + PrivacyUtils.maskAddress(mSocket == null ? brSession.getAddress() : mSocket.getRemoteDevice().getAddress()));
                // Parsed as "not CONNECTED, or a socket that exists but is no longer connected"; a
                // CONNECTED session without a socket counts as connected.
                if (brSession.getStatus() != STATUS.CONNECTED || mSocket != null && !mSocket.isConnected()) {
                    this.addConnectCallback(mac, callback);
                } else {
                    if (BrSession.TRIGGER.NFC == trigger && this.connectListener != null) {
                        this.connectListener.onStateChanged(mac, 400);
                    }

                    if (BrSession.TRIGGER.BLE == trigger && callback != null) {
                        callback.onSucceed();
                    }
                }

                if (sequenceId > 10000L && dialogDelegate != null) {
                    EasyLog.i("BlueToothManager", "brSession != null dismiss dialog");
                    dialogDelegate.onDismissed();
                }
            } else {
                brSession = new BrSession(mac);
                brSession.addTrigger(trigger);
                brSession.setAsServer(false);
                brSession.setStatus(STATUS.FREE);
                BrInfo brInfo = NfcHolder.BrInfoStore.getInstance().getBrInfo(mac);
                if (brInfo != null) {
                    brSession.setName(brInfo.getDeviceName());
                    SessionManager.getInstance().saveDevice(brSession.getName(), brSession.getAddress());
                }

                this.sessionManager.addSession(brSession);
                this.addConnectCallback(mac, callback);
                this.startConnect(mac, sequenceId);
            }
        } catch (Exception e) {
            EasyLog.i("BlueToothManager", "connectDevice Exception", e);
            if (callback != null) {
                callback.onFailure(e);
            }
        }

    }

    public boolean isVivoPad() {
        return PhoneUtils.isVivoPad();
    }

    static {
        // Created once per class load and shared by every caller; mainHandler targets the main
        // looper, where showConnectDialog runs.
        cachedExecutor = Executors.newCachedThreadPool();
        singleExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        cancelSequenceId = SEQUENCE_CANCELLED;
        phone2PhoneSequenceId = -3L;
    }

    /**
     * Owns the RFCOMM server socket: run sets running and loops on accept, handing each socket to
     * socketCallback as a server socket. The running flag is both the loop condition and the guard
     * against a second concurrent run; cancel clears it and closes the server socket to break a
     * blocked accept.
     */
    private static class AcceptThread implements Runnable {
        private static final String SERVICE_NAME = "OBVEZO_NFC_BT_SERVICE";
        private static final long RETRY_DELAY_MS = 500L;
        /**
         * Limit on server socket creations per loop run; the count only permits calls 1 through 4.
         */
        private static final int MAX_RETRY = 5;
        private BluetoothAdapter mAdapter;
        private AtomicBoolean running = new AtomicBoolean(false);
        private BluetoothServerSocket serverSocket = null;
        private OnConnectListener listener;
        private BlueToothManager.SocketCallback socketCallback;
        private int mServerSocketRetryCount = 0;

        public AcceptThread(BlueToothManager.SocketCallback socketCallback, OnConnectListener connectListener) {
            this.socketCallback = socketCallback;
            this.listener = connectListener;
            this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        private void dispatchConnectFailed(String address, Exception e, OnConnectListener.Source source) {
            try {
                if (this.listener != null) {
                    this.listener.onError(address, e, source);
                }
            } catch (Exception dispatchException) {
                EasyLog.i("BlueToothManager", "dispatchOnConnectFailed:", dispatchException);
            }

        }

        /**
         * The retry count is reset per run, but the same count covers the first creation, retries
         * after exceptions and re-creation after a failed accept. Example: the first socket is
         * call 1, and three failed accepts use calls 2 to 4. A fourth failed accept makes call 5,
         * which returns null and clears running, so the loop ends.
         */
        private void runAcceptLoop() {
            BluetoothSocket socket = null;

            try {
                this.mServerSocketRetryCount = 0;
                if (!this.mAdapter.isEnabled()) {
                    return;
                }

                this.serverSocket = this.createServerSocket(this.mAdapter);
                // Also null when running was already cleared or the user check failed.
                if (this.serverSocket == null) {
                    this.dispatchConnectFailed(null, new Exception("BluetoothServerSocket is null."), OnConnectListener.Source.ACCEPT);
                    return;
                }

                while (this.running.get() && this.mAdapter.isEnabled()) {
                    socket = this.waitForAccept(this.serverSocket);
                    if (!this.running.get()) {
                        EasyLog.i("BlueToothManager", "AcceptThread isRunning = false");
                        break;
                    }

                    if (socket == null) {
                        // A null from waitForAccept with running still set is treated as a broken
                        // server socket, which is replaced before the failure is reported.
                        this.serverSocket.close();
                        this.serverSocket = this.createServerSocket(this.mAdapter);
                        this.dispatchConnectFailed(null, new Exception("BluetoothSocket is null."), OnConnectListener.Source.ACCEPT);
                    } else {
                        BluetoothDevice device = socket.getRemoteDevice();
                        EasyLog.i("BlueToothManager", "as server, local address:" + PrivacyUtils.maskAddress(this.mAdapter.getAddress()) + " remote address:" + PrivacyUtils.maskAddress(device.toString()));
                        Trace.beginSection("obvezo.bluetooth.accept");
                        this.handleAcceptedSocket(socket);
                        Trace.endSection();
                        // The socket now belongs to its session and must not be closed here
                        socket = null;
                    }
                }
            } catch (Exception e) {
                this.listener.onError(null, e, OnConnectListener.Source.ACCEPT);
                EasyLog.i("BlueToothManager", "AcceptThread Exception:", e);
            } finally {
                // Clearing running lets startServer resubmit this same object later.
                this.running.set(false);
                IoUtils.closeQuietly(this.serverSocket);
                IoUtils.closeQuietly(socket);
            }

        }

        private boolean handleAcceptedSocket(BluetoothSocket socket) {
            if (socket != null) {
                this.socketCallback.onSocketReady(true, socket);
                return true;
            } else {
                EasyLog.i("BlueToothManager", "getsocket failed socket = null");
                return false;
            }
        }

        @Nullable
        private BluetoothServerSocket createServerSocket(@NonNull BluetoothAdapter adapter) {
            ++this.mServerSocketRetryCount;
            boolean isMyUserId = UserSpaceManager.get().isCurrentUser();
            if (this.mAdapter.isEnabled() && isMyUserId && this.mServerSocketRetryCount < MAX_RETRY) {
                try {
                    return !this.running.get() ? null : adapter.listenUsingInsecureRfcommWithServiceRecord(SERVICE_NAME, BtConstants.SERVICE_UUID);
                } catch (Exception e) {
                    try {
                        EasyLog.e("BlueToothManager", "tryGetBtServiceSocket:", e);
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (Exception sleepException) {
                        EasyLog.e("BlueToothManager", "Thread sleep:", sleepException);
                    }

                    return this.mAdapter.isEnabled() ? this.createServerSocket(adapter) : null;
                }
            } else {
                EasyLog.e("BlueToothManager", "tryGetBtServiceSocket:isMyUserId = " + isMyUserId + ",mServerSocketRetryCount = " + this.mServerSocketRetryCount + ",isEnabled = " + this.mAdapter.isEnabled());
                this.running.set(false);
                return null;
            }
        }

        @Nullable
        private BluetoothSocket waitForAccept(@NonNull BluetoothServerSocket socket) {
            try {
                EasyLog.i("BlueToothManager", "waitBtAccept..");
                BluetoothSocket mmSocket = socket.accept();
                EasyLog.i("BlueToothManager", "waitBtAccept, client connect succeed:" + PrivacyUtils.maskAddress(mmSocket.getRemoteDevice().toString()));
                return mmSocket;
            } catch (Exception e) {
                EasyLog.e("BlueToothManager", "waitBtAccept:", e);
                return null;
            }
        }

        public boolean isRunning() {
            return this.running.get();
        }

        /**
         * Closing the server socket unblocks a pending accept, after which the loop sees running
         * false and ends.
         */
        public void cancel() {
            this.running.set(false);
            if (this.serverSocket != null) {
                IoUtils.closeQuietly(this.serverSocket);
            }

        }

        @Override
        public void run() {
            if (this.running.get()) {
                EasyLog.i("BlueToothManager", "bluetoothServerSocket is running");
            } else {
                this.running.set(true);
                this.runAcceptLoop();
            }
        }
    }

    /**
     * One outgoing connect attempt for an address, run on singleExecutor. It returns early if a
     * session is already connected, dials an insecure RFCOMM socket, and on success hands it to
     * socketCallback with its sequence id. Failures remove the session and report to either the
     * listener or the queued callbacks, depending on sequence id and trigger.
     */
    private static class ConnectRunnable implements Runnable {
        private int connectLevel;
        private SessionManager sessionManager;
        private AtomicBoolean connectFinished;
        private OnConnectListener listener;
        private BluetoothAdapter bluetoothAdapter;
        private long sequenceId;
        private SocketCallback socketCallback;
        private String address;
        public volatile STATUS state;

        public ConnectRunnable(String address, long sequenceId, SocketCallback socketCallback) {
            this.state = STATUS.FREE;
            this.connectFinished = new AtomicBoolean(true);
            this.connectLevel = -1;
            this.address = address;
            this.socketCallback = socketCallback;
            this.sequenceId = sequenceId;
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            this.sessionManager = SessionManager.getInstance();
        }

        /**
         * Maps the sequence id to a connect level for analytics: 0 gives LEVEL_IMMEDIATE (10),
         * 2000 gives LEVEL_SHORT (11), 10000 gives LEVEL_MEDIUM (12) and anything above 10000
         * gives LEVEL_LONG (13). Any other value, such as 5000, leaves the previous level, which
         * is -1 on a fresh runnable.
         */
        public int resolveConnectLevel(long sequenceId) {
            if (sequenceId == 0L) {
                this.connectLevel = LEVEL_IMMEDIATE;
            } else if (sequenceId == 2000L) {
                this.connectLevel = LEVEL_SHORT;
            } else if (sequenceId == 10000L) {
                this.connectLevel = LEVEL_MEDIUM;
            } else if (sequenceId > 10000L) {
                this.connectLevel = LEVEL_LONG;
            }

            return this.connectLevel;
        }

        public void setListener(OnConnectListener connectListener) {
            this.listener = connectListener;
        }

        @Override
        public void run() {
            try {
                EasyLog.i("BlueToothManager", "start connect: " + PrivacyUtils.maskAddress(this.address) + ", id=" + this.sequenceId);
                if (this.sessionManager.isAlreadyConnected(this.address)) {
                    EasyLog.i("BlueToothManager", "经典蓝牙连接成功了");
                    if (BlueToothManager.dialogDelegate != null) {
                        BlueToothManager.dialogDelegate.onDismissed();
                    }

                    return;
                }

                // Any nonzero sequence counts as NFC-started and earns one retry.
                boolean isNFCConnect = this.sequenceId != 0L;
                this.connectLevel = this.resolveConnectLevel(this.sequenceId);
                DataAnalyticsWrapper.brStartConnect(this.connectLevel);

                // At most two tries. Example: with sequence 20000, the first failure is swallowed
                // and the thread sleeps 2000 ms. It returns if the peer connected to us meanwhile,
                // else it tries again. A second failure, or any failure with sequence 0, is
                // rethrown to the outer handler.
                for(int attempt = 0; attempt < 2; ++attempt) {
                    try {
                        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(this.address);
                        BluetoothSocket socket = device.createInsecureRfcommSocketToServiceRecord(BtConstants.SERVICE_UUID);
                        this.listener.onStateChanged(this.address, 200);
                        EasyLog.i("BlueToothManager", "Client to connect: " + PrivacyUtils.maskAddress(device.getAddress()) + ", target:" + PrivacyUtils.maskAddress(this.address) + ", socket connect: " + socket.isConnected());
                        long socketSpeed = System.currentTimeMillis();
                        socket.connect();
                        long costTime = System.currentTimeMillis() - socketSpeed;
                        EasyLog.i("BlueToothManager", "as client, local add:" + PrivacyUtils.maskAddress(this.bluetoothAdapter.getAddress()) + " remote adr:" + PrivacyUtils.maskAddress(socket.getRemoteDevice().toString()));
                        if (BlueToothManager.dialogDelegate != null) {
                            BlueToothManager.dialogDelegate.onDismissed();
                        }

                        DataAnalyticsWrapper.brConnectSuccess(isNFCConnect ? "1" : "0", this.connectLevel, costTime);
                        // manageConnectedSocket runs synchronously on this connect thread, so the
                        // next queued connect waits until the session is fully set up.
                        this.socketCallback.onSocketReadyWithSequence(false, socket, this.sequenceId);
                        this.connectFinished.set(true);
                        return;
                    } catch (Exception e) {
                        boolean needThrow = !(isNFCConnect && attempt < 1);
                        EasyLog.i("BlueToothManager", "ConnectDeviceRunnable error0: isNeedthrow =" + needThrow + ",exception=" + e);
                        if (needThrow) {
                            throw e;
                        }

                        Thread.sleep(2000L);
                        if (this.sessionManager.isAlreadyConnected(this.address)) {
                            EasyLog.i("BlueToothManager", "被动连接成功了");
                            if (BlueToothManager.dialogDelegate != null) {
                                BlueToothManager.dialogDelegate.onDismissed();
                            }

                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Failure path: the session created by connectDeviceInternal is removed, and its
                // trigger and queued callbacks are read from the removed object.
                DataAnalyticsWrapper.brConnectFail(this.connectLevel, e.toString());
                this.sessionManager.clearPending();
                this.connectFinished.set(true);
                BrSession brSession = this.sessionManager.removeSession(this.address);
                EasyLog.e("BlueToothManager", "connectDevice error:" + PrivacyUtils.maskAddress(this.address), e);
                this.state = STATUS.FREE;
                BrSession.TRIGGER trigger = brSession != null ? brSession.getTrigger() : null;
                // Long NFC sequences report an error only if the user did not cancel the dialog;
                // for example, sequence 20000 with trigger NFC and no cancel reaches onError with
                // Source.CONNECT.
                if (this.sequenceId > 10000L && (trigger == BrSession.TRIGGER.NFC || trigger == BrSession.TRIGGER.NFC_AND_BLE) && this.listener != null && !BlueToothManager.cancelDialogShown) {
                    this.listener.onError(this.address, e, OnConnectListener.Source.CONNECT);
                }

                List<ConnectCallback> results = brSession != null ? brSession.drainConnectResults() : Collections.emptyList();
                // Short sequences started by BLE fail each drained callback instead; for example,
                // sequence 0 with trigger BLE and two queued callbacks calls onFailure on both. A
                // sequence above 10000 with trigger BLE alone reports to neither.
                if (this.sequenceId <= 10000L && (trigger == BrSession.TRIGGER.BLE || trigger == BrSession.TRIGGER.NFC_AND_BLE) && results.size() > 0) {
                    for (ConnectCallback callback : results) {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                }

                // The dialog is dismissed on each failure and the cancel flag reset, so the next
                // connect starts uncancelled.
                if (BlueToothManager.dialogDelegate != null) {
                    EasyLog.i("BlueToothManager", "cancelConnect  is true and return this connect");
                    BlueToothManager.dialogDelegate.onDismissed();
                    if (BlueToothManager.cancelDialogShown) {
                        BlueToothManager.cancelDialogShown = false;
                    }
                }
            }

        }
    }

    /**
     * CONNECTED is set by manageConnectedSocket and checked by connectDeviceInternal; FREE marks
     * new client sessions and a failed attempt.
     */
    public enum STATUS {
        DISCOVERING,
        CONNECTED,
        FREE
    }

    /**
     * Two entry points into manageConnectedSocket: onSocketReady for accepted sockets with no
     * sequence, and onSocketReadyWithSequence for dialed ones, so a cancelled sequence can be
     * recognised.
     */
    public interface SocketCallback {
        void onSocketReady(boolean asServer, BluetoothSocket socket);

        void onSocketReadyWithSequence(boolean asServer, BluetoothSocket socket, long sequenceId);
    }
}
