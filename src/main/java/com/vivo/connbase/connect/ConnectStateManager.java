package com.vivo.connbase.connect;

import android.os.RemoteException;

import com.vivo.handoff.core.convert.DeviceConverter;
import com.vivo.obvezo.connectcenter.IVResultCallback;
import com.vivo.obvezo.connectcenter.db.bean.BoundDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.obvezo.ConnLog;

/**
 * Scans by device type that the connect center answers from the bound-device list: the devices
 * are reported to the caller that asked, which is kept until the scan of that type stops.
 */
public class ConnectStateManager {
    private static final String TAG = "ConnectStateManager";
    private final Map<String, IVResultCallback> scanCallbacks = new ConcurrentHashMap<>();

    public void reportScanDevices(String deviceType, List<BoundDevice> devices, IVResultCallback callback) {
        scanCallbacks.put(deviceType, callback);
        try {
            callback.onScanCallback(DeviceConverter.toBoundDeviceInfos(devices));
        } catch (RemoteException e) {
            ConnLog.error(TAG, "reportScanDevices " + deviceType + ": " + e);
            scanCallbacks.remove(deviceType);
        }
    }

    public void stopScanByType(String deviceType) {
        ConnLog.info(TAG, "stopScanByType " + deviceType + ", scanning: " + scanCallbacks.containsKey(deviceType));
        scanCallbacks.remove(deviceType);
    }
}
