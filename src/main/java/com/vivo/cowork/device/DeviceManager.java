/*
 * Forwards device, capability, connection and discovery requests to a remote IVDeviceManager proxy
 * obtained from a binder, turning any RemoteException or RuntimeException into a log entry and a
 * fallback result (-1, null, an empty Bundle or false). Callers get a single shared instance from
 * getInstance, which needs a non-null binder on first use; release drops that instance and the
 * proxy, after which the forwarders return their fallbacks. Caller listeners are never sent across
 * the binder: each registration creates a fresh stub, stores it in a concurrent map as key with
 * the caller's listener as value, and hands the stub to the remote side. When the remote side
 * calls the stub, it looks itself up in that map and passes the event on. Unregistering does a
 * reverse lookup to find the same stub, removes the mapping and passes that stub back so the
 * remote side can match it.
 */
package com.vivo.cowork.device;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.cowork.util.LogUtils;
import com.vivo.cowork.util.MapUtils;
import com.vivo.cowork.callback.IAppAuthorListener;
import com.vivo.cowork.callback.IDeviceStatusListener;
import com.vivo.cowork.callback.IProcessStateListener;
import com.vivo.cowork.callback.IPropertyChangeListener;
import com.vivo.cowork.callback.IVAppAuthorListener;
import com.vivo.cowork.callback.IVDeviceChangeListener;
import com.vivo.cowork.callback.IVProcessStateListener;
import com.vivo.cowork.callback.IVPropertyChangeListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared client object; the only way to get one is getInstance, since the constructor is
 * private.
 */
public class DeviceManager extends BaseManager {
    private static final String TAG = "DeviceManager";

    /**
     * volatile so that a thread seeing a non-null value in the unsynchronized first check of
     * getInstance also sees the fully constructed object.
     */
    private static volatile DeviceManager instance;

    /**
     * Keyed by the stub rather than by the caller's listener because incoming callbacks arrive on
     * the stub, which uses itself to find the listener. The register and start methods skip a
     * listener already present as a value, so each listener normally has one stub. Concurrent
     * because binder callbacks read it on binder threads while callers add and remove entries.
     */
    private final Map<DeviceChangeCallbackImpl, IDeviceStatusListener> mDeviceChangeCallbacks = new ConcurrentHashMap<>();
    /**
     * Same stub-to-listener scheme as the discovery map, filled by registerAuthor and emptied by
     * unregisterAuthor.
     */
    private final Map<AuthorCallbackImpl, IAppAuthorListener> mAuthorCallbacks = new ConcurrentHashMap<>();
    /**
     * Filled by registerProcessStateListener and emptied by unregisterProcessStateListener.
     */
    private final Map<ProcessStateCallbackImpl, IProcessStateListener> mProcessStateCallbacks = new ConcurrentHashMap<>();
    /**
     * Filled by registerPropertyChangeListener and emptied by unregisterPropertyChangeListener.
     */
    private final Map<PropertyChangeListenerImpl, IPropertyChangeListener> mPropertyChangeCallbacks = new ConcurrentHashMap<>();
    /**
     * Not final because release sets it to null; most forwarders test it and return their fallback
     * when it is null.
     */
    private IVDeviceManager mIVDeviceManager;

    private DeviceManager(IVDeviceManager iVDeviceManager) {
        this.mIVDeviceManager = iVDeviceManager;
    }

