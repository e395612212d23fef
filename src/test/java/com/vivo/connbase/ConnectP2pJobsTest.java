package com.vivo.connbase;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.transmit.TransportRecorder;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectionSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.connect.ConnectionClient;
import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.ConnectionManager;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.AdvertiseOptions;

/**
 * A file and bytes cross Wi-Fi Direct between a client of the connect service that Robolectric
 * creates from the manifest and a peer on loopback. The test plays the Wi-Fi Direct framework
 * (group formed, this device its owner) and the peer, whose transport is the engine's own
 * SocketTransmitter; frames carry this JVM's one device id, so the peer's session stands under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectP2pJobsTest {
    private static final String SD = "com.vivo.test.example.CC";

    private final List<String> clientEvents = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Integer> clientUpdates = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Payload> clientBytes = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<InputStream> clientFiles = new LinkedBlockingQueue<>();

    private <T> T next(LinkedBlockingQueue<T> queue) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        T item;
        while ((item = queue.poll()) == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return item;
    }

    private final PayloadCallback payloadCallback = new PayloadCallback() {
        @Override
        public void onPayloadReceived(String deviceId, Payload payload) {
            clientBytes.add(payload);
        }

        @Override
        public void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update) {
            clientUpdates.add(update.getStatus());
        }

        @Override
        public void onFileReceived(String deviceId, Payload payload, InputStream inputStream) {
            // The stream fills once this returns.
            clientFiles.add(inputStream);
        }
    };

    @Test
    public void aFileAndBytesCrossWifiDirectBothWays() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        Settings.Global.putInt(app.getContentResolver(), "app_auth_status", 1);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        VivoConnectService service = bindConnectService(app);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);
        String ownId = app.getDeviceId_2();

        assertTrue(done(client.startAdvertising("Phone", SD, new AdvertiseOptions.Builder().setAdvertiseChannel(0).build(),
                new ConnectionLifecycleCallback() {
                    @Override
                    public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
                    }

                    @Override
                    public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
                        clientEvents.add("result " + endpointInfo.getStatus());
                    }

                    @Override
                    public void onDisconnected(String sessionId, int dataAmount) {
                    }

                    @Override
                    public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
                        clientEvents.add("layer " + transferInfo.getDataAmount());
                    }
                })).isSuccessful());
        // A peer's BLE request for a large-data connection, past its security exchange: GATT carries
        // none into this JVM, so these are the lines LeDiscoveryUseCaseImpl runs on one (~1497-1510).
        ConnectManager sessions = app.getConnectionManager();
        ConnectionSession session = sessions.createSession(SD, -1, "Peer", ownId, true, 5, 1,
                new ConnectOptions.ConnectOptionsBuilder().withServiceId(SD).withDataAmount(1).build(),
                sessions.findCallback(SD));
        session.setChannel(0);
        sessions.notifyResult(0, ownId, new ConnectedDeviceInfo());
        // Wi-Fi Direct reports the group this device owns.
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-test");
        group.setPassphrase("passphrase");
        service.p2pCallback.onGroupCreated(group, 2412, false);

        assertTrue(done(client.acceptPayloadConnection(SD, ownId, payloadCallback)).isSuccessful());
        // The peer joins the group; the service's transport takes its first socket as the channel.
        service.p2pCallback.onConnected("127.0.0.1", true);
        SocketTransmitter peer = new SocketTransmitter(app);
        TransportRecorder peerSide = new TransportRecorder();
        peer.setListener(peerSide, 0);
        peer.initAsClient("127.0.0.1", 0);
        waitFor(() -> clientEvents.contains("result 0") && clientEvents.contains("layer 1"));

        // The client sends a file: the service asks the peer over BLE for a socket, a message that
        // has no GATT to leave this JVM by, so the file waits while the peer builds the socket as
        // that message would have it do. The bytes sent next find the socket and take the file along.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        assertTrue(done(client.sendPayload(ownId, SD, Payload.fromFile(photo), 1)).isSuccessful());
        peer.buildSocketOnSend(ownId, SD, 0, null).blockingAwait(5, TimeUnit.SECONDS);
        waitFor(() -> service.transferApi.isSocketExist(ownId, SD));
        assertTrue(done(client.sendPayload(ownId, SD, Payload.fromBytes(new byte[]{1, 2, 3}), 1)).isSuccessful());
        // A receiver reads the next frame only once a file's copy is done: the bytes mark the file whole.
        Payload atPeer = peerSide.received.poll(10, TimeUnit.SECONDS);
        assertTrue("the peer got the bytes", atPeer != null);
        assertArrayEquals(new byte[]{1, 2, 3}, atPeer.asBytes());
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(peerSide.files.poll(10, TimeUnit.SECONDS))) {
            assertEquals("picture bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        waitFor(() -> clientUpdates.stream().filter(status -> status == 0).count() == 2);
        clientUpdates.clear();

        // The peer sends a file and bytes back over the same socket.
        File note = File.createTempFile("note", ".txt");
        Files.write(note.toPath(), "note bytes".getBytes(StandardCharsets.UTF_8));
        Payload file = Payload.fromFile(note);
        Payload bytes = Payload.fromBytes(new byte[]{7, 8, 9});
        for (Payload payload : new Payload[]{file, bytes}) {
            payload.setServiceId(SD);
            payload.setDeviceId(ownId);
            peer.addPayload(payload);
        }
        peer.triggerSendTask(ownId, SD);
        Payload arrived = next(clientBytes);
        assertTrue("the client got the bytes", arrived != null);
        assertArrayEquals(new byte[]{7, 8, 9}, arrived.asBytes());
        InputStream received = next(clientFiles);
        assertTrue("the client got the file", received != null);
        try (InputStream in = received) {
            assertEquals("note bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(Integer.valueOf(0), next(clientUpdates));
        peer.disconnect();
    }
}
