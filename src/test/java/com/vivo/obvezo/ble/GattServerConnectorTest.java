/*
 * Feeds framed write requests into the shadow BluetoothGattServer that GattServerConnector holds
 * and checks the messages reassembled into its result callback. Each frame carries the total
 * packet count in byte 0 and a 1-based packet index in byte 1, followed by data; write builds
 * these frames. One test interleaves two devices to show that buffers are kept per device; the
 * other sends 130 packets, a count that does not fit a signed byte.
 */
package com.vivo.obvezo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Reassembly of the multi-packet writes that clients make to the engine's GATT server. */
@RunWith(RobolectricTestRunner.class)
public class GattServerConnectorTest {
    private final BluetoothGattCharacteristic payload = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    /**
     * Bundles arrive here in the order the connector completes them.
     */
    private final List<Bundle> messages = new ArrayList<>();
    private BluetoothGattServer server;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GattServerConnector connector = new GattServerConnector(RuntimeEnvironment.getApplication());
        connector.reset();
        connector.setResultCallback((bundle, error) -> messages.add(bundle));
        // The server field is private, so it is read by reflection to let the shadow inject write
        // requests as if they came from a client.
        server = ReflectionHelpers.getField(connector, "server");
    }

    private void write(BluetoothDevice device, int total, int index, byte... data) {
        byte[] value = new byte[data.length + 2];
        // The cast keeps only the low 8 bits: 130 is stored as -126, and the whole message is
        // delivered only if the connector reads it back as unsigned (-126 & 0xFF = 130).
        value[0] = (byte) total;
        value[1] = (byte) index;
        System.arraycopy(data, 0, value, 2, data.length);
        // The packet index doubles as the request id; the write is not prepared, wants a response
        // and starts at offset 0.
        shadowOf(server).notifyOnCharacteristicWriteRequest(device, index, payload, false, true, 0, value);
    }

    @Test
    public void twoClientsWritingAtOnceEachGetTheirOwnMessage() {
        BluetoothDevice a = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothDevice b = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        // Packets alternate a1, b1, a2, b2, so "aA" and "bB" can come out only if each device's
        // packets are collected separately; a finishes first, so its message is first.
        write(a, 2, 1, (byte) 'a');
        write(b, 2, 1, (byte) 'b');
        write(a, 2, 2, (byte) 'A');
        write(b, 2, 2, (byte) 'B');
        assertEquals(2, messages.size());
        assertArrayEquals("aA".getBytes(), messages.get(0).getByteArray("characteristic_value"));
        assertArrayEquals("bB".getBytes(), messages.get(1).getByteArray("characteristic_value"));
    }

    @Test
    public void aMessageOfMoreThan127PacketsIsDeliveredWhole() {
        BluetoothDevice a = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
        // One data byte per packet for indices 1 to 130 gives a single 130-byte message.
        for (int i = 1; i <= 130; i++) {
            write(a, 130, i, (byte) i);
        }
        assertEquals(1, messages.size());
        assertEquals(130, messages.get(0).getByteArray("characteristic_value").length);
    }
}