    /**
     * 连接设备
     */
    public int connectDevice(int channel, String peer, int dstChannel) {
        // Both a null proxy and a failed remote call give -1, so the caller cannot tell them apart
        // from a remote result of -1.
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.connectDevice(channel, peer, dstChannel);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "connectDevice error !", e);
        }
        return -1;
    }

    /**
     * 断开某通道连接，使用空的Bundle参数
     */
    public int disconnectDevice(int channel, String peer, int srcChannel) {
        // Supplies a new empty Bundle so this overload never sends a null bundle to the remote
        // disconnect call.
        return disconnectDevice(channel, peer, srcChannel, new Bundle());
    }

    /**
     * 获取所有设备列表
     */
    public List<DeviceInfo> getAllDeviceList() {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.getAllDeviceList();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getAllDeviceList error !", e);
        }
        // Failure gives null here, whereas getLocalProperties gives an empty Bundle, so callers of
        // the list getters must check for null.
        return null;
    }

    /**
     * 在通道1上获取本地属性
     */
    public Bundle getLocalProperties(String[] date) {
        // Fixes the channel argument to 1 and passes the requested keys through unchanged.
        return getLocalProperties(1, date);
    }

    /**
     * 在通道1上获取对端设备属性
     */
    public Bundle getRemoteProperties(String peer, String[] date) {
        // Channel is fixed to 1; the result is null on failure, as in the three-argument overload.
        return getRemoteProperties(peer, 1, date);
    }

    /**
     * 断开某通道连接
     */
    public int disconnectDevice(int channel, String peer, int dstChannel, Bundle bundle) {
        try {
            if (mIVDeviceManager != null) {
                // Goes to the remote disconnect method, which is distinct from the two-argument
                // disConnectDevice further down.
                return mIVDeviceManager.disconnect(channel, peer, dstChannel, bundle);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "disconnectDevice error !", e);
        }
        return -1;
    }

    /**
     * 获取本地属性，失败时返回空的Bundle
     */
    public Bundle getLocalProperties(int channel, String[] date) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.getLocalProperties(channel, date);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getLocalProperties error !", e);
        }
        // An empty Bundle as the fallback lets callers read keys without a null check; each lookup
        // then yields null or the given default.
        return new Bundle();
    }

    /**
     * 获取对端设备peer的属性
     */
    public Bundle getRemoteProperties(String peer, int channel, String[] date) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.getRemoteProperties(peer, channel, date);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getRemoteProperties error !", e);
        }
        // Unlike the local variant, failure or a missing proxy yields null rather than an empty
        // Bundle.
        return null;
    }

    /**
     * 连接设备
     */
    public int connectDevice(int channel, String peer, int dstChannel, Bundle bundle) {
        try {
            if (mIVDeviceManager != null) {
                // This overload calls the remote connect method, while the three-argument
                // connectDevice calls the remote connectDevice method.
                return mIVDeviceManager.connect(channel, peer, dstChannel, bundle);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "disconnectDevice error !", e);
        }
        return -1;
    }

    /**
     * 按能力类型获取所有设备列表
     */
    public List<DeviceInfo> getAllDeviceList(int capability) {
        try {
            if (mIVDeviceManager != null) {
                // Same fallback as the no-argument list getter, but the remote method filters by
                // the given capability value.
                return mIVDeviceManager.getAllDeviceListByCap(capability);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getAllDeviceList error !", e);
        }
        return null;
    }

    /**
     * Double-checked lazy creation. With no instance and a null binder it returns null. Once an
     * instance exists, the binder argument is ignored, so a later call with another binder still
     * gets the first proxy until release clears the instance.
     */
    public static DeviceManager getInstance(IBinder binder) {
        // The volatile field is read once into a local, so the fast path costs one volatile read.
        DeviceManager result = instance;
        if (result == null) {
            if (binder != null) {
                synchronized (DeviceManager.class) {
                    // Re-read under the lock because another thread may have created the instance
                    // between the first check and acquiring the monitor.
                    result = instance;
                    if (result == null) {
                        // Stub.asInterface wraps the binder in a proxy, or returns the local
                        // implementation when the binder lives in this process.
                        result = new DeviceManager(IVDeviceManager.Stub.asInterface(binder));
                        instance = result;
                    }
                }
            }
        }
        Objects.toString(result);
        return result;
    }

    /**
     * 向设备添加能力类型
     */
    public int addDeviceCapability(String deviceId, int capability) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.addDeviceCapability(deviceId, capability);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "addDeviceCapability error !", e);
        }
        return -1;
    }

    /**
     * 检查授权，总是返回-1
     */
    public int checkAuthor(int channel) {
        try {
            if (mIVDeviceManager != null) {
                mIVDeviceManager.checkAuthor(channel);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "checkAuthor error !", e);
        }
        return -1;
    }


    /**
     * Returns the remote result directly, or -1 when there is no proxy or the call fails.
     */
    public int checkDeviceStatus(int channel, String peer, int flag) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.checkDeviceStatus(channel, peer, flag);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "checkDeviceStatus error !", e);
        }
        return -1;
    }

    /**
     * 删除设备的能力类型
     */
    public int delDeviceCapability(String deviceId, int capability) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.delDeviceCapability(deviceId, capability);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "delDeviceCapability error !", e);
        }
        return -1;
    }

    /**
     * 断开设备peer
     */
    public int disConnectDevice(int channel, String peer) {
        try {
            if (mIVDeviceManager != null) {
                // Calls the remote two-argument disConnectDevice, a separate remote method from
                // the disconnect used by disconnectDevice.
                return mIVDeviceManager.disConnectDevice(channel, peer);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "disConnectDevice error !", e);
        }
        return -1;
    }

    /**
     * 断开PC连接
     */
    public int disConnectPC(String peer, int opType, int channel) {
        try {
            if (mIVDeviceManager != null) {
                // Arguments are forwarded in the order peer, opType, channel; the remote call's
                // result is returned, or -1 on failure.
                return mIVDeviceManager.disConnectPC(peer, opType, channel);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "disConnectPC error !", e);
        }
        return -1;
    }

    /**
     * 获取通过connbase连接的设备列表
     */
    public List<DeviceInfo> getAllObvezoDeviceList() {
        try {
            if (mIVDeviceManager != null) {
                // Returns the remote list as is, or null when there is no proxy or the call fails.
                return mIVDeviceManager.getAllObvezoDeviceList();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getAllObvezoDeviceList error !", e);
        }
        return null;
    }

    /**
     * 获取设备peer的connbase连接信息
     */
    public String getObvezoConnectInfo(String peer) {
        try {
            if (mIVDeviceManager != null) {
                // The connection info comes back as a plain String, or null on failure.
                return mIVDeviceManager.getObvezoConnectInfo(peer);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getObvezoConnectInfo error !", e);
        }
        return null;
    }

    /**
     * 获取本地设备基本信息
     */
    public DeviceInfo getLocalDevice() {
        try {
            if (mIVDeviceManager != null) {
                // Returns the remote DeviceInfo, or null without a proxy or on failure.
                return mIVDeviceManager.getLocalDevice();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getLocalDevice error !", e);
        }
        return null;
    }

    /**
     * 获取本地p2p连接的ip地址
     *
     * @return ip地址
     */
    public String getLocalP2pIp() {
        try {
            if (mIVDeviceManager != null) {
                // Returns the remote string, or null without a proxy or on failure.
                return mIVDeviceManager.getLocalP2pIp();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getLocalP2pIp error !", e);
        }
        return null;
    }

    public boolean getScreenMirrorStatus(String modelName) {
        try {
            // If the proxy is null after release, the resulting NullPointerException falls under
            // the RuntimeException clause, so it is logged and false is returned.
            return mIVDeviceManager.getScreenMirrorStatus(modelName);
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getScreenMirrorStatus error !", e);
        }
        return false;
    }


    public boolean getSwitchStatus(int type) {
        try {
            // A null proxy behaves as in getScreenMirrorStatus: the NullPointerException is
            // caught, logged and false is returned.
            return mIVDeviceManager.getSwitchStatus(type);
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "getSwitchStatus error !", e);
        }
        return false;
    }


    /**
     * 打开授权对话框，总是返回-1
     */
    public int openAuthorDialog(int opType) {
        try {
            if (mIVDeviceManager != null) {
                mIVDeviceManager.openAuthorDialog(opType);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "openAuthorDialog error !", e);
        }
        return -1;
    }

    /**
     * 注册授权回调
     */
    public int registerAuthor(int opType, IAppAuthorListener nwListener) {
        // A null listener throws IllegalArgumentException before the try block, so it reaches the
        // caller instead of becoming -1.
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            // A listener that is already registered (found through equals by containsValue) gets
            // -1 and no remote call. A missing proxy also gives -1.
            if (mIVDeviceManager != null && !mAuthorCallbacks.containsValue(nwListener)) {
                final AuthorCallbackImpl authorCallback = new AuthorCallbackImpl();
                // The mapping is stored before the remote call, so it is in place if a callback
                // arrives during registration. If the remote call throws, the mapping is removed
                // and -1 is returned, so the same listener may be registered again.
                mAuthorCallbacks.put(authorCallback, nwListener);
                try {
                    // On success the stub stays mapped until unregisterAuthor removes it, and the
                    // remote result is returned.
                    return mIVDeviceManager.registerAuthor(opType, authorCallback);
                } catch (RemoteException | RuntimeException e) {
                    mAuthorCallbacks.remove(authorCallback);
                    // Rethrown only after the mapping is removed; the outer catch logs it and the
                    // method returns -1.
                    throw e;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "registerAuthor error !", e);
        }
        return -1;
    }

    /**
     * 注册云设备
     */
    public int registerCloudDevice() {
        try {
            if (mIVDeviceManager != null) {
                // Takes no arguments; returns the remote result, or -1 without a proxy or on
                // failure.
                return mIVDeviceManager.registerCloudDevice();
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "registerDevice error !", e);
        }
        return -1;
    }

    /**
     * 注册进程状态监听
     */
    public int registerProcessStateListener(int channel, String[] date, IProcessStateListener nwListener) {
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Same register-before-call and remove-on-failure sequence as registerAuthor, with
            // channel and date passed through to the remote side.
            if (mIVDeviceManager != null && !mProcessStateCallbacks.containsValue(nwListener)) {
                final ProcessStateCallbackImpl processStateCallback = new ProcessStateCallbackImpl();
                mProcessStateCallbacks.put(processStateCallback, nwListener);
                try {
                    // The stub is handed to the remote side, which later calls it with local or
                    // peer process-state events.
                    return mIVDeviceManager.registerProcessStateListener(channel, date, processStateCallback);
                } catch (RemoteException | RuntimeException e) {
                    mProcessStateCallbacks.remove(processStateCallback);
                    throw e;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "registerAuthor error !", e);
        }
        return -1;
    }

    /**
     * 订阅属性变化
     */
    public int registerPropertyChangeListener(int pros, IPropertyChangeListener nwListener) {
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Duplicate listeners and a missing proxy both return -1 with no remote call; pros
            // goes to the remote registration unchanged.
            if (mIVDeviceManager != null && !mPropertyChangeCallbacks.containsValue(nwListener)) {
                final PropertyChangeListenerImpl propertyChangeCallback = new PropertyChangeListenerImpl();
                mPropertyChangeCallbacks.put(propertyChangeCallback, nwListener);
                try {
                    // The remote method name ends in Changed while this method's ends in Change;
                    // the stub passed here receives local and peer property events.
                    return mIVDeviceManager.registerPropertyChangedListener(pros, propertyChangeCallback);
                } catch (RemoteException | RuntimeException e) {
                    mPropertyChangeCallbacks.remove(propertyChangeCallback);
                    throw e;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "registerPropertyChangeListener error !", e);
        }
        return -1;
    }

    /**
     * Clears the shared instance and this object's proxy, so existing references keep working but
     * only return fallbacks. The listener maps are left as they are, so stubs already held by the
     * remote side still pass on any callbacks they receive.
     */
    public void release() {
        instance = null;
        mIVDeviceManager = null;
    }

    /**
     * 释放设备的能力类型
     */
    public int releaseDeviceCapability(String deviceId, int capability) {
        try {
            if (mIVDeviceManager != null) {
                // Returns the remote result, or -1 without a proxy or on failure.
                return mIVDeviceManager.releaseDeviceCapability(deviceId, capability);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "releaseDeviceCapability error !", e);
        }
        return -1;
    }

    /**
     * 请求设备的能力类型，总是返回-1
     */
    public int requestDeviceCapability(String deviceId, int capability) {
        try {
            if (mIVDeviceManager != null) {
                mIVDeviceManager.requestDeviceCapability(deviceId, capability);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "requestDeviceCapability error !", e);
        }
        return -1;
    }

    public int setChannelUsingState(int channel, String peer, int dstChannle, int state, Bundle par) {
        try {
            if (mIVDeviceManager != null) {
                // Forwards all five arguments unchanged, including the par Bundle, which may be
                // null; dstChannle is passed as the remote dstChannel position.
                return mIVDeviceManager.setChannelUsingState(channel, peer, dstChannle, state, par);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "setChannelUsingState error !", e);
        }
        return -1;
    }

    /**
     * 设置心跳间隔
     */
    public void setHeartInternal(int channel, int par) {
        // The method returns nothing, so a missing proxy or a failed remote call is invisible to
        // the caller apart from the log.
        try {
            if (mIVDeviceManager != null) {
                mIVDeviceManager.setHeartInternal(channel, par);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "setHeartInternal error !", e);
        }
    }

    /**
     * 开始设备发现
     */
    public void startDiscovery(int channel, int srcChannel, int dstChannel, IDeviceStatusListener callback) {
        // A null callback throws before the try; a listener already in discovery is silently
        // ignored because the method returns nothing.
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        try {
            if (mIVDeviceManager != null && !mDeviceChangeCallbacks.containsValue(callback)) {
                DeviceChangeCallbackImpl deviceCallback = new DeviceChangeCallbackImpl();
                mDeviceChangeCallbacks.put(deviceCallback, callback);
                // If this call throws, the stub is removed, so the same listener may start
                // discovery again.
                try {
                    // The stub stays mapped after this call until stopDiscovery removes it;
                    // discovery events reach the listener through it.
                    mIVDeviceManager.startDiscovery(channel, srcChannel, dstChannel, deviceCallback);
                } catch (RemoteException | RuntimeException e) {
                    mDeviceChangeCallbacks.remove(deviceCallback);
                    throw e;
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "startDiscovery error !", e);
        }
        return;
    }

    /**
     * 停止设备状态检查
     */
    public int stopCheckDeviceStatus(int channel, String peer, int flag) {
        try {
            if (mIVDeviceManager != null) {
                return mIVDeviceManager.stopCheckDeviceStatus(channel, peer, flag);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "stopCheckDeviceStatus error !", e);
        }
        return -1;
    }

    /**
     * 停止设备发现
     */
    public void stopDiscovery(int channel, IDeviceStatusListener callback) {
        if (callback == null) {
            throw new IllegalArgumentException();
        }
        try {
            // A listener that never started discovery, or was already stopped, causes no remote
            // call.
            if (mIVDeviceManager != null && mDeviceChangeCallbacks.containsValue(callback)) {
                // Reverse lookup, since the map is keyed by stub and only the caller's listener is
                // known here.
                DeviceChangeCallbackImpl deviceCallback = MapUtils.getKeyByValue(mDeviceChangeCallbacks, callback);
                Objects.toString(deviceCallback);
                if (deviceCallback != null) {
                    // The mapping is removed before the remote stop. Any discovery event that
                    // races with the stop, or arrives after a failed stop, finds no listener and
                    // is dropped.
                    mDeviceChangeCallbacks.remove(deviceCallback);
                    mIVDeviceManager.stopDiscovery(channel, deviceCallback);
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "stopDiscovery error !", e);
        }
        return;
    }

    /**
     * 停止使用所有的通道
     */
    public int stopUseAllChannel(int channel, String peer, Bundle oPar) {
        try {
            if (mIVDeviceManager != null) {
                // Returns the remote result, or -1 without a proxy or on failure; oPar is
                // forwarded as given.
                return mIVDeviceManager.stopUseAllChannel(channel, peer, oPar);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "stopUseAllChannel error !", e);
        }
        return -1;
    }

    /**
     * 注销授权回调
     */
    public int unregisterAuthor(int opType, IAppAuthorListener nwListener) {
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Only listeners registered through registerAuthor lead to a remote call; others get
            // -1.
            if (mIVDeviceManager != null && mAuthorCallbacks.containsValue(nwListener)) {
                final AuthorCallbackImpl authorCallback = MapUtils.getKeyByValue(mAuthorCallbacks, nwListener);
                Objects.toString(authorCallback);
                if (authorCallback != null) {
                    mAuthorCallbacks.remove(authorCallback);
                    // The same stub that was registered is passed back, so the remote side can
                    // match it. The mapping is already gone, so late author callbacks are dropped.
                    return mIVDeviceManager.unregisterAuthor(opType, authorCallback);
                }
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "unregisterAuthor error !", e);
        }
        return -1;
    }

    /**
     * 注销进程状态监听
     */
    public int unregisterProcessStateListener(int channel, IProcessStateListener nwListener) {
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            // Listeners that were never registered, or a missing proxy, return -1 without a remote
            // call.
            if (mIVDeviceManager != null && mProcessStateCallbacks.containsValue(nwListener)) {
                final ProcessStateCallbackImpl processStateCallback = MapUtils.getKeyByValue(mProcessStateCallbacks, nwListener);
                // Removed before the remote call, so process-state events arriving during or after
                // unregistration find no listener and are dropped.
                mProcessStateCallbacks.remove(processStateCallback);
                return mIVDeviceManager.unregisterProcessStateListener(channel, processStateCallback);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "unregisterAuthor error !", e);
        }
        return -1;
    }

    /**
     * 取消订阅属性
     */
    public int unregisterPropertyChangeListener(int protypes, IPropertyChangeListener nwListener) {
        if (nwListener == null) {
            throw new IllegalArgumentException();
        }
        try {
            if (mIVDeviceManager != null && mPropertyChangeCallbacks.containsValue(nwListener)) {
                final PropertyChangeListenerImpl propertyChangeCallback = MapUtils.getKeyByValue(mPropertyChangeCallbacks, nwListener);
                // The mapping is dropped before the remote unregister, so property events racing
                // with it are discarded by the stub's lookup.
                mPropertyChangeCallbacks.remove(propertyChangeCallback);
                return mIVDeviceManager.unregisterPropertyChangedListener(protypes, propertyChangeCallback);
            }
        } catch (RemoteException | RuntimeException e) {
            LogUtils.error(TAG, "unregisterProcessStateListener error !", e);
        }
        return -1;
    }

    /**
     * Binder stub created per registered property listener; as an inner class it reads the
     * enclosing manager's map to find the caller's listener.
     */
    class PropertyChangeListenerImpl extends IVPropertyChangeListener.Stub {
        /**
         * Private so that only the manager creates stubs, each of which is a separate map key.
         */
        private PropertyChangeListenerImpl() {}

        @Override
        public void onLocalPropertyChanged(int pros, Bundle par) {
            // Catching Exception keeps a failure in the caller's listener from escaping the binder
            // callback; it is only logged.
            try {
                if (mPropertyChangeCallbacks != null) {
                    // Looked up by this stub; after unregistration the lookup gives null and the
                    // event is ignored.
                    IPropertyChangeListener propertyChangeListener = mPropertyChangeCallbacks.get(this);
                    if (propertyChangeListener != null) {
                        propertyChangeListener.onLocalPropertyChanged(pros, par);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onLocalPropertyChanged error !", e);
            }
        }

        @Override
        public void onPeerPropertyChanged(String peer, int pros, Bundle par) {
            try {
                if (mPropertyChangeCallbacks != null) {
                    // The peer identifier, property type and Bundle are passed to the listener
                    // unchanged.
                    IPropertyChangeListener propertyChangeListener = mPropertyChangeCallbacks.get(this);
                    if (propertyChangeListener != null) {
                        propertyChangeListener.onPeerPropertyChanged(peer, pros, par);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onLocalPropertyChanged error !", e);
            }
        }
    }

    /**
     * Binder stub created per process-state registration; it dispatches local and peer process
     * events to the caller's listener mapped to it.
     */
    class ProcessStateCallbackImpl extends IVProcessStateListener.Stub {
        private ProcessStateCallbackImpl() {}

        @Override
        public void onLocalProcessStateChanged(String pName, int pid) {
            try {
                if (mProcessStateCallbacks != null) {
                    // A null result means the listener was unregistered, and the event is
                    // discarded.
                    IProcessStateListener processStateListener = mProcessStateCallbacks.get(this);
                    if (processStateListener != null) {
                        processStateListener.onLocalProcessStateChanged(pName, pid);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onLocalProcessStateChanged error !", e);
            }
        }

        @Override
        public void onPeerProcessStateChanged(String peer, String pName, int pid) {
            try {
                if (mProcessStateCallbacks != null) {
                    // Peer events carry the peer identifier in addition to the process name and
                    // pid, all forwarded as received.
                    IProcessStateListener processStateListener = mProcessStateCallbacks.get(this);
                    if (processStateListener != null) {
                        processStateListener.onPeerProcessStateChanged(peer, pName, pid);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onPeerProcessStateChanged error !", e);
            }
        }
    }

    /**
     * Binder stub created per startDiscovery call; each callback looks up the caller's listener by
     * this instance and forwards the event with its arguments unchanged.
     */
    class DeviceChangeCallbackImpl extends IVDeviceChangeListener.Stub {
        private DeviceChangeCallbackImpl() {}

        @Override
        public void onCapabilityChange(DeviceInfo deviceInfo, int capability, int status) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    // Null after stopDiscovery has removed the mapping, so events arriving then
                    // are ignored.
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        deviceChangeListener.onCapabilityChange(deviceInfo, capability, status);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onCapabilityChange error !", e);
            }
        }

        @Override
        public void onObvezoConnectChanged(DeviceInfo devicec, int type, String key) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // Forwards the Obvezo connection change with its type and key strings
                        // untouched.
                        deviceChangeListener.onObvezoConnectChanged(devicec, type, key);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onConnectChange error !", e);
            }
        }

        @Override
        public void onConnectChange(DeviceInfo deviceInfo, int channel, int state) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        deviceChangeListener.onConnectChange(deviceInfo, channel, state);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onConnectChange error !", e);
            }
        }

        @Override
        public void onConnectFailure(DeviceInfo deviceInfo, int reason) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        deviceChangeListener.onConnectFailure(deviceInfo, reason);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onConnectFailure error !", e);
            }
        }

        @Override
        public void onConnectStatusChange(DeviceInfo deviceInfo, int realStopErrCode, int errcode, Bundle Extra) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // Both error codes and the extra Bundle are passed through without being
                        // checked.
                        deviceChangeListener.onConnectStatusChange(deviceInfo, realStopErrCode, errcode, Extra);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onConnectStatusChange error !", e);
            }
        }

        @Override
        public void onDeviceStatus(DeviceInfo deviceInfo, int channel, int status) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        deviceChangeListener.onDeviceStatus(deviceInfo, channel, status);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onDeviceStatus error !", e);
            }
        }

        @Override
        public void onDiscoveryChange(DeviceInfo deviceInfo, int channel, int state) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // Discovery state changes reach the listener only while the stub is still
                        // mapped, that is, between startDiscovery and stopDiscovery.
                        deviceChangeListener.onDiscoveryChange(deviceInfo, channel, state);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onDiscoveryChange error !", e);
            }
        }

        @Override
        public void onLocalSwitchChange(int opType, int isStart) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // Only opType and the isStart flag are forwarded; no device is involved in
                        // this callback.
                        deviceChangeListener.onLocalSwitchChange(opType, isStart);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onLocalSwitchChange error !", e);
            }
        }

        @Override
        public void onPeerSwitchChange(String peer, int opdType, int stateCode) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // A peer switch event goes to the listener's onSwitchChange overload that
                        // takes a peer String, not to a method named after the peer.
                        deviceChangeListener.onSwitchChange(peer, opdType, stateCode);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onPeerSwitchChange error !", e);
            }
        }

        @Override
        public void onSwitchChange(DeviceInfo deviceInfo, int opdType, int stateCode) {
            try {
                if (mDeviceChangeCallbacks != null) {
                    IDeviceStatusListener deviceChangeListener = mDeviceChangeCallbacks.get(this);
                    if (deviceChangeListener != null) {
                        // This goes to the DeviceInfo overload of the listener's onSwitchChange,
                        // unlike the peer String version above.
                        deviceChangeListener.onSwitchChange(deviceInfo, opdType, stateCode);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onSwitchChange error !", e);
            }
        }
    }

    /**
     * Binder stub created per registerAuthor call; it forwards app author status and dialog status
     * to the caller's listener mapped to it.
     */
    class AuthorCallbackImpl extends IVAppAuthorListener.Stub {
        private AuthorCallbackImpl() {}

        @Override
        public void onAppAuthorStatus(int authorStatus) {
            try {
                if (mAuthorCallbacks != null) {
                    // A null result means unregisterAuthor already removed this stub, and the
                    // status is dropped.
                    IAppAuthorListener authorCallback = mAuthorCallbacks.get(this);
                    if (authorCallback != null) {
                        authorCallback.onAppAuthorStatus(authorStatus);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onAppAuthorStatus error !", e);
            }
        }

        @Override
        public void onAuthorDialogStatus(int authorStatus) {
            try {
                if (mAuthorCallbacks != null) {
                    IAppAuthorListener authorCallback = mAuthorCallbacks.get(this);
                    if (authorCallback != null) {
                        // Dialog status is forwarded as the same int the remote side delivered;
                        // exceptions from the listener are logged, not rethrown.
                        authorCallback.onAuthorDialogStatus(authorStatus);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "onAuthorDialogStatus error !", e);
            }
        }
    }
}
