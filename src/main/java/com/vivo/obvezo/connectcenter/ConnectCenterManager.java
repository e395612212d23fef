/*
 * Builds and wires the connect-center components once per process and keeps them reachable through
 * a lazily created singleton. getInstance constructs the manager with the application context and
 * then runs realInit. realInit starts a background handler thread, creates the managers in
 * dependency order, starts authorization handling and registers package, radio and network
 * listeners. The background handler is shared by most managers and also drives the retry loop for
 * provider init. Network loss schedules a delayed disconnect that a returning network cancels, and
 * authorization changes are moved to the background thread before bound devices and service
 * switches refresh.
 */
package com.vivo.obvezo.connectcenter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.vivo.connbase.App;
import com.vivo.obvezo.connectcenter.device.ConnDeviceManager;
import com.vivo.obvezo.connectcenter.device.DeviceDisconnectReceiver;
import com.vivo.obvezo.connectcenter.device.PackageDataClearReceiver;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizLogType;
import com.vivo.handoff.core.account.AccountManager;
import com.vivo.handoff.core.auth.AuthStateHelper;
import com.vivo.handoff.core.authorization.AuthUtils;
import com.vivo.handoff.core.biz.ApplicationHelper;
import com.vivo.handoff.core.biz.VHomeAuthManager;
import com.vivo.handoff.core.log.AppLog;
import com.vivo.handoff.core.log.BizLogger;
import com.vivo.handoff.core.log.ConnectCenterInit;
import com.vivo.handoff.core.manager.BizRequestManager;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.handoff.core.manager.BusinessInfoProcessor;
import com.vivo.handoff.core.manager.ServiceSwitchManager;
import com.vivo.handoff.core.receiver.ReceiverRegistrar;
import com.vivo.handoff.core.region.OverseaChecker;
import com.vivo.handoff.core.scan.ScanDeviceManager;

public class ConnectCenterManager {
    private static final String TAG = "ConnectCenterManager";
    private static final int REAL_INIT = 0;

    /**
     * Volatile so the unlocked first check in getInstance sees a fully published reference.
     */
    private static volatile ConnectCenterManager sInstance = null;
    /**
     * Static and volatile. realInit sets it once the managers and receivers are in place, so
     * isInit can report whether setup finished and later realInit calls return early.
     */
    private volatile static boolean mRealInit = false;
    /**
     * Static, so getContext can return it without an instance. It stays null when the constructor
     * gets a null context, and realInit then stops before creating anything.
     */
    private static Context mContext;
    private BoundDeviceManager mBoundDeviceManager;
    private AccountManager mAccountManager;
    private ServiceSwitchManager mServiceSwitchManager;
    private ConnDeviceManager mConnDeviceManager;
    private ApiManager mApiManager;
    private BizRequestManager mBizRequestManager;
    private BusinessInfoProcessor mBizInfoProcessor;

    private ScanDeviceManager mScanDeviceManager;
    /**
     * Background thread whose looper backs mCChandler. It is started in realInit, and no code in
     * this class quits it.
     */
    HandlerThread mConnectCenterThread;

    Handler mCChandler;
    private final int MSG_INIT_VHOME_PROVIDER = 1;

    /**
     * Counts provider-init retries. It is read and written only inside mCChandler's handleMessage,
     * so every access happens on the background thread.
     */
    private int mVHomeInitCount;

    /**
     * Main-looper handler used for the delayed disconnect after network loss. onAvailable clears
     * every pending callback on it, which cancels that disconnect.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mEnableAndPermission = false;


    public static Context getContext() {
        return mContext;
    }

    /**
     * Only stores the context and starts logging. All other setup happens in realInit, which
     * getInstance calls right after construction.
     */
    public ConnectCenterManager(Context context) throws IllegalStateException {
        if (context == null) {
            AppLog.w(TAG, "ConnectCenterManager: context is null ");
            return;
        }
        mContext = context;

        AppLog.init(mContext);
        if (mContext == null) {
            AppLog.w(TAG, "ConnectCenterManager: context is null ");
        }
    }

