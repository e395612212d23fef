/*
 * Pairs a transfer Payload with the client, device id and service id needed to cancel its
 * transmission, so a holder can cancel a send without keeping those values itself. Cancelling asks
 * the client to cancel by payload id and only logs the asynchronous outcome.
 */
package com.vivo.handoff.connectbase.connect.device.wrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import com.vivo.connect.transfer.Payload;
import app.connect.ConnectionClient;
import app.obvezo.LogDelegate;

public class PayloadWrapper {
    private static final String TAG = "PayloadWrapper_IoControl";

    private final Payload mPayload;
    private final ConnectionClient mConnectClient;
    private final String mServiceId;
    private final String mDeviceId;

    /**
     * The client may be null, in which case cancelSend only logs.
     */
    public PayloadWrapper(@NonNull Payload payload, @Nullable ConnectionClient connectClient, String deviceId, String serviceId) {
        mPayload = payload;
        mConnectClient = connectClient;
        mServiceId = serviceId;
        mDeviceId = deviceId;
    }

    public void cancelSend() {
        debug("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s", mConnectClient, mDeviceId, mServiceId, mPayload.getId());
        if (mConnectClient != null) {
            // Takes service id, device id, payload id in that order, while the constructor takes
            // the device id before the service id. Neither outcome changes any state here.
            mConnectClient.cancelTransmit(mServiceId, mDeviceId, mPayload.getId())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            debug("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s success", mConnectClient, mDeviceId, mServiceId, mPayload.getId());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            debug("cancelSend-> ConnectClient.cancelTransmit connectClient:%s dd:%s serviceId:%s payloadId:%s failed e:%s", mConnectClient, mDeviceId, mServiceId, mPayload.getId(), e.getMessage());
                        }
                    });
        }
    }

    /**
     * Read from the payload on each call. The payload is fixed at construction.
     */
    public long getPayloadId() {
        return mPayload.getId();
    }

    @Override
    public String toString() {
        // Shows only the payload id, not the client or either id.
        return "PayloadWrapper{" +
                "mPayload.getId=" + mPayload.getId() +
                '}';
    }

    private void debug(String msg, Object... args) {
        // Every message is a String.format pattern, so a literal percent sign must be written as
        // %%.
        LogDelegate.debug(TAG, String.format(msg, args));
    }
}
