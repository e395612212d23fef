/*
 * Closes the discovery session for the service and device held by its DisconnectCallback.
 */
package com.vivo.connbase;

class DisconnectTask implements Runnable {

    final DisconnectCallback callback;

    DisconnectTask(DisconnectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.discoveryApi.disconnectSession(callback.serviceId, callback.deviceId);
    }
}
