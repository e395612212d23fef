package com.vivo.connbase.transfer.api;

import android.os.ParcelFileDescriptor;

import com.vivo.connect.transfer.Payload;

import java.net.Socket;

/**
 * What the socket transfer layer (ConnectionController) reports to its user: transfer progress,
 * received payloads and files, and the life of the sockets.
 */
public interface TransmitListener {
    void onTransferUpdate(int status, Payload payload, long transferredBytes, long totalBytes);

    void onPayloadReceived(Payload payload, Socket socket);

    /** No socket stands for the pair yet: the user builds one. */
    void onSocketRequested(String dd, String sd);

    void onSocketClosed(String dd, String sd, boolean asServer);

    void onSocketStateChanged(String dd, String sd, boolean asServer, int state);

    void onSocketBuilt(String service, boolean asServer);

    /** Returns true when the user takes the file. */
    boolean onFileReceived(Payload payload, ParcelFileDescriptor descriptor);

    void onChannelConnect(String remoteIp, boolean isServer);
}
