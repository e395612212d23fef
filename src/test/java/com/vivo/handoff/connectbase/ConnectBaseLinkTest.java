/*
 * Drives one peer's ConnectBaseDeviceControl links by calling the engine callbacks its link
 * objects implement. Each test builds a fresh control for PEER on SERVICE through peerControl. The
 * BLE read test needs no running handoff process; the link and scan tests first start the host so
 * the engine binding exists. Results are gathered in lists the callbacks fill and are compared
 * whole, so an extra or a missing callback fails the test.
 */
package com.vivo.handoff.connectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.EndpointInfo;
import app.device.model.ScanInfo;

import com.vivo.handoff.FakeConnectEngine;
import com.vivo.handoff.HandoffTestHost;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.BleConnectImpl;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.ConnectBleBaseIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.tools.HandOffPackageTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A connected peer device's links: bytes read over BLE, and a Wi-Fi P2P or WLAN link coming up. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.connectbase.ConnectBaseLinkTest")
public class ConnectBaseLinkTest {
    private static final String SERVICE = "com.vivo.handoff.SERVICE";
    private static final String PEER = "peer-device";

    /**
     * Builds a device control whose only set field is the device id, bound to SERVICE; every test
     * uses PEER, so the ids they assert match.
     */
    private static ConnectBaseDeviceControl peerControl(Application app) {
        ConnectBaseDevice device = new ConnectBaseDevice();
        device.setDeviceId(PEER);
        return new ConnectBaseDeviceControl(app, device, SERVICE);
    }

    @Test
    public void readerThatLeavesOnItsFirstBytesDoesNotStopTheOthers() {
        // The first reader removes itself inside onReadBytes, and the assert requires the second
        // reader to still get the payload exactly once, so dispatch must neither skip nor fail on
        // a reader list changed mid-loop.
        ConnectBleBaseIoControl io = new ConnectBleBaseIoControl(peerControl(RuntimeEnvironment.getApplication()), SERVICE);
        List<String> read = new CopyOnWriteArrayList<>();
        io.addReadCallBack(new IBleIoControl.ReadCallBack() {
            @Override
            public void onReadBytes(byte[] bs, String deviceId, String appId, long payloadId) {
                io.removeReadCallBack(this);
            }
        });
        io.addReadCallBack((bs, deviceId, appId, payloadId) -> read.add(deviceId + ":" + appId + ":" + bs.length));

        // packageAppSendBytes wraps the three bytes with PEER and the demo app id; io must unpack
        // them, so the reader sees that device id, that app id and a length of 3, giving
        // "peer-device:30001:3".
        io.onPayloadReceived(PEER, HandOffPackageTools.packageAppSendBytes(PEER, HandoffTestHost.DEMO_APP_ID,
                new byte[]{1, 2, 3}, 0, ""));

        assertEquals(List.of(PEER + ":" + HandoffTestHost.DEMO_APP_ID + ":3"), read);
    }

    @Test
    public void wifiP2pLinkComingUpIsAnnouncedOnce() {
        Application app = HandoffTestHost.start(new FakeConnectEngine());
        ConnectBaseDeviceControl control = peerControl(app);
        List<String> connected = new CopyOnWriteArrayList<>();
        ConnectBaseDeviceManager.getInstance().addWiFip2pConnectCallBack(new IWiFip2pConnect.ConnectWiFip2pCallBack() {
            @Override
            public void onConnected(String dd, String ip) {
                connected.add(dd + "@" + ip);
            }

            @Override
            public void onConnectedFailed(String dd, int errorCode) {
            }

            @Override
            public void onDisconnected(String dd) {
            }
        });

        // connect(null) starts the Wi-Fi P2P attempt without a per-call callback, so the result
        // can only reach the test through the manager-level callback registered above.
        control.getWiFip2pConnect().connect(null);
        EndpointInfo result = new EndpointInfo();
        // This test treats status 0 as success; the remote IP set here is what onConnected must
        // carry, so the single entry is the peer id, "@", then that IP.
        result.setStatus(0);
        result.setRemoteIp("192.0.2.7");
        // The engine reports the link on the lifecycle callback given to connect.
        ((ConnectionLifecycleCallback) control.getWiFip2pConnect()).onConnectionResult(PEER, result);

        assertEquals(List.of(PEER + "@192.0.2.7"), connected);
    }

    @Test
    public void wlanLinkComingUpReachesItsObserver() {
        Application app = HandoffTestHost.start(new FakeConnectEngine());
        ConnectBaseDeviceControl control = peerControl(app);
        List<String> connected = new CopyOnWriteArrayList<>();
        ConnectBaseDeviceManager.getInstance().addWlanConnectCallBack(new IWlanConnect.WlanConnectCallBack() {
            @Override
            public void onConnected(HandOffConnectInfo info, boolean incomingConnection) {
                connected.add(info.getDeviceId());
            }

            @Override
            public void onConnectedFailed(HandOffConnectInfo info) {
            }

            @Override
            public void onDisconnected(HandOffConnectInfo info) {
            }
        });

        // The peer opens the link: the engine reports it initiated, then its result.
        ConnectionLifecycleCallback wlan = (ConnectionLifecycleCallback) control.getWlanConnect();
        // No connect call comes first: the link starts from onConnectionInitiated, and the status
        // 0 result must then report the peer's id to the WLAN observer exactly once.
        wlan.onConnectionInitiated(PEER, new ConnectionInfo());
        EndpointInfo result = new EndpointInfo();
        result.setStatus(0);
        wlan.onConnectionResult(PEER, result);

        assertEquals(List.of(PEER), connected);
    }

    @Test
    public void cancellingAScanThatHasFoundADeviceStopsIt() {
        FakeConnectEngine engine = new FakeConnectEngine();
        BleConnectImpl ble = (BleConnectImpl) peerControl(HandoffTestHost.start(engine)).getBleConnect();
        ble.startScan(null);
        // The found device means cancelScan is checked on a scan that has already reported a
        // result, not only on an idle one.
        ble.onFound(PEER, new ScanInfo.Builder().build());

        ble.cancelScan();

        // await pumps the main looper for up to 30 s because the stop request reaches the engine
        // asynchronously; the failure message prints every engine call recorded.
        assertTrue(engine.calls.toString(), HandoffTestHost.await(() -> engine.calls.contains("stopScan " + SERVICE)));
    }
}
