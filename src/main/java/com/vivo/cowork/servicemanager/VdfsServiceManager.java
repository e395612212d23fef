/*
 * Forwards device, scan, service, account and bundle requests to a remote IServiceManager binder,
 * and routes the asynchronous replies back to callbacks supplied by the caller. Each asynchronous
 * request wraps the caller's callback in a fresh binder stub and stores the stub-to-callback pair
 * in a per-kind ConcurrentHashMap. It then passes the stub to the remote call; when the remote
 * side invokes the stub, the stub looks itself up in that map and forwards to the caller's
 * callback. A callback already present as a value in its map makes the request skip, so each map
 * also stops one callback from being pending twice. Failures of remote calls are logged rather
 * than thrown, and synchronous queries fall back to "", false or -1.
 */
package com.vivo.cowork.servicemanager;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.cowork.util.MapUtils;
import com.vivo.cowork.util.LogUtils;
import com.vivo.cowork.callback.IAccountResultCallback;
import com.vivo.cowork.callback.IBindDeviceCallback;
import com.vivo.cowork.callback.IBundleMessageCallback;
import com.vivo.cowork.callback.IResultCallback;
import com.vivo.cowork.callback.IScanDeviceCallback;
import com.vivo.cowork.callback.IServiceCallback;
import com.vivo.cowork.callback.IServiceDispatchCallback;
import com.vivo.cowork.callback.IServiceManagerListener;
import com.vivo.cowork.callback.IVAccountResultCallback;
import com.vivo.cowork.callback.IVBindDeviceCallback;
import com.vivo.cowork.callback.IVBundleMessageCallback;
import com.vivo.cowork.callback.IVResultCallback;
import com.vivo.cowork.callback.IVScanDeviceCallback;
import com.vivo.cowork.callback.IVServiceCallback;
import com.vivo.cowork.callback.IVServiceDispatchCallback;
import com.vivo.cowork.callback.IVServiceManagerListener;
import com.vivo.cowork.device.BaseManager;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kept as a process-wide singleton built from the first non-null binder passed to getInstance and
 * discarded by release.
 */
public class VdfsServiceManager extends BaseManager {
    private static final String TAG = "ServiceManager_VdfsServiceManager";

    /**
     * Key is the stub handed to the remote side and value is the caller's listener. This entry is
     * long-lived and is dropped only by unregisterServiceManagerListener or a failed registration.
     */
    private final Map<ServiceManagerListenerStub, IServiceManagerListener> mServiceManagerListenerMap = new ConcurrentHashMap<>();
    /**
     * Holds pending one-shot requests that report a code and an info string. bindDevice,
     * unbindDevice, dispatchService, reportBusinessInfo, setSwitch and stopScan all share this
     * map. So one IResultCallback can wait on only one of them at a time, and a second request
     * with it is dropped until the first reply removes the entry.
     */
    private final Map<ResultCallbackStub, IResultCallback> mResultCallbackMap = new ConcurrentHashMap<>();
    /**
     * Shared by getBindingDeviceById and getBindingDeviceList; an entry is removed once its stub
     * delivers onDeviceRequestCallback.
     */
    private final Map<BindDeviceCallbackStub, IBindDeviceCallback> mBinDeviceCallbackMap = new ConcurrentHashMap<>();
    /**
     * Scan entries survive every result batch; startScan reuses an existing stub for the same
     * callback, and only stopScan empties this map.
     */
    private final Map<ScanDeviceCallbackStub, IScanDeviceCallback> mScanDeviceCallbackMap = new ConcurrentHashMap<>();
    /**
     * One-shot entries for getDeviceServiceList, removed once the service list has been delivered.
     */
    private final Map<ServiceCallbackStub, IServiceCallback> mServiceCallbackMap = new ConcurrentHashMap<>();
    /**
     * Long-lived dispatch registrations, removed only by unregisterServiceDispatchCallback or by a
     * failed registration.
     */
    private final Map<DispatchCallbackStub, IServiceDispatchCallback> mDispatchCallbackMap = new ConcurrentHashMap<>();
    /**
     * One-shot account queries, removed after onAccountInfoResult has been forwarded.
     */
    private final Map<AccountResultCallbackStub, IAccountResultCallback> mAccountResultCallbackMap = new ConcurrentHashMap<>();
    /**
     * A reply never removes a bundle entry; only a failed transmit does. So a later bundleTransmit
     * with the same callback is refused and logged for as long as this manager lives.
     */
    private final Map<BundleMessageCallbackStub, IBundleMessageCallback> mBundleMessageCallbackMap = new ConcurrentHashMap<>();

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile VdfsServiceManager instance = null;

