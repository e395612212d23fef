/*
 * Process-wide entry point that binds to the service named by VDFS_PACKAGE and VDFS_CLASS and then
 * serves manager objects built on binders fetched from the remote pool. connectService starts the
 * bind. onServiceConnected then checks the service's version metadata, stores the pool, links a
 * death recipient and reports onConnected. Each manager getter asks the pool for a binder by code
 * on every call, builds its manager once, and caches it until release. release runs on disconnect,
 * service loss or binder death; it unlinks the recipient, drops the pool, and releases and clears
 * every cached manager.
 */
package com.vivo.cowork.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.cowork.log.ErrorLogger;
import com.vivo.cowork.callback.IServiceConnectCallback;
import com.vivo.cowork.device.BaseManager;
import com.vivo.cowork.device.DeviceManager;
import com.vivo.cowork.distributed.data.DistributedInsDataManager;
import com.vivo.cowork.distributed.file.DistributedFileManager;
import com.vivo.cowork.mediaserver.audioserver.VdfsAudioManager;
import com.vivo.cowork.pool.IVDistributedBinderPool;
import com.vivo.cowork.servicemanager.VdfsServiceManager;
import com.vivo.cowork.vdfskill.VdfsSelfKillManager;

import java.util.NoSuchElementException;

public class CoWorkKit {
    private static final String TAG = "CoWorkKit";
    private static final String VDFS_PACKAGE = "com.vivo.vdfs";
    private static final String VDFS_CLASS = "com.vivo.vdfs.service.VDFSService";
    private static final String VDFS_ACTION = "vivo.intent.action.vdfs";
    private static final String VDFS_COWORK = "com.vivo.cowork.sdk";
    /**
     * Sent to the service as the sdk_version_code extra when binding.
     */
    private static final int SDK_VERSION_CODE = 2200;
    private static final String SDK_VERSION_NAME = "2.2.0.0";
    /**
     * volatile so that the double-checked getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CoWorkKit sInstance;
    /**
     * Codes passed to the pool's queryBinder to pick a binder; the service side must map the same
     * numbers to the same binders.
     */
    private static final int BINDER_CAP_DEVICE_MANAGER = 0;
    private static final int BINDER_FILE_MANAGER = 1;
    private static final int BINDER_INSTANT_DATA = 2;
    private static final int BINDER_SELF_KILL = 3;
    private static final int BINDER_SERVICE_MANAGER = 4;
    private static final int BINDER_AUDIO_MANAGER = 5;

    /**
     * Keys accepted by getKitService.
     */
    public static final String DEVICE_MANAGER_CLASS = "DeviceManager";
    public static final String DISTRIBUTED_FILE_CLASS = "DistributedFileManager";
    public static final String DISTRIBUTED_INSTANT_CLASS = "DistributedInstantData";
    public static final String VDFS_SERVICE_MANAGER_CLASS = "VdfsServiceManager";
    public static final String VDFS_KILL_CLASS = "VdfsKillManager";
    public static final String AUDIO_MANAGER_CLASS = "VdfsAudioManager";

    /**
     * Metadata key read from the service package's manifest; onServiceConnected rejects a value
     * below 5.
     */
    private static final String VDFS_COWORK_VERSION_META_DATA = "vivo.vdfs.service.version";

    private VdfsAudioManager mAudioManager;
    private DeviceManager mDeviceManager;
    private DistributedFileManager mDistributedFileManager;
    private DistributedInsDataManager mDistributedInsDataManager;
    private VdfsSelfKillManager mSelfKillManager;
    private VdfsServiceManager mServiceManager;

    /**
     * Set by connectService and never cleared, so disConnectService can tell whether a connect was
     * ever attempted.
     */
    private Context mContext = null;
    /**
     * Non-null means connected; isConnected and queryBinder test it, and release sets it to null.
     */
    private IVDistributedBinderPool mBinderPool;

    private IServiceConnectCallback mConnectCallback;
    /**
     * Set after bindService and cleared by disConnectService, so a second disconnect only logs;
     * release leaves it unchanged.
     */
    private boolean isBind = false;

    protected CoWorkKit() {
    }

    /**
     * The pool is queried on every call, so a null binder (not connected, or the query failed)
     * returns null even when a manager is cached. Otherwise the first non-null binder builds the
     * manager, and later binders are ignored until release clears it.
     */
    private DeviceManager getDeviceManager() {
        IBinder binder = queryBinder(BINDER_CAP_DEVICE_MANAGER);
        if (binder == null) {
            return null;
        }
        if (mDeviceManager == null) {
            mDeviceManager = DeviceManager.getInstance(binder);
        }
        return mDeviceManager;
    }

    private DistributedFileManager getDistributedFileManager() {
        IBinder binder = queryBinder(BINDER_FILE_MANAGER);
        if (binder == null) {
            return null;
        }
        if (mDistributedFileManager == null) {
            mDistributedFileManager = DistributedFileManager.getInstance(binder);
        }
        return mDistributedFileManager;
    }

