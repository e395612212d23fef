/*
 * Pairs the touched-tag info of the foreground app with the info of the peer device and passes
 * each pair to the NFC service notifier. A touch handled by onTagTouched, or by the sequence
 * listener on a pad, sets touchTime and calls the focus app's registered callback. That app
 * answers through SyncBinder.sync, or an empty scene is synced when the app has no registration.
 * syncFromFocusApp builds an NfcTouchedInfo, pairs it and sends it to the peer as JSON over
 * Bluetooth, while the peer's info arrives through the touched-info listener. otherTouchedInfo
 * holds the half of a pair that is still waiting.
 */
package com.vivo.connbase.nfc;

import com.vivo.obvezo.nfc.Scene;
import static com.vivo.connbase.nfc.ConnectState.STATE_CONNECTED;
import static com.vivo.connbase.nfc.ConnectState.STATE_DISCONNECTED;
import static com.vivo.connbase.nfc.ConnectState.STATE_FAILED;
import static com.vivo.connbase.nfc.ConnectState.STATE_NONE;
import static com.vivo.connbase.nfc.ConnectState.STATE_WAITING;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.obvezo.ISceneSync;
import com.vivo.obvezo.ITagTouchedCallback;
import com.vivo.connbase.R;
import com.vivo.connbase.bluetooth.BluetoothManager2;
import com.vivo.obvezo.bluetooth.TransferData2;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.discovery.UseCaseSwitcher;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ServiceScanner;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 此类用来收集所有场景的信息
 */
public class SceneSyncManager {
    private static final String TAG = "SceneSyncManager";
    private static SceneSyncManager instance;

    /**
     * Set by onTagTouched before its emptiness check, and later passed by localBtOn to
     * connectDevice as the target.
     */
    private String touchedPackage;
    private SyncBinder syncBinder = new SyncBinder();
    //各个模块的隔空触碰回调的缓存
    private HashMap<String, TagCallbackHolder> tagCallbacks;
    /**
     * Cleared on every notifyTagTouched, set by localBtOn, and forwarded as the last argument of
     * each notifier call.
     */
    private boolean secondCallback;
    //保存第一个设备的隔空触碰信息，等待第二个设备的信息
    private NfcTouchedInfo otherTouchedInfo;
    //当前连接状态
    private volatile int connectState;
    private Map<String, Integer> connectStates;
    /**
     * Sequence id of the current touch, stamped on local and error infos so
     * notifyDestinationIfNeed can tell touches apart. It stays 0 until the first touch.
     */
    private long touchTime;
    private final ServiceScanner serviceScanner;
    private boolean isVivoPad;
    private BluetoothAdapter bluetoothAdapter;
    private Handler mainHandler;
    private ConnectManager connectionManager;

    /**
     * Keeps one state per device id on a pad, otherwise a single shared state. On a pad, getState
     * needs setState for that id first, since a missing entry cannot unbox to int.
     */
    class ConnectStateStore {
        private volatile int state = STATE_NONE;
        private Map<String, Integer> deviceStates = new HashMap<>();

        public int getState(String deviceId) {
            return PhoneUtils.isVivoPad() ? deviceStates.get(deviceId) : state;
        }

        public void setState(String deviceId, int state) {
            if (PhoneUtils.isVivoPad()) {
                deviceStates.put(deviceId, state);
            } else {
               this.state = state;
            }
        }

        /**
         * Only clears the per-device map, so the single state used off the pad is left as it is.
         */
        public void removeState(String deviceId) {
            deviceStates.remove(deviceId);
        }
    }

