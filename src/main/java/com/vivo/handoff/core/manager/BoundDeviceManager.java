/*
 * Keeps the devices bound to this phone: rows in the DaoSession store, mirrored in memory in
 * mDevices sorted by the user's order. Reads go to the in-memory list; init, refresh and the
 * account and package callbacks reload it from the store. Bind, unbind, sort and the update
 * methods write the store and mDevices, then answer the caller's callback, then notify observers
 * through the connect center's BizRequestManager when it exists. Results come back as codes (0,
 * -1, 200, 412) with a message or a JSON string.
 */
package com.vivo.handoff.core.manager;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.account.AccountManager;
import com.vivo.handoff.core.callback.ResultCallback;
import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.easyshare.EasyShareUtils;
import com.vivo.handoff.core.pkg.PackageUtils;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.IBundleMessageCallback;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;
import com.vivo.obvezo.connectcenter.db.DaoSession;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.json.BusinessInfo;
import com.vivo.obvezo.connectcenter.utils.bizLog.BizReqSource;
import com.vivo.utils.AnalyticsScene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices bound to this phone: kept in the DaoSession store and, sorted by the user's order,
 * in memory. Binding, unbinding and sorting write the store first, then tell the observers
 * through the BizRequestManager.
 */
public class BoundDeviceManager {
    private static final String TAG = "BoundDeviceManager";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = -1;
    /**
     * Returned by updateDeviceExt, updateDeviceInfo and notifyDeviceEvent when the device is not
     * bound.
     */
    public static final int CODE_NOT_BOUND = 412;
    /**
     * Ascending by sort; Integer.compare avoids the overflow a subtraction could give on extreme
     * values.
     */
    private static final Comparator<BoundDevice> BY_SORT = (a, b) -> Integer.compare(a.getSort(), b.getSort());

    private final AccountManager mAccountManager;
    private final Handler mHandler;
    /**
     * Every read and write takes this list's own lock, and the list stays sorted ascending by
     * sort, which bindDevice relies on to find the largest sort at the end.
     */
    private final List<BoundDevice> mDevices = new ArrayList<>();
    /**
     * Keyed callbacks; reportBusinessInfo looks up "CALL_BACK_FROM_BUSINESS".
     */
    private final Map<String, IBundleMessageCallback> mCallbacks = new ConcurrentHashMap<>();
    /**
     * Written by refreshEasyShareMetaData and 0 while the easy-share app or its meta-data is
     * missing; volatile so other threads see the latest value.
     */
    private volatile int mEasyShareMetaVersion;

    public BoundDeviceManager(AccountManager accountManager, Handler handler) {
        mAccountManager = accountManager;
        mHandler = handler;
    }

    /** Loads the stored devices into memory, on the CC thread (the store may not be read on the main thread). */
    public void init() {
        // Until the post runs, the list is empty and every lookup finds nothing.
        mHandler.post(this::refreshBoundDevices);
    }

    public void refreshBoundDevices() {
        synchronized (mDevices) {
            // The store is read before the list is cleared, so if the read throws, the old
            // contents remain; readers wait on the lock during the read.
            List<BoundDevice> stored = DaoSession.getInstance().boundDeviceDao().getAll();
            mDevices.clear();
            mDevices.addAll(stored);
            Collections.sort(mDevices, BY_SORT);
        }
    }

    public void refreshDevices() {
        refreshBoundDevices();
    }

    public void onAuthChanged() {
        refreshBoundDevices();
    }

    public void onPrintSpoolerReplaced() {
        refreshBoundDevices();
    }

    public void onConnectCenterReplaced() {
        refreshBoundDevices();
    }

    public void refreshEasyShareMetaData() {
        // Re-reads the version on every call; 0 when the app or value is missing.
        mEasyShareMetaVersion = EasyShareUtils.getMetaVersion(ConnectCenterManager.getContext());
    }

