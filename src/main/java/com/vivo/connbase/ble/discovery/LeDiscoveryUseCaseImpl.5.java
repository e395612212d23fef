package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.connbase.App;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.connbase.util.BytesUtils;
import com.vivo.obvezo.connect.BluetoothRegistry;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ScanOptions;
import com.vivo.connbase.ble.model.ServiceMappingManager;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.proto.TransferData;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.finddevice.DeviceScanManager;
import com.vivo.finddevice.ScanTask;
import com.vivo.finddevice.config.ServiceConfig;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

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
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Discovery engine for BLE: builds advertising packets, runs the GATT server and client paths for
 * connection-state messages, and hands service records to every registered DiscoverySession.
 */
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

    private static final UUID serviceUuid = UUID.fromString(
            "2c042b0a-7f57-4c0a-afcf-1762af70257c");

    /**
     * Both advertising UUIDs sit on the Bluetooth base UUID, so they can travel as 16-bit short
     * forms (0x0837 and 0xB81C).
     */
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString(
            "00000837-0000-1000-8000-00805F9B34FB");
    public static final UUID advertiseDataUuid = UUID.fromString(
            "0000b81c-0000-1000-8000-00805F9B34FB");

    private static final UUID CLIENT_WRITE_UUID = UUID.fromString(
            "bda65297-d43b-4e22-b424-012345678900");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString(
            "bda65297-d43b-4e22-b424-012345678901");

    public static final UUID CLIENT_PAYLOAD_UUID = UUID.fromString(
            "982a921c-c083-47ea-b6be-f2d637969d91");
    public static final UUID SERVER_PAYLOAD_UUID = UUID.fromString(
            "5aa977ef-aa32-4e4d-8f45-e381dc479eea");

    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Context context;
    private final AdvertiseController advertiseController;

    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;

    private List<DiscoverySession> services;
    private AdvertiseManager sessionStore;
    private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> resultCallback;

    /**
     * Keyed by session id; each value is the first 3 bytes of SHA-256 over that id, stored the
     * first time the session is encoded and never overwritten afterwards.
     */
    private Map<String, byte[]> pendingData = new HashMap<>();
    private Map<String, byte[]> peerKeyHashes = new HashMap<>();

    private ConnectManager connectionManager;
    private BluetoothRegistry connectionListener;

    private ScanTask absScanner;

    /**
     * Runnable 负责处理客户端在连接GATT服务端后本地鉴权超时的情况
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
            // 本地鉴权超时，通知鉴权失败
            ConnLog.info("LeDiscoveryUseCaseImpl", "ble Local auth time out: sd=" + serviceId
                    + ", dd=" + deviceId + ", this=" + this);
            // Fires the failure path with code 2 and no payload once local auth has not finished
            // in time.
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }

    }

    /**
     * The client side writes to CLIENT_WRITE_UUID, while the server side writes to
     * CIPHER_CHARACTERISTIC_UUID under serviceUuid. In every one of these writes a failure is only
     * logged and never retried.
     */
    private void queryConnectionStateToServer(String serviceId, BluetoothGatt bluetoothGatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server serviceId=" + serviceId);
        gattClient
                .writeCharacteristic(
                        bluetoothGatt, CLIENT_WRITE_UUID, MessageUtils
                                .generateQueryConnectionStateMessage(serviceId).toString()
                                .getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server success"),
                        e -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateQuery2Server error:"
                                + e.toString()));
    }

    private void registerAdvertisePackages(List<AdvertiseSession> sessions) {

        if (sessions == null || sessions.isEmpty()) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "addAdvertisePackageNames, sessions is empty.");
            return;
        }

        for (AdvertiseSession session : sessions) {
            sessionStore.setSessionAddress(session.getSessionId2(), session.getSessionAddress());
        }
    }

    /**
     * Every record goes to every session. Sessions that require an account check are skipped for
     * records that did not arrive over GATT. The strategy is stored on the device before the
     * session handles the record.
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

                namedService.handleServiceRecord(sr, device, isGatt);
            }
        }
    }

    private void stopAdvertisingForScreenOff() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopAdvertisingForScreenOff");
        List<AdvertiseSession> advertiseSessions = sessionStore.getPendingSessions();
        if (advertiseSessions == null || advertiseSessions.isEmpty()) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "advertise sessions is empty");
            return;
        }

        // Only sessions that change data keep advertising while the screen is off, and they are
        // marked permanent; all others are marked non-permanent. If none qualify, an empty list is
        // still passed on.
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
        startAdvertising(screenOffEnableSessions, new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising after screen off suceess");
            }

            @Override
            public void onError(Throwable throwable) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising after screen off error:" +
                        throwable.toString());
            }
        }, 2);
    }

    /**
     * Emits exactly two AdvertiseData, in order: index 0 carries PRIMARY_SERVICE_UUID with the
     * 20-byte head, index 1 carries the 27-byte data block under advertiseDataUuid. Callers read
     * them by position, so the order must not change.
     */
    private Single<List<AdvertiseData>> generateAdvertiseData(final int interval,
            final List<AdvertiseSession> sessions) {

        return Single.create((SingleOnSubscribe<List<AdvertiseData>>) emitter -> {
            ConnLog.info("LeDiscoveryUseCaseImpl", "generateAdvertiseData: Number of session: " + sessions.size());

            AdvertiseData.Builder brcData1 = new AdvertiseData.Builder();
            brcData1.addServiceUuid(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
            AdvertiseData.Builder brcData2 = new AdvertiseData.Builder();

            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Head layout: 1 version byte, the device id bytes, 1 type byte, 4 account-hash bytes
            // and 8 name bytes, which is 14 bytes plus the id. An id longer than 6 bytes in the
            // default charset overflows the buffer and fails the emitter; a shorter one leaves
            // zero bytes at the tail.
            ByteBuffer head = ByteBuffer.allocate(20);
            // Data layout fills all 27 bytes: 8 name bytes, 8 two-byte session slots and 3
            // trailing bytes.
            ByteBuffer data = ByteBuffer.allocate(27);
            head.put((byte) 2);

            String deviceId = App.getInstance().getDeviceId_2();
            head.put(deviceId.getBytes());
            int deviceType = PhoneUtils.isVivoPad() ? 1 : 0;
            // Device type goes in bit 5 and the low bits hold 2, so a pad gives (1 << 5) | 2 = 34
            // (0x22) and anything else gives 2.
            byte deviceTypeAndAdvHash = (byte) ((deviceType << 5) | 2);
            head.put(deviceTypeAndAdvHash);
            String openId = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            // The null or empty case writes four zero bytes, so the head keeps the same length
            // either way.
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
            // Counts whole characters by their UTF-8 size and stops before passing 16 bytes, so no
            // multi-byte character is cut in half. Six 3-byte characters give 15, because the
            // sixth would make 18.
            for (char c : deviceName.toCharArray()) {
                int ten_bit_length = String.valueOf(c).getBytes(StandardCharsets.UTF_8).length;
                if (deviceNameLen + ten_bit_length > 16) {
                    break;
                }
                deviceNameLen += ten_bit_length;
            }
            ConnLog.info("LeDiscoveryUseCaseImpl", "generateAdvertiseData deviceNameLen = " + deviceNameLen);
            // The name field is always 16 bytes and zero-padded. Its first half goes into the head
            // and its second half into the data block.
            byte[] deviceNameByte = new byte[16];
            byte[] deviceNameSrc = deviceName.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(deviceNameSrc, 0, deviceNameByte, 0, deviceNameLen);
            head.put(deviceNameByte, 0, 8);
            data.put(deviceNameByte, 8, 8);

            ConnLog.info("LeDiscoveryUseCaseImpl", "origin device name=" + deviceName
                    + ", final device name=" + new String(Arrays.copyOfRange(deviceNameByte, 0,
                            deviceNameLen)));

            int count = 0;
            // Only the first 8 sessions fit. Any beyond that are dropped from the packet and only
            // flagged through moreService.
            for (int i = 0; i < 8 && i < sessions.size(); i++) {
                count++;
                byte[] sidHash = getBytesFromSession(sessions.get(i));
                data.put(sidHash);
            }
            // Unused slots are filled with {0, 0} so the trailing bytes always land at the same
            // offsets.
            if (8 - count > 0) {
                for (int index = count; index < 8; index++) {
                    byte[] sid = {0, 0};
                    data.put(sid);
                }
            }

            int moreService = sessions.size() > 8 ? 1 : 0;
            int mdc = getSystemPropertyInt("ro.vivo.support.mdc", -1);
            ConnLog.info("LeDiscoveryUseCaseImpl", "mdc:" + mdc);
            // Bit 0 is the more-services flag and the bits above it hold mdc. If mdc comes back as
            // -1, this byte becomes 0xFE or 0xFF.
            data.put((byte) (mdc << 1 | moreService));
            // This byte is always zero.
            data.put((byte) (0 | 0));
            // The byte length is shifted left by one, so a 15-byte name is written as 30.
            int deviceNameBinaryLength = deviceNameLen << 1;
            data.put((byte) deviceNameBinaryLength); // device name binary length
            brcData1.addServiceData(ParcelUuid.fromString(
                    PRIMARY_SERVICE_UUID.toString()), head.array());
            brcData2.addServiceData(ParcelUuid.fromString(
                    advertiseDataUuid.toString()), data.array());

            List<AdvertiseData> adList = new ArrayList<>();
            adList.add(brcData1.build());
            adList.add(brcData2.build());
            emitter.onSuccess(adList);
        });
    }

    private void restartScan(final int scanMode) {
        startScan(new ResultCallback() {
            @Override
            public void onSuccess() {
                ConnLog.info("LeDiscoveryUseCaseImpl", "restart scan success");
            }

            @Override
            public void onError(Throwable throwable) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "restart scan error:" + throwable.toString());
            }
        }, scanMode);
    }

    private void queryConnectionStateFromClient(String serviceId, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "queryConnectionStateFromClient sd=" + serviceId);
        gattServer
                .writeCharacteristic(
                        device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                        MessageUtils.generateQueryConnectionStateMessage(serviceId).toString()
                                .getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server send QueryConnectionStateMessage success"),
                        e -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server send QueryConnectionStateMessage "
                                + "error")
                );
    }

    private void sendConnectionStateResponseToServer(String msg,
            BluetoothGatt bluetoothGatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server");
        gattClient.writeCharacteristic(bluetoothGatt, CLIENT_WRITE_UUID,
                msg.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server "
                        + "success"), e -> ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Server "
                        + "error:" + e.toString()));
    }

    /**
     * A null resultCallback means listening has not been set up. The first call starts the server
     * and installs the dispatcher; later calls only re-check that the service exists.
     */
    private void startGattListening(List<AdvertiseSession> sessions) {
        if (resultCallback == null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising add gatt service and listen characteristic");
            startListening(sessions);
            resultCallback = (b, e) -> {
                if (e != null) {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "handle messge from client error:" + e.getMessage());
                } else {
                    String charaUUID = b.getString("characteristic_uuid");
                    // Matching compares against UUID.toString(), which is lowercase, so only
                    // lowercase characteristic ids reach a handler. Unknown ids are ignored.
                    if (CLIENT_WRITE_UUID.toString().equals(charaUUID)) {
                        handleConnectionMessage(b);
                    } else if (TextUtils.equals(charaUUID, CLIENT_PAYLOAD_UUID.toString())) {
                        TransferData transferData = TransferData.parseFrom(
                                b.getByteArray("characteristic_value"));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "received transferData from client");
                        handleTransferData(transferData);
                    }
                }
            };
            gattServer.setResultCallback(resultCallback);
        } else {
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising check service");
            checkGattService(sessions);
        }
    }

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

                // Wake-up records need both a scanner and a ServiceConfig found under the
                // Arrays.toString form of the hash. If either is missing, the record is dropped
                // for that session without reporting anything.
                if (sr.isNeedWakeUp()) {
                    if (absScanner == null) {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "mAbsScanner is null, skip handle");
                        continue;
                    }

                    ServiceConfig manualServiceConfig = DeviceScanManager.getInstance()
                            .getServiceScanner().findServiceConfig(Arrays.toString(
                                            sr.getServiceHash()));
                    if (manualServiceConfig != null) {
                        ns.handleWakeupServiceRecord(sr, device, absScanner, manualServiceConfig, isGatt);
                    }
                } else {
                    ns.handleServiceRecord(sr, device, isGatt);
                }
            }
        }
    }

    /**
     * Each session runs its own chain, so the callback is invoked once per session. An empty list
     * never invokes it. A failed session reports onError once, from the error step; the final
     * error handler only logs.
     */
    private void startAdvertisingForCustomization(List<AdvertiseSession> customizedSessions,
                                                  ResultCallback callback) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCustomization session num=" + customizedSessions
                .size());
        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertisingForCustomization customizedSessions:" +
                customizedSessions);
        AdvertiseManager advertiseManager = App.getInstance().getAdvertiser();
        for (AdvertiseSession session : customizedSessions) {
            int interval = session.getAdvertiseInterval();
            ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising: the interval:" + interval);
            advertiseController.prepareAdvertise()
                    .e(integer -> generateCustomizedAdvertiseData(integer.intValue(), session))
                    .e(advertiseDatas -> advertiseController.startAdvertising(
                            interval,
                            advertiseDatas.get(0),
                            advertiseDatas.get(1)))
                    .e((io.reactivex.rxjava3.functions.Consumer<AdvertiseCallback>) advertiseCallback -> {
                        // Once the new advertising has started, the callback previously stored
                        // under the same session id is stopped.
                        advertiseController
                                .stopAdvertising(advertiseManager.getCallback(session.getSessionId2()))
                                .a(new CustomizedAdvertiseObserver(this, session, advertiseManager,
                                        advertiseCallback));
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for customized session " + session
                                .getSessionId2() + ": Success.");
                        session.setPermanent(true);
                    })
                    .c((io.reactivex.rxjava3.functions.Consumer<Throwable>) e -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " failed.", e);
                        callback.onError(e);
                    })
                    .b((io.reactivex.rxjava3.functions.Consumer<AdvertiseCallback>) advertiseCallback -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " completed.");
                        callback.onSuccess();
                        onAdvertisingStarted();
                    }, (io.reactivex.rxjava3.functions.Consumer<Throwable>) e -> {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "startAdvertising for customized session "
                                + session.getSessionId2() + " failed.", e);
                    });
        }

    }

    /**
     * Linear scan over all stored hashes; an empty map gives false.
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
     * Encodes one two-byte advertising slot: a flag byte, then the mapped service id cut to its
     * low 8 bits.
     */
    private byte[] getBytesFromSession(AdvertiseSession advertiseSession)
            throws NoSuchAlgorithmException {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        int advertiseStrategy = advertiseSession.getAdvertiseType();
        int needWakeUp = advertiseSession.isNeedWakeUp() ? 1 : 0;
        int needAdvertise = advertiseSession.isNeedAdvertise() ? 1 : 0;
        int mdc = getSystemPropertyInt("ro.vivo.support.mdc", -1);
        ConnLog.info("LeDiscoveryUseCaseImpl", "getBytesFromSession mdc" + mdc);
        // Strategy uses the low two bits, wake-up bit 2, advertise bit 3 and mdc from bit 4 up. A
        // strategy value of 4 or more would overlap the wake-up bit. Example: type 1, both flags
        // set, mdc 1 gives 1|4|8|16 = 29 (0x1D). An mdc of -1 sets every bit from 4 upward.
        int strategyFlag = advertiseStrategy | (needWakeUp << 2) | (needAdvertise << 3) |
                (mdc << 4);
        buffer.put((byte) strategyFlag);

        String sid = advertiseSession.getSessionId2();

        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] serviceHash2 = sha.digest(sid.getBytes(StandardCharsets.UTF_8));
        if (!pendingData.containsKey(advertiseSession.getSessionId2())) {
            byte[] data = Arrays.copyOfRange(serviceHash2, 0, 3);
            pendingData.put(advertiseSession.getSessionId2(), data);
        }

        int mappingSid = ServiceMappingManager.getInstance().getServiceId(advertiseSession
                .getSessionId2());
        buffer.put((byte) mappingSid);

        ConnLog.info("LeDiscoveryUseCaseImpl", "session=" + advertiseSession + ", flagAndStrategy=" + strategyFlag +
                ", service hash=" + Arrays.toString(serviceHash2) + ", mapId=" + mappingSid);

        return buffer.array();
    }

    /**
     * The callbacks are fetched when this method runs. Each one is emitted and mapped to its own
     * stop operation.
     */
    private io.reactivex.rxjava3.core.Completable stopCustomizedAdvertising() {
        List<AdvertiseCallback> advertiseCallbacks = sessionStore.getAllCallbacks();
        return Flowable.create((FlowableOnSubscribe<AdvertiseCallback>) emitter -> {
            ConnLog.info("LeDiscoveryUseCaseImpl", "stopCustomizedAdvertising, callbacks:" + advertiseCallbacks);
            for (AdvertiseCallback callback : advertiseCallbacks) {
                emitter.onNext(callback);
            }
            emitter.onComplete();
        }, io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER)
                .b((io.reactivex.rxjava3.functions.Function<AdvertiseCallback, CompletableSource>) advertiseCallback ->
                        advertiseController.stopAdvertising(advertiseCallback));
    }

    private void sendConnectionStateResponseToClient(String msg, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "sendConnectionStateResponse2Client");
        gattServer.writeCharacteristic(device, serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                msg.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "gatt server sendConnectionStateResponse2Client "
                        + "success"), e -> ConnLog.error("LeDiscoveryUseCaseImpl", "gatt server "
                        + "sendConnectionStateResponse2Client error:" + e.toString())
                );
    }

    /**
     * If the server is open but the service is gone, it is rebuilt from the first session; an
     * empty list throws there, and the exception is only logged.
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
            // The callback has to be cleared before re-entering startGattListening. Otherwise it
            // would take the check branch again and loop back here.
            resultCallback = null;
            gattServer.setResultCallback(null);
            startGattListening(sessions);
        }
    }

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
     * The callback is detached before release. The field is cleared so the next startGattListening
     * installs a fresh dispatcher.
     */
    private void resetGattServer() {
        gattServer.setResultCallback(null);
        gattServer.release();
        resultCallback = null;
    }

    /**
     * Only devices present in the registry are handled. The registry entry is removed only after
     * the call completes, and on error it is kept.
     */
    private void disconnectShortConnection(final String serviceId) {
        BluetoothDevice device = connectionListener.getDevice(serviceId);
        if (device != null) {
            ConnLog.info("LeDiscoveryUseCaseImpl", "mRxGattServer.disconnect");
            gattServer.connect(device)
                    .b(() -> {
                        connectionListener.removeDevice(serviceId);
                        ConnLog.info("LeDiscoveryUseCaseImpl", "disShortconnect success for " +
                                serviceId);
                    }, e -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + e.toString()));
        }
    }

    /**
     * Runs only when the server is not busy: release, then reset, then add the service built from
     * the first session. An empty list leaves the server with no service, and failures are only
     * logged.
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
     * A missing WifiManager counts as disabled.
     */
    private boolean isWifiEnabled() {
        Context context = App.getInstance().getApplicationContext();
        WifiManager wifiManager =
                (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Always returns two lists, permanent at index 0 and transient at index 1. Either list may be
     * empty, and input order is kept.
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
     * Only sessions on channel 0 are disconnected; sessions on other channels are left alone.
     */
    private void disconnectAllConnections() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect");
        for (ConnectionSession session : connectionManager.listSessions()) {
            if (session.getChannel() == 0) {
                handlerDisconnect(session.getDeviceId(), session.getServiceId());
            }
        }
    }


}