    /**
     * Set at construction and nulled by release. Most methods skip the remote call when it is
     * null, but onGetPropertyInfo uses it directly.
     */
    private IServiceManager mServiceManager;

    /**
     * Private so instances come only from getInstance, which converts the binder first.
     */
    private VdfsServiceManager(IServiceManager serviceManager) {
        mServiceManager = serviceManager;
    }

    public static VdfsServiceManager getInstance(IBinder binder) {
        // The binder matters only while no instance exists. Later calls return the existing
        // manager whatever binder they pass, and a null binder with no instance returns null.
        // After release, a non-null binder builds a new manager.
        if (instance == null && binder != null) {
            synchronized (VdfsServiceManager.class) {
                // Rechecked under the lock so that two threads that both saw null outside it do
                // not each create a manager.
                if (instance == null) {
                    // The standard AIDL asInterface turns the raw binder into an IServiceManager
                    // proxy, or into the local object when the service lives in this process.
                    instance = new VdfsServiceManager(IServiceManager.Stub.asInterface(binder));
                }
            }
        }

        // May return null when no instance exists and the binder was null.
        return instance;
    }

    /**
     * 绑定其中一条连接
     */
    public void bindDevice(String deviceId, IResultCallback callback) {
        // A null callback is rejected before the try, so this IllegalArgumentException reaches the
        // caller instead of being logged.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // If this callback is already waiting in the shared result map, from this or any
                // other result-based method, the call is skipped silently and the callback is
                // never invoked for it.
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub resultCallbackStub = new ResultCallbackStub();
                    // The entry is stored before the remote call so that a reply arriving on a
                    // binder thread before bindDevice returns can still find its callback.
                    mResultCallbackMap.put(resultCallbackStub, callback);
                    try {
                        mServiceManager.bindDevice(deviceId, resultCallbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        // Removing the entry before rethrowing frees the callback for a retry; the
                        // outer catch then only logs.
                        mResultCallbackMap.remove(resultCallbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "bindDevice error !", e);
        }
    }

    /**
     * 传输bundle
     */
    public void bundleTransmit(String deviceId, Bundle bundle, IBundleMessageCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        // Called outside the try, so a null bundle fails here with a NullPointerException that
        // reaches the caller.
        bundle.toString();
        try {
            if (mServiceManager != null) {
                // Unlike the other request methods, a duplicate callback or a missing service is
                // logged here rather than silently skipped.
                if (!mBundleMessageCallbackMap.containsValue(callback)) {
                    BundleMessageCallbackStub callbackStub = new BundleMessageCallbackStub();
                    mBundleMessageCallbackMap.put(callbackStub, callback);
                    // If the remote call throws, the entry is removed and the exception is only
                    // logged.
                    try {
                        mServiceManager.bundleTransmit(deviceId, bundle, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mBundleMessageCallbackMap.remove(callbackStub);
                        throw e;
                    }
                } else {
                    LogUtils.log(TAG, "bundleTransmit error !" + "callback is exist !");
                }
            } else {
                LogUtils.log(TAG, "bundleTransmit error ! mServiceManager is null !");
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "bundleTransmit error ", e);
        }
    }

    /**
     * 主动分发服务
     */
    public void dispatchService(String deviceId, IResultCallback callback) {
        // Same pattern as bindDevice, using the shared result map, so a callback still pending
        // from another result-based request makes this call a no-op.
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub callbackStub = new ResultCallbackStub();
                    mResultCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.dispatchService(deviceId, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mResultCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "dispatchService error ", e);
        }
    }

    /**
     * <p>获取当前登录账号信息</p>
     */
    public void getAccountResult(IAccountResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // A second account query with the same callback is skipped until the first answer
                // has been delivered and its entry removed.
                if (!mAccountResultCallbackMap.containsValue(callback)) {
                    AccountResultCallbackStub callbackStub = new AccountResultCallbackStub();
                    mAccountResultCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.getAccountResult(callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mAccountResultCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getAccountResult error !", e);
        }
    }

    /**
     * 通过设备id获取绑定的那台设备
     */
    public void getBindingDeviceById(String deviceId, IBindDeviceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // This map is shared with getBindingDeviceList, so a callback still waiting on
                // either query blocks the other.
                if (!mBinDeviceCallbackMap.containsValue(callback)) {
                    BindDeviceCallbackStub callbackStub = new BindDeviceCallbackStub();
                    mBinDeviceCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.getBindingDeviceById(deviceId, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mBinDeviceCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getBindingDeviceById error ", e);
        }
    }

    /**
     * 获取正在绑定的设备列表
     */
    public void getBindingDeviceList(IBindDeviceCallback callback) {
        // The string is discarded; the null test below is what rejects a missing callback.
        Objects.toString(callback);
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // The stub is the same kind as in getBindingDeviceById, so the reply path and the
                // removal after delivery are identical.
                if (!mBinDeviceCallbackMap.containsValue(callback)) {
                    BindDeviceCallbackStub callbackStub = new BindDeviceCallbackStub();
                    mBinDeviceCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.getBindingDeviceList(callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mBinDeviceCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getBindingDeviceList error ", e);
        }
    }

    /**
     * 通过BLE连接ID,获取绑定的deviceId
     */
    public String getBleDeviceIdByConnId(String deviceId) {
        // A null or empty id returns "" without a remote call. "" is also the result when the
        // service is null or the call fails, so callers cannot tell these cases apart.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        try {
            if (mServiceManager != null) {
                return mServiceManager.getBleDeviceIdByConnId(deviceId);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getBleDeviceIdByConnId error ", e);
        }

        return "";
    }

    /**
     * 获取连接中心的deviceId
     */
    public String getConCenterDeviceId(String watchId) {
        // Same empty-input and failure fallback to "" as getBleDeviceIdByConnId, keyed by the
        // watch id.
        if (TextUtils.isEmpty(watchId)) {
            return "";
        }

        try {
            if (mServiceManager != null) {
                return mServiceManager.getConCenterDeviceId(watchId);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getConCenterDeviceId error ", e);
        }

        return "";
    }

    /**
     * 获取设备的服务列表
     */
    public void getDeviceServiceList(String deviceId, IServiceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // One list request per callback at a time; the entry is cleared when
                // ServiceCallbackStub delivers the list.
                if (!mServiceCallbackMap.containsValue(callback)) {
                    ServiceCallbackStub callbackStub = new ServiceCallbackStub();
                    mServiceCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.getDeviceServiceList(deviceId, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mServiceCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getDeviceServiceList error ", e);
        }
    }

    /**
     * <p>获取vivo账号登录状态</p>
     *
     * @return true is login ,or is false.
     */
    public boolean getVivoAccountLoginState() {
        // False covers a missing service and a failed call as well as a logged-out account.
        try {
            if (mServiceManager != null) {
                return mServiceManager.getVivoAccountLoginState();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "getVivoAccountLoginState error !", e);
        }

        return false;
    }

    /**
     * 通过deviceId获取设备属性信息
     */
    public String onGetPropertyInfo(String deviceId) {
        // A null or empty id returns "" with no remote call.
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        try {
            // No null check on the service here: after release, the call throws a
            // NullPointerException, which the RuntimeException catch logs before "" is returned.
            return mServiceManager.onGetPropertyInfo(deviceId);
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "onGetPropertyInfo error ", e);
        }

        return "";
    }

    /**
     * 注册 ServiceDispatchCallback 服务
     */
    public void registerServiceDispatchCallback(int category, IServiceDispatchCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        callback.toString();
        try {
            if (mServiceManager != null) {
                // Registering the same callback again does nothing, so only the category from the
                // first registration reaches the remote side.
                if (!mDispatchCallbackMap.containsValue(callback)) {
                    DispatchCallbackStub callbackImpl = new DispatchCallbackStub();
                    mDispatchCallbackMap.put(callbackImpl, callback);
                    try {
                        // The entry stays after a successful registration; dispatches keep
                        // arriving through this stub until it is unregistered.
                        mServiceManager.registerServiceDispatchCallback(category, callbackImpl);
                    } catch (RemoteException | RuntimeException e) {
                        mDispatchCallbackMap.remove(callbackImpl);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "registerServiceDispatchCallback error ", e);
        }
    }

    /**
     * 注册 ServiceManagerListener
     */
    public int registerServiceManagerListener(int category,
            IServiceManagerListener listener) {
        // Also thrown before the try, so a null listener reaches the caller rather than yielding
        // -1.
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // On a first registration the remote return value is passed back. Calling again
                // with the same listener skips the remote call and returns -1, the same value as a
                // null service or a failed call.
                if (!mServiceManagerListenerMap.containsValue(listener)) {
                    ServiceManagerListenerStub listenerImpl = new ServiceManagerListenerStub();
                    mServiceManagerListenerMap.put(listenerImpl, listener);
                    try {
                        // A successful return leaves the entry in place, and only an exception
                        // removes it, so the listener keeps receiving events.
                        return mServiceManager.registerServiceManagerListener(category, listenerImpl);
                    } catch (RemoteException | RuntimeException e) {
                        mServiceManagerListenerMap.remove(listenerImpl);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "registerServiceManagerListener error !", e);
        }

        return -1;
    }

    public void release() {
        // Clears the singleton so the next getInstance with a binder builds a new manager. This
        // manager's maps are left as they are, and stubs already handed to the remote side still
        // look up their callbacks in them.
        instance = null;
        mServiceManager = null;
    }

    /**
     * 上报业务信息
     */
    public void reportBusinessInfo(String deviceId, String businessInfo,
            IResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        callback.toString();

        try {
            if (mServiceManager != null) {
                // Shares the result map, so one pending report per callback; the entry goes when
                // onResult arrives.
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub callbackStub = new ResultCallbackStub();
                    mResultCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.reportBusinessInfo(deviceId, businessInfo, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mResultCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }

        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "reportBusinessInfo error ", e);
        }
    }

    /**
     * 设置开关
     */
    public void setSwitch(String deviceId, String metaType, boolean enabled, IResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                // The enabled flag and metaType go to the remote side unchanged; the result comes
                // back through the shared result map.
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub resultCallbackStub = new ResultCallbackStub();
                    mResultCallbackMap.put(resultCallbackStub, callback);
                    try {
                        mServiceManager.setSwitch(deviceId, metaType, enabled, resultCallbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mResultCallbackMap.remove(resultCallbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "setSwitch error ", e);
        }
    }

    /**
     * 开启扫描
     */
    public void startScan(IScanDeviceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                ScanDeviceCallbackStub scanDeviceCallbackStub;
                // A new callback gets a new stub. A callback already scanning reuses its existing
                // stub, found through MapUtils.findKey, so the remote side receives the same
                // binder object again.
                if (!mScanDeviceCallbackMap.containsValue(callback)) {
                    scanDeviceCallbackStub = new ScanDeviceCallbackStub();
                    mScanDeviceCallbackMap.put(scanDeviceCallbackStub, callback);
                } else {
                    scanDeviceCallbackStub = MapUtils.findKey(mScanDeviceCallbackMap, callback);
                }
                // Unlike the other request methods, the remote call runs even when the callback
                // was already registered, so repeated calls restart or repeat the scan.
                mServiceManager.startScan(scanDeviceCallbackStub);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "startScan error !", e);
        }
    }

    /**
     * 结束扫描
     */
    public void stopScan(IResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Clearing happens before the null check and before the remote call, so every scan
            // callback is detached even if stopping fails. Scan results that arrive later find no
            // entry and are dropped.
            mScanDeviceCallbackMap.clear();
            if (mServiceManager != null) {
                // The stop confirmation travels through the shared result map, not the scan map.
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub callbackStub = new ResultCallbackStub();
                    mResultCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.stopScan(callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mResultCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "stopScan error !", e);
        }
    }

    /**
     * 解绑定设备
     */
    public void unbindDevice(String deviceId, IResultCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                if (!mResultCallbackMap.containsValue(callback)) {
                    ResultCallbackStub callbackStub = new ResultCallbackStub();
                    mResultCallbackMap.put(callbackStub, callback);
                    try {
                        mServiceManager.unbindDevice(deviceId, callbackStub);
                    } catch (RemoteException | RuntimeException e) {
                        mResultCallbackMap.remove(callbackStub);
                        throw e;
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "unbindDevice error !", e);
        }
    }

    /**
     * 注销 ServiceDispatchCallback 服务
     */
    public void unregisterServiceDispatchCallback(int category, IServiceDispatchCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }

        callback.toString();
        try {
            if (mServiceManager != null) {
                // An unknown callback sends nothing to the remote side.
                if (mDispatchCallbackMap.containsValue(callback)) {
                    DispatchCallbackStub callbackStub = MapUtils.findKey(mDispatchCallbackMap, callback);
                    Objects.toString(callbackStub);
                    if (callbackStub != null) {
                        // The local entry is removed before the remote unregister. If that call
                        // fails, the remote side may still invoke the stub, but it finds no entry
                        // and does nothing.
                        mDispatchCallbackMap.remove(callbackStub);
                        mServiceManager.unregisterServiceDispatchCallback(category, callbackStub);
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "unregisterServiceDispatchCallback error ", e);
        }
    }

    /**
     * 注销 ServiceManagerListener
     */
    public int unregisterServiceManagerListener(int category, IServiceManagerListener listener) {
        // Returns -1 when the listener is not registered, when the service is null or when the
        // call fails; otherwise it returns the remote result.
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (mServiceManager != null) {
                if (mServiceManagerListenerMap.containsValue(listener)) {
                    ServiceManagerListenerStub listenerImpl = MapUtils.findKey(mServiceManagerListenerMap, listener);
                    Objects.toString(listenerImpl);
                    if (listenerImpl != null) {
                        // Removed first, as in unregisterServiceDispatchCallback, so events
                        // arriving during or after a failed remote unregister are ignored.
                        mServiceManagerListenerMap.remove(listenerImpl);
                        return mServiceManager.unregisterServiceManagerListener(category, listenerImpl);
                    }
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.log(TAG, "unregisterServiceStateListener error !", e);
        }

        return -1;
    }

    /**
     * Non-static inner classes, so each stub reads the enclosing manager's maps. The private
     * constructors mean stubs are made only by the request methods above.
     */
    class BundleMessageCallbackStub extends IVBundleMessageCallback.Stub {

        private BundleMessageCallbackStub() {}

        @Override
        public void onCallback(int eventType, Bundle bundle) {
            try {
                if (mBundleMessageCallbackMap != null) {
                    // The entry is kept after delivery, so this stub can carry any number of
                    // bundle events to the same callback.
                    IBundleMessageCallback callback = mBundleMessageCallbackMap.get(this);

                    if (callback != null) {
                        callback.onCallback(eventType, bundle);
                    } else {
                        // Reached when the stub has no entry, for example after a failed transmit
                        // removed it.
                        LogUtils.log(TAG, "BundleMessageCallbackImpl error callback is null !");
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "BundleMessageCallbackImpl onCallback error !", e);
            }
        }
    }

    class AccountResultCallbackStub extends IVAccountResultCallback.Stub {

        private AccountResultCallbackStub() {}

        @Override
        public void onAccountInfoResult(String resultInfo) {
            try {
                if (mAccountResultCallbackMap != null) {
                    // The callback runs before its entry is removed. If the callback throws, the
                    // catch logs and the entry stays, which blocks that callback from later
                    // account queries.
                    IAccountResultCallback callback = mAccountResultCallbackMap.get(this);

                    if (callback != null) {
                        callback.onAccountInfoResult(resultInfo);
                        mAccountResultCallbackMap.remove(this);
                    }
                }

            } catch (Exception e) {
                LogUtils.log(TAG, "onAccountInfoResult error !", e);
            }
        }
    }

    /**
     * Receives calls from the remote side that ask the app to dispatch services, report service
     * state or change a switch, and relays each one to the registered IServiceDispatchCallback.
     */
    class DispatchCallbackStub extends IVServiceDispatchCallback.Stub {

        private DispatchCallbackStub() {}

        @Override
        public void dispatchService(String deviceId, IVResultCallback callback) {
            Objects.toString(callback);
            try {
                if (mDispatchCallbackMap != null) {
                    IServiceDispatchCallback dispatchCallback = mDispatchCallbackMap.get(this);
                    if (dispatchCallback != null) {
                        // The remote IVResultCallback is handed on unwrapped, so the app answers
                        // the remote side directly through it.
                        dispatchCallback.dispatchService(deviceId, callback);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "dispatchService error !", e);
            }
        }

        @Override
        public int getServiceState(String deviceId, String serviceType) {
            try {
                if (mDispatchCallbackMap != null) {
                    IServiceDispatchCallback callback = mDispatchCallbackMap.get(this);

                    if (callback != null) {
                        // This is the only synchronous reply the remote side gets from this stub,
                        // so the app's value is returned across the binder as is.
                        return callback.getServiceState(deviceId, serviceType);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "getServiceState error !", e);
            }

            // -1 means no callback is registered for this stub or the callback threw.
            return -1;
        }

        @Override
        public void setSwitch(String deviceId, String metaType, boolean enabled, IVResultCallback callback) {
            try {
                if (mDispatchCallbackMap != null) {
                    IServiceDispatchCallback mCallback = mDispatchCallbackMap.get(this);

                    if (mCallback != null) {
                        // The remote result callback is passed straight through, as in
                        // dispatchService.
                        mCallback.setSwitch(deviceId, metaType, enabled, callback);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "setSwitch error !", e);
            }
        }
    }

    class BindDeviceCallbackStub extends IVBindDeviceCallback.Stub {

        private BindDeviceCallbackStub() {}

        @Override
        public void onDeviceRequestCallback(List<BindDevice> list) {
            try {
                if (mBinDeviceCallbackMap != null) {
                    // Used for both the single-device and the list queries; each reply is
                    // delivered once.
                    IBindDeviceCallback callback = mBinDeviceCallbackMap.get(this);
                    if (callback != null) {
                        callback.onDeviceRequestCallback(list);
                        // Removed only after a normal return, so an exception from the callback
                        // leaves the entry and keeps that callback blocked.
                        mBinDeviceCallbackMap.remove(this);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onDeviceRequestCallback error !", e);
            }
        }
    }

    class ServiceCallbackStub extends IVServiceCallback.Stub {

        private ServiceCallbackStub() {}

        @Override
        public void onServiceRequestCallback(String deviceId, List<ServiceInfo> list) {
            try {
                if (mServiceCallbackMap != null) {
                    IServiceCallback callback = mServiceCallbackMap.get(this);
                    if (callback != null) {
                        // The list, null and empty included, is forwarded unchanged; this loop
                        // only calls toString on each non-null element and keeps nothing.
                        if (list != null && !list.isEmpty()) {
                            for (ServiceInfo info : list) {
                                if (info != null) {
                                    info.toString();
                                }
                            }
                        }

                        callback.onServiceRequestCallback(deviceId, list);
                        // One-shot: a second reply on this stub finds no entry and is ignored.
                        mServiceCallbackMap.remove(this);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onServiceRequestCallback error !", e);
            }
        }
    }

    /**
     * Shared reply stub for every result-based request; each instance serves exactly one request.
     */
    class ResultCallbackStub extends IVResultCallback.Stub {

        private ResultCallbackStub() {}

        @Override
        public void onResult(int resultCode, String resultInfo) {
            try {
                if (mResultCallbackMap != null) {
                    IResultCallback resultCallback = mResultCallbackMap.get(this);
                    if (resultCallback != null) {
                        resultCallback.onResult(resultCode, resultInfo);
                        // Removed after delivery, which frees the callback for its next request;
                        // an exception from the callback skips this removal.
                        mResultCallbackMap.remove(this);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onResult error !", e);
            }
        }
    }

    class ScanDeviceCallbackStub extends IVScanDeviceCallback.Stub {

        private ScanDeviceCallbackStub() {}

        @Override
        public void onStartScanCallback(List<ScanDevice> list) {
            try {
                if (mScanDeviceCallbackMap != null) {
                    // Not removed after delivery, so each batch of scan results reaches the same
                    // callback until stopScan clears the map.
                    IScanDeviceCallback callback = mScanDeviceCallbackMap.get(this);
                    if (callback != null) {
                        // The remote onStartScanCallback is relayed as the app-side onScanCallback
                        // with the same list.
                        callback.onScanCallback(list);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onStartScanCallback error !", e);
            }
        }
    }

    /**
     * Relays the five listener events to the registered IServiceManagerListener. The entry stays
     * until unregisterServiceManagerListener removes it, after which every event on this stub is
     * dropped.
     */
    class ServiceManagerListenerStub extends IVServiceManagerListener.Stub {

        private ServiceManagerListenerStub() {}

        @Override
        public void onAuthorizationChange(String deviceId, int state) {
            try {
                if (mServiceManagerListenerMap != null) {
                    // A missing entry, after an unregister or a failed registration, drops the
                    // event without logging.
                    IServiceManagerListener listener = mServiceManagerListenerMap.get(this);
                    if (listener != null) {
                        listener.onAuthorizationChange(deviceId, state);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onAuthorizationChange error !", e);
            }
        }

        @Override
        public void onBindDeviceStateChange(int state, int oldState, BindDevice device) {
            try {
                if (mServiceManagerListenerMap != null) {
                    IServiceManagerListener listener = mServiceManagerListenerMap.get(this);
                    if (listener != null) {
                        // Both the new and the previous state are forwarded along with the device,
                        // unchanged.
                        listener.onBindDeviceStateChange(state, oldState, device);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onBindDeviceStateChange error !", e);
            }
        }

        @Override
        public void onDeviceOrderChange(List<String> list) {
            try {
                if (mServiceManagerListenerMap != null) {
                    IServiceManagerListener listener = mServiceManagerListenerMap.get(this);
                    if (listener != null) {
                        // The reordered id list is passed through as received.
                        listener.onDeviceOrderChange(list);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onDeviceOrderChange error !", e);
            }
        }

        @Override
        public void onDevicePropertyChange(String deviceId, String propertyInfo) {
            try {
                if (mServiceManagerListenerMap != null) {
                    IServiceManagerListener listener = mServiceManagerListenerMap.get(this);
                    if (listener != null) {
                        // The property string is forwarded as received, without being parsed.
                        listener.onDevicePropertyChange(deviceId, propertyInfo);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onDevicePropertyChange error !", e);
            }
        }

        @Override
        public void onServiceStateChange(int eventType, String devieId, List<ServiceInfo> list) {
            try {
                if (mServiceManagerListenerMap != null) {
                    IServiceManagerListener listener = mServiceManagerListenerMap.get(this);
                    if (listener != null) {
                        // The eventType, the id and the service list are passed through exactly as
                        // the remote side sent them.
                        listener.onServiceStateChange(eventType, devieId, list);
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "onServiceStateChange error !", e);
            }
        }
    }
}
