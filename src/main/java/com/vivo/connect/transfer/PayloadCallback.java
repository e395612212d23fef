package com.vivo.connect.transfer;

import java.io.InputStream;

/**
 * Receives what the connect service delivers for an accepted connection: payloads, their
 * transfer updates, and received files as a stream the receiver reads and closes.
 */
public interface PayloadCallback {

    void onPayloadReceived(String deviceId, Payload payload);

    void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update);

    void onFileReceived(String deviceId, Payload payload, InputStream inputStream);
}
