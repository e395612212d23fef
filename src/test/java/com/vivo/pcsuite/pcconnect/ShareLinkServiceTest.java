/*
 * Drives ShareLinkService, a PC link over Bluetooth LE and Wi-Fi Direct, through Robolectric
 * shadows. setUp grants the Bluetooth and location permissions, turns Bluetooth and Wi-Fi on, and
 * registers the binders of BluetoothLeService and WifiP2pService so that binding to those classes
 * reaches them. Each test binds the service and registers observer, whose callbacks append short
 * strings to events, and waitFor polls that list while idling the main looper. PC requests are
 * injected as GATT write requests on the server held by bleService, scan results go straight into
 * the scanner's callback, and group changes arrive as Wi-Fi Direct broadcasts. Accounts are logged
 * in through BBKAccountManager and logged out after each test.
 */
package com.vivo.pcsuite.pcconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.provider.Settings;
import android.os.IBinder;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.vivo.pcsuite.pcconnect.ble.BluetoothLeService;
import com.vivo.pcsuite.pcconnect.ble.PcSuitePrefs;
import com.vivo.pcsuite.pcconnect.process.ProcessObserverManager;
import com.vivo.pcsuite.pcconnect.ble.SensitiveLogUtil;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.evmerel.account.base.AccountBase;
import com.evmerel.account.base.BBKAccountManager;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareLinkServiceTest.NotifyingGattServer.class)
public class ShareLinkServiceTest {
    /** Robolectric's GATT server shadow lacks notifications: this one delivers them to connected devices. */
    @Implements(BluetoothGattServer.class)
    public static class NotifyingGattServer extends ShadowBluetoothGattServer {
        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            return isConnectedToDevice(device);
        }
    }

    private Application app;
    private BluetoothLeService bleService;
    /**
     * Binder callbacks may append from other threads, hence a copy-on-write list; waitFor matches
     * its entries by exact string.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final ShareLinkObserver observer = new ShareLinkObserver.Stub() {
        @Override public void onConnectFailed(int reason) { events.add("failed " + reason); }
        @Override public void onConnectStateChanged() { events.add("connectState"); }
        @Override public void onConnected(String remoteAddress, boolean isOwner, boolean cause, int networkType) {
            events.add("connected " + remoteAddress + " " + isOwner);
        }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onOpenResult(boolean isSuccess) { events.add("open " + isSuccess); }
        @Override public void onScanResult(boolean isSuccess) { }
        @Override public void onShareStateChanged() { events.add("shareState"); }
        @Override public void onWifiEnabled() { events.add("wifiEnabled"); }
        @Override public void onOpenWifi() { }
        @Override public String onExOne(String key, String value) { return null; }
        @Override public String onExTwo(String key, byte[] data) { return null; }
        @Override public void onDeviceDiscover(boolean found, ConnectInfo connectInfo) {
            events.add((found ? "found " : "lost ") + connectInfo.getDeviceName() + " owner=" + connectInfo.isOwnerId());
        }
        @Override public void onIsAutoStatus(boolean isShow, boolean isConnect, boolean isAuto, ConnectInfo connectInfo) { }
        @Override public void receiverSendInfo(String info) { }
        @Override public void request(String hostname, String hostId, String userName) { events.add("request " + hostname); }
        @Override public void requestWithOpenId(String hostname, String hostId, String userName, int openidVerify) { }
        @Override public void requestWithExtra(String hostname, String hostId, String userName, int openidVerify, String extra) { }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The analytics SDK the link starts talks to this machine only.
        Settings.Global.putString(app.getContentResolver(), "com.vivo.vcode_host_key", "127.0.0.1:9");
        // grantPermissions marks these as granted for the application, so Bluetooth connect,
        // advertise and scan calls and location-gated scanning are permitted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // The adapter and Wi-Fi are switched on before any test opens the link.
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        // The host binds the link's two helper services as the system would.
        bleService = Robolectric.buildService(BluetoothLeService.class).create().get();
        host(BluetoothLeService.class, bleService.onBind(new Intent()));
        host(WifiP2pService.class, Robolectric.buildService(WifiP2pService.class).create().get().onBind(new Intent()));
    }

    /**
     * Runs after every test, including those that never log in; logout clears whatever account a
     * test signed in.
     */
    @After
    public void signOut() {
        // The account stand-in lives as long as the test JVM's sandbox.
        AccountBase.getInstance().logout();
    }

    /**
     * Makes a bindService intent naming cls resolve to that component and return the given binder,
     * as a bound service would.
     */
    private void host(Class<?> cls, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, cls),
                new ComponentName(app, cls), binder);
    }

    /**
     * Up to 200 passes, each idling the main looper and then sleeping 10 ms, so about 2 s of sleep
     * in all. The final assert lists every recorded event, so a failure shows what did arrive.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    /** Opens the link and lets a PC ask to join over Wi-Fi Direct; returns the link's binder. */
    private IShareLinkManager openAndRequest() throws Exception {
        // The same SHARE_ACTION intent with its deviceId extra is used to create the service and
        // to bind it.
        Intent intent = new Intent(ShareLinkService.SHARE_ACTION).putExtra("deviceId", "a1b2c3d4");
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class, intent).create().get();
        IShareLinkManager link = IShareLinkManager.Stub.asInterface(service.onBind(intent));
        link.registerLinkObserver(observer);
        waitFor("open true");
        // The GATT server is a private field of the BluetoothLeService hosted in setUp, read by
        // reflection; the request characteristic sits under the share service uuid.
        BluetoothGattServer gattServer = ReflectionHelpers.getField(bleService, "gattServer");
        BluetoothGattCharacteristic request = gattServer.getService(SensitiveLogUtil.GattUuids.SHARE_SERVICE.getUuid())
                .getCharacteristic(SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid());
        BluetoothDevice pc = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The request carries the PC's host name, user, host id, group ssid and psk, a mac, and
        // connect_mode p2p.
        JSONObject json = new JSONObject().put("hostname", "DESKTOP-1").put("username", "alice").put("host_id", "001122334455")
                .put("ssid", "DIRECT-pc").put("psk", "12345678").put("mac", "02:11:22:33:44:55").put("connect_mode", "p2p");
        // notifyConnection first marks the PC as connected to the shadow server. The write then
        // delivers the JSON at offset 0 with request id 1, neither prepared nor asking for a
        // response.
        shadowOf(gattServer).notifyConnection(pc);
        shadowOf(gattServer).notifyOnCharacteristicWriteRequest(pc, 1, request, false, false, 0, json.toString().getBytes());
        waitFor("connectState");
        return link;
    }

    @Test
    public void advertisesForAnAccountNamedInChinese() throws Exception {
        // Logs in under a name written in Chinese characters before the link opens, so advertising
        // starts while that account is signed in; the test passes when exactly one advertisement
        // request is made.
        BBKAccountManager.getInstance(app).accountLogin("张小明", "secret", null, null);
        Intent intent = new Intent(ShareLinkService.SHARE_ACTION).putExtra("deviceId", "a1b2c3d4");
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class, intent).create().get();
        IShareLinkManager link = IShareLinkManager.Stub.asInterface(service.onBind(intent));
        link.registerLinkObserver(observer);
        waitFor("open true");
        link.startAdvertising(false);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void aRefusedGroupJoinEndsTheRequest() throws Exception {
        IShareLinkManager link = openAndRequest();
        // setNextActionFailure makes the next Wi-Fi Direct action fail with BUSY. Accepting the
        // request must then end with failure reason 5 and with the link neither connecting nor
        // connected.
        shadowOf(app.getSystemService(WifiP2pManager.class)).setNextActionFailure(WifiP2pManager.BUSY);
        link.appResponse(0);
        waitFor("failed 5");
        assertTrue(!link.isConnecting() && !link.isConnected());
    }

    @Test
    public void aGroupThatNeverFormsTimesOut() throws Exception {
        IShareLinkManager link = openAndRequest();
        link.appResponse(0);
        waitFor("wifiEnabled");
        // idleFor moves the main looper clock 31 s ahead with no group ever formed, which must
        // produce failure reason 7.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        waitFor("failed 7");
        assertTrue(!link.isConnected());
    }

    @Test
    public void advertisesAndConnectsAPcThatRequestsTheLink() throws Exception {
        Intent intent = new Intent(ShareLinkService.SHARE_ACTION).putExtra("deviceId", "a1b2c3d4");
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class, intent).create().get();
        IShareLinkManager link = IShareLinkManager.Stub.asInterface(service.onBind(intent));
        link.registerLinkObserver(observer);
        // Idles once so work the bind posted to the main looper runs before the open is awaited.
        shadowOf(Looper.getMainLooper()).idle();

        // Bluetooth side opened: GATT server up and advertising started through BluetoothLeService.
        waitFor("open true");
        link.startAdvertising(false);
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeAdvertiser());
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The static flag is checked after an idle, so the advertiser's start has been handled on
        // the main looper.
        assertTrue(BluetoothLeService.isPcConnectAdvertising);

        // A PC writes its connect request to the share characteristic.
        BluetoothGattServer gattServer = ReflectionHelpers.getField(bleService, "gattServer");
        BluetoothGattCharacteristic request = gattServer.getService(SensitiveLogUtil.GattUuids.SHARE_SERVICE.getUuid())
                .getCharacteristic(SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid());
        BluetoothDevice pc = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        JSONObject json = new JSONObject().put("hostname", "DESKTOP-1").put("username", "alice").put("host_id", "001122334455")
                .put("ssid", "DIRECT-pc").put("psk", "12345678").put("mac", "02:11:22:33:44:55").put("connect_mode", "p2p");
        shadowOf(gattServer).notifyConnection(pc);
        shadowOf(gattServer).notifyOnCharacteristicWriteRequest(pc, 1, request, false, false, 0, json.toString().getBytes());
        waitFor("connectState");
        // The link counts as connecting as soon as the PC's request is in, before the user
        // answers.
        assertTrue(link.isConnecting());

        // The user accepts: Wi-Fi is on, the phone joins the PC's Wi-Fi Direct group.
        link.appResponse(0);
        // appResponse(0) is the acceptance. The link must report wifiEnabled before any group
        // change is broadcast.
        waitFor("wifiEnabled");
        // The broadcast carries a connected Wi-Fi Direct network info and a formed group in which
        // the phone is not owner and the owner is at 192.168.49.1. That address and isOwner false
        // are what onConnected must report.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
        WifiP2pInfo group = new WifiP2pInfo();
        group.groupFormed = true;
        group.isGroupOwner = false;
        group.groupOwnerAddress = InetAddress.getByName("192.168.49.1");
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, group));
        waitFor("connected 192.168.49.1 false");
        assertTrue(link.isConnected());
        // No failure may have been reported at any point in the flow.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("failed")));
    }

    /** A PC's advertisement: app id 0x20, version 2, state 1, MAC, name, open-id hash, user name. */
    private static ScanResult pcAdvertisement(String address, String name, byte[] openIdHash) {
        // Payload by offset: 0 to 2 the header bytes; 3 to 8 the six MAC bytes; 9 to 14 up to six
        // name bytes, where a longer name is cut to six and a shorter one leaves zeros; 15 to 18
        // the four hash bytes; 19 to 24 left zero.
        byte[] payload = new byte[25];
        payload[0] = 0x20;
        payload[1] = (byte) 0x82;
        payload[2] = 1;
        byte[] mac = {0x10, 0x20, 0x30, 0x40, 0x50, 0x60};
        System.arraycopy(mac, 0, payload, 3, 6);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(nameBytes, 0, payload, 9, Math.min(6, nameBytes.length));
        System.arraycopy(openIdHash, 0, payload, 15, 4);
        // The record is one manufacturer-specific advertising structure. Its length byte counts
        // the type byte, the two id bytes and the payload, 3 + 25 = 28, and it is followed by
        // 0xFF, the two id bytes and the payload.
        byte[] record = new byte[payload.length + 4];
        record[0] = (byte) (payload.length + 3);
        record[1] = (byte) 0xFF;
        record[2] = 0x37;
        record[3] = 0x08;
        System.arraycopy(payload, 0, record, 4, payload.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // RSSI -50 and timestamp 0 are fixed for every fake result.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Test
    public void scanReportsPcsAndMarksTheOnesOfTheSignedInAccount() throws Exception {
        BBKAccountManager account = BBKAccountManager.getInstance(app);
        account.accountLogin("alice", "secret", null, null);
        Intent intent = new Intent(ShareLinkService.SHARE_ACTION).putExtra("deviceId", "a1b2c3d4");
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class, intent).create().get();
        IShareLinkManager link = IShareLinkManager.Stub.asInterface(service.onBind(intent));
        link.registerLinkObserver(observer);
        waitFor("open true");
        link.startScan();
        assertTrue(link.isScanning());

        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .getScanCallbacks().iterator().next();
        // The owner mark is expected when the advertised four bytes equal the first four bytes of
        // SHA-256 over the signed-in account's open id in UTF-8. The other PC carries 1, 2, 3, 4
        // and so must not match.
        byte[] ownHash = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(account.getOpenid().getBytes(StandardCharsets.UTF_8)), 4);
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, pcAdvertisement("00:11:22:33:44:01", "MYPC", ownHash));
        waitFor("found MYPC owner=true");
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, pcAdvertisement("00:11:22:33:44:02", "HERPC", new byte[]{1, 2, 3, 4}));
        waitFor("found HERPC owner=false");
        // Both advertisements embed MAC bytes 10:20:30:40:50:60 in their payload, and that MAC,
        // not either Bluetooth address, is what isDeviceInMatch is asked about.
        assertTrue(link.isDeviceInMatch("10:20:30:40:50:60"));
        // A PC that stops advertising is reported lost (by its id alone).
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_MATCH_LOST, pcAdvertisement("00:11:22:33:44:02", "HERPC", new byte[]{1, 2, 3, 4}));
        waitFor("lost null owner=false");
        assertTrue(!link.isDeviceInMatch("10:20:30:40:50:60"));
    }

    /** The PC-suite app's connect-state table, as the phone's PC-suite app would serve it. */
    public static class ConnectStateProvider extends ContentProvider {
        /**
         * Static so the test can read updates from the provider instance Robolectric creates; the
         * list outlives each test, hence the clear before use.
         */
        static final List<ContentValues> updates = new CopyOnWriteArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Records each update and reports one row changed; query, insert and delete do nothing.
         */
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            updates.add(values);
            return 1;
        }
    }

    @Test
    public void theDeathOfThePcSuiteAppResetsItsConnectState() throws Exception {
        // Registers the provider under the authority the service is expected to update.
        Robolectric.setupContentProvider(ConnectStateProvider.class, "com.vivo.pcsuite");
        ConnectStateProvider.updates.clear();
        ShareLinkService service = Robolectric.buildService(ShareLinkService.class).create().get();
        // processDeathListener is read from a private field and called directly, as if the process
        // observer had reported each death.
        ProcessObserverManager.ProcessObserverAdapter listener = ReflectionHelpers.getField(service, "processDeathListener");
        // A death of a uid whose package is another app must write nothing. A death of a uid
        // mapped to PCSUITE_PACKAGE must write a single update with connected set to 0.
        shadowOf(app.getPackageManager()).setPackagesForUid(10099, "com.example.other");
        listener.onProcessDied(1, 10099);
        assertEquals(0, ConnectStateProvider.updates.size());
        shadowOf(app.getPackageManager()).setPackagesForUid(10100, ShareLinkService.PCSUITE_PACKAGE);
        listener.onProcessDied(2, 10100);
        assertEquals(1, ConnectStateProvider.updates.size());
        assertEquals(0, (int) ConnectStateProvider.updates.get(0).getAsInteger("connected"));
        // The overload that also takes package names must write too, bringing the count to 2.
        listener.onProcessDied(3, 10100, ShareLinkService.PCSUITE_PACKAGE, ShareLinkService.PCSUITE_PACKAGE);
        assertEquals(2, ConnectStateProvider.updates.size());
    }

    @Test
    public void thePhonesLinkIdStaysAcrossStarts() {
        // The id must be twelve characters long, and a second call must return the first call's
        // id, so the value is kept rather than made anew.
        String id = PcSuitePrefs.getOrCreateUniqueId(app);
        assertEquals(12, id.length());
        assertEquals(id, PcSuitePrefs.getOrCreateUniqueId(app));
    }
}
