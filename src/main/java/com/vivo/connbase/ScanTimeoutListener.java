package com.vivo.connbase;

import android.app.AlarmManager;

import app.obvezo.ConnLog;

/**
 * Runs when a scan's timeout alarm fires.
 */
class ScanTimeoutListener implements AlarmManager.OnAlarmListener {

    final ScanResultCallback resultCallback;

    ScanTimeoutListener(
            ScanResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onAlarm() {
        ScanTask task = resultCallback.task;
        // A late alarm for a session that is already gone does nothing. Otherwise the session and
        // its listener are dropped, the remaining sessions are pushed to discovery, and scanning stops.
        if (task.clientBinder.service.scanSessionMgr.getSession(task.channel, task.serviceId) != null) {
            task.clientBinder.service.scanSessionMgr.removeSession(task.serviceId);
            task.clientBinder.service.discoveryApi.updateDiscoverySessions(task.clientBinder.service.scanSessionMgr.getAllSessions());
            task.clientBinder.service.discoveryApi.stopScan();
            ConnLog.info("VivoConnectService", "removed scan timeout listener:" + task.clientBinder.service.scanSessionMgr.removeAlarmListener(task.serviceId));
            ConnLog.info("VivoConnectService", "===扫描超时，停止扫描=== sd:" + task.serviceId + ", this:" + this);
        }
    }
}
