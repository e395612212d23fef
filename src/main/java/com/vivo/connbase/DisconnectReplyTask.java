/*
 * Runs on the command handler to finish a disconnect that succeeded. It closes the discovery
 * session and informs the transfer layer, when present, with code 0. Only then does it send an
 * empty reply to the callback's Messenger; a failed reply is logged.
 */
package com.vivo.connbase;

import android.os.RemoteException;

import app.obvezo.ConnLog;

class DisconnectReplyTask implements Runnable {

    final DisconnectReplyCallback callback;

    DisconnectReplyTask(DisconnectReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.service.discoveryApi.disconnectSession(callback.serviceId, callback.deviceId);

        if (callback.service.transferApi != null) {
            callback.service.transferApi.onServiceDisconnect(callback.deviceId, callback.serviceId, 0);
        }
        try {
            callback.replyTo.send(callback.service.messageFactory.createEmptyMessage());
        } catch (RemoteException e) {
            ConnLog.error("VivoConnectService", "disconnect err:" + e.getMessage());
        }
    }
}