    /**
     * Double-checked locking: realInit runs inside the lock, so concurrent first callers wait for
     * it. sInstance is assigned before realInit starts, which is why isInit also checks mRealInit.
     */
    public static ConnectCenterManager getInstance() {
        if (sInstance == null) {
            synchronized (ConnectCenterManager.class) {
                if (sInstance == null) {
                    sInstance = new ConnectCenterManager(App.getInstance());
                    sInstance.realInit();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化授权状态监听
     */
    private void initAndListenBizAuthState() {
        // Outside the home region no listener is registered, no provider init is queued and the
        // handler is not handed over.
        if (OverseaChecker.isOversea()) {
            BizLogger.e(TAG, BizLogType.COMMON.setStage("error"),
                    "[initAndListenBizAuthState] oversea no need Init Vhome Auth. return.");
            return;
        }

        VHomeAuthManager.getInstance().registerListener(mContext, getBoundDeviceManager());
        // Queues the first provider init on the background thread; any retries are scheduled by
        // the handler itself.
        mCChandler.sendEmptyMessage(MSG_INIT_VHOME_PROVIDER);

        VHomeAuthManager.getInstance().setHandler(mCChandler);
    }

    private void initClearReceiver(Context context) {
        PackageDataClearReceiver mPackageDataClearReceiver = new PackageDataClearReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);

        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // not match them.
        intentFilter.addDataScheme("package");
        // From API 33 a context-registered receiver must declare whether it is exported, so the
        // flag is passed only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.getInstance(context).register(mPackageDataClearReceiver,
                    intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            ReceiverRegistrar.getInstance(context).register(mPackageDataClearReceiver, intentFilter);
        }


    }

    private void initDeviceDisconnectReceiver(Context context) {
        DeviceDisconnectReceiver mVdfsDisconnectReceiver = new DeviceDisconnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ReceiverRegistrar.getInstance(context).register(mVdfsDisconnectReceiver,
                    intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            ReceiverRegistrar.getInstance(context).register(mVdfsDisconnectReceiver,
                    intentFilter);
        }

        // Alongside the Wi-Fi, Bluetooth and USB broadcasts, the default-network callback below
        // reacts to network availability and loss.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.registerDefaultNetworkCallback(mNetworkCallback);
        }
    }

    public static boolean isInit() {
        return sInstance != null && mRealInit;
    }

    // 延迟初始化
    private void realInit() {
        if (mContext == null) {
            AppLog.w(TAG, "ConnectCenterManager: context is null , CC not init .");
            return;
        }
        AppLog.d(TAG, "realInit");
        // A repeat call after a completed setup returns here without creating a second thread.
        if (mRealInit) {
            // 已经初始化
            return;
        }

        mConnectCenterThread = new HandlerThread("CCReceiveHandle");
        mConnectCenterThread.start();
        Looper loop = mConnectCenterThread.getLooper();
        // getLooper returns null when the thread is not alive. Setup then stops with mRealInit
        // still false.
        if (loop == null) {
            AppLog.w(TAG, "init thread failed. ");
            return;
        }

        mCChandler = new Handler(loop) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT_VHOME_PROVIDER:
                        boolean initResult = VHomeAuthManager.getInstance().initProvider(mCChandler);
                        AppLog.w(TAG, "[MSG_INIT_VHOME_PROVIDER], mVHomeInitCount = " +
                                mVHomeInitCount +
                                ", initResult = " + initResult);
                        // Retry rule: a failed attempt while the count is below 20 increments the
                        // count and retries after 5000 ms. Trace: the first attempt fails at count
                        // 0 and sets it to 1, and so on until an attempt fails at count 20. That
                        // gives at most 21 attempts over about 100 seconds of delays, and a
                        // success ends the loop at once.
                        if (initResult) {
                            return;
                        } else {
                            if (mVHomeInitCount >= 20) {
                                return;
                            } else {
                                mVHomeInitCount++;
                                mCChandler.sendEmptyMessageDelayed(MSG_INIT_VHOME_PROVIDER, 5000L);
                            }
                        }
                        break;
                }
            }
        };

        // Creation order follows constructor dependencies: the account manager comes before the
        // bound-device and switch managers, and the request manager before the switch and scan
        // managers. The bound-device manager and business-info processor come before the
        // connected-device manager.
        mBizInfoProcessor = new BusinessInfoProcessor();
        mAccountManager = new AccountManager();
        mBizRequestManager = new BizRequestManager(mCChandler);
        mBoundDeviceManager = new BoundDeviceManager(mAccountManager, mCChandler);
        mConnDeviceManager = new ConnDeviceManager(mBoundDeviceManager, mBizInfoProcessor, mCChandler);
        mServiceSwitchManager = new ServiceSwitchManager(mAccountManager, mConnDeviceManager, mBizRequestManager);
        mScanDeviceManager = new ScanDeviceManager(mBizRequestManager);

        // Initialized before ApiManager is built and before initAndListenBizAuthState registers it
        // with the authorization listener.
        mBoundDeviceManager.init();
        mApiManager = new ApiManager(mBoundDeviceManager, mConnDeviceManager, mBizRequestManager,
                mServiceSwitchManager, mBizInfoProcessor, mScanDeviceManager);

        initAndListenBizAuthState();
        ConnectCenterInit.init();

        initClearReceiver(mContext);
        initDeviceDisconnectReceiver(mContext);
        // Set after the receivers and network callback are registered, but before the
        // connected-device manager starts and the authorization observer is registered.
        mRealInit = true;
        mConnDeviceManager.start();

        registerAuthObserver(mContext);
        // The cast requires mContext to be an Application instance; getInstance passes
        // App.getInstance() here.
        ApplicationHelper.setApplication((Application) mContext);
    }

    private void registerAuthObserver(Context context) {
        // Registers mContentObserver, whose callbacks are moved onto the background thread before
        // any work.
        AuthStateHelper.register(mContentObserver);
    }

    /**
     * Network handling with a 500 ms grace period. onLost schedules disconnectAll on the main
     * looper, and onAvailable clears that pending task before refreshing bound devices. Example:
     * if the network drops and another becomes available 300 ms later, no disconnect happens.
     */
    private final ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            BizLogger.i(TAG, BizLogType.COMMON.setStage("connect"),
                    "[NetworkCallback] network onAvailable , request device list. ");
            mHandler.removeCallbacksAndMessages(null);

            if (getBoundDeviceManager() != null) {
                getBoundDeviceManager().refreshDevices();
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            BizLogger.i(TAG, BizLogType.COMMON.setStage("connect"),
                    "[NetworkCallback] network onLost , clear IOT device connection. ");

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mConnDeviceManager != null) {
                        mConnDeviceManager.disconnectAll();
                    }
                }
            }, 500);
        }
    };

    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    public ApiManager getApiManager() {
        return mApiManager;
    }

    public BusinessInfoProcessor getBizInfoProcessor() {
        return mBizInfoProcessor;
    }

    public BizRequestManager getBizRequestManager() {
        return mBizRequestManager;
    }

    public BoundDeviceManager getBoundDeviceManager() {
        return mBoundDeviceManager;
    }

    public ConnDeviceManager getConnDeviceManager() {
        return mConnDeviceManager;
    }

    public ScanDeviceManager getScanDeviceManager() {
        return mScanDeviceManager;
    }

    public ServiceSwitchManager getServiceSwitchManager() {
        return mServiceSwitchManager;
    }

    /**
     * 授权状态变化监听
     */
    private final AuthStateHelper.AuthChangeListener mContentObserver = new AuthStateHelper.AuthChangeListener() {
        @Override
        public void onChange(final boolean selfChange) {
            mCChandler.post(() -> notifyChange(selfChange));
        }

        private void notifyChange(boolean selfChange) {
            AppLog.d(TAG, "mContentObserver onChange:" + selfChange);
            updateAuthStatus();
        }

        private void updateAuthStatus() {
            // A change that leaves the app unauthorized ends here, so losing authorization
            // triggers no refresh.
            if (!AuthUtils.isAuthorized(App.getInstance())) {
                return;
            }
            if (mBoundDeviceManager != null) {
                mBoundDeviceManager.onAuthChanged();
            }
            if (mServiceSwitchManager != null) {
                mServiceSwitchManager.refresh();
            }
        }
    };

    /**
     * Only triggers the query on VHomeAuthManager; nothing is returned to the caller.
     */
    public void queryAllPkgAuthState() {
        VHomeAuthManager.getInstance().queryAuthState();
    }

}
