/*
 * Starts the host with engine.bluetoothOff set, so the first advertise fails and
 * BluetoothListenerReceiver records that it must retry. A STATE_ON broadcast sent after the flag
 * is cleared must then advertise and reset needStartAdvertiseAtBtOn. A peer is then connected, and
 * a screen-off broadcast must disconnect it and set isScreenOn to false.
 */
package com.vivo.handoff.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.vivo.handoff.FakeConnectEngine;
import com.vivo.handoff.HandoffTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The BLE adapter's Bluetooth and screen receivers act on the system's broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vivo.handoff.service.ReceiversTest")
public class ReceiversTest {
    private static final String ADVERTISE = "startAdvertising com.vivo.handoff.SERVICE";

    @Test
    public void bluetoothOnReadvertisesAndScreenOffDropsIdleLinks() throws Exception {
        FakeConnectEngine engine = new FakeConnectEngine();
        engine.bluetoothOff = true;
        Application app = HandoffTestHost.start(engine);
        // Advertising failed with Bluetooth off; turning Bluetooth on starts it.
        assertTrue(HandoffTestHost.await(() -> BluetoothListenerReceiver.needStartAdvertiseAtBtOn));
        // No advertise is recorded while bluetoothOff holds, so its later presence shows the
        // broadcast caused it.
        assertFalse(engine.calls.contains(ADVERTISE));
        engine.bluetoothOff = false;
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(engine.calls.toString(), HandoffTestHost.await(() -> engine.calls.contains(ADVERTISE)));
        assertFalse(BluetoothListenerReceiver.needStartAdvertiseAtBtOn);

        // A connected peer with no handoff running is dropped when the screen goes off.
        engine.connectPeer("com.vivo.handoff.SERVICE", "peer-device");
        // The engine holding a payload callback for the peer is taken as the link being up before
        // the screen-off broadcast is sent.
        assertTrue(HandoffTestHost.await(() -> engine.payloadCallbacks.containsKey("peer-device")));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(engine.calls.toString(), HandoffTestHost.await(() -> engine.calls.contains("disconnect peer-device")));
        assertFalse(ScreenOnOffListenerReceiver.isScreenOn);
    }
}
