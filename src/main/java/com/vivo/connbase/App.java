/*
 * Application that sets up the connection service's shared managers in the main process and
 * forwards lifecycle events to registered components in other processes. In the main process,
 * onCreate stores the static instance, reads the device id and builds the advertise, discovery,
 * connect and cache managers. It then starts two services and registers a Bluetooth state receiver
 * that binds or releases the share-link service. It also starts a scan, sends a permission-guarded
 * startup broadcast and, on pads, enables the handoff settings activity. The getters return these
 * managers, so they stay null until main-process onCreate has run.
 */
package com.vivo.connbase;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.obvezo.ConnLog;

import com.vivo.obvezo.app.LifecycleManager;
import com.vivo.connbase.ipc.ActivityProcessSource;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.connbase.discovery.DiscoveryUseCaseWrapper;
import com.vivo.connbase.ble.discovery.AdvertiseSessionManagerImpl;
import com.vivo.connbase.ble.discovery.DiscoverySessionManagerImpl;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseOptions;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ServiceMappingManager;
import com.vivo.connbase.ble.model.SessionRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.connbase.connect.ConnectSessionManager;
import com.vivo.connbase.connect.ConnectStateManager;
import com.vivo.connbase.nfc.SceneSyncManager;
import com.vivo.connbase.nfc.SceneSyncService;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.handoff.HandoffApplication;
import com.vivo.handoff.setting.HandOffSetUIApplication;
import com.vivo.pcsuite.pcconnect.ShareLinkService;
import com.vivo.utils.ComponentUtils;
import com.vivo.utils.SystemHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class App extends Application {
    /**
     * Defines a flag that allows an intent to include the background registered receiver.
     */
    public static final int INCLUDE_BACKGROUND_FLAG = 0x01000000;
    private static final String TAG = "App";
    /**
     * Action of the broadcast sent once from main-process onCreate; it is sent with
     * STARTUP_PERMISSION, so only receivers holding that permission get it.
     */
    private static final String STARTUP_ACTION = "com.vivo.connbase.nfc.OBVEZO_STARTUP";
    private static final String STARTUP_PERMISSION = "com.vivo.connbase.permission.OBVEZO_STARTUP";

    private AdvertiseManager advertiser;
    private SessionRegistry sessionManager;
    private DiscoveryUseCaseWrapper discovery;
    private ConnectManager connectionManager;
    private DeviceCache capabilityHelper;
    private ConnectStateManager connectStateManager;
    private ServiceMappingManager scanState;
    /**
     * Read from shared prefs in onCreate and passed as the "deviceId" extra whenever bindShareLink
     * binds the share-link service.
     */
    private String deviceId;
    private RequestQueue hub;
    /**
     * Set only in main-process onCreate, so it stays null in every other process; the service
     * start, bind and stop calls in this class all go through it.
     */
    private static App instance;
    /**
     * Main-looper handler created lazily by registerBluetoothReceiver; bindShareLink posts to it
     * without a null check, so it must exist before any bind is scheduled.
     */
    private Handler handler;
    /**
     * Created and registered at most once; later calls to registerBluetoothReceiver reuse it
     * rather than registering a second receiver.
     */
    private BroadcastReceiver bluetoothStateReceiver;
    /**
     * True from onServiceConnected until stopShareLinkService clears it; stopPcconnectProcess uses
     * it to choose between unbinding and stopping the service.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    static {
        ConnLog.setTagPrefix("vConn_");
        // Logs at every level only when debug control is on; otherwise it logs at info level and
        // above.
        ConnLog.setLogLevel(ConnLog.isDebugControlEnabled() ? ConnLog.LEVEL_ALL : ConnLog.LEVEL_INFO);
        // init lifecycle manager
        LifecycleManager.getInstance().setProcessName("com.vivo.connbase");
        // Runs once when the class loads, before attachBaseContext, so the two callback classes
        // are registered under the same key before any dispatch call below.
        LifecycleManager.getInstance().registerCallback("com.vivo.handoff", HandoffApplication.class);
        LifecycleManager.getInstance().registerCallback("com.vivo.handoff", HandOffSetUIApplication.class);
    }

    // obvezo sharelink
    public ServiceConnection shareLinkConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Marks the bind as live, so a later Bluetooth-off unbinds instead of only stopping
            // the service.
            connected.set(true);
            ConnLog.info(TAG, "shareLinkConnection onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Stops the service and clears the connected flag, so a later Bluetooth-off goes
            // straight to stopShareLinkService rather than unbindService.
            stopShareLinkService();
            ConnLog.info(TAG, "shareLinkConnection onServiceConnected");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            ConnLog.info(TAG, "shareLinkConnection onBindingDied");
            stopShareLinkService();
        }
    };

    // get name of the process comes from
    private String getProcessName(Context context) {
        // Matches this process's pid against the running app processes and returns that entry's
        // name, or an empty string when no entry matches.
        int pid = android.os.Process.myPid(); //process number
        //get activity manager
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList
                = activityManager.getRunningAppProcesses();
        //obtain process info list by traversal
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
            if (appProcess.pid == pid) { //return correct process name
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Register bluetooth receiver
     */
    private void registerBluetoothReceiver() {
        // Every call schedules a bind at the end, even when the handler and receiver already
        // exist.
        if (handler == null) {
            handler = new Handler(getMainLooper());
        }
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    ConnLog.info(TAG, "bindShareLink onReceive state: " + state);
                    // STATE_ON schedules a bind and STATE_OFF releases the link. Transitional
                    // states, and a missing extra (read as ERROR), match neither branch and do
                    // nothing.
                    if (state == BluetoothAdapter.STATE_ON) {
                        // bind
                        bindShareLink();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        // Release connection
                        stopPcconnectProcess();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothStateReceiver, filter);
        }
        // The state-change broadcast only reports later changes, so this covers Bluetooth that is
        // already on when the receiver is registered.
        bindShareLink();
    }

    /**
     * Enable the handoff settings activity on vivo pads
     */
    private void openHandoffSettings() {
        // Only pads get the settings activity enabled; on other devices its enabled state is left
        // unchanged.
        if (PhoneUtils.isVivoPad()) {
            ComponentUtils.setComponentEnabled(this,
                    "com.vivo.handoff.setting.set.view.HandOffFirstLevelSettingActivity", true);
        }
    }

    /**
     * Returns null until main-process onCreate has set the instance, and always returns null in
     * other processes.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * Startup broadcast
     */
    private void sendStartupBroadcast() {
        // A send failure is logged and swallowed, so the rest of onCreate still runs.
        try {
            ConnLog.info(TAG, "obvezoStartUp..");
            Intent intent = new Intent();
            intent.setAction(STARTUP_ACTION);
            intent.addFlags(INCLUDE_BACKGROUND_FLAG);
            sendBroadcast(intent, STARTUP_PERMISSION);
        } catch (Exception e) {
            ConnLog.error(TAG, "obvezoStartUp:" + e.toString());
        }
    }

    /**
     * Binds the share link service after a short delay when Bluetooth is on and PC suite is installed
     */
    private void bindShareLink() {
        // The check runs 500 ms later on the main looper. It binds only if, at that moment, a
        // Bluetooth manager exists, its adapter is enabled and the PC suite package is installed.
        handler.postDelayed(() -> {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) App.this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null && bluetoothManager.getAdapter().isEnabled()
                    && SystemHelper.isPackageInstalled("com.vivo.pcsuite")) {
                ConnLog.info(TAG, "bindShareLink startBindShareLink");
                Intent intent = new Intent(App.getInstance(), ShareLinkService.class);
                intent.setAction("com.pcsuite.action");
                intent.putExtra("deviceId", deviceId);
                // BIND_AUTO_CREATE creates the service if it is not already running;
                // shareLinkConnection then sets the connected flag once the bind completes.
                App.getInstance().bindService(intent,
                        shareLinkConnection, Context.BIND_AUTO_CREATE);
            }
        }, 500);
    }

    private void stopPcconnectProcess() {
        try {
            // Unbinds when a connection was made and otherwise stops the service directly. If
            // unbinding throws, the catch block falls back to stopping the service.
            if (connected.get()) {
                getInstance().unbindService(shareLinkConnection);
            } else {
                stopShareLinkService();
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "stopPcconnectProcess e: " + e);
            stopShareLinkService();
        }
    }

    /**
     * Stops the share-link service with a "start_reason" extra of 2 and always clears the
     * connected flag, whether or not the service was running.
     */
    private void stopShareLinkService() {
        final Intent intent = new Intent(getInstance(), ShareLinkService.class);
        intent.setAction("com.pcsuite.action");
        intent.putExtra("start_reason", 2);
        getInstance().stopService(intent);
        connected.set(false);
    }

    public AdvertiseManager getAdvertiser() {
        return advertiser;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in every process and before onCreate, so the dispatch below reaches registered
        // components before any main-process check.
        ConnLog.info(TAG, "attachBaseContext getCurrentProcessName:" + getProcessName(this));
        // dispatch attachBaseContext to components
        LifecycleManager.getInstance().dispatchAttachBaseContext(base);
    }

    public ConnectManager getConnectionManager() {
        return connectionManager;
    }

    public ConnectStateManager getConnectStateManager() {
        return connectStateManager;
    }

    public DeviceCache getCapabilityHelper() {
        return capabilityHelper;
    }

    public String getDeviceId_2() {
        return deviceId;
    }

    public DiscoveryUseCaseWrapper getDiscovery() {
        return discovery;
    }

    public SessionRegistry getSessionManager() {
        return sessionManager;
    }

    public RequestQueue getHub() {
        return hub;
    }

    /**
     * The SDK check guards getLayoutDirection, which exists only from API 17, so older devices
     * report a left-to-right layout.
     */
    public boolean isRtlLayout() {
        return Build.VERSION.SDK_INT >= 17
                && getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public void setupWlanBroadcast() {
        ConnLog.info(TAG, "setupWlanBrocast");
        // Channel 0, strategy 3 and interval 1600 go straight into the advertise options. The pid,
        // the service name and Build.MODEL are passed along with them.
        AdvertiseOptions advertiseOptions = new AdvertiseOptions.Builder()
                .setAdvertiseChannel(0).setStrategy(3)
                .setAdvertiseInterval(1600).build();
        // Only a return value of 0 counts as success; any other code appears only as false in the
        // log.
        boolean result = 0 == advertiser.startAdvertising(android.os.Process.myPid(),
                "com.vivo.pcsuite.SERVICE", Build.MODEL, advertiseOptions);
        ConnLog.info(TAG,"add advertise session result:" + result);
    }

    public void startScan() {
        List<DiscoverySession> scannableSessions = new ArrayList<>();
        for (DiscoverySession session : sessionManager.getAllSessions()) {
            ConnLog.info(TAG, "allSession   :" + session);
            // Keeps sessions whose scan options are non-null and whose channel is 1 or 2. For
            // example, sessions on channels 1, 2 and 0 plus one without options give a list of
            // two.
            if ((session.getScanOptions() != null && session.getScanOptions().getScanChannel() == 2)
                    || (session.getScanOptions() != null && session.getScanOptions().getScanChannel() == 1)) {
                scannableSessions.add(session);
            }
        }
        ConnLog.info(TAG, "discoverySessions size :" + scannableSessions.size());
        // The filtered sessions are handed to the wrapper before the scan starts.
        discovery.updateDiscoverySessions(scannableSessions);

        // The scan starts on channel 1 only, even though channel-2 sessions are in the list; the
        // callback only logs the outcome.
        discovery.startScanOnChannel(1, new DiscoveryEngine.ResultCallback() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void onSuccess() {
                ConnLog.info(TAG, "startScan Success");
            }

            @Override
            public void onFailure(Throwable e) {
                ConnLog.info(TAG, "startScan onFailure:" + e.getMessage());
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnLog.info(TAG, "onCreate getCurrentProcessName:" + getProcessName(this));
        // Only the main process sets the instance and builds the managers; any other process just
        // dispatches onCreate to the registered components.
        if (LifecycleManager.getInstance().isMainProcess(this)) {
            instance = this;
            deviceId = SharedPrefsUtils.getDeviceId(this);
            ConnLog.info(TAG, "vivoConnect service start, dd:" + deviceId);
            ConnLog.info(TAG, "BUILD_TIME: " + "ObveZo BUILD_TIME:2022-03-21 20:40"
                    + "\nversionCode:" + 1155
                    + "\nversionName:" + "1.0.5.5"
                    + "\nsec_sdk_enable:" + true);
            // Sets RxJava 2's scheduler purge period to 3600 seconds early in startup, before the
            // managers below are created.
            System.setProperty("rx2.purge-period-seconds", "3600");
            OpenIdUtils.updateSelfAvatarUrl();
            // One process source is shared by the advertise, discovery and connect session
            // managers.
            ActivityProcessSource source = new ActivityProcessSource(this);
            advertiser = new AdvertiseSessionManagerImpl(source);
            sessionManager = new DiscoverySessionManagerImpl(source);
            connectionManager = new ConnectSessionManager(source);
            capabilityHelper = new DeviceCache();
            connectStateManager = new ConnectStateManager();
            discovery = new DiscoveryUseCaseWrapper(this);
            scanState = ServiceMappingManager.getInstance();
            DeviceScanManager.getInstance();
            // The scan manager singleton is fetched and then initialised with this context before
            // the services start.
            DeviceScanManager.init(this);
            hub = Volley.newRequestQueue(this);

            //start VivoConnectService
            Intent intentConnect = new Intent(getInstance(), VivoConnectService.class);
            // The instance was assigned above, so getInstance() is this Application here and the
            // service starts cannot hit null.
            getInstance().startService(intentConnect);
            //start nfc scene share service
            getInstance().startService(new Intent(App.getInstance(), SceneSyncService.class));
            // The order of the calls below matters. registerBluetoothReceiver creates the handler
            // before its first bind is posted, and startScan needs sessionManager and discovery,
            // which are built above.
            ConnLog.debug(TAG, "pcsuite_onCreate");
            //register bluetooth state receiver
            registerBluetoothReceiver();
            // get the singleton of scene sync now.
            SceneSyncManager.getInstance();

            // start scan
            startScan();
            // send StartupBroadcast
            sendStartupBroadcast();
            // enable handoff settings entry
            openHandoffSettings();
        } else {
            // dispatch onCreate to components
            LifecycleManager.getInstance().dispatchOnCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Dispatches in every process, unlike onCreate. Android does not call onTerminate on
        // production devices, so this is not a dependable shutdown hook.
        ConnLog.info(TAG, "onTerminate getCurrentProcessName:" + getProcessName(this));
        // dispatch onTerminate to components
        LifecycleManager.getInstance().dispatchOnTerminate(this);
    }
}
