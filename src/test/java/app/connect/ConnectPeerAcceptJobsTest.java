/*
 * Drives the accepting side of a WLAN connection end to end. The client advertises the service and
 * accepts inside its own lifecycle callback. The peer from the base class connects to the client's
 * WLAN port, sends its request and completes key agreement with the client's answer. Both sides
 * accept, and an encrypted payload from the peer comes out as plain text in the payload callback.
 * The events list, peerLink and peerNode are shared with the base class, and each check waits for
 * them through waitFor, which also runs the main looper.
 */
package app.connect;

import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vivo.connbase.App;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.seckeysdk.server.CertServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.model.AdvertiseOptions;
import app.scene.task.Task;

/**
 * The other phone requests a WLAN connection to the service the client advertises, the client
 * accepts it, and bytes from the phone reach the client's payload callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectPeerAcceptJobsTest extends PeerStandIn {
    @Test
    public void aRequestFromThePeerTheClientAcceptsCarriesBytes() throws Exception {
        // Created first because signedInClient points the cipher node setting at its URL; it is
        // stopped in the finally block, so it stops even when an assertion fails.
        CertServer certServer = new CertServer();
        ConnectionClient client = signedInClient(certServer);
        // Written from callbacks and read by waitFor conditions on the test thread; copy-on-write
        // lists let both sides touch them without locking.
        List<String> received = new CopyOnWriteArrayList<>();
        PayloadCallback payloadCallback = receivingInto(received);
        // Holds the accept task made inside onConnectionInitiated, so the main flow can wait on it
        // once the connection result arrives.
        List<Task<Void>> accepted = new CopyOnWriteArrayList<>();
        try {
            // Channel 1 and SD here match the connect channel and service id that the peer's
            // request names below.
            Task<Void> advertise = client.startAdvertising("Alice", SD, new AdvertiseOptions.Builder().setAdvertiseChannel(1).build(),
                    new ConnectionLifecycleCallback() {
                        @Override
                        public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
                            events.add("initiated " + sessionId);
                            // Accepting here is what sends the "accept" status the peer later
                            // hears, so the main flow has no accept call of its own.
                            accepted.add(client.acceptPayloadConnection(SD, sessionId, payloadCallback));
                        }

                        @Override
                        public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
                            // A status of 0 is what the wait below treats as connected.
                            events.add("result " + sessionId + " " + endpointInfo.getStatus());
                        }

                        @Override
                        public void onDisconnected(String sessionId, int dataAmount) {
                        }

                        @Override
                        public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
                        }
                    });
            assertTrue(done(advertise).isSuccessful());

            // The peer connects to the advertised service and sends the request this program builds itself.
            peerListens(() -> new Socket("127.0.0.1", SocketTransmitter.WLAN_PORT));
            // peerLink is set by the reader thread only once the socket opens, and peerSends
            // writes to it, so sending must wait for it.
            waitFor(() -> peerLink != null);
            // The request carries PEER as the device id and the peer node's id as its cipher node
            // id, which the service uses to answer with its own node and params.
            RequestMessage request = MessageUtils.generateRequestMessage(PEER, "Peer Phone", "pinCode",
                    new com.vivo.obvezo.connect.ConnectOptions.ConnectOptionsBuilder().withServiceId(SD).withConnectChannel(1).build(),
                    SD, peerNode.getDeviceNode().getNodeId(), null, 0, System.currentTimeMillis(), 4);
            // WLAN_MESSAGE is the payload id that marks this as a control message rather than
            // data.
            peerSends(WLAN_MESSAGE, JsonUtils.toJson(request));

            // This device answers with its node and key agreement params; the peer completes the
            // agreement and sends its own params, as the program's client side does.
            JSONObject response = new JSONObject(new String(peerHears().asBytes(), StandardCharsets.UTF_8));
            assertEquals("success", response.getString("response"));
            // The ids in the response select the session on the peer's node, so the peer's keys
            // pair with this device's.
            CipherSession peerSession = peerNode.getOrCreateCipherSession(SD, response.getString("device_id"),
                    response.getString("cipher_node_id"), response.getString("key_cipher_session_uuid"));
            String peerParams = peerSession.getKeyAgreementParams();
            // A true result means the peer has completed the agreement with this device's params.
            assertTrue(peerSession.doKeyAgreement(response.getString("key_agreement_params")));
            peerSends(WLAN_MESSAGE, JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(PEER, request, peerParams,
                    peerSession.getSessionId(), peerSession.isSessionReady(), "success")));
            // The confirmation shows this device accepted the peer's params.
            assertTrue(new String(peerHears().asBytes(), StandardCharsets.UTF_8).contains("\"cipherMessage\":\"success\""));

            // The client accepted on onConnectionInitiated; the peer hears it, accepts too, and sends bytes.
            waitFor(() -> events.contains("initiated " + PEER));
            // peerHears skips heartbeats, so this is the status that the accept in the callback
            // sent.
            assertTrue(new String(peerHears().asBytes(), StandardCharsets.UTF_8).contains("\"status\":\"accept\""));
            peerSends(WLAN_MESSAGE, MessageUtils.generateAuthMessage(SD, PEER, "accept").toString());
            // The result with status 0 arrives only after the peer's own accept.
            waitFor(() -> events.contains("result " + PEER + " 0"));
            assertTrue(done(accepted.get(0)).isSuccessful());
            // Any id other than WLAN_MESSAGE is carried as data; the client decrypts it with the
            // agreed keys.
            peerSends(42L, peerSession.encrypt("hello client".getBytes(StandardCharsets.UTF_8)));
            waitFor(() -> !received.isEmpty());
            // receivingInto prefixes each text with the sending device id.
            assertEquals(PEER + " hello client", received.get(0));
        } finally {
            certServer.stop();
        }
    }
}
