package app.connect;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.onWifiWithSsdpOnLoopback;
import static app.connect.ConnectServiceHost.peerAnnouncesItselfUntilFound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.connbase.ssdp.message.SsdpConstants;
import com.vivo.connbase.ssdp.message.SsdpSearchMsg;
import com.vivo.connbase.transmit.SocketTransmitter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.model.AdvertiseOptions;
import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.Task;

/**
 * Advertising, scanning and connecting on WLAN through the client SDK and the connect service that
 * Robolectric creates from the manifest, with SSDP on loopback. The peer is another device on
 * loopback that announces itself with the engine's own SSDP message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectWlanJobsTest {
    /** A service id the service's mapping knows. */
    private static final String SD = "com.vivo.test.example.CC";
    private static final String PEER = "peer-tablet";

    private App app;
    private ConnectionClient client;
    private final List<String> found = new CopyOnWriteArrayList<>();
    private final List<EndpointInfo> results = new CopyOnWriteArrayList<>();

    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void onFound(String serviceId, ScanInfo info) {
            found.add(info.getDeviceId() + " " + info.getIpAddress() + " " + info.getDeviceName());
        }

        @Override
        public void onLost(String serviceId) {
        }
    };

    private final ConnectionLifecycleCallback lifecycle = new ConnectionLifecycleCallback() {
        @Override
        public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
        }

        @Override
        public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
            results.add(endpointInfo);
        }

        @Override
        public void onDisconnected(String sessionId, int dataAmount) {
        }

        @Override
        public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
        }
    };

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        onWifiWithSsdpOnLoopback(app);
        bindConnectService(app);
        client = ConnectionManager.getConnectionClient(app);
    }


    /** The peer searches on loopback for the service until this device's WLAN server takes its connection. */
    private boolean peerSearchesAndReachesTheServer() throws Exception {
        SsdpSearchMsg search = new SsdpSearchMsg();
        search.setDeviceId(PEER);
        search.setServiceId(SD);
        byte[] bytes = search.buildMessage().getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket peer = new DatagramSocket(0, loopback)) {
            for (int i = 0; i < 50; i++) {
                peer.send(new DatagramPacket(bytes, bytes.length, loopback, SsdpConstants.MULTICAST_PORT));
                Thread.sleep(100);
                try (Socket socket = new Socket(loopback, SocketTransmitter.WLAN_PORT)) {
                    return socket.isConnected();
                } catch (ConnectException notYet) {
                    // the server is not open yet
                }
            }
        }
        return false;
    }

    @Test
    public void advertisingAnswersAPeersSearchScanningFindsThePeerAndASignedOutConnectIsRefused() throws Exception {
        Task<Void> advertising = done(client.startAdvertising("Phone", SD,
                new AdvertiseOptions.Builder().setAdvertiseChannel(1).build(), lifecycle));
        Task<Void> scan = done(client.startScan(SD, new ScanOptions.Builder().setScanChannel(1).build(), scanListener));

        peerAnnouncesItselfUntilFound(PEER, SD, "Desk Pad", "pad", found);

        assertTrue(advertising.isSuccessful());
        assertTrue(scan.isSuccessful());
        assertEquals(PEER + " 127.0.0.1 Desk Pad", found.get(0));
        // The peer searches for the advertised service: this device opens its WLAN server to it.
        assertTrue(peerSearchesAndReachesTheServer());
        // The account stand-in is signed out, so this device has no cipher node to connect with.
        Task<Void> connect = done(client.connect(SD, PEER,
                new ConnectOptions.Builder().setServiceId(SD).setConnectChannel(1).build(), lifecycle));
        assertEquals(228, connect.getErrorCode());
        assertTrue(results.isEmpty());
    }
}
