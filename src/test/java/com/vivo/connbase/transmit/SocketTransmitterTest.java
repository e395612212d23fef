package com.vivo.connbase.transmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.vivo.connbase.transfer.api.TransmitListener;
import com.vivo.connect.transfer.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketTransmitterTest {
    /** Hands each received payload and each transfer status to the test. */
    static class Recorder implements TransmitListener {
        final LinkedBlockingQueue<Payload> received = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Integer> updates = new LinkedBlockingQueue<>();

        @Override
        public void onTransferUpdate(int status, Payload payload, long transferredBytes, long totalBytes) {
            updates.add(status);
        }

        @Override
        public void onPayloadReceived(Payload payload, Socket socket) {
            received.add(payload);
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
        public boolean onFileReceived(Payload payload, ParcelFileDescriptor descriptor) {
            return false;
        }

        @Override
        public void onChannelConnect(String remoteIp, boolean isServer) {
        }
    }

    @Test
    public void aConnectedSessionDeliversAPayloadToThePeerAndReportsItsTransfer() throws Exception {
        SocketTransmitter server = new SocketTransmitter(RuntimeEnvironment.getApplication());
        Recorder serverSide = new Recorder();
        server.setListener(serverSide, 1);
        server.initAsServer("svc.test", 1);
        SocketTransmitter client = new SocketTransmitter(RuntimeEnvironment.getApplication());
        Recorder clientSide = new Recorder();
        client.setListener(clientSide, 1);
        try {
            client.buildSocketOnSend("peer-1", "svc.test", 1, "127.0.0.1").blockingAwait(5, TimeUnit.SECONDS);

            Payload payload = Payload.fromBytes("hello peer".getBytes(StandardCharsets.UTF_8));
            payload.setDeviceId("peer-1");
            payload.setServiceId("svc.test");
            payload.setChannel(1);
            client.addPayload(payload);
            client.triggerSendTask("peer-1", "svc.test");

            Payload got = serverSide.received.poll(10, TimeUnit.SECONDS);
            assertTrue("the peer got the payload", got != null);
            assertArrayEquals("hello peer".getBytes(StandardCharsets.UTF_8), got.asBytes());
            assertEquals("svc.test", got.getServiceId());
            assertEquals(Integer.valueOf(0), clientSide.updates.poll(10, TimeUnit.SECONDS));
        } finally {
            client.disconnect();
            server.stopWlanServer();
        }
    }
}
