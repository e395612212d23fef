package com.vivo.connbase.ble.discovery;

import android.app.AlarmManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.evmerel.account.base.BBKAccountManager;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ble.BleCallback;
import com.vivo.connbase.ble.BleGattCompat;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.RxBluetoothImpl;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.GattClientImpl;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.ble.GattServerConnector;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.BluetoothRegistryImpl;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.ServiceMappingManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    private static final String TAG = "LeDiscoveryUseCaseImpl";

    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");

    public static final UUID PRIMARY_SERVICE_UUID =
            UUID.fromString("00000837-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_UUID =
            UUID.fromString("8fa9c715-bd1f-596c-a1b0-13162b15c892");
    public static final UUID ADVERTISE_UUID =
            UUID.fromString("00000839-0000-1000-8000-00805F9B34FB");
    private static final UUID GATT_DATA_UUID =
            UUID.fromString("0000b81c-0000-1000-8000-00805F9B34FB");
    /**
     * Same UUID value as GATT_DATA_UUID.
     */
    public static final UUID advertiseDataUuid =
            UUID.fromString("0000b81c-0000-1000-8000-00805F9B34FB");

    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
    public static final UUID CLIENT_PAYLOAD_UUID =
            UUID.fromString("982a921c-c083-47ea-b6be-f2d637969d91");
    public static final UUID SERVER_PAYLOAD_UUID =
            UUID.fromString("5aa977ef-aa32-4e4d-8f45-e381dc479eea");

    private List<DiscoverySession> services;
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Context context;
    private AuthInfo connectRequest;
    private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> bundleCallback;
    private Disposable disposable;
    private Map<String, byte[]> pendingData = new HashMap<>();
    private Map<String, byte[]> peerKeyHashes = new HashMap<>();
    AdvertiseCallback advertiseCallback;
    private final AdvertiseController advertiseController;
    private DiscoveryEngine.StatusCallback listener;
    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    private BluetoothGatt gatt;
    private boolean createGoAsClient;
    private com.vivo.finddevice.ScanTask absScanner;

    private final Object lock = new Object();
    private final Semaphore shortConnSemaphore = new Semaphore(1, true);
    private AdvertiseManager advertiseManager;
    private ConnectManager connectionManager;
    private HandlerThread handlerThread;
    private Handler handler;
    private BluetoothRegistry bluetoothRegistry;
    private DeviceCache deviceCache;
    private AlarmManager alarmManager;
    private Map<String, AuthTimeoutTask> timeOutTasks = new HashMap<>();
    private boolean enabled = true;
    private int currentMode = -1;

    public LeDiscoveryUseCaseImpl(Context context) {
        if (context == null)
            throw new NullPointerException("LeDiscoveryUseCase initializer: Context can't be null.");
        // Only the application context is kept, so the engine does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        advertiseController = new RxBluetoothImpl(context);
        gattServer = new GattServerConnector(context);
        gattServer.setCallback(gattCompatCallback);
        gattClient = new GattClientImpl();
        gattClient.setCallback(bleCallback);

        advertiseManager = App.getInstance().getAdvertiser();
        connectionManager = App.getInstance().getConnectionManager();
        // Handler work runs on this dedicated background thread, not on the caller's thread.
        handlerThread = new HandlerThread("backgroundThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        bluetoothRegistry = new BluetoothRegistryImpl();
        deviceCache = App.getInstance().getCapabilityHelper();
        // Registers with EventBus, so this instance stays reachable until it is unregistered.
        EventBus.getDefault().register(this);
        alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);

        this.createGoAsClient = false;
    }

    private Runnable scanTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Stops before restarting so that a new scan is never started on top of a running one.
            stopScan();
            restartScan(0);
        }
    };

    private void resetNeedStopGattServer() {
        // Logs only on the true-to-false transition, and repeated calls are no-ops.
        if (started.compareAndSet(true, false)) {
            ConnLog.info(TAG, "resetNeedStopGattServer");
        }
    }

    private void restartScanAndLog() {
        startScan(new ResultCallback() {
            @Override
            public void onError(Throwable t) {
                ConnLog.error(TAG, "restart scan error:" + t.toString());
            }

            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "restart scan success");
            }
        });
    }

    private void restartVdfsAdvertising() {
        ConnLog.info(TAG, "restartVdfsAdvertising");
        if (advertiseManager.findSession("com.vivo.vdfs.device.discovery") == null) {
            ConnLog.warn(TAG, "vdfs session is empty, do thihng");
            return;
        }
        // Advertising restarts whether the stop succeeded or failed. Without a vdfs session
        // nothing is stopped or started.
        stopVdfsAdvertising(new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info(TAG, "stop advertising for vdfs success.");
                startVdfsAdvertising();
            }
            @Override
            public void onError(Throwable t) {
                ConnLog.info(TAG, "stop advertising for vdfs failed:" + t.toString());
                startVdfsAdvertising();
            }
        });
    }

    private List<String> lowLatencyServiceIds = Arrays.asList("com.vivo.cast.SERVICE", "com.vivo.test.example.CC");
    private int lastScanMode = 0;

    private BleCallback bleCallback = new BleCallback() {
        @Override
        public void onConnectionUpdated() {
            ConnLog.info(TAG, "onConnectionUpdated client, reset notification:" + (gatt != null));
            // Cipher and payload notifications are chained so both are re-enabled on the same
            // gatt.
            if (gatt != null) {
                gattClient.enableNotification(gatt, CIPHER_CHARACTERISTIC_UUID)
                        .b(gattClient.enableNotification(gatt, SERVER_PAYLOAD_UUID))
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .b(() -> {
                            ConnLog.info(TAG, "Connected, wait for authentication.");
                        }, e -> {
                            ConnLog.error(TAG, "Connect failed:" + e.toString());
                        });
            }
        }

        @Override
        public void onGattServerDisconnect(String address) {
            String sessionId = connectionManager.getSessionValue(0, address);
            ConnLog.info(TAG, "onGattServerDisconnect, mac:" + AddressMasker.maskMacAddress(address) + ", dd:" + sessionId);

            CountDownLatch latch = connectionManager.getLatch(address);
            // Counts the latch down so a thread waiting on this address is released. A latch
            // already at zero is left alone.
            if (latch != null && latch.getCount() > 0) {
                ConnLog.info(TAG, "latch count:" + latch.getCount());
                latch.countDown();
            }
            if (!TextUtils.isEmpty(sessionId)) {
                connectionManager.setNeedWakeUp(sessionId, false);
                connectionManager.notifyStateChanged(0, sessionId, null, false);
            }
            if (listener != null) {
                listener.onDisconnected(sessionId);
            }
            // Release the gatt as a client connecting
            gatt = null;
        }
    };

    private BleGattCompat gattCompatCallback = new BleGattCompat() {

        @Override
        public void onGattClientDisconnect(String address) {
            String sessionId = connectionManager.getSessionValue(0, address);
            ConnLog.info(TAG, "onGattClientDisconnect, ma:" + AddressMasker.maskMacAddress(address) + ", dd:" + sessionId);

            if (!TextUtils.isEmpty(sessionId)) {
                // A client-side disconnect marks the session as needing wakeup, while a
                // server-side disconnect clears it.
                connectionManager.setNeedWakeUp(sessionId, true);
                connectionManager.notifyStateChanged(0, sessionId, null, true);
            }

            // The GATT server is reset only when no connection is in state 0 or 2 and nothing is
            // advertising. compareAndSet makes the reset happen at most once per start.
            if (!connectionManager.containsState(new int[]{0, 2})
                    && !advertiseManager.isAdvertising()) {
                if (started.compareAndSet(true, false)) {
                    resetGattServer();
                }
            }
            if (listener != null) {
                listener.onDisconnected(sessionId);
            }
        }
    };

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
            // Failure reason 2 is reported when the local auth wait expires.
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    private Map<String, RequestMessage> pendingRequests = new HashMap<>();

    /**
     * SystemProperties is reached through reflection. Any failure, or a result that is not an
     * Integer, falls back to def. The static method ignores the receiver passed to invoke.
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

    public static ServiceRecord parseServiceRecord(byte[] record) {
        // Null, records shorter than 2 bytes and the all-zero pair {0x00, 0x00} yield no record.
        if (record == null || record.length < 2 || BytesUtils.bytesEqual(record, new byte[]{0x00, 0x00})) {
            return null;
        }
        // byte 0 holds the flag bits, byte 1 the service map id
        byte attributes = record[0];
        // Flag bits: bits 0 and 1 give the security mode, bit 2 wakeup, bit 3 always on and bit 4
        // auto connect. 0x1D = 0b11101 gives autoConnect, alwaysOn and wakeup all true and
        // securityMode 1.
        boolean alwaysOn = ((attributes >> 3) & 0b01) == 0b01;
        boolean wakeupEnabled = ((attributes >> 2) & 0b01) == 0b01;
        int securityMode = (attributes) & 0b11;
        boolean autoConnect = ((attributes >> 4) & 0b01) == 0b01;
        ConnLog.debug(TAG, "ServiceRecord generateServiceRecord:" + autoConnect);

        byte mapId = record[1];
        String serviceName = ServiceMappingManager.getInstance().getServiceName(mapId);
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

        // Only the first 3 bytes of the SHA-256 of the service name are kept.
        return new ServiceRecord(alwaysOn, wakeupEnabled, securityMode, serviceName, Arrays.copyOfRange
                (digest, 0, 3), autoConnect);
    }

    private Single<List<AdvertiseData>> buildCustomizedAdvertiseData(final int mode, final AdvertiseSession session) {
        return Single.create((SingleOnSubscribe<List<AdvertiseData>>) emitter -> {
            ConnLog.info(TAG, "generateAdvertiseData for customized session: " + session);
            AdvertiseData.Builder advertiseDataBuilder = new AdvertiseData.Builder();
            advertiseDataBuilder.addServiceUuid(ParcelUuid.fromString(ADVERTISE_UUID.toString()));

            AdvertiseData.Builder scanResponseDataBuilder = new AdvertiseData.Builder();

            int advertiseVer = 2;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // 20-byte advertise payload and 27-byte scan response payload
            ByteBuffer bb = ByteBuffer.allocate(20);
            // Scan response layout is 8 nickname bytes, the session bytes, 16 customized data
            // bytes and 1 tail byte. That is 25 bytes plus the session bytes, so only 2 session
            // bytes fit in the 27.
            ByteBuffer bb2 = ByteBuffer.allocate(27);

            bb.put(((byte)advertiseVer));
            String deviceId = App.getInstance().getDeviceId_2();
            bb.put(deviceId.getBytes());
            int dataLength = Math.min(16,
                    session.getCustomizedData() == null ? 0 : session.getCustomizedData().length);
            int deviceType = PhoneUtils.isVivoPad() ? 1 : 0;
            // Packs the device type into bit 5 and the customized data length into bits 0 to 4,
            // which holds the 0 to 16 range. A pad with 10 bytes of data gives (1 << 5) | 10 =
            // 0x2A.
            byte type_and_len = (byte) ((deviceType << 5) | dataLength);
            bb.put(type_and_len);

            String openId = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            // Only the first 4 bytes of the SHA-256 of the openId go out. Without an openId four
            // zero bytes keep the layout aligned.
            if (!TextUtils.isEmpty(openId)) {
                byte[] digestId = messageDigest.digest(openId.getBytes(StandardCharsets.UTF_8));
                bb.put(digestId, 0, 4);
                ConnLog.info(TAG, "openId hash="+Arrays.toString(digestId));
            } else {
                bb.put(new byte[]{0x00, 0x00, 0x00, 0x00});
            }
            ConnLog.info(TAG, "generateAdvertiseData advertiseVer = " + advertiseVer
                    + ", deviceId=" + deviceId + ", deviceType=" + deviceType
                    + ", customizedDataLen=" + dataLength
                    + ", openId=" + openId);

            // the nickname is split: 8 bytes in the advertise data, 8 in the scan response
            String nickName = session.getMyName();
            // The cap counts characters but is used as a byte count on the UTF-8 copy. For ASCII
            // names the two match, and names with multi-byte characters keep fewer characters.
            // Unused bytes of the 16 stay zero.
            int nickLength = Math.min(16, nickName.length());
            byte[] nickNameBytes = new byte[16];
            byte[] originNickName = nickName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(originNickName, 0, nickNameBytes, 0, nickLength);

            bb.put(nickNameBytes, 0, 8);
            bb2.put(nickNameBytes, 8, 8);
            ConnLog.info(TAG, "origin device name=" + nickName +
                    ", final device name=" + new String(nickNameBytes));

            bb2.put(getBytesFromSession(session));
            // Customized data is zero-padded or cut to exactly 16 bytes, so the scan response
            // length does not depend on the session.
            byte[] customizedData = new byte[16];
            if (session.getCustomizedData() != null) {
                System.arraycopy(session.getCustomizedData(), 0, customizedData, 0, dataLength);
            }
            bb2.put(customizedData);

            // Tail byte is the nickname length shifted left by one, with bit 0 always set. A
            // 10-character name gives (10 << 1) | 1 = 0x15, and the maximum of 16 gives 0x21,
            // which still fits a byte.
            byte tailInfo =  (byte) (nickLength << 1 | 0x01);
            bb2.put(tailInfo);

            // Primary service data travels in the advertise packet and the second block in the
            // scan response. Receivers need both halves to rebuild the nickname.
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
        // Unknown message types produce an empty string.
        return "";
    }

    public static List<ServiceRecord> parseServiceRecords(byte[] data, int start, int end) {
        if (data == null)
            return null;

        List<ServiceRecord> records = new ArrayList<>();
        // each service record takes two bytes
        int length = 2;
        // Steps over 2-byte records from start up to end. A trailing odd byte is ignored, and
        // records that parse to null are skipped. With start 0 and end 5 the pairs [0,2) and [2,4)
        // are read, and byte 4 is left. If start + 2 > end the list is empty, while null data
        // returns null.
        while (start + length <= end) {
            ServiceRecord serviceRecord = parseServiceRecord(Arrays.copyOfRange(data, start, start + length));
            if (serviceRecord != null)
                records.add(serviceRecord);
            start += length;
        }
        return records;
    }
}
