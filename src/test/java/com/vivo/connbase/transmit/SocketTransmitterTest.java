package com.vivo.connbase.transmit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.connect.transfer.Payload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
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
