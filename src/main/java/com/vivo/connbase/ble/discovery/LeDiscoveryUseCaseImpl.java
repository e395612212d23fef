/*
 * Runs BLE discovery and connection. Advertising packs the device id, an account-hash prefix, the
 * name and up to eight two-byte service records into a 20-byte block and a 27-byte scan response,
 * and the scan callback decodes that layout into Device and ServiceRecord objects for the
 * DiscoverySession list. A GATT server and a GATT client trade UTF-8 JSON control messages,
 * dispatched on the four characters from index 2, for requests, key agreement, accept or reject,
 * P2P layer switching and disconnects. Encrypted payloads travel as TransferData.
 * ConnectionManager sessions, the createGoAsClient and goIntent flags, pending requests and
 * Handler timeouts link the asynchronous steps, and EventBus events stop or restart the work.
 */
package com.vivo.connbase.ble.discovery;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BleAdvertiseCompat;
import com.vivo.obvezo.ble.BleCallback;
import com.vivo.obvezo.ble.BleGattCompat;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.connbase.ble.RxBluetoothImpl;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.RecordManager;
import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.ServiceMappingManager;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.connbase.cipher.CipherNode;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.cipher.CipherUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.connbase.connect.ConnectSessionInfo;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.event.BoolDataEvent;
import com.vivo.connbase.event.EmptyEvent;
import com.vivo.connbase.event.IntEvent;
import com.vivo.connbase.event.MarkerEvent;
import com.vivo.connbase.event.ObjectDataEvent;
import com.vivo.connbase.event.ResultEvent;
import com.vivo.connbase.event.StatusEvent;
import com.vivo.connbase.event.StringEvent;
import com.vivo.connbase.event.TypedEvent;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;
import com.vivo.connbase.proto.TransferData;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiAddressEncoder;
import com.vivo.connbase.wifi.utils.WifiConfigUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ScanTask;
import com.vivo.finddevice.config.ServiceConfig;
import com.vivo.obvezo.IConnectionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.obvezo.ble.GattClientImpl;
import com.vivo.obvezo.ble.GattServerConnector;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.obvezo.cipher.ObveZoCipherManager;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.BluetoothRegistryImpl;
import com.vivo.obvezo.connect.CheckSessionResult;
import com.vivo.obvezo.connect.ConnectInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectParams;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.obvezo.discovery.message.MessageInfo;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.obvezo.util.SharedPrefsUtils;
import com.vivo.obvezo.util.SwitchStateUtils;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DiscoveryEngine. The constructor registers the instance with EventBus, so it receives
 * Bluetooth, screen, account and user events for as long as it lives. Every public method works on
 * the same GATT server, GATT client, scan flag and session manager, so calls from different
 * threads meet in the shared fields declared below.
 */
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    private static final String TAG = "LeDiscoveryUseCaseImpl";

    /**
     * GATT service the local server exposes and targets in its server-side writes. SERVICE_UUID
     * further down holds the same value, so writes through either name reach this service.
     */
    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");

    /**
     * Service-data key of the 20-byte head block in every advertisement, and the first scan
     * filter. The common advertise data also lists it as a service UUID, so scanners that filter
     * on it match those packets.
     */
    public static final UUID PRIMARY_SERVICE_UUID =
            UUID.fromString("00000837-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_UUID =
            UUID.fromString("8fa9c715-bd1f-596c-a1b0-13162b15c892");
    /**
     * Listed as the service UUID of customized advertisements only. It has the same value as
     * SECONDARY_SERVICE_UUID, the second scan filter, so customized packets also pass
     * buildScanFilters.
     */
    public static final UUID ADVERTISE_UUID =
            UUID.fromString("00000839-0000-1000-8000-00805F9B34FB");
    private static final UUID GATT_DATA_UUID =
            UUID.fromString("0000b81c-0000-1000-8000-00805F9B34FB");
    /**
     * Service-data key of the 27-byte scan-response block. The scanner drops any result that lacks
     * a block of at least 27 bytes under this key, whatever its head block holds.
     */
    public static final UUID advertiseDataUuid =
            UUID.fromString("0000b81c-0000-1000-8000-00805F9B34FB");

    /**
     * Characteristic the client writes JSON control messages to. The server's dispatcher installed
     * in startGattListening routes every write on it to handleClientMessage.
     */
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    /**
     * Read-and-notify characteristic the server uses for its JSON replies. The client enables
     * notifications on it before writing its first request. CHARACTERISTIC_UUID holds the same
     * value.
     */
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
    /**
     * Write characteristic for client-to-server TransferData protobuf payloads. The server
     * dispatcher parses writes on it and passes them to handleTransferData.
     */
    public static final UUID CLIENT_PAYLOAD_UUID =
            UUID.fromString("982a921c-c083-47ea-b6be-f2d637969d91");
    /** The classic Bluetooth serial-port (RFCOMM) service that BluetoothManager2 listens on and connects to. */
    public static final UUID RFCOMM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Notify characteristic for server-to-client TransferData payloads. Clients enable it right
     * after the cipher characteristic, so payload notifications reach the same observer.
     */
    public static final UUID SERVER_PAYLOAD_UUID =
            UUID.fromString("5aa977ef-aa32-4e4d-8f45-e381dc479eea");

    /**
     * DiscoverySession list supplied by updateDiscoverySessions. Scan matching, scan mode
     * resolution, simulated advertising and record loss iterate it directly, so it must be set
     * before scanning starts or before any of those events arrives.
     */
    private List<DiscoverySession> services;
    /**
     * True while a scan runs. Start and stop both flip it with compareAndSet while holding its
     * monitor. A second start therefore only reports success, and a second stop does nothing.
     */
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Marks that the GATT server may be released once nothing needs it. pauseAdvertising sets it,
     * and so does empty advertising while server sessions exist. Successful advertising clears it.
     * The server disconnect callback and the MarkerEvent handler release the server only when
     * their compareAndSet from true succeeds.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Context context;
    /**
     * Outgoing AuthInfo built by connectToDevice or initiateConnection. It is completed later with
     * the avatar and same-account data and then sent to the app. A newer outgoing connect
     * overwrites it, so only one outgoing handshake is described at a time.
     */
    private AuthInfo connectRequest;
    /**
     * Dispatcher installed on the GATT server; the startGattListening javadoc gives the meaning of
     * null. resetGattServer and checkGattService put it back to null, so the next advertising call
     * reopens the server.
     */
    private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> bundleCallback;
    /**
     * Subscription to notifications from the client connection opened by the latest
     * initiateConnection. Each later connect replaces it.
     */
    private Disposable disposable;
    /**
     * Maps a session id to the first three bytes of the SHA-256 of that id. getBytesFromSession
     * adds an entry only on first use, and the map is cleared when advertising stops with no
     * sessions.
     */
    private Map<String, byte[]> pendingData = new HashMap<>();
    /**
     * Maps service data to the three-byte service hash of every record seen in scans.
     * isPeerHashMatched searches the values, and onServiceRecordLost removes entries by session
     * id.
     */
    private Map<String, byte[]> peerKeyHashes = new HashMap<>();
    AdvertiseCallback advertiseCallback;
    private final AdvertiseController advertiseController;
    /**
     * Engine status listener set by registerStatusCallback. It receives connection result codes,
     * BLE disconnects, socket messages and group-owner decisions from the handlers below.
     */
    private DiscoveryEngine.StatusCallback listener;
    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    /**
     * BluetoothGatt of the last client connection opened by initiateConnection. onNotify
     * re-enables notifications on it, and the client disconnect callback sets it back to null.
     */
    private BluetoothGatt gatt;
    /**
     * Chooses between requestSwitchAsServer and onReuseWifiP2p when a large transfer is set up.
     * The server sets it in handleConnectRequest, and the client copies the create_go_as_client
     * field of the response. The two roles read it with opposite meaning, so the current handshake
     * must set it before any switch decision.
     */
    private boolean createGoAsClient;
    /**
     * Scan task from onFindDeviceEvent. handlePermanentServiceRecords skips wake-up records while
     * it is null.
     */
    private com.vivo.finddevice.ScanTask absScanner;

    /**
     * Guards the accept handshake. The local accept in sendPayload and the remote accept message
     * both read and change the session state under this lock. Whichever side arrives second sees
     * the other's state and starts the layer switch exactly once.
     */
    private final Object lock = new Object();
    /**
     * Holds one fair permit, so updateBleSession runs one short connection at a time. Every path
     * after acquire releases it: connect success, connect failure, and the two already-handled
     * checks.
     */
    private final Semaphore shortConnSemaphore = new Semaphore(1, true);
    private AdvertiseManager advertiseManager;
    private ConnectManager connectionManager;
    /**
     * Background looper for the auth timeouts, the scan fallback timer and the delayed Wi-Fi
     * network add. None of these run on the main thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Tracks short connections: ids with a connect in progress, the server-side BluetoothDevice
     * per remote id, and the client-side BluetoothGatt per remote id.
     */
    private BluetoothRegistry bluetoothRegistry;
    /**
     * Device cache from App. Scan results and short-connect replies fill it, and
     * initiateConnection, checkSession and simulateAdvertise read MAC addresses from it.
     */
    private DeviceCache deviceCache;
    private AlarmManager alarmManager;
    /**
     * Auth timeout tasks keyed by deviceId + serviceId. scheduleAuthTimeout cancels a task it
     * replaces. removeTimeoutTask cancels a task without removing its entry, so entries stay in
     * the map and cancelTimeOutTasks runs every entry it finds.
     */
    private Map<String, AuthTimeoutTask> timeOutTasks = new HashMap<>();
    private boolean enabled = true;
    private int currentMode = -1;

    /**
     * Stores the application context and wires the server and client callbacks. It takes the
     * advertiser, connection manager and device cache from App, starts the background
     * HandlerThread and registers for EventBus events. A null context throws NullPointerException
     * before anything is created.
     */
    public LeDiscoveryUseCaseImpl(Context context) {
        if (context == null)
            throw new NullPointerException("LeDiscoveryUseCase initializer: Context can't be null.");
        this.context = context.getApplicationContext();
        advertiseController = new RxBluetoothImpl(context);
        gattServer = new GattServerConnector(context);
        gattServer.setCharacteristicCallback(gattCompatCallback);
        gattClient = new GattClientImpl();
        gattClient.setCallback(bleCallback);

        // The advertiser, connection manager and device cache are App-wide instances, so other
        // parts of the process see the same sessions and cache.
        advertiseManager = App.getInstance().getAdvertiser();
        connectionManager = App.getInstance().getConnectionManager();
        handlerThread = new HandlerThread("backgroundThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        bluetoothRegistry = new BluetoothRegistryImpl();
        deviceCache = App.getInstance().getCapabilityHelper();
        // Registration here means event handlers can run as soon as the constructor returns, even
        // before updateDiscoverySessions supplies the session list.
        EventBus.getDefault().register(this);
        alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);

        this.createGoAsClient = false;
    }

    /**
     * Posted for 30 s by the public startScan when the scan mode rises. When it fires, the scan
     * restarts at mode 0, which is ScanSettings.SCAN_MODE_LOW_POWER, and the private startScan
     * then sets lastScanMode back to 0.
     */
    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            restartScan(0);
        }
    };

    /**
     * Clears the pending-release flag after advertising restarts, so a later MarkerEvent does not
     * release a GATT server that advertising needs. It logs only when the flag actually changed.
     */
    private void resetNeedStopGattServer() {
        if (started.compareAndSet(true, false)) {
            ConnLog.info(TAG, "resetNeedStopGattServer");
        }
    }

    /**
     * Restarts through the public startScan, so scan mode resolution and the 30 s fallback timer
     * apply. restartScan instead calls the private overload directly.
     */
    private void restartScanAndLog() {
        startScan(new ResultCallback() {
            @Override
            public void onFailure(Throwable t) {
                ConnLog.error(TAG, "restart scan error:" + t.toString());
            }

            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "restart scan success");
            }
        });
    }

    /**
     * Stops the advertising set of the fixed vdfs session and starts it again whatever the stop
     * result. The restart re-encodes the current IP address into the customized data. Without that
     * session nothing is stopped or started.
     */
    private void restartVdfsAdvertising() {
        ConnLog.info(TAG, "restartVdfsAdvertising");
        if (advertiseManager.findSession("com.vivo.vdfs.device.discovery") == null) {
            ConnLog.warn(TAG, "vdfs session is empty, do thihng");
            return;
        }
        stopVdfsAdvertising(new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "stop advertising for vdfs success.");
                startVdfsAdvertising();
            }
            @Override
            public void onFailure(Throwable t) {
                ConnLog.info(TAG, "stop advertising for vdfs failed:" + t.toString());
                startVdfsAdvertising();
            }
        });
    }

    /**
     * Service ids whose registered scan options raise the scan to SCAN_MODE_LOW_LATENCY in
     * resolveScanMode.
     */
    private List<String> lowLatencyServiceIds = Arrays.asList("com.vivo.cast.SERVICE", "com.vivo.test.example.CC");
    /**
     * Mode used by the last private startScan that actually began a scan. The public startScan
     * compares against it to decide whether to arm the fallback timer.
     */
    private int lastScanMode = 0;

    /**
     * Client-side GATT callbacks, installed on gattClient in the constructor.
     */
    private BleCallback bleCallback = new BleCallback() {
        // Re-enables the cipher notification and then the server payload notification on the
        // current client gatt, in that order. With no open client gatt it only logs.
        @Override
        public void onNotify() {
            ConnLog.info(TAG, "onConnectionUpdated client, reset notification:" + (gatt != null));
            if (gatt != null) {
                gattClient.enableNotification(gatt, CIPHER_CHARACTERISTIC_UUID)
                        .andThen(gattClient.enableNotification(gatt, SERVER_PAYLOAD_UUID))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            ConnLog.info(TAG, "Connected, wait for authentication.");
                        }, e -> {
                            ConnLog.error(TAG, "Connect failed:" + e.toString());
                        });
            }
        }

        // Handles loss of a client connection. It resolves the session id recorded for this MAC on
        // channel 0 before any state is changed, then releases the checkSession latch and reports
        // the loss.
        @Override
        public void onDeviceDisconnected(String address) {
            String sessionId = connectionManager.getSessionValue(0, address);
            ConnLog.info(TAG, "onGattServerDisconnect, mac:" + AddressMasker.maskMacAddress(address) + ", dd:" + sessionId);

            // Counts down the latch that checkSession's reCo handling waits on. That flow goes on
            // only after this disconnect has been seen.
            CountDownLatch latch = connectionManager.getLatch(address);
            if (latch != null && latch.getCount() > 0) {
                ConnLog.info(TAG, "latch count:" + latch.getCount());
                latch.countDown();
            }
            if (!TextUtils.isEmpty(sessionId)) {
                // The client role reports with false, where the server-side callback passes true
                // for the same two calls.
                connectionManager.setNeedWakeUp(sessionId, false);
                connectionManager.notifyStateChanged(0, sessionId, null, false);
            }
            if (listener != null) {
                listener.onBleDisconnect(sessionId);
            }
            // Release the gatt as a client connecting
            gatt = null;
        }
    };

    /**
     * Server-side GATT callbacks, installed on gattServer in the constructor.
     */
    private BleGattCompat gattCompatCallback = new BleGattCompat() {

        @Override
        public void onDeviceDisconnected(String address) {
            String sessionId = connectionManager.getSessionValue(0, address);
            ConnLog.info(TAG, "onGattClientDisconnect, ma:" + AddressMasker.maskMacAddress(address) + ", dd:" + sessionId);

            if (!TextUtils.isEmpty(sessionId)) {
                connectionManager.setNeedWakeUp(sessionId, true);
                connectionManager.notifyStateChanged(0, sessionId, null, true);
            }

            // Releases the server only when no session is in state 0 or 2, nothing is advertising
            // and the pending-release flag was set. The flag is cleared in the same compareAndSet
            // step, so two disconnects cannot both release.
            if (!connectionManager.containsState(new int[]{0, 2})
                    && !advertiseManager.isAdvertising()) {
                if (started.compareAndSet(true, false)) {
                    resetGattServer();
                }
            }
            if (listener != null) {
                listener.onBleDisconnect(sessionId);
            }
        }
    };

    /**
     * Delayed auth timeout for one device and service pair, run on the background handler. It
     * reports reason 2, which notifyAuthFailure turns into status 217 and a timeout message to the
     * peer.
     */
    private class AuthTimeoutTask implements Runnable {
        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(String dd, String sd) {
            deviceId = dd;
            serviceId = sd;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "ble Local auth time out: sd=" + serviceId +
                    ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    /**
     * Last RequestMessage sent as client, per service id. handleResponseMessage reads it to build
     * cipher replies and to resend it with a forced cipher update.
     */
    private Map<String, RequestMessage> pendingRequests = new HashMap<>();

    /**
     * Reads an integer system property through reflection on android.os.SystemProperties.getInt.
     * Any failure, including a missing class or method, is logged and def is returned, so callers
     * that pass -1 get -1 back.
     */
    protected static int getSystemPropertyInt(final String key, final int def) {
        try {
            final Class<?> clazz = Class.forName("android.os.SystemProperties");
            final Method method = clazz.getMethod("getInt", String.class, int.class);
            final Object o = method.invoke(clazz, key, def);
            if (o != null && o instanceof Integer) {
                return (Integer) o;
            }
        } catch (Exception e) {
            ConnLog.debug(TAG, "getInt failed", e);
        }
        return def;
    }

    /**
     * Decodes one two-byte service record. Byte 0 carries flags, and byte 1 a mapping id that
     * ServiceMappingManager resolves to a service name. Example: flags 0x1C give alwaysOn and
     * wakeupEnabled true, securityMode 0 and autoConnect true. The stored hash is the first three
     * bytes of the SHA-256 of the resolved name.
     */
    public static ServiceRecord parseServiceRecord(byte[] record) {
        // A null array, fewer than two bytes, or the all-zero slot that generateAdvertiseData pads
        // with all yield null, so padding never becomes a record.
        if (record == null || record.length < 2 || BytesUtils.bytesEqual(record, new byte[]{0x00, 0x00})) {
            return null;
        }
        // byte 0 holds the flag bits, byte 1 the service map id
        byte attributes = record[0];
        // Bits 2, 3 and 4 read here line up with the needWakeUp, needAdvertise and mdc bits that
        // getBytesFromSession packs. Bits 0 and 1 line up with the low bits of the advertise type.
        boolean alwaysOn = ((attributes >> 3) & 0b01) == 0b01;
        boolean wakeupEnabled = ((attributes >> 2) & 0b01) == 0b01;
        int securityMode = (attributes) & 0b11;
        boolean autoConnect = ((attributes >> 4) & 0b01) == 0b01;
        ConnLog.debug(TAG, "ServiceRecord generateServiceRecord:" + autoConnect);

        byte mapId = record[1];
        String serviceName = ServiceMappingManager.getInstance().getServiceName(mapId);
        // An unknown mapping id produces null, and parseServiceRecords then skips that slot.
        if (TextUtils.isEmpty(serviceName)) {
            ConnLog.warn(TAG, "cannot recognize mapId:" + mapId);
            return null;
        }

        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(serviceName.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            ConnLog.error(TAG, "digest error:" + e.toString());
            return null;
        }

        return new ServiceRecord(alwaysOn, wakeupEnabled, securityMode, serviceName, Arrays.copyOfRange
                (digest, 0, 3), autoConnect);
    }

    /**
     * Builds the advertise and scan-response data for one customized session. The 20-byte head
     * holds version 2, six device-id bytes, the type-and-length byte, four account-hash bytes and
     * the first eight name bytes. The 27-byte scan response holds the last eight name bytes, the
     * two session bytes, 16 customized bytes and a tail byte. The scan callback reads these
     * offsets, so both sides must change together.
     */
    private Single<List<AdvertiseData>> buildCustomizedAdvertiseData(final int maxDataLength, final AdvertiseSession session) {
        return Single.create(emitter -> {
            ConnLog.info(TAG, "generateAdvertiseData for customized session: " + session);
            AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
            advertiseDataBuilder.addServiceUuid(ParcelUuid.fromString(ADVERTISE_UUID.toString()));

            AdvertiseData.Builder scanResponseDataBuilder = new AdvertiseData.Builder();

            int advertiseVer = 2;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // 20-byte advertise payload and 27-byte scan response payload
            ByteBuffer bb = ByteBuffer.allocate(20);
            ByteBuffer bb2 = ByteBuffer.allocate(27);

            bb.put(((byte)advertiseVer));
            String deviceId = App.getInstance().getDeviceId_2();
            // The layout expects getDeviceId_2 to yield exactly six bytes. More would overflow the
            // 20-byte buffer, and fewer would shift every later field.
            bb.put(deviceId.getBytes());
            // At most 16 customized bytes fit, and a count of 16 still fits the five length bits
            // of the shared byte.
            int dataLength = Math.min(16,
                    session.getCustomizedData() == null ? 0 : session.getCustomizedData().length);
            int deviceType = PhoneUtils.isVivoPad() ? 1 : 0;
            // The device type sits in bits 5 and up, the customized length in bits 0 to 4.
            // Example: type 1 with 16 bytes gives 0x20 | 0x10 = 0x30. The scanner gets 1 back with
            // >> 5 and 16 with & 0x1f.
            byte type_and_len = (byte) ((deviceType << 5) | dataLength);
            bb.put(type_and_len);

            String openId = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            if (!TextUtils.isEmpty(openId)) {
                // Only the first four bytes of the SHA-256 of the account open id are advertised.
                // The receiver compares them with OpenIdUtils.verifyOpenId.
                byte[] digestId = messageDigest.digest(openId.getBytes(StandardCharsets.UTF_8));
                bb.put(digestId, 0, 4);
                ConnLog.info(TAG, "openId hash="+Arrays.toString(digestId));
            } else {
                // Without an account, four zero bytes keep every later offset in place.
                bb.put(new byte[]{0x00, 0x00, 0x00, 0x00});
            }
            ConnLog.info(TAG, "generateAdvertiseData advertiseVer = " + advertiseVer
                    + ", deviceId=" + deviceId + ", deviceType=" + deviceType
                    + ", customizedDataLen=" + dataLength
                    + ", openId=" + openId);

            // the nickname is split: 8 bytes in the advertise data, 8 in the scan response
            String nickName = session.getMyName();
            // The length counts characters, capped at 16. That many bytes of the UTF-8 encoding
            // are copied into a zero-filled 16-byte field, and the field is split eight and eight
            // between the two blocks.
            int nickLength = Math.min(16, nickName.length());
            byte[] nickNameBytes = new byte[16];
            byte[] originNickName = nickName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(originNickName, 0, nickNameBytes, 0, nickLength);

            bb.put(nickNameBytes, 0, 8);
            bb2.put(nickNameBytes, 8, 8);
            ConnLog.info(TAG, "origin device name=" + nickName +
                    ", final device name=" + new String(nickNameBytes));

            bb2.put(getBytesFromSession(session));
            byte[] customizedData = new byte[16];
            if (session.getCustomizedData() != null) {
                System.arraycopy(session.getCustomizedData(), 0, customizedData, 0, dataLength);
            }
            bb2.put(customizedData);

            // Tail byte: bit 0 set marks customized data, and bits 1 to 7 hold the name length.
            // Example: a six-character name gives 6 << 1 | 1 = 13, and the scanner reads 13 & 1 =
            // 1 and 13 >> 1 = 6.
            byte tailInfo =  (byte) (nickLength << 1 | 0x01);
            bb2.put(tailInfo);

            // Index 0 of the result is the advertise packet and index 1 the scan response;
            // startAdvertisingWithMode receives them in that order.
            AdvertiseData primaryAdvData =
                    advertiseDataBuilder.addServiceData(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()),
                            bb.array()).build();

            AdvertiseData additionalData =
                    scanResponseDataBuilder.addServiceData(ParcelUuid.fromString(advertiseDataUuid.toString()),
                            bb2.array()).build();

            List<AdvertiseData> result = new ArrayList<>();
            result.add(primaryAdvData);
            result.add(additionalData);
            emitter.onSuccess(result);
        });
    }

    /**
     * Maps a command type string to the MessageUtils message for service id 'to'. An unknown type
     * returns the empty string, which sendMessage reports to the callback as a failure.
     */
    private String buildMessageByType(String to, String type, Object content) {
        if (TextUtils.equals(type, "socket")) {
            return MessageUtils.generateSocketMessage(to).toString();
        } else if (TextUtils.equals(type, "setDisconnType")) {
            return MessageUtils.generateSetDisconnectTypeMessage(to).toString();
        } else if (TextUtils.equals(type, "wifiDisable")) {
            return MessageUtils.generateWifiDisableMessage(to).toString();
        } else if (TextUtils.equals(type, "p2pconnectFail")) {
            return MessageUtils.generateP2pConnectFailMessage(to).toString();
        } else if (TextUtils.equals(type, "simulation")) {
            return MessageUtils.generateSimulationAdvertiseMessage(to, content).toString();
        }
        return "";
    }

    /**
     * Cuts data[start, end) into two-byte windows and keeps each window parseServiceRecord
     * accepts. A trailing odd byte is ignored, and null input gives null. Example: start 8 and end
     * 25 parse windows at 8, 10, up to 22, eight records in all, and stop because 24 + 2 exceeds
     * 25.
     */
    public static List<ServiceRecord> parseServiceRecords(byte[] data, int start, int end) {
        if (data == null)
            return null;

        List<ServiceRecord> records = new ArrayList<>();
        // each service record takes two bytes
        int length = 2;
        while (start + length <= end) {
            ServiceRecord serviceRecord = parseServiceRecord(Arrays.copyOfRange(data, start, start + length));
            if (serviceRecord != null)
                records.add(serviceRecord);
            start += length;
        }
        return records;
    }
    /**
     * Frequency value of the last incoming request. It is passed to requestSwitchAsServer whenever
     * this side starts a group-owner switch, and is -1 until a request arrives.
     */
    private int goIntent = -1;

    /**
     * Server-side handler for JSON written to CLIENT_WRITE_UUID. The four characters from index 2
     * pick the branch. A message shorter than six characters throws into the catch, leaves msgType
     * null and matches no branch. Each branch parses the whole JSON again itself.
     */
    private void handleClientMessage(Bundle bundle) {
        BluetoothDevice device = (BluetoothDevice) bundle.get("device");
        ConnLog.info("LeDiscoveryUseCaseImpl", "remoteDevice=" + device);
        // get message from client
        String value = new String(bundle.getByteArray("characteristic_value"), StandardCharsets.UTF_8);
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient:" + value);
        // message type: first four characters of the first JSON key
        String msgType = null;
        try {
            msgType = value.substring(2, 6);
        } catch (Exception ex) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "msgType error:" + ex.getMessage());
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "msgType=" + msgType);
        ConnectionSession connectionSession;

        // A data message carries a full RequestMessage and starts the server side of the
        // handshake.
        if (TextUtils.equals(msgType, "data")) {
            try {
                handleConnectRequest(value, (BluetoothDevice) bundle.getParcelable("device"));
            } catch (Exception ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "notifyConnectionRequestAsServer:" + ex.toString());
            }
            return;
        } else if (TextUtils.equals(msgType, "devi")) {
// handle cipher key from client
            handleCipherMessageAsServer(value);
            return;
        } else if (TextUtils.equals(msgType, "aSki")) {
// client ask server skip others process message
            skipSecMessage(value);
            return;
        } else if (TextUtils.equals(msgType, "stat")) {
// parse authorization message from client
            try {
                // In these auth messages the title carries the sender's device id and the name the
                // service id, as the ConnectionResult fields below show.
                MessageInfo messageInfo = MessageUtils.parseAuthMessage(value);
                // code 0: client accepted the connection
                if (messageInfo.getCode() == 0) {
                    connectionSession = connectionManager.openSession(messageInfo.getTitle(), messageInfo.getName());
                    ConnLog.info("LeDiscoveryUseCaseImpl", "isAgreementDone:" + connectionSession.isRemoteVerified());
                    String tagSelfOpenId = messageInfo.getSummary();
                    String selfOpenId = OpenIdUtils.getOpenId();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient tagSelfOpenId " + tagSelfOpenId + "--selfOpenId " + selfOpenId);
                    // setOd records whether the summary equals the local open id. Both must be
                    // non-empty, so two missing accounts never count as equal.
                    connectionSession.setOd(!TextUtils.isEmpty(tagSelfOpenId) && !TextUtils.isEmpty(selfOpenId) && (tagSelfOpenId.equals(selfOpenId)));
                    // check session for the next process operation
                    DiscoveryEngine.ConnectionCallback connectionCallback = connectionSession.getSwitchLayerCallback();
                    synchronized (lock) {
                        int connectionState = connectionSession.getConnectionState();
                        ConnLog.debug("LeDiscoveryUseCaseImpl", "handleMessageFromClient, connState:" + connectionState);
                        ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromClient, switchCallback is null：" + (connectionCallback == null));
                        // State 4 means the local app already accepted through sendPayload, so
                        // this remote accept completes the handshake: the state becomes 7 and the
                        // transfer path starts now. Any other state becomes 5, which records the
                        // remote accept, and sendPayload finishes the handshake later.
                        if (connectionState == 4) {
                            connectionSession.setConnectionState(7);
                            // Data amount 0 keeps BLE. Data amount 1 sets the session key and, on
                            // this server side, reuses P2P when createGoAsClient is true or asks
                            // to become group owner with goIntent otherwise.
                            if (connectionCallback != null) {
                                // start the next process for the session's data amount
                                if (connectionSession.getDataAmount() == 0) {
                                    connectionCallback.withoutRequestSwitch(connectionSession.isAsServer());
                                } else if (connectionSession.getDataAmount() == 1) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient07 : " + createGoAsClient);
                                    connectionManager.setSessionKey(messageInfo.getTitle(), messageInfo.getName());
                                    if (createGoAsClient) {
                                        connectionCallback.onReuseWifiP2p();
                                    } else {
                                        connectionCallback.requestSwitchAsServer(goIntent);
                                    }
                                }
                            }
                        } else {
                            connectionSession.setConnectionState(5);
                        }
                    }
                    ConnLog.debug("LeDiscoveryUseCaseImpl", "handleMessageFromClient, connState:" + connectionSession.getConnectionState());
                } else {
                    // client rejected or cancelled: report the result
                    ConnectionResult connectionResult = new ConnectionResult();
                    // Code 1 cancels the pending auth timeout and gives 204, code 2 gives 209, and
                    // a level field overrides both. Any other code without a level leaves the
                    // default status.
                    if (messageInfo.getCode() == 1) {
                        //Remove timeout task
                        removeTimeoutTask(messageInfo.getTitle(), messageInfo.getName());
                        connectionResult.setStatus(204);
                    } else if (messageInfo.getCode() == 2) {
                        connectionResult.setStatus(209);
                    }
                    connectionResult.setDeviceId(messageInfo.getTitle());
                    connectionResult.setServiceId(messageInfo.getName());
                    if (App.getInstance().getCapabilityHelper().containsId(messageInfo.getTitle())) {
                        connectionResult.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(messageInfo.getTitle()).getDeviceName());
                    }
                    if (messageInfo.getLevel() != null) {
                        connectionResult.setStatus(messageInfo.getLevel().intValue());
                    }
                    try {
                        // The server side reports through the callback registered for the service
                        // id, not through the session's own callback. It then calls connectDevice
                        // for the pair.
                        if (connectionManager.findCallback(messageInfo.getName()) != null) {
                            connectionManager.findCallback(messageInfo.getName()).onConnectionResult(messageInfo.getTitle(), JsonUtils.toJson(connectionResult));
                        }
                        if (listener != null) {
                            listener.onConnectFinished(connectionResult.getStatus());
                        }
                        connectionManager.connectDevice(messageInfo.getTitle(), messageInfo.getName());
                    } catch (RemoteException ex) {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient auth msg err:" + ex.getMessage());
                    }
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient error:" + ex.getMessage());
            }
            return;
        } else if (TextUtils.equals(msgType, "fake")) {
            // handle fake device disconnect message from client
            handleFakeDisconnectMessage(value);
            return;
        } else if (TextUtils.equals(msgType, "swit")) {
// switch transfer layer message
            try {
                JSONObject jsonObject = new JSONObject(value);
                // The switch value is only logged. Once the peer matches, this branch always asks
                // for the server-side switch with goIntent.
                int dataAmount = jsonObject.getInt("switch");
                String serviceId = jsonObject.getString("service_id");
                String remoteDeviceId = jsonObject.getString("device_id");
                ConnLog.debug("LeDiscoveryUseCaseImpl", "parse layer msg, dataAmount=" + dataAmount + ", serviceId=" + serviceId + ", remoteDeviceId=" + remoteDeviceId);
                if (!connectionManager.isSamePeer(remoteDeviceId, serviceId)) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "get connect session is null, skip switch transfer layer");
                    return;
                }
                connectionSession = connectionManager.openSession(remoteDeviceId, serviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", "connectionSession.getSwitchLayerCallback() == null:" + (connectionSession.getSwitchLayerCallback() == null));
                if (connectionSession.getSwitchLayerCallback() != null) {
                    connectionManager.setSessionKey(connectionSession.getDeviceId(), connectionSession.getServiceId());
                    connectionSession.getSwitchLayerCallback().requestSwitchAsServer(goIntent);
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse layer message failed:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "sock")) {
            try {
                if (listener != null) {
                    // The direction label follows createGoAsClient: when this server will create
                    // the group as client, it reports the message as coming from the server. The
                    // client-side handler uses the opposite mapping.
                    if (createGoAsClient) {
                        listener.onReceiveMessageFromServer(value, "socket");
                    } else {
                        listener.onReceiveMessageFromClient(value, "socket");
                    }
                }
            } catch (Exception ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse socket message error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "call")) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "received call p2p suceess from client");
            JSONObject object;
            String remoteDeviceId;
            try {
                object = new JSONObject(value);
                String serviceId = object.getString("service_id");
                remoteDeviceId = object.getString("device_id");
                // The peer reports that its P2P switch succeeded. The session's data amount
                // becomes 1, and the app gets status 0 through onTransferLayerSwitched.
                connectionSession = connectionManager.openSession(remoteDeviceId, serviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", connectionSession == null ? "session==null:true" : "session.getConnectCallback()==null:" + (connectionSession.getConnectCallback() == null));
                if (connectionSession != null && connectionSession.getConnectCallback() != null) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server call onConnectionSwitchSuccess, dataAmount=LARGE");
                    connectionSession.setDataAmount(1);
                    ConnectionStatus connectionStatus = new ConnectionStatus();
                    connectionStatus.setStatus(0);
                    connectionStatus.setDeviceId(remoteDeviceId);
                    connectionStatus.setServiceId(serviceId);
                    connectionStatus.setDataAmount(1);
                    connectionSession.getConnectCallback().onTransferLayerSwitched(remoteDeviceId, JsonUtils.toJson(connectionStatus));
                }
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse call p2p success error:" + ex.toString());
            } catch (RemoteException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse call p2p success error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "setD")) {
// remote side sets the disconnect type
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server get set disconnet message:" + value);
            // The peer's request changes only the disconnect type of the matching session.
            setDisconnectType(value);
        } else if (TextUtils.equals(msgType, "wifi")) {
// handle remote side wifi disable message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive remote wifi disable message");
            handleRemoteWifiDisableMessage(value);
        } else if (TextUtils.equals(msgType, "p2pc")) {
// handle remote side p2p connect fail message
            handleRemoteP2pConnectFail(value);
        } else if (TextUtils.equals(msgType, "quer")) {
// we should response connection state to client
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive query connection state message");
            // The state reply goes back to the same BluetoothDevice through the server's notify
            // characteristic.
            JSONObject jsonObject = buildConnStateResponse(value);
            sendConnectionStateResponseToClient(jsonObject.toString(), device);
        } else if (TextUtils.equals(msgType, "reCo")) {
// handle client response connection state
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive response connection state message");
            handleResponseConnectionState(value);
        } else if (TextUtils.equals(msgType, "diQu")) {
// handle disconnect query message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receive disconnect query connection message");
            // The sending device is passed on, so the server acts on the link the query came over.
            handleDisconnectQuery(value, device);
        } else if (TextUtils.equals(msgType, "shor")) {
// handle client short connection request
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received short connect info request from client");
            // A short connection from a client collecting device info. The requesting device is
            // remembered by id so a later disS can find it. The reply is the local Device as JSON
            // on the cipher characteristic, which updateBleSession on the client parses with
            // JsonUtils.toDevice.
            String remoteDeviceId = null;
            try {
                JSONObject requestJson = new JSONObject(value);
                remoteDeviceId = requestJson.getString("device_id");
                bluetoothRegistry.putDevice(remoteDeviceId, device);
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse short connect info error:" + ex.toString());
            }
            Device connectInfo = new Device.Builder()
                    .setDeviceId(App.getInstance().getDeviceId_2())
                    .setDeviceName(Build.MODEL)
                    .setVersion(2)
                    .setDeviceType(PhoneUtils.isVivoPad() ? 1 : 0)
                    .setOpenId(BBKAccountManager.getInstance(App.getInstance()).getOpenid())
                    .setAvatarUrl(null)
                    .build();
            String msg = JsonUtils.toJson(connectInfo);
            // Copied to an effectively final local for the lambda. It stays null when the id could
            // not be parsed.
            String finalRemoteDeviceId = remoteDeviceId;
            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, msg.getBytes(StandardCharsets.UTF_8))
                    .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "server response success for deviceId:" + finalRemoteDeviceId),
                            ex -> ConnLog.warn("LeDiscoveryUseCaseImpl", "server response error:" + ex.getMessage()));
        } else if (TextUtils.equals(msgType, "disS")) {
// handle disconnect short connection message
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received disShortConn request:" + value);
            try {
                JSONObject disconnectJson = new JSONObject(value);
                String remoteDeviceId = disconnectJson.getString("device_id");
                // The parsed device id becomes disconnectShortConnection's argument and the
                // registry key.
                disconnectShortConnection(remoteDeviceId);
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse disShortConnect message error:" + ex.toString());
            }
        } else if (TextUtils.equals(msgType, "ssid")) {
// receive p2p connect info from client
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server received p2pinfo request:" + value);
            String remoteDeviceId = null;
            try {
                JSONObject disconnectJson = new JSONObject(value);
                remoteDeviceId = disconnectJson.getString("device_id");
            } catch (JSONException ex) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "parse short connect info error:" + ex.toString());
            }
            // When device_id is missing, the parse error is logged and null is passed on as the
            // session key.
            handleLayerSwitchMessage(value, remoteDeviceId);
        } else if (TextUtils.equals(msgType, "simu")) {
// client ask server to simulate advertise
            simulateAdvertise(value);
        }

    }


    /**
     * notify the remote side to switch the transfer layer
     *
     * @param connectionSession connection session
     * @param responseCode      result code sent to the remote side
     */
    private void notifySwitchTransferLayer(ConnectionSession connectionSession, @ResultCodeAnnotation int responseCode) {
        // Tells the peer through the local client's write characteristic, so it needs a recorded
        // client gatt for the device. responseCode is sent as given. Without a recorded link it
        // only logs.
        String message =
                MessageUtils.generateNotifySwitchLayerMessage(connectionSession.getServiceId(), App.getInstance().getDeviceId_2(), responseCode).toString();
        ConnectedDeviceInfo deviceInfo = connectionManager.getResult(0, connectionSession.getDeviceId());
        if (deviceInfo != null) {
            gattClient.writeCharacteristic(deviceInfo.getGatt(), CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer, writeCharacteristic success"),
                            ex -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer error:" + ex.getMessage()));
        } else {
            ConnLog.error("LeDiscoveryUseCaseImpl", "notifySwitchTransferLayer device info null.");
        }
    }

    /**
     * Server path for a peer of connection version 4 or higher that already shares a session with
     * this device. It answers key_sec_already_done so the client skips cipher negotiation, then
     * arms the auth timeout and asks the app to accept. A failed write disconnects the session.
     */
    private void skipServerSecurity(@NonNull ConnectionSession connectionSession, @NonNull RequestMessage requestMessage, BluetoothDevice bluetoothDevice) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "skipServerSecProcess");
        if (connectionSession == null) {
            // do nothing
            ConnLog.warn("LeDiscoveryUseCaseImpl", "connectionSession is null, do nothing.");
            return;
        }
        if (connectionSession.getConnectCallback() != null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server will skip the rest of sec process.");
            String serviceId = connectionSession.getServiceId();
            String deviceId = connectionSession.getDeviceId();
            // general response message that client will skip the cipher process.
            String genRespMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(),
                    connectionSession.getCipherNodeId(), null,
                    null, true, null, "key_sec_already_done", 4, createGoAsClient).toString();
            // write generated message to client.
            gattServer.writeCharacteristic(bluetoothDevice, serviceUuid, CIPHER_CHARACTERISTIC_UUID, genRespMsg.getBytes(StandardCharsets.UTF_8))
                    .subscribe(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "server notify sec already done complete.");
                    }, ex -> {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "notify sec already done error:" + ex.getMessage());
                        disconnectSession(serviceId, deviceId);
                    });
            // build the connection request info for the app.
            AuthInfo authInfo = new AuthInfo();
            authInfo.setAuthToken(requestMessage.getPinCode());
            authInfo.setDeviceName(requestMessage.getDeviceName());
            authInfo.setIncomingConnection(true);
            authInfo.setServiceId(serviceId);
            authInfo.setNeedWakeUp(requestMessage.isWakeUp());
            authInfo.setDeviceId(deviceId);
            authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
            authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
            authInfo.setSelfNickName(OpenIdUtils.getUserName());
            authInfo.setExtraInfo(requestMessage.getConnectExtraInfo());
            authInfo.setRemoteAvatarUrl(requestMessage.getAvatarUrl());

            String remoteOpenId = requestMessage.getSelfOpenId();
            String selfOpenId = OpenIdUtils.getOpenId();
            // Same-account is true only when both open ids are non-empty and equal.
            authInfo.setSameOpenId(!TextUtils.isEmpty(remoteOpenId) && !TextUtils.isEmpty(selfOpenId) && (remoteOpenId.equals(selfOpenId)));
            // wrap authInfo into string message for app.
            try {
                ConnLog.info("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer enter:");
                ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server postTimeOutTask");
                // The timeout is armed before the app is asked. A callback that never answers
                // still ends in notifyAuthFailure with reason 2.
                scheduleAuthTimeout(deviceId, serviceId, requestMessage.getTimeOut());
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call start");
                connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call end");
                // Only state 1, set when the session was created, advances to 2. Other states are
                // left as they are.
                if (connectionSession.getConnectionState() == 1) {
                    connectionSession.setConnectionState(2);
                }
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "onConnectionRequest call failed:" + e.toString());
            }
        }

    }


    /**
     * notify to authorize message to apk
     *
     * @param connectionSession connection session
     */
    private void notifyClientConnectRequest(@NonNull ConnectionSession connectionSession, String remoteOpenId, String selfOpenId, String remoteAvatarUrl) {
        // Client path for key_sec_already_done. It arms the auth timeout from the session's accept
        // timeout, fills the avatar and same-account flag of connectRequest and hands it to the
        // app. A device in the capability cache overrides the open-id comparison with its stored
        // isSameOpenId value.
        ConnLog.info("LeDiscoveryUseCaseImpl", "notifyClientConnectRequest");
        if (connectionSession == null) {
            // do nothing
            ConnLog.warn("LeDiscoveryUseCaseImpl", "connectSession is null, do nothing.");
            return;
        }
        String serviceId = connectionSession.getServiceId();
        String deviceId = connectionSession.getDeviceId();
        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client postTimeOutTask");
        scheduleAuthTimeout(deviceId, serviceId, connectionSession.getConnectOptions().getAcceptTimeout());
        connectRequest.setRemoteAvatarUrl(remoteAvatarUrl);
        boolean isSameOpenid = !TextUtils.isEmpty(selfOpenId) && !TextUtils.isEmpty(remoteOpenId) && (selfOpenId.equals(remoteOpenId));
        connectRequest.setSameOpenId(isSameOpenid);
        if (App.getInstance().getCapabilityHelper().containsId(connectionSession.getDeviceId())) {
            connectRequest.setSameOpenId(App.getInstance().getCapabilityHelper()
                    .getDevice(connectionSession.getDeviceId()).isSameOpenId().booleanValue());
            ConnLog.error("LeDiscoveryUseCaseImpl", "handleResponseMessage setSameOpenId:"
                    + App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
        }

        try {
            ConnLog.info("LeDiscoveryUseCaseImpl", "client call onConnectionRequest start:" + JsonUtils.toJson(connectRequest));
            connectionSession.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(connectRequest));
            ConnLog.info("LeDiscoveryUseCaseImpl", "client call onConnectionRequest end");
        } catch (RemoteException | NullPointerException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "client call onConnectionRequest error:" + e.toString());
        }
        if (connectionSession.getConnectionState() == 1) {
            connectionSession.setConnectionState(2);
        }
    }

    /**
     * Starts a BLE scan unless one is running. If one is, the callback gets success and the mode
     * stays as it was. In both cases the method then replays every cached device that has stored
     * records through handleServiceRecordMatch, so sessions registered after a device was found
     * still hear about it.
     */
    private void startScan(final ResultCallback callback, final int scanMode) {
        synchronized (scanning) {
            if (!scanning.compareAndSet(false, true)) {
                ConnLog.warn("LeDiscoveryUseCaseImpl", "Scan in progress, ignore.");
                callback.onSuccess();
            } else {
                List<ScanFilter> scanFilters = buildScanFilters();
                ConnLog.info("LeDiscoveryUseCaseImpl", "startScan, final scan mode:" + scanMode);
                lastScanMode = scanMode;
                // The callback's fields are reused for every result and overwritten at the top of
                // each call, so only their last values survive between results.
                BleAdvertiseCompat.ScanCallback2 scanCallback = new BleAdvertiseCompat.ScanCallback2() {
                    // The local open-id hash is computed once when the scan starts and is used
                    // only in the log line.
                    final byte[] selfOpenIdHash = OpenIdUtils.hashOpenId(OpenIdUtils.getOpenId());
                    int advertiseVersion = 0;
                    String advertiseDeviceId = "";
                    int flagsByte = 0;
                    int deviceType = 0;
                    int customizedLength;
                    String deviceName;
                    boolean isCommonData;
                    int deviceNameLength;
                    byte[] advertiseData = new byte[20];
                    byte[] extraData = new byte[27];
                    byte[] remoteOpenIdHash = new byte[4];
                    boolean isSameOpenId;
                    final byte[] deviceNameBuffer = new byte[16];
                    byte[] serviceRecordBytes;

                    // Reports the platform error code to the start callback as a RuntimeException
                    // message.
                    @Override
                    public void onScanFailed(int errorCode) {
                        callback.onFailure(new RuntimeException("Scan failed with error code: " + errorCode));
                    }

                    // Parses one result in the shared layout, builds the Device, caches it and
                    // forwards the records to every session.
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        // Only ALL_MATCHES results are parsed; other callback types return at
                        // once.
                        if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                            advertiseData = result.getScanRecord()
                                    .getServiceData(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
                            if (advertiseData == null || advertiseData.length <= 0) {
                                return ;
                            }
                            extraData = result.getScanRecord().getServiceData(ParcelUuid.fromString(advertiseDataUuid.toString()));

                            // Both service-data blocks must be present at full size, 20 and 27
                            // bytes, before any offset is read.
                            if (advertiseData == null || advertiseData.length < 20
                                    || (extraData == null || extraData.length < 27)) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "not a target scanResult, skip");
                                return;
                            }
                            // Last byte of the extra data: bit 0 clear marks common data, the bits above hold the device name length
                            isCommonData = ((extraData[extraData.length - 1]) & 1) == 0;
                            // The length byte is masked before the shift, so a set bit 7 cannot
                            // make it negative. Example: 28 gives common data with name length 14,
                            // and 13 gives customized data with name length 6.
                            deviceNameLength = (extraData[extraData.length - 1] & 0xff) >> 1;
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "It is a common scan result:" + isCommonData + ", deviceNameLen=" + deviceNameLength);
                            advertiseVersion = (int) advertiseData[0];
                            // The offsets mirror the advertising side: byte 0 version, bytes 1 to
                            // 6 device id, byte 7 type and length, bytes 8 to 11 account hash, and
                            // the last 8 bytes the first half of the name.
                            advertiseDeviceId = new String(Arrays.copyOfRange(advertiseData, 1, 7));
                            flagsByte = advertiseData[7];
                            // Signed shift of the flags byte. Types 0 and 1, as written by this
                            // class, come back as 0 and 1. Example: 0x30 gives type 1 and low five
                            // bits 16.
                            deviceType = flagsByte >> 5;
                            customizedLength =  (flagsByte & 0x1f);
                            remoteOpenIdHash = Arrays.copyOfRange(advertiseData, 8, 12);
                            // The device name is split between the tail of the advertise data and the head of the extra data
                            System.arraycopy(advertiseData, advertiseData.length - 8, deviceNameBuffer, 0, 8);
                            System.arraycopy(extraData, 0, deviceNameBuffer, 8, 8);
                            // Name bytes past the advertised length, the zero padding, are cut off
                            // before decoding with the platform charset.
                            deviceName = new String(Arrays.copyOfRange(deviceNameBuffer, 0,
                                    Math.min(deviceNameLength, deviceNameBuffer.length)));
                            isSameOpenId = OpenIdUtils.verifyOpenId(OpenIdUtils.getOpenId(), remoteOpenIdHash);
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "manually scan result: advertiseVer=" + advertiseVersion + ", remoteMac:"
                                    + AddressMasker.maskMacAddress(result.getDevice().getAddress()) + ", advertiseDeviceId=" + advertiseDeviceId
                                    + ", deviceType=" + deviceType + ", advHashOrCustomizedLen=" + customizedLength + ", remoteOpenIdHash="
                                    + Arrays.toString(remoteOpenIdHash) + ", selfOpenIdHash=" + Arrays.toString(selfOpenIdHash)
                                    + ", deviceName=" + deviceName + ", isSameOpenId=" + isSameOpenId);
                        } else {
                            return;
                        }

                        List<ServiceRecord> serviceRecords;

                        // Common data holds up to eight records at bytes 8 to 23, and bit 1 of
                        // byte 24 is the peer's mdc flag. A local pad, by the PhoneUtils check,
                        // ignores peers without that flag.
                        if (isCommonData) {
                            serviceRecords = getServiceRecords(extraData);
                            boolean  mdc = (((extraData[extraData.length - 3] >> 1) & 0x1) == 1);
                            boolean check = PhoneUtils.isVivoPad();
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan isCommonData onScanResult mdc :" + mdc + "--" + check);

                            if (check && !mdc) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan isCommonData return " + mdc + "--" + check);
                                return;
                            }
                        } else {
                            // Customized data holds one record at bytes 8 and 9, followed by
                            // customized bytes whose count comes from the low five bits of the
                            // flags byte.
                            serviceRecordBytes = Arrays.copyOfRange(extraData, 8, 10);
                            ServiceRecord record = parseServiceRecord(serviceRecordBytes);
                            if (record == null) {
                                ConnLog.warn("LeDiscoveryUseCaseImpl", "service record is null, skip");
                                if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                                    // An unknown record is reported to RecordManager with a null
                                    // list.
                                    RecordManager.getInstance().findLost(advertiseDeviceId, null);
                                }
                                return;
                            }
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan generateServiceRecord mdc :" + record.getAckRequired());
                            // copyOfRange pads with zeros past the end of the array, so the record
                            // always gets exactly customizedLength bytes.
                            record.setCustomizedData(Arrays.copyOfRange(extraData, 10, 10 + customizedLength));
                            serviceRecords = Arrays.asList(record);

                            boolean check = PhoneUtils.isVivoPad();
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan not isCommonData " + record.getAckRequired() + "--" + check);
                            // On a pad, by the PhoneUtils check, a record whose getAckRequired is
                            // false is dropped, as common data without the mdc flag is.
                            if (check && !record.getAckRequired()) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan not isCommonData return" + record.getAckRequired() + "--" + check);
                                return;
                            }
                        }
                        for (ServiceRecord serviceRecord : serviceRecords) {
                            // Keeps each record's hash under its service data, so
                            // onServiceRecordLost can later tell whether a lost record was ever
                            // scanned.
                            peerKeyHashes.put(serviceRecord.getServiceData(), serviceRecord.getServiceHash());
                        }

                        ConnLog.debug("LeDiscoveryUseCaseImpl", "dd:" + advertiseDeviceId + ", scan serviceRecords="
                                + serviceRecords);

                        // The Device's open id is the printed form of the four-byte hash, for
                        // example "[1, 2, 3, 4]", not the raw id.
                        Device device = new Device.Builder().setDeviceId(advertiseDeviceId)
                                .setDeviceType(deviceType).setDeviceName(deviceName)
                                .setVersion(advertiseVersion)
                                .setMacAddress(result.getDevice().getAddress()).setSameOpenId(isSameOpenId)
                                .setOpenId(Arrays.toString(remoteOpenIdHash)).build();

                        // The device is cached before the sessions are notified, so session
                        // callbacks can already look up its MAC.
                        deviceCache.addDevice(device);

                        if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                            handleServiceRecordMatch(serviceRecords, device, isSameOpenId);

                            // cache all service records
                            RecordManager.getInstance().findLost(advertiseDeviceId, serviceRecords);
                        } else {
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "on device lost:" + advertiseDeviceId);
                        }
                    }
                };
                advertiseController.startScan(scanFilters, scanMode, scanCallback, callback);
            }

            // This replay runs whether or not a new scan was started above.
            Map<String, Device> map = deviceCache.getDevices();
            RecordManager recordManager = RecordManager.getInstance();
            if (map != null) {
                Collection<Device> devices = map.values();
                for (Device device : devices) {
                    if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
                        if (recordManager.getRecordsById(device.getDeviceId()) != null
                                && recordManager.getRecordsById(device.getDeviceId()).size() > 0) {
                            recordManager.findLost(device.getDeviceId(), recordManager.getRecordsById(device.getDeviceId()));
                            handleServiceRecordMatch(recordManager.getRecordsById(device.getDeviceId()), device, device.isSameOpenId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 接收到三方应用的传输数据
     */
    private void handleTransferData(final TransferData transferData) throws RemoteException {
        // Receives a TransferData payload in either role. It opens the session, decrypts the
        // content with the session's cipher, hands the Payload to the app and then reports a
        // completed transfer. Without a session or a payload callback the data is dropped with no
        // report.
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleTransferData, payloadId=" + transferData.getPayloadId()
                + "dID=" + transferData.getDeviceId() + ", serviceId=" + transferData.getServiceId());
        String dId = transferData.getDeviceId();
        String sId = transferData.getServiceId();
        ConnectionSession session = connectionManager.openSession(dId, sId);
        if (session == null || session.getPayloadCallback() == null) {
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session and callback are not null");
        byte[] decryptContent;
        try {
            // A switch in CipherExceptionManager forces the decrypt failure path.
            if (CipherExceptionManager.getInstance().isDecryptEnabled()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "DecryptionExceptionOpened, throw an exception");
                throw new IllegalStateException("DecryptionExceptionOpened, throw an exception");
            }
            decryptContent = session.decrypt(transferData.getContent().toByteArray());
        } catch (Exception e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "decrypted error:" + e.toString());
            // A decrypt failure reports status 312 with zero bytes, drops the cipher session and
            // posts StringEvent code 2. onDisconnectEvent turns that event into disconnecting
            // every BLE session of the device.
            CipherExceptionManager.getInstance().resetDecryptException();
            PayloadTransferUpdate update = new PayloadTransferUpdate.Builder()
                    .setPayloadId(transferData.getPayloadId())
                    .setStatus(312)
                    .setTotalBytes(0).setBytesTransferred(0).setExtraInfo(transferData.getExtraInfo()).build();
            try {
                session.getPayloadCallback().onPayloadTransferUpdate(dId, JsonUtils.toJson(update));
            } catch (Exception e2) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "onPayloadTransferUpdate call error:" + e2.toString());
            }
            session.removeCipherSession();
            EventBus.getDefault().post(new StringEvent(2, session.getDeviceId()));
            return;
        }
        ConnLog.debug("LeDiscoveryUseCaseImpl", "decryptedContent len=" + decryptContent.length);
        Payload payload = Payload.fromBytes(decryptContent);
        payload.setExtraInfo(transferData.getExtraInfo());
        payload.setId(transferData.getPayloadId());

        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadReceived start, payloadId=" + payload.getId());
        session.getPayloadCallback().onPayloadReceived(dId, JsonUtils.toJson(payload));
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadReceived end, payloadId=" + payload.getId());

        // Success is reported after onPayloadReceived returns. The byte counts are the encrypted
        // content length, not the decrypted size.
        PayloadTransferUpdate update = new PayloadTransferUpdate.Builder()
                .setPayloadId(transferData.getPayloadId())
                .setStatus(0)
                .setTotalBytes(transferData.getContent().toByteArray().length)
                .setBytesTransferred((long) transferData.getContent().toByteArray().length)
                .setExtraInfo(payload.getExtraInfo()).build();
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadTransferUpdate start, payloadId=" + payload.getId());
        session.getPayloadCallback().onPayloadTransferUpdate(dId, JsonUtils.toJson(update));
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadTransferUpdate end , payloadId=" + payload.getId());
    }

    /**
     * Checks that the query carries device_id and service_id; a missing field throws into the
     * JSONException handler. It then runs gattServer.connect on the sending device.
     */
    private void handleDisconnectQuery(String message, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage");
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonObject.getString("device_id");
            jsonObject.getString("service_id");
            gattServer.connect(device).subscribe(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage success");
                    }, throwable -> {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage error:" + throwable.getMessage());
                    }
            );
        } catch (JSONException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage error:" + e.toString());
        }
    }

    /**
     * Drops the temporary client connection opened by checkSession. The client disconnect callback
     * that follows counts down the latch that flow waits on.
     */
    private void disconnectQueryConnection(String message, BluetoothGatt gatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnectQueryConnecion serviceId=" + message + ", gatt ma=" + AddressMasker.maskMacAddress(gatt.getDevice().getAddress()));
        gattClient.disconnect(gatt)
                .subscribe(
                    () -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client disconnectQueryConnecion success");
                    }, (throwable -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client disconnectQueryConnecion error:"+throwable.toString());
                    }
                    )
                );
    }

    /**
     * Reports a failed authorization and tells the peer. Reason 1 maps to 205 and reason 2 to 217,
     * and a non-null errorCode replaces either. As server the app hears through the service's
     * registered callback, as client through the session's callback. The peer then gets a reject
     * or timeout message, after which the session is disconnected. With no session nothing is
     * reported or sent.
     */
    private void notifyAuthFailure(String deviceId, String serviceId, int reason, Integer errorCode) {
        ConnectionSession session = connectionManager.openSession(deviceId, serviceId);
        ConnectionResult result = new ConnectionResult();
        if (reason == 1) {
            result.setStatus(205);
        } else if (reason == 2) {
            result.setStatus(217);
        }
        result.setDeviceId(deviceId);
        result.setServiceId(serviceId);
        if (App.getInstance().getCapabilityHelper().containsId(deviceId)) {
            result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
        }
        if (errorCode != null) {
            result.setStatus(errorCode);
        }
        try {
            if (session != null) {
                if (session.isAsServer()) {
                    if (connectionManager.findCallback(serviceId) != null) {
                        connectionManager.findCallback(serviceId).onConnectionResult(deviceId, JsonUtils.toJson(result));
                    }
                } else {
                    if (session.getConnectCallback() != null) {
                        session.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                    } else {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
                    }
                }

                if (listener != null) {
                    listener.onConnectFinished(result.getStatus());
                }
            }

        } catch (RemoteException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "handle auth failure msg err:" + e.getMessage());
        }
        if (session == null) {
            return;
        }

        // Any reason other than 1 is sent to the peer as timeout.
        String status = reason == 1 ? "reject" : "timeout";
        String message = MessageUtils.generateAuthMessageWithErrorCode(serviceId, App.getInstance().getDeviceId_2(), status, errorCode).toString();
        ConnectedDeviceInfo info = connectionManager.getResult(0, deviceId);

        // With no recorded BLE link there is nobody to tell, so the session is disconnected at
        // once.
        if (info == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error.");
            // clean env
            disconnectSession(serviceId, deviceId);
            return;
        }
        io.reactivex.rxjava3.core.Completable observable;
        // Disconnect waits for a successful write, so the peer receives the message first. A
        // failed write only logs and leaves the session open.
        if (session.isAsServer()) { // As local device role is server
            observable = gattServer.writeCharacteristic(info.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            observable.subscribe(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "Notify auth failure as server, notifyChanged complete.");
                        disconnectSession(serviceId, deviceId);
                    },
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error:" + throwable.getMessage())
            );
        } else {
            observable = gattClient.writeCharacteristic(info.getGatt(), CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            observable.subscribe(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "Notify auth failure as client, writeCharacteristic success");
                        disconnectSession(serviceId, deviceId);
                    },
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error:" + throwable.getMessage())
            );
        }
    }

    /**
     * Arms an auth timeout on the background handler under deviceId + serviceId, first cancelling
     * any task already stored under that key. Example: a second request for the same pair within
     * the delay cancels the first task, so only one timeout fires. The delay is in milliseconds.
     */
    private void scheduleAuthTimeout(String deviceId, String serviceId, long delay) {
        AuthTimeoutTask authTimeoutTask = new AuthTimeoutTask(deviceId, serviceId);
        AuthTimeoutTask previousTask = timeOutTasks.put(deviceId + serviceId, authTimeoutTask);
        if (previousTask != null) {
            handler.removeCallbacks(previousTask);
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "post timeOutRunnable:" + authTimeoutTask);
        handler.postDelayed(authTimeoutTask, delay);
    }

    /**
     * Client-side request over an existing BLE link. It writes a RequestMessage with a
     * six-character token, stores the request for the response, and prepares connectRequest for
     * the app. A failed write reports 212 and runs handleDisconnect.
     */
    private void connectToDevice(final String deviceName, final String deviceId, final ConnectOptions options,
                                 ConnectedDeviceInfo deviceInfo) {
        // First six characters of a random UUID, for example "3f2a9c". The same token goes into
        // connectRequest as the auth token.
        String token = UUID.randomUUID().toString().substring(0, 6);
        ConnectionSession session = connectionManager.openSession(deviceId, options.getServiceId());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int frequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
        ConnLog.info("LeDiscoveryUseCaseImpl", "isCipherSessionExist:" + session.hasRemoteSession() + ", cipher ud:" + session.getCipherSessionId());
        RequestMessage requestMsg =  MessageUtils.generateRequestMessage(
                App.getInstance().getDeviceId_2(),
                deviceName, token, options,
                session.getRemoteNodeId(),
                session.getCipherNodeId(),
                null,
                frequency,
                session.getCreateTime(),
                4);

        // Stored per service id for handleResponseMessage, which needs it to build cipher messages
        // and to resend it.
        pendingRequests.put(requestMsg.getServiceId(), requestMsg);

        String json = JsonUtils.toJson(requestMsg);
        gattClient.writeCharacteristic(deviceInfo.getGatt(), CLIENT_WRITE_UUID, json.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for authentication."), e -> {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "connect: Error in progress:" + e.getMessage());
                    ConnectionSession session2 = connectionManager.openSession(deviceId, options.getServiceId());
                    ConnectionResult result = new ConnectionResult();
                    result.setStatus(212);
                    result.setDeviceId(deviceId);
                    result.setServiceId(options.getServiceId());
                    if (App.getInstance().getCapabilityHelper().containsId(deviceId)) {
                        result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
                    }
                    if (session2.getConnectCallback() != null) {
                        session2.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                    } else {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
                    }

                    if (listener != null) {
                        listener.onConnectFinished(result.getStatus());
                    }
                    handleDisconnect(deviceId, options.getServiceId());
                });
        // connectRequest is built after the write has only been subscribed. It is read when the
        // server's response arrives through notifications.
        connectRequest = new AuthInfo();
        connectRequest.setAuthToken(token);
        connectRequest.setDeviceName(deviceName);
        connectRequest.setIncomingConnection(false);
        connectRequest.setServiceId(options.getServiceId());
        connectRequest.setDeviceId(deviceId);
        connectRequest.setSelfOpenId(OpenIdUtils.getOpenId());
        connectRequest.setSelfNickName(OpenIdUtils.getUserName());
        connectRequest.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
        connectRequest.setNeedWakeUp(options.isNeedWakeUp());
    }

    /**
     * Sends one JSON message over the device's BLE link in the given role: as server by a notify
     * on the cipher characteristic, as client by a write on CLIENT_WRITE_UUID. Results arrive on
     * an io thread. An empty message, or a device with no recorded link, fails the callback with
     * NullPointerException.
     */
    private void sendMessage(String deviceId, boolean asServer, final ResultCallback bundleCallback, String message) {
        io.reactivex.rxjava3.core.Completable completable;
        io.reactivex.rxjava3.functions.Action action;
        io.reactivex.rxjava3.functions.Consumer onError;
        if (TextUtils.isEmpty(message)) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "generateSendMessage is null.");
            if (bundleCallback != null) {
                bundleCallback.onFailure(new NullPointerException("generateSendMessage is null."));
                return;
            }
            return;
        }
        final ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo != null) {
            byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
            if (asServer) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage asServer");
                completable = gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, bytes)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                action = bundleCallback::onSuccess;
                onError = (io.reactivex.rxjava3.functions.Consumer<Throwable>) bundleCallback::onFailure;
            } else {
                ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage asClient");
                completable = gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID, bytes)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                action = bundleCallback::onSuccess;
                onError = (io.reactivex.rxjava3.functions.Consumer<Throwable>) bundleCallback::onFailure;
            }
            completable.subscribe(action, onError);
            return;
        }
        ConnLog.error("LeDiscoveryUseCaseImpl", "sendMessage deviceInfo is null.");
        if (bundleCallback != null) {
            bundleCallback.onFailure(new NullPointerException("sendMessage deviceInfo is null."));
        }
    }

    // The last four bytes of the first array, followed by up to 25 bytes of the second one.
    public static byte[] buildAdvertiseBytes(byte[] prefixSource, byte[] payload, int length) {
        // Example: length 10 gives the last four bytes of prefixSource followed by the first six
        // of payload. Length 40 fills 29 bytes and leaves 11 zeros. Length 3 copies the three
        // bytes that start four from the end of prefixSource. prefixSource needs at least four
        // bytes.
        if (length <= 0) {
            return null;
        }
        byte[] result = new byte[length];
        int min = Math.min(4, length);
        System.arraycopy(prefixSource, prefixSource.length - 4, result, 0, min);
        int remaining = length - min;
        if (remaining > 0) {
            System.arraycopy(payload, 0, result, 4, Math.min(25, remaining));
        }
        return result;
    }

    /**
     * Starts customized-only advertising, mode 1, for the fixed vdfs session. The current IP
     * address, encoded by WifiAddressEncoder, becomes its customized data. Without that session it
     * does nothing.
     */
    private void startVdfsAdvertising() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startVdfsAdvertising");
        AdvertiseSession findSession = advertiseManager.findSession("com.vivo.vdfs.device.discovery");
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + findSession);
        if (findSession == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "vdfs session is null, do nothing.");
            return;
        }
        String ipAddress = WifiUtils.getIpAddress(App.getInstance());
        ConnLog.info("LeDiscoveryUseCaseImpl", "start ip advertising:" + ipAddress);
        findSession.setCustomizedData(WifiAddressEncoder.encode(ipAddress));
        startAdvertisingOnAllChannels(Arrays.asList(new AdvertiseSession[]{findSession}), new ResultCallback() {
            @Override
            public void onFailure(Throwable error) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "start advertising for vdfs failed:" + error.toString());
            }

            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "start advertising for vdfs success.");
            }
        }, 1);
    }

    /**
     * Builds the primary service with four characteristics: two write characteristics for client
     * control and payload data, and two read-and-notify characteristics for server replies and
     * payloads. The session argument does not change the result.
     */
    private BluetoothGattService createGattService(AdvertiseSession session) {
        BluetoothGattCharacteristic clientWriteChar = new BluetoothGattCharacteristic(CLIENT_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(CIPHER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic serverPayloadChar = new BluetoothGattCharacteristic(SERVER_PAYLOAD_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic clientPayloadChar = new BluetoothGattCharacteristic(CLIENT_PAYLOAD_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Type 0 is BluetoothGattService.SERVICE_TYPE_PRIMARY.
        BluetoothGattService gattService = new BluetoothGattService(serviceUuid, 0);
        gattService.addCharacteristic(clientWriteChar);
        gattService.addCharacteristic(notifyChar);
        gattService.addCharacteristic(clientPayloadChar);
        gattService.addCharacteristic(serverPayloadChar);
        return gattService;
    }

    /**
     * Starts one advertising set for all common sessions. An empty list stops common advertising
     * and ends with an error; that error also keeps the combined mode of
     * startAdvertisingOnAllChannels from going on to customized sessions. On success the previous
     * set is stopped through RestoreCallbackObserver and the sessions are marked permanent. The
     * callback then succeeds and the pending-release flag is cleared.
     */
    private io.reactivex.rxjava3.core.Completable startAdvertisingForCommon(@NonNull final List<AdvertiseSession> commonSessions, final ResultCallback bundleCallback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon session num=" + commonSessions.size());
        return io.reactivex.rxjava3.core.Completable.create(emitter -> {
            if (commonSessions.isEmpty()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "commonSessions is Empty, skip advertise");
                advertiseController.stopAdvertising(advertiseCallback)
                        .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon success"),
                                error -> ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon error:" + error.toString()));
                emitter.onError(new RuntimeException("commonSessions is Empty, skip advertise"));
                return;
            }
            // All common sessions share one set, so only the first session's interval is used.
            int interval = commonSessions.get(0).getAdvertiseInterval();
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising: the interval:" + interval);
            advertiseController.getMaxAdvertisingDataLength()
                    .flatMap(maxDataLength -> generateAdvertiseData(maxDataLength, commonSessions))
                    .flatMap(advertiseDatas -> advertiseController.startAdvertisingWithMode(interval, advertiseDatas.get(0), advertiseDatas.get(1)))
                    .doOnSuccess(callback -> {
                        // The new set is already running when the previous one is stopped here.
                        advertiseController.stopAdvertising(advertiseCallback)
                                .subscribe(new RestoreCallbackObserver(this, callback));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for common: Success.");
                        for (AdvertiseSession session : commonSessions) {
                            session.setPermanent(true);
                        }
                    }).subscribe(callback -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for common completed.");
                        bundleCallback.onSuccess();
                        resetNeedStopGattServer();
                        emitter.onComplete();
                    }, error -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising failed.", error);
                        bundleCallback.onFailure(error);
                        emitter.onError(error);
                    });
        });
    }

    /**
     * Records in the common layout: bytes 8 to 24 of the 27-byte block, which gives up to eight
     * two-byte records.
     */
    public static List<ServiceRecord> getServiceRecords(byte[] data) {
        List arrayList = new ArrayList();
        arrayList.addAll(parseServiceRecords(data, 8, 25));
        ConnLog.debug("LeDiscoveryUseCaseImpl", "getServiceRecords records = " + arrayList.size());
        return arrayList;
    }

    /**
     * Stops the vdfs session's own advertising set when the session is a permanent BLE-channel
     * session with strategy 1. Other strategies report success without stopping anything. A
     * missing session or a non-BLE channel ends in success. A BLE session that is not permanent
     * returns without calling the callback.
     */
    private void stopVdfsAdvertising(final ResultCallback bundleCallback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopVdfsAdvertising:" + bundleCallback);
        AdvertiseSession advertiseSession = advertiseManager.findSession("com.vivo.vdfs.device.discovery");
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + advertiseSession);
        if (advertiseSession == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is empty, do nothing.");
        } else {
            ConnLog.info("LeDiscoveryUseCaseImpl", "isAdvertising:" + advertiseSession.isPermanent() + ", channel:" + advertiseSession.getAdvertiseChannel());
            if (advertiseSession != null && advertiseSession.isBleChannel()) {
                if (advertiseSession.isPermanent()) {
                    if (advertiseSession.getStrategy() == 1) {
                        advertiseController.stopAdvertising(advertiseManager.getCallback(advertiseSession.getSessionId2()))
                                .subscribe(() -> {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "removed callback:" + advertiseManager.getCallbackForId(advertiseSession.getSessionId2()));
                                    if (bundleCallback != null) {
                                        bundleCallback.onSuccess();
                                    }
                                }, error -> {
                                    ConnLog.warn("LeDiscoveryUseCaseImpl", "stopAdvertising error:" + error.toString());
                                    if (bundleCallback != null) {
                                        bundleCallback.onFailure(error);
                                    }
                                });
                    } else {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "it is not a customized session, do nothing.");
                        if (bundleCallback != null) {
                            bundleCallback.onSuccess();
                        }
                    }
                }
                return;
            }
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is null or not in ble channel, do nothing");
        }
        bundleCallback.onSuccess();
    }

    /**
     * Server handler for a connection request. It records the peer's group-owner inputs and
     * refuses a second large transfer with a P2P busy message. It then creates the server-role
     * session, stores the BLE link and answers with key_sec_already_done, cipher_not_ready,
     * get_device_session_failed, or success with whatever key data the version rules select.
     */
    private void handleConnectRequest(String json, BluetoothDevice device) {
        RequestMessage requestMessage = JsonUtils.fromJson(json);
        String deviceId = requestMessage.getDeviceId();
        String serviceId = requestMessage.getServiceId();
        String appId = advertiseManager.resolveAddress(serviceId);
        requestMessage.getConnectExtraInfo();
        requestMessage.getAvatarUrl();
        String remoteNodeId = requestMessage.getCipherNodeId();
        String remoteSessionUUID = requestMessage.getCipherSessionUuid();
        int remotVersion = requestMessage.getVersion();
        boolean forceUpdateCipher = requestMessage.isForceUpdateCipher();
        // goIntent and createGoAsClient are fields, so a new request from any peer replaces the
        // values that later switch decisions use for every session.
        goIntent = requestMessage.getFrequency();
        int deviceType = requestMessage.getDeviceType();
        createGoAsClient = false;
        // A type-1 peer makes this server create the group as client, unless the PhoneUtils pad
        // check is also true locally.
        if (deviceType == 1 && !PhoneUtils.isVivoPad()) {
            createGoAsClient = true;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient:" + createGoAsClient + ", dataAmount:" + requestMessage.getDataAmount());
        if (!createGoAsClient && 1 == requestMessage.getDataAmount()) {
            listener.onGoDetermined(deviceId, goIntent);
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "remoteConnVersion:" + remotVersion + ", forceUpdateCipher:" + forceUpdateCipher);
        // The advertiser's app id wins, and the request's package name is used only when no app id
        // is registered. Example: an empty app id with package "a.b" gives "a.b".
        String sessionName = TextUtils.isEmpty(appId) && !TextUtils.isEmpty(requestMessage.getPackageName()) ? requestMessage.getPackageName() : appId;
        // A large request is refused when any other session with data amount 1 belongs to a
        // different device, whatever that session's state. No session is created in that case.
        if (requestMessage.getDataAmount() == 1 && hasOtherActiveConnection(deviceId)) {
            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                    MessageUtils.generateP2pBusyMessage(serviceId, App.getInstance().getDeviceId_2(), 0).toString().getBytes(StandardCharsets.UTF_8))
                    .subscribe(() -> {
                    }, error -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifygenerateP2PBusyMessage error:" + error.getMessage()));
            ConnLog.error("LeDiscoveryUseCaseImpl", "STATUS_P2P_BUSY");
            return;
        }
        ConnectOptions connectOptions = new ConnectOptions.ConnectOptionsBuilder()
                .withServiceId(serviceId)
                .withDataAmount(requestMessage.getDataAmount())
                .withAcceptTimeout(requestMessage.getTimeOut())
                .withTransferMode(requestMessage.getTransferMode())
                .withNeedWakeUp(requestMessage.isWakeUp())
                .build();
        IConnectionCallback connectionCallback = connectionManager.findCallback(serviceId);
        // Creates a server-role session in state 1 that holds the callback registered for the
        // service id.
        ConnectionSession connectionSession = connectionManager.createSession(serviceId, -1, requestMessage.getDeviceName(), deviceId, true, 1, requestMessage.getDataAmount(), connectOptions, connectionCallback);
        if (connectionSession != null) {
            connectionSession.setChannel(0);
            connectionSession.setRemoteNodeId(remoteNodeId);
            connectionSession.setSwitchLayerCount(remotVersion);
            connectionSession.setPackageName(sessionName);
            connectionSession.setRemoteDeviceName(requestMessage.getDeviceName());
            ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
            if (connectedDeviceInfo == null) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "connectedDeviceInfo is null, it is a new ble channel");
                connectedDeviceInfo = new ConnectedDeviceInfo();
            }
            connectedDeviceInfo.setDevice(device);
            connectedDeviceInfo.setServer(true);
            connectedDeviceInfo.setAddress(device.getAddress());
            // The link is recorded on channel 0 together with the BluetoothDevice, which later
            // server writes need.
            connectionManager.notifyResult(0, deviceId, connectedDeviceInfo);
            // Peers of version 4 or higher that already share a session with this device skip
            // cipher negotiation entirely.
            if (4 <= remotVersion) {
                boolean secAlreadyDone = connectionManager.hasSession(deviceId);
                ConnLog.info("LeDiscoveryUseCaseImpl", "isSecAlreadyDone:" + secAlreadyDone);
                if (secAlreadyDone) {
                    skipServerSecurity(connectionSession, requestMessage, device);
                    return;
                }
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "cipher node state:" + ObveZoCipherManager.getInstance().getNodeState());
            // When the local cipher node is not ready, the peer is told cipher_not_ready and the
            // app gets 228. The session is disconnected after the write, whatever the write
            // result.
            if (!CipherUtils.checkCipherNodeReady()) {
                ConnLog.warn("LeDiscoveryUseCaseImpl", "cipher node is not ready, respone failed to remote");
                String cipherNotReadyMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "cipher_not_ready", 4, createGoAsClient).toString();
                gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, cipherNotReadyMsg.getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "notify cipher not ready complete.");
                            disconnectSession(serviceId, deviceId);
                        }, error -> {
                            ConnLog.warn("LeDiscoveryUseCaseImpl", "notify cipher not ready error:" + error.getMessage());
                            disconnectSession(serviceId, deviceId);
                        });
                try {
                    ConnectionResult connectionResult = new ConnectionResult(228);
                    connectionResult.setDeviceId(deviceId);
                    connectionResult.setServiceId(serviceId);
                    String jsonConnResult = JsonUtils.toJson(connectionResult);
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult start:" + jsonConnResult);
                    connectionSession.getConnectCallback().onConnectionResult(deviceId, jsonConnResult);
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult end");
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "server cipher not ready, call onConnectionResult error:" + e.toString());
                }
            } else {
                boolean isLowerRemote = CipherUtils.isLegacyRequest(json);
                ConnLog.info("LeDiscoveryUseCaseImpl", "remotVersionLowerThan1_0_2_22:" + isLowerRemote);
                // Legacy requests, as CipherUtils.isLegacyRequest detects them, mark the session
                // encrypted. A version 0 request that is not legacy selects the secure channel
                // instead.
                connectionSession.setEncrypted(isLowerRemote);
                if (remotVersion == 0 && !isLowerRemote) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "remote is between 1.0.2.22 and 1.0.2.24");
                    connectionSession.setSecureChannel(true);
                }
                boolean hasRemoteSession = connectionSession.hasRemoteSession();
                String localCipherSessionUUID = connectionSession.getCipherSessionId();
                ConnLog.info("LeDiscoveryUseCaseImpl", "isLocalCipherSessionExist:" + hasRemoteSession + ", localCipherSessionUuid:" + localCipherSessionUUID);
                ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server receiced remoteNodeId:" + remoteNodeId);
                String localDeviceId = null;
                boolean isLocalCipherExist = false;
                String localKeyParams = null;
                // Without a remote node id, or without a local cipher node, the response below
                // carries no key data and no session announcement.
                if (!TextUtils.isEmpty(remoteNodeId)) {
                    CipherNode cipherNode = connectionSession.getCipherNode();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "cipher node:" + cipherNode);
                    if (cipherNode != null) {
                        CipherSession cipherSession;
                        try {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "remoteCipherSessionUD:" + remoteSessionUUID + ", localCipherSessionUD:" + localCipherSessionUUID);
                            cipherSession = connectionSession.generateCipherSession(remoteNodeId, remoteSessionUUID, true);
                            ConnLog.info("LeDiscoveryUseCaseImpl", "after generateCipherSession, cipherSession:" + cipherSession);
                        } catch (Exception e) {
                            // If no cipher session can be obtained, the peer is told
                            // get_device_session_failed and the app gets 226. The session is
                            // disconnected after the write.
                            ConnLog.error("LeDiscoveryUseCaseImpl", "server getCipherSession failed:" + e.toString());
                            CipherExceptionManager.getInstance().resetGetDevSessionException();
                            String sessionFailedMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), null, null, null, false, null, "get_device_session_failed", 4, createGoAsClient).toString();
                            gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, sessionFailedMsg.getBytes(StandardCharsets.UTF_8))
                                    .subscribe(() -> {
                                        ConnLog.info("LeDiscoveryUseCaseImpl", "notify get device session failure complete.");
                                        disconnectSession(serviceId, deviceId);
                                    }, error -> {
                                        ConnLog.warn("LeDiscoveryUseCaseImpl", "notify get device session failure error:" + error.toString());
                                        disconnectSession(serviceId, deviceId);
                                    });
                            try {
                                ConnectionResult connectionResult = new ConnectionResult(226);
                                connectionResult.setDeviceId(deviceId);
                                connectionResult.setServiceId(serviceId);
                                String jsonConnResult = JsonUtils.toJson(connectionResult);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult start:" + jsonConnResult);
                                connectionSession.getConnectCallback().onConnectionResult(deviceId, jsonConnResult);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult end");
                            } catch (RemoteException | NullPointerException ex) {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "server get device session failed, call onConnectionResult error:" + ex.toString());
                            }
                            return;
                        }
                        ConnLog.info("LeDiscoveryUseCaseImpl", "cipher session:" + cipherSession);
                        if (cipherSession != null) {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "sessionD:" + cipherSession.getSessionId() + ", isReadyForSC:" + cipherSession.isSessionReady());
                            cipherSession.isSessionReady();
                            String sessionId = cipherSession.getSessionId();
                            long nextKeyAgreementTime = SharedPrefsUtils.getDoKeyAgreementTime(App.getInstance(), sessionId);
                            long currentTimeMillis = System.currentTimeMillis();
                            ConnLog.info("LeDiscoveryUseCaseImpl", "nextDoKeyAgreementTime:" + nextKeyAgreementTime + ", currentTimeMillis:" + currentTimeMillis);
                            int needGetKeyParam;
                            if (connectionSession.isLowerThan1022()) {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "remote version is lower than 1.0.22");
                                boolean hasBleDiffConnection = connectionManager.matchesSession(0, deviceId, serviceId);
                                boolean hasWlanDiffConnection = connectionManager.matchesSession(1, deviceId, serviceId);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "hasBleDiffConnection:" + hasBleDiffConnection + ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                                if (hasBleDiffConnection || hasWlanDiffConnection) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "client no need to getKeyParams1");
                                    localKeyParams = null;
                                } else {
                                    localKeyParams = connectionSession.getCipherKeyInfo();
                                }
                                needGetKeyParam = 0;
                            } else if (!connectionSession.isBetween1022And1024()) {
                                // Example: a ready session, no forced update and a current time at
                                // or before the stored time mean no key parameters and
                                // needGetKeyParam 0.
                                if (cipherSession.isSessionReady() && !forceUpdateCipher && currentTimeMillis <= nextKeyAgreementTime) {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "server no need to getKeyParams");
                                    needGetKeyParam = 0;
                                    localKeyParams = null;
                                } else {
                                    ConnLog.info("LeDiscoveryUseCaseImpl", "force or invalidity");
                                    localKeyParams = connectionSession.getCipherKeyInfo();
                                    needGetKeyParam = 1;
                                }
                            } else {
                                ConnLog.info("LeDiscoveryUseCaseImpl", "1.0.2.22 to 1.0.2.24");
                                localKeyParams = connectionSession.getCipherKeyInfo();
                                needGetKeyParam = 0;
                            }
                            // A fresh key agreement leaves the local session unannounced.
                            if (needGetKeyParam == 0) {
                                isLocalCipherExist = cipherSession.isSessionReady();
                                localDeviceId = cipherSession.getSessionId();
                            }
                        }
                    }
                }
                ConnLog.info("LeDiscoveryUseCaseImpl", "keyParams:" + localKeyParams);
                ConnLog.info("LeDiscoveryUseCaseImpl", "localDeviceSessionId:" + localDeviceId + ", localReadyForSC:" + isLocalCipherExist);
                // The response carries the local node id, the chosen key parameters, the announced
                // session id and readiness, the local cipher session id, and createGoAsClient,
                // which the client copies.
                String cipherReadyMsg = MessageUtils.generateResponseMessage(serviceId, App.getInstance().getDeviceId_2(), connectionSession.getCipherNodeId(), localKeyParams, localDeviceId, isLocalCipherExist, connectionSession.getCipherSessionId(), "success", 4, createGoAsClient).toString();
                gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID, cipherReadyMsg.getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer complete."),
                                error -> ConnLog.warn("LeDiscoveryUseCaseImpl", "notifyConnectRequestAsServer error:" + error.getMessage()));
            }
        }
    }

    /**
     * Client-side state query over CLIENT_WRITE_UUID. The server answers with a reCo message built
     * by buildConnStateResponse.
     */
    private void queryConnectionStateToServer(String serviceId, BluetoothGatt bluetoothGatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server serviceId=" + serviceId);
        gattClient
                .writeCharacteristic(
                        bluetoothGatt, CLIENT_WRITE_UUID, MessageUtils
                                .generateQueryConnectionStateMessage(serviceId).toString()
                                .getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server success"),
                        e -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server error:"
                                + e.toString()));
    }

    /**
     * Records each session's process name under its session id in the advertise manager. Null or
     * empty input does nothing.
     */
    private void registerAdvertisePackages(List<AdvertiseSession> sessions) {

        if (sessions == null || sessions.isEmpty()) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "addAdvertisePackageNames, sessions is empty.");
            return;
        }

        for (AdvertiseSession session : sessions) {
            advertiseManager.setSessionAddress(session.getSessionId2(), session.getProcessName());
        }
    }

    /**
     * Offers each record to every discovery session. Sessions whose scan options require an
     * account check are skipped when isGatt is false. Sessions with options first get a temporary
     * strategy entry on the device.
     */
    private void handleManualServiceRecords(List<ServiceRecord> serviceRecords,
                                            Device device, boolean isGatt) {

        ConnLog.info("LeDiscoveryUseCaseImpl", "handleManualServiceRecord, serviceRecords size=" + serviceRecords.size());
        for (ServiceRecord sr : serviceRecords) {

            for (DiscoverySession namedService : services) {

                ScanOptions options = namedService.getScanOptions();
                if (options != null && options.isCheckAccount() && !isGatt) {
                    continue;
                }

                if (options != null) {
                    device.putValue(namedService.getServiceId(), options.getStrategy(),
                            "temp_name");
                }

                namedService.handleOnFoundMatch(sr, device, isGatt);
            }
        }
    }

    /**
     * On screen off, only sessions flagged isChangeData keep advertising. The rest are marked not
     * permanent, and the kept ones restart in combined mode. If none qualify, the empty list makes
     * startAdvertisingOnAllChannels stop all advertising.
     */
    private void stopAdvertisingForScreenOff() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertisingForScreenOff");
        List<AdvertiseSession> advertiseSessions = advertiseManager.getPendingSessions();
        if (advertiseSessions == null || advertiseSessions.isEmpty()) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "advertise sessions is empty");
            return;
        }

        List<AdvertiseSession> screenOffEnableSessions = new ArrayList<>();
        for (AdvertiseSession advertiseSession : advertiseSessions) {
            if (advertiseSession.isChangeData()) {
                advertiseSession.setPermanent(true);
                screenOffEnableSessions.add(advertiseSession);
            } else {
                advertiseSession.setPermanent(false);
            }
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "screenOffEnableSessions size=" + screenOffEnableSessions.size());

        // start advertise
        startAdvertisingOnAllChannels(screenOffEnableSessions, new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising after screen off suceess");
            }

            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising after screen off error:" +
                        throwable.toString());
            }
        }, 2);
    }

    /**
     * Builds the common advertise data for all common sessions. The 20-byte head holds version 2,
     * six device-id bytes, a type byte with low bits 2, four account-hash bytes and the first
     * eight name bytes. The 27-byte scan response holds the last eight name bytes, eight two-byte
     * session slots, the mdc-and-more byte, a zero byte, and the name length shifted left once, so
     * bit 0 is clear.
     */
    private Single<List<AdvertiseData>> generateAdvertiseData(final int maxDataLength,
            final List<AdvertiseSession> sessions) {

        return Single.create(emitter -> {
            ConnLog.info("LeDiscoveryUseCaseImpl", "generateAdvertiseData: Number of session: " + sessions.size());

            AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
            advertiseDataBuilder.addServiceUuid(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
            AdvertiseData.Builder scanResponseDataBuilder = new AdvertiseData.Builder();

            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            ByteBuffer head = ByteBuffer.allocate(20);
            ByteBuffer data = ByteBuffer.allocate(27);
            head.put((byte) 2);

            String deviceId = App.getInstance().getDeviceId_2();
            head.put(deviceId.getBytes());
            int deviceType = PhoneUtils.isVivoPad() ? 1 : 0;
            // The low five bits hold 2 here, where the customized layout stores its data length.
            // The scanner reads this field as customizedLength either way.
            byte deviceTypeAndAdvHash = (byte) ((deviceType << 5) | 2);
            head.put(deviceTypeAndAdvHash);
            String openId = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            if (!TextUtils.isEmpty(openId)) {
                byte[] openIdHash = sha.digest(openId.getBytes(StandardCharsets.UTF_8));
                head.put(openIdHash, 0, 4);
                ConnLog.info("LeDiscoveryUseCaseImpl", "openId hash=" + Arrays.toString(openIdHash));
            } else {
                byte[] openIdHash = {0, 0, 0, 0};
                head.put(openIdHash);
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "generateAdvertiseData advertiseVer = 2" +
                    ", deviceId=" + deviceId + ", deviceType=" + deviceType
                    + ", advHash=2, openId=" + openId);

            String deviceName = BluetoothUtils.getBleName();
            int deviceNameLen = 0;
            // Counts UTF-8 bytes character by character and stops before a character that would
            // pass 16 bytes, so no character is split. Example: 14 ASCII letters followed by one
            // three-byte character give 14.
            for (char c : deviceName.toCharArray()) {
                int ten_bit_length = String.valueOf(c).getBytes(StandardCharsets.UTF_8).length;
                if (deviceNameLen + ten_bit_length > 16) {
                    break;
                }
                deviceNameLen += ten_bit_length;
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "generateAdvertiseData deviceNameLen = " + deviceNameLen);
            byte[] deviceNameByte = new byte[16];
            byte[] deviceNameSrc = deviceName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(deviceNameSrc, 0, deviceNameByte, 0, deviceNameLen);
            head.put(deviceNameByte, 0, 8);
            data.put(deviceNameByte, 8, 8);

            ConnLog.info("LeDiscoveryUseCaseImpl", "origin device name=" + deviceName
                    + ", final device name=" + new String(Arrays.copyOfRange(deviceNameByte, 0,
                            deviceNameLen)));

            int count = 0;
            // Only the first eight sessions fit. Empty slots are filled with 0, 0, which
            // parseServiceRecord treats as no record.
            for (int i = 0; i < 8 && i < sessions.size(); i++) {
                count++;
                byte[] sidHash = getBytesFromSession(sessions.get(i));
                data.put(sidHash);
            }
            if (8 - count > 0) {
                for (int index = count; index < 8; index++) {
                    byte[] sid = {0, 0};
                    data.put(sid);
                }
            }

            // Bit 0 says more than eight sessions exist, and bit 1 holds the mdc property.
            // Example: mdc 1 with ten sessions gives 1 << 1 | 1 = 3. An unreadable property
            // returns -1, which sets every bit above bit 0.
            int moreService = sessions.size() > 8 ? 1 : 0;
            int mdc = getSystemPropertyInt("ro.vivo.support.mdc", -1);
            ConnLog.info("LeDiscoveryUseCaseImpl", "mdc:" + mdc);
            data.put((byte) (mdc << 1 | moreService));
            data.put((byte) (0 | 0));
            // Example: length 14 gives 28, which the scanner reads as common data, bit 0 clear,
            // with length 28 >> 1 = 14.
            int deviceNameBinaryLength = deviceNameLen << 1;
            data.put((byte) deviceNameBinaryLength); // device name binary length
            advertiseDataBuilder.addServiceData(ParcelUuid.fromString(
                    PRIMARY_SERVICE_UUID.toString()), head.array());
            scanResponseDataBuilder.addServiceData(ParcelUuid.fromString(
                    advertiseDataUuid.toString()), data.array());

            List<AdvertiseData> adList = new ArrayList<>();
            adList.add(advertiseDataBuilder.build());
            adList.add(scanResponseDataBuilder.build());
            emitter.onSuccess(adList);
        });
    }

    /**
     * Restarts through the private startScan with an explicit mode, so scan mode resolution and
     * the fallback timer are bypassed. scanTimeoutTask uses it with mode 0.
     */
    private void restartScan(final int scanMode) {
        startScan(new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "restart scan success");
            }

            @Override
            public void onFailure(Throwable throwable) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "restart scan error:" + throwable.toString());
            }
        }, scanMode);
    }

    /**
     * Server-side state query, sent to the client as a notify. checkSession uses it when this side
     * is the server of the existing link.
     */
    private void queryConnectionStateFromClient(String serviceId, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "queryConnectionStateFromClient sd=" + serviceId);
        gattServer
                .writeCharacteristic(
                        device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                        MessageUtils.generateQueryConnectionStateMessage(serviceId).toString()
                                .getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server send QueryConnectionStateMessage success"),
                        e -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server send QueryConnectionStateMessage "
                                + "error")
                );
    }

    /**
     * Client-side counterpart of sendConnectionStateResponseToClient: writes a state reply to the
     * server.
     */
    private void sendConnectionStateResponseToServer(String msg,
            BluetoothGatt bluetoothGatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server");
        gattClient.writeCharacteristic(bluetoothGatt, CLIENT_WRITE_UUID,
                msg.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server "
                        + "success"), e -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server "
                        + "error:" + e.toString()));
    }

    /**
     * A null bundleCallback means listening has not been set up. The first call starts the server
     * and installs the dispatcher; later calls only re-check that the service exists.
     */
    private void startGattListening(List<AdvertiseSession> sessions) {
        if (bundleCallback == null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising add gatt service and listen characteristic");
            startListening(sessions);
            // Routes every server write by its characteristic. An error from the server only logs,
            // and writes on other characteristics are ignored.
            bundleCallback = (b, e) -> {
                if (e != null) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "handle messge from client error:" + e.getMessage());
                } else {
                    // Control writes go to handleClientMessage.
                    String charaUUID = b.getString("characteristic_uuid");
                    if (CLIENT_WRITE_UUID.toString().equals(charaUUID)) {
                        handleClientMessage(b);
                    } else if (TextUtils.equals(charaUUID, CLIENT_PAYLOAD_UUID.toString())) {
                        // Client payload writes are parsed as TransferData protobuf and take the
                        // same decrypt path as server payloads.
                        TransferData transferData = TransferData.parseFrom(
                                b.getByteArray("characteristic_value"));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "received transferData from client");
                        handleTransferData(transferData);
                    }
                }
            };
            gattServer.setResultCallback(bundleCallback);
        } else {
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising check service");
            checkGattService(sessions);
        }
    }

    /**
     * Works like handleManualServiceRecords, except for records needing wake-up. Those go through
     * notifyServiceOnMatch with the scan task and a ServiceConfig looked up by the printed hash,
     * for example "[12, -3, 40]". Without a scan task or a config they are skipped.
     */
    private void handlePermanentServiceRecords(List<ServiceRecord> permanentRecords,
                                               Device device, boolean isGatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "handlePermanentServiceRecords, permanentRecords size="
                + permanentRecords.size());
        for (ServiceRecord sr : permanentRecords) {
            for (DiscoverySession ns : services) {

                ScanOptions options = ns.getScanOptions();
                if (options != null && options.isCheckAccount() && !isGatt) {
                    continue;
                }

                if (options != null) {
                    device.putValue(ns.getServiceId(), options.getStrategy(), "temp_name");
                }

                if (sr.isNeedWakeUp()) {
                    if (absScanner == null) {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "mAbsScanner is null, skip handle");
                        continue;
                    }

                    ServiceConfig manualServiceConfig = DeviceScanManager.getInstance()
                            .getServiceScanner().getConfigByHash(Arrays.toString(
                                            sr.getServiceHash()));
                    if (manualServiceConfig != null) {
                        ns.notifyServiceOnMatch(sr, device, absScanner, manualServiceConfig, isGatt);
                    }
                } else {
                    ns.handleOnFoundMatch(sr, device, isGatt);
                }
            }
        }
    }

    /**
     * Starts one advertising set per customized session, each with its own interval and data. Once
     * a set starts, the session's previous set is stopped through CustomizedAdvertiseObserver and
     * the session is marked permanent. The callback hears success once per started session and
     * failure once per failed one, so N sessions can produce N calls.
     */
    private void startAdvertisingForCustomization(List<AdvertiseSession> customizedSessions,
                                                  ResultCallback callback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCustomization session num=" + customizedSessions
                .size());
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCustomization customizedSessions:" +
                customizedSessions);
        // This local shadows the field and refers to the same App advertiser.
        AdvertiseManager advertiseManager = App.getInstance().getAdvertiser();
        for (AdvertiseSession session : customizedSessions) {
            int interval = session.getAdvertiseInterval();
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising: the interval:" + interval);
            advertiseController.getMaxAdvertisingDataLength()
                    .flatMap(maxDataLength -> buildCustomizedAdvertiseData(maxDataLength.intValue(), session))
                    .flatMap(advertiseDatas -> advertiseController.startAdvertisingWithMode(
                            interval,
                            advertiseDatas.get(0),
                            advertiseDatas.get(1)))
                    .doOnSuccess(advertiseCallback -> {
                        advertiseController
                                .stopAdvertising(advertiseManager.getCallback(session.getSessionId2()))
                                .subscribe(new CustomizedAdvertiseObserver(this, session, advertiseManager,
                                        advertiseCallback));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for customized session " + session
                                .getSessionId2() + ": Success.");
                        session.setPermanent(true);
                    })
                    .doOnError(e -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " failed.", e);
                        callback.onFailure(e);
                    })
                    .subscribe(advertiseCallback -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " completed.");
                        callback.onSuccess();
                        resetNeedStopGattServer();
                    }, e -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " failed.", e);
                    });
        }

    }

    /**
     * True when the three-byte hash of any scanned record equals peerKeyHash.
     */
    private boolean isPeerHashMatched(byte[] peerKeyHash) {
        for (byte[] hash : peerKeyHashes.values()) {
            if (BytesUtils.bytesEqual(hash, peerKeyHash)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two bytes per advertised session. The first is the advertise type OR needWakeUp << 2 OR
     * needAdvertise << 3 OR mdc << 4, and the second the mapping id of the session id. Example:
     * type 0, wake-up and advertise set and mdc 1 give 0 | 4 | 8 | 16 = 28. An unreadable property
     * gives mdc -1, which shifts to -16 and turns the byte into 0xFC.
     */
    private byte[] getBytesFromSession(AdvertiseSession advertiseSession)
            throws NoSuchAlgorithmException {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        int advertiseStrategy = advertiseSession.getAdvertiseType();
        int needWakeUp = advertiseSession.isNeedWakeUp() ? 1 : 0;
        int needAdvertise = advertiseSession.isNeedAdvertise() ? 1 : 0;
        int mdc = getSystemPropertyInt("ro.vivo.support.mdc", -1);
        ConnLog.info("LeDiscoveryUseCaseImpl", "getBytesFromSession mdc" + mdc);
        int strategyFlag = advertiseStrategy | (needWakeUp << 2) | (needAdvertise << 3) |
                (mdc << 4);
        buffer.put((byte) strategyFlag);

        String sid = advertiseSession.getSessionId2();

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] serviceHash2 = sha.digest(sid.getBytes(StandardCharsets.UTF_8));
        // Only the first computation per session id is stored. When the mapping resolves back to
        // this session id, the stored prefix equals the hash parseServiceRecord derives on the
        // scanning side.
        if (!pendingData.containsKey(advertiseSession.getSessionId2())) {
            byte[] data = Arrays.copyOfRange(serviceHash2, 0, 3);
            pendingData.put(advertiseSession.getSessionId2(), data);
        }

        int mappingSid = ServiceMappingManager.getInstance().getServiceId(advertiseSession
                .getSessionId2());
        // The mapping id is cast to a byte. The scanner turns it back into a name with
        // ServiceMappingManager.getServiceName.
        buffer.put((byte) mappingSid);

        ConnLog.info("LeDiscoveryUseCaseImpl", "session=" + advertiseSession + ", flagAndStrategy=" + strategyFlag +
                ", service hash=" + Arrays.toString(serviceHash2) + ", mapId=" + mappingSid);

        return buffer.array();
    }

    /**
     * Stops every customized advertising set. The callback list is read when this method is
     * called, and each callback is stopped when the Completable is subscribed. It completes after
     * all stops complete, and fails on the first error.
     */
    private io.reactivex.rxjava3.core.Completable stopCustomizedAdvertising() {
        List<AdvertiseCallback> advertiseCallbacks = advertiseManager.getAllCallbacks();
        return Flowable.create((FlowableOnSubscribe<AdvertiseCallback>) emitter -> {
            ConnLog.info("LeDiscoveryUseCaseImpl", "stopCustomizedAdvertising, callbacks:" + advertiseCallbacks);
            for (AdvertiseCallback callback : advertiseCallbacks) {
                emitter.onNext(callback);
            }
            emitter.onComplete();
        }, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .flatMapCompletable(advertiseCallback ->
                        advertiseController.stopAdvertising(advertiseCallback));
    }

    /**
     * Sends the reply to a quer message back to the querying client.
     */
    private void sendConnectionStateResponseToClient(String msg, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Client");
        gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                msg.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server sendConnectionStateResponse2Client "
                        + "success"), e -> ConnLog.error("LeDiscoveryUseCaseImpl", "gatt server "
                        + "sendConnectionStateResponse2Client error:" + e.toString())
                );
    }

    /**
     * Makes sure the GATT service can take connections. With the server open, a missing service is
     * added again. With it closed, the dispatcher is cleared, so startGattListening takes its
     * first branch and reopens the server instead of calling back here.
     */
    private void checkGattService(List<AdvertiseSession> sessions) {
        boolean serverOpen = gattServer.isBusy();
        ConnLog.info("LeDiscoveryUseCaseImpl", "checkGattService:" + sessions.size()
                + ", gatt server open:" + serverOpen);
        if (serverOpen) {
            if (!gattServer.isSubscribed(serviceUuid)) {
                try {
                    BluetoothGattService bluetoothGattService = createGattService(sessions.get(0));
                    ConnLog.info("LeDiscoveryUseCaseImpl", "checkGattService service not exist, add again.");
                    gattServer.addService(bluetoothGattService);
                } catch (Exception e) {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "checkGattService error:" + e.toString());
                }
            }
        } else {
            bundleCallback = null;
            gattServer.setResultCallback(null);
            startGattListening(sessions);
        }
    }

    /**
     * Uses PowerManager.isScreenOn and logs only a screen-off result.
     */
    private boolean isScreenOn2() {
        PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(
                Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "checkScreenOn: screen off");
        }
        return isScreenOn;
    }

    /**
     * The dispatcher is detached before release. Clearing bundleCallback makes the next
     * checkGattService or startGattListening reopen the server.
     */
    private void resetGattServer() {
        gattServer.setResultCallback(null);
        gattServer.release();
        bundleCallback = null;
    }

    /**
     * Looks up the device a client registered with shor and runs gattServer.connect on it. The
     * registry entry is removed only when that call completes. An unknown id does nothing.
     */
    private void disconnectShortConnection(final String serviceId) {
        BluetoothDevice device = bluetoothRegistry.getDevice(serviceId);
        if (device != null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "mRxGattServer.disconnect");
            gattServer.connect(device)
                    .subscribe(() -> {
                        bluetoothRegistry.removeDevice(serviceId);
                        ConnLog.info("LeDiscoveryUseCaseImpl", "disShortconnect success for " +
                                serviceId);
                    }, e -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + e.toString()));
        }
    }

    /**
     * Reopens the server when it is not busy: release, reset, then add the service built for the
     * first session. With an empty list the server restarts with no service. Exceptions are logged
     * and not rethrown.
     */
    private void startListening(List<AdvertiseSession> sessions) {
        // add service
        try {
            if (!gattServer.isBusy()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "listen start gatt server first.");
                gattServer.release();
                gattServer.reset();
                if (!sessions.isEmpty()) {
                    AdvertiseSession advertiseSession = sessions.get(0);
                    BluetoothGattService bluetoothGattService = createGattService(advertiseSession);
                    gattServer.addService(bluetoothGattService);
                }
            } else {
                ConnLog.info("LeDiscoveryUseCaseImpl", "listen do nothing, complete.");
            }
        } catch (Exception e) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "listen：" + e.toString());
        }
    }

    /**
     * False when the WifiManager is unavailable.
     */
    private boolean isWifiEnabled() {
        Context context = App.getInstance().getApplicationContext();
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Splits the records into index 0, the permanent ones, and index 1, all others, keeping their
     * order.
     */
    private List<List<ServiceRecord>> partitionServiceRecords(List<ServiceRecord>
                                                                      serviceRecords) {
        List<List<ServiceRecord>> result = new ArrayList<>();
        List<ServiceRecord> permanentRecords = new ArrayList<>();
        List<ServiceRecord> transientRecords = new ArrayList<>();
        for (ServiceRecord serviceRecord : serviceRecords) {
            if (serviceRecord.isPermanent()) {
                permanentRecords.add(serviceRecord);
            } else {
                transientRecords.add(serviceRecord);
            }
        }
        result.add(permanentRecords);
        result.add(transientRecords);
        return result;
    }

    /**
     * Runs the full handleDisconnect, not disconnectSession, for every session on channel 0.
     */
    private void disconnectAllConnections() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect");
        for (ConnectionSession session : connectionManager.listSessions()) {
            if (session.getChannel() == 0) {
                handleDisconnect(session.getDeviceId(), session.getServiceId());
            }
        }
    }
    /**
     * Same value as ADVERTISE_UUID; used as the second scan filter.
     */
    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("00000839-0000-1000-8000-00805F9B34FB");

    /**
     * Disconnects every channel-0 session of one device through disconnectSession, so each takes
     * whichever path that method chooses.
     */
    private void disconnectWithSpecDevice(String deviceId) {
        ConnLog.info(TAG, "disconnectWithSpecDevice dd:" + deviceId);
        List<ConnectionSession> listResult = connectionManager.listSessionsFor(deviceId);
        for (ConnectionSession connectionSession : listResult) {
            int dataType = connectionSession.getChannel();
            if (dataType == 0) {
                disconnectSession(connectionSession.getServiceId(), connectionSession.getDeviceId());
            }
        }
    }

    /**
     * Maps the prefix of a GATT error message to a status code, and as a side effect reports that
     * code to the listener. Example: "gatt inner error: 133" gives 233, and any text that matches
     * no prefix gives 234. Callers fill in the device and service ids afterwards.
     */
    private ConnectionResult buildErrorResult(String errorMessage) {
        ConnectionResult errorResult = new ConnectionResult();
        int statusCode = 0;
        if (errorMessage.startsWith("cannot find device:")) {
            statusCode = 206;
        } else if (errorMessage.startsWith("is not a valid")) {
            statusCode = 207;
        } else if (errorMessage.startsWith("gatt inner error:")) {
            statusCode = 233;
        } else if (errorMessage.startsWith("gatt unknown error:")) {
            statusCode = 210;
        } else if (errorMessage.startsWith("The source did not")) {
            statusCode = 208;
        } else if (errorMessage.startsWith("do not find service:")) {
            statusCode = 211;
        } else if (errorMessage.startsWith("gatt server not open yet")) {
            statusCode = 213;
        } else if (errorMessage.startsWith("do not find characteristic:")) {
            statusCode = 214;
        } else if (errorMessage.startsWith("notify change error")) {
            statusCode = 215;
        } else {
            statusCode = 234;
        }
        errorResult.setStatus(statusCode);
        if (null != listener) {
            listener.onConnectFinished(errorResult.getStatus());
        }
        return errorResult;
    }

    /**
     * Index 0 holds advertise type 0, the common sessions, and index 1 every other type.
     */
    private List<List<AdvertiseSession>> splitSessionsByType(List<AdvertiseSession> sessions) {
        List<AdvertiseSession> commonSessions = new ArrayList<>();
        List<AdvertiseSession> customizedSessions = new ArrayList<>();
        for (AdvertiseSession item : sessions) {
            if (item.getAdvertiseType() != 0) {
                customizedSessions.add(item);
            } else {
                commonSessions.add(item);
            }
        }

        ConnLog.info(TAG,
                "commonSessions.size=" + commonSessions.size() + ", customizedSessions.size="
                        + customizedSessions.size());

        List<List<AdvertiseSession>> connectInfos = new ArrayList<>();
        connectInfos.add(commonSessions);
        connectInfos.add(customizedSessions);
        return connectInfos;
    }

    /**
     * Removes each stored task's pending callback and runs the task at once, so every pending
     * handshake fails through the timeout path. It then reports 236 to the listener. Copying the
     * values lets the tasks run without iterating the live map.
     */
    private void cancelTimeOutTasks() {
        List<AuthTimeoutTask> taskList = new ArrayList<>(timeOutTasks.values());
        for (AuthTimeoutTask task : taskList) {
            if (task != null) {
                ConnLog.info(TAG,
                        "removeCallbacks timeOutRunnable:" + task + " mDiscoveryUserListener:"
                                + listener);
                handler.removeCallbacks(task);
                task.run();
            }
        }

        if (listener != null) {
            listener.onConnectFinished(236);
        }
    }

    /**
     * Two filters, on the primary and the secondary service UUID. Android delivers a result when
     * any one filter matches.
     */
    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder mFilterBuilderP = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
        ScanFilter.Builder mFilterBuilderS = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(SECONDARY_SERVICE_UUID.toString()));
        scanFilters.add(mFilterBuilderP.build());
        scanFilters.add(mFilterBuilderS.build());
        return scanFilters;
    }

    /**
     * Returns SCAN_MODE_LOW_POWER unless some session with scan options has a service id in
     * lowLatencyServiceIds, which raises it to SCAN_MODE_LOW_LATENCY.
     */
    private int resolveScanMode() {
        ConnLog.info(TAG, "mLowLatencyScanModeSupportList = " + lowLatencyServiceIds.toString());
        int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
        for (DiscoverySession browser : services) {
            if (browser.getScanOptions() != null) {
                if (lowLatencyServiceIds.contains(browser.getServiceId())) {
                    ConnLog.info(TAG, "scanMode ServiceId = " + browser.getServiceId());
                    scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                }
            }
        }
        return scanMode;
    }

    /**
     * Server handler for the client's cipher message. A get_device_session_failed or
     * key_agreement_failed status from the client is reported to the app as 227 or 225, and
     * handling stops there. Otherwise it finishes or checks key agreement by peer version and
     * answers success or key_agreement_failed. On success it arms the auth timeout and asks the
     * app to accept.
     */
    private void handleCipherMessageAsServer(String message) {
        ConnLog.info(TAG, "handleCipherMessageAsServer, message:" + message);
        com.vivo.obvezo.connect.ConnectInfo connectInfo =
                com.vivo.connbase.util.JsonUtils.toConnectInfo(message);
        String status = connectInfo.getStatus();
        String serviceId = connectInfo.getServiceId();
        String deviceId = connectInfo.getDeviceId();
        String remoteKeyParams = connectInfo.getKeyAgreementParams();
        String deviceSessionD = connectInfo.getDeviceSessionId();
        boolean remoteReadyForSC = connectInfo.isReadyForSc();
        ConnLog.info(TAG, "server received status:" + status);
        ConnLog.info(TAG, "remoteKeyParams:" + remoteKeyParams);
        ConnLog.info(TAG, "remoteDeviceSessionD:" + deviceSessionD + ", remoteReadyForSC:" + remoteReadyForSC);
        ConnectionSession connectionSession = connectionManager.openSession(deviceId, serviceId);
        // The reply writes below need the BluetoothDevice held in this recorded link.
        com.vivo.connbase.connect.ConnectedDeviceInfo connectedDeviceInfo =
                connectionManager.getResult(0, deviceId);
        if (TextUtils.equals(status, "get_device_session_failed")) {
            String arg;
            try {
                ConnectionResult connectionResult =
                        new ConnectionResult(227);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult start:" + arg);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult error:" + e.toString());
            }
            return;
        } else if (TextUtils.equals(status, "key_agreement_failed")) {
            String arg;
            try {
                ConnectionResult connectionResult =
                        new ConnectionResult(225);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult start:" + arg);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult error:" + e.toString());
            }
            return;
        }

        boolean keyAgreementDone = false;
        com.vivo.connbase.cipher.CipherSession cipherSession = connectionSession.getCipherSession();
        ConnLog.info(TAG, "cipherSession:" + cipherSession);
        // Without a cipher session keyAgreementDone stays false, and the client is told
        // key_agreement_failed.
        if (null != cipherSession) {
            try {
                boolean localReadyForSC = cipherSession.isSessionReady();
                String localDeviceSessionD = cipherSession.getSessionId();
                ConnLog.info(TAG, "localDeviceSessionId:" + localDeviceSessionD + ", localReadyForSC:" + localReadyForSC);
                if (connectionSession.isLowerThan1022()) {
                    ConnLog.info(TAG, "version lower than 1.0.2.22");
                    boolean hasBleConnection =
                            connectionManager.matchesSession(0, deviceId, serviceId);
                    boolean hasWlanConnection =
                            connectionManager.matchesSession(1, deviceId, serviceId);
                    ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleConnection + ", hasWlanDiffConnection:" + hasWlanConnection);
                    if (hasBleConnection || hasWlanConnection) {
                        keyAgreementDone = true;
                    } else {
                        ConnLog.info(TAG, "Thre is no any session connected with the same device id, I will doKeyParams");
                        keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                    }
                } else if (connectionSession.isBetween1022And1024()) {
                    ConnLog.info(TAG, "version is between 1.0.2.22 and 1.0.2.24");
                    keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                } else {
                    // Newer peers reuse the existing session only when both sides are ready and
                    // the session ids match. Otherwise agreement runs, and it counts as done only
                    // if the resulting session is ready and its id equals the one the client sent.
                    if (localReadyForSC && remoteReadyForSC
                            && null != localDeviceSessionD
                            && TextUtils.equals(localDeviceSessionD, deviceSessionD)) {
                        keyAgreementDone = true;
                        ConnLog.info(TAG, "server no need to doKeyAgreement");
                    } else {
                        keyAgreementDone = connectionSession.performKeyAgreement(remoteKeyParams);
                        boolean tempReady = connectionSession.getCipherSession().isSessionReady();
                        String tempDeviceSessionId = connectionSession.getCipherSession().getSessionId();
                        ConnLog.info(TAG, "tempReady:" + tempReady + ", deviceSessionId:" + tempDeviceSessionId);
                        if (keyAgreementDone
                                && tempReady
                                && deviceSessionD != null
                                && TextUtils.equals(deviceSessionD, tempDeviceSessionId)) {
                            keyAgreementDone = true;
                        } else {
                            keyAgreementDone = false;
                        }
                    }
                }
                ConnLog.info(TAG,
                        "after doKeyAgreement, localDeviceSessionId:" + localDeviceSessionD
                                + ", localReadyForSC:" + localReadyForSC);
            } catch (Exception e) {
                // Any exception leaves keyAgreementDone false, so the reply below says
                // key_agreement_failed.
                ConnLog.error(TAG, "server do key agreement failed:" + e.toString());
                CipherExceptionManager.getInstance().resetDoAgreementException();
            }
        }
        ConnLog.info(TAG, "keyAgreementDone:" + keyAgreementDone);
        String response = MessageUtils.generateCipherMessageToServer(serviceId, keyAgreementDone ? "success" : "key_agreement_failed").toString();
        byte[] responseData = response.getBytes(StandardCharsets.UTF_8);
        // send cipher info
        if (keyAgreementDone) {
            // On success the session stays open unless the reply write fails. On failure the
            // session is disconnected after the write either way.
            gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                    responseData)
                    .subscribe(
                            () -> {
                                ConnLog.info(TAG, "server send cipher response success");
                            },
                            error -> {
                                ConnLog.info(TAG, "server send cipher response failed:" + error.toString());
                                disconnectSession(serviceId, deviceId);
                            }
                    );

            // The app is asked only when a connect callback exists. Without one, no auth timeout
            // is armed.
            if (connectionSession.getConnectCallback() != null) {
                AuthInfo authInfo = new AuthInfo();
                authInfo.setDeviceName(connectInfo.getDeviceName());
                authInfo.setProductModel(connectInfo.getProductModel());
                authInfo.setIncomingConnection(true);
                authInfo.setServiceId(serviceId);
                authInfo.setDeviceType(connectInfo.getDeviceType());
                authInfo.setDeviceId(deviceId);
                authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
                authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                authInfo.setSelfNickName(OpenIdUtils.getUserName());
                authInfo.setVersion(connectInfo.getVersion());
                authInfo.setRemoteAvatarUrl(connectInfo.getAvatarUrl());
                String openId = connectInfo.getSelfOpenId();
                String selfOpenId = OpenIdUtils.getOpenId();
                boolean isSameOpenId = !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(selfOpenId) && openId.equals(selfOpenId);
                authInfo.setSameOpenId(isSameOpenId);
                try {
                    ConnLog.info(TAG, "handleCipherRequestMessageAsServer enter:");
                    ConnLog.info(TAG, "gatt server postTimeOutTask");
                    // The timeout is armed before the app is asked, as in skipServerSecurity.
                    scheduleAuthTimeout(deviceId, serviceId, connectInfo.getTimeOut());
                    ConnLog.info(TAG, "onConnectionRequest call start");
                    connectionSession.getConnectCallback().onConnectionRequest(deviceId,
                            com.vivo.connbase.util.JsonUtils.toJson(authInfo));
                    ConnLog.info(TAG, "onConnectionRequest call end");
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                }
            }
        } else {
            gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, responseData)
                .subscribe(
                    () -> {
                        ConnLog.info(TAG, "server send cipher response success");
                        disconnectSession(serviceId, deviceId);
                    },
                    error -> {
                        ConnLog.info(TAG, "server send cipher response failed:" + error.toString());
                        disconnectSession(serviceId, deviceId);
                    }
                );
        }
    }

    /**
     * Client handler for the server's cipher verdict. Success arms the auth timeout and hands
     * connectRequest to the app. key_agreement_failed reports 225 to the app and listener. Any
     * other status is ignored.
     */
    private void handleCipherMessageAsClient(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String status = jsonObject.getString("cipherMessage");
            String serviceId = jsonObject.getString("service_id");
            String deviceId = jsonObject.getString("device_id");
            String avatarUrl = jsonObject.optString("avatar_url", null);
            String openId = jsonObject.optString("self_open_id");
            String selfOpenId = OpenIdUtils.getOpenId();
            ConnectionSession connectionSession = connectionManager.openSession(deviceId, serviceId);
            ConnLog.info(TAG, "connectionSession:" + connectionSession);
            if (connectionSession != null) {
                // ignore other status: get_device_session_failed
                ConnLog.info(TAG, "status:" + status);
                if (TextUtils.equals(status, "success")) {
                    ConnLog.info(TAG, "gatt client postTimeOutTask");
                    scheduleAuthTimeout(deviceId, serviceId, connectionSession.getConnectOptions().getAcceptTimeout());
                    connectRequest.setRemoteAvatarUrl(avatarUrl);
                    boolean isSameOpenId =
                            !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(selfOpenId)
                                    && openId.equals(selfOpenId);
                    connectRequest.setSameOpenId(isSameOpenId);
                    // A device in the capability cache overrides the open-id comparison with its
                    // stored value.
                    if (App.getInstance()
                            .getCapabilityHelper()
                            .containsId(connectionSession.getDeviceId())) {
                        boolean isSameSceneInfo = App.getInstance()
                                .getCapabilityHelper()
                                .getDevice(connectionSession.getDeviceId())
                                .isSameOpenId();
                        connectRequest.setSameOpenId(isSameSceneInfo);
                        ConnLog.error(TAG, "handleResponseMessage setSameOpenId:"
                                + App.getInstance()
                                .getCapabilityHelper()
                                .getDevice(connectionSession.getDeviceId())
                                .isSameOpenId());
                    }
                    String arg;
                    try {
                        arg = com.vivo.connbase.util.JsonUtils.toJson(connectRequest);
                        ConnLog.info(TAG, "client call onConnectionRequest start:" + arg);
                        connectionSession.getConnectCallback().onConnectionRequest(deviceId,
                                com.vivo.connbase.util.JsonUtils.toJson(connectRequest));
                        ConnLog.info(TAG, "client call onConnectionRequest end");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                    }
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } else if (TextUtils.equals(status, "key_agreement_failed")) {
                    ConnectionResult connectionResult =
                            new ConnectionResult(225);
                    connectionResult.setServiceId(serviceId);
                    connectionResult.setDeviceId(deviceId);
                    try {
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult start:"
                                + com.vivo.connbase.util.JsonUtils.toJson(connectionResult));
                        connectionSession.getConnectCallback().onConnectionResult(deviceId,
                                com.vivo.connbase.util.JsonUtils.toJson(connectionResult));
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult end");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult error:" + e.toString());
                    }
                    if (listener != null) {
                        listener.onConnectFinished(225);
                    }
                }
            }

        } catch (JSONException e) {
            ConnLog.error(TAG, "client parse cipher message failed:" + e.toString());
        }
    }

    /**
     * Answers a state query with two flags: whether any connected session with data amount 1
     * belongs to the querying device, and whether one belongs to another device. Example: one
     * connected large session with device B, queried by A, gives p2p_connect_specific false and
     * p2p_connect_other true. A parse error leaves an empty object, which is still sent.
     */
    private JSONObject buildConnStateResponse(String message) {
        ConnLog.info(TAG, "handleQueryConnStateMessage");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject2 = new JSONObject(message);
            String clientDeviceId = jsonObject2.getString("device_id");
            String clientService = jsonObject2.getString("service_id");
            boolean p2pConnectWithSpecDevice = false;
            boolean p2pConnectWithOtherDevice = false;
            Iterator<ConnectionSession> itor = connectionManager.listSessions().iterator();
            while (itor.hasNext()) {
                ConnectionSession connectionSession = itor.next();
                if (connectionManager.isStateConnected(connectionSession.getConnectionState())
                        && connectionSession.getDataAmount() == 1) {
                    if (TextUtils.equals(clientDeviceId, connectionSession.getDeviceId())) {
                        p2pConnectWithSpecDevice = true;
                    } else {
                        p2pConnectWithOtherDevice = true;
                    }
                }
            }
            ConnLog.info(TAG,
                    "p2pConnectWithSpecDevice=" + p2pConnectWithSpecDevice
                            + "p2pConnectWithOtherDevice=" + p2pConnectWithOtherDevice);
            jsonObject.put("reConnState", "reConnState");
            jsonObject.put("device_id", App.getInstance().getDeviceId_2());
            jsonObject.put("service_id", clientService);
            jsonObject.put("p2p_connect_specific", p2pConnectWithSpecDevice);
            jsonObject.put("p2p_connect_other", p2pConnectWithOtherDevice);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleQueryConnStateMessage error:" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Builds a cipher message that carries the local device id and avatar URL. A put error is
     * logged and leaves a partial object.
     */
    private JSONObject buildCipherMessage(String serviceId, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cipherMessage", message);
            jsonObject.put("service_id", serviceId);
            jsonObject.put("device_id", App.getInstance().getDeviceId_2());
            jsonObject.put("avatar_url", OpenIdUtils.getAvatarUrl());
        } catch (JSONException e) {
            ConnLog.info(TAG, "generateCipherMessage2Server error:" + e.toString());
        }
        return jsonObject;
    }

    /**
     * When the peer's P2P connect failed, reports 222 to the app and the listener, provided the
     * session is known and has a connect callback.
     */
    private void handleRemoteP2pConnectFail(String response) {
        ConnLog.info(TAG, "handleRemoteP2pConnectFailMessage");
        String serviceId = null;
        String deviceId = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            serviceId = jsonObject.getString("service_id");
            deviceId = jsonObject.getString("device_id");
            ConnLog.info(TAG, "serviceId=" + serviceId + ", deviceId=" + deviceId);
            if (connectionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession connectionSession =
                        connectionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG,
                        "session.getConnectCallback() is null:"
                                + (connectionSession.getConnectCallback() == null));
                if (connectionSession.getConnectCallback() != null) {
                    ConnLog.info(TAG, "connection state=" + connectionSession.getConnectionState());
                    ConnectionResult connectionResult =
                            new ConnectionResult(222);
                    connectionResult.setDeviceId(deviceId);
                    connectionResult.setServiceId(serviceId);
                    String arg;
                    try {
                        arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                        connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                        ConnLog.info(TAG, "onConnectionResult called.");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                    }
                    if (listener != null) {
                        listener.onConnectFinished(connectionResult.getStatus());
                    }
                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" + e.toString());
        }
    }

    /**
     * Same value as serviceUuid. handleDisconnect, updateSessionState and cancelChannel address
     * the service through this name.
     */
    private static final UUID SERVICE_UUID =
            UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    /**
     * Same value as CIPHER_CHARACTERISTIC_UUID.
     */
    private static final UUID CHARACTERISTIC_UUID =
            UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    /**
     * Set to true by handleDisconnect after each disconnect it handles.
     */
    private final AtomicBoolean disconnectHandled = new AtomicBoolean(false);
    private Disposable timer;

    /**
     * Receives P2P group credentials. When switch_wifi is true, the Wi-Fi configuration in the
     * message is added 4 s later on the background handler. The session's switch callback is then
     * asked to join as client with the ssid, psk and frequency.
     */
    private void handleLayerSwitchMessage(String json, String iden) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String ss = jsonObject.getString("ssid");
            String psk = jsonObject.getString("psk");
            int freq = jsonObject.getInt("frequency");
            String sd = jsonObject.getString("service_id");
            boolean needSwitchWiFi = jsonObject.getBoolean("switch_wifi");
            if (needSwitchWiFi) {
                WifiConfiguration wifiConfiguration = WifiConfigUtils.parseWifiConfiguration(json);
                if (wifiConfiguration != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiUtils.addWifiNetwork((WifiManager)context.getSystemService(Context.WIFI_SERVICE), wifiConfiguration);
                        }
                    }, 4000L);
                }
            }

            ConnectionSession cs = connectionManager.openSession(iden, sd);
            ConnLog.info(TAG, "session is null:" + (cs == null));
            if (cs != null) {
                connectionManager.setSessionKey(iden, sd);
                cs.getSwitchLayerCallback().requestSwitchClient(ss, psk, freq);
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleLayerSwitchMessage:" + e.toString());
        }
    }

    /**
     * A session in state 8 hears 219 through onTransferLayerSwitched with data amount 1. Any other
     * state gets 219 as a connection result, and the listener gets the result's error code.
     */
    private void handleRemoteWifiDisableMessage(String msg) {
        ConnLog.info(TAG, "handleRemoteWifiDisableMessage");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sd = jsonObject.getString("service_id");
            String dd = jsonObject.getString("device_id");
            ConnLog.info(TAG, "sd=" + sd + ", dd=" + dd);

            if (connectionManager.isSamePeer(dd, sd)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession session = connectionManager.openSession(dd, sd);
                ConnLog.info(TAG, "session.getConnectCallback() is null:" + (session.getConnectCallback() == null));
                if (session.getConnectCallback() != null) {
                    ConnLog.info(TAG, "connection state=" + session.getConnectionState());
                    if (8 == session.getConnectionState()) {
                        ConnectionStatus status = new ConnectionStatus();
                        status.setStatus(219);
                        status.setDataAmount(1);
                        status.setDeviceId(dd);
                        status.setServiceId(sd);
                        try {
                            String transferResult = JsonUtils.toJson(status);
                            session.getConnectCallback().onTransferLayerSwitched(dd, transferResult);
                            ConnLog.info(TAG, "onTransferLayerSwitched called.");
                        } catch (RemoteException | NullPointerException e) {
                            ConnLog.error(TAG, "onTransferLayerSwitched error:" + e.toString());
                        }
                    } else {
                        ConnectionResult result = new ConnectionResult(219);
                        result.setDeviceId(dd);
                        result.setServiceId(sd);
                        try {
                            session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(result));
                            ConnLog.info(TAG, "onConnectionResult called.");
                        } catch (RemoteException | NullPointerException e) {
                            ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                        }
                        if (this.listener != null) {
                            this.listener.onConnectFinished(result.getErrorCode());
                        }
                    }

                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" + e.toString());
        }
    }

    /**
     * Full disconnect. It closes the client gatt if one is recorded and sends a disconnect message
     * from the server if a device is recorded. It calls onDisconnect only for connected states,
     * updates the channel state and posts MarkerEvent, so onGattServerStopRequest can release the
     * server. The event is posted even when no session exists.
     */
    private void handleDisconnect(String dd, String sd) {
        ConnLog.info(TAG, "handlerDisconnect,dd:" + dd + ", sd:" + sd);
        ConnectionSession session = connectionManager.openSession(dd, sd);
        ConnLog.info(TAG, "connectionSession:" + session);
        if (session != null) {
            ConnectedDeviceInfo deviceInfo = connectionManager.getResult(0, dd);
            ConnLog.info(TAG, "deviceInfo:" + deviceInfo);
            if (deviceInfo != null) {
                // The two roles are handled separately; a link with both a gatt and a device gets
                // both.
                if (deviceInfo.getGatt() != null) {
                    ConnLog.info(TAG, "gatt client disconnect start");
                    gattClient.disconnect(deviceInfo.getGatt())
                            .subscribe(() -> ConnLog.info(TAG, "gatt client disconnect success"), e -> ConnLog.info(TAG, "gatt client disconnect error:" + e.toString()));
                }

                if (deviceInfo.getDevice() != null) {
                    ConnLog.info(TAG, "gatt server handlerDisconnect start");
                    gattServer.writeCharacteristic(deviceInfo.getDevice(), SERVICE_UUID, CHARACTERISTIC_UUID,
                            MessageUtils.generateDisconnectMessage(sd, App.getInstance().getDeviceId_2()).toString().getBytes(StandardCharsets.UTF_8))
                            .subscribe(() -> ConnLog.info(TAG, "gatt server send disconnectMessage success"),
                                    e -> ConnLog.error(TAG, "gatt server send disconnectMessage error:" + e.toString()));
                }
            }
            if (connectionManager.isStateConnected(session.getConnectionState())) {
                try {
                    ConnLog.info(TAG, "asServer:" + session.isAsServer() + ", connectionCallback="
                            + connectionManager.findCallback(sd));
                    // The server role uses the callback registered for the service, and the client
                    // role the session's own callback.
                    if (session.isAsServer()  && connectionManager.findCallback(sd) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectionManager.findCallback(sd).onDisconnect(dd, sd, 0);
                    } else if (session.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        session.getConnectCallback().onDisconnect(dd, sd, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerDisconnect:" + e.getMessage());
                }
            }
            // The channel state is updated whether or not the app was told.
            connectionManager.notifyStateChanged(0, dd, sd, session.isAsServer());
        }
        ConnLog.info(TAG, "disconnect end and post StopGattServerEvent");
        disconnectHandled.set(true);
        EventBus.getDefault().post(new MarkerEvent());
    }

    /**
     * Turns a reCo reply into a CheckSessionResult for the callback registered under the service
     * id. Example: specific false with others true gives channel state 1, and specific true gives
     * -1 whatever the other flag says.
     */
    private void handleResponseConnectionState(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String dd = jsonObject.getString("device_id");
            String sd = jsonObject.getString("service_id");
            boolean p2pConnectWithSpec = jsonObject.getBoolean("p2p_connect_specific");
            boolean p2pConnectWithOthers = jsonObject.getBoolean("p2p_connect_other");
            ConnLog.info(TAG, " remotedd=" + dd +
                    ", sd=" + sd + "p2pConnectWithSpec=" + p2pConnectWithSpec +
                    ", p2pConnectWithOthers=" + p2pConnectWithOthers);
            int p2pChannelState = -1;
            // 1 only when the remote's P2P is connected to other devices but not to the requested one
            if (!p2pConnectWithSpec && p2pConnectWithOthers) {
                p2pChannelState = 1;
            }
            ConnLog.info(TAG, "p2pChannelState=" + p2pChannelState);
            CheckSessionResult checkSessionResult = new CheckSessionResult.CheckSessionResultBuilder()
                    .withSelfDeviceId(App.getInstance().getDeviceId_2())
                    .withQueryDeviceId(dd)
                    .withServiceId(sd)
                    .withP2pChannelState(p2pChannelState)
                    .build();
            ICheckSessionCallback sessionCallback = connectionManager.getCheckCallback(sd);
            if (sessionCallback != null) {
                ConnLog.info(TAG, "callback is not null for " + checkSessionResult.getServiceId());
                sessionCallback.onSessionChecked(dd, JsonUtils.toJson(checkSessionResult));
            }
        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseConnectionState error:" + e.toString());
        }
    }

    /**
     * Soft disconnect. It notifies the app as handleDisconnect does, but sends nothing and leaves
     * the GATT link open, then calls connectDevice for the pair.
     */
    private void handleFakeDisconnect(String dd, String sd) {
        ConnLog.info(TAG, "handlerFakeDisconnect,dd:" + dd + ", sd:" + sd);
        ConnectionSession session = connectionManager.openSession(dd, sd);
        ConnLog.info(TAG, "connectionSession is null:" + (session == null));
        if (session != null) {
            ConnLog.info(TAG, "connectionSession.getConnectionState():" + session.getConnectionState());
            if (connectionManager.isStateConnected(session.getConnectionState())) {
                try {
                    ConnLog.info(TAG, "isAsServer:" + session.isAsServer() + ", connectionCallback:"
                            + connectionManager.findCallback(sd));
                    if (session.isAsServer()  && connectionManager.findCallback(sd) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectionManager.findCallback(sd).onDisconnect(dd, sd, 0);
                    } else if (session.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        session.getConnectCallback().onDisconnect(dd, sd, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerFakeDisconnect:" + e.getMessage());
                }
            }
            connectionManager.connectDevice(dd, sd);
        }
    }

    /**
     * Sends a fake-disconnect message to the peer, in whichever role holds the link; the peer runs
     * handleFakeDisconnectMessage. Without a recorded link nothing is sent.
     */
    private void notifyDisconnectOnOtherSide(String deviceId, String serviceId) {
        ConnectedDeviceInfo connectedDeviceInfo = this.connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo != null) {
            if (connectedDeviceInfo.isServer()) {
                this.gattServer.writeCharacteristic(
                        connectedDeviceInfo.getDevice(),
                        serviceUuid,
                        CIPHER_CHARACTERISTIC_UUID,
                        MessageUtils.generateFakeDisconnectMessage(
                                serviceId, App.getInstance().getDeviceId_2())
                                .toString().getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> {
                        }, throwable ->
                                ConnLog.warn(TAG, "notifyDisconnectOnOtherSide error:"
                                        + throwable.getMessage()));
            } else {
                this.gattClient.writeCharacteristic(
                        connectedDeviceInfo.getGatt(),
                        CLIENT_WRITE_UUID, MessageUtils.generateFakeDisconnectMessage(
                                serviceId, App.getInstance().getDeviceId_2())
                                .toString().getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> {
                        }, throwable ->
                                ConnLog.warn(TAG, "notifyDisconnectOnOtherSide error:"
                                        + throwable.getMessage()));
            }
        }
    }

    /**
     * Sets disconnect type 2 on a known session. Messages about unknown peers are logged and
     * dropped.
     */
    private void setDisconnectType(String jsonStr) {
        ConnLog.info(TAG, "handleSetDisconnectType message=" + jsonStr);
        try {
            JSONObject object = new JSONObject(jsonStr);
            String deviceId = object.getString("device_id");
            String serviceId = object.getString("service_id");
            if (!connectionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.error(TAG, "connect session for " + deviceId + " and " + serviceId
                        + " is null.");
                return;
            }
            ConnectionSession connectionSession = this.connectionManager.openSession(deviceId,
                    serviceId);
            if (connectionSession == null) {
                ConnLog.info(TAG, "handleSetDisconnectType:ConnectionSession is null");
                return;
            }
            connectionSession.setDisconnectType(2);
            ConnLog.info(TAG, "set disconect type small");
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSetDisconnectType error:" + e.toString());
        }
    }

    /**
     * Cancels the pending timeout but leaves its entry in timeOutTasks.
     */
    private void removeTimeoutTask(String deviceId, String serviceId) {
        ConnLog.info(TAG, "removeTimeOutTask");
        AuthTimeoutTask runnable = this.timeOutTasks.get(deviceId + serviceId);
        if (runnable != null) {
            ConnLog.info(TAG, "remove timeOutRunnable:" + runnable);
            this.handler.removeCallbacks(runnable);
        }
    }

    /**
     * Passes a peer's simulated advertisement to the matching discovery sessions as a ScanInfo.
     * Messages about this device, or about devices whose MAC is not cached, are dropped.
     * Account-checked sessions get it only when the sender's open id equals the local one.
     */
    private void simulateAdvertise(String jsonStr) {
        try {
            ConnLog.info(TAG, "handleSimulationAdvertise..");
            JSONObject object = new JSONObject(jsonStr);
            boolean isCustomized = object.getBoolean("is_customized");
            String deviceId = object.getString("device_id");
            String serviceId = object.getString("service_id");
            byte[] customizedData = null;
            if (isCustomized) {
                customizedData = (byte[]) object.opt("customized");
            }
            String selfOpenId = object.getString("self_open_id");
            String username = object.getString("username");
            int deviceType = object.getInt("device_type");
            String deviceName = object.getString("device_name");
            String fakeServiceId = object.getString("fake_service_id");

            if (TextUtils.equals(deviceId, App.getInstance().getDeviceId_2())) {
                ConnLog.error(TAG, "handleSimulationAdvertise: same deviceId");
                return;
            }
            String macAddress = App.getInstance().getCapabilityHelper().getMac(deviceId);
            if (TextUtils.isEmpty(macAddress)) {
                ConnLog.error(TAG, "handleSimulationAdvertise: macAddress is null");
                return;
            }

            boolean isSameOpenId = false;
            String openid = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            // A null id on either side means not the same account.
            if (openid != null && selfOpenId != null && openid.equals(selfOpenId)) {
                isSameOpenId = true;
            }
            ScanInfo serviceInfo = new ScanInfo.ScanInfoBuilder().serviceId(serviceId)
                    .deviceType(deviceType).deviceName(deviceName).openId(selfOpenId)
                    .macAddress(macAddress).deviceId(deviceId).account(username)
                    .customizedData(customizedData).sameOpenId(isSameOpenId).selfAvatarUrl(OpenIdUtils.getAvatarUrl())
                    .selfNickName(OpenIdUtils.getUserName()).build();
            for (DiscoverySession service : services) {
                if (TextUtils.equals(service.getServiceId(), serviceId)) {
                    ScanOptions options = service.getScanOptions();
                    // Account-checked services only see devices of the same account
                    if (options == null || !options.isCheckAccount() || isSameOpenId) {
                        service.notifyOnFound(serviceInfo);
                        ConnLog.info(TAG, "handleSimulationAdvertise:notifyService = " +
                                serviceInfo.toString());
                    }
                }
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSimulationAdvertise：" + e.toString());
        }
    }

    /**
     * Server handler for aSki. The client found its cipher session reusable, so the server goes
     * straight to arming the auth timeout and asking the app to accept, using the parameters the
     * client sent.
     */
    private void skipSecMessage(String jsonStr) {
        ConnLog.info(TAG, "handleSkipSecMessage");
        try {
            ConnectParams params = JsonUtils.toConnectParams(jsonStr);
            String serviceId = params.getServiceId();
            String deviceId = params.getDeviceId();
            ConnLog.info(TAG, "sd:" + serviceId + ", dd:" + deviceId);
            ConnectionSession session = this.connectionManager.openSession(deviceId, serviceId);
            if (session != null) {
                if (session.getConnectCallback() != null) {
                    AuthInfo authInfo = new AuthInfo();
                    authInfo.setAuthToken(params.getPinCode());
                    authInfo.setDeviceName(params.getDeviceName());
                    authInfo.setIncomingConnection(true);
                    authInfo.setServiceId(serviceId);
                    authInfo.setNeedWakeUp(params.isWakeUp());
                    authInfo.setDeviceId(deviceId);
                    authInfo.setSelfOpenId(OpenIdUtils.getOpenId());
                    authInfo.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
                    authInfo.setSelfNickName(OpenIdUtils.getUserName());
                    authInfo.setExtraInfo(params.getExtraInfo());
                    authInfo.setRemoteAvatarUrl(params.getAvatarUrl());
                    String remoteOpenId = params.getSelfOpenId();
                    String selfOpenId = OpenIdUtils.getOpenId();
                    authInfo.setSameOpenId(!TextUtils.isEmpty(remoteOpenId)
                            && !TextUtils.isEmpty(selfOpenId)
                            && remoteOpenId.equals(selfOpenId));
                    try {
                        ConnLog.info(TAG, "notifyConnectRequestAsServer enter:");
                        ConnLog.info(TAG, "gatt server postTimeOutTask");
                        scheduleAuthTimeout(deviceId, serviceId, params.getTimeOut());
                        ConnLog.info(TAG, "onConnectionRequest call start");
                        session.getConnectCallback().onConnectionRequest(deviceId, JsonUtils.toJson(authInfo));
                        ConnLog.info(TAG, "onConnectionRequest call end");
                        if (session.getConnectionState() == 1) {
                            session.setConnectionState(2);
                        }
                    } catch (RemoteException e) {
                        ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                    } catch (NullPointerException e) {
                        ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                    }
                }
            } else {
                ConnLog.warn(TAG, "connectionSession is null.");
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "handleSkipSecMessage error:" + e.toString());
        }
    }

    /**
     * Client handler for serv. The peer already holds the link as server and asks this side to
     * send the request, so a client-role session is created and connectToDevice runs over the
     * existing link. The device name passed is the local Build.MODEL.
     */
    private void handleConnMessageFromServer(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String deviceId = object.getString("serverConn");
            String connOptStr = object.getString("conn_opt");
            String packageName = object.getString("package");
            ConnectOptions connOpts = JsonUtils.toConnectOptions(connOptStr);
            String serviceId = connOpts.getServiceId();
            String remoteDeviceName = Build.MODEL;
            ConnectionSession session = this.connectionManager.createSession(serviceId, -1, remoteDeviceName, deviceId, false, 1, connOpts.getDataAmount(), connOpts, this.connectionManager.findCallback(serviceId));
            session.setChannel(0);
            session.setPackageName(packageName);
            ConnectedDeviceInfo result = this.connectionManager.getResult(0, deviceId);
            if (result != null) {
                ConnLog.info(TAG, "handlerConnMessageFromServer enter.");
                connectToDevice(remoteDeviceName, deviceId, connOpts, result);
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    /**
     * Reads the service and device ids and runs the soft disconnect for that pair.
     */
    private void handleFakeDisconnectMessage(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String serviceId = object.getString("service_id");
            handleFakeDisconnect(object.getString("device_id"), serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handlerFakeDisconnectMessage:" + e.getMessage());
        }
    }

    /**
     * Asks a short-connect server to drop the link, and forgets the gatt once the write succeeds.
     * Without a stored gatt it does nothing.
     */
    private void requestShortDisconnect(String remoteDeviceId) {
        ConnLog.info(TAG, "requestForDisShortConnect rd=" + remoteDeviceId);
        BluetoothGatt gatt = this.bluetoothRegistry.getGatt(remoteDeviceId);
        if (gatt == null) {
            ConnLog.warn(TAG, "gatt is null for " + remoteDeviceId + ", skip requestForDisShortConnect");
            return;
        }
        this.gattClient.writeCharacteristic(gatt, CLIENT_WRITE_UUID, MessageUtils.generateDisShortConnectMessage(
                App.getInstance().getDeviceId_2()).toString().getBytes(StandardCharsets.UTF_8))
                .subscribe(() -> {
                    ConnLog.info(TAG, "write disShortConnect request success for " + remoteDeviceId);
                    BluetoothRegistry bluetoothRegistry = LeDiscoveryUseCaseImpl.this.bluetoothRegistry;
                    bluetoothRegistry.removeGatt(remoteDeviceId);
                }, throwable -> ConnLog.warn(TAG, "requestForDisShortConnect error:" + throwable.getMessage()));
    }

    /**
     * True when any session with data amount 1, in any state, belongs to a different device.
     */
    private boolean hasOtherActiveConnection(String deviceId) {
        for (ConnectionSession targetSession : this.connectionManager.listSessions()) {
            if (targetSession.getDataAmount() == 1 && !TextUtils.equals(deviceId, targetSession.getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared session list, whatever scanMode is passed.
     */
    @Override
    public List<DiscoverySession> getDiscoverySessions(int scanMode) {
        return services;
    }

    /**
     * Restarts advertising in combined mode for every pending session; the results are ignored.
     */
    @Override
    public void release() {
        ConnLog.info(TAG, "restartAdvertising");
        AdvertiseManager advertiseManager = App.getInstance().getAdvertiser();
        if (advertiseManager != null && advertiseManager.getPendingSessions() != null && advertiseManager.getPendingSessions().size() > 0) {
            startAdvertisingOnAllChannels(advertiseManager.getPendingSessions(), new DiscoveryEngine.ResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            }, 2);
        } else {
            ConnLog.info(TAG, "no Advertising when restart");
        }
    }

    /**
     * Stops an advertising set supplied by the caller and logs the result.
     */
    @Override
    public void stopBleAdvertising(AdvertiseCallback callback) {
        ConnLog.info(TAG, "stopOriginalAdvertising callback:" + callback);
        this.advertiseController.stopAdvertising(callback).subscribe(() ->
                ConnLog.info(TAG, "stopOriginalAdvertising success."),
                throwable -> ConnLog.error(TAG,
                        "stopOriginalAdvertising error:" + throwable.toString()));
    }

    /**
     * Starts advertising with settings and data built by the caller, bypassing the session-based
     * layouts above.
     */
    @Override
    public void startBleAdvertisingWithData(AdvertiseSettings settings,
                                         AdvertiseData deviceCache,
                                         AdvertiseData scanResponse, AdvertiseCallback callback) {
        ConnLog.info(TAG, "startOriginalAdvertising");
        this.advertiseController.startAdvertising(settings, deviceCache, scanResponse, callback)
                .subscribe(() -> ConnLog.info(TAG, "startOriginalAdvertising completed"),
                        throwable -> ConnLog.error(TAG, "startOriginalAdvertising error:" + throwable.toString()));
    }

    /**
     * Public scan entry. It resolves the mode from the sessions. When the mode rises above
     * lastScanMode, or stays at 2, it stops the current scan and arms the 30 s fallback before
     * starting. Example: last mode 0 and resolved mode 2 give a low-latency scan that falls back
     * to mode 0 after 30 s. A lower mode while scanning changes nothing.
     */
    @Override
    public void startScan(DiscoveryEngine.ResultCallback callback) {
        int scanMode = resolveScanMode();
        ConnLog.info(TAG, "startScan:" + scanning + " scanMode:" + scanMode);
        // A higher scan mode, or a repeated mode 2, runs for a limited time before falling back
        if (scanMode > lastScanMode) {
            stopScan();
            handler.postDelayed(scanTimeoutTask, 30000L);
        } else if (scanMode == lastScanMode && scanMode == 2) {
            stopScan();
            handler.postDelayed(scanTimeoutTask, 30000L);
        }
        startScan(callback, scanMode);
    }

    @Override
    public void registerStatusCallback(DiscoveryEngine.StatusCallback listener) {
        this.listener = listener;
    }

    /**
     * Sends an app payload over BLE. It encrypts with the session cipher, wraps the result in
     * TransferData and sends it by server notify on SERVER_PAYLOAD_UUID or client write on
     * CLIENT_PAYLOAD_UUID. Status 0 reports success with the plain length, 302 a failed send and
     * 311 a failed encryption; 311 also drops the cipher session and posts StringEvent code 2.
     */
    @Override
    public void dispatchRequest(Payload payload) {
        ConnLog.info(TAG, "sendPayload payload dd=" + payload.getTargetId() + ", sd=" + payload.getServiceId());
        byte[] bytes = payload.asBytes();
        if (bytes == null || bytes.length == 0) {
            ConnLog.warn(TAG, "bytes is empty.");
            return;
        }
        String deviceId = payload.getTargetId();
        String serviceId = payload.getServiceId();
        ConnLog.info(TAG, "payload sd=" + serviceId + ", dd=" + deviceId);
        ConnectionSession connectionSession = this.connectionManager.openSession(deviceId, serviceId);
        ConnLog.debug(TAG, "connectionSession = " +
                connectionSession);
        ConnectedDeviceInfo connectedDeviceInfo = this.connectionManager.getResult(0, deviceId);
        if (connectedDeviceInfo == null) {
            ConnLog.error(TAG, "sendPayload failed connectedDeviceInfo is null." + deviceId);
            return;
        }
        byte[] tmp;
        try {
            tmp = connectionSession.encrypt(bytes);
            ConnLog.info(TAG, "origin content:" + bytes.length + ", encrypted data:" + tmp.length);
        } catch (Exception e) {
            ConnLog.error(TAG, "encrypt error:" + e.toString());
            PayloadTransferUpdate info = new PayloadTransferUpdate.Builder().setStatus(311)
                    .setTotalBytes(bytes.length)
                    .setBytesTransferred(0L).setPayloadId(payload.getId()).setExtraInfo(payload.getServiceId()).build();
            try {
                String jsonStr = JsonUtils.toJson(info);
                connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                ConnLog.info(TAG, "encrypt failed, onPayloadTransferUpdate called.");
            } catch (RemoteException e2) {
                ConnLog.error(TAG, "call onPayloadTransferUpdate failed:" + e.getMessage());
            }
            connectionSession.removeCipherSession();
            EventBus eventBus = EventBus.getDefault();
            eventBus.post(new StringEvent(2, connectionSession.getDeviceId()));
            return;
        }
        ConnLog.debug(TAG, "after encrypt, len=" + tmp.length);
        // The service id fills both service fields of the TransferData, and the payload id rides
        // along for the receiver.
        byte[] data = MessageUtils.generateTransferData(App.getInstance().getDeviceId_2(),
                serviceId, payload.getServiceId(), tmp, payload.getId())
                .toByteArray();
        if (connectionSession.isAsServer()) {
            ConnLog.info(TAG, "send payload as server");
            this.gattServer
                    .writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid,
                            SERVER_PAYLOAD_UUID, data)
                    .subscribe(new io.reactivex.rxjava3.core.CompletableObserver() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                        }

                        @Override
                        public void onComplete() {
                            ConnLog.error(TAG, "BLE server sendBytes success");
                            ConnLog.info(TAG, "connectionSession.getPayloadCallback() is null:" +
                                    (connectionSession.getPayloadCallback() == null));
                            if (connectionSession.getPayloadCallback() != null) {
                                PayloadTransferUpdate info = new PayloadTransferUpdate.Builder().setStatus(0)
                                        .setTotalBytes(bytes.length)
                                        .setBytesTransferred((long) bytes.length)
                                        .setPayloadId(payload.getId()).setExtraInfo(payload.getServiceId()).build();
                                try {
                                    ConnLog.info(TAG, "onPayloadTransferUpdate call start.");
                                    connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(info));
                                    ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                                } catch (RemoteException e) {
                                    ConnLog.error(TAG, "Ble server onPayloadTransferUpdate failed:" + e.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            ConnLog.error(TAG, "BLE server sendBytes failed. error:" + e.getMessage());
                            PayloadTransferUpdate info = new PayloadTransferUpdate.Builder().setStatus(302)
                                    .setTotalBytes(bytes.length)
                                    .setBytesTransferred(0L)
                                    .setPayloadId(payload.getId()).setExtraInfo(payload.getServiceId()).build();
                            try {
                                String jsonStr = JsonUtils.toJson(info);
                                connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                                ConnLog.info(TAG, "onError, onPayloadTransferUpdate called.");
                            } catch (RemoteException e2) {
                                ConnLog.error(TAG, "Ble server onPayloadTransferUpdate failed:" + e.getMessage());
                            }
                        }
                    });
        } else {
            this.gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(),
                    CLIENT_PAYLOAD_UUID, data).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        ConnLog.info(TAG, "BLE client sendBytes success,connectStatus = " + connectionSession.getConnectionState());
                        ConnLog.info(TAG, "connectionSession.getPayloadCallback() is null:" +
                                (connectionSession.getPayloadCallback() == null));
                        if (connectionSession.getPayloadCallback() != null) {
                            PayloadTransferUpdate info = new PayloadTransferUpdate.Builder().setStatus(0)
                                    .setTotalBytes(bytes.length)
                                    .setBytesTransferred((long) bytes.length)
                                    .setPayloadId(payload.getId()).setExtraInfo(payload.getServiceId()).build();
                            ConnLog.info(TAG, "onPayloadTransferUpdate call start.");
                            connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), JsonUtils.toJson(info));
                            ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                        }
                    }, throwable -> {
                        ConnLog.error(TAG, "BLE client sendBytes failed. error:" + throwable.getMessage());
                        PayloadTransferUpdate info = new PayloadTransferUpdate.Builder().setStatus(302)
                                .setTotalBytes(bytes.length)
                                .setBytesTransferred(0L)
                                .setPayloadId(payload.getId()).setExtraInfo(payload.getServiceId()).build();
                        String jsonStr = JsonUtils.toJson(info);
                        connectionSession.getPayloadCallback().onPayloadTransferUpdate(connectionSession.getDeviceId(), jsonStr);
                        ConnLog.info(TAG, "onPayloadTransferUpdate called.");
                    });
        }
    }

	/**
	 * Starts an outgoing connection. If a link is already recorded, a server-role link sends serv
	 * so the peer starts the request, and a client-role link sends the request itself. Otherwise
	 * it connects to the cached MAC, records the client link, starts the notification dispatcher,
	 * enables both notifications and writes the request, in that order. Errors go through
	 * buildErrorResult and end in handleDisconnect.
	 */
	@Override
	public void initiateConnection(String deviceName, String deviceId, String connectOptions) {
		ConnLog.info("LeDiscoveryUseCaseImpl", "connect: name: " + deviceName+ ", dd: " + deviceId);
		ConnectOptions options = JsonUtils.toConnectOptions(connectOptions);
		ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
		ConnectionSession connSession = connectionManager.openSession(deviceId, options.getServiceId());
		// Set to state 1 before any I/O; later handshake steps advance only from 1.
		connSession.setConnectionState(1);
		ConnLog.info("LeDiscoveryUseCaseImpl", "connectedDeviceInfo:" + connectedDeviceInfo);
		if (connectedDeviceInfo != null) {
			ConnLog.warn("LeDiscoveryUseCaseImpl", "connect: ble already connected.");
			if(connectedDeviceInfo.isServer()){
				gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid,
						CIPHER_CHARACTERISTIC_UUID, MessageUtils.generateServerConnMessage(
								App.getInstance().getDeviceId_2(), connSession.getPackageName(), connectOptions).toString().getBytes(StandardCharsets.UTF_8)
				).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {
					ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for request message from client.");
				}, error -> {
					ConnLog.error("LeDiscoveryUseCaseImpl", "connect: notify change error:" + error.getMessage());
					ConnectionResult result = buildErrorResult("notify change error");
					result.setDeviceId(deviceId);
					result.setServiceId(options.getServiceId());
					if (App.getInstance().getCapabilityHelper().containsId(deviceId)){
						result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
					}
					if (connSession.getConnectCallback() != null){
						connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
					}else {
						ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
					}
				});
				// The connect callback is unregistered right after the serv write is subscribed.
				connectionManager.unregisterCallback(options.getServiceId(), connSession.getConnectCallback());
			}else{
				connectToDevice(deviceName, deviceId, options, connectedDeviceInfo);
			}
			return;
		}
		String address = App.getInstance().getCapabilityHelper().getMac(deviceId);
		ConnLog.info("LeDiscoveryUseCaseImpl", "begin to connect, mac address:" + AddressMasker.maskMacAddress(address));
		gattClient.connect(context, address).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(entry -> {
					ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, assign gatt client.");
					gatt = (BluetoothGatt) entry.getKey();
					ConnectedDeviceInfo connectedDeviceInfo2 = new ConnectedDeviceInfo();
					connectedDeviceInfo2.setGatt(gatt);
					connectedDeviceInfo2.setServer(false);
					connectedDeviceInfo2.setAddress(address);
					// Recorded on channel 0 before the request goes out, so replies and later
					// sends can find the gatt.
					connectionManager.notifyResult(0, deviceId, connectedDeviceInfo2);
					disposable = gattClient.observeNotifications(gatt).subscribe(bundle -> {
						String uuid = bundle.getString("characteristic_uuid");
						if (TextUtils.equals(uuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
							String gattCharValue = new String(bundle.getByteArray("characteristic_value"), StandardCharsets.UTF_8);
							// characters 2 to 6 of a message carry its sub type
							if (gattCharValue.length() < 6) {
								ConnLog.warn("LeDiscoveryUseCaseImpl", "handleMessageFromServer: message too short, length:" + gattCharValue.length());
								return;
							}
							String subType = gattCharValue.substring(2, 6);
							ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromServer:" + gattCharValue + ", sub:" + subType);
							// Each subtype mirrors a server-side message. resp carries the
							// server's answer to the request and starts the client's cipher
							// handling.
							if (TextUtils.equals(subType, "resp")) {
								String pin = UUID.randomUUID().toString().substring(0, 6);
								handleResponseMessage(gattCharValue);
							} else if (TextUtils.equals(subType, "ciph")) {
								handleCipherMessageAsClient(gattCharValue);
							} else if (TextUtils.equals(subType, "stat")) {
								MessageInfo info = MessageUtils.parseAuthMessage(gattCharValue);
								ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote:, isAccepted:" + info.getCode());
								ConnectionSession connSessionForAuth = connectionManager.openSession(info.getTitle(), info.getName());
								boolean tagOpenId = false;
								String sgTag = info.getSummary();
								String selfOpenId = OpenIdUtils.getOpenId();
								ConnLog.info("LeDiscoveryUseCaseImpl","connect tagSelfOpenId " + sgTag+ "--selfOpenId " +selfOpenId);
								if (!TextUtils.isEmpty(sgTag) && !TextUtils.isEmpty(selfOpenId)){
									tagOpenId = sgTag.equals(selfOpenId);
								}
								connSessionForAuth.setOd(tagOpenId);
								// Same handshake as the server's stat branch, with roles flipped:
								// state 4 from a local accept becomes 7 and starts the switch, and
								// any other state becomes 5 and waits for sendPayload. With data
								// amount 1, createGoAsClient true makes this client request group
								// ownership and false reuses P2P.
								if (info.getCode() == 0) {
									synchronized (lock) {
										int currentStatusPass = connSessionForAuth.getConnectionState();
										ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote, connState:" + currentStatusPass);
										ConnectionCallback switchLayerCallback = connSessionForAuth.getSwitchLayerCallback();
										ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromServer, switchCallback is null："
												 + (switchLayerCallback == null));
										if (currentStatusPass == 4) {
											connSessionForAuth.setConnectionState(7);
											if (switchLayerCallback != null) {
												if (connSessionForAuth.getDataAmount() == 0){
													switchLayerCallback.withoutRequestSwitch(false);
												}else if(connSessionForAuth.getDataAmount() == 1){
													switchLayerCallback.setUseBle(createGoAsClient);
													ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient03 : " + createGoAsClient);
													connectionManager.setSessionKey(connSessionForAuth.getDeviceId(), connSessionForAuth.getServiceId());
													if(createGoAsClient){
														switchLayerCallback.requestSwitchAsServer(goIntent);
													}else {
														switchLayerCallback.onReuseWifiP2p();
													}
												}
											}
										}else {
											//记住当前连接的状态为认证中
											connSessionForAuth.setConnectionState(5);
										}
										ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote, connState:" + connSessionForAuth.getConnectionState());
									}
								} else {
									ConnectionResult result = new ConnectionResult();
									if (info.getCode() == 1) {
										removeTimeoutTask(info.getTitle(), info.getName());
										result.setStatus(204);
									} else if (info.getCode() == 2) {
										result.setStatus(209);
									}
									if (info.getLevel() != null) {
										result.setStatus(info.getLevel());
									}
									result.setDeviceId(info.getTitle());
									result.setServiceId(info.getName());
									if (App.getInstance().getCapabilityHelper().containsId(info.getTitle())){
										result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(info.getTitle()).getDeviceName());
									}
									ConnLog.info("LeDiscoveryUseCaseImpl", "connSessionForAuth.getConnectCallback():" + connSessionForAuth.getConnectCallback());
									if (connSessionForAuth.getConnectCallback() != null){
										connSessionForAuth.getConnectCallback().onConnectionResult(info.getTitle(),
												JsonUtils.toJson(result));
									}
									if (listener != null) {
										listener.onConnectFinished(result.getStatus());
									}
									connectionManager.connectDevice(info.getTitle(), info.getName());
								}
							} else if (TextUtils.equals(subType, "ssid")) {
								handleLayerSwitchMessage(gattCharValue, deviceId);
							} else if (TextUtils.equals(subType, "fake")) {
								handleFakeDisconnectMessage(gattCharValue);
							}else if (TextUtils.equals(subType, "sock")) {
								try {
									if (LeDiscoveryUseCaseImpl.this.listener != null) {
										if (createGoAsClient){
											listener.onReceiveMessageFromClient(gattCharValue, "socket");
										}else {
											listener.onReceiveMessageFromServer(gattCharValue, "socket");
										}
									}
								}catch (Exception e){
									ConnLog.error("LeDiscoveryUseCaseImpl", "parse socket message error:" + e.toString());
								}
							}else if (TextUtils.equals(subType, "serv")){
								handleConnMessageFromServer(gattCharValue);
							} else if (TextUtils.equals(subType, "p2pS")){
								ConnLog.info("LeDiscoveryUseCaseImpl","service creating p2p");
							} else if (TextUtils.equals(subType, "call")) {
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client get call p2p success notification");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									ConnLog.info("LeDiscoveryUseCaseImpl","sd=" + sd + ", dd=" + dd);
									ConnectionSession connSession2 = connectionManager.openSession(dd, sd);
									ConnLog.info("LeDiscoveryUseCaseImpl","session is null:"+ (connSession2 == null));
									if (connSession2 != null &&connSession2.getConnectCallback() != null){
										ConnLog.info("LeDiscoveryUseCaseImpl","gatt server call onConnectionSwitchSuccess");
										connSession2.setDataAmount(1);
										ConnectionStatus connectionStatus = new ConnectionStatus();
										connectionStatus.setStatus(0);
										connectionStatus.setDeviceId(dd);
										connectionStatus.setServiceId(sd);
										connectionStatus.setDataAmount(1);
										connSession2.getConnectCallback().onTransferLayerSwitched(dd,
												JsonUtils.toJson(connectionStatus));
									}
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								} catch (RemoteException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								}
							} else if (TextUtils.equals(subType, "setD")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client get set disconnect type message");
								setDisconnectType(gattCharValue);
							} else if (TextUtils.equals(subType, "wifi")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received remote wifi disable message");
								handleRemoteWifiDisableMessage(gattCharValue);
							} else if (TextUtils.equals(subType, "p2pc")){
								handleRemoteP2pConnectFail(gattCharValue);
							} else if (TextUtils.equals(subType, "reCo")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received response connection state message");
								handleResponseConnectionState(gattCharValue);
							}else if(TextUtils.equals(subType, "disc")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received disconnect message");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									disconnectSession(sd, dd);
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient disc:" + e.getMessage());
								}
							} else if (TextUtils.equals(subType, "p2pb")) {
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received P2PBUSY message");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									// A p2pb message reports 508 to the app and listener. Busy
									// status 0, which is also the value when the field is absent,
									// makes this client drop the link.
									int p2pBusyStatus = jsonObject.optInt("p2pBusyStatus");
									ConnLog.info("LeDiscoveryUseCaseImpl","sd=" + sd + ", dd=" + dd);
									ConnectionSession connSession2 = connectionManager.openSession(dd, sd);
									ConnLog.info("LeDiscoveryUseCaseImpl","session is null:"+ (connSession2 == null));
									if (connSession2 != null && connSession2.getConnectCallback() != null){
										ConnLog.info("LeDiscoveryUseCaseImpl","gatt server call onConnectionSwitchSuccess");
										connSession2.setDataAmount(1);
										ConnectionStatus connectionStatus = new ConnectionStatus();
										connectionStatus.setStatus(508);
										connectionStatus.setDeviceId(dd);
										connectionStatus.setServiceId(sd);
										connSession2.getConnectCallback().onConnectionResult(dd,
												JsonUtils.toJson(connectionStatus));
										connectionManager.connectDevice(dd, sd);
									}
									if (listener != null) {
										listener.onConnectFinished(508);
									}
									if (p2pBusyStatus == 0){
										//主动断开链接
										gattClient.disconnect(connectedDeviceInfo2.getGatt())
												.subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
														error -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error.toString()));
									}
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								} catch (RemoteException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								}
							} else if (TextUtils.equals(subType, "simu")) {
								simulateAdvertise(gattCharValue);
							}
						} else if (TextUtils.equals(uuid, SERVER_PAYLOAD_UUID.toString())){
							TransferData transferData = TransferData.parseFrom(bundle.getByteArray("characteristic_value"));
							ConnLog.info("LeDiscoveryUseCaseImpl", "received TransferData from server");
							handleTransferData(transferData);
						}
					}, error -> {
						ConnLog.error("LeDiscoveryUseCaseImpl", "connect:" + error.toString());
					});
					String credential = UUID.randomUUID().toString().substring(0, 6);
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					int frequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
					ConnLog.debug("LeDiscoveryUseCaseImpl", "isCipherSessionExist:"+connSession.hasRemoteSession() + ", cipher ud:"+ connSession.getCipherSessionId());
					RequestMessage cipherMessage = MessageUtils.generateRequestMessage(App.getInstance().getDeviceId_2(),
							deviceName, credential, options,
							connSession.getPackageName(),
							connSession.getCipherNodeId(), null,
							frequency, connSession.getCreateTime(), 4);
					// The request is stored for handleResponseMessage before it is written.
					pendingRequests.put(cipherMessage.getServiceId(), cipherMessage);
					String gattData = JsonUtils.toJson(cipherMessage);

					connectRequest = new AuthInfo();
					connectRequest.setAuthToken(credential);
					connectRequest.setDeviceName(deviceName);
					connectRequest.setIncomingConnection(false);
					connectRequest.setServiceId(options.getServiceId());
					connectRequest.setDeviceId(deviceId);
					connectRequest.setSelfOpenId(OpenIdUtils.getOpenId());
					connectRequest.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
					connectRequest.setSelfNickName(OpenIdUtils.getUserName());
					connectRequest.setExtraInfo(options.getExtraInfo());
					// Notifications are enabled before the request is written, so the server's
					// reply on the cipher characteristic can be observed.
					gattClient.enableNotification(gatt, CIPHER_CHARACTERISTIC_UUID)
							.andThen(gattClient.enableNotification(gatt, SERVER_PAYLOAD_UUID))
							.andThen(gattClient.writeCharacteristic(gatt, CLIENT_WRITE_UUID, gattData.getBytes(StandardCharsets.UTF_8)))
							.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
							.subscribe(() -> {
								ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for authentication.");
							}, error -> {
								ConnLog.error("LeDiscoveryUseCaseImpl", "Connect failed:" + error.toString());
								// The trimmed message text selects the status code.
								final ConnectionResult result = buildErrorResult(error.getMessage().trim());
								result.setDeviceId(deviceId);
								result.setServiceId(options.getServiceId());
								if (App.getInstance().getCapabilityHelper().containsId(deviceId)){
									result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
								}
								if (connSession.getConnectCallback() != null){
									connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
								}else {
									ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
								}
								handleDisconnect(deviceId, options.getServiceId());
								if (connectedDeviceInfo != null){
									//主动断开链接
									gattClient.disconnect(connectedDeviceInfo.getGatt())
											.subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
													error2 -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error2.toString()));
								}
							});
				}, error -> {
					ConnLog.error("LeDiscoveryUseCaseImpl", "Connect failed:" + error.toString());
					String msg = error.getMessage().trim();
					ConnLog.error("LeDiscoveryUseCaseImpl", "Connect error message:" + msg);
					ConnectionResult result = buildErrorResult(msg);
					result.setDeviceId(deviceId);
					result.setServiceId(options.getServiceId());
					if (App.getInstance().getCapabilityHelper().containsId(deviceId)){
						result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getDeviceName());
					}
					if (connSession.getConnectCallback() != null){
						connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
					}else {
						ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
					}
					handleDisconnect(deviceId, options.getServiceId());
					if (connectedDeviceInfo != null){
						//主动断开链接
						gattClient.disconnect(connectedDeviceInfo.getGatt())
								.subscribe(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
										error2 -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error2.toString()));
					}
				});
	}

	/**
	 * Sends P2P group credentials to the peer. With isWifiSwitch, the saved configuration whose
	 * SSID matches the current connection is attached. createGoAsClient picks the channel: true
	 * writes as client to deviceId, false notifies as server to the device of the current session
	 * info. Nothing is sent without session info.
	 */
	@Override
	public void sendData(String serviceId, String deviceId, String p2pNetworkName, String p2pPassphrase, int enetryExit, int serverPort, boolean isWifiSwitch) {
		WifiConfiguration configuration = null;
		if (isWifiSwitch){
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ConnLog.info("LeDiscoveryUseCaseImpl", "onNewLayerAvailable:" + wifiInfo.toString());
			// WifiInfo.getSSID and WifiConfiguration.SSID both hold the quoted network name, so a
			// plain string comparison can match them.
			for (WifiConfiguration wifiConfig : WifiConfigUtils.getConfiguredNetworks(wifiManager)) {
				ConnLog.info("LeDiscoveryUseCaseImpl", "onNewLayerAvailable wifiConfig:" + wifiConfig.SSID + ", psk:"
						+ (wifiConfig.preSharedKey == null ? "null" : "***"));
				if (TextUtils.equals(wifiConfig.SSID, wifiInfo.getSSID())) {
					configuration = wifiConfig;
					break;
				}
			}
		}
		String result = MessageUtils.generateSwitchLayerWifiMessage(serviceId, p2pNetworkName,
				p2pPassphrase, enetryExit, serverPort, isWifiSwitch, configuration).toString();

		ConnectSessionInfo connectSessionInfo = connectionManager.getSessionInfo();
		if (connectSessionInfo != null){
			ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient02 : " + createGoAsClient);
			io.reactivex.rxjava3.core.Completable completable;
			io.reactivex.rxjava3.functions.Action onComplete;
			io.reactivex.rxjava3.functions.Consumer<Throwable> onError;
			if(createGoAsClient){
				completable = gattClient.writeCharacteristic(connectionManager.getResult(0, deviceId).getGatt(), CLIENT_WRITE_UUID, result.getBytes(StandardCharsets.UTF_8));
				onComplete = () -> ConnLog.info("LeDiscoveryUseCaseImpl","gatt client send wifi p2p info success.");
				onError = error -> ConnLog.error("LeDiscoveryUseCaseImpl","gatt client send wifi p2p info error:" + error.toString());
			}else {
				completable = gattServer.writeCharacteristic(connectionManager.getResult(0, connectSessionInfo.getDeviceId()).getDevice(), serviceUuid,
						CIPHER_CHARACTERISTIC_UUID, result.getBytes(StandardCharsets.UTF_8));
				onComplete = () -> ConnLog.info("LeDiscoveryUseCaseImpl","gatt server send wifi p2p info success.");
				onError = error -> ConnLog.error("LeDiscoveryUseCaseImpl","gatt server send wifi p2p info error:" + error.toString());
			}
			completable.subscribe(onComplete, onError);
		}
	}

    /**
     * Logs Wi-Fi events only. For code 1 the log tells a disconnect from a disable by checking
     * whether Wi-Fi is still on.
     */
    @Subscribe
    public void onWlanStateChanged(ObjectDataEvent customEvent) {
        ConnLog.info(TAG, "onWlanEvent event:" + customEvent.getCode());
        switch (customEvent.getCode()) {
            case 1:
                if (isWifiEnabled()) {
                    ConnLog.info(TAG, "WiFi断开连接");
                } else {
                    ConnLog.info(TAG, "WiFi关闭");
                }
                break;

            case 3:
                ConnLog.info(TAG, " WiFi已经打开");
                break;
            default:
                ConnLog.info(TAG, "default " + customEvent.getCode());
                break;
        }
    }

    /**
     * Runs on an EventBus background thread and ignores events meant for another user. Bluetooth
     * off stops scanning, pauses advertising, fires every stored auth timeout, disconnects each
     * channel-0 session and releases the server. Bluetooth on with the screen on restarts scanning
     * and advertising. The switch state is updated last in both cases.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBluetoothStateChanged(IntEvent event) {
        ConnLog.info(TAG, "on Bluetooth event:" + event.getCode());
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn(TAG, "It is not my user , do nothing");
            return;
        }
        if (event.getCode() == BluetoothAdapter.STATE_OFF) {
            stopScan();
            pauseAdvertising();
            cancelTimeOutTasks();
            disconnectAllConnections();
            resetGattServer();
        } else if (event.getCode() == BluetoothAdapter.STATE_ON) {
            // With the screen off nothing restarts here; onScreenStateChanged restarts scanning
            // when the screen comes on.
            if (isScreenOn2()) {
                restartScanAndLog();
                release();
            }
        }

        if (event.getCode() == BluetoothAdapter.STATE_OFF) {
            SwitchStateUtils.updateBluetoothEnable(false);
        } else if (event.getCode() == BluetoothAdapter.STATE_ON) {
            SwitchStateUtils.updateBluetoothEnable(true);
        }
    }

    /**
     * Screen on restarts scanning, but only if the adapter is present and enabled. Screen off
     * stops scanning, keeps advertising only for isChangeData sessions and tells RecordManager.
     * Events for another user are ignored.
     */
    @Subscribe
    public void onScreenStateChanged(TypedEvent event) {
        ConnLog.info(TAG, "on Screen event:" + event.getCode());
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn(TAG, "It is not my user , do nothing");
            return;
        }
        if (event.getCode() == 1) {
            ConnLog.info(TAG, "screen on, restart scan.");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                return;
            }
            restartScanAndLog();
        } else {
            ConnLog.info(TAG, "screen off, stop scan and advertise.");
            stopScan();
            stopAdvertisingForScreenOff();
            RecordManager.getInstance().onScreenEvent(false);
        }
    }

    /**
     * An account change disconnects every BLE connection and refreshes the cipher device node.
     */
    @Subscribe
    public void onAccountUpdated(EmptyEvent event) {
        ConnLog.info(TAG, "onAccountUpdatedEvent");
        disconnectAllConnections();
        ObveZoCipherManager.getInstance().updateDeviceNode();
    }

    /**
     * For each session, if the lost record's hash was ever scanned, the session is told and the
     * entry keyed by that session's id is removed from peerKeyHashes.
     */
    @Subscribe
    public void onServiceRecordLost(ResultEvent event) {
        ConnLog.debug(TAG, "onServiceRecordLost");
        ServiceRecord serviceRecord = event.getResult();
        if (serviceRecord == null) {
            ConnLog.debug(TAG, "onServiceRecordLost serviceRecord == null");
            return;
        }
        for (DiscoverySession session : services) {
            if (!isPeerHashMatched(serviceRecord.getServiceHash())) {
                continue;
            }
            ConnLog.debug(TAG, "!onServiceRecordLost notifyScanOnLost");
            String sd = serviceRecord.getServiceName();
            session.notifyOnLost(serviceRecord, sd);
            peerKeyHashes.remove(session.getSessionId());
        }
    }

    /**
     * Releases the GATT server only when no session is in state 0 or 2, the server reports
     * isConnected true, nothing is advertising, and the pending-release flag can be cleared from
     * true.
     */
    @Subscribe
    public void onGattServerStopRequest(MarkerEvent event) {
        ConnLog.info(TAG, "onStopGattServerEvent");
        boolean hasServerSession = connectionManager.containsState(new int[]{0, 2});
        boolean notifyQueueEmpty = gattServer.isConnected();
        boolean needStopGattServer = started.get();
        boolean isAdvertising = advertiseManager.isAdvertising();
        ConnLog.info(TAG, "hasConnectSessionAsServer:" + hasServerSession
                + ", isNotifyDataQueueEmpty:" + notifyQueueEmpty
                + ", needStopGattServer:" + needStopGattServer
                + ", isAdvertising:" + isAdvertising);
        if (!hasServerSession && notifyQueueEmpty && !isAdvertising && started.compareAndSet(true, false)) {
            resetGattServer();
        }
    }

    /**
     * Records the new user id. If the instance no longer belongs to the current user, it stops
     * scanning, pauses advertising and disconnects.
     */
    @Subscribe
    public void onUserSwitched(StatusEvent event) {
        ConnLog.info(TAG, "onUserSwitchEvent, state:" + event.getCode() +
                ", newUserId:" + event.getStatus());
        UserSwitchManager.getInstance().updateCurrentUserId(event.getStatus());
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.info(TAG, "Switched to another user and close all ble stuff ");
            stopScan();
            pauseAdvertising();
            disconnectAllConnections();
        }
    }

    /**
     * Background-thread handler: codes 0 and 2 disconnect every BLE session of the device named in
     * the message. Code 2 is what payload cipher failures post.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDisconnectEvent(StringEvent event) {
        ConnLog.info(TAG, "onDisconnect state:" + event.getCode() + ", dd:" + event.getMessage());
        if (event.getCode() == 0 || 2 == event.getCode()) {
            ConnLog.info(TAG, "i am going to disconnect all ble connections...");
            disconnectWithSpecDevice(event.getMessage());
        }
    }

    @Subscribe
    public void onCustomEvent(BoolDataEvent customEvent) {
    }

    /**
     * Keeps the scan task that wake-up records need.
     */
    @Override
    public void onFindDeviceEvent(ScanTask absScanner) {
        this.absScanner = absScanner;
    }

    @Override
    public void onSessionUpdate(String localDeviceId, String remoteDeviceId, int event) {
    }

    /**
     * Checks whether the remote device is in a P2P session. If a link exists, the query is sent in
     * its role. Otherwise a temporary client connection is opened to the cached MAC. On the reCo
     * reply it stores a latch and disconnects, then waits on a computation thread until the client
     * disconnect callback counts the latch down, sleeps 100 ms and handles the reply on the main
     * thread.
     */
    @Override
    public void checkSession(String localDeviceId, String remoteDeviceId, ICheckSessionCallback checkSessionCallback, ResultCallback handler) {
        ConnLog.info(TAG, "queryDeviceConnectionState sd=" + localDeviceId + ",td=" + remoteDeviceId);

        // 检查会话状态
        connectionManager.checkSession(localDeviceId, checkSessionCallback);

        final ConnectedDeviceInfo result = connectionManager.getResult(0, remoteDeviceId);
        if (result != null) {
            ConnLog.warn(TAG, "connect: ble already connected.");
            if (result.isServer()) {
                // 查询远端连接状态
                queryConnectionStateFromClient(localDeviceId, result.getDevice());
            } else {
                queryConnectionStateToServer(localDeviceId, result.getGatt());
            }
            return;
        }

        // Devices missing from the cache get nothing after the manager's checkSession call.
        if (!deviceCache.containsId(remoteDeviceId)) {
            ConnLog.warn(TAG, "remote device " + remoteDeviceId + " not found.");
            return;
        }

        String address = deviceCache.getMac(remoteDeviceId);
        gattClient.connect(context, address)
                .subscribe(pair -> {
                    ConnLog.info(TAG, "queryDeviceConnectionState connected, assign gatt client.");
                    final BluetoothGatt clientGatt = pair.getKey();
                    gattClient.observeNotifications(clientGatt)
                            .subscribe(cipher -> {
                                String characteristicUuid = cipher.getString("characteristic_uuid");
                                if (!TextUtils.equals(characteristicUuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
                                    return;
                                }
                                byte[] byteArray = cipher.getByteArray("characteristic_value");
                                String msg = new String(byteArray, StandardCharsets.UTF_8);
                                String fc = msg.substring(2, 6);
                                ConnLog.info(TAG, "queryDeviceConnectionState handleMessageFromServer:"
                                        + msg + ", sub:" + fc);
                                if (TextUtils.equals(fc, "reCo")) {
                                    // 1、创建 latch
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    // 2、保存 latch
                                    connectionManager.releaseLatch(clientGatt.getDevice().getAddress(), latch);
                                    // 3、断开连接
                                    disconnectQueryConnection(localDeviceId, clientGatt);
                                    // 4、执行其他逻辑
                                    io.reactivex.rxjava3.core.Completable.create(emitter -> {
                                        ConnLog.info(TAG, "await for ble disconnect:"
                                                + clientGatt.getDevice().getAddress());
                                        latch.await();
                                        ConnLog.info(TAG, "await finished for ble disconnect:"
                                                + clientGatt.getDevice().getAddress());
                                        // A further 100 ms pass after the latch opens before the
                                        // reply is handled.
                                        Thread.sleep(100);
                                        ConnLog.info(TAG, "sleep 100 ms end and call handleResponseConnectionState");
                                        emitter.onComplete();
                                    })
                                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(() -> {
                                                        handleResponseConnectionState(msg);
                                                    },
                                                    error -> ConnLog.info(TAG, "response conn error:" + error.toString())
                                            );
                                }
                            }, error -> {
                                ConnLog.error(TAG, "queryDeviceConnectionState:" + error.toString());
                            });
                    // Enabling the notification and sending the query are subscribed separately,
                    // not chained, so the query can go out before the notification is enabled.
                    gattClient
                            .enableNotification(clientGatt, CIPHER_CHARACTERISTIC_UUID)
                            .subscribe(() -> ConnLog.info(TAG, "subscribeCharacteristic success"),
                                    error -> {
                                        ConnLog.error(TAG, "Connect failed:" + error.toString());
                                    });
                    queryConnectionStateToServer(localDeviceId, clientGatt);
                }, error -> {
                    ConnLog.error(TAG, "queryDeviceConnectionState connect failed:" + error.toString());
                });
    }


    /**
     * Local accept. It cancels the auth timeout, stores the payload and switch callbacks, and
     * sends accept in the session's role. Under the lock, state 5 from an earlier remote accept
     * becomes 7 and starts the transfer path at once; any other state becomes 4, and the remote
     * accept finishes the handshake. Example: remote accepted first, data amount 1, server role
     * and createGoAsClient false give requestSwitchAsServer(goIntent).
     */
    @Override
    public void sendPayload(String localDeviceId, String remoteDeviceId, IPayloadCallback payloadCallback, ConnectionCallback callback) {
        ConnLog.info(TAG, "acceptConnection local: sd=" + localDeviceId + ", dd="
                + remoteDeviceId + ", IPayloadCallback:" + payloadCallback);
        removeTimeoutTask(remoteDeviceId, localDeviceId);

        ConnectionSession connectSession = connectionManager.openSession(remoteDeviceId, localDeviceId);
        ConnectedDeviceInfo result = connectionManager.getResult(0, remoteDeviceId);
        if (connectSession == null) {
            ConnLog.error(TAG, "acceptConnection failed cause connection session is null.");
            return;
        }

        if (result == null) {
            ConnLog.error(TAG, "acceptConnection failed cause connection device is null.");
            return;
        }

        // The callbacks are stored before the accept is sent, so the switch below and any incoming
        // payload can use them.
        connectSession.setPayloadCallback(payloadCallback);
        connectSession.setSwitchLayerCallback(callback);

        String msg = MessageUtils.generateClientAuthMessage(localDeviceId,
                App.getInstance().getDeviceId_2(), "accept",
                connectSession.isAsServer(), connectSession).toString();
        if (connectSession.isAsServer()) {
            gattServer.writeCharacteristic(result.getDevice(), serviceUuid,
                    CIPHER_CHARACTERISTIC_UUID, msg.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> ConnLog.info(TAG, "acceptConnection as server, notifyChanged complete."), error -> {
                        ConnLog.warn(TAG, "acceptConnection as server error:" + error.getMessage());
                    });
        } else {
            gattClient.writeCharacteristic(result.getGatt(), CLIENT_WRITE_UUID,
                    msg.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> ConnLog.info(TAG, "acceptConnection as client, writeCharacteristic success"), error -> {
                        ConnLog.warn(TAG, "acceptConnection error:" + error.getMessage());
                        // A failed client write reports 209 and disconnects the session.
                        ConnectionResult mr = new ConnectionResult();
                        mr.setStatus(209);
                        mr.setDeviceId(remoteDeviceId);
                        mr.setServiceId(localDeviceId);
                        if (App.getInstance().getCapabilityHelper().containsId(remoteDeviceId)) {
                            mr.setDeviceName(App.getInstance().getCapabilityHelper()
                                    .getDevice(remoteDeviceId).getDeviceName());
                        }
                        try {
                            if (connectSession.getConnectCallback() != null) {
                                connectSession.getConnectCallback().onConnectionResult(remoteDeviceId, JsonUtils.toJson(mr));
                            } else {
                                ConnLog.error(TAG, "getConnectCallback is null");
                            }
                            if (listener != null) {
                                listener.onConnectFinished(mr.getStatus());
                            }
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "handle timeout err:" + e.getMessage());
                        }
                        // 发送失败，直接断开
                        disconnectSession(localDeviceId, remoteDeviceId);
                    });
        }

        synchronized (lock) {
            int currentState = connectSession.getConnectionState();
            boolean isServer = connectSession.isAsServer();
            ConnLog.info(TAG, "acceptConnection , connState:" + currentState
                    + " ，as server: " + isServer);
            if (currentState == 5) {
                connectSession.setConnectionState(7);
                // Data amount 0 keeps BLE. Data amount 1 sets the session key and picks the group
                // owner by role and createGoAsClient, with the meaning inverted between server and
                // client.
                if (connectSession.getDataAmount() == 0) {
                    if (callback != null) {
                        callback.withoutRequestSwitch(isServer);
                    }
                } else if (connectSession.getDataAmount() == 1) {
                    connectionManager.setSessionKey(connectSession.getDeviceId(),
                            connectSession.getServiceId());
                    if (isServer) {
                        ConnLog.info(TAG, "createGoAsClient04 : " + createGoAsClient);
                        if (createGoAsClient) {
                            callback.onReuseWifiP2p();
                        } else {
                            callback.requestSwitchAsServer(goIntent);
                        }
                    } else {
                        ConnLog.info(TAG, "createGoAsClient05 : " + createGoAsClient);
                        if (!createGoAsClient) {
                            callback.onReuseWifiP2p();
                        } else {
                            callback.requestSwitchAsServer(goIntent);
                        }
                    }
                }
            } else {
                connectSession.setConnectionState(4);
            }
            ConnLog.info(TAG, "acceptConnection , after connState:" +
                    connectSession.getConnectionState() + " ，as server: " + isServer);
        }
    }

    /**
     * Tells the peer that the P2P switch succeeded, by server notify or client write. The peer's
     * call handler sets data amount 1 and reports status 0.
     */
    @Override
    public void updateSessionState(final String sd, final String dd, boolean asServer){
        ConnLog.info("LeDiscoveryUseCaseImpl", "notifyRemoteCallSwitchP2pSuccess sd=" + sd + ", dd=" + dd
            + ", asServer=" + asServer);
        String message = MessageUtils.generateCallP2pSuccessMessage(sd,
            App.getInstance().getDeviceId_2()).toString();
        io.reactivex.rxjava3.core.Completable cp;
        if(asServer) {
            cp = gattServer.writeCharacteristic(
                connectionManager.getResult(0, dd).getDevice(),
                SERVICE_UUID, CIPHER_CHARACTERISTIC_UUID,
                message.getBytes(StandardCharsets.UTF_8));
            cp.subscribe(
                () -> ConnLog
                    .info("LeDiscoveryUseCaseImpl", "Gatt server notifyRemoteCallSwitchP2pSuccess, notifyChanged success"),
                throwable -> ConnLog
                    .error("LeDiscoveryUseCaseImpl", "Gatt server notifyChanged error:" + throwable.getMessage()));
        }else{
            cp = gattClient.writeCharacteristic(connectionManager.getResult(0, dd).getGatt(),
                CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8));
            cp.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(
                () -> ConnLog.info("LeDiscoveryUseCaseImpl", "Gatt Client notifyRemoteCallSwitchP2pSuccess, writeCharacteristic success"),
                throwable -> ConnLog.error("LeDiscoveryUseCaseImpl", "Gatt client notifyRemoteCallSwitchP2pSuccess error:" + throwable.getMessage()));
        }
    }

    /**
     * Builds the message for the given type and sends it in the given role. Unknown types fail the
     * callback.
     */
    @Override
    public void invokeCommand(String sd, String dd, boolean asServer, String type, Object data,
        DiscoveryEngine.ResultCallback callback) {
        String msg = buildMessageByType(sd, type, data);
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendMessage:" + msg);
        sendMessage(dd, asServer, callback, msg);
    }

    /**
     * Replaces the session list that every scan, match and loss handler iterates.
     */
    @Override
    public void updateDiscoverySessions(List<DiscoverySession> sessionList) {
        this.services = sessionList;
    }

    /**
     * Offers every record to every session. Sessions with scan options first get a temporary
     * strategy entry on the device, and account-checked sessions are skipped for devices of
     * another account. The record list is copied first.
     */
    public void handleServiceRecordMatch(List<ServiceRecord> serviceRecords, Device device,
        boolean isSameAccount) {
        ConnLog.debug("LeDiscoveryUseCaseImpl", "handleServiceRecordMatch, device=" + device + ", serviceRecords=" + serviceRecords
            + ", isSameOpenId=" + isSameAccount);
        List<ServiceRecord> matchedRecords = new ArrayList<>();
        matchedRecords.addAll(serviceRecords);
        for (ServiceRecord serviceRecord : matchedRecords) {
            for (DiscoverySession session : services) {
                ScanOptions option = session.getScanOptions();
                if(option != null) {
                    if(option.isCheckAccount() && !isSameAccount) {
                        continue;
                    }
                    device.putValue(session.getServiceId(), option.getStrategy(), "temp_name");
                }
                session.notifyScanCallback(serviceRecord, device, isSameAccount);
            }
        }
    }

    /**
     * Starts advertising for the given sessions. While the app_auth_status global setting is 0,
     * nothing happens, not even a callback. A disabled adapter fails the callback. An empty list
     * stops all advertising, clears pendingData, and releases or marks the server. Otherwise the
     * sessions become permanent and the GATT service is ensured; mode 0 starts common, 1
     * customized, and any other value both.
     */
    @Override
    public void startAdvertisingOnAllChannels(List<AdvertiseSession> advertisingSessions,
        DiscoveryEngine.ResultCallback callback, int advertisingMode) {
        int appAuthStatus = Settings.Global.getInt(App.getInstance().getContentResolver(),
            "app_auth_status", 0);
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising appAuthStatus=" + appAuthStatus);
        if (appAuthStatus == 0) {
            return;
        }

        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising sessions=" + advertisingSessions + ", action type:" + advertisingMode);
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            callback.onFailure(new IllegalStateException("Bluetooth is disabled, skip advertise."));
            return;
        }
        if (advertisingSessions == null || advertisingSessions.isEmpty()) {
            advertiseController.stopAdvertising(advertiseCallback)
                .andThen(stopCustomizedAdvertising())
                .andThen(io.reactivex.rxjava3.core.Completable.create(e -> {
                    pendingData.clear();
                    e.onComplete();
                }))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(callback::onSuccess, callback::onFailure);
            // Live server sessions keep the server for now; the flag lets the disconnect paths
            // release it later.
            if(connectionManager.containsState(new int[]{0, 2})) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "Mark gatt server need to be stop in the future.");
                started.set(true);
            }else{
                resetGattServer();
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising sessions is null, return");
            return;
        }
        // Sessions of another user are not advertised, and the callback is not called.
        if (!UserSwitchManager.getInstance().isMyUserId()) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "it is not my user, do nothing.");
            return;
        }
        for(AdvertiseSession session : advertisingSessions) {
            session.setPermanent(true);
        }
        registerAdvertisePackages(advertisingSessions);
        checkGattService(advertisingSessions);
        List<List<AdvertiseSession>> twoDimensionList = splitSessionsByType(advertisingSessions);
        if (advertisingMode == 0) {
            startAdvertisingForCommon(twoDimensionList.get(0), callback)
                .subscribe(
                    () -> {
                    },
                    throwable -> ConnLog
                        .error("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon err:" + throwable.getMessage()));
        } else if (advertisingMode == 1) {
            if(twoDimensionList.get(1).size() > 0) {
                startAdvertisingForCustomization(twoDimensionList.get(1), callback);
            }else{
                callback.onFailure(new RuntimeException("customSessions is Empty, skip advertise"));
            }
        } else {
            // Combined mode starts customized advertising only after common advertising completes.
            // An error in the common part, including an empty common list, skips the customized
            // part.
            startAdvertisingForCommon(twoDimensionList.get(0), callback)
                .doOnComplete(() -> {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon finished.");
                    startAdvertisingForCustomization(twoDimensionList.get(1), callback);
                })
                .subscribe(
                    () -> {
                    },
                    throwable -> ConnLog
                        .error("LeDiscoveryUseCaseImpl", "startAdvertisingForCommon err:" + throwable.getMessage()));
        }
    }

    /**
     * Marks the server for release and posts MarkerEvent before stopping the common and customized
     * sets. The sets are stopped only when pending sessions exist.
     */
    public void pauseAdvertising() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "pauseAdvertising");
        ConnLog.info("LeDiscoveryUseCaseImpl", "post StopGattServerEvent");
        started.set(true);
        EventBus.getDefault().post(new MarkerEvent());

        AdvertiseManager m = App.getInstance().getAdvertiser();
        if(m != null && m.getPendingSessions() != null && m.getPendingSessions().size() > 0) {
            advertiseController.stopAdvertising(advertiseCallback).andThen(stopCustomizedAdvertising()).subscribe(
                ()-> ConnLog.info("LeDiscoveryUseCaseImpl", "stop advertising success."),
                throwable -> ConnLog.info("LeDiscoveryUseCaseImpl", "stop advertising error:" + throwable.toString())
            );
        }else{
            ConnLog.info("LeDiscoveryUseCaseImpl", "no Advertising when pause");
        }
    }

    /**
     * Sends a switch-layer message carrying result and 501 to the current session's device through
     * the server.
     */
    @Override
    public void cancelChannel(int result) {
        ConnectSessionInfo connectSessionInfo = connectionManager.getSessionInfo();
        if(connectSessionInfo != null){
            String message = MessageUtils.generateSwitchLayerMessage(
                connectSessionInfo.getServiceId(), result, 501).toString();
            gattServer.writeCharacteristic(connectionManager.getResult(0, connectSessionInfo.getDeviceId()).getDevice(),
                SERVICE_UUID, CIPHER_CHARACTERISTIC_UUID,
                message.getBytes(StandardCharsets.UTF_8)).subscribe(
                    () -> {},
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "onP2PGroupCreating error:" + throwable.getMessage())
                );
        }
    }

    /**
     * Stops advertising for one service id. It cancels the service's advertise alarm; then a
     * strategy-1 session stops its own set, while any other session is removed from the
     * advertising list and common advertising restarts in mode 0 with the rest. When none remain,
     * that restart stops everything. Non-BLE and non-permanent sessions are left alone.
     */
    @Override
    public void stopAdvertising(final String sd) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising sd = " + sd);
        if(TextUtils.isEmpty(sd)){
            return;
        }
        AdvertiseSession s = advertiseManager.findSession(sd);
        if(s == null){
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is empty, do nothing.");
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session:" + s + ", isAdvertising:" + s.isPermanent() + ", channel:" + s.getAdvertiseChannel());
        if(s == null || !s.isBleChannel()){
            ConnLog.warn("LeDiscoveryUseCaseImpl", "session is null or not in ble channel, do nothing");
            return;
        }
        if(!s.isPermanent()) {
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session =" + s.toString());
        AlarmManager.OnAlarmListener advertiseTimeoutListener = advertiseManager.getAlarm(sd);
        ConnLog.info("LeDiscoveryUseCaseImpl", "removed advertiseTimeoutListener:" + advertiseTimeoutListener);
        if (advertiseTimeoutListener != null) {
            alarmManager.cancel(advertiseTimeoutListener);
        }
        if(s.getStrategy() == 1){
            advertiseController.stopAdvertising(advertiseManager.getCallback(s.getSessionId2()))
                .subscribe(
                    ()-> advertiseManager.getCallbackForId(s.getSessionId2()),
                    throwable -> ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising error:" + throwable.toString()));
        }else {
            // The session is removed from the manager's own advertising list before the remaining
            // sessions restart.
            List<AdvertiseSession> aSessions = advertiseManager.getAdvertisingSessions();
            boolean isRemoved = aSessions.remove(s);
            ConnLog.info("LeDiscoveryUseCaseImpl", "removed adv session:" + isRemoved);
            startAdvertisingOnAllChannels(aSessions, new DiscoveryEngine.ResultCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "stopAdvertising failed:" + throwable.toString());
                }

                @Override
                public void onSuccess() {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertising success:" + sd);
                }
            }, 0);
        }
    }

    /**
     * When matchesSession(0, ...) is true, only the soft path runs: the app is told, the peer gets
     * a fake-disconnect message and the link stays. Otherwise the full handleDisconnect closes it.
     */
    @Override public void disconnectSession(final String serviceId, final String deviceId) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect serviceId=" + serviceId + ", deviceId=" + deviceId);
        if(connectionManager.matchesSession(0,
            deviceId, serviceId)){
            ConnLog.debug("LeDiscoveryUseCaseImpl", "disconnect1 sd = " + serviceId + "dd = " + deviceId);
            handleFakeDisconnect(deviceId, serviceId);
            notifyDisconnectOnOtherSide(deviceId, serviceId);
        }else{
            ConnLog.debug("LeDiscoveryUseCaseImpl", "disconnect2 sd = " + serviceId + "dd = " + deviceId);
            handleDisconnect(deviceId, serviceId);
        }
    }

    /**
     * Rejects a pending connection, with reason sent as the reported status.
     */
    @Override
    public void setSessionMode(String serviceId, String deviceId, int reason) {
        removeTimeoutTask(deviceId, serviceId);
        ConnectionSession session = connectionManager
            .openSession(deviceId, serviceId);
        if(session == null){
            ConnLog.error("LeDiscoveryUseCaseImpl", "rejectConnection failed cause connection session is null for "
                + deviceId + " and " + serviceId);
            return;
        }
        notifyAuthFailure(deviceId, serviceId, 1, Integer.valueOf(reason));
    }

    /**
     * Rejects a pending connection with the default reject status 205.
     */
    @Override public void removeSession(final String serviceId, final String deviceId) {
        removeTimeoutTask(deviceId, serviceId);
        ConnectionSession session = connectionManager
            .openSession(deviceId, serviceId);
        if(session == null){
            ConnLog.error("LeDiscoveryUseCaseImpl", "rejectConnection failed cause connection session is null for "
                + deviceId + " and " + serviceId);
            return;
        }
        notifyAuthFailure(deviceId, serviceId, 1, null);
    }

    /**
     * Switches a session's transfer layer. The same data amount as now only notifies the peer with
     * that amount. For 1, the side that creates the group requests ownership with goIntent: a
     * server when createGoAsClient is false, a client when it is true. Otherwise the peer is
     * notified. Other changes do nothing.
     */
    @Override public void updateConnectSession(final String sd, final String deviceId, final int dataAmount) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "switchTransferLayer sd=" + sd + ", td=" + deviceId + ", dataAmount=" + dataAmount);
        ConnectionSession session = connectionManager
            .openSession(deviceId, sd);
        ConnLog.info("LeDiscoveryUseCaseImpl", "already created session");
        if(session.getDataAmount() == dataAmount){
            ConnLog.info("LeDiscoveryUseCaseImpl", "already switched to dataAmount:" + dataAmount);
            notifySwitchTransferLayer(session, dataAmount);
            return;
        }
        if (dataAmount == 1){
            if(session.getSwitchLayerCallback() == null){
                ConnLog.warn("LeDiscoveryUseCaseImpl", "getSwitchLayerCallback is null");
                return;
            }
            if(session.isAsServer()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "as server");
                ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient06 : " + createGoAsClient);
                if (!createGoAsClient) {
                    connectionManager.setSessionKey(session.getDeviceId(), session.getServiceId());
                    session.getSwitchLayerCallback().requestSwitchAsServer(goIntent);
                    return;
                }
            }else{
                ConnLog.info("LeDiscoveryUseCaseImpl", "as client");
                ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient01 : " + createGoAsClient);
                if(createGoAsClient){
                    connectionManager.setSessionKey(session.getDeviceId(), session.getServiceId());
                    session.getSwitchLayerCallback().requestSwitchAsServer(goIntent);
                    return;
                }
            }
            notifySwitchTransferLayer(session, dataAmount);
        }
    }

    /**
     * Short connection that fetches a device's info once. It skips ids already connecting or
     * cached, and checks both again after taking the semaphore. It then connects, subscribes to
     * the cipher characteristic and writes shor. From the reply it caches the Device and asks the
     * server to disconnect.
     */
    @Override
    public void updateBleSession(@io.reactivex.rxjava3.annotations.Nullable String dd, String macAddress) {
        if(bluetoothRegistry.isConnecting(dd)){
            ConnLog.info("LeDiscoveryUseCaseImpl", "short connection request for " + dd
                + " has alerady been created.");
            return;
        }
        if(App.getInstance().getCapabilityHelper().containsId(dd)){
            ConnLog.info("LeDiscoveryUseCaseImpl", dd + " is already in device cache.");
            return;
        }
        try {
            ConnLog.info("LeDiscoveryUseCaseImpl", "wait for mShortConnSemaphore start with dd:" + dd);
            // Blocks the calling thread until the permit is free. An interrupt logs and returns
            // without connecting.
            shortConnSemaphore.acquire();
            ConnLog.info("LeDiscoveryUseCaseImpl", "wait for mShortConnSemaphore end with dd:" + dd);
            // Checked again because another call may have finished while this one waited.
            if(bluetoothRegistry.isConnecting(dd)){
                ConnLog.info("LeDiscoveryUseCaseImpl", "after waiting, short connection request for " + dd
                    + " has alerady been created.");
                shortConnSemaphore.release();
                ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 1 for dd " + dd);
                return;
            }
            if(deviceCache.containsId(dd)){
                ConnLog.info("LeDiscoveryUseCaseImpl", "after waiting, " + dd + " is already in device cache.");
                shortConnSemaphore.release();
                ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 2 for dd:" + dd);
                return;
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "it's ready to short connect for dd:" + dd);
            bluetoothRegistry.addConnecting(dd);
            gattClient.connect(context, macAddress).subscribe(
                gattEntry -> {
                    ConnLog.info("LeDiscoveryUseCaseImpl", "short connected, assign gatt client. " + dd);
                    // The permit is released as soon as the link is up, so another short
                    // connection can start while this one waits for its reply.
                    shortConnSemaphore.release();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "mShortConnSemaphore release 3 for dd:" + dd);
                    BluetoothGatt gattConn = gattEntry.getKey();
                    // Stored by id so requestShortDisconnect can find the gatt.
                    bluetoothRegistry.putGatt(dd, gattConn);
                    Disposable t2 = gattClient.observeNotifications(gattConn).subscribe(
                        readBundle -> {
                            ConnLog.info("LeDiscoveryUseCaseImpl", "short connect listen from server, dd: " + dd);
                            String suuid = readBundle.getString("characteristic_uuid");
                            if(TextUtils.equals(suuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
                                byte[] result = readBundle.getByteArray("characteristic_value");
                                String data = new String(result, StandardCharsets.UTF_8);
                                // The reply is the Device JSON that the server's shor branch
                                // sends. The MAC used to connect is attached before caching.
                                Device dev = JsonUtils.toDevice(data);
                                dev.setMacAddress(macAddress);
                                ConnLog.info("LeDiscoveryUseCaseImpl", "get device info all end for dd:" + dd);
                                deviceCache.addDevice(dev);
                                bluetoothRegistry.removeConnecting(dd);
                                requestShortDisconnect(dd);
                            }
                    }, readError -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "shortConnect:" + readError.toString());
                    });
                    String message = MessageUtils.generateShortConnectMessage(App.getInstance().getDeviceId_2()).toString();
                    io.reactivex.rxjava3.core.Completable observable = gattClient.enableNotification(gattConn, CIPHER_CHARACTERISTIC_UUID)
                        .andThen(
                            gattClient.writeCharacteristic(gattConn, CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                        );
                    observable.subscribe(
                        () -> ConnLog.info("LeDiscoveryUseCaseImpl", "send request for gatt server device info success with " + dd),
                        writeError -> {
                            ConnLog.error("LeDiscoveryUseCaseImpl", "send request for gatt server device info error with " + dd + ", error: " + writeError.toString());
                            gattClient.disconnect(gattConn).subscribe(() -> ConnLog
                                    .info("LeDiscoveryUseCaseImpl", "disconnect success"),
                                disconnectError -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + disconnectError.toString()));
                            // A failed write tears down the link, the notification subscription
                            // and both registry entries.
                            t2.dispose();
                            bluetoothRegistry.removeConnecting(dd);
                            bluetoothRegistry.removeGatt(dd);
                        });
                }, connectError -> {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "short connect failed with " + dd
                        + ", error:" + connectError.toString());
                    bluetoothRegistry.removeConnecting(dd);
                    shortConnSemaphore.release();
                    ConnLog.info("LeDiscoveryUseCaseImpl", "short conn semaphore release 4 for " + dd);
                    requestShortDisconnect(dd);
                });
        } catch (InterruptedException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "mShortConnSemaphore error:" + e.toString());
        }
    }

    @Override
    public boolean isScanning() {
        return scanning.get();
    }

    /**
     * Cancels the fallback timer first, then stops the controller only if a scan was running.
     */
    @Override
    public void stopScan() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopScan:" + scanning);
        try {
            handler.removeCallbacks(scanTimeoutTask);
        } catch (Exception e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "removeCallbacks: lowLatencyScanTimeout");
        }
        synchronized (scanning) {
            if (scanning.compareAndSet(true, false)) {
                advertiseController.stopScan();
            }
        }
    }

    /**
     * Client handler for the server's resp. cipher_not_ready (223) and get_device_session_failed
     * (227) end the attempt, and key_sec_already_done from version 4 goes to
     * notifyClientConnectRequest. Otherwise the peer's version rules decide whether to run key
     * agreement, reuse the session or resend the request with a forced cipher update. The client
     * then sends key_agreement_failed, a skip-sec message, or its key data with success.
     */
    private void handleResponseMessage(String data) {
        try {
            // Reset first, so a response without create_go_as_client leaves false. getBoolean then
            // throws, and the JSONException handler drops the whole message.
            createGoAsClient = false;
            JSONObject response = new JSONObject(data);
            String responseString = response.getString("response");
            String dd = response.getString("device_id");
            String sd = response.getString("service_id");
            String dm = response.getString("device_name");
            String headImageURL = response.optString("avatar_url", null);
            String remoteNodeId = response.optString("cipher_node_id", null);
            String remoteKeyAgreementParams = response.optString("key_agreement_params", null);
            String remoteDeviceSessionId = response.optString("key_cipher_session_id");
            boolean remoteReadyForSC = response.optBoolean("is_ready_for_sc", false);
            String remoteCipherSessionUD = response.optString("key_cipher_session_uuid", null);
            String remoteOpenId = response.optString("self_open_id");
            String localOpenId = OpenIdUtils.getOpenId();

            int remoteConnVersion = response.optInt("connection_version", 1);
            createGoAsClient = response.getBoolean("create_go_as_client");
            RequestMessage requestMessageNow = pendingRequests.get(sd);
            ConnLog.info(TAG, "client received response:" + responseString);
            ConnLog.info(TAG, "client received cipher node id:" + remoteNodeId
                + ", remoteKeyAgreementParams:" + remoteKeyAgreementParams);
            ConnLog.info(TAG, "client get remote cipher session UD:" + remoteCipherSessionUD + ", remoteDeviceSessionId:"
                + remoteDeviceSessionId +", remoteReadyForSC:" + remoteReadyForSC + ", remoteConnVersion:" + remoteConnVersion);
            ConnLog.info(TAG, "requestMessage:" + requestMessageNow);

            ConnectionSession session = connectionManager.openSession(dd, sd);
            ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, dd);
            ConnLog.info(TAG, "session:" + session + ", deviceInfo:" + connectedDeviceInfo);
            if (session == null) {
                return;
            }
            if (TextUtils.equals("cipher_not_ready", responseString)) {
                ConnLog.warn(TAG, "remote cipher node is not ready");
                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(223);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "ConnectCallback is not null and call onConntionResult, connectResult:" + JsonUtils.toJson(connectionResult));
                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "call onConntionResult end.");
                }
                if (listener != null) {
                    listener.onConnectFinished(223);
                }
                return;
            }

            if (TextUtils.equals("get_device_session_failed", responseString)) {
                ConnLog.warn(TAG, "remote get device session failed.");
                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(227);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "remote get device session failed, call onConntionResult start , connectResult:" + JsonUtils.toJson(connectionResult));
                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "remote get device session failed, call onConntionResult end");
                }
                if (listener != null) {
                    listener.onConnectFinished(227);
                }
                return;
            }

            ConnLog.info(TAG, "createGoAsClient:" + createGoAsClient + ", dataAmount:" + session.getDataAmount());

            // For a large transfer where this client creates the group, the listener learns the
            // group-owner decision before cipher handling.
            if (createGoAsClient && 1 == session.getDataAmount()) {
                listener.onGoDetermined(dd, goIntent);
            }

            session.setRemoteNodeId(remoteNodeId);
            final boolean remoteServerVersionLowerThan1022 = TextUtils.isEmpty(remoteCipherSessionUD);
            if (4 <= remoteConnVersion
                    && TextUtils.equals("key_sec_already_done", responseString)) {
                ConnLog.info(TAG, "sec already done, gattClient client skip the rest of sec process");
                notifyClientConnectRequest(session, localOpenId, remoteOpenId, headImageURL);
                return;
            }

            // "remoteCipherSessionUD" is empty when remote version lower than 1.0.2.22
            ConnLog.info(TAG, "remotServerVersionLowerThan1_0_2_22:" + remoteServerVersionLowerThan1022);
            session.setEncrypted(remoteServerVersionLowerThan1022);

            if (remoteConnVersion == 0 && !remoteServerVersionLowerThan1022) {
                ConnLog.info(TAG, "remote server is between 1.0.2.22 and 1.0.2.24");
                session.setSecureChannel(true);
            }

            // set remote cipher connection version
            session.setSwitchLayerCount(remoteConnVersion);
            boolean isLocalCipherSessionExist = session.hasRemoteSession();
            String localCipherSessionUUID = session.getCipherSessionId();
            ConnLog.info(TAG, "client isLocalCipherSessionExist:" + isLocalCipherSessionExist +
                    ", localCipherSessionUuid:" + localCipherSessionUUID);

            session.setRemoteDeviceName(dm);
            String keyAgreementParams = null;
            boolean keyAgreementDone = false;
            boolean isReadyForSC = false;
            String localDeviceSessionID = null;
            boolean skipRestSecProcess = false;

            if (session.getCipherNode() != null) {
                ConnLog.info(TAG, "cipher node is not null");
                CipherSession cipherSession = null;
                try {
                    ConnLog.info(TAG, "remoteCipherSessionUD:" + remoteCipherSessionUD +
                            ", localCipherSessionUD:" + localCipherSessionUUID);
                    // Client-side generation passes false where the server passes true.
                    cipherSession = session.generateCipherSession(remoteNodeId, remoteCipherSessionUD,false);
                    ConnLog.info(TAG, "after generateCipherSession, cipherSession:" + cipherSession);
                } catch (Exception e) {
                    ConnLog.error(TAG, "client getCipherSession failed:" + e.toString());
                    CipherExceptionManager.getInstance().resetGetDevSessionException();
                    ConnLog.warn(TAG, "do key agreement success.");
                    String cipherRequest = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                            App.getInstance().getDeviceId_2(),requestMessageNow, null, null,
                            false, "get_device_session_failed"));
                    gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                    cipherRequest.getBytes(StandardCharsets.UTF_8))
                            .subscribe(() -> ConnLog.info(TAG, "client send get device session failure completed."),
                                    error -> {
                                ConnLog.error(TAG, "client send get device session failure error:" + error.toString());
                                disconnectSession(sd, dd);
                            });
                    try {
                        ConnectionResult connectionResult = new ConnectionResult(226);
                        connectionResult.setDeviceId(dd);
                        connectionResult.setServiceId(sd);
                        String connectResult = JsonUtils.toJson(connectionResult);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult start:" + connectResult);
                        session.getConnectCallback().onConnectionResult(dd, connectResult);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult end");
                    } catch (NullPointerException | RemoteException e2) {
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult error:" + e2.toString());
                    }

                    return;
                }

                ConnLog.info(TAG, "cipher session:" + cipherSession);
                if (cipherSession != null) {
                    final boolean isSessionUsable = cipherSession.isSessionUsable();
                    String localSessionID = cipherSession.getCipherId();
                    long nextDoKeyAgreementTime = SharedPrefsUtils.getDoKeyAgreementTime(App.getInstance(), localSessionID);
                    ConnLog.info(TAG, "client nextDoKeyAgreementTime:" + nextDoKeyAgreementTime +
                            ", current:"+ System.currentTimeMillis());
                    // Key agreement is due once the current time is past the stored next time.
                    boolean shouldDoKeyAgreement = System.currentTimeMillis() > nextDoKeyAgreementTime;

                    // isEncrypted is the legacy mark set above from the empty session uuid.
                    if (session.isEncrypted()) {
                        ConnLog.info(TAG, "remote server version is lower than 1.0.22");
                        boolean hasBleDiffConnection  = connectionManager.matchesSession(0, dd, sd);
                        boolean hasWlanDiffConnection  = connectionManager.matchesSession(1, dd, sd);
                        ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleDiffConnection +
                                ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                        if (hasBleDiffConnection || hasWlanDiffConnection) {
                            keyAgreementDone = true;
                            ConnLog.info("LeDiscoveryUseCaseImpl", "client no need to getKeyParams1");
                        } else {
                            keyAgreementParams = session.getCipherKeyInfo();
                            try {
                                keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                            } catch (Exception e) {
                                ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                                CipherExceptionManager.getInstance().resetDoAgreementException();
                                keyAgreementDone = false;
                            }
                        }
                    } else if(session.isSecureChannel()) {
                        ConnLog.info(TAG, "remote server version is 1.0.2.22 or 1.0.2.24");
                        keyAgreementParams  = session.getCipherKeyInfo();
                        try {
                            keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                        } catch (Exception e) {
                            ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                            CipherExceptionManager.getInstance().resetDoAgreementException();
                            keyAgreementDone = false;
                        }
                    } else if ((!isSessionUsable && remoteReadyForSC) ||
                            (shouldDoKeyAgreement && remoteReadyForSC) ) {
                        ConnLog.info(TAG, "We have to resend request message");
                        // Resend when the peer is ready but the local session is unusable or its
                        // key-agreement time has passed. The cipher session is removed, and the
                        // stored request, now forcing an update, is written again. The server's
                        // next response re-enters this method.
                        session.removeCipherSession();
                        requestMessageNow.setForceUpdateCipher(true);

                        String cipherRequest = JsonUtils.toJson(requestMessageNow);
                        gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                        cipherRequest.getBytes(StandardCharsets.UTF_8))
                                .subscribe(() -> ConnLog.info(TAG, "resend request message succeed"),
                                        e -> ConnLog.error(TAG, "resend request message fail:" + e.toString()));
                        return;

                    } else {
                        // Reuse needs a usable session that is not due for agreement and whose id
                        // matches the one the peer announced. Peers of version 4 or higher then
                        // skip the rest of the handshake.
                        if(!shouldDoKeyAgreement && isSessionUsable
                                && remoteReadyForSC
                                && localSessionID != null
                                && TextUtils.equals(remoteDeviceSessionId, localSessionID)) {
                            ConnLog.info(TAG, "no need to getKeyParams");
                            keyAgreementDone = true;
                            ConnLog.info("LeDiscoveryUseCaseImpl", "remoteConnVersion:" + remoteConnVersion);
                            skipRestSecProcess = remoteConnVersion >= 4;
                        }
                        else {
                            ConnLog.info(TAG, "we should getKeyParams");
                            keyAgreementParams  = session.getCipherKeyInfo();
                            try {
                                keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                            } catch (Exception e) {
                                ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                                CipherExceptionManager.getInstance().resetDoAgreementException();
                                keyAgreementDone = false;
                            }
                        }
                    }

                    // Read after any agreement, so the reply reflects the new session.
                    isReadyForSC = cipherSession.isSessionUsable();
                    localDeviceSessionID = cipherSession.getCipherId();
                }
            }

            ConnLog.info(TAG, "client getKeyAgreementParams:" + keyAgreementParams + ", keyAgreementDone:" + keyAgreementDone);
            ConnLog.info(TAG, "localDeviceSessionD:" + localDeviceSessionID + ", localReadyForSC:" + isReadyForSC);

            // Failure sends key_agreement_failed to the server, which reports 225, and 224 to the
            // local app. The session is disconnected after the write either way.
            if (!keyAgreementDone) {
                ConnLog.warn(TAG, "do key agreement failed.");
                String cipherRequest = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                        App.getInstance().getDeviceId_2(),requestMessageNow, null, null,
                        false, "key_agreement_failed"));
                gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                cipherRequest.getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> {
                            ConnLog.info(TAG, "client send cipherRequest success.");
                            disconnectSession(sd, dd);
                        }, e -> {
                            ConnLog.error(TAG, "client send cipherRequest failed:" + e.toString());
                            disconnectSession(sd, dd);
                        });

                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(224);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult, connectResult:" + JsonUtils.toJson(connectionResult));

                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult");
                }

                return;
            }

            ConnLog.info(TAG, "client do key agreement success. skipRestSecProcess:" + skipRestSecProcess);

            // The server's aSki branch handles this message and asks its own app to accept, while
            // this side asks its own app at the same time.
            if (skipRestSecProcess) {
                String cipherRequest = JsonUtils.toJson(MessageUtils.generateSkipSecMessage(
                        App.getInstance().getDeviceId_2(), requestMessageNow, null, null,
                        isReadyForSC, "success"));
                gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                cipherRequest.getBytes(StandardCharsets.UTF_8))
                        .subscribe(() -> {
                            ConnLog.info(TAG, "client send skip sec process message success.");
                        }, e -> {
                            ConnLog.error(TAG, "client send skip sec process message failed:" + e.toString());
                            disconnectSession(sd, dd);
                        });

                ConnLog.info(TAG, "gattClient client postTimeOutTask");
                // The client's timeout uses the accept timeout from its own connect options.
                scheduleAuthTimeout(dd, sd, session.getConnectOptions().getAcceptTimeout());

                connectRequest.setRemoteAvatarUrl(headImageURL);
                boolean openIdMatched = false;
                if(!TextUtils.isEmpty(remoteOpenId) && !TextUtils.isEmpty(localOpenId) && remoteOpenId.equals(localOpenId)) {
                    openIdMatched = true;
                }
                connectRequest.setSameOpenId(openIdMatched);
                if (App.getInstance().getCapabilityHelper().containsId(session.getDeviceId())) {
                    connectRequest.setSameOpenId(App.getInstance().getCapabilityHelper().getDevice(session.getDeviceId()).isSameOpenId());
                    ConnLog.error(TAG,"handleResponseMessage setSameOpenId:"
                            + App.getInstance().getCapabilityHelper().getDevice(session.getDeviceId()).isSameOpenId());
                }
                try {
                    ConnLog.info(TAG, "client call onConnectionRequest start:" + JsonUtils.toJson(connectRequest));
                    session.getConnectCallback().onConnectionRequest(dd, JsonUtils.toJson(connectRequest));
                    ConnLog.info(TAG, "client call onConnectionRequest end");
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                }

                if (session.getConnectionState() == 1) {
                    session.setConnectionState(2);
                }

                return;
            }

            // Normal path: the server's handleCipherMessageAsServer completes or checks the
            // agreement with these key parameters and session data.
            String cipherResponse = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                    App.getInstance().getDeviceId_2(), requestMessageNow, keyAgreementParams, localDeviceSessionID,
                    isReadyForSC, "success"));
            gattClient.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                            cipherResponse.getBytes(StandardCharsets.UTF_8))
                    .subscribe(() -> {
                        ConnLog.info(TAG, "client send cipherResponse success.");
                    }, e -> {
                        ConnLog.error(TAG, "client send cipherResponse failed:" + e.toString());
                        disconnectSession(sd, dd);
                    });

        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseMessage:" + e.toString());
        }
    }
}
