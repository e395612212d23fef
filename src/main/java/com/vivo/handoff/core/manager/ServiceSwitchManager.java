/*
 * Keeps an in-memory copy of the ServiceSwitchInfo table in mSwitches and answers every switch
 * query from it. Each write goes to the DAO first and then replaces the matching cached entry. The
 * copy is loaded on a background thread when the manager is built. Until it is loaded, calls made
 * on the main thread see an empty list. Device-level data (radio switches, names, pad support) is
 * read from the bound-device table directly, not cached.
 */
package com.vivo.handoff.core.manager;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.handoff.core.account.AccountManager;
import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.thread.ThreadRunner;
import com.vivo.obvezo.connectcenter.ConnectCenterConstant;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.ConnectCenterUtils;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.bean.DeviceSwitch;
import com.vivo.obvezo.connectcenter.bean.DynamicName;
import com.vivo.obvezo.connectcenter.bean.SwitchInfo;
import com.vivo.obvezo.connectcenter.db.DaoSession;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.db.bean.ServiceSwitchInfo;
import com.vivo.obvezo.connectcenter.device.ConnDeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The on/off switch of each service on each bound device, kept in the ServiceSwitchInfo table. A
 * service a device reports gets a switch that starts on.
 */
public class ServiceSwitchManager {
    private final AccountManager mAccountManager;
    private final ConnDeviceManager mConnDeviceManager;
    private final BizRequestManager mBizRequestManager;
    /**
     * Also serves as the lock for itself and for mLoaded.
     */
    private final List<ServiceSwitchInfo> mSwitches = new ArrayList<>();
    /**
     * Becomes true after the first refresh; it is only read or written while holding the mSwitches
     * lock.
     */
    private boolean mLoaded;

    public ServiceSwitchManager(AccountManager accountManager, ConnDeviceManager connDeviceManager,
            BizRequestManager bizRequestManager) {
        mAccountManager = accountManager;
        mConnDeviceManager = connDeviceManager;
        mBizRequestManager = bizRequestManager;
        ThreadRunner.execute(this::ensureLoaded, "LOAD_SERVICE_SWITCHES");
    }

    /**
     * Replaces the whole cache with the table's rows. It can be called again to pick up rows
     * written elsewhere.
     */
    public void refresh() {
        synchronized (mSwitches) {
            List<ServiceSwitchInfo> stored = DaoSession.getInstance().serviceSwitchInfoDao().getAll();
            mSwitches.clear();
            mSwitches.addAll(stored);
            mLoaded = true;
        }
    }

    /** The switches are read from the store once, off the main thread (Room forbids it there). */
    private void ensureLoaded() {
        synchronized (mSwitches) {
            // On the main thread it returns without loading, and callers go on with whatever is
            // cached, possibly nothing.
            if (mLoaded || Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }
        }
        // The lock is released before refresh. Two threads may both get here, but each refresh
        // replaces the cache whole, so the result is one copy of the table.
        refresh();
    }

    /**
     * Builds a new SwitchInfo each time, so callers never hold the cached entries themselves.
     */
    private static SwitchInfo toSwitchInfo(ServiceSwitchInfo info) {
        SwitchInfo switchInfo = new SwitchInfo(info.getDeviceId(), info.getServiceId(), info.getSwitchState());
        switchInfo.packageName = info.getPackageName();
        switchInfo.resourceId = info.getResourceId();
        switchInfo.stateCode = info.getStateCode();
        return switchInfo;
    }

    public List<SwitchInfo> getAllServiceSwitches() {
        return getServiceSwitchesByDevice(null);
    }

    /** The switches of one device, or of all devices when deviceId is null. */
    public List<SwitchInfo> getServiceSwitchesByDevice(String deviceId) {
        List<SwitchInfo> list = new ArrayList<>();
        ensureLoaded();
        synchronized (mSwitches) {
            for (ServiceSwitchInfo info : mSwitches) {
                if (deviceId == null || TextUtils.equals(info.getDeviceId(), deviceId)) {
                    list.add(toSwitchInfo(info));
                }
            }
        }
        return list;
    }

    public SwitchInfo getSingleServiceSwitch(String deviceId, String serviceId) {
        ServiceSwitchInfo info = find(deviceId, serviceId);
        return info == null ? null : toSwitchInfo(info);
    }

    /**
     * Returns the cached instance itself, so setSwitch and restoreSwitch change it in place before
     * saving.
     */
    private ServiceSwitchInfo find(String deviceId, String serviceId) {
        ensureLoaded();
        synchronized (mSwitches) {
            for (ServiceSwitchInfo info : mSwitches) {
                if (TextUtils.equals(info.getDeviceId(), deviceId) && TextUtils.equals(info.getServiceId(), serviceId)) {
                    return info;
                }
            }
        }
        return null;
    }

