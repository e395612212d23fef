/*
 * Keeps the observers the connect center's clients register and fans requests and notifications
 * out to them. Business apps register one IConnectCenterObserver per package; queries (service
 * dispatch, property, services, options) call those observers synchronously on the caller's
 * thread. Bound-device and device-state changes go to the ObveZo and cowork observer lists, posted
 * to the handler given at construction. An observer that throws RemoteException during a
 * notification is dropped from its list.
 */
package com.vivo.handoff.core.manager;

import android.os.Handler;
import android.os.RemoteException;

import com.vivo.obvezo.connectcenter.IBundleMessageCallback;
import com.vivo.obvezo.connectcenter.IConnCoworkObserver;
import com.vivo.obvezo.connectcenter.IConnectCenterObserver;
import com.vivo.obvezo.connectcenter.IObveZoObserver;
import com.vivo.obvezo.connectcenter.IServiceCallback;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the observers the connect center's clients register and carries requests to them: the
 * business apps' IConnectCenterObserver (by package), and the settings' IObveZoObserver and
 * IConnCoworkObserver that hear of bound-device changes. Notifications run on the CC thread.
 */
public class BizRequestManager {
    private static final String TAG = "BizRequestManager";
    private final Handler mHandler;
    /**
     * One observer per package name; registering again for the same package replaces the earlier
     * one.
     */
    private final Map<String, IConnectCenterObserver> mCallbackObservers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists iterate over a snapshot, so a notification loop can remove a dead
     * observer without disturbing the loop.
     */
    private final List<IObveZoObserver> mObveZoObservers = new CopyOnWriteArrayList<>();
    private final List<IConnCoworkObserver> mCoworkObservers = new CopyOnWriteArrayList<>();
    /**
     * Added without a duplicate check, unlike the two observer lists.
     */
    private final List<IBundleMessageCallback> mTokenExpiredCallbacks = new CopyOnWriteArrayList<>();

    public BizRequestManager(Handler handler) {
        mHandler = handler;
    }

    public void registerCallbackObserver(String pkgName, IConnectCenterObserver observer) {
        // A null package name is ignored, so it neither registers nor unregisters anything.
        if (pkgName == null) {
            return;
        }
        // A null observer unregisters the package.
        if (observer == null) {
            mCallbackObservers.remove(pkgName);
        } else {
            mCallbackObservers.put(pkgName, observer);
        }
    }

    public boolean hasCallbackObserver(String pkgName) {
        return pkgName != null && mCallbackObservers.containsKey(pkgName);
    }

    public void registerObveZoObserver(IObveZoObserver observer) {
        // contains() goes by equals, so an observer already present is not added twice.
        if (observer != null && !mObveZoObservers.contains(observer)) {
            mObveZoObservers.add(observer);
        }
    }

    public void registerConnCoworkObserver(IConnCoworkObserver observer) {
        if (observer != null && !mCoworkObservers.contains(observer)) {
            mCoworkObservers.add(observer);
        }
    }

    public void registerTokenExpiredCallback(IBundleMessageCallback callback) {
        if (callback != null) {
            mTokenExpiredCallbacks.add(callback);
        }
    }

    /** Hands a service command to every business app; -1 when none listens. */
    public void dispatchService(String deviceId, String serviceId, String dispatchJson, IServiceCallback callback)
            throws RemoteException {
        if (mCallbackObservers.isEmpty()) {
            // With no business observer, the caller's callback hears -1 at once.
            callback.onResult(-1, "no observer for " + serviceId);
            return;
        }
        // Every observer gets the same callback, so it may be answered once per registered
        // observer.
        for (IConnectCenterObserver observer : mCallbackObservers.values()) {
            observer.onServiceDispatch(dispatchJson, callback);
        }
    }

    /** The first property answer a business app gives for the device. */
    public String getPropertyInfo(String deviceId) throws RemoteException {
        // The first non-null answer wins; ConcurrentHashMap gives no defined order, so with
        // several answering observers the chosen one is not fixed.
        for (IConnectCenterObserver observer : mCallbackObservers.values()) {
            String info = observer.onGetPropertyInfo(deviceId);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public List<String> getSupportServices(String deviceId) throws RemoteException {
        // A LinkedHashSet merges the answers in first-seen order without repeats: ["x","y"] and
        // ["y","z"] give ["x","y","z"].
        Set<String> services = new LinkedHashSet<>();
        for (IConnectCenterObserver observer : mCallbackObservers.values()) {
            List<String> list = observer.onSupportServiceRequestByDevice(deviceId);
            if (list != null) {
                services.addAll(list);
            }
        }
        return new ArrayList<>(services);
    }

    public List<String> getSupportServiceOptions(String deviceId, String serviceId) throws RemoteException {
        for (IConnectCenterObserver observer : mCallbackObservers.values()) {
            List<String> list = observer.onSupportOptionRequestByDevice(deviceId, serviceId);
            // The first non-empty list wins; with none, an empty list is returned, never null.
            if (list != null && !list.isEmpty()) {
                return list;
            }
        }
        return Collections.emptyList();
    }

    public void notifyBoundDeviceChanged(final BoundDeviceInfo info) {
        // Posting makes the caller return at once; observers hear of the change later, on the
        // handler's thread.
        mHandler.post(() -> {
            for (IObveZoObserver observer : mObveZoObservers) {
                try {
                    observer.onBoundDeviceChanged(info);
                } catch (RemoteException e) {
                    // A RemoteException drops that observer; the remaining observers in both lists
                    // are still notified.
                    mObveZoObservers.remove(observer);
                }
            }
            for (IConnCoworkObserver observer : mCoworkObservers) {
                try {
                    observer.onBoundDeviceChanged(info);
                } catch (RemoteException e) {
                    mCoworkObservers.remove(observer);
                }
            }
        });
    }

    public void notifyBoundDeviceSortChanged(final List<BoundDeviceInfo> infos) {
        mHandler.post(() -> {
            // Cowork observers receive only the device ids, in the same order as the infos the
            // ObveZo observers receive.
            ArrayList<String> ids = new ArrayList<>();
            for (BoundDeviceInfo info : infos) {
                ids.add(info.getDeviceId());
            }
            for (IObveZoObserver observer : mObveZoObservers) {
                try {
                    observer.onBoundDeviceSortChanged(infos);
                } catch (RemoteException e) {
                    mObveZoObservers.remove(observer);
                }
            }
            for (IConnCoworkObserver observer : mCoworkObservers) {
                try {
                    observer.onDeviceOrderChange(ids);
                } catch (RemoteException e) {
                    mCoworkObservers.remove(observer);
                }
            }
        });
    }

    /** A device's connections changed: the observers hear its new state. */
    public void notifyDeviceStateChanged(final String connDeviceId, final DeviceInfo info) {
        mHandler.post(() -> {
            for (IObveZoObserver observer : mObveZoObservers) {
                try {
                    // ObveZo observers get the connection device id with the info; cowork
                    // observers below get only the info.
                    observer.onDeviceStateChanged(connDeviceId, info);
                } catch (RemoteException e) {
                    mObveZoObservers.remove(observer);
                }
            }
            for (IConnCoworkObserver observer : mCoworkObservers) {
                try {
                    observer.onDeviceStateChanged(info);
                } catch (RemoteException e) {
                    mCoworkObservers.remove(observer);
                }
            }
        });
    }
}