    private SceneSyncManager() {
        connectState = STATE_NONE;
        connectStates = new HashMap<>();
        tagCallbacks = new HashMap<>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        touchTime = 0;
        isVivoPad = PhoneUtils.isVivoPad();
        connectionManager = App.getInstance().getConnectionManager();

        NfcDiscoveryUseCaseImpl useCase = UseCaseSwitcher.getInstance().getNfcUseCase();

        // Peer device infos go through the same pairing as local ones.
        NfcTouchedListener touchedInfoListener = new NfcTouchedListener() {
            @Override
            public void onTouchedInfo(NfcTouchedInfo nfcTouchedInfo) {
                ConnLog.info(TAG, "onReceive:" + nfcTouchedInfo);
                notifyDestinationIfNeed(nfcTouchedInfo);
            }
        };
        // Off the pad a touch only saves the supported flag and syncs nothing. On a pad the id
        // becomes touchTime before the focus app is asked.
        TouchListener touchListener = new TouchListener() {
            @Override
            public void onTouched(long id) {
                if (!PhoneUtils.isVivoPad()) {
                    ConnLog.info(TAG, "onNfcTouched..");
                    BtAutoConnectManager.AddressCache.getInstance().markSupported();
                    return;
                }
                touchTime = id;
                ConnLog.info(TAG, "IMultipleTouch.onTouch：" + id);
                notifyTagTouched();
            }
        };
        // A failed or disconnected state sends an error pair if a local info is waiting. On a pad,
        // a connect stops the Bluetooth retry loop and a disconnect starts it.
        ConnectStateListener connectStateListener = new ConnectStateListener() {
            @Override
            public void onConnectStateChanged(int state) {
                ConnLog.info(TAG, "onConnectStateChange:" + state);
                connectStates.put("TODO", state);
                connectState = state;
                if (state == STATE_FAILED || state == STATE_DISCONNECTED) {
                    notifyDestinationError(null);
                }
                if (PhoneUtils.isVivoPad() && state == STATE_CONNECTED) {
                    BtAutoConnectManager.getInstance().stopAutoConnect();
                } else if (PhoneUtils.isVivoPad() && state == STATE_DISCONNECTED){
                    BtAutoConnectManager.getInstance().startAutoConnect();
                }
            }
        };

        // Assigned before the listeners are registered, so no callback that reaches
        // notifyDestination can find this final field unset.
        serviceScanner = DeviceScanManager.getInstance().getServiceScanner();
        useCase.setNfcTouchedListener(touchedInfoListener);
        useCase.setSequenceListener(touchListener);
        useCase.setStateListener(connectStateListener);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Steps run in order and each one can end the sync. Off the pad, an active session shows a
     * toast. Bluetooth being off parks the info as waiting. A failed state sends an error pair.
     * Only after these is the info paired and sent to the peer. The sequence id is set before the
     * Bluetooth check so that a parked info carries it.
     */
    private synchronized void syncFromFocusApp(Scene scene) {
        if (showReconnectToast(scene.isTransferScene())) {
            ConnLog.info(TAG, "syncFromFocusApp:connecting or connected");
            return;
        }
        NfcTouchedInfo nfcTouchedInfo = SceneUtils.buildTouchedInfo(scene);
        nfcTouchedInfo.setSequenceId(touchTime);
        if (handleBluetoothOff(nfcTouchedInfo)) {
            return;
        }
        String json = JsonUtils.toJson(nfcTouchedInfo);
        ConnLog.info(TAG, "syncFromFocusApp:" + json);
        if (notifyDestinationError(nfcTouchedInfo)) {
            return;
        }
        notifyDestinationIfNeed(nfcTouchedInfo);
        BluetoothManager2.getInstance().sendMessage(new TransferData2(json));
    }

    /**
     * Calls back true at once when Bluetooth is on. Otherwise it listens for ACTION_STATE_CHANGED,
     * requests enable(), and calls back only when STATE_ON arrives. If enable() refuses, the
     * receiver is removed and the callback never runs.
     */
    private void setBluetoothEnable(Consumer<Boolean> callback) {
        ConnLog.info(TAG, "setBluetoothEnable");
        if (bluetoothAdapter.isEnabled()) {
            try {
                callback.accept(true);
            } catch (Throwable throwable) {
                ConnLog.error(TAG, "setBluetoothEnable: " + throwable.toString());
            }
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.contentEquals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    ConnLog.info(TAG, "onReceive: Bluetooth new state: " + state);
                    boolean enabled = state == BluetoothAdapter.STATE_ON;
                    // Intermediate states such as turning on keep the receiver registered; only on
                    // or off ends the wait.
                    if (enabled || state == BluetoothAdapter.STATE_OFF) {
                        App.getInstance().unregisterReceiver(this);
                    }
                    if (enabled) {
                        try {
                            callback.accept(enabled);
                        } catch (Throwable throwable) {
                            ConnLog.error(TAG, "setBluetoothEnable: " + throwable.toString());
                        }
                    }
                }
            }
        };

