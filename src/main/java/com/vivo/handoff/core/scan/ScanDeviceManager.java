package com.vivo.handoff.core.scan;

import android.os.RemoteException;

import com.vivo.handoff.core.manager.BizRequestManager;
import com.vivo.obvezo.connectcenter.ICallbackResult;
import com.vivo.obvezo.connectcenter.IVResultCallback;
import com.vivo.obvezo.connectcenter.bean.BoundDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.ScanDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices a scan has found and not yet bound, by id. A scan answers with the devices found so
 * far.
 */
public class ScanDeviceManager {
    private final BizRequestManager mBizRequestManager;
    private final Map<String, ScanDevice> mScanDevices = new ConcurrentHashMap<>();
    private volatile boolean mScanning;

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

    public void startScan(IVResultCallback callback) throws RemoteException {
        mScanning = true;
        List<BoundDeviceInfo> found = new ArrayList<>();
        for (ScanDevice device : mScanDevices.values()) {
            found.add(new BoundDeviceInfo(device.getDeviceId(), device.getDeviceName(), device.getDeviceType(), false));
        }
        if (callback != null) {
            callback.onScanCallback(found);
        }
    }

    public void stopScan(ICallbackResult callback) throws RemoteException {
        boolean wasScanning = mScanning;
        mScanning = false;
        if (callback != null) {
            callback.onCallbackResult(wasScanning ? 0 : -1, wasScanning ? "stopped" : "not scanning");
        }
    }
}
