package com.vivo.connbase;

import android.os.RemoteException;

import app.obvezo.ConnLog;

/**
 * Closes the session and, when a transfer API exists, reports the session with state 0. Then it
 * replies to the requester.
 */
class DisconnectReplyTask implements Runnable {

    final DisconnectReplyCallback callback;

    DisconnectReplyTask(DisconnectReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.this_.discoveryApi.disconnectSession(callback.serviceId, callback.deviceId);

        if (callback.this_.transferApi != null) {
            callback.this_.transferApi.onServiceDisconnect(callback.deviceId, callback.serviceId, 0);
        }
        // A failed reply is only logged. The session is already closed at this point.
        try {
            callback.replyTo.send(callback.this_.messageFactory.createEmptyMessage());
        } catch (RemoteException e) {
            ConnLog.error("VivoConnectService", "disconnect err:" + e.getMessage());
        }
    }
}
