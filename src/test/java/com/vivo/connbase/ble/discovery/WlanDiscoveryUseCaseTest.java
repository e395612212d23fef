/*
 * Runs the WLAN discovery engine against a peer played by a UDP socket on this machine. The group
 * host setting is pointed at loopback, and the shadow connectivity manager reports Wi-Fi on the
 * active network. A discovery session with a scan request for SERVICE is then handed to the engine
 * before it scans. The peer keeps sending response datagrams to port 2200 until the session's
 * callback reports it. After stopScan, an answer sent later must not be reported.
 */
package com.vivo.connbase.ble.discovery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Process;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ssdp.message.SsdpSocket;
import com.vivo.obvezo.IScanCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WlanDiscoveryUseCaseTest {
    static final String SERVICE = "com.vivo.cast.SERVICE";

    @Test
    public void findsADeviceAnnouncedOnLoopback() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), SsdpSocket.GROUP_HOST_SETTING, "127.0.0.1");
        // On Wi-Fi, as the WLAN engine expects.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network gets Wi-Fi transport capabilities through the shadows.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // Built on this test's App: the sandbox outlives App instances, the switcher singleton too.
        WlanDiscoveryUseCase wlan = new WlanDiscoveryUseCase(app);
        LinkedBlockingQueue<String> found = new LinkedBlockingQueue<>();
        DiscoverySession session = app.getSessionManager().getOrCreateSession(Process.myPid(), true, SERVICE);
        session.addScanRequest(SERVICE, new ScanOptions.Builder().build(), new IScanCallback.Stub() {
            @Override
            public void onFound(String deviceId, String info) {
                found.add(deviceId + " " + info);
            }

            @Override
            public void onLost(String deviceId) {
            }
        });
        wlan.updateDiscoverySessions(Collections.singletonList(session));
        // Start and stop results are ignored; only the session's callback is checked.
        wlan.startScan(LeDiscoveryUseCaseImplTest.IGNORE);

        // A peer answers the search with its services, on this machine.
        String hit = null;
        // Port 0 lets the system pick the peer's own port; only the destination port, 2200, set in
        // response matters.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Up to 50 rounds of one send and a 100 ms poll, about five seconds. Resending covers
            // answers sent before the engine's socket was ready. The loop also keeps going while
            // the last item polled is not from peer-wlan.
            for (int i = 0; i < 50 && (hit == null || !hit.startsWith("peer-wlan ")); i++) {
                peer.send(response("peer-wlan"));
                hit = found.poll(100, TimeUnit.MILLISECONDS);
            }
            assertTrue("the session's callback hears of the peer", hit != null);
            assertTrue(hit, hit.contains("127.0.0.1") && hit.contains("Desk Pad"));

            // Stopped, the scan hears no more but the one answer its receive waited for.
            wlan.stopScan();
            // peer-late may still be taken by a receive already under way, so its arrival is not
            // checked. peer-later, sent 300 ms on, must never be reported.
            peer.send(response("peer-late"));
            Thread.sleep(300);
            peer.send(response("peer-later"));
            // Drains the queue until a 500 ms poll comes back empty.
            for (String after; (after = found.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
                assertFalse(after, after.startsWith("peer-later "));
            }
        } finally {
            // Runs on every path, so the engine stops even when an assertion fails; on success
            // stopScan is called a second time.
            wlan.stopScan();
        }
    }

    private static DatagramPacket response(String deviceId) throws Exception {
        // The JSON names the device, the service record that matches the session's request, and
        // the name checked above.
        String json = "{\"deviceId\":\"" + deviceId + "\",\"serviceRecord\":\"" + SERVICE
                + "\",\"deviceName\":\"Desk Pad\",\"deviceType\":\"pad\"}";
        // A response start line, then a compatGsonStr header whose value is the Base64 of the
        // JSON, with no trailing line break.
        byte[] response = ("RESPONSE * HTTP/1.1\r\ncompatGsonStr:"
                + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8);
        return new DatagramPacket(response, response.length, InetAddress.getByName("127.0.0.1"), 2200);
    }
}
