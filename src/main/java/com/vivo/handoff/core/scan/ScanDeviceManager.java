/*
 * Keeps the devices reported by a scan running in the cross-device service and passes them to one
 * remote caller. startScan stores the caller's callback and registers a listener; each report then
 * merges its devices by id into a shared map and sends the whole map back as unbound
 * BoundDeviceInfo entries. stopScan unregisters the same listener, drops the callback and the
 * devices, and answers with a result code. getScanDevice and removeScanDevice let other code look
 * up or drop one found device.
 */
package com.vivo.handoff.core.scan;

import android.os.RemoteException;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.manager.BizRequestManager;
import com.vivo.handoff.core.vdfs.VdfsHelper;
import com.vivo.handoff.core.vdfs.VdfsManager;
import com.vivo.obvezo.connectcenter.ConnectCenterManager;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.IVResultCallback;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices a scan has found and not yet bound, by id. The scan runs in the cross-device
 * service (VDFS); each time it reports devices, the caller hears all the devices found so far.
 * They are kept until bound or until the scan stops.
 */
public class ScanDeviceManager {
    private static final String TAG = "ScanDeviceManager";
    private final BizRequestManager mBizRequestManager;
    /**
     * ConcurrentHashMap accepts no null keys, so getScanDevice and removeScanDevice check for a
     * null id themselves.
     */
    private final Map<String, ScanDevice> mScanDevices = new ConcurrentHashMap<>();
    private volatile boolean mScanning;
    private volatile IVResultCallback mCallback;
    /**
     * Kept as one object so that stopScan unregisters the same listener startScan registered; a
     * new method reference each time would be a different object.
     */
    private final VdfsManager.ScanListener mScanListener = this::onScanDevices;

    public ScanDeviceManager(BizRequestManager bizRequestManager) {
        mBizRequestManager = bizRequestManager;
    }

    public ScanDevice getScanDevice(String deviceId) {
        return deviceId == null ? null : mScanDevices.get(deviceId);
    }

    public void removeScanDevice(String deviceId) {
        if (deviceId != null) {
            mScanDevices.remove(deviceId);
        }
    }

    /**
     * The callback is stored before the scan starts so that the first report already reaches it; a
     * second call replaces the callback and keeps the devices found so far.
     */
    public void startScan(IVResultCallback callback) throws RemoteException {
        mScanning = true;
        mCallback = callback;
        VdfsHelper.getVdfsManager(ConnectCenterManager.getContext()).startScan(mScanListener);
    }

    /**
     * The caller always gets the full map, not only this batch: with A already held and a report
     * of A and B, A is replaced and the caller gets two entries, in the map's iteration order.
     */
    private void onScanDevices(List<ScanDevice> scanDevices) {
        for (ScanDevice device : scanDevices) {
            mScanDevices.put(device.getDeviceId(), device);
        }
        List<BoundDeviceInfo> found = new ArrayList<>();
        for (ScanDevice device : mScanDevices.values()) {
            found.add(new BoundDeviceInfo(device.getDeviceId(), device.getDeviceName(), device.getDeviceType(), false));
        }
        // The volatile field is read once, so a stopScan that clears it between the null check and
        // the call cannot cause a NullPointerException.
        IVResultCallback callback = mCallback;
        try {
            if (callback != null) {
                callback.onScanCallback(found);
            }
        } catch (RemoteException e) {
            // A failed remote callback is only logged; the devices stay in the map for the next
            // report.
            EasyLog.e(TAG, "onScanCallback " + e);
        }
    }

    public void stopScan(ICallbackResult callback) throws RemoteException {
        // Read before clearing: the result is 0 with "stopped" if a scan was running and -1 with
        // "not scanning" otherwise, but the listener is unregistered and the devices cleared in
        // both cases.
        boolean wasScanning = mScanning;
        mScanning = false;
        mCallback = null;
        VdfsHelper.getVdfsManager(ConnectCenterManager.getContext()).stopScan(mScanListener);
        mScanDevices.clear();
        if (callback != null) {
            callback.onCallbackResult(wasScanning ? 0 : -1, wasScanning ? "stopped" : "not scanning");
        }
    }
}
