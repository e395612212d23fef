/*
 * Runs the phone side of a PC link over Bluetooth as a bound Android service. It opens a GATT
 * server, advertises manufacturer data built from the device id, model name, account and user
 * name, and scans for peers whose match and loss events reach observers through DeviceCache.
 * Clients drive it through the BleServiceStub binder: open() stores identity and starts
 * openService, and connect() or nfcConnect() queue work on DelayHandler, whose thread runs the
 * RFCOMM tag/length/payload exchange. GATT writes become requests in deliverRequestInfo, which is
 * guarded by the atomic state. writeResponse2 answers them with a confirmed notification, and
 * every outcome reaches registered BluetoothLeObserver instances as success or failure codes.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.WorkerThread;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.pcsuite.pcconnect.BleUtils;
import com.vivo.pcsuite.pcconnect.ConnectInfo;
import com.vivo.pcsuite.pcconnect.EventReporter;
import com.vivo.pcsuite.pcconnect.PhoneUtils2;
import com.vivo.pcsuite.pcconnect.wifip2p.WifiP2pAddressUtil;
import com.vivo.pcsuite.pcconnect.wifip2p.deputy.DeputyWifiController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * All mutable fields are shared between the main thread, binder threads, GATT callbacks and the
 * delay thread. Only state, the volatile fields, the observers list and rfcommWriteLock give any
 * ordering, so new shared fields need the same care.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "pcsuite_BluetoothLeService";
    /**
     * VERSION, MIN_VERSION and MAX_VERSION go into the first RFCOMM frame, and the PC's tag 1
     * reply is accepted only when its version lies in MIN_VERSION..MAX_VERSION, that is 1 to 15
     * inclusive.
     */
    private static final int VERSION = 1;
    private static final int MIN_VERSION = 1;
    private static final int MAX_VERSION = 15;
    /**
     * 20 000 ms. setConnectTimeout(true) posts connectTimeoutTask on mainHandler after the version
     * request is written. Tag 1, onNotificationSent on the response characteristic, connectDone
     * and disconnect4 remove it again.
     */
    public static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private BluetoothGattServer gattServer;
    private BluetoothLeAdvertiser advertiser;
    private LeScanner leScanner;
    private HandlerThread delayThread;
    private DelayHandler delayHandler;
    private DeviceCache deviceCache;
    private AdvertiseCallback advertiseCallback;
    /**
     * Set by startBleAdvertising and passed down as isphoneSupportDiscover, so it ends up as byte
     * 23 (0x01 or 0x00) of the advertised payload.
     */
    private boolean advertiseFlag;
    /**
     * Non-null only while a scan is running; stopScanning checks it and clears it, and
     * startScanning assigns the new callback inline in the startScan call.
     */
    @SuppressLint("NewApi")
    private LeScanner.ScanCallback2 scanCallback;
    /**
     * hostId is set by connect() and nfcConnect() and is passed in the psk position of
     * buildConnectRequest. The connect runnable clears it in its finally block unless a retry was
     * scheduled.
     */
    private String hostId, p2pMac;
    private boolean isLowPower;
    /**
     * Set by the connect runnable to the address being dialled. onConnectionStateChange compares
     * GATT disconnects against it to clear isClientConnected.
     */
    private volatile String connectingAddress;
    private String username;
    private String uniqueId;
    private int appSource;
    private GattServerCallback gattCallback = new GattServerCallback();
    /**
     * Address of the GATT client whose request is being handled.
     * It is set when a request is written at offset 0 and cleared on disconnect.
     */
    private volatile String targetClientMac;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper 20 s after the version request if nothing has removed it. It first
     * calls connectDone on the stub, which may cancel the GATT link and removes the timeout. It
     * then tears everything down with disconnect4 and reports operation 3 with reason 8.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            ConnLog.warn(TAG, "Connect timeout, take this as failure.");
            try {
                binder.connectDone();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            disconnect4();
            notifyFailure(3, 8);
        }
    };
    /**
     * Indicate whether client and GATT is connected.
     */
    private AtomicBoolean isClientConnected = new AtomicBoolean(false);
    /**
     * Request slot: 0 is free (resetState), and deliverRequestInfo moves it from 0 to 1 with
     * compareAndSet. While it is 1, a second request gets the busy answer writeResponse2(1, 1).
     * onNotificationSent, disconnect4, close2 and the GATT failure path return it to 0.
     */
    private AtomicInteger state = new AtomicInteger(0);
    private boolean isOpen = false;
    /** True while the PC-link advertisement runs (read by PCDiscoveryManager). */
    public static volatile boolean isPcConnectAdvertising;
    private BleServiceStub binder = new BleServiceStub();
    /**
     * Every access synchronizes on the list itself, and each notify method holds that lock for its
     * whole loop, so register and unregister wait while a round of remote callbacks is in flight.
     */
    private final List<BluetoothLeObserver> observers = new ArrayList<BluetoothLeObserver>();
    /**
     * One RFCOMM session at a time. The connect runnable creates the socket and streams, and
     * closeRfCommSocket nulls all three so later writers can see there is no session.
     */
    private BluetoothSocket bluetoothSocket = null;
    private DataOutputStream outputStream = null;
    private DataInputStream inputStream = null;
    /**
     * Writers take this lock so that the tag byte, the length int and the payload of one frame are
     * not interleaved with a frame written from a binder thread, such as sendRfCommApConnected.
     */
    private final Object rfcommWriteLock = new Object();
    /**
     * Set by cancelConnect. It is reset by postConnect and by every GATT connect or disconnect
     * event. The RFCOMM loop checks it after each frame it reads, and the GATT read path uses it
     * to choose response code 3 instead of 5.
     */
    private volatile boolean isPhoneCancelled = false;

    /**
     * Set true once a response with state 0 and code 0 has been confirmed by the peer, so a later
     * GATT drop by that client is not reported as a failure. It is cleared when the target client
     * connects again.
     */
    private volatile boolean ignoreBleState = false;

    private BroadcastReceiver stateReceiver;

    /**
     * isBound tracks the external service bound in deliverRequestInfo. bindLatch lets that method
     * wait for the bind result, and clientBindLatch waits for onClientBind from the binder.
     */
    private final AtomicBoolean isBound = new AtomicBoolean(false);
    private CountDownLatch bindLatch;
    private CountDownLatch clientBindLatch;
    /**
     * Both connect and disconnect release bindLatch. The caller then reads isBound to learn which
     * one happened, and onBindingDied is handled as a disconnect.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ConnLog.info(TAG, "bindService onServiceConnected");
            isBound.set(true);
            if (bindLatch != null && bindLatch.getCount() == 1L) {
                bindLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConnLog.info(TAG, "bindService onServiceDisconnected");
            isBound.set(false);
            if (bindLatch != null && bindLatch.getCount() == 1L) {
                bindLatch.countDown();
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            onServiceDisconnected(name);
        }
    };
    /**
     * Reset to 0 by each entry point that starts a connect. The runnable retries while it is below
     * 3, incrementing first, so one request gets four attempts: counts 0, 1 and 2 schedule retries
     * and count 3 reports failure 3/1.
     */
    private int rfcommRetryCount = 0;

    /**
     * Manufacturer data with id 0x837. startAdvertising2 passes isFull false for the main payload
     * and no scan response, so the advertised bytes are the 24-byte block laid out by
     * fillAdvertiseBytes.
     */
    private AdvertiseData buildAdvertiseData(boolean isFull, boolean isNeedPay, boolean isphoneSupportBleDiscover) {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        ConnLog.debug(TAG, "buildVivoAdvertiseData : " + isFull);
        if (isFull) {
            byte[] infoVerify = {1, 2, 3, 4};
            byte[] infoModel = ByteUtils.toUtf8Bytes("1234**56789");

            byte[] tResult = new byte[7 + infoModel.length];
            fillAdvertiseBytes(tResult, isphoneSupportBleDiscover);
            tResult[3] = 5;
            System.arraycopy(infoVerify, 0, tResult, 3, infoVerify.length);
            System.arraycopy(infoModel, 0, tResult, 7, infoModel.length);
            builder.addManufacturerData(0x837, tResult);
        } else {
            // The 24-byte layout is: [0]=0x20, [1]=the state byte, [2]=0x02, [3..6] the first four
            // bytes of uniqueId, [7..12] the model name, [13..16] account bytes, [17..22] the user
            // name, [23] the discover flag.
            byte[] tResult2 = new byte[24];
            fillAdvertiseBytes(tResult2, isphoneSupportBleDiscover);
            ConnLog.debug(TAG, "advertising data : " + Arrays.toString(tResult2));
            builder.addManufacturerData(0x837, tResult2);
        }
        return builder.build();
    }

    private AdvertiseSettings buildAdvertiseSettings(boolean isLowPower) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        // Low power is the default from open and startBleAdvertising, while improveFrequency(true)
        // switches to low latency. A timeout of 0 keeps advertising running until stopAdvertising
        // is called.
        builder.setAdvertiseMode(isLowPower ? AdvertiseSettings.ADVERTISE_MODE_LOW_POWER : AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setTimeout(0);
        return builder.build();
    }

    /**
     * The receiver is registered here, before any open() call, so Bluetooth on/off and screen
     * events are seen for the whole life of the service. Missing manager or adapter is only
     * logged; later code checks bluetoothAdapter before use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ConnLog.error(TAG, "onCreate");
        deviceCache = new DeviceCache();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothManager == null || bluetoothAdapter == null) {
            ConnLog.error(TAG, "mBluetoothManager=" + bluetoothManager + ", mBluetoothAdapter=" + bluetoothAdapter);
        }
        registerBleStateReceiver();
    }

    /**
     * Every bind clears the device cache, so a newly bound client starts from an empty match list.
     * All clients share the single stub instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ConnLog.info(TAG, "onBind");
        deviceCache.clear();
        return binder;
    }

    /**
     * After deviceCache is nulled, the stub's cache getters fall back to -1, 0, false or an empty
     * map. unbindLink comes before close2 so the external service binding is dropped before the
     * Bluetooth teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnLog.info(TAG, "onDestroy!");
        deviceCache.clear();
        deviceCache = null;
        unbindLink();
        close2();
    }

    /**
     * Inserts a colon after every second character except the last. For example "a1b2c3d4e5f6"
     * becomes "a1:b2:c3:d4:e5:f6" and an odd "abc" becomes "ab:c". Input that already has a colon
     * is returned as is, and null or empty input returns "".
     */
    private String formatMacAddress(String mac) {
        if (!TextUtils.isEmpty(mac) && mac.contains(":")) {
            return mac;
        }
        StringBuilder sbBuffer = new StringBuilder();
        if (!TextUtils.isEmpty(mac) && mac.length() > 0) {
            for (int ii = 0; ii < mac.length(); ii++) {
                sbBuffer.append(mac.charAt(ii));
                if (ii % 2 == 1 && ii != mac.length() - 1) {
                    sbBuffer.append(":");
                }
            }
        }
        return sbBuffer.toString();
    }

    /**
     * Drops one char at a time from the end until the UTF-8 encoding fits within max bytes. A
     * 20-char ASCII id with max 16 keeps its first 16 chars, and a multi-byte char that crosses
     * the limit is removed whole.
     */
    private String trimToByteLength(String text, int max) {
        while (ByteUtils.toUtf8Bytes(text).length > max) {
            text = text.substring(0, text.length() - 1);
        }
        ConnLog.debug(TAG, "Trim string: " + text);
        return text;
    }

    /**
     * Payload of the first RFCOMM frame, tag 1. appsource is the source stored by connect(), and a
     * PC reply with appsource 0 is rejected in the read loop.
     */
    private JSONObject buildVersionRequest(int min, int max, int version) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("min", min);
            jsonObject.put("max", max);
            jsonObject.put("version", version);
            jsonObject.put("appsource", appSource);
            return jsonObject;
        } catch (Exception e) {
            ConnLog.error(TAG, "Generate request info failed.", e);
            return null;
        }
    }

    /**
     * Shared by the GATT read replies and writeResponse2. With Android's JSONObject, putting a
     * null value removes the key, so null ssid, psk or mac are absent from the JSON rather than
     * sent as null.
     */
    private JSONObject buildResponseInfo(int state, int responseCode, String ssid, String psk, String mac) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", state);
            jsonObject.put("response_code", responseCode);
            jsonObject.put("ssid", ssid);
            jsonObject.put("psk", psk);
            jsonObject.put("mac", mac);
            ConnLog.debug(TAG, "11 Response info: " + BleUtils.mask(jsonObject.toString()));
            return jsonObject;
        } catch (Exception e) {
            ConnLog.error(TAG, "Generate response info failed.", e);
            return null;
        }
    }

    /**
     * hostname always comes from PhoneUtils2.getModel(). open_id is the hex form of
     * ByteUtils.sha256Head of the account open id. phone_ip and connect_from are added only when
     * non-empty, which is how the NFC ("nfc") and direct IP ("direct_ip") variants differ from the
     * plain request.
     */
    private JSONObject buildConnectRequest(String hostName, String hostID, String ssid, String psk, String mac, String phoneip, String connect_from) {
        try {
            JSONObject jsonObject = new JSONObject();
            String name = BBKAccountManager.getInstance(this).getUserName(true);
            String openid = ByteUtils.toHexLower(ByteUtils.sha256Head(BBKAccountManager.getInstance(this).getOpenid()));
            jsonObject.put("hostname", PhoneUtils2.getModel());
            jsonObject.put("host_id", hostID);
            jsonObject.put("ssid", ssid);
            jsonObject.put("psk", psk);
            jsonObject.put("mac", mac);
            jsonObject.put("open_id", openid);
            jsonObject.put("username", name);
            if (!TextUtils.isEmpty(phoneip)) {
                jsonObject.put("phone_ip", phoneip);
            }
            if (!TextUtils.isEmpty(connect_from)) {
                jsonObject.put("connect_from", connect_from);
            }
            return jsonObject;
        } catch (Exception e) {
            ConnLog.error(TAG, "Generate request info failed.", e);
            return null;
        }
    }

    /**
     * Acts only when the adapter exists and is enabled. It makes retries + 1 calls to
     * setupBluetooth and then reports 1/2, so openService's argument of 1 gives two attempts. When
     * Bluetooth is off nothing happens here, and the STATE_ON broadcast later reaches
     * setupBluetooth instead.
     */
    private void checkBtState(int retries) {
        ConnLog.info(TAG, "checkBtState called");
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && !setupBluetooth()) {
            if (retries > 0) {
                checkBtState(retries - 1);
            } else {
                notifyFailure(1, 2);
            }
        }
    }

    /**
     * initialize must succeed before startBle, since startBle advertises through the advertiser
     * that initialize obtains. An IllegalStateException from the stack, which is typical while the
     * adapter is switching state, is turned into a false result.
     */
    private boolean setupBluetooth() {
        try {
            if (initialize()) {
                return startBle();
            }
        } catch (IllegalStateException e) {
            ConnLog.warn(TAG, "Setup Bt failed because of illegal state.", e);
        }
        return false;
    }

    private void resetState() {
        ConnLog.info(TAG, "Reset state AVAILABLE.");
        state.set(0);
    }

    /**
     * Compare the current state with expected state
     * and if equal, set the new state.
     * If not, do nothing.
     * @return true if comparison succeed, false for not.
     */
    private boolean compareAndSetState(int expect, int newState) {
        ConnLog.info(TAG, "Change state to " + newState + " if current state is " + expect);
        // A plain compareAndSet, so of two concurrent requests exactly one sees 0 and wins the
        // slot.
        if (state.compareAndSet(expect, newState)) {
            ConnLog.info(TAG, "Change state to " + newState + " success");
            return true;
        }
        ConnLog.warn(TAG, "Change state to " + newState + " failed");
        return false;
    }

    /**
     * Stop running activities and set devices to initial state.
     */
    public void close2() {
        ConnLog.info(TAG, "Closing...");
        // Pending main-thread and delay-thread work is removed first, so a queued timeout or
        // connect cannot run against the resources released below. A failing unregisterReceiver is
        // swallowed, which leaves stateReceiver set.
        mainHandler.removeCallbacksAndMessages(null);
        if (delayThread != null && delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayThread.quitSafely();
            delayHandler = null;
            delayThread = null;
        }
        if (stateReceiver != null) {
            try {
                unregisterReceiver(stateReceiver);
                stateReceiver = null;
            } catch (Exception e) {
            }
        }
        resetState();
        releaseResources();
        disconnect4();
        isOpen = false;
        scanCallback = null;
        ConnLog.info(TAG, "Closed.");
    }

    private void checkLeState(int retries) {
        ConnLog.info(TAG, "checkLeState called");
        if (bluetoothAdapter != null && BleStateUtils.isLeOn(bluetoothAdapter)) {
            boolean isSuc = BleStateUtils.openAgain(this, bluetoothAdapter);
            ConnLog.info(TAG, "Ble is on, Bt is " + bluetoothAdapter.isEnabled() + ", againOpen = " + isSuc);
            if (!setupBluetooth()) {
                if (retries > 0) {
                    checkLeState(retries - 1);
                } else {
                    notifyFailure(1, 2);
                }
            }
        }
    }

    /**
     * callbacks is a fresh local map per start call, shared by the closure of that call's
     * AdvertiseCallback. Because cb is the advertiseCallback field itself, its entry reads true
     * right after the put and success type 1 is reported.
     */
    private void markAdvertiseStarted(ArrayMap<AdvertiseCallback, Boolean> callbacks, AdvertiseCallback cb) {
        synchronized (callbacks) {
            callbacks.put(cb, true);
            if (callbacks.containsKey(advertiseCallback)) {
                boolean isFullStarted = callbacks.get(advertiseCallback);
                if (isFullStarted) {
                    notifySuccess(1);
                }
            }
        }
    }

    /**
     * A RemoteException from one observer is logged and the loop carries on, so one dead client
     * does not hide the event from the others.
     */
    private void notifyFailure(int type, int reason) {
        ConnLog.info(TAG, "notifyFailure operationCode = " + type + ", errorCode = " + reason);
        synchronized (observers) {
            for (BluetoothLeObserver observer : observers) {
                try {
                    observer.onFailure(type, reason);
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "Observer.onFailure(" + type + ", " + reason + ") failed.", e);
                }
            }
        }
    }

    private void notifySuccess(int type) {
        synchronized (observers) {
            for (BluetoothLeObserver observer : observers) {
                try {
                    observer.onSuccess(type);
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "Observer.onSuccess(" + type + ") failed.", e);
                }
            }
        }
    }

    private void notifyDeviceChange(boolean isMatch, DeviceCache.BtDevice device) {
        synchronized (observers) {
            if (observers == null || observers.size() <= 0) {
                ConnLog.error(TAG, "notifyDeviceChange isMatch: " + isMatch + ", device: " + device + ", observer 0");
            }
            for (BluetoothLeObserver observer : observers) {
                try {
                    if (isMatch) {
                        observer.onDeviceMatch(device);
                    } else {
                        observer.onDeviceLost(device);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "Observer." + (isMatch ? "onDeviceMatch" : "onDeviceLost") + " failed", e);
                }
            }
        }
    }

    /**
     * Advertising is tied to the GATT server: while gattServer is null this method returns
     * silently, which is why startBle opens the server first.
     */
    private void startAdvertising2(boolean settingsAdvertisingFrequency, boolean isshow) throws IllegalStateException {
        ConnLog.info(TAG, "Starting advertisers, isLowPower=" + settingsAdvertisingFrequency + ", isNotify=" + isshow + "mBluetoothGattServer is null" + (gattServer != null));
        if (gattServer != null) {
            startAdvertisingWithSettings(settingsAdvertisingFrequency, isshow, false, advertiseFlag);
        }
    }

    /**
     * stopAdvertising nulls advertiseCallback whenever it was set, so inside the advertiser branch
     * the field is null and a new callback is created each time. That new callback captures this
     * call's isshow and callbacks map.
     */
    private void startAdvertisingWithSettings(boolean settingsAdvertisingFrequency, final boolean isshow, boolean isneedpay, boolean isphoneSupportDiscover) {
        final ArrayMap<AdvertiseCallback, Boolean> callbacks = new ArrayMap<AdvertiseCallback, Boolean>();
        AdvertiseSettings settings = buildAdvertiseSettings(settingsAdvertisingFrequency);
        AdvertiseData data = buildAdvertiseData(false, isneedpay, isphoneSupportDiscover);
        AdvertiseData scanResponse = isneedpay ? buildAdvertiseData(true, true, isphoneSupportDiscover) : null;
        if (advertiser != null) {
            ConnLog.debug(TAG, "Service: Starting Advertising action");
            stopAdvertising();
            if (advertiseCallback == null) {
                advertiseCallback = new AdvertiseCallback() {
                    @Override
                    public void onStartFailure(int errorCode) {
                        ConnLog.error(TAG, "Start vivo advertising failed with error code: " + errorCode);
                        notifyFailure(1, 3);
                    }

                    @Override
                    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                        ConnLog.info(TAG, "Start vivo advertising success with setting: " + settingsInEffect);
                        // isPcConnectAdvertising is set here only on confirmed start and cleared
                        // in stopAdvertising. A failed start reports 1/3 and leaves the flag as it
                        // was.
                        isPcConnectAdvertising = true;
                        if (isshow) {
                            markAdvertiseStarted(callbacks, advertiseCallback);
                        }
                    }
                };
            }
            advertiser.startAdvertising(settings, data, scanResponse, advertiseCallback);

        } else {
            ConnLog.info(TAG, "startAdvWithDevName (null == mBluetoothLeAdvertiser)");
        }
    }

    /**
     * Fills bytes 0 to 23 of a 24-byte buffer. It expects uniqueId to encode to at least four
     * UTF-8 bytes, because exactly four are copied to offset 3.
     */
    private void fillAdvertiseBytes(byte[] mResult, boolean isSupportChangeStatus) {
        mResult[0] = 0x20;
        mResult[2] = 0x02;
        StringBuffer stateBuffer = new StringBuffer();
        // stateBuffer collects binary digits: "10", then one bit each for whether the model name
        // and the user name were shortened, then the bits from ByteUtils.toBitString(1, 4). A long
        // model with a short user name gives the leading digits "1010".
        stateBuffer.append(10);
        System.arraycopy(ByteUtils.toUtf8Bytes(uniqueId), 0, mResult, 3, 4);

        String hostName = PhoneUtils2.getModel();
        if (!TextUtils.isEmpty(hostName)) {
            int length = hostName.length();
            // Names longer than 6 chars keep their first and last three chars, so "ABCDEFGH"
            // becomes "ABCFGH". Shorter names are zero-padded to 6 bytes, and a missing name gives
            // six zero bytes.
            if (length > 6) {
                String name = hostName.substring(0, 3) + hostName.substring(length - 3, length);
                stateBuffer.append(1);
                System.arraycopy(ByteUtils.toUtf8Bytes(name), 0, mResult, 7, 6);
            } else {
                stateBuffer.append(0);
                byte[] src = ByteUtils.toUtf8Bytes(hostName);
                byte[] dst = new byte[]{0, 0, 0, 0, 0, 0};
                System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
                System.arraycopy(dst, 0, mResult, 7, 6);
            }
        } else {
            stateBuffer.append(0);
            System.arraycopy(new byte[]{0, 0, 0, 0, 0, 0}, 0, mResult, 7, 6);
        }

        // When logged in, the first four bytes of sha256Head of the open id identify the account.
        // Otherwise four zeros are written, so peers without a login cannot match on that field.
        if (BBKAccountManager.getInstance(this).isLogin()) {
            System.arraycopy(ByteUtils.sha256Head(BBKAccountManager.getInstance(this).getOpenid()), 0, mResult, 13, 4);
        } else {
            System.arraycopy(new byte[]{0, 0, 0, 0}, 0, mResult, 13, 4);
        }

        if (!TextUtils.isEmpty(this.username)) {
            int name_len = username.length();
            if (name_len > 6) {
                String name = username.substring(0, 3) + username.substring(name_len - 3, name_len);
                stateBuffer.append(1);
                System.arraycopy(ByteUtils.toUtf8Bytes(name), 0, mResult, 17, 6);
            } else {
                byte[] src2 = ByteUtils.toUtf8Bytes(username);
                byte[] dst2 = new byte[]{0, 0, 0, 0, 0, 0};
                stateBuffer.append(0);
                System.arraycopy(src2, 0, dst2, 0, Math.min(src2.length, dst2.length));
                System.arraycopy(dst2, 0, mResult, 17, 6);
            }
        } else {
            stateBuffer.append(0);
            System.arraycopy(new byte[]{0, 0, 0, 0, 0, 0}, 0, mResult, 17, 6);
        }
        stateBuffer.append(ByteUtils.toBitString(1, 4));

        // The digit string is read as a base-2 number, turned into hex text and back into bytes.
        // The first byte of that result becomes the state byte [1].
        int deviceState = Integer.valueOf(stateBuffer.toString(), 2);
        String deviceStateHex = Integer.toHexString(deviceState);
        byte[] state = ByteUtils.hexToBytes(deviceStateHex);
        mResult[1] = state[0];

        if (isSupportChangeStatus) {
            mResult[23] = 0x01;
        } else {
            mResult[23] = 0x00;
        }
    }

    private byte[] getWifiStateBytes() {
        return ByteUtils.shortToBytes(WifiP2pAddressUtil.isEnabled((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)) ? 1 : 0);
    }

    /**
     * The advertising flag is cleared before the stop call. advertiseCallback is nulled in finally
     * even when stopping throws, so the next start always builds a new callback.
     */
    private void stopAdvertising() {
        if (advertiser != null && advertiseCallback != null) {
            ConnLog.info(TAG, "Stopping advertisers.");
            isPcConnectAdvertising = false;
            try {
                advertiser.stopAdvertising(advertiseCallback);
            } catch (Exception ex) {
                ConnLog.info(TAG, "Stopping advertisers error " + ex.getMessage());
            } finally {
                advertiseCallback = null;
            }
        }
    }

    /**
     * The advertiser and scanner are obtained lazily and kept until releaseResources drops them.
     * Setup counts as ready only when both exist, since start advertising and scanning each need
     * one. This expects bluetoothAdapter to be non-null.
     */
    private boolean initialize() {
        if (advertiser == null) {
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        }
        if (leScanner == null) {
            leScanner = LeScanner.create(bluetoothAdapter.getBluetoothLeScanner());
        }
        ConnLog.info(TAG, "initialize: advertiser=" + (advertiser != null) + ", scanner=" + (leScanner != null));
        return advertiser != null && leScanner != null;
    }

    /**
     * If a server already exists it returns true without adding the service again, which keeps
     * repeated setups from duplicating it. A failed open reports 1/3 and returns false.
     */
    private boolean startGattServer() {
        boolean isSucess = true;
        ConnLog.info(TAG, "Starting Gatt Server");
        if (gattServer != null) {
            ConnLog.warn(TAG, "startGattServer while mBluetoothGattServer is not null");
            return isSucess;
        }
        gattServer = bluetoothManager.openGattServer(this, gattCallback);
        if (gattServer != null) {
            gattServer.addService(createGattService());
        } else {
            ConnLog.error(TAG, "Opening gatt server failed.");
            notifyFailure(1, 3);
        }
        return gattServer == null ? false : isSucess;
    }

    /**
     * One primary service with three read/write/notify characteristics. SHARE_REQUEST receives
     * requests and answers reads, SEND_EXTRA receives extra info for observers, and
     * RESPONSE_CONNECT carries the answer as a notification. Only RESPONSE_CONNECT gets the notify
     * descriptor preset to ENABLE_NOTIFICATION_VALUE.
     */
    private BluetoothGattService createGattService() {
        // CHECKSTYLE:OFF Indentation
        BluetoothGattService service =
                new BluetoothGattService(SensitiveLogUtil.GattUuids.SHARE_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic charac1 = new BluetoothGattCharacteristic(SensitiveLogUtil.GattUuids.RESPONSE_CONNECT.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

        BluetoothGattDescriptor desc1 = new BluetoothGattDescriptor(SensitiveLogUtil.GattUuids.NOTIFY_DESCRIPTOR.getUuid(),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        desc1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        charac1.addDescriptor(desc1);

        BluetoothGattCharacteristic charac2 = new BluetoothGattCharacteristic(SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

        BluetoothGattCharacteristic charac3 = new BluetoothGattCharacteristic(SensitiveLogUtil.GattUuids.SEND_EXTRA.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // CHECKSTYLE:ON Indentation
        service.addCharacteristic(charac1);
        service.addCharacteristic(charac2);
        service.addCharacteristic(charac3);
        return service;
    }

    private boolean isBleStateIgnored() {
        return ignoreBleState;
    }

    private void setIgnoreBleState(boolean ignore) {
        ConnLog.info(TAG, "setIgnoreBleState ignore = " + ignore);
        ignoreBleState = ignore;
    }

    /**
     * true posts the 20 s timeout and false removes every pending copy of it. Callers pair them:
     * the version request arms it, and tag 1, connectDone, onNotificationSent and disconnect4
     * clear it.
     */
    private void setConnectTimeout(boolean isTimeout) {
        ConnLog.info(TAG, "setConnectTimeout: " + isTimeout);
        if (isTimeout) {
            mainHandler.postDelayed(connectTimeoutTask, CONNECT_TIMEOUT_MS);
        } else {
            mainHandler.removeCallbacks(connectTimeoutTask);
        }
    }

    /**
     * Handler on a worker thread that handles connect and disconnect messages.
     */
    @WorkerThread
    private class DelayHandler extends Handler {
        private static final String DELAYER_TAG = TAG + "-Delayer";

        /**
         * Messages run one after another on the handler's own thread, and after each connect or
         * disconnect the thread sleeps 200 ms before taking the next. A connect runs the whole
         * RFCOMM session inline, so the thread stays busy until that session ends.
         */
        private static final int HANDLE_DELAY_MS = 200;

        private static final int MSG_CONNECT = 1;
        private static final int MSG_DISCONNECT = 2;

        DelayHandler(Looper looper) {
            super(looper);
        }

        public synchronized void postDisconnect() {
            ConnLog.debug(DELAYER_TAG, "Post disconnectMsg");
            Message msg = obtainMessage();
            msg.what = MSG_DISCONNECT;
            sendMessage(msg);
        }

        /**
         * Each new connect clears the cancel flag, and the address is normalised to colon form
         * before posting. The band goes in arg1 and the version marker in arg2, where connect()
         * uses 1 or -1 and nfcConnect uses -2 to select the NFC request.
         */
        public synchronized void postConnect(String address, int band, int version) {
            isPhoneCancelled = false;
            ConnLog.info(DELAYER_TAG, "rfCommCancel set false");
            ConnLog.debug(DELAYER_TAG, "Post connectMsg a: " + BleUtils.mask(address));
            Message msg = obtainMessage();
            msg.what = MSG_CONNECT;
            msg.obj = !TextUtils.isEmpty(address) && address.contains(":") ? address
                    : formatMacAddress(address);
            msg.arg1 = band;
            msg.arg2 = version;
            sendMessage(msg);
        }

        /**
         * The 200 ms sleep runs only after a connect or disconnect; unknown message codes return
         * at once.
         */
        @Override
        public void handleMessage(Message msg) {
            ConnLog.warn(DELAYER_TAG, "handleMessage Entry msg.what: " + msg.what);
            switch (msg.what) {
                case MSG_CONNECT:
                    String address = (String) msg.obj;
                    int band = msg.arg1;
                    int version = msg.arg2;
                    ConnLog.debug(DELAYER_TAG, "handleMessage CONNECT a: " + BleUtils.mask(address) + ", band: " + band + ", mainVersion: " + version);
                    connectDevice(address, band, version);
                    break;
                case MSG_DISCONNECT:
                    disconnect4();
                    break;
                default:
                    ConnLog.debug(DELAYER_TAG, "Unable handle msg.what=" + msg.what);
                    ConnLog.warn(DELAYER_TAG, "handleMessage Exit");
                    return;
            }

            try {
                Thread.sleep(HANDLE_DELAY_MS);
            } catch (Exception e) {
            }
            ConnLog.warn(DELAYER_TAG, "handleMessage Exit");
        }
    }

    /**
     * The delay thread is recreated on every connect, which drops any queued message from a
     * previous attempt. getLooper returns null only if the thread is not alive, in which case it
     * waits 500 ms and tries once more. The method returns true once a connect message is posted,
     * with marker 1 when a cache exists and -1 otherwise.
     */
    boolean connect(int source, String address, String hosId) {
        if (delayThread != null && delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayThread.quitSafely();
            delayHandler = null;
            delayThread = null;
        }
        delayThread = new HandlerThread("ConnectDelayer");
        delayThread.start();
        if (delayThread.getLooper() != null) {
            delayHandler = new DelayHandler(delayThread.getLooper());
        } else {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (delayThread.getLooper() != null) {
                    delayHandler = new DelayHandler(delayThread.getLooper());
                }
            }
        }
        appSource = source;
        hostId = hosId;
        ConnLog.warn(TAG, "start connect mDeviceCache:" + deviceCache);
        if (deviceCache != null) {
            if (delayHandler != null) {
                rfcommRetryCount = 0;
                delayHandler.postConnect(address, -1, 1);
                return true;
            }
            return false;
        } else {
            rfcommRetryCount = 0;
            delayHandler.postConnect(address, -1, -1);
            ConnLog.warn(TAG, "Cache is null, do not connect when scan has stopped.");
            return true;
        }
    }

    /**
     * Runs on the delay thread. It reports 3/2 without an adapter and 3/4 for a null address. If
     * Bluetooth is off it calls enable() and waits one second, then runs the connect runnable
     * inline on this thread.
     */
    public void connectDevice(String address, int band, int version) {
        ConnLog.info(TAG, "Connecting a: " + BleUtils.mask(address));
        if (bluetoothAdapter == null) {
            ConnLog.error(TAG, "BluetoothAdapter not initialized.");
            notifyFailure(3, 2);
            return;
        }
        if (address == null) {
            ConnLog.error(TAG, "Invalid address.");
            notifyFailure(3, 4);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            boolean isSuc = bluetoothAdapter.enable();
            ConnLog.info(TAG, "mBluetoothAdapter enable success=" + isSuc);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ConnLog.info(TAG, "connectRunner..." + Thread.currentThread().getName());
        createConnectRunnable(address, band, version).run();
    }

    /**
     * Frames on the socket are a 1-byte tag, a big-endian 4-byte length and the payload. The phone
     * opens with tag 1 and the PC's version reply gets tag 2 connect info. The PC's tag 2 answer
     * completes the link, while tags 3 and 253 to 255 end it with distinct failures. Tag 0 with
     * length 0 ends the session from either side, and the phone sends tag 5 on cancel.
     */
    @SuppressLint("NewApi")
    private Runnable createConnectRunnable(final String address, final int band, final int version) {
        return new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                ConnLog.info(TAG, "connectRunner address");
                // Records whether a retry was queued, so the finally block keeps hostId for the
                // retry and clears it only when this attempt is the last.
                boolean isRetrying = false;

                try {
                    BluetoothDevice device = getLeDevice(address);
                    connectingAddress = address;
                    ConnLog.info(TAG, "connectRunner address 11");
                    // A socket left over from an earlier session is closed first, so the new one
                    // is the only open RFCOMM link.
                    if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                        ConnLog.error(TAG, "bluetoothSocket is isConnected when start createInsecureRfcommSocketToServiceRecord ");
                        closeRfCommSocket();
                    }
                    ConnLog.info(TAG, "device rfcom " + device.getAddress());
                    bluetoothSocket = device.createInsecureRfcommSocketToServiceRecord(SensitiveLogUtil.GattUuids.RFCOMM.getUuid());
                    // A null socket waits 500 ms and retries through connectDelayed while the
                    // retry count allows it, or else reports 3/1. Either way this attempt ends and
                    // the finally block still runs.
                    if (bluetoothSocket == null) {
                        // No socket: wait and retry on the delay thread
                        try {
                            Thread.sleep(500L);
                            if (3 > rfcommRetryCount) {
                                rfcommRetryCount++;
                                isRetrying = true;
                                connectDelayed(address, band, version);
                            } else {
                                notifyFailure(3, 1);
                            }
                        } catch (InterruptedException e) {
                            ConnLog.info(TAG, "device rfcom 00 e: " + e);
                        } catch (Throwable ignored) {
                        }
                        return;
                    }
                    ConnLog.info(TAG, "device rfcom 11");
                    // Discovery is cancelled before connect() because a running discovery slows or
                    // breaks RFCOMM connects.
                    bluetoothAdapter.cancelDiscovery();
                    ConnLog.info(TAG, "device rfcom 22");
                    try {
                        bluetoothSocket.connect();
                    } catch (IOException e) {
                        ConnLog.error(TAG, "Unable to connect; close the socket and return.", e);
                        if (bluetoothSocket != null) {
                            try {
                                bluetoothSocket.close();
                            } catch (IOException er) {
                                ConnLog.error(TAG, "Could not close the client socket", er);
                            }
                            bluetoothSocket = null;
                        }
                        if (3 > rfcommRetryCount) {
                            rfcommRetryCount++;
                            isRetrying = true;
                            connectDelayed(address, band, version);
                        } else {
                            notifyFailure(3, 1);
                        }
                        return;
                    } finally {
                        ConnLog.error(TAG, "ble rfcom to connect mRfcomRetryCount: " + rfcommRetryCount);
                        if (3 <= rfcommRetryCount) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                    }
                    // Once connected, the version request is written under the write lock and the
                    // 20 s timeout is armed. If the PC never answers, connectTimeoutTask ends the
                    // session.
                    outputStream = new DataOutputStream(bluetoothSocket.getOutputStream());
                    inputStream = new DataInputStream(bluetoothSocket.getInputStream());
                    JSONObject jsonrequestInfo = buildVersionRequest(MIN_VERSION, MAX_VERSION, VERSION);
                    byte[] datas = ByteUtils.toUtf8Bytes(jsonrequestInfo.toString());
                    synchronized (rfcommWriteLock) {
                        outputStream.writeByte(1);
                        outputStream.writeInt(datas.length);
                        outputStream.write(datas);
                        outputStream.flush();
                    }
                    setConnectTimeout(true);
                    ConnLog.debug(TAG, "connectRunner write rfcom");
                    while (true) {
                        // The & 0xFF mask turns the signed byte into 0 to 255, so the tags 253,
                        // 254 and 255 compared below can match.
                        int tag = inputStream.readByte() & 0xFF; //读取Tag
                        int len = inputStream.readInt(); //读取长度
                        ConnLog.debug(TAG, "connectRunner read, tag: " + tag + ", len: " + len);
                        // Tag 0 with length 0 is the end marker and leaves the loop without
                        // reporting anything.
                        if (tag == 0 && len == 0) {
                            ConnLog.info(TAG, "receive end tag.");
                            break;
                        }
                        // A negative length throws NegativeArraySizeException, and readFully
                        // throws EOFException on a short stream. Both land in the outer catches as
                        // failure 3/1.
                        byte[] disData = new byte[len];
                        int realRead = 0;
                        if (len > 0) {
                            inputStream.readFully(disData); //读取内容
                            realRead = len;
                            if (realRead != len) {
                                outputStream.writeByte(0);
                                outputStream.writeInt(0);
                                outputStream.flush();
                                ConnLog.error(TAG, "error TAG_DISCONNECT_BLUETOOTH");
                                throw new Exception("error: realRead  " + realRead + "  but len " + len);
                            }
                        }

                        // The cancel flag is only checked after a frame arrives, so a cancel
                        // reaches this loop when the PC next sends something. Tag 5 tells the PC,
                        // and the failure is reported as 3/13.
                        if (isPhoneCancelled) {
                            ConnLog.warn(TAG, "receive TAG_NET_MODE phone has cancel!");
                            synchronized (rfcommWriteLock) {
                                outputStream.writeByte(5);
                                outputStream.writeInt(0);
                                outputStream.flush();
                            }
                            notifyFailure(3, 13);
                            break;
                        }

                        // The version reply stops the timeout. A reply that is not JSON, or lacks
                        // min, max, version or appsource, gets the tag 0 end frame and failure
                        // 3/9.
                        if (tag == 1) {
                            setConnectTimeout(false);
                            String versionInfo = new String(disData);
                            ConnLog.info(TAG, "rfcomm connect success tag  " + tag);
                            int mainVersion;
                            int appsource;
                            try {
                                JSONObject requestInfo = new JSONObject(versionInfo);
                                requestInfo.getInt("min");
                                requestInfo.getInt("max");
                                mainVersion = requestInfo.getInt("version");
                                appsource = requestInfo.getInt("appsource");
                            } catch (Exception e) {
                                ConnLog.error(TAG, "rfcomm TAG_DISCONNECT_BLUETOOTH 22");
                                synchronized (rfcommWriteLock) {
                                    outputStream.writeByte(0);
                                    outputStream.writeInt(0);
                                    outputStream.flush();
                                }
                                notifyFailure(3, 9);
                                break;
                            }
                            // The PC's version must lie in 1..15 and appsource must be non-zero.
                            // For example, version 16 or appsource 0 gets the tag 0 end frame and
                            // failure 3/9. Otherwise the connect info goes out as tag 2 and the
                            // loop continues.
                            if (MAX_VERSION >= mainVersion && mainVersion >= MIN_VERSION && appsource != 0) {
                                ConnLog.info(TAG, "rfcomm  mainVersion: " + version);
                                String connectInfoLocal;
                                // version here is the marker passed with the message. -2 comes
                                // from nfcConnect and adds the P2P address and connect_from "nfc"
                                // to the request.
                                if (version == -2) {
                                    connectInfoLocal = buildConnectRequest(username, uniqueId, "", hostId, "", WifiP2pAddressUtil.getAddress(getApplicationContext()), "nfc").toString();
                                } else {
                                    connectInfoLocal = buildConnectRequest(username, uniqueId, "", hostId, "", null, null).toString();
                                }
                                byte[] infodatas = ByteUtils.toUtf8Bytes(connectInfoLocal);
                                synchronized (rfcommWriteLock) {
                                    outputStream.writeByte(2);
                                    outputStream.writeInt(infodatas.length);
                                    outputStream.write(infodatas);
                                    outputStream.flush();
                                }
                                continue;
                            }
                            ConnLog.error(TAG, "rfcomm TAG_DISCONNECT_BLUETOOTH 33");
                            synchronized (rfcommWriteLock) {
                                outputStream.writeByte(0);
                                outputStream.writeInt(0);
                                outputStream.flush();
                            }
                            notifyFailure(3, 9);
                            break;
                        } else if (tag == 2) {
                            ConnLog.info(TAG, "rfcomm pc accept success tag  " + tag);
                            String response_ConnectInfo = new String(disData);
                            try {
                                boolean isAp = "ap".equals(new JSONObject(response_ConnectInfo).optString("connect_mode"));
                                deliverRfcommResponse(response_ConnectInfo, isAp);
                            } catch (Exception e) {
                                synchronized (rfcommWriteLock) {
                                    outputStream.writeByte(0);
                                    outputStream.writeInt(0);
                                    outputStream.flush();
                                }
                                ConnLog.error(TAG, "tag2 process parse error", e);
                                notifyFailure(3, 1);
                                break;
                            }

                            // Success type 4 is reported and the loop keeps reading, so the
                            // session stays open until the PC sends the end marker or another
                            // closing tag.
                            notifySuccess(4);
                        } else if (tag == 3) {
                            ConnLog.info(TAG, "rfcomm reject tag  " + tag + ", val:" + realRead);
                            // realRead equals the payload length, so a one-byte reject payload
                            // reports 3/5 and any other length, including 0, reports 3/7.
                            if (realRead == 1) {
                                notifyFailure(3, 5);
                            } else {
                                notifyFailure(3, 7);
                            }
                            break;
                        } else if (tag == 253) {
                            ConnLog.info(TAG, "rfcomm version create go failed  " + tag);
                            notifyFailure(3, 10);
                            break;
                        } else if (tag == 254) {
                            ConnLog.info(TAG, "rfcomm version create ap failed  " + tag);
                            notifyFailure(3, 12);
                            break;
                        } else if (tag == 255) {
                            ConnLog.info(TAG, "rfcomm version not  support tag  " + tag);
                            notifyFailure(3, 9);
                            break;
                        } else {
                            ConnLog.info(TAG, "unkown tag  " + tag);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    ConnLog.error(TAG, "Connect failed because of illegal argument.", e);
                    notifyFailure(3, 1);
                } catch (IOException e) {
                    ConnLog.error(TAG, "Connect failed because of IOException.", e);
                    notifyFailure(3, 1);
                } catch (Exception e) {
                    ConnLog.error(TAG, "Connect failed because of Exception.", e);

                    notifyFailure(3, 1);
                } finally {
                    if (!isRetrying) {
                        hostId = null;
                    }
                    ConnLog.info(TAG, "connectRunner end ...  ");
                    closeRfCommSocket();
                }
            }
        };
    }


    /**
     * Called from inside handleMessage on the current delay thread. quitSafely lets that running
     * message finish while a new thread takes the retry. rfcommRetryCount is not reset here, so
     * retries count toward the same limit.
     */
    private void connectDelayed(String name, int band, int version) {
        if (delayThread != null && delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayThread.quitSafely();
            delayHandler = null;
            delayThread = null;
        }
        delayThread = new HandlerThread("ConnectDelayer1");
        delayThread.start();
        if (delayThread.getLooper() != null) {
            delayHandler = new DelayHandler(delayThread.getLooper());
        } else {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (delayThread.getLooper() != null) {
                    delayHandler = new DelayHandler(delayThread.getLooper());
                }
            }
        }

        if (delayHandler != null) {
            delayHandler.postConnect(name, band, version);
        }
    }

    /**
     * Handles the GATT server events for the service. Requests arrive on SHARE_REQUEST, extra info
     * on SEND_EXTRA, and the confirmation of the RESPONSE_CONNECT notification decides whether a
     * request slot is released.
     */
    private class GattServerCallback extends BluetoothGattServerCallback {
        private static final String TAG = "pcsuite_GattServerCallback";
        private byte[] pendingBytes;
        private String listenAddress;
        private ListenCallback listenCallback;
        /**
         * mUuidOfWaitingConfirm, mState and mCode are saved when a confirmed notification is sent,
         * so onNotificationSent knows which response it confirms and whether it was a success.
         */
        private UUID mUuidOfWaitingConfirm;
        private int mState;
        private int mCode;
        /**
         * Starts true and is cleared when a new request starts at offset 0. connectDone2 sets it
         * again. While it is false, a drop of the target client counts as a failed connection and
         * SHARE_REQUEST reads get the non-address reply.
         */
        private boolean isConnected = true;
        private boolean positiveFlag = true;

        /**
         * writeCache holds a 1024-byte zero-filled buffer per client address for prepared writes.
         * writeUuids records which characteristic they target, and both entries are removed in
         * onExecuteWrite.
         */
        private Map<String, byte[]> writeCache = new ArrayMap<>();
        private Map<String, UUID> writeUuids = new ArrayMap<>();

        void setPositive2(boolean isPositive) {
            ConnLog.info(TAG, "Set positive: " + isPositive);
            positiveFlag = isPositive;
        }

        /**
         * Marks the link done and, when positive, cancels the GATT connection to the target
         * client. getRemoteDevice rejects a null or malformed address with
         * IllegalArgumentException, which is only logged.
         */
        void connectDone2() {
            ConnLog.warn(TAG, "connectDone");
            try {
                isConnected = true;
                if (positiveFlag) {
                    if (gattServer != null) {
                        gattServer.cancelConnection(bluetoothAdapter.getRemoteDevice(targetClientMac));
                    }
                    ConnLog.info(TAG, "connectDone for " + BleUtils.mask(targetClientMac));
                }
            } catch (IllegalArgumentException e) {
                ConnLog.warn(TAG, "cancelConnection for " + BleUtils.mask(targetClientMac) + " failed: " + e.getMessage());
            }
        }

        private void markDisconnected() {
            isConnected = false;
        }

        /**
         * With confirm set, the UUID, state and code are saved before sending, so
         * onNotificationSent can finish the request. It returns false when there is no server or
         * the stack refuses the notification.
         */
        boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic charac, boolean confirm, int state, int code) {
            boolean isSucess = false;
            ConnLog.warn(TAG, "device addr: " + device.getAddress() + ", name: " + device.getName() + ", notifyCharacteristicChanged: " + charac.getUuid() + ", confirm: "
                    + confirm + ", state: " + state + ", code: " + code);
            if (gattServer != null) {
                if (confirm) {
                    mUuidOfWaitingConfirm = charac.getUuid();
                    mState = state;
                    mCode = code;
                }
                if (gattServer.notifyCharacteristicChanged(device, charac, confirm)) {
                    isSucess = true;
                    ConnLog.debug(TAG, "notifyCharacteristicChanged: " + charac.getUuid() + ", " + ByteUtils.toHexLower(charac.getValue()));

                } else {
                    ConnLog.warn(TAG, "notifyCharacteristicChanged: " + charac.getUuid() + ", " + ByteUtils.toHexLower(charac.getValue()) + " failed.");
                }
                return isSucess;
            } else {
                ConnLog.warn(TAG, "GattServer is null.");
                return isSucess;
            }
        }

        /**
         * Only the current target client, reading SHARE_REQUEST after connectDone, gets state 0
         * code 2 with the P2P address in the ssid field. Every other read gets state 0 with code 3
         * if the phone cancelled, or 5 otherwise.
         */
        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic charac) {
            ConnLog.error(TAG, "onCharacteristicReadRequest: " +
                    ", isConnected: " + isConnected + ", device: " + device.getName() + ", a: " + BleUtils.mask(device.getAddress()) +
                    ", targetMac: " + BleUtils.mask(targetClientMac) +
                    ", requestId: " + requestId + ", offset=" + offset +
                    ", characteristic: " + charac.getUuid() + ", (null != mTargetGattClientMacAddress): " +
                    (targetClientMac != null));

            if (isConnected && charac != null && SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid().equals(charac.getUuid()) &&
                    !TextUtils.isEmpty(targetClientMac) && TextUtils.equals(targetClientMac, device.getAddress())) {
                String macAddr = WifiP2pAddressUtil.getAddress(getApplicationContext());
                JSONObject res = buildResponseInfo(0, 2, macAddr, null, null);
                ConnLog.error(TAG, "onCharacteristicReadRequest: " + res.toString());
                byte[] resBytes = ByteUtils.toUtf8Bytes(res.toString());

                gattServer.sendResponse(device, requestId, 0, offset, resBytes);
            } else {
                byte[] resBytes = null;
                JSONObject res = buildResponseInfo(0, (isPhoneCancelled ? 3 : 5),
                        null, null, null);
                resBytes = ByteUtils.toUtf8Bytes(res.toString());
                ConnLog.error(TAG, "onCharacteristicReadRequest 11: " + res.toString());
                gattServer.sendResponse(device, requestId, 0, offset, resBytes);
            }
        }

        /**
         * A needed response echoes the written value before any processing, so the client's write
         * completes even if parsing later fails.
         */
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic charac,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

            ConnLog.error(TAG, "onCharacteristicWriteRequest 11: "
                    + " device=" + device.getName() + ", a: " + BleUtils.mask(device.getAddress())
                    + ", targetMac=" + BleUtils.mask(targetClientMac)
                    + ", requestId=" + requestId
                    + ", offset=" + offset
                    + ", preparedWrite=" + preparedWrite
                    + ", responseNeeded=" + responseNeeded
                    + ", characteristic={" + charac.getUuid() + ", " + ByteUtils.toHexLower(value) + "}");

            if (gattServer != null && responseNeeded) {
                gattServer.sendResponse(device, requestId, 0, offset, value);
            }

            if (SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid().equals(charac.getUuid())) {
                // Offset 0 starts a new request. The sender becomes the target client and the link
                // is marked not yet done, with positive set. The deputy Wi-Fi controller is
                // disabled and the server opens its own connection to the client, with autoConnect
                // false.
                if (offset == 0) {
                    ConnLog.error(TAG, "setPositive() == true addr:" + device.getAddress());
                    markDisconnected();
                    setPositive2(true);
                    targetClientMac = device.getAddress();
                    DeputyWifiController.disable(BluetoothLeService.this);
                    gattServer.connect(device, false);
                }
                // Prepared chunks are copied into the client's buffer at their offset and
                // delivered on execute. For example, offset 1000 with a 30-byte chunk exceeds 1024
                // - 30 = 994, so that chunk is logged and dropped.
                if (preparedWrite) {
                    writeUuids.put(device.getAddress(), charac.getUuid());
                    byte[] cache = null;
                    if (writeCache.containsKey(device.getAddress())) {
                        cache = writeCache.get(device.getAddress());
                    } else {
                        cache = new byte[1024];
                        writeCache.put(device.getAddress(), cache);
                    }
                    if (value != null && offset >= 0 && offset <= cache.length - value.length) {
                        System.arraycopy(value, 0, cache, offset, value.length);
                    } else {
                        ConnLog.warn(TAG, "Prepared write out of range, offset=" + offset);
                    }
                } else {
                    ConnLog.debug(TAG, "onCharacteristicWriteRequest 11");
                    deliverRequestInfo(ByteUtils.bytesToUtf8String(value));
                }
            } else if (SensitiveLogUtil.GattUuids.SEND_EXTRA.getUuid().equals(charac.getUuid())) {
                if (preparedWrite) {
                    writeUuids.put(device.getAddress(), charac.getUuid());
                    byte[] cache = null;
                    if (writeCache.containsKey(device.getAddress())) {
                        cache = writeCache.get(device.getAddress());
                    } else {
                        cache = new byte[1024];
                        writeCache.put(device.getAddress(), cache);
                    }
                    if (value != null && offset >= 0 && offset <= cache.length - value.length) {
                        System.arraycopy(value, 0, cache, offset, value.length);
                    } else {
                        ConnLog.warn(TAG, "Prepared write out of range, offset=" + offset);
                    }
                } else {
                    ConnLog.info(TAG, "SEND_EXTRA_UUID");
                    notifySendInfo(ByteUtils.bytesToUtf8String(value));
                }
            }
        }

        /**
         * newState 2 is connected and 0 is disconnected. Either one clears the cancel flag, and
         * the target reconnecting clears ignoreBleState. A drop of the listen device notifies and
         * clears its callback.
         */
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            ConnLog.info(TAG, "onConnectionStateChange: "
                    + "device=" + BleUtils.mask(String.valueOf(device))
                    + ", targetMac=" + BleUtils.mask(targetClientMac)
                    + ", status=" + status
                    + ", newState=" + newState);
            if (2 == newState || newState == 0) {
                isPhoneCancelled = false;
            }
            final boolean isForCurrentDevice = device != null && TextUtils.equals(targetClientMac, device.getAddress());
            if (isForCurrentDevice && newState == 2) {
                setIgnoreBleState(false);
            }
            if (device != null && TextUtils.equals(device.getAddress(), connectingAddress) && newState == 0) {
                ConnLog.info(TAG, "Client(self) disconnected with GATT server.");
                isClientConnected.set(false);
            }
            if (device != null && TextUtils.equals(device.getAddress(), listenAddress)) {
                ConnLog.error(TAG, "Listen device disconnected.");
                if (listenCallback != null) {
                    listenCallback.onListenDisconnect();
                }
                listenAddress = null;
                listenCallback = null;
            }

            // A failure needs all four conditions: the link is not yet done, the event is about
            // the target, BLE state is not ignored, and the status is an error or the client
            // disconnected. Then the connection is cancelled, the slot freed and 4/1 reported.
            if (!isConnected && isForCurrentDevice && !isBleStateIgnored() && (status != 0 || newState == 0)) {
                ConnLog.error(TAG, "gatt failed when connecting and disconnect all");
                connectDone2();
                resetState();
                notifyFailure(4, 1);
            }
        }

        /**
         * Descriptor reads are acknowledged with status 0 and no value.
         */
        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {

            ConnLog.debug(TAG, "onDescriptorReadRequest: device=" + device.getName() + ", targetMac=" + BleUtils.mask(targetClientMac) + ", requestId=" + requestId);
            if (gattServer != null) {
                gattServer.sendResponse(device, requestId, 0, offset, null);
            }
        }

        /**
         * Descriptor writes are echoed back and not stored, so notification enabling by the client
         * has no effect on the server.
         */
        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            ConnLog.debug(TAG, "onDescriptorWriteRequest: device=" + device.getName() + ", addr: " + device.getAddress()
                    + ", targetMac=" + BleUtils.mask(targetClientMac)
                    + ", requestId=" + requestId
                    + ", offset=" + offset
                    + ", preparedWrite=" + preparedWrite
                    + ", responseNeeded=" + responseNeeded
                    + ", characteristic={" + descriptor.getUuid() + ", " + ByteUtils.toHexLower(value) + "}");
            if (gattServer != null) {
                gattServer.sendResponse(device, requestId, 0, offset, value);
            }
        }

        /**
         * Buffer and UUID are removed first, so every execute or cancel discards the pending data.
         * Only the target client with execute true gets a delivery. Trailing zeros are trimmed
         * because the 1024-byte buffer is zero-filled beyond the written data.
         */
        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            String info = "onExecuteWrite: device=" + device.getName() + ", targetMac=" + BleUtils.mask(targetClientMac) + ", requestId=" + requestId + ", execute=" + execute;
            ConnLog.info(TAG, info);

            byte[] cache = writeCache.remove(device.getAddress());
            UUID charUuid = writeUuids.remove(device.getAddress());
            if (charUuid == null) {
                info = "Characteristic Uuid is null.";
            } else if (cache == null) {
                info = "Cache byte[] is null.";
            } else if (!execute) {
                if (gattServer != null) {
                    gattServer.sendResponse(device, requestId, 0, 0, null);
                }
                info = "Prepared writes are cancelled.";
            } else {
                ConnLog.info(TAG, "Cache byte: " + ByteUtils.toHexLower(cache));
                if (TextUtils.equals(targetClientMac, device.getAddress())) {
                    if (gattServer != null) {
                        gattServer.sendResponse(device, requestId, 0, 0, null);
                    }
                    if (SensitiveLogUtil.GattUuids.SHARE_REQUEST.getUuid().equals(charUuid)) {
                        info = ByteUtils.bytesToUtf8String(ByteUtils.trimTrailingZeros(cache));
                        ConnLog.debug(TAG, "onExecuteWrite value: " + BleUtils.mask(info));
                        deliverRequestInfo(info);
                    } else if (SensitiveLogUtil.GattUuids.SEND_EXTRA.getUuid().equals(charUuid)) {
                        info = ByteUtils.bytesToUtf8String(ByteUtils.trimTrailingZeros(cache));
                        notifySendInfo(info);
                    }
                    return;
                }
                info = "Request device address not equals to current valid client address.";
            }
            ConnLog.warn(TAG, info);
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            ConnLog.debug(TAG, "onMtuChanged: " + "device=" + device.getAddress() + ", mtu=" + mtu);
        }

        /**
         * Only a pending RESPONSE_CONNECT confirmation matters here, and it stops the timeout.
         * Success (state 0, code 0) makes later GATT drops ignored. Any other answer cancels the
         * link and frees the request slot.
         */
        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            ConnLog.info(TAG, "onNotificationSent: " + "device=" + device + ", status=" + status + ", mState: " + mState);
            if (SensitiveLogUtil.GattUuids.RESPONSE_CONNECT.getUuid().equals(mUuidOfWaitingConfirm)) {
                mUuidOfWaitingConfirm = null;
                setConnectTimeout(false);
                if (mState == 0 && mCode == 0) {
                    setIgnoreBleState(true);
                } else {
                    connectDone2();
                    resetState();
                }
            }
        }
    }

    interface ListenCallback {
        void onListenDisconnect();
    }

    /**
     * Binder entry point for clients. Most methods delegate to the service and run on binder
     * threads, concurrently with the delay thread and GATT callbacks.
     */
    private class BleServiceStub extends IBluetoothLe.Stub {
        /**
         * Snapshot of the cache's signal map, used to page through it across getDevicesSignal
         * calls.
         */
        private ArrayMap<String, Integer> deviceSignals = new ArrayMap<>();

        @Override
        public boolean connect(int source, String address, String hosId) throws RemoteException {
            return BluetoothLeService.this.connect(source, address, hosId);
        }

        @Override
        public int getVersionById(String address) throws RemoteException {
            if (deviceCache != null) {
                return deviceCache.getMainVersionById(address);
            }
            return -1;
        }

        @Override
        public int getBandById(String address) throws RemoteException {
            if (deviceCache != null) {
                return deviceCache.getBandById(address);
            }
            return 0;
        }

        /**
         * Needs the delay handler created by openService or connect, and returns false without it.
         * connect_from is stored in hostId, and marker -2 selects the NFC connect request.
         */
        @Override
        public boolean nfcConnect(String address, String connect_from) throws RemoteException {
            if (delayHandler == null) {
                ConnLog.warn(TAG, "mDelayer is null, do not connect when scan has stopped.");
                return false;
            }
            hostId = connect_from;
            rfcommRetryCount = 0;
            delayHandler.postConnect(address, -1, -2);
            ConnLog.warn(TAG, "Cache is null, do not connect when scan has stopped.");
            return true;
        }

        @Override
        public void notifyRfCommApConnected() throws RemoteException {
            BluetoothLeService.this.sendRfCommApConnected();
        }

        @Override
        public void notityRfCommApConnectFailed() throws RemoteException {
            BluetoothLeService.this.sendRfCommApConnectFailed();
        }

        /**
         * The cancel is signalled on both links: a GATT response with state 0 code 3 to the target
         * client, and tag 5 on RFCOMM if a stream is open.
         */
        @Override
        public void cancelConnect() throws RemoteException {
            ConnLog.warn(TAG, "cancelConnect by user");
            isPhoneCancelled = true;
            writeResponse(0, 3, null, null, null);
            notifyApCancelled();
        }

        /**
         * Releases deliverRequestInfo's one-second wait for the client bind before requestResult
         * is sent.
         */
        @Override
        public void onClientBind() throws RemoteException {
            if (clientBindLatch != null && clientBindLatch.getCount() == 1L) {
                clientBindLatch.countDown();
            }
        }

        /**
         * The new address always replaces the old one; a change from a non-empty address is
         * logged.
         */
        @Override
        public void setP2pDeviceMac(String mac) {
            if (!TextUtils.isEmpty(p2pMac) && !TextUtils.equals(p2pMac, mac)) {
                ConnLog.error(TAG, "Warning!!!! Mac address changed from " + BleUtils.mask(p2pMac) + " to " + BleUtils.mask(mac));
            }
            p2pMac = mac;
        }

        @Override
        public boolean isDeviceInMatch(String address) {
            if (deviceCache != null) {
                return deviceCache.containsId(address);
            }
            return false;
        }

        /**
         * A call with start 0, or one made while the snapshot is empty, refreshes the snapshot.
         * For example, with 5 devices, (0, 3) returns entries 0 to 2. (3, 3) returns 3 and 4 and
         * clears the snapshot on reaching index 5. A start at or past the size returns an empty
         * map.
         */
        @Override
        public Map getDevicesSignal(int start, int count) {
            if (deviceCache == null) {
                ConnLog.warn(TAG, "Call signal list while scanning is stopped.");
                return Collections.emptyMap();
            }
            if (start == 0 || deviceSignals.isEmpty()) {
                deviceSignals.clear();
                deviceSignals = deviceCache.getSignalMap();
            }

            if (deviceSignals.size() <= start) {
                return Collections.emptyMap();
            }
            ArrayMap<String, Integer> signalMaps = new ArrayMap<>();
            for (int ii = 0; ii < count; ii++) {
                int level = ii + start;
                if (level >= deviceSignals.size()) {
                    deviceSignals.clear();
                    break;
                }
                signalMaps.put(deviceSignals.keyAt(level), deviceSignals.valueAt(level));
            }
            return signalMaps;
        }

        /**
         * true restarts advertising in low-latency mode and false in low-power mode. isshow is
         * false, so neither restart reports success to observers.
         */
        @Override
        public void improveFrequency(boolean isImporve) {
            try {
                if (isImporve) {
                    stopAdvertising();
                    startAdvertising2(false, false);
                } else {
                    stopAdvertising();
                    startAdvertising2(true, false);
                }
            } catch (IllegalStateException e) {
                ConnLog.warn(TAG, "Improve frequency: " + isImporve + " failed with exception.", e);
            }
        }

        @Override
        public void disconnectWithoutState() {
            ConnLog.error(TAG, "TEST-ONLY METHOD INVOKED!!");
            if (gattServer != null && !TextUtils.isEmpty(targetClientMac)) {
                ConnLog.debug(TAG, "cancelConnection 22 for " + BleUtils.mask(targetClientMac));
            }
        }

        @Override
        public void registerBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException {
            registerObserver(observer);
        }

        @Override
        public void unregisterBluetoothLeObserver(BluetoothLeObserver observer) throws RemoteException {
            unregisterObserver(observer);
        }

        @Override
        @Deprecated
        public void writeRequest(String openId, String deviceId, String hostName, String remoteWifiAddress, String mobileNetWorkAddress) throws RemoteException {
        }

        @Override
        public void writeResponse(int mState, int code, String ssid, String psk, String hotspotAddress) throws RemoteException {
            BluetoothLeService.this.writeResponse2(mState, code, ssid, psk, hotspotAddress);
        }

        @Override
        public void startScan() {
            startScanning();
        }

        @Override
        public void stopScan() {
            stopScanning();
        }

        /**
         * The device id is cut to at most 16 UTF-8 bytes and a null host name becomes "". Both
         * feed the advertised payload and the connect requests, so they must be set before
         * openService starts advertising.
         */
        @Override
        public void open(String deviceId, String hostName) {
            uniqueId = trimToByteLength(deviceId, 16);
            username = hostName == null ? "" : hostName;
            ConnLog.debug(TAG, "BleServiceStub open mUniqueId: " + uniqueId + ", mUsername: " + username);
            openService();
        }

        @Override
        public void close() {
        }

        /**
         * Finishes the GATT link through connectDone2 and stops the connect timeout. The timeout
         * task calls this too.
         */
        @Override
        public void connectDone() throws RemoteException {
            ConnLog.debug(TAG, "connectDone...");
            if (gattCallback != null) {
                gattCallback.connectDone2();
            }
            setConnectTimeout(false);
        }

        /**
         * After the teardown the delay thread is stopped. A later nfcConnect then returns false
         * until openService or connect creates a new one.
         */
        @Override
        public void disconnect() {
            disconnect4();
            if (delayThread != null && delayHandler != null) {
                delayHandler.removeCallbacksAndMessages(null);
                delayThread.quitSafely();
                delayHandler = null;
                delayThread = null;
            }
        }

        @Override
        public void sendInfo(String info) {

        }

        @Override
        public void stopBleAdvertising() throws RemoteException {
            ConnLog.info(TAG, "stopBleAdvertising ");
            stopAdvertising();
        }

        /**
         * The flag is stored first because startAdvertising2 reads it. Advertising restarts in
         * low-power mode with a success report.
         */
        @Override
        public void startBleAdvertising(boolean startAdv) throws RemoteException {
            ConnLog.info(TAG, "startBleAdvertising ");
            advertiseFlag = startAdv;
            startAdvertising2(true, true);
        }

    }

    /**
     * A failing observer is reported to the rest as failure 5/1.
     */
    private void notifySendInfo(String data) {
        synchronized (observers) {
            for (BluetoothLeObserver observer : observers) {
                try {
                    observer.receiverSendInfo(data);
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "Observer.deliverSendInfo failed.", e);
                    notifyFailure(5, 1);
                }
            }
        }
    }

    /**
     * Works only while a target client is set. The response is notified on RESPONSE_CONNECT with
     * confirmation, and onNotificationSent uses the saved state and code to finish the request. A
     * refused notification or any exception, such as a null server, reports 6/1.
     */
    private void writeResponse2(int state, int respCode, String ssid, String psk, String macAddr) {
        ConnLog.info(TAG, "writeResponse (mTargetGattClientMacAddress != null): " + (targetClientMac != null));
        EventReporter.report("Ble-response");
        if (targetClientMac != null) {
            try {
                JSONObject responseInfo = buildResponseInfo(state, respCode, ssid, psk, macAddr);
                ConnLog.info(TAG, "writeResponse responseInfo: " + BleUtils.mask(String.valueOf(responseInfo)));
                String log;
                if (responseInfo != null) {
                    BluetoothGattService service = gattServer.getService(SensitiveLogUtil.GattUuids.SHARE_SERVICE.getUuid());
                    if (service != null) {
                        BluetoothGattCharacteristic chara = service.getCharacteristic(SensitiveLogUtil.GattUuids.RESPONSE_CONNECT.getUuid());
                        if (chara != null) {
                            chara.setValue(ByteUtils.toUtf8Bytes(responseInfo.toString()));
                            ConnLog.info(TAG, "writeResponse notifyCharacteristicChanged RESPONSE_CONNECT_UUID ...");
                            if (!gattCallback.notifyCharacteristicChanged(bluetoothAdapter.getRemoteDevice(targetClientMac), chara, true, state, respCode)) {
                                ConnLog.error(TAG, "writeResponse notifyCharacteristicChanged RESPONSE_CONNECT_UUID failed .");
                                notifyFailure(6, 1);
                            }
                            return;
                        } else {
                            log = "writeResponse RESPONSE_CONNECT_UUID characteristic not found";
                        }
                    } else {
                        log = "writeResponse SHARE_SERVICE_UUID service not found";
                    }
                } else {
                    log = "writeResponse responseInfo not found";
                }
                ConnLog.error(TAG, log);
            } catch (Exception e) {
                ConnLog.warn(TAG, "writeResponse Response info by notify failed.", e);
                notifyFailure(6, 1);
            }
        }
    }

    /**
     * Sends tag 5 with length 0 and reports 3/13, but only when the phone has cancelled and an
     * RFCOMM stream is open.
     */
    private void notifyApCancelled() {
        try {
            if (isPhoneCancelled && outputStream != null) {
                ConnLog.warn(TAG, "notifyRfCommApConnected phone has cancel!");
                outputStream.writeByte(5);
                outputStream.writeInt(0);
                outputStream.flush();
                notifyFailure(3, 13);
            }
        } catch (IOException e) {
            ConnLog.error(TAG, "write tag cancel error", e);
        }
    }

    /**
     * The connect info (tag 2) is sent again with the P2P address and connect_from "direct_ip". A
     * cancel sends tag 5 instead, and without an open stream nothing is written.
     */
    private void sendRfCommApConnected() {
        if (isPhoneCancelled) {
            ConnLog.warn(TAG, "notifyRfCommApConnected phone has cancel!");
            notifyApCancelled();
            return;
        }
        String connectInfo = buildConnectRequest(username, uniqueId, "", hostId, "", WifiP2pAddressUtil.getAddress(getApplicationContext()), "direct_ip").toString();
        byte[] datas = ByteUtils.toUtf8Bytes(connectInfo);
        try {
            synchronized (rfcommWriteLock) {
                DataOutputStream out = outputStream;
                if (out != null) {
                    out.writeByte(2);
                    out.writeInt(datas.length);
                    out.write(datas);
                    out.flush();
                }
            }
        } catch (IOException e) {
            ConnLog.error(TAG, "write tag2 error", e);
        }
    }

    /**
     * Tag 4 with length 0 tells the PC the AP connection failed. Without an open stream this is
     * only logged.
     */
    private void sendRfCommApConnectFailed() {
        if (outputStream != null) {
            try {
                outputStream.writeByte(4);
                outputStream.writeInt(0);
                outputStream.flush();
            } catch (IOException e) {
                ConnLog.error(TAG, "write tag2 error", e);
            }
        } else {
            ConnLog.error(TAG, "Notify rf ap conn failed: io is null!");
        }
    }


    /**
     * optString returns "" for missing keys, so ssid, psk and mac are never null. The mac is
     * lowercased before every observer gets response(0, 0, ...). A parse failure reports 5/1.
     */
    private void deliverRfcommResponse(String responseInfo, boolean isAP) {
        ConnLog.info(TAG, "deliverRfcommResponseInfo info: " + BleUtils.mask(responseInfo) +
                ", state = " + state.get());
        try {
            JSONObject responseInfoJSON = new JSONObject(responseInfo);
            responseInfoJSON.optString("hostname");
            String hostId = responseInfoJSON.optString("host_id");
            ConnLog.info(TAG, "deliverRfcommResponseInfo requestInfo: " + BleUtils.mask(responseInfoJSON.toString()));
            StringBuilder sbBuffer = new StringBuilder();
            if (!TextUtils.isEmpty(hostId) && hostId.length() > 0) {
                for (int ii = 0; ii < hostId.length(); ii++) {
                    sbBuffer.append(hostId.charAt(ii));
                    if (ii % 2 == 1 && ii != hostId.length() - 1) {
                        sbBuffer.append(":");
                    }
                }
            }
            String ssid = responseInfoJSON.optString("ssid");
            String psk = responseInfoJSON.optString("psk");
            String macAddress = responseInfoJSON.optString("mac");
            if (macAddress != null) {
                macAddress = macAddress.toLowerCase();
            }
            synchronized (observers) {
                for (BluetoothLeObserver observer : observers) {
                    try {
                        observer.response(0, 0, ssid, psk, macAddress, isAP);
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "Observer.deliverRequestInfo failed.", e);
                        notifyFailure(5, 1);
                    }
                }
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "Parse request info failed.", e);
            notifyFailure(5, 1);
        }
    }

    /**
     * STATE_ON with an existing advertiser and server only restarts advertising; otherwise it
     * falls through to a full setupBluetooth. STATE_OFF releases everything. SCREEN_ON releases
     * and rebuilds, while SCREEN_OFF only stops advertising and scanning.
     */
    private void registerBleStateReceiver() {
        if (stateReceiver == null) {
            ConnLog.debug(TAG, "registerBleStateChangeListener ");
            IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            stateFilter.addAction(Intent.ACTION_SCREEN_ON);
            stateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        final int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                        ConnLog.info(TAG, "Received bluetooth LE state: " + btState);
                        switch (btState) {
                            case BluetoothAdapter.STATE_ON:
                                if (advertiser != null && gattServer != null) {
                                    try {
                                        startAdvertising2(true, true);
                                    } catch (Exception e) {
                                        ConnLog.info(TAG, "startAdvertising() 33 e:" + e);
                                    }
                                    return;
                                }
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                releaseResources();
                                return;
                            default:
                                return;
                        }
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        ConnLog.info(TAG, "ACTION_SCREEN_ON");
                        releaseResources();
                    } else {
                        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                            ConnLog.info(TAG, "ACTION_SCREEN_OFF");
                            stopAdvertising();
                            stopScanning();
                        }
                        return;
                    }
                    setupBluetooth();
                }
            };
            registerReceiver(stateReceiver, stateFilter);
        } else {
            ConnLog.debug(TAG, "registerBleStateChangeListener null != mStateReceiver ");
        }
    }

    /**
     * The advertiser and scanner are dropped together so initialize gets both again. Closing the
     * server here also forces startGattServer to open and register a new one. The cache is cleared
     * but kept.
     */
    @SuppressLint("NewApi")
    private void releaseResources() {
        if (advertiser != null) {
            stopAdvertising();
            stopScanning();
            advertiser = null;
            leScanner = null;
        }

        if (gattServer != null) {
            gattServer.close();
            gattServer = null;
        }

        if (deviceCache != null) {
            deviceCache.clear();
        }
    }

    /**
     * An empty address throws, which the connect runnable turns into failure 3/1. Upper-casing is
     * needed because getRemoteDevice accepts only upper-case hex addresses.
     */
    private BluetoothDevice getLeDevice(String address) throws Exception {
        BluetoothDevice device = null;
        if (TextUtils.isEmpty(address)) {
            throw new Exception("getLeDevice address isEmpty");
        }
        device = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
        int bondState = device.getBondState();
        ConnLog.info(TAG, "Bond state = " + bondState);
        return device;
    }

    /**
     * Binds explicitly by action and package, so only that app's service can answer. The result
     * reaches serviceConnection, which sets isBound and releases bindLatch.
     */
    public void bindDeviceService(ConnectInfo info) {
        Intent intent = new Intent("com.pcsuite.test.upservice");
        intent.setPackage("com.vivo.pcsuite");
        intent.putExtra("deviceId", info.getDeviceId());
        intent.putExtra("address", info.getAddress());
        intent.putExtra("deviceName", info.getDeviceName());
        intent.putExtra("userName", info.getUserName());
        intent.putExtra("band", info.getBand());
        intent.putExtra("signal", info.getSignal());
        intent.putExtra("version", info.getVersion());
        intent.putExtra("isOwnerId", info.isOwnerId());
        intent.putExtra("connect_type", 6);
        ConnLog.info(TAG, "start bind");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only when isBound says a bind succeeded. isBound is cleared even if unbindService
     * throws.
     */
    public void unbindLink() {
        if (isBound.get()) {
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                ConnLog.error(TAG, "unbind link Error: " + e.getMessage());
            } finally {
                isBound.set(false);
            }
        }
    }

    /**
     * Rebuilds the delay thread like connect() does and then tries the Bluetooth setup twice.
     * Without a handler it reports 1/2.
     */
    public void openService() {
        ConnLog.info(TAG, "Opening...");
        // Close delay timer if it has been sent.
        if (delayThread != null && delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
            delayThread.quitSafely();
            delayHandler = null;
            delayThread = null;
        }
        // Start delay timer service
        delayThread = new HandlerThread("ConnectDelayer");
        delayThread.start();

        if (delayThread.getLooper() != null) {
            delayHandler = new DelayHandler(delayThread.getLooper());
        } else {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (delayThread.getLooper() != null) {
                    delayHandler = new DelayHandler(delayThread.getLooper());
                }
            }
        }

        if (delayHandler != null) {
            checkBtState(1);
        } else {
            notifyFailure(1, 2);
        }
    }

    /**
     * The GATT server must be open first, since startAdvertising2 does nothing without it. An
     * exception from advertising turns into false.
     */
    public boolean startBle() {
        if (!startGattServer()) {
            return false;
        }
        try {
            startAdvertising2(true, true);
        } catch (Exception e) {
            ConnLog.info(TAG, "startAdvertising() 11 e:" + e);
            return false;
        }
        return true;
    }

    /**
     * Frees the request slot and retry count, cancels the target GATT connection, closes RFCOMM
     * and stops the timeout. Releasing both latches lets a deliverRequestInfo blocked in await
     * return at once.
     */
    public void disconnect4() {
        ConnLog.info(TAG, "disconnect...");
        rfcommRetryCount = 0;
        resetState();
        if (gattServer != null && !TextUtils.isEmpty(targetClientMac)) {
            try {
                gattServer.cancelConnection(bluetoothAdapter.getRemoteDevice(targetClientMac));
                ConnLog.info(TAG, "cancelConnection 11 for " + BleUtils.mask(targetClientMac));
            } catch (IllegalArgumentException e) {
                ConnLog.error(TAG, "cancelConnection failed because of illegal argument.", e);
            }

        }
        closeRfCommSocket();
        setConnectTimeout(false);
        targetClientMac = null;
        connectingAddress = null;
        isClientConnected.set(false);
        if (bindLatch != null && bindLatch.getCount() == 1L) {
            bindLatch.countDown();
            bindLatch = null;
        }

        if (clientBindLatch != null && clientBindLatch.getCount() == 1L) {
            clientBindLatch.countDown();
            clientBindLatch = null;
        }
    }

    /**
     * The streams are closed before the socket, and each close error is ignored so the rest still
     * run. The nulled fields make later writers skip the write.
     */
    private void closeRfCommSocket() {
        if (inputStream != null) {
            try {
                ConnLog.info(TAG, "bluetoothSocket input stream close");
                inputStream.close();
            } catch (Exception ignored) {
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                ConnLog.info(TAG, "bluetoothSocket output stream close");
                outputStream.close();
            } catch (Exception ignored) {
            }
            outputStream = null;
        }

        ConnLog.info(TAG, "bluetoothSocket is null:" + (bluetoothSocket != null));
        if (bluetoothSocket != null) {
            try {
                ConnLog.info(TAG, "bluetoothSocket close");
                bluetoothSocket.close();
            } catch (Exception ignored) {
            }
            bluetoothSocket = null;
        }
    }


    /**
     * contains uses equals, so registering the same observer twice keeps one entry and it is
     * notified once.
     */
    public void registerObserver(BluetoothLeObserver observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }


    /**
     * Runs on the GATT callback thread and can block it for up to three seconds: two for the bind
     * and one for the client. Only the first request while the slot is free proceeds, and every
     * observer gets request() before the bind handshake.
     */
    private void deliverRequestInfo(String requestInfo) {
        ConnLog.info(TAG, "deliverRequestInfo: " + BleUtils.mask(requestInfo) + ", state = " + state.get());
        if (!compareAndSetState(0, 1)) {
            ConnLog.info(TAG, "deliverRequestInfo busy value: " + BleUtils.mask(requestInfo));
            writeResponse2(1, 1, null, null, null);
            return;
        }
        try {
            JSONObject requestInfoJSON = new JSONObject(requestInfo);
            ConnLog.warn(TAG, "requestInfo: " + BleUtils.mask(requestInfoJSON.toString()));
            String hostname = requestInfoJSON.optString("hostname");
            String username = requestInfoJSON.optString("username");
            String hostId = formatMacAddress(requestInfoJSON.optString("host_id"));
            String ssid = requestInfoJSON.optString("ssid");
            String psk = requestInfoJSON.optString("psk");
            String macAddress = requestInfoJSON.optString("mac");
            String connect_mode = requestInfoJSON.optString("connect_mode");
            String connect_from = requestInfoJSON.optString("connect_from");
            boolean isAp = "ap".equalsIgnoreCase(connect_mode);
            if (macAddress != null) {
                macAddress = macAddress.toLowerCase();
            }
            synchronized (observers) {
                for (BluetoothLeObserver observer : observers) {
                    try {
                        observer.request(hostname, username, hostId, ssid, psk, macAddress, isAp, connect_from);
                    } catch (RemoteException e) {
                        ConnLog.error(TAG, "Observer.deliverRequestInfo failed.", e);
                        notifyFailure(5, 1);
                    }
                }
            }
            ConnLog.info(TAG, "show dialog from: " + connect_from + ", isBindSucess: " + isBound.get());
            // connect_from "1" adds a bind handshake with the external service. If the bind fails
            // within two seconds the client gets state 0 code 3 and the method returns. A
            // successful bind is dropped again at once.
            if ("1".equals(connect_from)) {
                if (!isBound.get()) {
                    ConnLog.info(TAG, "bind service start");
                    bindLatch = new CountDownLatch(1);
                    ConnectInfo info = new ConnectInfo();
                    info.setMac(macAddress);
                    info.setHostName(hostname);
                    info.setUserName(username);
                    bindDeviceService(info);

                    try {
                        ConnLog.info(TAG, "show wait 1");
                        // await returns false on timeout without throwing, so isBound in the
                        // finally block decides the outcome, not the return value.
                        bindLatch.await(2L, TimeUnit.SECONDS);
                        ConnLog.info(TAG, "show wait 11");
                    } catch (InterruptedException e) {
                        ConnLog.info(TAG, "bind timeout");
                    } finally {
                        if (bindLatch != null && bindLatch.getCount() == 1L) {
                            bindLatch.countDown();
                            bindLatch = null;
                        }
                        if (!isBound.get()) {
                            ConnLog.info(TAG, "show wait failed ");
                            try {
                                unbindService(serviceConnection);
                            } catch (Exception e) {
                                ConnLog.error(TAG, "unbind link Error: " + e.getMessage());
                            }
                            writeResponse2(0, 3, null, null, null);
                            return;
                        } else {
                            unbindLink();
                        }
                    }
                }
                // Waits up to one second for onClientBind, then sends requestResult either way.
                clientBindLatch = new CountDownLatch(1);
                try {
                    ConnLog.info(TAG, "show wait 2");
                    clientBindLatch.await(1L, TimeUnit.SECONDS);
                    ConnLog.info(TAG, "show wait 22");
                } catch (InterruptedException e1) {
                    ConnLog.info(TAG, "show wait 2 InterruptedException");
                } finally {
                    if (clientBindLatch != null && clientBindLatch.getCount() == 1L) {
                        clientBindLatch.countDown();
                        clientBindLatch = null;
                    }
                }
                synchronized (observers) {
                    ConnLog.info(TAG, "requestResult");
                    for (BluetoothLeObserver observer : observers) {
                        try {
                            observer.requestResult(hostname, hostId.toString(), username);
                        } catch (RemoteException e) {
                            ConnLog.error(TAG, "Observer.requestResult failed.", e);
                            notifyFailure(5, 1);
                        }
                    }
                }

            }
        } catch (Exception e) {
            ConnLog.error(TAG, "Parse request info failed.", e);
            notifyFailure(5, 1);
        }
    }

    public void unregisterObserver(BluetoothLeObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Acts only while a scan callback is registered, so calling it twice is harmless.
     */
    public void stopScanning() {
        ConnLog.info(TAG, "Stopping scan...");

        if (leScanner != null && scanCallback != null) {
            leScanner.stopScan();
            scanCallback = null;
            ConnLog.info(TAG, "Stop scan success");
        }
    }

    private ScanSettings buildScanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }


    /**
     * The filter matches manufacturer id 2103, which equals 0x837 as used when advertising, with
     * 32 (0x20) as the first data byte. Without a mask only that first byte is compared, so peers
     * whose payload starts like fillAdvertiseBytes' buffer match.
     */
    @SuppressLint("NewApi")
    private List<ScanFilter> buildScanFilters() {
        final List<ScanFilter> filters = new ArrayList<>();
        final ScanFilter.Builder builder = new ScanFilter.Builder();

        builder.setManufacturerData(2103, new byte[]{32});
        filters.add(builder.build());

        return filters;
    }

    /**
     * Expects deviceCache to be non-null. The cache gets this account's hash so it can sort
     * matches, and its events are forwarded to observers. Any running scan is stopped first.
     * Result type 1 means lost and 0 means matched, and without a scanner it reports 2/14.
     */
    @SuppressLint("NewApi")
    public void startScanning() {
        ConnLog.info(TAG, "Starting scan...");

        String openid = BBKAccountManager.getInstance(this).getOpenid();
        String myOpenIdHash = ByteUtils.toHexSpaced(ByteUtils.sha256Head(openid)).trim();
        ConnLog.info(TAG, "openid : " + openid + " ");
        deviceCache.setbleOpenId(myOpenIdHash);
        deviceCache.setOnDeviceChangeCallback(new DeviceCache.OnDeviceChangeCallback() {
            @Override
            public void onDeviceLost(DeviceCache.BtDevice device) {
                notifyDeviceChange(false, device);
            }

            @Override
            public void onDeviceMatch(DeviceCache.BtDevice device) {
                notifyDeviceChange(true, device);
            }
        });
        if (leScanner != null) {
            stopScanning();
            leScanner.startScan(buildScanFilters(), buildScanSettings(),
                    scanCallback = new LeScanner.ScanCallback2() {
                        @Override
                        public void onScanFailed(int errorCode) {
                            ConnLog.error(TAG, "Start scanning failed with error code: " + errorCode);
                            notifyFailure(2, 1);
                        }

                        @Override
                        public void onScanResult(int type, ScanResult result) {
                            if (deviceCache != null) {
                                if (type == 1) {
                                    deviceCache.lost(result);
                                } else if (type == 0) {
                                    deviceCache.match(result);
                                }
                            } else {
                                ConnLog.warn(TAG, "onScanResult invoked when mDeviceCache is null.");
                            }
                        }
                    });
        } else {
            notifyFailure(2, 14);
        }
    }

}
