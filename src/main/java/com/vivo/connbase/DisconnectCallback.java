/*
 * Holds the service and the service and device ids, which the DisconnectTask posted from onSuccess
 * reads back to close that one session.
 */
package com.vivo.connbase;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.DiscoveryEngine;

/**
 * Disconnect result without a reply Messenger. Failure is only logged, and success posts the
 * session close to commandHandler.
 */
class DisconnectCallback implements DiscoveryEngine.ResultCallback {

    final VivoConnectService service;
    final String serviceId;
    final String deviceId;

    DisconnectCallback(
            VivoConnectService service,
            String serviceId,
            String deviceId) {
        this.service = service;
        this.serviceId = serviceId;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(Throwable e) {
        ConnLog.info("VivoConnectService", "send set disconnect message error:" + e.toString());
    }

    @Override
    public void onSuccess() {
        ConnLog.info("VivoConnectService", "send set disconnect message success");
        // The close is posted to commandHandler's looper, so it runs there later, not inside
        // onSuccess.
        service.commandHandler.post(new DisconnectTask(this));
    }
}
