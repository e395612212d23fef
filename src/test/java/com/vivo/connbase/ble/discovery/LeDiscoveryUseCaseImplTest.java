/*
 * Runs the BLE discovery engine, built on this test's App, through one advertising cycle and one
 * scan. A session registered with the app's advertiser is put on air and taken off again. A
 * discovery session holding a scan request for SERVICE is then handed to the engine, which starts
 * scanning. A hand-built peer advertisement is delivered straight into the engine's own callback
 * on the shadow scanner, and the session's IScanCallback must report the device. Robolectric's
 * shadow advertiser and scanner take the radio's place, and the main looper is idled after each
 * step so that work posted there runs.
 */
package com.vivo.connbase.ble.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.obvezo.IScanCallback;
import com.vivo.obvezo.ble.model.AdvertiseOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LeDiscoveryUseCaseImplTest {
    static final String SERVICE = "com.vivo.cast.SERVICE"; // map id 3 in service_mapping.json

    /**
     * Drops both outcomes and holds no state. WlanDiscoveryUseCaseTest reuses it, so it stays
     * package-visible.
     */
    static final DiscoveryEngine.ResultCallback IGNORE = new DiscoveryEngine.ResultCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(Throwable exception) {
        }
    };

    /**
     * Picks out the engine's scan callback by checking that its class is nested in
     * LeDiscoveryUseCaseImpl, so callbacks registered on the same shadow scanner by anything else
     * are skipped. Only the first match is returned. Null means none is registered, which the end
     * of the test uses to show that stopScan took the scan away.
     */
    static ScanCallback engineScan(ShadowBluetoothLeScanner scanner) {
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            if (callback.getClass().getEnclosingClass() == LeDiscoveryUseCaseImpl.class) {
                return callback;
            }
        }
        return null;
    }

    /** One AD structure: 16-bit service data under uuid16, as a peer's advertisement carries it. */
    static void serviceData(ByteArrayOutputStream out, int uuid16, byte[] data) {
        // The length byte counts the type byte and the two uuid bytes as well as the data, so 20
        // data bytes give 23. Only data up to 252 bytes fits the single length byte.
        out.write(data.length + 3);
        out.write(0x16);
        // The uuid is written low byte first, so 0x0837 goes out as 0x37 then 0x08.
        out.write(uuid16 & 0xff);
        out.write(uuid16 >> 8);
        out.write(data, 0, data.length);
    }

    @Test
    public void advertisesScansAndReportsAFoundDevice() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Built on this test's App: the sandbox outlives App instances, the switcher singleton too.
        LeDiscoveryUseCaseImpl ble = new LeDiscoveryUseCaseImpl(app);

        // Advertising: a session registered with the advertiser goes on air, and comes off again.
        Settings.Global.putInt(app.getContentResolver(), "app_auth_status", 1);
        // The registration must return 0. The engine below is then given the advertiser's pending
        // sessions directly.
        assertEquals(0, app.getAdvertiser().startAdvertising(Process.myPid(), SERVICE, "Phone",
                new AdvertiseOptions.Builder().setAdvertiseChannel(0).setStrategy(2).build()));
        ble.startAdvertisingOnAllChannels(app.getAdvertiser().getPendingSessions(), IGNORE, 0);
        // Idling runs what the engine posted to the main thread, so the shadow advertiser has seen
        // the request before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        assertTrue("on air", advertiser.getAdvertisementRequestCount() > 0);
        ble.stopAdvertising(SERVICE);
        // The stop runs on the engine's Rx chain.
        for (int i = 0; i < 50 && advertiser.getAdvertisementRequestCount() > 0; i++) {
            // Waits up to 50 rounds of 100 ms, about five seconds, idling the looper each round so
            // work posted back to the main thread also runs. The loop ends early once the count
            // reaches zero.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("off air", 0, advertiser.getAdvertisementRequestCount());

        // Scanning for the service with a callback.
        LinkedBlockingQueue<String> found = new LinkedBlockingQueue<>();
        DiscoverySession session = app.getSessionManager().getOrCreateSession(Process.myPid(), true, SERVICE);
        // Each found device arrives as its id, a space, then the info string; the assertions below
        // match against that joined form.
        session.addScanRequest(SERVICE, new ScanOptions.Builder().build(), new IScanCallback.Stub() {
            @Override
            public void onFound(String deviceId, String info) {
                found.add(deviceId + " " + info);
            }

            @Override
            public void onLost(String deviceId) {
            }
        });
        ble.updateDiscoverySessions(Collections.singletonList(session));
        ble.startScan(IGNORE);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The callback is looked up only after the looper idles, since the scan may start from
        // posted work.
        ScanCallback callback = engineScan(scanner);
        assertTrue("the engine scans", callback != null);

        // A peer's advertisement: version, device id, flags, open id hash, then the name split over
        // both blocks; the extra block carries the service records (attributes, map id) and, in its
        // last byte, the name length with bit 0 clear for common data.
        byte[] primary = new byte[20];
        // Byte 0 is the version and bytes 1 to 6 the id DEV001. Bytes 12 to 19 hold the eight-byte
        // name. Bytes 7 to 11 stay zero.
        primary[0] = 1;
        System.arraycopy("DEV001".getBytes(StandardCharsets.US_ASCII), 0, primary, 1, 6);
        System.arraycopy("Pad Plus".getBytes(StandardCharsets.US_ASCII), 0, primary, 12, 8);
        byte[] extra = new byte[27];
        extra[8] = 0;
        // Byte 9 carries 3, the map id noted on SERVICE, which is what ties this record to the
        // session's request. Byte 8, the attributes, stays 0.
        extra[9] = 3;
        // 8 << 1 is 0x10: the name length 8 sits above bit 0, and bit 0 stays clear.
        extra[26] = (byte) (8 << 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The two AD structures are concatenated, and ScanRecord.parseFromBytes reads them back as
        // one record holding both service-data entries.
        serviceData(bytes, 0x0837, primary);
        serviceData(bytes, 0xb81c, extra);
        ScanRecord record = ScanRecord.parseFromBytes(bytes.toByteArray());
        // The hit comes from a made-up address with RSSI -50 and is delivered by calling the
        // engine's callback directly.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), record, -50, 0L));
        // The poll allows five seconds, since the report may reach the queue from another thread.
        String hit = found.poll(5, TimeUnit.SECONDS);
        assertTrue("the session's callback hears of the device", hit != null);
        // The info must name both the service and the name taken from the advertisement.
        assertTrue(hit, hit.startsWith("DEV001 ") && hit.contains(SERVICE) && hit.contains("Pad Plus"));

        ble.stopScan();
        shadowOf(Looper.getMainLooper()).idle();
        // After stopScan and an idle, no callback nested in the engine remains registered.
        assertEquals(null, engineScan(scanner));
    }
}
