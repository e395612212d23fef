package app.connect;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.onWifiWithSsdpOnLoopback;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.connbase.ssdp.message.SsdpConstants;
import com.vivo.connbase.ssdp.message.SsdpSearchMsg;
import com.vivo.connbase.transmit.SocketTransmitter;
import com.vivo.connbase.transmit.TransportRecorder;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import com.vivo.connect.transfer.PayloadTransferUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.device.model.AdvertiseOptions;
import app.scene.task.Task;

/**
 * A PC connects over WLAN to the PC-suite service that a client advertises through the client SDK
 * and the connect service Robolectric creates from the manifest. The PC is a stand-in on loopback:
 * its transport is the engine's own SocketTransmitter and it plays the PC suite's side of the
 * exchange (request 0, accepted 1, confirmed 3). That transport stamps each frame with this JVM's
 * one device id, so the PC's connection stands under that id here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectPcJobsTest {
    private static final String SD = "com.vivo.pcsuite.SERVICE";
    /** The message id the PC suite's control bytes travel under. */
    private static final long PC_SUITE_MESSAGE = 87654321L;

    private final List<String> lifecycleEvents = new CopyOnWriteArrayList<>();

    private static void pcSends(SocketTransmitter pc, byte message) {
        Payload payload = Payload.fromBytes(new byte[]{message});
        payload.setId(PC_SUITE_MESSAGE);
        payload.setServiceId(SD);
        payload.setDeviceId("pc");
        pc.addPayload(payload);
        pc.triggerSendTask("pc", SD);
    }

    /** The PC searches for the service on loopback until this device's WLAN server takes its connection. */
    private static void pcSearchesAndConnects(SocketTransmitter pc) throws Exception {
        SsdpSearchMsg search = new SsdpSearchMsg();
        search.setDeviceId("pc");
        search.setServiceId(SD);
        byte[] bytes = search.buildMessage().getBytes(StandardCharsets.UTF_8);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket socket = new DatagramSocket(0, loopback)) {
            for (int i = 0; i < 50; i++) {
                socket.send(new DatagramPacket(bytes, bytes.length, loopback, SsdpConstants.MULTICAST_PORT));
                Thread.sleep(100);
                try {
                    pc.buildSocketOnSend("pc", SD, 1, "127.0.0.1").blockingAwait(2, TimeUnit.SECONDS);
                    return;
                } catch (RuntimeException notYet) {
                    // the server is not open yet
                }
            }
        }
        throw new AssertionError("the WLAN server never opened");
    }

    @Test
    public void aPcsConnectionIsAcceptedCheckedCarriesAFileAndDisconnects() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        onWifiWithSsdpOnLoopback(app);
        bindConnectService(app);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);
        String pcId = app.getDeviceId_2();

        assertTrue(done(client.startAdvertising("Phone", SD, new AdvertiseOptions.Builder().setAdvertiseChannel(1).build(),
                new ConnectionLifecycleCallback() {
                    @Override
                    public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
                    }

                    @Override
                    public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
                        lifecycleEvents.add("result " + sessionId + " " + endpointInfo.getStatus());
                    }

                    @Override
                    public void onDisconnected(String sessionId, int dataAmount) {
                        lifecycleEvents.add("disconnected " + sessionId);
                    }

                    @Override
                    public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
                    }
                })).isSuccessful());
        SocketTransmitter pc = new SocketTransmitter(app);
        TransportRecorder pcSide = new TransportRecorder();
        pc.setListener(pcSide, 1);
        pcSearchesAndConnects(pc);
        pcSends(pc, (byte) 0);
        // The PC suite hears no onConnectionInitiated: the service keeps the request as a session.
        waitFor(() -> app.getConnectionManager().openSession(pcId, SD) != null);

        // The client accepts; the PC hears it and confirms.
        Task<Void> accept = done(client.acceptPayloadConnection(SD, pcId, new PayloadCallback() {
            @Override
            public void onPayloadReceived(String deviceId, Payload payload) {
            }

            @Override
            public void onPayloadTransferUpdate(String deviceId, PayloadTransferUpdate update) {
            }

            @Override
            public void onFileReceived(String deviceId, Payload payload, InputStream inputStream) {
            }
        }));
        assertTrue(accept.isSuccessful());
        Payload accepted = pcSide.received.poll(10, TimeUnit.SECONDS);
        assertTrue("the PC heard the answer", accepted != null);
        assertArrayEquals(new byte[]{1}, accepted.asBytes());
        pcSends(pc, (byte) 3);
        waitFor(() -> lifecycleEvents.contains("result " + pcId + " 0"));
        // checkSession answers for the live connection.
        List<CheckSessionResult> checked = new CopyOnWriteArrayList<>();
        client.checkConnectState(SD, pcId, (deviceId, result) -> checked.add(result));
        waitFor(() -> !checked.isEmpty());
        assertEquals(pcId, checked.get(0).getQueryDeviceId());
        assertEquals(SD, checked.get(0).getServiceId());

        // A file the client sends arrives whole at the PC.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "picture bytes".getBytes(StandardCharsets.UTF_8));
        pcSide.updates.clear();
        assertTrue(done(client.sendPayload(pcId, SD, Payload.fromFile(photo), 1)).isSuccessful());
        assertEquals(Integer.valueOf(0), pcSide.updates.poll(10, TimeUnit.SECONDS));
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pcSide.files.poll(10, TimeUnit.SECONDS))) {
            assertEquals("picture bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        client.disconnectDevice(SD, pcId);
        waitFor(() -> lifecycleEvents.contains("disconnected " + pcId));
        pc.disconnect();
    }
}
