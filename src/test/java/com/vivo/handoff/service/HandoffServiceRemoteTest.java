/*
 * Plays a handoff app against HandoffServiceRemote over AIDL. The host starts with a
 * FakeConnectEngine, and onBind picks an adapter from the bind intent's agreement type. Every call
 * then goes through a proxy. The engine's connectPeer and disconnectPeer drive the online
 * callback, and messages and bytes the app sends come back to its message callback. The calls
 * follow one app session: initApp, callbacks, traffic, then exitApp, after which sendMsg returns
 * -1.
 */
package com.vivo.handoff.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.handoff.FakeConnectEngine;
import com.vivo.handoff.HandoffTestHost;
import com.vivo.handoff.IMsgRecvListener;
import com.vivo.handoff.IOnlineListener;
import com.vivo.handoff.IServiceManager;
import com.vivo.handoff.service.agreement.ble.BleHandOffAgreementAdapter;
import com.vivo.handoff.service.agreement.wlan.WlanHandOffAgreementAdapter;
import com.vivo.handoff.service.aidl.HandoffMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A handoff app binds HandoffServiceRemote, logs in, sees a peer device come and go, and trades a
 * message and bytes with the peer's app of the same id (the engine carries each payload back as
 * that peer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.service.HandoffServiceRemoteTest")
public class HandoffServiceRemoteTest {
    private static final String SERVICE_BLE = "com.vivo.handoff.SERVICE";
    private static final String PEER = "peer-device";

    /**
     * The bind intent carries the appid and handoff_agreement_type extras; the asserts below show
     * type 1 yields the BLE adapter and type 2 the WLAN one.
     */
    private static Intent bindIntent(String appId, int agreementType) {
        return new Intent("com.vivo.handoffserviceremote")
                .putExtra("appid", appId)
                .putExtra("handoff_agreement_type", agreementType);
    }

    /** The app runs in its own process: its calls reach the service through IServiceManager's proxy. */
    private static IBinder fromAppProcess(IBinder service) {
        // A plain Binder has no local interface attached, so IServiceManager.Stub.asInterface
        // returns its Proxy, and each call is marshalled into a Parcel and passed through transact
        // to the real service binder.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void appBindsLogsInAndTradesMessagesWithPeer() throws Exception {
        FakeConnectEngine engine = new FakeConnectEngine();
        HandoffTestHost.start(engine);
        Intent ble = bindIntent(HandoffTestHost.DEMO_APP_ID, 1);
        HandoffServiceRemote service = Robolectric.buildService(HandoffServiceRemote.class, ble).create().get();
        IBinder binder = service.onBind(ble);
        assertTrue(binder instanceof BleHandOffAgreementAdapter);
        // The same service instance answers a type 2 bind with the WLAN adapter; that binder is
        // used later only for the single WLAN send.
        IBinder wlan = service.onBind(bindIntent(HandoffTestHost.DEMO_APP_ID, 2));
        assertTrue(wlan instanceof WlanHandOffAgreementAdapter);

        IServiceManager manager = IServiceManager.Stub.asInterface(fromAppProcess(binder));
        String demoApp = "{\"appId\":\"30001\",\"pkgName\":\"" + HandoffTestHost.DEMO_PACKAGE + "\"}";
        // initApp returns 1 for the installed demo app and -2 for an id whose package is not
        // installed.
        assertEquals(1, manager.initApp(HandoffTestHost.DEMO_APP_ID, demoApp));
        assertEquals(-2, manager.initApp("99999", "{\"appId\":\"99999\",\"pkgName\":\"com.example.other\"}"));

        List<String> online = new ArrayList<>();
        manager.setOnlineCallback(HandoffTestHost.DEMO_APP_ID, new IOnlineListener.Stub() {
            @Override
            public void onRemoteDeviceOnOffline(String deviceId, int reason, String errMsg, HandoffMsg extra) {
                // A null device id is skipped, so only events naming a device are recorded as
                // id:reason.
                if (deviceId != null) {
                    online.add(deviceId + ":" + reason);
                }
            }

            @Override
            public void onRemoteAppOnOffline(String deviceId, String appPkg, int reason, String errMsg, HandoffMsg extra) {
            }

            @Override
            public void onRemoteDockOnOffline(String appPkg, int reason, String errMsg, HandoffMsg extra) {
            }

            @Override
            public void onLocalOffline(int reason, String errMsg) {
            }
        });
        List<String> received = new ArrayList<>();
        List<byte[]> bytes = new ArrayList<>();
        manager.setMsgCallback(HandoffTestHost.DEMO_APP_ID, new IMsgRecvListener.Stub() {
            @Override
            public void onMsgReceive(String appId, String deviceId, int msgType, String msg, HandoffMsg handoffMsg) {
                received.add(appId + ":" + deviceId + ":" + msgType + ":" + msg);
            }

            @Override
            public void onBytesReceive(String appId, String deviceId, byte[] data) {
                bytes.add(data);
            }
        });

        engine.connectPeer(SERVICE_BLE, PEER);
        // After connectPeer the callback must report the peer with reason 1000 and
        // getOnlineDeviceList must include it; await is needed because the engine reports on its
        // own threads.
        assertTrue(online.toString(), HandoffTestHost.await(() -> online.contains(PEER + ":1000")));
        assertTrue(manager.getOnlineDeviceList().contains(PEER));

        // Both sends return 0. The message must arrive as appId:deviceId:type:text with the
        // engine's LOCAL_ID as device, and the bytes as one array equal to the one sent.
        assertEquals(0, manager.sendMsg(HandoffTestHost.DEMO_APP_ID, 201, "hello", null));
        assertEquals(0, manager.sendBytes(HandoffTestHost.DEMO_APP_ID, new byte[]{1, 2, 3}));
        assertTrue(received.toString(), HandoffTestHost.await(
                () -> received.contains("30001:" + FakeConnectEngine.LOCAL_ID + ":201:hello") && bytes.size() == 1));
        assertArrayEquals(new byte[]{1, 2, 3}, bytes.get(0));

        // A message with a percent sign gets the WLAN adapter's answer: the app has not logged in there.
        assertEquals(-1, IServiceManager.Stub.asInterface(fromAppProcess(wlan))
                .sendMsg(HandoffTestHost.DEMO_APP_ID, 201, "battery 100%", null));

        engine.disconnectPeer(SERVICE_BLE, PEER);
        // Disconnecting reports the peer again with reason 1001, and the peer must leave the
        // online list.
        assertTrue(online.toString(), HandoffTestHost.await(() -> online.contains(PEER + ":1001")));
        assertFalse(manager.getOnlineDeviceList().contains(PEER));

        // The app clears its message callback.
        assertEquals(0, manager.setMsgCallback(HandoffTestHost.DEMO_APP_ID, null));
        // exitApp returns 0 and ends the session: a later sendMsg with the same id returns -1, and
        // onUnbind for the BLE intent returns true.
        assertEquals(0, manager.exitApp(HandoffTestHost.DEMO_APP_ID));
        assertEquals(-1, manager.sendMsg(HandoffTestHost.DEMO_APP_ID, 201, "after exit", null));
        assertTrue(service.onUnbind(ble));
    }
}