    private void save(ServiceSwitchInfo info) {
        DaoSession.getInstance().serviceSwitchInfoDao().insertOrReplace(info);
        synchronized (mSwitches) {
            // The DB row is written before the cache. A new entry makes find return null, and
            // remove(null) removes nothing. An existing entry is removed and added again at the
            // end of the list, so an updated switch moves last in query order.
            mSwitches.remove(find(info.getDeviceId(), info.getServiceId()));
            mSwitches.add(info);
        }
    }

    public void setSwitch(String deviceId, String serviceId, boolean isChecked, ICallbackResult callback)
            throws RemoteException {
        ServiceSwitchInfo info = find(deviceId, serviceId);
        if (info == null) {
            // A pair with no switch yet gets one created with the requested state, rather than an
            // error.
            info = new ServiceSwitchInfo(deviceId, serviceId, isChecked);
        } else {
            info.setSwitchState(isChecked ? 1 : 0);
        }
        save(info);
        if (callback != null) {
            // The caller is answered with code 0 only after the row is stored; a RemoteException
            // from the callback leaves the saved state in place.
            callback.onCallbackResult(0, "success");
        }
    }

    /** A device reported its services: each new one gets a switch that is on. */
    public void onServiceParsed(String deviceId, List<String> serviceIds) {
        // Duplicates in serviceIds create one switch, since the second find sees the first save;
        // existing switches keep their state. A null list throws.
        for (String serviceId : serviceIds) {
            if (find(deviceId, serviceId) == null) {
                save(new ServiceSwitchInfo(deviceId, serviceId, true));
            }
        }
    }

    public List<String> getSwitchPackageNames() {
        // The LinkedHashSet drops duplicates but keeps first-seen order; for packages a, "", b, a
        // the result is [a, b].
        Set<String> pkgs = new LinkedHashSet<>();
        ensureLoaded();
        synchronized (mSwitches) {
            for (ServiceSwitchInfo info : mSwitches) {
                if (!TextUtils.isEmpty(info.getPackageName())) {
                    pkgs.add(info.getPackageName());
                }
            }
        }
        return new ArrayList<>(pkgs);
    }

    /** The app that serves these switches was replaced: its switches start on again. */
    public void restoreSwitch(String pkgName) {
        List<ServiceSwitchInfo> restore = new ArrayList<>();
        ensureLoaded();
        // Matches are gathered under the lock and saved after it, because save writes to the DB
        // and takes the lock again.
        synchronized (mSwitches) {
            for (ServiceSwitchInfo info : mSwitches) {
                if (TextUtils.equals(info.getPackageName(), pkgName)) {
                    restore.add(info);
                }
            }
        }
        for (ServiceSwitchInfo info : restore) {
            info.setSwitchState(1);
            save(info);
        }
    }

    /** The radios a bound device may be reached over, from its stored connection switch. */
    public DeviceSwitch getDeviceSwitch(String deviceId) {
        DeviceSwitch deviceSwitch = new DeviceSwitch();
        deviceSwitch.setDeviceId(deviceId);
        BoundDevice device = DaoSession.getInstance().boundDeviceDao().findByDeviceId(deviceId);
        // A device that is not bound, or has no connection switch, returns DeviceSwitch with only
        // its id set. Only a stored value of 1 counts as on.
        if (device != null && device.getConnSwitch() != null) {
            deviceSwitch.setBluetooth(device.getConnSwitch().getBluetoothSwitch() == 1);
            deviceSwitch.setWifi(device.getConnSwitch().getWifiSwitch() == 1);
        }
        return deviceSwitch;
    }

    public List<DynamicName> getDynamicNames(List<String> deviceIds) {
        List<DynamicName> names = new ArrayList<>();
        // Ids with no bound device are skipped, so the result can be shorter than the input; it
        // keeps the input order.
        for (String id : deviceIds) {
            BoundDevice device = DaoSession.getInstance().boundDeviceDao().findByDeviceId(id);
            if (device != null) {
                names.add(new DynamicName(id, device.getDeviceName()));
            }
        }
        return names;
    }

    /** A bound pad may share communication once the vdfs service is new enough for it. */
    public boolean isSupportCommShareForPad(String deviceId) {
        // A null id returns false without a DB query. Otherwise all three hold: bound, of pad
        // type, and a vdfs version at least the threshold.
        BoundDevice device = deviceId == null ? null : DaoSession.getInstance().boundDeviceDao().findByDeviceId(deviceId);
        return device != null
                && DeviceConverter.typeCode(ConnectCenterConstant.DeviceType.PAD) == device.getDeviceType()
                && ConnectCenterUtils.getVdfsVersion(ConnectCenterManager.getContext())
                >= ConnectCenterUtils.PAD_SUPPORT_COMM_SHARE_VERSION;
    }

    @SuppressWarnings("MissingPermission")
    public void openBluetoothInSys() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing is done if the device has no adapter or it is already on. enable() only starts
        // turning Bluetooth on; the result comes later as a state broadcast.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }
}
