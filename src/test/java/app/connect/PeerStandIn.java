package app.connect;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.onWifiWithSsdpOnLoopback;
import static app.connect.ConnectServiceHost.waitFor;

import android.provider.Settings;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.seckeysdk.node.SecureNode;
import com.vivo.seckeysdk.server.CertServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The other phone, a stand-in on loopback, and the signed-in client that talks to it. The engine's
 * transport stamps every frame with this JVM's one device id, so the phone writes and reads the
 * transport's frames itself and builds everything else with the program's own classes (its
 * messages, its cipher node under its own account). Both nodes are certified by the
 * certificate-server stand-in on loopback. The engine's use cases are built once a process, so
 * each WLAN test class holds one test.
 */
abstract class PeerStandIn {
    static final String SD = "com.vivo.test.example.CC";
    static final String PEER = "peer-phone";
    /** The payload id the WLAN control messages travel under. */
    static final long WLAN_MESSAGE = 12345678L;

    final List<String> events = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Payload> peerReceived = new LinkedBlockingQueue<>();
    volatile Socket peerLink;
    CipherNode peerNode;

    /** How the peer's end of the link comes to be: it takes the client's connection, or makes one. */
    interface Link {
        Socket open() throws IOException;
    }

    /** The peer gets its link and reads the transport's frames: "PAY_LOAD_<type>", length, JSON. */
    void peerListens(Link link) {
        Thread reader = new Thread(() -> {
            try (Socket socket = link.open()) {
                peerLink = socket;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] head = new byte[14];
                    in.readFully(head);
                    byte[] json = new byte[BytesUtils.bytesToInt(Arrays.copyOfRange(head, 10, 14))];
                    in.readFully(json);
                    peerReceived.add(JsonUtils.toPayload(new String(json, StandardCharsets.UTF_8)));
                }
            } catch (IOException closed) {
                // the link is gone
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The next payload the peer receives, heartbeats aside. */
    Payload peerHears() throws InterruptedException {
        while (true) {
            waitFor(() -> !peerReceived.isEmpty());
            Payload payload = peerReceived.poll();
            if (payload.getId() != WLAN_MESSAGE || !new String(payload.asBytes(), StandardCharsets.UTF_8).startsWith("**p")) {
                return payload;
            }
        }
    }

    void peerSends(long id, String text) throws IOException {
        peerSends(id, text.getBytes(StandardCharsets.UTF_8));
    }

    void peerSends(long id, byte[] bytes) throws IOException {
        Payload payload = Payload.fromBytes(bytes);
        payload.setId(id);
        payload.setServiceId(SD);
        payload.setDeviceId(PEER);
        byte[] json = JsonUtils.toJson(payload).getBytes(StandardCharsets.UTF_8);
        // one write, as the transport sends a frame: its reader takes the head in one read
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write("PAY_LOAD_1".getBytes(StandardCharsets.UTF_8));
        frame.write(BytesUtils.intToBytes(json.length));
        frame.write(json);
        peerLink.getOutputStream().write(frame.toByteArray());
    }

    /** A payload callback that notes each bytes payload as "<device id> <text>". */
    static PayloadCallback receivingInto(List<String> received) {
        return new PayloadCallback() {
            @Override
            public void onPayloadReceived(String deviceId, Payload payload) {
                received.add(deviceId + " " + new String(payload.asBytes(), StandardCharsets.UTF_8));
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update) {
            }

            @Override
            public void onFileReceived(String deviceId, Payload payload, InputStream inputStream) {
            }
        };
    }

    /**
     * The client bound to the connect service on Wi-Fi, signed in, with this device's cipher node and
     * the peer's both certified by the certificate server.
     */
    ConnectionClient signedInClient(CertServer certServer) throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), CipherNode.CERT_URL_SETTING, certServer.url());
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        onWifiWithSsdpOnLoopback(app);
        bindConnectService(app);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);

        // Signing in makes this device's cipher node ask the certificate server; the peer's node does the same.
        BBKAccountManager.getInstance(app).accountLogin("alice", "secret", null, null);
        waitFor(() -> ObveZoCipherManager.getInstance().isNodeReady());
        peerNode = new CipherNode("peer-account", SecureNode.getInstance(app, "peer-account"));
        AtomicBoolean peerReady = new AtomicBoolean();
        peerNode.getNodeReadyObservable().subscribe(() -> peerReady.set(true));
        waitFor(peerReady::get);
        return client;
    }
}
