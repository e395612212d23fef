/*
 * Three checks on the socket transport. In the first, two SocketTransmitters run over loopback,
 * one as server and one as client: a byte payload must reach the server's recorder with its
 * service id, and the client must record a status-0 update. In the second, a ReceiveThread reading
 * a frame three bytes at a time must still assemble the payload. In the third, a SendDataRunnable
 * runs twice on an in-memory socket, and a cancel arriving after its payload went out must leave
 * the next file's bytes whole at the end of the wire.
 */
package com.vivo.connbase.transmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import com.vivo.connbase.socket.ReceiveThread;
import com.vivo.connbase.socket.SendDataRunnable;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SocketTransmitterTest {
    @Test
    public void aConnectedSessionDeliversAPayloadToThePeerAndReportsItsTransfer() throws Exception {
        SocketTransmitter server = new SocketTransmitter(RuntimeEnvironment.getApplication());
        TransportRecorder serverSide = new TransportRecorder();
        server.setListener(serverSide, 1);
        server.initAsServer("svc.test", 1);
        SocketTransmitter client = new SocketTransmitter(RuntimeEnvironment.getApplication());
        TransportRecorder clientSide = new TransportRecorder();
        client.setListener(clientSide, 1);
        try {
            // Waits up to five seconds for the client socket to peer-1 on channel 1 at loopback.
            client.buildSocketOnSend("peer-1", "svc.test", 1, "127.0.0.1").blockingAwait(5, TimeUnit.SECONDS);

            Payload payload = Payload.fromBytes("hello peer".getBytes(StandardCharsets.UTF_8));
            // Device, service and channel match what the socket was built with, and
            // triggerSendTask names the same pair.
            payload.setDeviceId("peer-1");
            payload.setServiceId("svc.test");
            payload.setChannel(1);
            client.addPayload(payload);
            client.triggerSendTask("peer-1", "svc.test");

            Payload got = serverSide.received.poll(10, TimeUnit.SECONDS);
            assertTrue("the peer got the payload", got != null);
            assertArrayEquals("hello peer".getBytes(StandardCharsets.UTF_8), got.asBytes());
            assertEquals("svc.test", got.getServiceId());
            // The client's first recorded update must be status 0 for the sent payload.
            assertEquals(Integer.valueOf(0), clientSide.updates.poll(10, TimeUnit.SECONDS));
        } finally {
            // Both ends are torn down even when an assertion fails.
            client.disconnect();
            server.stopWlanServer();
        }
    }

    @Test
    public void aFrameThatArrivesAFewBytesAtATimeIsReadWhole() throws Exception {
        Payload sent = Payload.fromBytes("hello peer".getBytes(StandardCharsets.UTF_8));
        sent.setServiceId("svc.test");
        // Only the tag, the length and the JSON header are written, so the payload's bytes must
        // come from the JSON.
        byte[] header = JsonUtils.toJson(sent).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write("PAY_LOAD_1".getBytes(StandardCharsets.UTF_8));
        frame.write(BytesUtils.intToBytes(header.length));
        frame.write(header);
        // TCP hands a frame over in pieces as they come: here three bytes a read.
        InputStream pieces = new ByteArrayInputStream(frame.toByteArray()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read returns at most three bytes, so the ten-byte tag alone needs four
                // reads: 3, 3, 3 and 1.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        // An unconnected Socket that supplies only the chunked stream and a loopback address.
        Socket socket = new Socket() {
            @Override
            public InputStream getInputStream() {
                return pieces;
            }

            @Override
            public InetAddress getInetAddress() {
                return InetAddress.getLoopbackAddress();
            }
        };
        LinkedBlockingQueue<Payload> received = new LinkedBlockingQueue<>();
        ReceiveThread receiver = new ReceiveThread(socket, true);
        receiver.setListener(new ReceiveThread.ReceiveCallback() {
            @Override
            public void onPayloadReceived(Payload payload, Socket from) {
                received.add(payload);
            }

            @Override
            public boolean onFileReceived(Payload payload, ParcelFileDescriptor fd) {
                return false;
            }

            @Override
            public void onConnectionLost(String deviceId, String sessionId, Socket from) {
            }

            @Override
            public void onReceiveFailed(int code, Payload payload, long receiveSize) {
            }
        });
        // The stopped flag is cleared first, and run is called on this thread.
        receiver.setStopped(false);
        // Runs until the stream ends.
        receiver.run();

        // No timeout is needed, since run has already returned.
        Payload got = received.poll();
        assertTrue("the frame was read", got != null);
        assertArrayEquals("hello peer".getBytes(StandardCharsets.UTF_8), got.asBytes());
    }

    @Test
    public void aCancelThatComesAfterItsPayloadWasSentLeavesTheNextFileWhole() throws Exception {
        // Captures every byte the sender writes, in order.
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        Socket socket = new Socket() {
            @Override
            public OutputStream getOutputStream() {
                return wire;
            }
        };
        List<Integer> updates = new ArrayList<>();
        SendDataRunnable sender = new SendDataRunnable(socket);
        sender.setListener(new SendDataRunnable.SendListener() {
            @Override
            public void onSendUpdate(int status, Payload payload, long current, long total) {
                updates.add(status);
            }

            @Override
            public void onCancelled(String serviceId) {
                // A cancel would show up as -1, so the final list proves that none was reported.
                updates.add(-1);
            }
        });
        Payload bytes = Payload.fromBytes(new byte[]{1, 2, 3});
        sender.enqueuePayload(bytes);
        sender.run();
        // The user's cancel of the bytes comes just after they went out.
        sender.cancelTransmit(bytes.getId());

        // 100,000 bytes from a seeded Random, the same on every run, large enough to take many
        // writes.
        byte[] content = new byte[100_000];
        new Random(7).nextBytes(content);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), content);
        sender.enqueuePayload(Payload.fromFile(photo));
        // The flag is cleared again before the second run on this thread.
        sender.setStopped(false);
        sender.run();

        // Exactly two status-0 updates, one for the bytes and one for the file, and no -1.
        assertEquals(Arrays.asList(0, 0), updates);
        byte[] sent = wire.toByteArray();
        // Compares the last 100,000 bytes on the wire with the file's content, so the file's body
        // went out whole after the frames before it.
        assertArrayEquals(content, Arrays.copyOfRange(sent, sent.length - content.length, sent.length));
    }
}