    private DistributedInsDataManager getDistributedInsDataManager() {
        IBinder binder = queryBinder(BINDER_INSTANT_DATA);
        if (binder == null) {
            return null;
        }
        if (mDistributedInsDataManager == null) {
            mDistributedInsDataManager = DistributedInsDataManager.getInstance(binder);
        }
        return mDistributedInsDataManager;
    }

    /**
     * The unlocked first check avoids taking the lock once the instance exists; the second check
     * inside the lock stops two racing threads from each creating one.
     */
    public static CoWorkKit getInstance() {
        if (sInstance == null) {
            synchronized (CoWorkKit.class) {
                if (sInstance == null) {
                    sInstance = new CoWorkKit();
                }
            }
        }
        return sInstance;
    }

    private VdfsSelfKillManager getSelfKillManager() {
        IBinder binder = queryBinder(BINDER_SELF_KILL);
        if (binder == null) {
            return null;
        }
        if (mSelfKillManager == null) {
            mSelfKillManager = VdfsSelfKillManager.getInstance(binder);
        }
        return mSelfKillManager;
    }

    /**
     * Returns 0 when the package is not installed, lacks the key, or has a null metaData bundle;
     * the exception from each case is caught and logged.
     */
    public static int getVdfsVersion(Context mContext) {
        int versionCode = 0;
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(VDFS_PACKAGE, PackageManager.GET_META_DATA);
            versionCode = info.metaData.getInt(VDFS_COWORK_VERSION_META_DATA, 0);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getVdfsVersion error !", e);
        }
        return versionCode;
    }

    public static String getVersion() {
        return SDK_VERSION_NAME;
    }

    /**
     * 建立服务链接
     */
    public void connectService(Context context, IServiceConnectCallback connectCallback) {
        // A null context or callback is ignored, and no callback is made.
        if (context == null || connectCallback == null) {
            return;
        }

        mConnectCallback = connectCallback;
        mContext = context;

        // When already connected, success is reported at once without binding again; the new
        // callback has already replaced the old one.
        if (isConnected()) {
            mConnectCallback.onConnected();
            return;
        }

        // The explicit component and package aim the intent only at the service; the extras tell
        // it the caller's package and the SDK version.
        Intent intent = new Intent(VDFS_ACTION);
        ComponentName componentName = new ComponentName(VDFS_PACKAGE, VDFS_CLASS);
        intent.setComponent(componentName);
        intent.setPackage(VDFS_PACKAGE);
        intent.putExtra("bind_package", context.getPackageName());
        intent.putExtra("bind_cowork", VDFS_COWORK);
        intent.putExtra("sdk_version_code", SDK_VERSION_CODE);

        // Connecting completes later in mConn.onServiceConnected; until then isConnected stays
        // false and every manager getter returns null.
        mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE);
        isBind = true;
    }

    /**
     * 解绑服务链接
     * 解绑后对应回调不再进行通知
     */
    public void disConnectService() {
        if (mContext == null) {
            ErrorLogger.log(TAG, "disConnectService, Invalid Context.");
            return;
        }
        if (!isBind) {
            ErrorLogger.log(TAG, "disConnectService, Has Unbind.");
            return;
        }

        // isBind is cleared first, so a second call only logs even if unbindService throws.
        // release(false) fires onDisconnect once and drops the callback before the service is
        // unbound.
        try {
            isBind = false;
            release(false);
            mContext.unbindService(mConn);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "disConnectService failed.", e);
        }
    }

    /**
     * Public, with the same query-then-cache rule as getDeviceManager.
     */
    public VdfsAudioManager getAudioManager() {
        IBinder binder = queryBinder(BINDER_AUDIO_MANAGER);
        if (binder == null) {
            return null;
        }
        if (mAudioManager == null) {
            mAudioManager = VdfsAudioManager.getInstance(binder);
        }
        return mAudioManager;
    }

    /**
     * 获取不同的服务，服务未连接时返回 null
     *
     * @param key 支持的类型见各 *_CLASS 常量
     */
    public BaseManager getKitService(String key) {
        // key must be non-null, because a switch on a null String throws NullPointerException; an
        // unknown key returns null.
        switch (key) {
            case DEVICE_MANAGER_CLASS:
                return getDeviceManager();

            case DISTRIBUTED_FILE_CLASS:
                return getDistributedFileManager();

            case DISTRIBUTED_INSTANT_CLASS:
                return getDistributedInsDataManager();

            case VDFS_SERVICE_MANAGER_CLASS:
                return getServiceManager();

            case VDFS_KILL_CLASS:
                return getSelfKillManager();

            case AUDIO_MANAGER_CLASS:
                return getAudioManager();

            default:
                return null;
        }
    }

    /**
     * Package-private, with the same query-then-cache rule as the other getters.
     */
    VdfsServiceManager getServiceManager() {
        IBinder binder = queryBinder(BINDER_SERVICE_MANAGER);
        if (binder == null) {
            return null;
        }
        if (mServiceManager == null) {
            mServiceManager = VdfsServiceManager.getInstance(binder);
        }
        return mServiceManager;
    }


    /**
     * The method reference is created once, so linkToDeath and unlinkToDeath receive the same
     * object; a new lambda at unlink time would not match the one that was linked.
     */
    private final IBinder.DeathRecipient mBinderDeathRecipient = this::onBinderDied;

    private synchronized boolean isConnected() {
        return mBinderPool != null;
    }

    /**
     * The field is read once into a local, so a concurrent release that nulls it between the check
     * and the call cannot cause a NullPointerException. A RemoteException, for example from a dead
     * remote process, is logged and turned into null.
     */
    private IBinder queryBinder(int binderCode) {
        IVDistributedBinderPool binderPool = mBinderPool;
        if (binderPool == null) {
            return null;
        }

        try {
            return binderPool.queryBinder(binderCode);
        } catch (RemoteException e) {
            ErrorLogger.log(TAG, "BinderPool queryBinder error !", e);
            return null;
        }
    }

    /**
     * Called when the pool's process dies; release(true) clears the pool and managers but keeps
     * mConnectCallback and sends no onDisconnect.
     */
    private void onBinderDied() {
        release(true);
    }

    /**
     * With callback true, the connect callback gets no onDisconnect and stays registered; with
     * false, it is notified once and cleared. The lock it shares with isConnected keeps readers
     * from seeing a half-released state through that method.
     */
    private synchronized void release(boolean callback) {
        if (mBinderPool != null && mBinderPool.asBinder() != null) {
            try {
                // On a remote binder, unlinkToDeath throws NoSuchElementException when the
                // recipient was never linked, for example when linkToDeath failed in
                // onServiceConnected.
                mBinderPool.asBinder().unlinkToDeath(mBinderDeathRecipient, 0);
            } catch (NoSuchElementException e) {
                ErrorLogger.log(TAG, "mBinderDeathRecipient error !", e);
            }
        }

        mBinderPool = null;
        // Each manager is released and nulled so that the getters build a new one from the new
        // binder after a reconnect.
        if (mDeviceManager != null) {
            mDeviceManager.release();
            mDeviceManager = null;
        }

        if (mDistributedFileManager != null) {
            mDistributedFileManager.release();
            mDistributedFileManager = null;
        }

        if (mDistributedInsDataManager != null) {
            mDistributedInsDataManager.release();
            mDistributedInsDataManager = null;
        }

        if (mSelfKillManager != null) {
            mSelfKillManager.release();
            mSelfKillManager = null;
        }

        if (mServiceManager != null) {
            mServiceManager.release();
            mServiceManager = null;
        }

        if (mAudioManager != null) {
            mAudioManager.release();
            mAudioManager = null;
        }

        if (mConnectCallback != null && !callback) {
            mConnectCallback.onDisconnect();
            mConnectCallback = null;
        }
    }

    /**
     * The platform delivers these callbacks on the main thread.
     */
    private final ServiceConnection mConn = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            int versonCode = 0;
            // disConnectService() clears mConnectCallback, so keep it for the failure report
            IServiceConnectCallback connectCallback = mConnectCallback;
            // A version below 5, including a missing key that reads as 0, unbinds and reports -4;
            // a failed lookup or a null metaData reports -5. Because disConnectService runs
            // release(false), the callback receives onDisconnect before onConnectFailed.
            try {
                ApplicationInfo info = mContext.getPackageManager()
                        .getApplicationInfo(VDFS_PACKAGE, PackageManager.GET_META_DATA);
                versonCode = info.metaData.getInt(VDFS_COWORK_VERSION_META_DATA, 0);
                if (versonCode < 5) {
                    disConnectService();
                    if (connectCallback != null) {
                        connectCallback.onConnectFailed(-4);
                    }
                    return;
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "get vdfs version error !", e);
                disConnectService();
                if (connectCallback != null) {
                    connectCallback.onConnectFailed(-5);
                }
                return;
            }

            // The pool is stored before linking, so a failed linkToDeath only logs and the
            // connection is still reported as usable.
            mBinderPool = IVDistributedBinderPool.Stub.asInterface(service);
            try {
                service.linkToDeath(mBinderDeathRecipient, 0);
            } catch (RemoteException | RuntimeException e) {
                ErrorLogger.log(TAG, "linkToDeath error !", e);
            }
            // The field is read here, not the earlier local copy, so a callback set by a later
            // connectService is the one notified.
            if (mConnectCallback != null) {
                mConnectCallback.onConnected();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The binding itself stays registered and isBind stays true, so the platform may call
            // onServiceConnected again when the service restarts. That call finds mConnectCallback
            // null, so the pool is restored without onConnected being reported.
            release(false);
        }
    };
}
