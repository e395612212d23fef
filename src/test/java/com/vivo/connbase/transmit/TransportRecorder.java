/*
 * Records what a transport reports, so a test can take it in order: the status of each transfer
 * update, each received payload and each received file descriptor, each into its own blocking
 * queue that the test can poll or take from. Socket and channel events are ignored.
 */
package com.vivo.connbase.transmit;

import android.os.ParcelFileDescriptor;

import com.vivo.connbase.transfer.api.TransmitListener;
import com.vivo.connect.transfer.Payload;

import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/** A transport's listener that hands each received payload, received file and transfer status to the test. */
public class TransportRecorder implements TransmitListener {
    public final LinkedBlockingQueue<Payload> received = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<ParcelFileDescriptor> files = new LinkedBlockingQueue<>();
    public final LinkedBlockingQueue<Integer> updates = new LinkedBlockingQueue<>();

    @Override
    public void onTransferUpdate(int status, Payload payload, long transferredBytes, long totalBytes) {
        // Only the status is queued. The payload and the byte counts are dropped, so a test sees
        // the sequence of states but not the progress.
        updates.add(status);
    }

    @Override
    public void onPayloadReceived(Payload payload, Socket socket) {
        received.add(payload);
    }

    @Override
    public boolean onFileReceived(Payload payload, ParcelFileDescriptor descriptor) {
        files.add(descriptor);
        // Answers true for every file, after the descriptor is already queued.
        return true;
    }

    @Override
    public void onSocketRequested(String dd, String sd) {
    }

    @Override
    public void onSocketClosed(String dd, String sd, boolean asServer) {
    }

    @Override
    public void onSocketStateChanged(String dd, String sd, boolean asServer, int state) {
    }

    @Override
    public void onSocketBuilt(String service, boolean asServer) {
    }

    @Override
    public void onChannelConnect(String remoteIp, boolean isServer) {
    }
}