    /** An authorized app's data is gone: the devices it bound go too. */
    public void onAuthorizedAppCleared(String pkgName) {
        removeDevicesOfPackage(pkgName);
    }

    /** A device app (home or car) was cleared: the devices it provided go too. */
    public void onDeviceAppCleared(String pkgName) {
        removeDevicesOfPackage(pkgName);
    }

    private void removeDevicesOfPackage(String pkgName) {
        // TextUtils.isEmpty also catches null, which matters because getBoundDeviceList(null)
        // would return every device and this would remove them all.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // Loops over the copy getBoundDeviceList returns, so removeDevice changing mDevices does
        // not break the loop.
        for (BoundDevice device : getBoundDeviceList(pkgName)) {
            removeDevice(device.getDeviceId());
        }
    }

    public boolean isBound(String deviceId) {
        return findBoundDevice(deviceId) != null;
    }

    public BoundDevice findBoundDevice(String deviceId) {
        synchronized (mDevices) {
            for (BoundDevice device : mDevices) {
                // TextUtils.equals is null-safe; the first match in sort order is returned.
                if (TextUtils.equals(device.getDeviceId(), deviceId)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** JSON object of each asked id and whether it is bound. */
    public String checkDeviceBound(List<String> deviceIds) {
        // Insertion order is kept and repeated ids collapse: ["a","b"] with only "a" bound gives
        // {"a":true,"b":false}; a null list gives {}.
        Map<String, Boolean> result = new LinkedHashMap<>();
        if (deviceIds != null) {
            for (String id : deviceIds) {
                result.put(id, isBound(id));
            }
        }
        return new Gson().toJson(result);
    }

    public List<BoundDeviceInfo> getAllBoundDevices() {
        synchronized (mDevices) {
            // Converted under the lock so the list cannot change mid-copy.
            return DeviceConverter.toBoundDeviceInfos(mDevices);
        }
    }

    public BoundDeviceInfo getBoundDeviceInfo(String deviceId) {
        return DeviceConverter.toBoundDeviceInfo(findBoundDevice(deviceId));
    }

    public String getMacByDeviceId(String deviceId) {
        BoundDevice device = findBoundDevice(deviceId);
        return device == null ? null : device.getMac();
    }

    public List<BoundDevice> getBoundDeviceList(String pkgName) {
        List<BoundDevice> list = new ArrayList<>();
        synchronized (mDevices) {
            for (BoundDevice device : mDevices) {
                // A null package name selects every bound device.
                if (pkgName == null || TextUtils.equals(device.getPkgName(), pkgName)) {
                    list.add(device);
                }
            }
        }
        return list;
    }

    public List<BoundDevice> getBoundDevicesByType(String type, Bundle args) {
        // The type string is turned into the numeric code stored on each device, and devices are
        // compared by that code.
        int code = DeviceConverter.typeCode(type);
        List<BoundDevice> list = new ArrayList<>();
        synchronized (mDevices) {
            for (BoundDevice device : mDevices) {
                if (device.getDeviceType() == code) {
                    list.add(device);
                }
            }
        }
        return list;
    }

    /** The account's cloud list is the bound list here: no account server is reachable. */
    public List<BoundDevice> getCloudDevicesByType(String type, Bundle args) {
        return getBoundDevicesByType(type, args);
    }

    public String getBoundDeviceByType(String type) {
        return new Gson().toJson(DeviceConverter.toBoundDeviceInfos(getBoundDevicesByType(type, null)));
    }

    /** The connect-center id of the device whose connection uses localDeviceId. */
    public String getConCenterDeviceId(String localDeviceId) {
        synchronized (mDevices) {
            for (BoundDevice device : mDevices) {
                // Matches on the connection's id (bindDeviceId), not the connect-center id that is
                // returned.
                if (TextUtils.equals(device.getBindDeviceId(), localDeviceId)) {
                    return device.getDeviceId();
                }
            }
        }
        return null;
    }

    /** The id the connection of bound device localDeviceId uses. */
    public String getConnDeviceId(String localDeviceId) {
        BoundDevice device = findBoundDevice(localDeviceId);
        return device == null ? null : device.getBindDeviceId();
    }

    /** Binds a found device for the calling app; it goes to the end of the user's order. */
    public void bindDevice(ScanDevice scanDevice, ICallbackResult callback) throws RemoteException {
        BoundDevice device = new BoundDevice();
        device.setDeviceId(scanDevice.getDeviceId());
        device.setDeviceName(scanDevice.getDeviceName());
        device.setDeviceType(DeviceConverter.typeCode(scanDevice.getDeviceType()));
        device.setMac(scanDevice.getBluetoothMac());
        // The Bluetooth address fills both the mac and blue fields.
        device.setBlue(scanDevice.getBluetoothMac());
        device.setManufacturer(scanDevice.getManufacture());
        device.setModel(scanDevice.getDeviceModel());
        device.setReportTime(String.valueOf(System.currentTimeMillis()));
        device.setBindInConnectCenter(true);
        // The calling package is looked up from the binder's calling pid, so it is only meaningful
        // inside an incoming binder call.
        device.setPkgName(PackageUtils.getCallingPackage(Binder.getCallingPid()));
        synchronized (mDevices) {
            // Because the list is sorted ascending, the last element holds the largest sort: with
            // sorts 0, 1, 4 the new device gets 5; an empty list gives 0.
            device.setSort(mDevices.isEmpty() ? 0 : mDevices.get(mDevices.size() - 1).getSort() + 1);
            // The store is written first; insertOrReplace overwrites a row with the same id when
            // rebinding.
            DaoSession.getInstance().boundDeviceDao().insertOrReplace(device);
            // Drops an earlier in-memory entry with the same id; when there is none, remove(null)
            // finds nothing and leaves the list unchanged.
            mDevices.remove(findBoundDevice(device.getDeviceId()));
            mDevices.add(device);
            Collections.sort(mDevices, BY_SORT);
        }
        EasyLog.i(TAG, "bindDevice " + device);
        if (callback != null) {
            // The callback gets the bound-check JSON for the one id, e.g. {"id":true}.
            callback.onCallbackResult(CODE_SUCCESS, checkDeviceBound(Collections.singletonList(device.getDeviceId())));
        }
        // Notified outside the lock; BizRequestManager then posts to its own handler.
        notifyChanged(DeviceConverter.toBoundDeviceInfo(device));
    }

    /** Binds a device the scan found, unless it is bound already (200) or unknown (-1). */
    public void checkAndBindDevice(String deviceId, ICallbackResult callback) throws RemoteException {
        List<String> ids = Collections.singletonList(deviceId);
        // An already bound id answers 200 with the bound-check JSON and is not bound again.
        if (isBound(deviceId)) {
            if (callback != null) {
                callback.onCallbackResult(200, checkDeviceBound(ids));
            }
            return;
        }
        // Only a device the scan manager currently knows can be bound; otherwise the caller hears
        // -1.
        ScanDevice scanDevice = ConnectCenterManager.getInstance().getScanDeviceManager().getScanDevice(deviceId);
        if (scanDevice != null) {
            bindDevice(scanDevice, callback);
        } else if (callback != null) {
            callback.onCallbackResult(CODE_FAILED, checkDeviceBound(ids));
        }
    }

    public void unbindDevice(String deviceId, ICallbackResult callback) throws RemoteException {
        BoundDevice device = findBoundDevice(deviceId);
        if (device == null) {
            if (callback != null) {
                callback.onCallbackResult(CODE_FAILED, "device not bound");
            }
            return;
        }
        removeDevice(deviceId);
        if (callback != null) {
            callback.onCallbackResult(CODE_SUCCESS, "success");
        }
    }

    private void removeDevice(String deviceId) {
        DaoSession session = DaoSession.getInstance();
        BoundDevice device;
        synchronized (mDevices) {
            // The device's rows are deleted from three tables: the binding, its service switches
            // and its extra info.
            session.boundDeviceDao().deleteByDeviceId(deviceId);
            session.serviceSwitchInfoDao().deleteByDeviceId(deviceId);
            session.deviceInfoExtDao().deleteByDeviceId(deviceId);
            // findBoundDevice takes the same lock, which Java monitors allow because they are
            // reentrant.
            device = findBoundDevice(deviceId);
            mDevices.remove(device);
        }
        // When the device was not in memory, its store rows are still deleted but no one is
        // notified.
        if (device != null) {
            BoundDeviceInfo info = DeviceConverter.toBoundDeviceInfo(device);
            // Marked unbound so observers can tell a removal from an update.
            info.setBound(false);
            notifyChanged(info);
        }
    }

    /** Puts the devices in the given order; ids not given keep their place after them. */
    public void sortDevices(List<String> deviceIds, ICallbackResult callback) throws RemoteException {
        List<BoundDeviceInfo> sorted;
        synchronized (mDevices) {
            int sort = 0;
            List<BoundDevice> ordered = new ArrayList<>();
            // For a list sorted A, B, C and ids ["C","X","C"], the unknown X and the repeated C
            // are skipped, giving C first.
            for (String id : deviceIds) {
                BoundDevice device = findBoundDevice(id);
                if (device != null && !ordered.contains(device)) {
                    ordered.add(device);
                }
            }
            // The devices not named follow in their previous order, so the example becomes C, A, B
            // with sorts 0, 1, 2.
            for (BoundDevice device : mDevices) {
                if (!ordered.contains(device)) {
                    ordered.add(device);
                }
            }
            for (BoundDevice device : ordered) {
                device.setSort(sort++);
                // Each new sort is written to the store row by row as it is assigned.
                DaoSession.getInstance().boundDeviceDao().updateSort(device.getSort(), device.getDeviceId());
            }
            mDevices.clear();
            mDevices.addAll(ordered);
            // Converted under the lock so the notified order matches the list just built.
            sorted = DeviceConverter.toBoundDeviceInfos(mDevices);
        }
        if (callback != null) {
            callback.onCallbackResult(CODE_SUCCESS, "success");
        }
        BizRequestManager bizRequestManager = ConnectCenterManager.getInstance().getBizRequestManager();
        // With no BizRequestManager, the new order is saved but no one is notified.
        if (bizRequestManager != null) {
            bizRequestManager.notifyBoundDeviceSortChanged(sorted);
        }
    }

    private void notifyChanged(BoundDeviceInfo info) {
        BizRequestManager bizRequestManager = ConnectCenterManager.getInstance().getBizRequestManager();
        if (bizRequestManager != null) {
            bizRequestManager.notifyBoundDeviceChanged(info);
        }
    }

    /** Stores ext (as JSON) of a bound device; 412 for an unknown one. */
    public void updateDeviceExt(String deviceId, Map extMap, ResultCallback callback) {
        BoundDevice device = findBoundDevice(deviceId);
        if (device == null) {
            // Unlike the ICallbackResult methods, this callback is used without a null check, so
            // callers must pass one.
            callback.onResult(CODE_NOT_BOUND, "Device not exit Bind first.");
            return;
        }
        // The whole ext is replaced by the JSON of the map; the changed object is the same one
        // held in mDevices, so memory and store agree without a reload.
        device.setExt(new Gson().toJson(extMap));
        DaoSession.getInstance().boundDeviceDao().insertOrReplace(device);
        callback.onResult(CODE_SUCCESS, "success");
        notifyChanged(DeviceConverter.toBoundDeviceInfo(device));
    }

    /** Updates a bound device's name and Bluetooth address from deviceInfo, and its ext. */
    public void updateDeviceInfo(String deviceId, Map deviceInfo, Map extInfo, ResultCallback callback) {
        BoundDevice device = findBoundDevice(deviceId);
        if (device == null) {
            callback.onResult(CODE_NOT_BOUND, "Device not exit Bind first.");
            return;
        }
        if (deviceInfo != null) {
            // Only the keys "deviceName" and "bluetoothAddr" are read, and their values are turned
            // into strings with String.valueOf.
            Object name = deviceInfo.get("deviceName");
            Object bt = deviceInfo.get("bluetoothAddr");
            if (name != null) {
                device.setDeviceName(String.valueOf(name));
            }
            if (bt != null) {
                device.setMac(String.valueOf(bt));
                device.setBlue(String.valueOf(bt));
            }
        }
        // A null extInfo keeps the stored ext.
        if (extInfo != null) {
            device.setExt(new Gson().toJson(extInfo));
        }
        DaoSession.getInstance().boundDeviceDao().insertOrReplace(device);
        callback.onResult(CODE_SUCCESS, "success");
        notifyChanged(DeviceConverter.toBoundDeviceInfo(device));
    }

    /** A device event reported for a bound device; 412 for an unknown one. */
    public void notifyDeviceEvent(AnalyticsScene.NetAnalyticsScenarios scenario, String localDeviceId,
            ResultCallback callback) {
        EasyLog.i(TAG, "notifyDeviceEvent " + scenario + " " + localDeviceId);
        // Accepts either the connect-center id or the connection id of a bound device.
        if (isBound(localDeviceId) || getConCenterDeviceId(localDeviceId) != null) {
            callback.onResult(CODE_SUCCESS, "success");
        } else {
            callback.onResult(CODE_NOT_BOUND, "Device not exit Bind first.");
        }
    }

    public void registerCallback(String key, IBundleMessageCallback callback) {
        // A null callback removes the key.
        if (callback == null) {
            mCallbacks.remove(key);
        } else {
            mCallbacks.put(key, callback);
        }
    }

    /** Tells the business app (its CALL_BACK_FROM_BUSINESS callback) that a window shows. */
    public void reportBusinessInfo(String deviceId, BusinessInfo.ShowWindow showWindow, ResultCallback callback)
            throws RemoteException {
        // The business app hears an action bundle with the device, the service and the window
        // state.
        IBundleMessageCallback business = mCallbacks.get("CALL_BACK_FROM_BUSINESS");
        if (business != null) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "SHOW_WINDOW");
            bundle.putString("deviceId", deviceId);
            bundle.putString("serviceId", showWindow.getServiceId());
            bundle.putBoolean("state", showWindow.getState());
            business.onCallback(CODE_SUCCESS, bundle);
        }
        if (callback != null) {
            // The caller hears 0 when a business callback was there to tell, else -1 with "no
            // business".
            callback.onResult(business != null ? CODE_SUCCESS : CODE_FAILED, business != null ? "success" : "no business");
        }
    }

    /** The bound list lives in the account's cloud; without a login only the store is read again. */
    public void requestBoundDevices(int type, BizReqSource source) {
        EasyLog.i(TAG, "requestBoundDevices type=" + type + " source=" + source);
        // Only the local store is read again; type and source are just logged.
        refreshBoundDevices();
    }

    public void requestBoundDevicesFromServer(String reason, ResultCallback callback) {
        // Without a login the caller hears -1 and the store is not reread.
        if (!mAccountManager.isLogin()) {
            callback.onResult(CODE_FAILED, "not login");
            return;
        }
        refreshBoundDevices();
        callback.onResult(CODE_SUCCESS, reason);
    }

    /** The IoT (home) server needs the account too; without a login the caller hears -1. */
    public void syncIotServer(IBundleMessageCallback callback) throws RemoteException {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("Action", "SYNC_DATA_FROM_IOT_SERVER");
        // The bundle always carries the action; the code is 0 with a login and -1 without.
        callback.onCallback(mAccountManager.isLogin() ? CODE_SUCCESS : CODE_FAILED, bundle);
    }
}
