package app.connect;

import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.peerAnnouncesItselfUntilFound;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.vivo.connbase.App;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.seckeysdk.server.CertServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.Task;

/**
 * A signed-in client requests a WLAN connection to another phone that it found, the phone accepts,
 * bytes go both ways encrypted under the keys the two agreed on, and the phone's hang-up reaches the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectPeerJobsTest extends PeerStandIn {
    private final List<String> found = new CopyOnWriteArrayList<>();


    @Test
    public void aRequestThePeerAcceptsCarriesBytesBothWays() throws Exception {
        CertServer certServer = new CertServer();
        ConnectionClient client = signedInClient(certServer);
        client.startScan(SD, new ScanOptions.Builder().setScanChannel(1).build(), new ScanListener() {
            @Override
            public void onFound(String serviceId, ScanInfo info) {
                found.add(info.getDeviceId());
            }

            @Override
            public void onLost(String serviceId) {
            }
        });
        peerAnnouncesItselfUntilFound(PEER, SD, "Peer Phone", "phone", found);
        assertEquals(PEER, found.get(0));

        try (ServerSocket peerServer = new ServerSocket(SocketTransmitter.WLAN_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            peerListens(peerServer::accept);
            Task<Void> connect = client.connect(SD, PEER, new ConnectOptions.Builder().setServiceId(SD).setConnectChannel(1).build(),
                    new ConnectionLifecycleCallback() {
                        @Override
                        public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
                            events.add("initiated " + sessionId);
                        }

                        @Override
                        public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
                            events.add("result " + sessionId + " " + endpointInfo.getStatus());
                        }

                        @Override
                        public void onDisconnected(String sessionId, int dataAmount) {
                            events.add("disconnected " + sessionId);
                        }

                        @Override
                        public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
                        }
                    });

            // The peer takes the request and answers with its node and key agreement params.
            RequestMessage request = JsonUtils.fromJson(new String(peerHears().asBytes(), StandardCharsets.UTF_8));
            CipherSession peerSession = peerNode.getCipherSession(SD, request.getDeviceId(), request.getCipherNodeId());
            peerSends(WLAN_MESSAGE, MessageUtils.generateResponseMessage(SD, PEER, peerNode.getDeviceNode().getNodeId(),
                    peerSession.getKeyAgreementParams(), null, false, peerSession.getSessionId(), "success", 4, false).toString());
            // The client's key agreement params complete the peer's; the peer confirms (the message
            // builder fills in this JVM's device id, the peer's own stands there instead).
            String cipherRequest = new String(peerHears().asBytes(), StandardCharsets.UTF_8);
            assertTrue(peerSession.doKeyAgreement(JsonUtils.toConnectInfo(cipherRequest).getKeyAgreementParams()));
            peerSends(WLAN_MESSAGE, MessageUtils.generateCipherMessageToServer(SD, "success").put("device_id", PEER).toString());
            waitFor(() -> events.contains("initiated " + PEER));
            assertTrue(done(connect).isSuccessful());

            // The client accepts, the peer hears it and accepts too: the client is connected.
            List<String> received = new CopyOnWriteArrayList<>();
            Task<Void> accept = client.acceptPayloadConnection(SD, PEER, receivingInto(received));
            assertTrue(new String(peerHears().asBytes(), StandardCharsets.UTF_8).contains("\"status\":\"accept\""));
            peerSends(WLAN_MESSAGE, MessageUtils.generateAuthMessage(SD, PEER, "accept").toString());
            waitFor(() -> events.contains("result " + PEER + " 0"));
            assertTrue(done(accept).isSuccessful());

            // Bytes the peer encrypts arrive in plain through the payload callback, and back.
            peerSends(42L, peerSession.encrypt("hello client".getBytes(StandardCharsets.UTF_8)));
            waitFor(() -> !received.isEmpty());
            assertEquals(PEER + " hello client", received.get(0));
            Task<Void> send = client.sendPayload(PEER, SD, Payload.fromBytes("hello peer".getBytes(StandardCharsets.UTF_8)), 1);
            assertEquals("hello peer", new String(peerSession.decrypt(peerHears().asBytes()), StandardCharsets.UTF_8));
            assertTrue(done(send).isSuccessful());

            // The peer closes its end: the client hears that the device is gone.
            peerLink.close();
            waitFor(() -> events.contains("disconnected " + PEER));
        } finally {
            certServer.stop();
        }
    }
}
