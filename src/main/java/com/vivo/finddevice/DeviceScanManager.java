/*
 * Runs a process-wide singleton that starts and stops BLE, Wi-Fi and service device scanners as
 * the phone's state changes. Broadcast receivers, a call-state listener, a process observer,
 * settings observers and a motion sensor record state in atomic flags and post messages to one
 * background handler thread. ScanHandler turns each message into start or stop calls on the
 * scanners, and each scanner is handed this manager at construction, so the public query methods
 * read flags written from other threads. init must run before getInstance returns anything; the
 * constructor's realInit queues MSG_START, and release queues MSG_RELEASE, which stops the
 * scanners and quits the thread.
 */
package com.vivo.finddevice;

import android.app.IProcessObserver;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.connbase.event.BaseEvent;
import com.vivo.connbase.event.BoolDataEvent;
import com.vivo.connbase.event.IntEvent;
import com.vivo.connbase.event.ObjectDataEvent;
import com.vivo.connbase.event.TwoStringEvent;
import com.vivo.connbase.event.TypedEvent;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.reflect.ActivityManagerDelegate;
import com.vivo.finddevice.util.IoTLog;
import com.vivo.utils.SensorTypes;
import app.obvezo.ConnLog;
import app.update.AppUpdateListener;
import app.update.AppUpdateRegistry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class DeviceScanManager implements AppUpdateListener {
    /**
     * 300000 ms: the delay between a "still" motion reading and the MSG_SENSOR_WORK that stops BLE
     * scanning.
     */
    private static final long FIVE_MINUTE = 5 * 60 * 1000L;  // 5分钟
    public static final boolean DEBUG = false;
    public static final String CURRENT_GAME_PKG = "current_game_package";
    private static final int MOTION_SENSOR_TYPE = SensorTypes.VIVOMOTION_TYPE;
    /**
     * Compared with the first value of each motion sensor event; any other value is ignored by the
     * listener.
     */
    private static final double PHONE_STILL = 1.0;
    private static final double PHONE_MOVING = 2.0;
    /**
     * 3000 ms delay before the motion sensor is registered after screen off, or unregistered after
     * screen on, so a quick off/on cancels the pending change.
     */
    private static final long SCREEN_OFF_ON_INTERVAL = 3 * 1000L; //3秒

    /**
     * Message codes understood only by ScanHandler; they are posted by sendMsg or directly on
     * mHandler.
     */
    private static final int MSG_START = 1;
    private static final int MSG_RELEASE = 2;
    private static final int MSG_START_SCAN = 3;
    private static final int MSG_STOP_SCAN = 4;
    private static final int MSG_START_BLE_SCAN = 5;
    private static final int MSG_STOP_BLE_SCAN = 6;
    private static final int MSG_START_WIFI_SCAN = 7;
    private static final int MSG_STOP_WIFI_SCAN = 8;
    private static final int MSG_ACTIVITY_CHANGED = 9;
    private static final int MSG_UNLOCK = 10;
    private static final int MSG_SCREEN_OFF = 11;
    private static final int MSG_SCREEN_ON = 12;
    private static final int MSG_UPDATE_LAUNCHER = 13;
    private static final int MSG_MOTION_SENSOR_ON = 14;
    private static final int MSG_MOTION_SENSOR_OFF = 15;
    private static final int MSG_APP_UPDATE = 16;
    private static final int MSG_SENSOR_WORK = 17;

    private static final String KEY_CHLID_MODE_ENABLE = "vivo_children_mode_enable";

    private static final String TAG = "DeviceScanManager**";
    private static DeviceScanManager sDeviceScanManager = null;

    /**
     * Guards mHandler so sendMsg cannot post to the handler while quitHandler is clearing it and
     * quitting its looper.
     */
    private final Object mSync = new Object();
    private final Context mContext;
    private FindDeviceNotifier mNotifier;

    private PowerManager mPowerManager;
    private TelephonyManager mTelephonyManager;
    private KeyguardManager mKeyguardManager;
    private ContentObserver mChildModeObserver;
    /**
     * Volatile because it is set on the handler thread in handleGameModeSwitch and read in
     * release, which may run on another thread.
     */
    private volatile ContentObserver mGameObserver;
    private PhoneStateListener mPhoneListener;
    /**
     * Set only on the handler thread from MSG_ACTIVITY_CHANGED.
     */
    private AtomicBoolean mLauncherForeground = new AtomicBoolean(false);
    private AtomicBoolean mIsChildMode = new AtomicBoolean(false);
    /**
     * Written by the call-state listener and MSG_START, read by isIdle through
     * checkRuntimeCondition.
     */
    private AtomicBoolean mIsPhoneIdle = new AtomicBoolean(false);
    /**
     * Set by the screen broadcasts and MSG_START, and lowered by isScreenOn when the power manager
     * reports non-interactive.
     */
    private AtomicBoolean mIsScreenOn = new AtomicBoolean(false);
    /**
     * True while a MSG_SENSOR_WORK is scheduled or has fired, so repeated "still" readings do not
     * queue another one.
     */
    private AtomicBoolean mIsAddJob = new AtomicBoolean(false);
    private StopList mStopList;

    private String mCurrentGame;
    private ScanConfigManager mConfig;
    private ScanTask mBleScanner;
    private ScanTask mWifiScanner;
    private ServiceScanner mServiceScanner;
    private Handler mHandler;

    /**
     * Set only at the end of realInit, so a failed realInit can be retried by MSG_APP_UPDATE.
     */
    private boolean mRealInit = false;
    /**
     * True when another package serves the scan-result service; recomputed by checkSdkDependency
     * at init and on each app update.
     */
    private boolean mSdkDependency = false;
    /**
     * Pending app-update bundles; filled by onAppUpdate on any thread and drained by
     * notifyAppUpdate on the handler thread, both under the vector's own lock.
     */
    private Vector<Bundle> mPackageUpdates;
    // 桌面应用的uid
    private int mLauncherUid = -1;

    /**
     * Bitmask of trigger types currently active: value 1 is BLE, value 2 is Wi-Fi, as read in
     * triggerScanChanged.
     */
    private int mTriggerScanType = 0;

    /**
     * Turns system broadcasts into handler messages and EventBus events. Cases that end in break
     * fall through to the single post of baseEvent at the bottom; cases that return have already
     * posted their own event or post nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            BaseEvent baseEvent = null;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    EventBus.getDefault().post(new IntEvent(btState));
                    // Intermediate turning-on and turning-off states are posted on the bus but
                    // start or stop nothing.
                    if (btState == BluetoothAdapter.STATE_ON) {
                        sendMsg(MSG_START_BLE_SCAN);
                    } else if (btState == BluetoothAdapter.STATE_OFF) {
                        sendMsg(MSG_STOP_BLE_SCAN);
                    }
                    return;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    EventBus.getDefault().post(new ObjectDataEvent(wifiState));
                    // Every state other than enabled, including enabling, disabling and unknown,
                    // stops the Wi-Fi scanner.
                    int what = wifiState == WifiManager.WIFI_STATE_ENABLED ? MSG_START_WIFI_SCAN : MSG_STOP_WIFI_SCAN;
                    sendMsg(what);
                    return;

                case Intent.ACTION_SCREEN_ON:
                    // The flag is set here, before the message is handled, so queries from any
                    // thread see the new state at once.
                    mIsScreenOn.set(true);
                    sendMsg(MSG_SCREEN_ON, "screen on");
                    baseEvent = new TypedEvent(1);
                    break;

                case Intent.ACTION_SCREEN_OFF:
                    mIsScreenOn.set(false);
                    sendMsg(MSG_SCREEN_OFF);
                    baseEvent = new TypedEvent(0);
                    break;

                case Intent.ACTION_USER_PRESENT:
                    sendMsg(MSG_UNLOCK);
                    return;

                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only a disconnected Wi-Fi network produces a bus event; other states return
                    // without posting.
                    if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        ConnLog.info(TAG, "Network connection down NetworkInfo.State.DISCONNECTED  " + NetworkInfo.State.DISCONNECTED);
                        baseEvent = new ObjectDataEvent(1);
                        break;
                    }
                    return;

                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnLog.info(TAG, "net conectivity changed");
                    boolean isNetworkActive = false;
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    // No active network, or one that is not available, counts as inactive.
                    if (activeNetInfo != null) {
                        if (activeNetInfo.isAvailable()){
                            isNetworkActive = true;
                        }
                    }
                    ConnLog.info(TAG,"onNetStateChanged, isNetworkActive=" + isNetworkActive);
                    // OpenIdUtils is updated before the event is posted, so subscribers see the
                    // new state there too.
                    OpenIdUtils.setNetworkState(isNetworkActive);
                    OpenIdUtils.updateSelfAvatarUrl();
                    baseEvent = new BoolDataEvent(isNetworkActive);
                    break;
                default:
                    return;
            }
            EventBus.getDefault().post(baseEvent);
        }
    };

    /**
     * Callbacks arrive on mHandler's thread because registerSensor passes mHandler. A "still"
     * reading schedules one MSG_SENSOR_WORK five minutes later to stop BLE scanning; a "moving"
     * reading cancels it and asks the BLE scanner to pre-scan again.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] data = event.values;
            // The float reading is compared exactly with 1.0 and 2.0, so only those exact values
            // act.
            if (data[0] == PHONE_STILL) {
                if (mIsAddJob.get()) {
                    return;
                }
                mHandler.sendEmptyMessageDelayed(MSG_SENSOR_WORK, FIVE_MINUTE);
                mIsAddJob.set(true);
            } else if (data[0] == PHONE_MOVING) {
                if (mIsAddJob.get()) {
                    mHandler.removeMessages(MSG_SENSOR_WORK);
                    mIsAddJob.set(false);
                }
                mBleScanner.startPreScan();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Watches foreground changes of the launcher's uid and forwards them to the handler as
     * MSG_ACTIVITY_CHANGED, with rate limiting, and clears scan requests of processes that die.
     */
    private IProcessObserver mProcessObserver = new IProcessObserver.Stub() {
        private long lastIgnoreTime = 0;
        private AtomicBoolean ignoringLauncherChanges = new AtomicBoolean(false);

        private long windowStartTime = 0;
        private int launcherChangeCount = 0;
        private static final int LAUNCHER_CHANGE_THRESHOLD = 12;
        private static final long LAUNCHER_WINDOW_MS = 10_000; // 10s窗口

        // Counts calls in a 10 s window and checks the count only when a call finds the window
        // expired. Example: window starts at t=0 and the 13th call arrives at t=10.5 s; the window
        // has expired and 13 > 12, so this call is dropped, ignore mode starts at 10.5 s and the
        // window resets. Calls before t=20.5 s return early; the first call at or after it clears
        // ignore mode, resets the counters and is forwarded.
        private void handleLauncherChange(int pid, int uid, boolean foregroundActivities) {
            // Zero means no call has been seen yet, so the first call opens the window.
            if (windowStartTime == 0) {
                windowStartTime = System.currentTimeMillis();
            }
            // Incremented before the ignore check, so calls dropped in ignore mode are counted,
            // but that count is cleared when ignore mode ends.
            launcherChangeCount++;
            long now = System.currentTimeMillis();
            if (ignoringLauncherChanges.get()) {
                if (now - lastIgnoreTime >= 10_000) {
                    ignoringLauncherChanges.set(false);
                    windowStartTime = now;
                    launcherChangeCount = 0;
                } else {
                    IoTLog.logVerbose(TAG,"#launcherChange return");
                    return;
                }
            }
            boolean isWindowExpired = now - windowStartTime > LAUNCHER_WINDOW_MS;
            if (isWindowExpired && launcherChangeCount > LAUNCHER_CHANGE_THRESHOLD) {
                IoTLog.logWarn(TAG, "ignore launcherChange");
                lastIgnoreTime = now;
                ignoringLauncherChanges.set(true);
            } else {
                IoTLog.logVerbose(TAG,"launcherChange " + foregroundActivities);
                sendMsg(MSG_ACTIVITY_CHANGED, foregroundActivities);
            }
            // The window restarts whenever it has expired, whether or not this call turned on
            // ignore mode.
            if (isWindowExpired) {
                windowStartTime = now;
                launcherChangeCount = 0;
            }
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
            // Until the launcher uid is known (still -1), each foreground change of any process
            // asks the handler to resolve it again.
            if (mLauncherUid == uid) {
                handleLauncherChange(pid, uid, foregroundActivities);
            } else if (mLauncherUid < 0) {
                sendMsg(MSG_UPDATE_LAUNCHER);
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            // A dying launcher process is treated as the launcher leaving the foreground.
            if (mLauncherUid == uid) {
                handleLauncherChange(pid, uid, false);
            }
            // Scan requests are removed for every dead process, not only the launcher.
            ScanTrigger2.getInstance().removeRequests(pid);
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }
    };

    /**
     * Posts a replaced-package event only when the replaced package is this app; other
     * replacements are only logged.
     */
    private BroadcastReceiver mInstallAppBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnLog.info(TAG, "mInstallAppBroadcastReceiver Installation intent："+intent);
            String action;
            if (intent != null) {
                action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_PACKAGE_REPLACED:
                        Uri uri = intent.getData();
                        String packageName = uri.getSchemeSpecificPart();
                        ConnLog.info(TAG, "replace successful:" + packageName);
                        if (context.getPackageName().equals(packageName)) {
                            ConnLog.info(TAG, "replace successful:--->" + packageName);
                            EventBus.getDefault().post(new TwoStringEvent(Intent.ACTION_PACKAGE_REPLACED, packageName));
                        }
                        ConnLog.info(TAG, "replace successful:<--->" + packageName);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The handler thread must be running and mHandler set before realInit, because every component
     * built there and every message it sends uses mHandler. Registration for app updates comes
     * after realInit, which creates mPackageUpdates, used by onAppUpdate.
     */
    private DeviceScanManager(Context context) throws IllegalStateException {
        IoTLog.logVerbose(TAG, "DeviceScanManager constructor " + context);

        if (context == null) {
            throw new IllegalStateException();
        }

        mContext = context.getApplicationContext();
        if (mContext == null) {
            throw new IllegalStateException();
        }

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            throw new IllegalStateException();
        }

        mStopList = new StopList();
        mHandler = new ScanHandler(looper);
        realInit();
        AppUpdateRegistry.register(this);
        IoTLog.logVerbose(TAG, "DeviceScanManager constructor end " + context);
    }

    /**
     * Debounces updates: each call drops the pending MSG_APP_UPDATE and schedules a new one 30000
     * ms later, while the bundle is kept in mPackageUpdates. Example: updates at t=0 and t=10 s
     * leave one message firing at t=40 s, which processes both bundles.
     */
    @Override
    public void onAppUpdate(Bundle bundle) {
        if (mHandler.hasMessages(MSG_APP_UPDATE)) {
            mHandler.removeMessages(MSG_APP_UPDATE);
        }
        synchronized (mPackageUpdates) {
            mPackageUpdates.add(bundle);
        }
        Message msg = mHandler.obtainMessage(MSG_APP_UPDATE, bundle);
        mHandler.sendMessageDelayed(msg, 30000);
    }

    private void sendMsg(int msgType) {
        sendMsg(msgType, null);
    }

    /**
     * Once quitHandler has cleared mHandler, messages are dropped without error.
     */
    private void sendMsg(int msgType, Object msgObj) {
        synchronized (mSync) {
            if (mHandler != null) {
                mHandler.obtainMessage(msgType, msgObj).sendToTarget();
            }
        }
    }

    private boolean isIdle(int state) {
        return state == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Returns early when the device has no sensor of that type; otherwise unregisterListener
     * detaches the listener from every sensor it was registered on.
     */
    private void unregisterSensor(int sensorType, SensorEventListener listener) {
        IoTLog.logVerbose(TAG,"unregister motion sensor!");
        SensorManager smgr = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = smgr.getDefaultSensor(sensorType);
        if (sensor == null) {
            return;
        }
        smgr.unregisterListener(listener);
    }

    /**
     * Returns false when the device has no sensor of the type, or when registerListener fails; the
     * caller ignores the result.
     */
    private boolean registerSensor(int sensorType) {
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(sensorType);
        if (sensor == null) {
            IoTLog.logVerbose(TAG,"sensor is null");
            return false;
        }
        boolean result = sm.registerListener(mSensorEventListener, sensor,
                SensorManager.SENSOR_DELAY_NORMAL, mHandler);
        IoTLog.logVerbose(TAG, "register motion sensor!");
        return result;
    }

    /**
     * Also cancels a pending MSG_SENSOR_WORK and clears its flag, so BLE scanning is not stopped
     * later by a sensor that is already off.
     */
    private void unregisterSensorAlarm() {
        unregisterSensor(MOTION_SENSOR_TYPE, mSensorEventListener);
        if (mIsAddJob.get()) {
            mHandler.removeMessages(MSG_SENSOR_WORK);
            mIsAddJob.set(false);
        }
    }

    /**
     * Restarts a scanner's pre-scan only when its bit differs between the old and new mask.
     * Example: old 1, new 3: the BLE bit stays set, the Wi-Fi bit goes from 0 to 2, so only the
     * Wi-Fi scanner restarts. An unchanged mask returns at once.
     */
    public void triggerScanChanged(int triggerType) {
        IoTLog.logVerbose(TAG, "triggerType = " + triggerType + ", mTriggerScanType = " + mTriggerScanType);
        if (mTriggerScanType == triggerType) {
            return;
        }
        int oldTriggerType = mTriggerScanType;
        mTriggerScanType = triggerType;

        // bit 1: ble, bit 2: wifi
        if ((oldTriggerType & 1) > 0 !=
                (triggerType & 1) > 0) {
            IoTLog.logVerbose(TAG, "ble triggerScanChanged from " + oldTriggerType + " to " + triggerType);
            mBleScanner.startPreScan();
        }
        if ((oldTriggerType & 2) > 0 !=
                (triggerType & 2) > 0) {
            IoTLog.logVerbose(TAG, "wifi triggerScanChanged from " + oldTriggerType + " to " + triggerType);
            mWifiScanner.startPreScan();
        }
    }

    /**
     * True when the given type shares any bit with the active mask, or when the keyguard is
     * locked. Example: type 2 with mask 3 gives 2 & 3 = 2, so scanning is allowed.
     */
    public boolean isAllowScanUnderApp(int triggerType) {
        return ((triggerType & mTriggerScanType) > 0) || isScreenLocked();
    }

    /**
     * Scan type 1 is BLE, 2 is Wi-Fi, 3 is service. With the screen on every type passes; with it
     * off the matching scanner decides through allowsBackgroundScan, and any other type is
     * refused.
     */
    private boolean checkScreenCondition(int scanType) {
        boolean screenOnState = isScreenOn();
        if (screenOnState) {
            return true;
        }
        // 1: ble, 2: wifi, 3: service
        if (scanType == 1) {
            return !isScreenOn() && mBleScanner.allowsBackgroundScan();
        }
        if (scanType == 2) {
            return !isScreenOn() && mWifiScanner.allowsBackgroundScan();
        }
        if (scanType == 3) {
            return !isScreenOn() && mServiceScanner.allowsBackgroundScan();
        }
        return false;
    }

    /**
     * A cached false returns without asking the system; a cached true is checked against
     * PowerManager.isInteractive and the answer is cached. The flag can only go back to true
     * through the screen-on broadcast or MSG_START.
     */
    public boolean isScreenOn() {
        boolean screenOnState = mIsScreenOn.get();
        if (!screenOnState) {
            return false;
        }
        screenOnState = mPowerManager != null ? mPowerManager.isInteractive() : false;
        mIsScreenOn.set(screenOnState);
        return screenOnState;
    }

    /**
     * All three must hold: no game in the foreground, no call in progress, and the screen
     * condition for this scan type.
     */
    public boolean checkRuntimeCondition(int scanType) {
        return !isGameMode() && isIdle() && checkScreenCondition(scanType);
    }

    /**
     * Null until init succeeds; if the constructor throws, init logs the failure and the previous
     * value stays.
     */
    public static DeviceScanManager getInstance() {
        return sDeviceScanManager;
    }

    /**
     * Each call builds a new instance and replaces the static reference under the class lock.
     */
    public static void init(Context context) {
        IoTLog.logVerbose(TAG, "init " + context);
        try {
            synchronized (DeviceScanManager.class) {
                sDeviceScanManager = new DeviceScanManager(context);
            }
        } catch (Exception exception) {
            IoTLog.logThrowable(TAG, "init fail for ", exception);
        }
    }

    public ScanTask getBleDeviceScanner() {
        return mBleScanner;
    }

    public ServiceScanner getServiceScanner() {
        return mServiceScanner;
    }

    /**
     * Game mode means the settings key holds a non-empty package name; null or empty means no
     * game.
     */
    public boolean isGameMode() {
        return !TextUtils.isEmpty(mCurrentGame);
    }

    public boolean isIdle() {
        boolean isIdle = mIsPhoneIdle.get();
        IoTLog.logVerbose(TAG, "is phone idle " + isIdle);
        return isIdle;
    }

    public boolean isScreenLocked() {
        return mKeyguardManager == null ? false : mKeyguardManager.isKeyguardLocked();
    }

    /**
     * setDeviceStatus stores addresses upper-cased.
     */
    public boolean isStopNotify(String deviceAddress) {
        return mStopList.isStopped(deviceAddress);
    }

    public boolean isChildMode() {
        return mIsChildMode.get();
    }

    // 是否有其他应用提供扫描结果服务
    public boolean isAppDepend() {
        // Reflects the last checkSdkDependency run, which is repeated on every MSG_APP_UPDATE.
        return mSdkDependency;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds the config, notifier and three scanners, all sharing mConfig and mHandler, before any
     * receiver or listener is registered, since their messages drive those scanners. It then
     * registers observers, receivers and the call listener, computes the SDK dependency, marks
     * init done, and queues MSG_START for the remaining setup on the handler thread.
     */
    private void realInit() {
        if (mRealInit) {
            return;
        }
        IoTLog.logInfo(TAG, "real init");
        mPackageUpdates = new Vector<>();
        mConfig = new ScanConfigManager(mContext, mHandler);
        mNotifier = new FindDeviceNotifier(mContext, this, mConfig, mHandler);
        mBleScanner = new BleDeviceScanner(mContext, this, mConfig, mNotifier, mHandler);
        mWifiScanner = new WifiDeviceScanner(mContext, this, mConfig, mNotifier, mHandler);
        mServiceScanner = new ServiceScanner(mContext, this, mConfig, mNotifier, mHandler);

        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing setting reads
        // as false; a failed read keeps the previous value.
        mChildModeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    mIsChildMode.set(Boolean.parseBoolean(Settings.System.getString(mContext.getContentResolver(),
                            KEY_CHLID_MODE_ENABLE)));
                } catch (Exception exp) {
                }
            }
        };
        ActivityManagerDelegate.getDefault().registerProcessObserver(mProcessObserver);

        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            // notifyForDescendants is false, so only the exact child-mode key's URI is observed.
            contentResolver.registerContentObserver(Settings.System.getUriFor(KEY_CHLID_MODE_ENABLE), false, mChildModeObserver);
        } catch (Exception ex) {
            IoTLog.logThrowable(TAG, "DeviceScanManager: ", ex);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Priority applies to the whole filter, wherever it is set among the actions.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        // Needs its own filter because package broadcasts carry a package: data URI, which a
        // filter without that data scheme does not match.
        registerInstallAppBroadcastReceiver(mContext);

        // Call state is read again in MSG_START, because listen may report the current state only
        // later.
        mPhoneListener = new PhoneCallListener();
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        checkSdkDependency();
        mRealInit = true;
        sendMsg(MSG_START);
    }

    /**
     * Resolves the default home activity and stores its uid. A null result, or one owned by the
     * android system package, leaves mLauncherUid unchanged, so the process observer keeps asking
     * for MSG_UPDATE_LAUNCHER; exceptions are logged and ignored the same way.
     */
    private void handleGetLauncherInfo() {
        try {
            String launcher;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                return;
            }
            if (resolveInfo.activityInfo.packageName.equals("android")) {
                return;
            }
            launcher = resolveInfo.activityInfo.packageName;
            mLauncherUid = resolveInfo.activityInfo.applicationInfo.uid;
            IoTLog.logVerbose(TAG, "launcher = " + launcher);
        } catch (Exception ex) {
            IoTLog.logThrowable(TAG, "handleGetLauncherInfo: ", ex);
        }
    }

    /**
     * 处理游戏开关变更的流程
     */
    private void handleGameModeSwitch() {
        // The observer is bound to mHandler, so mCurrentGame is rewritten on the handler thread
        // while isGameMode reads it from others.
        ContentObserver gameObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                ContentResolver resolver = mContext.getContentResolver();
                if (resolver != null) {
                    mCurrentGame = Settings.System.getString(resolver, CURRENT_GAME_PKG);
                    IoTLog.logVerbose(TAG, "=> mCurrentGame " + mCurrentGame);
                }
            }
        };

        Uri contentUri = Uri.withAppendedPath(Settings.System.CONTENT_URI, CURRENT_GAME_PKG);
        ContentResolver resolver = mContext.getContentResolver();
        if (resolver != null) {
            // Reads the current value before registering, so game mode is correct even if the
            // setting never changes afterwards.
            mCurrentGame = Settings.System.getString(resolver, CURRENT_GAME_PKG);
            // notifyForDescendants is true, so changes to URIs under this key also refresh
            // mCurrentGame.
            resolver.registerContentObserver(contentUri, true, gameObserver);
            mGameObserver = gameObserver;
        }
        IoTLog.logVerbose(TAG, "->mCurrentGame " + mCurrentGame);
    }

    /**
     * 状态标记为1时，将设备添加到mStopList中
     */
    public void setDeviceStatus(String mac, Bundle status) {
        String deviceMac = status.getString("strValue", null);
        int stopFlag = status.getInt("intValue", 0);
        if (deviceMac == null || stopFlag <= 0) {
            return;
        }
        if (stopFlag == 1) {
            mStopList.addStop(deviceMac.toUpperCase(), mContext);
        }
        IoTLog.logInfo(TAG,
                String.format("%s set STATUS: %s, %d", mac, deviceMac, stopFlag));
    }

    /**
     * Compares the configured signature with the SHA-256 hex of the package's first signing
     * certificate, ignoring case. No configured signature means false; an unknown package yields
     * an empty string from getSignSHA256Str rather than null.
     */
    public boolean isWhiteList(String pkgName) {
        String sig = mConfig.getWhiteListSig(pkgName);
        if (sig == null) {
            return false;
        }
        String pkgSig = getSignSHA256Str(mContext.getPackageManager(), pkgName);
        if (pkgSig == null) {
            return false;
        }
        return TextUtils.equals(pkgSig.toUpperCase(), sig.toUpperCase());
    }

    /**
     * 释放
     */
    public void release() {
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            contentResolver.unregisterContentObserver(mChildModeObserver);
            if (mGameObserver != null) {
                contentResolver.unregisterContentObserver(mGameObserver);
            }
            mContext.unregisterReceiver(mReceiver);
            mContext.unregisterReceiver(mInstallAppBroadcastReceiver);
            AppUpdateRegistry.unregister(this);
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) {
        }
        ActivityManagerDelegate.getDefault().unregisterProcessObserver(mProcessObserver);
        mConfig.release();
        sendMsg(MSG_RELEASE);
    }

    /**
     * Removes every pending message and quits the looper after messages already due, then clears
     * mHandler so later sendMsg calls are dropped.
     */
    private void quitHandler() {
        synchronized (mSync) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quitSafely();
                mHandler = null;
            }
        }
    }

    /**
     * Uses only the first entry of the package's signatures; a package that is not found gives an
     * empty string.
     */
    public static String getSignSHA256Str(PackageManager packageManager, String pkgName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            return encryptionSHA256(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            IoTLog.logThrowable(TAG, "getSignSHA256Str: ", e);
        }
        return "";
    }

    /**
     * Returns 64 lowercase hex characters. Each byte is masked with 0xFF to avoid sign extension
     * and padded to two digits. Example: 0x0A gives "a", padded to "0a"; the byte -1 gives 0xFF,
     * "ff". A missing SHA-256 algorithm gives an empty string.
     */
    public static String encryptionSHA256(byte[] sign) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(sign);
            byte[] result = md.digest();
            for (int i = 0; i < result.length; i++) {
                if (Integer.toHexString(0xFF & result[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & result[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & result[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            IoTLog.logThrowable(TAG, "encryptionSHA256: ", e);
        }
        return sb.toString();
    }

    /**
     * Any resolving service in another package makes the dependency true; services of this app
     * alone leave it false. Both direct-boot flags make the query find services whether or not the
     * user is unlocked.
     */
    private void checkSdkDependency() {
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent("com.vivo.find.device.sdk.SCAN_RESULT_SERVICE");
        List<ResolveInfo> resolveInfo = packageManager.
                queryIntentServices(intent, PackageManager.MATCH_DIRECT_BOOT_AWARE |
                        PackageManager.MATCH_DIRECT_BOOT_UNAWARE |
                        PackageManager.GET_META_DATA);
        boolean sdkDependency = false;
        if (resolveInfo != null) {
            for (ResolveInfo info : resolveInfo) {
                ServiceInfo serviceInfo = info.serviceInfo;
                if (serviceInfo == null) {
                    continue;
                }
                if (!TextUtils.equals(serviceInfo.packageName, mContext.getPackageName())) {
                    sdkDependency = true;
                    break;
                }
            }
        }
        mSdkDependency = sdkDependency;
    }

    private void notifyAppUpdate() {
        synchronized (mPackageUpdates) {
            Iterator<Bundle> it = mPackageUpdates.iterator();
            while (it.hasNext()) {
                Bundle info = it.next();
                int status = info.getInt("status");
                String packageName = info.getString("package");
                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }
                String action = null;
                // Status 0 maps to added, 1 to removed, 2 to replaced; any other status passes a
                // null action to the notifier and config.
                switch (status) {
                    case 0:
                        action = Intent.ACTION_PACKAGE_ADDED;
                        break;
                    case 1:
                        action = Intent.ACTION_PACKAGE_REMOVED;
                        break;
                    case 2:
                        action = Intent.ACTION_PACKAGE_REPLACED;
                        break;
                    default:
                        break;
                }
                if (mNotifier != null) {
                    mNotifier.onPackageAdded(packageName, action);
                }
                if (mConfig != null) {
                    mConfig.onPackageChanged(packageName, action);
                }
                // Removal through the iterator is needed because the vector is being traversed; a
                // direct remove would make the next call to next throw.
                it.remove();
            }
        }
    }

    /**
     * Registrations update the config under its lock, then post a stop and pre-scan to the handler
     * thread so the scanner restarts with the new config, in order with other scanner calls.
     * Unregistrations only change the config; the running scan is not restarted.
     */
    public void onConfigChange(String action, Bundle config, String pkgName) {
        IoTLog.logVerbose(TAG, "Config change: " + action);
        switch (action) {
            case "ACTION_REGISTER_BLE_TRIGGER":
                synchronized (mConfig) {
                    mConfig.addBleConfig(pkgName, config.getString("k_ble_config_change"));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBleScanner.stopScanning();
                        mBleScanner.startPreScan();
                    }
                });
                break;

            case "ACTION_REGISTER_WIFI_TRIGGER":
                synchronized (mConfig) {
                    mConfig.addWifiConfig(pkgName,
                            config.getString("k_wifi_config_change"));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWifiScanner.stopScanning();
                        mWifiScanner.startPreScan();
                    }
                });
                break;

            case "ACTION_UNREGISTER_BLE_TRIGGER":
                synchronized (mConfig) {
                    mConfig.removeBleConfig(pkgName);
                }
                break;

            case "ACTION_UNREGISTER_WIFI_TRIGGER":
                synchronized (mConfig) {
                    mConfig.removeWifiConfig(pkgName);
                }
                break;

            default:
                break;
        }
    }

    private void registerInstallAppBroadcastReceiver(Context context) {
        ConnLog.info(TAG, "registerInstallAppBroadcastReceiver start");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(mInstallAppBroadcastReceiver, intentFilter);
        ConnLog.info(TAG, "registerInstallAppBroadcastReceiver end");
    }

    /**
     * Every scanner start and stop that passes through here runs on this one thread, so these
     * calls never overlap each other.
     */
    private class ScanHandler extends Handler {
        private ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            IoTLog.logVerbose(TAG, "handle msg " + msg.what);
            switch (msg.what) {
                // State flags are read before the scanners pre-scan so their runtime checks see
                // real values. One try block covers the three reads, so a failure in one skips
                // those after it and leaves them at their defaults.
                case MSG_START:
                    IoTLog.logVerbose(TAG, "MSG_START");
                    mStopList.loadStopList(mContext);
                    ScanTrigger2.getInstance().init(DeviceScanManager.this,
                            mHandler);
                    handleGameModeSwitch();
                    handleGetLauncherInfo();
                    PowerManager pm = mPowerManager;
                    try {
                        mIsChildMode.set(Boolean.parseBoolean(Settings.System.getString(mContext.getContentResolver(),
                                KEY_CHLID_MODE_ENABLE)));
                        mIsScreenOn.set(pm.isInteractive());
                        mIsPhoneIdle.set(isIdle(mTelephonyManager.getCallState()));
                    } catch (Exception exp) {

                    }
                    IoTLog.logVerbose(TAG, " mBleScanner.startPreScan();mWifiScanner.startPreScan()");
                    mServiceScanner.startPreScan();
                    mBleScanner.startPreScan();
                    mWifiScanner.startPreScan();
                    IoTLog.init(mContext);
                    break;
                    
                // ScanTrigger2 is detached first, then all scanners stop; quitHandler must be last
                // because after it no message, including this handler's own, can be delivered.
                case MSG_RELEASE:
                    IoTLog.logVerbose(TAG, "MSG_RELEASE");
                    ScanTrigger2.getInstance().init(null, null);
                    mServiceScanner.stopScanning();
                    mBleScanner.stopScanning();
                    mWifiScanner.stopScanning();
                    // startScan is each scanner's teardown (receiver and handler dropped). It runs
                    // here, after the messages queued before the release, which still use them.
                    mBleScanner.startScan();
                    mWifiScanner.startScan();
                    quitHandler();
                    break;
                case MSG_UNLOCK:
                    mBleScanner.startPreScan();
                    mWifiScanner.startPreScan();
                    mServiceScanner.startPreScan();
                    break;
                case MSG_SCREEN_ON:
                    // Skipped when MOTION_SENSOR_TYPE is 0. Pending sensor on and off messages are
                    // cleared first so only the latest screen change acts. Example: screen off at
                    // t=0 schedules sensor-on at 3 s; screen on at 1 s removes it and schedules
                    // sensor-off at 4 s.
                    if (MOTION_SENSOR_TYPE != 0) {
                        mHandler.removeMessages(MSG_MOTION_SENSOR_ON);
                        mHandler.removeMessages(MSG_MOTION_SENSOR_OFF);
                        mHandler.sendEmptyMessageDelayed(MSG_MOTION_SENSOR_OFF, SCREEN_OFF_ON_INTERVAL);
                    }
                    mBleScanner.onScanStart();
                    mWifiScanner.startPreScan();
                    mServiceScanner.startPreScan();
                    break;
                case MSG_SCREEN_OFF:
                    mBleScanner.onScanEnd();
                    // The sensor is armed only if the BLE scanner asks for motion after onScanEnd.
                    if (mBleScanner.isMotionSensorNeeded()) {
                        if (MOTION_SENSOR_TYPE != 0) {
                            mHandler.removeMessages(MSG_MOTION_SENSOR_OFF);
                            mHandler.removeMessages(MSG_MOTION_SENSOR_ON);
                            mHandler.sendEmptyMessageDelayed(MSG_MOTION_SENSOR_ON, SCREEN_OFF_ON_INTERVAL);
                        }
                    }
                    // Wi-Fi keeps scanning when its configs allow screen-off scans; the service
                    // scanner stops either way.
                    if (mWifiScanner.allowsBackgroundScan()) {
                        IoTLog.logVerbose(TAG, "wifi configs allow scan under screen off");
                        mServiceScanner.stopScanning();
                    } else {
                        mWifiScanner.stopScanning();
                        mServiceScanner.stopScanning();
                    }
                    break;
                case MSG_START_SCAN:
                    IoTLog.logVerbose(TAG, "mBleScanner mWifiScanner startPreScan()");
                    mServiceScanner.startPreScan();
                    mBleScanner.startPreScan();
                    mWifiScanner.startPreScan();
                    break;
                case MSG_STOP_SCAN:
                    mServiceScanner.stopScanning();
                    mBleScanner.stopScanning();
                    mWifiScanner.stopScanning();
                    break;
                case MSG_START_BLE_SCAN:
                    mBleScanner.startPreScan();
                    mServiceScanner.startPreScan();
                    break;
                case MSG_STOP_BLE_SCAN:
                    mBleScanner.stopScanning();
                    mServiceScanner.stopScanning();
                    break;
                case MSG_START_WIFI_SCAN:
                    mWifiScanner.startPreScan();
                    break;
                case MSG_STOP_WIFI_SCAN:
                    mWifiScanner.stopScanning();
                    break;
                case MSG_ACTIVITY_CHANGED:
                    // Launcher in front starts Wi-Fi and BLE pre-scans; launcher leaving stops
                    // only Wi-Fi.
                    if (msg.obj instanceof Boolean) {
                        mLauncherForeground.set(((Boolean) msg.obj).booleanValue());
                        if (mLauncherForeground.get()) {
                            mWifiScanner.startPreScan();
                            mBleScanner.startPreScan();
                        } else {
                            mWifiScanner.stopScanning();
                        }
                    }
                    break;
                case MSG_MOTION_SENSOR_ON:
                    registerSensor(MOTION_SENSOR_TYPE);
                    break;
                case MSG_MOTION_SENSOR_OFF:
                    unregisterSensorAlarm();
                    break;
                case MSG_UPDATE_LAUNCHER:
                    handleGetLauncherInfo();
                    break;
                case MSG_APP_UPDATE:
                    // realInit is retried only while init has not completed and another app
                    // provides the service; its exceptions are swallowed. Queued updates are
                    // drained only after init has completed.
                    checkSdkDependency();
                    if (mSdkDependency && !mRealInit) {
                        try {
                            realInit();
                        } catch (Exception ex) {

                        }
                    }
                    if (mRealInit) {
                        notifyAppUpdate();
                    }
                    break;
                // Fires five minutes after a "still" reading. mIsAddJob stays true, so further
                // still readings schedule nothing until a moving reading or sensor unregistration
                // clears it.
                case MSG_SENSOR_WORK:
                    mBleScanner.stopScanning();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The flag is set before the message is queued, so checkRuntimeCondition already sees the new
     * call state; idle restarts all three scanners and any other state stops them.
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {

            if (isIdle(state)) {
                mIsPhoneIdle.set(true);
                sendMsg(MSG_START_SCAN, "phone state");
            } else {
                mIsPhoneIdle.set(false);
                IoTLog.logVerbose(TAG, "phone is not idle");
                sendMsg(MSG_STOP_SCAN);
            }
        }
    }
}
