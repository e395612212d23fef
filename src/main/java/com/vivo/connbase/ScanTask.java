/*
 * Adds one client's scan request to the scan session of its channel and, when the session accepts
 * it, starts a scan through the discovery API. The task carries everything later steps read:
 * ScanResultCallback answers the client on replyTo and arms the timeout from options, and
 * ScanTimeoutListener finds the session again by channel and serviceId. The outcome of the scan
 * start itself is reported by ScanResultCallback, not by run.
 */
package com.vivo.connbase;

import com.vivo.obvezo.IScanCallback;

import android.os.Messenger;
import android.os.RemoteException;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.util.JsonUtils;

/**
 *  add scan request
 */
class ScanTask implements Runnable {

    final int channel;
    final String serviceId;
    final String scanOptionsJson;
    final IScanCallback callback;
    final int requestCode;
    final Messenger replyTo;
    /**
     * Parsed options kept for the scan timeout; the session request in run gets its options parsed
     * again from scanOptionsJson.
     */
    final ScanOptions options;
    final VivoConnectService.ClientBinder clientBinder;

    ScanTask(VivoConnectService.ClientBinder clientBinder, int channel, String serviceId, String scanOptionsJson, IScanCallback callback, int requestCode, Messenger replyTo, ScanOptions options) {
        this.clientBinder = clientBinder;
        this.channel = channel;
        this.serviceId = serviceId;
        this.scanOptionsJson = scanOptionsJson;
        this.callback = callback;
        this.requestCode = requestCode;
        this.replyTo = replyTo;
        this.options = options;
    }

    @Override
    public void run() {
        // Passing true creates the session when it is missing. A false result is answered with
        // code 106 and no scan is started.
        boolean result = clientBinder.service.scanSessionMgr.getOrCreateSession(channel, true, serviceId).addScanRequest(serviceId, JsonUtils.toScanOptions(scanOptionsJson), callback);
        ConnLog.info("VivoConnectService", "addScanRequest=" + result);
        if (result) {
            // Discovery gets the updated sessions before the scan starts, so the new request is
            // included.
            clientBinder.service.discoveryApi.updateDiscoverySessions(clientBinder.service.scanSessionMgr.getAllSessions());
            // The callback keeps this task, so its reply and its timeout alarm use this task's
            // replyTo, options, channel and serviceId.
            clientBinder.service.discoveryApi.startScanOnChannel(requestCode, new ScanResultCallback(this));
        } else {
            // Only a failed send is caught; it is logged and the request is then dropped.
            try {
                replyTo.send(clientBinder.service.messageFactory.createErrorMessage(106, new RuntimeException("Exist scan request with same service ID.")));
            } catch (RemoteException e) {
                ConnLog.error("VivoConnectService", "Reply failure message error:" + e.getMessage());
            }
        }
    }
}
