/*
 * Reports the result of a scan start back to the requesting client and, on success, arms an
 * optional scan timeout. A failure or a missing scan session sends error 102, and success with a
 * session present sends an empty message. For a positive timeout, a ScanTimeoutListener is stored
 * under the service id and scheduled with AlarmManager on the command handler.
 */
package com.vivo.connbase;

import android.app.AlarmManager;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.DiscoveryEngine;

class ScanResultCallback implements DiscoveryEngine.ResultCallback {

    final ScanTask task;

    ScanResultCallback(ScanTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Throwable throwable) {
        try {
            // Send errors are only logged; no other clean-up follows a failed start.
            task.replyTo.send(task.clientBinder.service.messageFactory.createErrorMessage(102, throwable));
        } catch (RemoteException | IllegalStateException e) {
            ConnLog.error("VivoConnectService", "startAdvertising onFailure:" + throwable.getMessage());
        }
    }

    /**
     * The AlarmManager.set overload taking an OnAlarmListener and a Handler exists from API 24,
     * hence the annotation.
     */
    @Override
    @RequiresApi(api = 24)
    public void onSuccess() {
        ConnLog.info("VivoConnectService", "start scan, onSuccess");

        Message message;
        try {
            // The reply depends on whether a scan session for this service id exists now, not only
            // on the engine reporting success.
            if (task.clientBinder.service.scanSessionMgr.hasSession(task.serviceId)) {
                message = task.clientBinder.service.messageFactory.createEmptyMessage();
                task.replyTo.send(message);
            } else {
                message = task.clientBinder.service.messageFactory.createErrorMessage(102, new IllegalStateException("The session add failed."));
                task.replyTo.send(message);
            }
        } catch (RemoteException | IllegalStateException e) {
            ConnLog.error("VivoConnectService", "Reply success message error:" + e.toString());
        }

        //handle the scan timeout
        long timeOut = task.options.getScanTimeOut();
        // Zero or negative means no timeout. Example: 30000 ms at elapsedRealtime 1000000 fires at
        // 1030000 on the elapsed clock, waking the device if needed.
        if (timeOut > 0) {
            ScanTimeoutListener timeoutListener =
                    new ScanTimeoutListener(this);
            // Kept under the service id so the timeout handler can remove it after it fires.
            task.clientBinder.service.scanSessionMgr.putAlarmListener(task.serviceId, timeoutListener);
            ConnLog.info("VivoConnectService", "add scan timeoutListener:" + timeoutListener);
            task.clientBinder.service.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeOut, "scanTimeOut", timeoutListener, task.clientBinder.service.commandHandler);
        }
    }
}
