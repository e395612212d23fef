/*
 * Checks that a touch on the NFC use case, taken from the shared UseCaseSwitcher, reaches its
 * listener as device info. The Bluetooth transport singleton is connected to the address a touched
 * tag would name. A framed message is then fed into the shadow socket's input as though the peer
 * had sent it, and the listener must get the peer's device id. Finally the transport is closed and
 * asked to connect again, and it must hold a new connected socket to the second address.
 */
package com.vivo.connbase.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.vivo.connbase.bluetooth.BluetoothManager2;
import com.vivo.obvezo.discovery.UseCaseSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NfcDiscoveryUseCaseImplTest {
    @Test
    public void handsTheTouchedTagsDeviceInfoToItsListener() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        NfcDiscoveryUseCaseImpl nfc = UseCaseSwitcher.getInstance().getNfcUseCase();
        LinkedBlockingQueue<NfcTouchedInfo> touched = new LinkedBlockingQueue<>();
        nfc.setNfcTouchedListener(touched::add);

        // The touched tag names the peer's Bluetooth address; the peer then tells who it is.
        BluetoothManager2 transport = BluetoothManager2.getInstance();
        transport.connectDevice("AA:BB:CC:DD:EE:03", 1L);
        // Connection is awaited for up to 50 rounds of 100 ms. Both a missing socket and an
        // unconnected one keep the loop waiting.
        for (int i = 0; i < 50 && (transport.getSocket() == null || !transport.getSocket().isConnected()); i++) {
            Thread.sleep(100);
        }
        byte[] message = "{\"device_id\":\"peer-nfc\"}".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The frame is a ten-byte ASCII tag padded with spaces, a four-byte length in ByteBuffer's
        // default big-endian order, then the JSON body; here the length is 24.
        frame.write("devi      ".getBytes(StandardCharsets.US_ASCII));
        frame.write(ByteBuffer.allocate(4).putInt(message.length).array());
        frame.write(message);
        // Bytes written to the feeder are what reads on the socket's input stream return, so this
        // plays the peer's side.
        OutputStream peer = shadowOf(transport.getSocket()).getInputStreamFeeder();
        peer.write(frame.toByteArray());
        peer.flush();

        NfcTouchedInfo info = touched.poll(5, TimeUnit.SECONDS);
        assertTrue("the listener got the touch", info != null);
        assertEquals("peer-nfc", info.getDeviceId());

        // Once closed, the transport connects again when asked.
        transport.close2();
        transport.connectDevice("AA:BB:CC:DD:EE:04", 1L);
        for (int i = 0; i < 50 && !transport.getSocket().isConnected(); i++) {
            Thread.sleep(100);
        }
        // The address check shows that the socket is a new one and not the closed first one.
        assertEquals("AA:BB:CC:DD:EE:04", transport.getSocket().getRemoteDevice().getAddress());
        assertTrue(transport.getSocket().isConnected());
    }
}
