/*
 * Robolectric tests that check what WifiConnector.connect reports through its callback. It should
 * report "connected" once Wi-Fi joins the requested SSID. It should report "failed" about 30 s
 * after connect when the SSID never shows up or the AP keeps dropping, and at once when Wi-Fi is
 * off. Each test starts a connect, then plays the network side with join or supplicant, and runs
 * the main looper so queued receivers and timers fire. The callback appends one word per event to
 * results, so each assertion checks both the order and the count of reports.
 */
package wifi.connector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    private Application app;
    private WifiManager wifiManager;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> results = new ArrayList<>();

    private final WifiConnector.ConnectCallback callback = new WifiConnector.ConnectCallback() {
        @Override
        public void onConnected() {
            results.add("connected");
        }

        @Override
        public void onDisconnected() {
            results.add("disconnected");
        }

        @Override
        public void onFailed() {
            results.add("failed");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        // Wi-Fi starts enabled so connect can go ahead; failsAtOnceWhenWifiIsOff turns it off
        // again before connecting.
        wifiManager.setWifiEnabled(true);
    }

    /** The network side: Wi-Fi reports it joined ssid. */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set on the shadow connection info, while the broadcast below only says that
        // a Wi-Fi network is CONNECTED.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkType", ConnectivityManager.TYPE_WIFI).putExtra("networkInfo", networkInfo));
        // Under Robolectric, sendBroadcast queues delivery on the main looper, so receivers run
        // only when the looper is idled, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectsToTheSsidOnceWifiJoinsIt() {
        new WifiConnector(app).connect("PC-AP", "password1", true, callback);
        // Any work that connect posted runs here; results must stay empty because no network event
        // has arrived yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), results);
        join("PC-AP");
        assertEquals(List.of("connected"), results);
        // The 30 s timeout was dropped with the success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(List.of("connected"), results);
    }

    /** The network side: the supplicant on ssid reaches state. */
    private void supplicant(String ssid, SupplicantState state) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setMacAddress("02:00:00:00:01:00");
        shadowOf(info).setSupplicantState(state);
        shadowOf(wifiManager).setConnectionInfo(info);
        // Only DISCONNECTED counts as a drop; any other supplicant state is broadcast as a
        // CONNECTING NetworkInfo.
        boolean dropped = state == SupplicantState.DISCONNECTED;
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(
                dropped ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true,
                dropped ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTING);
        // Unlike join's CONNECTIVITY_ACTION, this broadcast carries only the networkInfo extra;
        // the supplicant state travels in the connection info set above.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo", networkInfo));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopsRetryingAnApThatKeepsDroppingAndTimesOut() {
        new WifiConnector(app).connect("PC-AP", "password1", true, callback);
        // The AP drops every association; the retries stop, so the 30 s timeout is not restarted.
        for (int i = 0; i < 6; i++) {
            supplicant("PC-AP", SupplicantState.ASSOCIATING);
            supplicant("PC-AP", SupplicantState.DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        }
        // The loop idles 6 × 8 s = 48 s, which passes the 30 s mark once. A timer restarted at
        // each drop would fire no earlier than 40 + 30 = 70 s, so the single "failed" can only
        // come from the first timer. The drops also add no "disconnected".
        assertEquals(List.of("failed"), results);
    }

    @Test
    public void timesOutOnAnSsidThatNeverAppears() {
        new WifiConnector(app).connect("Ghost", "password1", true, callback);
        // Wi-Fi joining another SSID must not count as success for "Ghost".
        join("Other-AP");
        // 29 s is just short of the 30 s timeout; the next 2 s bring the total to 31 s and cross
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(List.of(), results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("failed"), results);
    }

    @Test
    public void failsAtOnceWhenWifiIsOff() {
        wifiManager.setWifiEnabled(false);
        new WifiConnector(app).connect("PC-AP", "password1", true, callback);
        // The looper is not idled before this check, so the failure must be reported synchronously
        // inside connect.
        assertEquals(List.of("failed"), results);
    }
}
