/*
 * Bound service that exposes IScanTrigger to other apps. Each binder call checks the caller's pid
 * and uid with PermissionHelper, then forwards scan requests keyed by caller pid to ScanTrigger2,
 * or config and device status requests to DeviceScanManager. When clients unbind, all pending scan
 * requests are cleared.
 */
package com.vivo.finddevice;

import static com.vivo.finddevice.ScanConstants.BLE_REGISTER_ACTION;
import static com.vivo.finddevice.ScanConstants.BLE_UNREGISTER_ACTION;
import static com.vivo.finddevice.ScanConstants.EXTRA_RESULT_BOOL;
import static com.vivo.finddevice.ScanConstants.SET_DEVICE_STATUS_ACTION;
import static com.vivo.finddevice.ScanConstants.WIFI_REGISTER_ACTION;
import static com.vivo.finddevice.ScanConstants.WIFI_UNREGISTER_ACTION;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.aiengine.find.device.sdk.IScanTrigger;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.finddevice.util.IoTLog;

public class ScanTriggerService extends Service {
    private static final String TAG = "ScanTriggerService";

    @Override
    public IBinder onBind(Intent intent) {
        IoTLog.logVerbose(TAG, "bind from " + Binder.getCallingPid());
        // A new binder object is returned per bind; it is a static nested class and keeps no
        // per-client state.
        return new ScanTriggerBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have unbound, so clearing every request here
        // drops requests from all callers.
        ScanTrigger2.getInstance().clearRequests();
        return super.onUnbind(intent);
    }

    private static class ScanTriggerBinder extends IScanTrigger.Stub {
        @Override
        public void onEvent(String packageName, String actionName, Bundle extra) {
            PermissionHelper.checkPermission(Binder.getCallingPid(), Binder.getCallingUid());
        }

        @Override
        public void triggerScan(String packageName, int scanTime, long interval, Bundle extra) {
            if (PermissionHelper.checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
                // The calling pid is only valid inside the incoming binder call, so it is read
                // here rather than later by ScanTrigger2.
                int callingPid = Binder.getCallingPid();
                ScanTrigger2.getInstance().addRequest(callingPid, scanTime, interval);
            }
        }

        @Override
        public Bundle query(String packageName, String actionName, Bundle extra) {
            PermissionHelper.checkPermission(Binder.getCallingPid(), Binder.getCallingUid());
            return null;
        }

        @Override
        public void quitScan(String callingPackageName, Bundle data) {
            boolean hasPermission = PermissionHelper.checkPermission(Binder.getCallingPid(), Binder.getCallingUid());
            if (hasPermission) {
                int pid = Binder.getCallingPid();
                // Removes every request made by the calling process, matching how triggerScan
                // keyed them by pid.
                ScanTrigger2.getInstance().removeRequests(pid);
            }
        }

        @Override
        public void request(String callingPackage, String requestAction, Bundle data, MessageCallback callback) {
            boolean hasPermission = PermissionHelper.checkPermission(Binder.getCallingPid(), Binder.getCallingUid());
            if (hasPermission) {
                if (BLE_REGISTER_ACTION.equals(requestAction) || BLE_UNREGISTER_ACTION.equals(requestAction) || WIFI_REGISTER_ACTION.equals(requestAction) || WIFI_UNREGISTER_ACTION.equals(requestAction)) {

                    DeviceScanManager.getInstance().onConfigChange(requestAction, data, callingPackage);
                } else if (SET_DEVICE_STATUS_ACTION.equals(requestAction)) {
                    DeviceScanManager.getInstance().setDeviceStatus(callingPackage, data);
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean(EXTRA_RESULT_BOOL, true);
                try {
                    callback.onComplete(bundle);
                } catch (RemoteException e) {
                    IoTLog.logThrowable(TAG, "request: ", e);
                }
            }
        }
    }
}
