/*
 * Drives the device finder end to end under Robolectric. The first two tests install a client app,
 * initialise the scan manager and register a BLE or Wi-Fi scan config on that client's behalf.
 * They then fake the screen, the Bluetooth scan or the Wi-Fi results, and check which bundles
 * reach the client. The third test checks how a stored stop survives re-initialisation. The
 * manager works on its own handler threads as well as the main looper, so settle() follows every
 * step that posts work. The other finder tests reuse settle(), installClient and CLIENT.
 */
package com.vivo.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.aiengine.find.device.sdk.MessageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {
    /**
     * Package name of the fake client app. It is also the package that each scan config names, so
     * results are routed to it.
     */
    static final String CLIENT = "com.example.finder";
    /**
     * Action the client's service must serve for the manager to find and bind it when it delivers
     * results.
     */
    static final String RESULT_ACTION = "com.vivo.find.device.sdk.SCAN_RESULT_SERVICE";

    /** Runs what the finder's handler threads and the main looper have queued. */
    static void settle() {
        // Several rounds are needed because a looper idled early in a round can receive messages
        // that a later looper posts. A later round runs those, so chains up to six hand-offs deep
        // are drained.
        for (int round = 0; round < 6; round++) {
            // Iterates over a snapshot, because idling can create new loopers. Those loopers are
            // picked up in the next round.
            for (Looper looper : new ArrayList<>(ShadowLooper.getAllLoopers())) {
                // Loopers whose thread has already ended are skipped.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** A client app that links the finder SDK: it serves the scan-result action. */
    static List<Bundle> installClient(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = CLIENT;
        info.setLongVersionCode(1);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLIENT;
        // The same uid that ServiceScannerTest later sets as the calling uid, so the two files
        // agree on who the client is.
        info.applicationInfo.uid = 10077;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName(CLIENT, CLIENT + ".FoundDeviceService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // Without this filter, a lookup by RESULT_ACTION would not resolve to the client's
        // service.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RESULT_ACTION));
        List<Bundle> delivered = new ArrayList<>();
        // Stands in for the client's bound service. Only onDevice matters, and it appends each
        // delivered bundle to the returned list.
        IFoundDevice.Stub client = new IFoundDevice.Stub() {
            @Override
            public void onDevice(Bundle bundle) {
                delivered.add(bundle);
            }

            @Override
            public void request(String action, Bundle extra, MessageCallback callback) {
            }

            @Override
            public void onEvent(String action, Bundle extra) {
            }

            @Override
            public Bundle query(String action, Bundle extra) {
                return null;
            }

            @Override
            public int getSdkApiVersionCode() {
                return 1;
            }
        };
        // Binding an intent for RESULT_ACTION with the package set to CLIENT now yields this stub
        // in-process. Deliveries therefore land in the list directly, with no real IPC.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RESULT_ACTION).setPackage(CLIENT), service, client);
        return delivered;
    }

    /** The finder's BLE scan among the running ones (the connect engine scans too). */
    static ScanCallback finderScan(ShadowBluetoothLeScanner scanner) {
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            if (callback.getClass().getEnclosingClass() == BleDeviceScanner.class) {
                return callback;
            }
        }
        // Null means the finder has no scan running. The first test relies on this to prove that
        // no scan runs while the screen is off.
        return null;
    }

    @Test
    public void scansOnlyWithTheScreenOnAndReportsAFoundDeviceToTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> delivered = installClient(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PowerManager power = app.getSystemService(PowerManager.class);
        // The power manager reports the screen as off before init, so the manager starts in the
        // screen-off state.
        shadowOf(power).setIsInteractive(false);

        DeviceScanManager.init(app);
        settle();
        Bundle trigger = new Bundle();
        // min_rssi of -100 lets the later result at -40 pass. The UUID is the one the advertised
        // record carries.
        trigger.putString("k_ble_config_change", "{\"ble_scan_config\":[{\"uuid\":"
                + "\"0000fd00-0000-1000-8000-00805f9b34fb\",\"package\":\"" + CLIENT + "\",\"min_rssi\":-100}]}");
        DeviceScanManager.getInstance().onConfigChange("ACTION_REGISTER_BLE_TRIGGER", trigger, CLIENT);
        // The broadcast arrives after the config is registered, so a scan would otherwise start
        // now; this checks that it stays off.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals("no scan with the screen off", null, finderScan(scanner));

        // Both the power state and the broadcast are switched, so the manager sees the screen as
        // on whether it checks the state or the event.
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        ScanCallback callback = finderScan(scanner);
        assertTrue("the finder scans once the screen is on", callback != null);

        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // Flags, then the complete list of 16-bit service UUIDs: 0xFD00.
        ScanRecord record = ScanRecord.parseFromBytes(new byte[] {2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xFD});
        // The fake result goes straight into the finder's own callback: RSSI -40, well above the
        // config's -100 floor.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -40, 0L));
        settle();
        // Exactly one bundle: the single matching result is reported once, and it carries the
        // device address under mac_address.
        assertEquals(1, delivered.size());
        assertEquals("AA:BB:CC:DD:EE:01", delivered.get(0).getString("mac_address"));
    }

    @Test
    public void aWeakMatchingNetworkDoesNotHideAStrongOneListedAfterIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Bundle> delivered = installClient(app);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // Both SSIDs match the regex. The weak one comes first in the list, so a filter that
        // stopped at the first rejected match would never reach the strong one.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Finder-weak", "02:00:00:00:00:01", "", -90, 2437),
                ShadowScanResult.newInstance("Finder-strong", "02:00:00:00:00:02", "", -40, 2437)));
        // Screen on, so the scan is not held back.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);

        DeviceScanManager.init(app);
        settle();
        Bundle trigger = new Bundle();
        // min_rssi -70 rejects the first network at -90 and accepts the second at -40.
        trigger.putString("k_wifi_config_change", "{\"wifi_scan_config\":[{\"SSID_regex\":\"Finder-.*\","
                + "\"package\":\"" + CLIENT + "\",\"min_rssi\":-70}]}");
        DeviceScanManager.getInstance().onConfigChange("ACTION_REGISTER_WIFI_TRIGGER", trigger, CLIENT);
        settle();

        // A set collapses repeated deliveries of the same network, so the check is about which
        // networks arrive, not how often.
        Set<String> ssids = new HashSet<>();
        for (Bundle bundle : delivered) {
            ssids.add(((android.net.wifi.ScanResult) bundle.getParcelable("scan_result")).SSID);
        }
        assertEquals(new HashSet<>(Arrays.asList("Finder-strong")), ssids);
    }

    @Test
    public void aStopOutlivesARestartOnlyOnTheDayItWasSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle stop = new Bundle();
        // The address is stored in lower case but queried in upper case below, so the test expects
        // the match to ignore case.
        stop.putString("strValue", "aa:bb:cc:dd:ee:02");
        stop.putInt("intValue", 1);
        DeviceScanManager.init(app);
        settle();
        DeviceScanManager.getInstance().setDeviceStatus(CLIENT, stop);
        // The process restarts the same day: the stop still holds.
        DeviceScanManager.init(app);
        settle();
        assertTrue(DeviceScanManager.getInstance().isStopNotify("AA:BB:CC:DD:EE:02"));

        // It restarts the next day, after the midnight reset was lost with the process.
        SharedPreferences prefs = app.getSharedPreferences("Scan_StopList", Context.MODE_PRIVATE);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Backdates the stored day in the same preferences the manager uses. Locale.US keeps the
        // digits in the stored pattern, and commit() writes synchronously, so the next init reads
        // the old day and drops the stop.
        prefs.edit().putString("stop_day", new SimpleDateFormat("yyyyMMdd", Locale.US).format(yesterday.getTime())).commit();
        DeviceScanManager.init(app);
        settle();
        assertFalse(DeviceScanManager.getInstance().isStopNotify("AA:BB:CC:DD:EE:02"));
    }
}
