package app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.VivoConnectService;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.ssdp.message.SsdpConstants;
import com.vivo.connbase.ssdp.message.SsdpResponseMsg;
import com.vivo.connbase.ssdp.message.SsdpSocket;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.seckeysdk.node.SecureNode;
import com.vivo.seckeysdk.server.CertServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.Task;

/**
 * A signed-in client requests a WLAN connection to another phone that it found, the phone accepts,
 * and bytes go both ways encrypted under the keys the two agreed on. The other phone is a stand-in
 * on loopback: the engine's transport stamps every frame with this JVM's one device id, so the
 * phone writes and reads the transport's frames itself and builds everything else with the
 * program's own classes (its messages, its cipher node under its own account). Both nodes are
 * certified by the certificate-server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectPeerJobsTest {
    private static final String SD = "com.vivo.test.example.CC";
    private static final String PEER = "peer-phone";
    /** The payload id the WLAN control messages travel under. */
    private static final long WLAN_MESSAGE = 12345678L;

    private final List<String> found = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Payload> peerReceived = new LinkedBlockingQueue<>();
    private volatile Socket peerLink;

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        waitFor(task::isComplete);
        return task;
    }

    /** The peer takes the connection and reads the transport's frames: "PAY_LOAD_<type>", length, JSON. */
    private void peerListens(ServerSocket server) {
        Thread reader = new Thread(() -> {
            try (Socket socket = server.accept()) {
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
    private Payload peerHears() throws InterruptedException {
        while (true) {
            waitFor(() -> !peerReceived.isEmpty());
            Payload payload = peerReceived.poll();
            if (payload.getId() != WLAN_MESSAGE || !new String(payload.asBytes(), StandardCharsets.UTF_8).startsWith("**p")) {
                return payload;
            }
        }
    }

    private void peerSends(long id, String text) throws IOException {
        peerSends(id, text.getBytes(StandardCharsets.UTF_8));
    }

    private void peerSends(long id, byte[] bytes) throws IOException {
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

    /** The peer answers on loopback with its services, until the scan has found it. */
    private void peerAnnouncesItselfUntilFound() throws Exception {
        SsdpResponseMsg msg = new SsdpResponseMsg();
        msg.setDeviceId(PEER);
        msg.setServiceRecord(SD);
        msg.setDeviceName("Peer Phone");
        msg.setDeviceType("phone");
        msg.setVersion(3);
        byte[] bytes = msg.buildMessage().getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket peer = new DatagramSocket(0, loopback)) {
            long end = System.currentTimeMillis() + 10000;
            while (found.isEmpty() && System.currentTimeMillis() < end) {
                peer.send(new DatagramPacket(bytes, bytes.length, loopback, SsdpConstants.MULTICAST_PORT));
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void aRequestThePeerAcceptsCarriesBytesBothWays() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        CertServer certServer = new CertServer();
        Settings.Global.putString(app.getContentResolver(), CipherNode.CERT_URL_SETTING, certServer.url());
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        Settings.Global.putString(app.getContentResolver(), SsdpSocket.GROUP_HOST_SETTING, "127.0.0.1");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        Intent intent = new Intent("com.vivo.obvezo.action.VIVO_CONNECT_SERVICE")
                .setComponent(new ComponentName("com.vivo.connbase", "com.vivo.connbase.VivoConnectService"));
        IBinder binder = Robolectric.buildService(VivoConnectService.class, intent).create().get().onBind(intent);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);

        // Signing in makes this device's cipher node ask the certificate server; the peer's node does the same.
        BBKAccountManager.getInstance(app).accountLogin("alice", "secret", null, null);
        waitFor(() -> ObveZoCipherManager.getInstance().isNodeReady());
        CipherNode peerNode = new CipherNode("peer-account", SecureNode.getInstance(app, "peer-account"));
        AtomicBoolean peerReady = new AtomicBoolean();
        peerNode.getNodeReadyObservable().subscribe(() -> peerReady.set(true));
        waitFor(peerReady::get);

        client.startScan(SD, new ScanOptions.Builder().setScanChannel(1).build(), new ScanListener() {
            @Override
            public void onFound(String serviceId, ScanInfo info) {
                found.add(info.getDeviceId());
            }

            @Override
            public void onLost(String serviceId) {
            }
        });
        peerAnnouncesItselfUntilFound();
        assertEquals(PEER, found.get(0));

        try (ServerSocket peerServer = new ServerSocket(SocketTransmitter.WLAN_PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            peerListens(peerServer);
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
            Task<Void> accept = client.acceptPayloadConnection(SD, PEER, new PayloadCallback() {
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
            });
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
        } finally {
            certServer.stop();
        }
    }
}
