/*
 * Starts the accept step for one incoming connection and then replies to the requesting Messenger.
 * It asks the discovery engine to send the payload for the given service and device, attaching an
 * AcceptConnectionListener that handles the later negotiation callbacks. That listener reads this
 * task's fields, so they serve as its context for its whole lifetime.
 */
package com.vivo.connbase;

import com.vivo.obvezo.IPayloadCallback;

import android.os.Messenger;
import android.os.RemoteException;

import app.obvezo.ConnLog;

import com.vivo.obvezo.connect.ConnectionSession;

class AcceptConnectionTask implements Runnable {

    final VivoConnectService service;
    final String deviceId;
    final String serviceId;
    final IPayloadCallback payloadCallback;
    final ConnectionSession session;
    final Messenger replyTo;

    AcceptConnectionTask(
            VivoConnectService service, String deviceId,
            String serviceId,
            IPayloadCallback payloadCallback,
            ConnectionSession session,
            Messenger replyTo) {
        this.service = service;
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.payloadCallback = payloadCallback;
        this.session = session;
        this.replyTo = replyTo;
    }

    @Override
    public void run() {
        ConnLog.debug("VivoConnectService", "acceptConnection: deviceId: " + deviceId);

        service.discoveryApi.sendPayload(
                serviceId, deviceId,
                payloadCallback,
                new AcceptConnectionListener(this));
        // The empty reply goes out as soon as sendPayload returns, without waiting for any
        // negotiation callback; a failed send is only logged.
        try {
            replyTo.send(service.messageFactory.createEmptyMessage());
        } catch (RemoteException e) {
            ConnLog.error("VivoConnectService", "Send success msg err:" + e.toString());
        }
    }
}
