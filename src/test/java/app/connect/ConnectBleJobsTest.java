/*
 * Runs advertising and scanning end to end under Robolectric. Each test enables the shadow
 * Bluetooth adapter, binds the connect service through ConnectServiceHost and gets a
 * ConnectionClient. It then starts jobs whose Task results pass through done before they are
 * checked, and checks the effect on the shadow LE advertiser, LE scanner and AlarmManager. The
 * settings are written and the adapter is enabled before the bind, and the client is fetched only
 * after it.
 */
package app.connect;

import static app.connect.ConnectServiceHost.bindConnectService;
import static app.connect.ConnectServiceHost.done;
import static app.connect.ConnectServiceHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import com.vivo.connbase.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import app.device.model.AdvertiseOptions;
import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.Task;

/**
 * Advertising and scanning on BLE through the client SDK and the connect service that Robolectric
 * creates from the manifest, on Robolectric's Bluetooth LE shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ConnectBleJobsTest {
    /**
     * Used as the service id for both the advertiser and the scanner; the timeout test also looks
     * up the service's session by this same id.
     */
    private static final String SD = "com.vivo.test.example.CC";

    @Test
    public void bleAdvertisingStartsTheAdvertiserAndABleScanAnswersItsStart() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        Settings.Global.putInt(app.getContentResolver(), "app_auth_status", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The LE advertiser and scanner checked below are reached through this adapter, so it must
        // report Bluetooth as on.
        Shadows.shadowOf(adapter).setEnabled(true);
        bindConnectService(app);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);

        // Channel 0 is the one this test expects to use BLE, as the advertiser and scanner checks
        // below confirm; the lifecycle callbacks are left empty because no peer connects.
        Task<Void> advertising = done(client.startAdvertising("Phone", SD,
                new AdvertiseOptions.Builder().setAdvertiseChannel(0).build(), new ConnectionLifecycleCallback() {
                    @Override
                    public void onConnectionInitiated(String sessionId, ConnectionInfo connectionInfo) {
                    }

                    @Override
                    public void onConnectionResult(String sessionId, EndpointInfo endpointInfo) {
                    }

                    @Override
                    public void onDisconnected(String sessionId, int dataAmount) {
                    }

                    @Override
                    public void onTransferLayerSwitched(String sessionId, TransferInfo transferInfo) {
                    }
                }));
        Task<Void> scan = done(client.startScan(SD, new ScanOptions.Builder().setScanChannel(0).build(), new ScanListener() {
            @Override
            public void onFound(String serviceId, ScanInfo info) {
            }

            @Override
            public void onLost(String serviceId) {
            }
        }));

        assertTrue(advertising.isSuccessful());
        // The advertiser may start after the task has completed, so waitFor polls the request
        // count instead of asserting it once.
        waitFor(() -> Shadows.shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount() > 0);
        assertTrue(scan.isSuccessful());
        // Exactly one active scan is expected: the scan started by this test, and no second one
        // for the advertising job.
        assertEquals(1, Shadows.shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void aBleScanThatReachesItsTimeoutIsDroppedAndStops() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "obvezo_permission_agreed", 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        bindConnectService(app);
        ConnectionClient client = ConnectionManager.getConnectionClient(app);
        // A 30000 ms timeout makes the service schedule an alarm tagged scanTimeOut, which the
        // test fires by hand instead of waiting.
        Task<Void> scan = done(client.startScan(SD, new ScanOptions.Builder().setScanChannel(0).setTimeOut(30000).build(),
                new ScanListener() {
                    @Override
                    public void onFound(String serviceId, ScanInfo info) {
                    }

                    @Override
                    public void onLost(String serviceId) {
                    }
                }));
        assertTrue(scan.isSuccessful());
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        // The alarm may be scheduled after the task reports success, so the test waits for it
        // before reading the list again to fire it.
        waitFor(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> "scanTimeOut".equals(a.getTag())));

        // Firing the alarm at once stands in for the 30 seconds passing.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> "scanTimeOut".equals(a.getTag())).findFirst().get());

        // The timed-out scan's session goes, and with no session left the BLE scan stops.
        waitFor(() -> !app.getSessionManager().hasSession(SD));
        waitFor(() -> Shadows.shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }
}
