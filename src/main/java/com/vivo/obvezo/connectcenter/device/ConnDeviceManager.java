/*
 * Keeps ConnDeviceData entries by device id, built from the connection lists that
 * BusinessInfoProcessor reports. The listener set in the constructor posts each report to the
 * given Handler, so onConnectionsReported runs on that handler's thread. Reports are ignored
 * before start() and after exit(). Each report replaces the device's owning package and link list,
 * then notifies BizRequestManager of the new state. disconnectAll and onPackageDataCleared remove
 * entries, and getAllDeviceStates converts each entry to a DeviceInfo.
 */
package com.vivo.obvezo.connectcenter.device;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.handoff.core.manager.BizRequestManager;
import com.vivo.handoff.core.manager.BoundDeviceManager;
import com.vivo.handoff.core.manager.BusinessInfoProcessor;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.ConnectCenterUtils;
import com.vivo.obvezo.connectcenter.bean.ConnectCenterVersion;
import com.vivo.obvezo.connectcenter.bean.ConnectInfo;
import com.vivo.obvezo.connectcenter.bean.DeviceInfo;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;
import com.vivo.obvezo.connectcenter.json.BusinessInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connections the business apps report for their devices (through BusinessInfoProcessor),
 * by device id. It answers the device-state queries and drops connections that can't last.
 */
public class ConnDeviceManager {
    private static final String TAG = "ConnDeviceManager";
    private final BoundDeviceManager mBoundDeviceManager;
    private final Handler mHandler;
    /**
     * A concurrent map, because reports write on the handler thread while the public getters and
     * removals run on their callers' threads. Its iterators tolerate changes made during
     * iteration.
     */
    private final Map<String, ConnDeviceData> mDevices = new ConcurrentHashMap<>();
    /**
     * Volatile, so that start and exit on one thread are seen by the handler thread that checks
     * the flag.
     */
    private volatile boolean mStarted;

    public ConnDeviceManager(BoundDeviceManager boundDeviceManager, BusinessInfoProcessor processor, Handler handler) {
        mBoundDeviceManager = boundDeviceManager;
        mHandler = handler;
        // Posting moves each report onto the handler's thread, where reports run one at a time in
        // arrival order.
        processor.setConnectionListener((deviceId, pkgName, connections) ->
                mHandler.post(() -> onConnectionsReported(deviceId, pkgName, connections)));
    }

    public void start() {
        mStarted = true;
    }

    public void exit() {
        // The flag is cleared before the map, so that reports arriving afterwards return early
        // instead of adding entries again.
        mStarted = false;
        disconnectAll();
    }

    private void onConnectionsReported(String deviceId, String pkgName, List<BusinessInfo.Connection> connections) {
        if (!mStarted || TextUtils.isEmpty(deviceId)) {
            return;
        }
        // The first report for a device creates its entry. Name, type and connDeviceId come from
        // the bound-device record when one exists.
        ConnDeviceData data = mDevices.get(deviceId);
        if (data == null) {
            data = new ConnDeviceData(deviceId);
            BoundDevice bound = mBoundDeviceManager.findBoundDevice(deviceId);
            if (bound != null) {
                data.setDeviceName(bound.getDeviceName());
                data.setDeviceType(DeviceConverter.typeName(bound.getDeviceType()));
                data.setConnDeviceId(bound.getBindDeviceId());
            }
            mDevices.put(deviceId, data);
        }
        data.setPkgName(pkgName);
        // A report replaces the link list rather than merging with it. An empty list leaves the
        // device's entry in place with no links.
        data.getConnectStates().clear();
        for (BusinessInfo.Connection connection : connections) {
            data.getConnectStates().add(new ConnectInfo(connection.connectType, connection.state));
            // Without a bound record, connDeviceId falls back to the first connection's address.
            // For example, connections [A, B] give A, and A is kept on later reports because the
            // field is no longer null.
            if (data.getConnDeviceId() == null) {
                data.setConnDeviceId(connection.address);
            }
        }
        BizRequestManager bizRequestManager = ConnectCenterManager.getInstance().getBizRequestManager();
        // The notification is skipped while ConnectCenterManager has no BizRequestManager.
        if (bizRequestManager != null) {
            bizRequestManager.notifyDeviceStateChanged(data.getConnDeviceId(), DeviceConverter.toDeviceInfo(data));
        }
    }

    public ConnDeviceData getDeviceData(String deviceId) {
        // A null id returns null here instead of reaching ConcurrentHashMap.get, which throws
        // NullPointerException on a null key.
        return deviceId == null ? null : mDevices.get(deviceId);
    }

    /**
     * Builds a fresh list with one DeviceInfo per entry, and an empty list when no device is
     * known.
     */
    public List<DeviceInfo> getAllDeviceStates() {
        List<DeviceInfo> list = new ArrayList<>();
        for (ConnDeviceData data : mDevices.values()) {
            list.add(DeviceConverter.toDeviceInfo(data));
        }
        return list;
    }

    /** The versions of the connect-center parts this phone runs, for a device. */
    public ConnectCenterVersion getCenterVersions(String deviceId, String pkgName) {
        ConnectCenterVersion version = new ConnectCenterVersion();
        version.setDeviceId(deviceId);
        version.setObveZoVersion(ConnectCenterUtils.getObveZoVersion(ConnectCenterManager.getContext()));
        version.setVdfdVersion(ConnectCenterUtils.getVdfsVersion(ConnectCenterManager.getContext()));
        return version;
    }

    /** Wi-Fi, Bluetooth or USB went away, or the network was lost: no connection lasts. */
    public void disconnectAll() {
        EasyLog.i(TAG, "disconnectAll " + mDevices.size());
        mDevices.clear();
    }

    /** An app's data is gone: the connections it reported go too. */
    public void onPackageDataCleared(String pkgName) {
        // The iterator's remove deletes from the map itself. TextUtils.equals also treats a null
        // pkgName as matching entries whose pkgName is null.
        Iterator<ConnDeviceData> it = mDevices.values().iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().getPkgName(), pkgName)) {
                it.remove();
            }
        }
    }
}