        // Registered before enable() so the STATE_ON broadcast cannot be missed.
        App.getInstance().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (!bluetoothAdapter.enable()) {
            try {
                App.getInstance().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                ConnLog.error(TAG, "setBluetoothEnable: " + e.toString());
            }
        }
    }

    /**
     * Returns whichever info has device type 0, checking the given info first and then the waiting
     * one. With info null and a waiting type-0 info, the waiting one is returned; if neither
     * qualifies, the result is null.
     */
    private NfcTouchedInfo pickLocalInfo(NfcTouchedInfo info) {
        NfcTouchedInfo localInfo = null;
        if (info != null && info.getDeviceType() == 0) {
            localInfo = info;
        } else if (otherTouchedInfo != null && otherTouchedInfo.getDeviceType() == 0) {
            localInfo = otherTouchedInfo;
        }
        return localInfo;
    }

    /**
     * Only none, disconnected and failed are recorded. onTagTouched records none so that an
     * earlier failure does not turn the new touch into an error pair.
     */
    private void recordState(String deviceId, @ConnectState int state) {
        if (state == STATE_DISCONNECTED || state == STATE_FAILED || state == STATE_NONE) {
            connectStates.put(deviceId, state);
            connectState = state;
        }
    }

    /**
     * Off the pad, looks for a session of the service that matches the scene type and has
     * connection state 8. If one exists, a toast is posted to the main thread and true makes the
     * caller skip the sync.
     */
    private boolean showReconnectToast(boolean isTransferScene) {
        ConnLog.info(TAG, "reConnectToast:" + isTransferScene + " " + isVivoPad);
        if (isVivoPad) {
            return false;
        }
        String serviceId = isTransferScene ? "com.vivo.share.ACCOUNT_SERVICE" : "com.vivo.cast.SERVICE";
        for (ConnectionSession session : connectionManager.listSessions()) {
            if (serviceId.equals(session.getServiceId())
                    && session != null && session.getConnectionState() == 8) {
                mainHandler.post(() -> Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.txt_connected_to_tablet), Toast.LENGTH_SHORT).show());
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the first info of a pair and notifies once a second, matching info arrives. A newer
     * info from the same device replaces the waiting one. If both sequence ids are non-zero and
     * differ, the larger id stays waiting: waiting 1500 with incoming 1200 keeps 1500, and waiting
     * 1000 with incoming 1500 keeps 1500. Otherwise, including when either id is 0, the pair is
     * sent and the waiting info is cleared.
     */
    private void notifyDestinationIfNeed(NfcTouchedInfo info) {
        synchronized (this) {
            NfcTouchedInfo otherNfcTouchedInfo = otherTouchedInfo;
            if (otherTouchedInfo == null) {
                ConnLog.info(TAG, "notifyDestinationIfNeed:otherNfcTouchedInfo == null");
                otherTouchedInfo = info;
                return;
            }
            long otherId = otherTouchedInfo.getSequenceId();
            long id = info.getSequenceId();
            ConnLog.info(TAG, "notifyDestinationIfNeed:" + info);
            if (otherTouchedInfo.getDeviceId().equals(info.getDeviceId())) {
                ConnLog.info(TAG, "notifyDestinationIfNeed:same device ID");
                otherTouchedInfo = info;
                return;
            }
            if (otherId != 0 && id != 0 && otherId != id) {
                ConnLog.info(TAG, "notifyDestinationIfNeed:SequenceId is not same");
                if (otherId > id) {
                    otherTouchedInfo = otherNfcTouchedInfo;
                } else {
                    otherTouchedInfo = info;
                }
                return;
            }
            notifyDestination(info, otherTouchedInfo);
        }
    }

    /**
     * Finds the foreground package from the top running task. An unregistered package gets an
     * empty scene synced directly; a registered one gets its remote onTouched callback.
     */
    private void notifyTagTouched() {
        ActivityManager manager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        String packageName = list.get(0).topActivity.getPackageName();
        secondCallback = false;
        if (!isNeedNotify(packageName)) {
            ConnLog.info(TAG, "notifyTagTouched:do not need to notify");
            syncEmptyScene(packageName);
            return;
        }
        try {
            TagCallbackHolder holder;
            // The map is read under its lock, but the remote call is made outside it, so a slow
            // callback does not block registrations.
            synchronized (tagCallbacks) {
                holder = tagCallbacks.get(packageName);
            }
            if (holder == null) {
                ConnLog.error(TAG, "notifyTagTouched:callback is null");
                return;
            }
            ConnLog.info(TAG, "notifyTagTouched:invoke onTouched");
            holder.callback.onTouched();
        } catch (RemoteException e) {
            ConnLog.error(TAG, e.toString());
        }
    }

    /**
     * With Bluetooth off, the info becomes the waiting one, the state becomes waiting, and the
     * notifier receives only that info. localBtOn later sends it once Bluetooth is on. Returning
     * true stops the sync.
     */
    private boolean handleBluetoothOff(NfcTouchedInfo info) {
        boolean bluetoothOff = !bluetoothAdapter.isEnabled();
        if (bluetoothOff) {
            otherTouchedInfo = info;
            String packageName = info.isTransferScene() ? "com.vivo.share" : "com.vivo.upnpserver";
            List<NfcTouchedInfo> infos = new ArrayList<>();
            infos.add(otherTouchedInfo);
            connectState = STATE_WAITING;
            serviceScanner.getNotifier().notifyNfcService(SceneUtils.getPackageName(packageName), infos, STATE_WAITING, false);
        }
        return bluetoothOff;
    }

    /**
     * Acts only after a failed or disconnected state. It pairs the local info with an empty info
     * stamped with touchTime and returns true, so the caller skips normal pairing. When called
     * from the state listener, info is null, so only a waiting type-0 info can be used.
     */
    private synchronized boolean notifyDestinationError(NfcTouchedInfo info) {
        if (connectState != STATE_FAILED && connectState != STATE_DISCONNECTED) {
            return false;
        }
        ConnLog.info(TAG, "notifyDestinationError");
        NfcTouchedInfo localInfo = pickLocalInfo(info);
        if (localInfo == null) {
            return false;
        }
        NfcTouchedInfo errorInfo = new NfcTouchedInfo.TouchedInfoBuilder().build();
        errorInfo.setSequenceId(touchTime);
        notifyDestination(localInfo, errorInfo);
        return true;
    }

    /**
     * Packages are registered in setTagTouchedCallback and removed when that app's binder dies.
     */
    private boolean isNeedNotify(String currentPackageName) {
        ConnLog.info(TAG, "isNeedNotify currentPackageName：" + currentPackageName);
        return SceneUtils.isRegistered(currentPackageName);
    }

    /**
     * The type-0 side gives its service id to the other; if neither is type 0, the first takes the
     * second's service id. Both infos sit in the list by reference, so the copied id reaches the
     * notifier. Clearing the waiting info at the end makes the next touch start a new pair.
     */
    private synchronized void notifyDestination(NfcTouchedInfo info, NfcTouchedInfo otherInfo) {
        List<NfcTouchedInfo> infos = new ArrayList<>();
        infos.add(info);
        infos.add(otherInfo);
        ConnLog.info(TAG, "notifyDestination:" + infos + ", mIsSecendCallback:" + secondCallback);
        //设备类型为0的一方提供服务ID并决定通知的包名
        NfcTouchedInfo localInfo;
        if (info.getDeviceType() == 0) {
            otherInfo.setServiceId(info.getServiceId());
            localInfo = info;
        } else {
            info.setServiceId(otherInfo.getServiceId());
            localInfo = otherInfo;
        }
        String packageName = localInfo.isTransferScene() ? "com.vivo.share" : "com.vivo.upnpserver";
        serviceScanner.getNotifier().notifyNfcService(SceneUtils.getPackageName(packageName), infos, connectState, secondCallback);
        // A second notifier call is made only when both infos share an open id.
        if (SceneUtils.isSameOpenId(info, otherInfo)) {
            serviceScanner.getNotifier().notifyNfcService(SceneUtils.getPackageName("TODO"), infos, connectState, secondCallback);
        }
        otherTouchedInfo = null;
    }

    public static SceneSyncManager getInstance() {
        if (instance == null) {
            synchronized (SceneSyncManager.class) {
                if (instance == null) {
                    instance = new SceneSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * A blank non-transfer scene with an empty extra goes through the same sync path. This way the
     * peer still gets this device's info when the foreground app has no registration.
     */
    private synchronized void syncEmptyScene(String packageName) {
        ConnLog.info(TAG, "syncEmptyScene");
        Scene scene = new Scene();
        scene.setTransferScene(false);
        scene.setPackageName(packageName);
        scene.setExtra("");
        syncFromFocusApp(scene);
    }

    public SyncBinder getSyncBinder() {
        return syncBinder;
    }

    /**
     * An empty id is stored but otherwise ignored. For any other id, the state resets to none and
     * touchTime becomes the current time in ms. A Bluetooth connect is tried with the id only if
     * Bluetooth is on, and then the focus app is asked for its scene.
     */
    public void onTagTouched(String serviceId) {
        touchedPackage = serviceId;
        if (!TextUtils.isEmpty(serviceId)) {
            recordState(serviceId, STATE_NONE);
            touchTime = System.currentTimeMillis();
            ConnLog.info(TAG, "notifyTagTouched：" + touchTime);
            if (bluetoothAdapter.isEnabled()) {
                BluetoothManager2.getInstance().connectDevice(serviceId, touchTime);
            } else {
                ConnLog.info(TAG, "Bluetooth is not enabled");
            }
            notifyTagTouched();
        }
    }

    /**
     * Binder interface handed out by getSyncBinder. Its methods run on the callers' binder threads
     * and share this manager's state.
     */
    class SyncBinder extends ISceneSync.Stub {

        private SyncBinder() {
        }

        @Override
        public void localBtOn(boolean success) throws RemoteException {
            secondCallback = success;
            if (success) {
                setBluetoothEnable(success1 -> {
                    if (success1) {
                        BluetoothManager2.getInstance().connectDevice(touchedPackage, touchTime);
                        String json = JsonUtils.toJson(otherTouchedInfo);
                        BluetoothManager2.getInstance().sendMessage(new TransferData2(json));
                    }
                });
            } else {
                otherTouchedInfo = null;
            }
        }

        @Override
        public void setTagTouchedCallback(String packageName, ITagTouchedCallback callback) throws RemoteException {
            ConnLog.info(TAG, "setTagTouchedCallback:" + packageName);
            if (!SceneUtils.isSharePackage(packageName)) {
                ConnLog.error(TAG, packageName + " not in white list.");
                return;
            }

            synchronized (tagCallbacks) {
                if (tagCallbacks.get(packageName) != null) {
                    tagCallbacks.get(packageName).unlinkToDeath2();
                }
                TagCallbackHolder holder = new TagCallbackHolder(packageName, callback);
                holder.linkToDeath2();
                tagCallbacks.put(packageName, holder);
                SceneUtils.addRegPackageName(packageName);
            }
        }

        @Override
        public void sync(Scene scene) throws RemoteException {
            ConnLog.info(TAG, "sync:" + scene);
            syncFromFocusApp(scene);
        }
    }

    /**
     * Ties one app's callback to its package. When that app's binder dies, the registration is
     * removed, and later touches on that package sync an empty scene.
     */
    private final class TagCallbackHolder implements IBinder.DeathRecipient {
        final ITagTouchedCallback callback;
        final String packageName;

        TagCallbackHolder(String packageName, ITagTouchedCallback callback) {
            this.callback = callback;
            this.packageName = packageName;
        }

        private void linkToDeath2() throws RemoteException {
            callback.asBinder().linkToDeath(this, 0);
        }

        public void unlinkToDeath2() {
            callback.asBinder().unlinkToDeath(this, 0);
        }

        @Override
        public void binderDied() {
            synchronized (tagCallbacks) {
                ConnLog.info(TAG, "binderDied:" + packageName);
                tagCallbacks.remove(packageName);
                SceneUtils.removeRegPackageName(packageName);
            }
        }
    }
}
