/*
 * Forwards found-device, connection and NFC events to a client app's service, with one binding per
 * package. Each notify method builds a Bundle whose EXTRA_TYPE tells the receiver which keys to
 * read, then hands it to dispatchToService. dispatchToService tags the bundle with a random id,
 * records the matching config under that id, and gets or creates a DeviceServiceConnection. That
 * connection binds by SCAN_RESULT_SERVICE_ACTION and delivers on its own HandlerThread, queueing
 * bundles until the binder arrives. After a delivery the config's last-scan time is pushed
 * forward, which shouldNotify checks to drop later BLE and Wi-Fi events; a connection is torn down
 * on disconnect, binder death or 20 s without messages.
 */
package com.vivo.finddevice;

import static com.vivo.finddevice.ScanConstants.*;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.aiengine.find.device.sdk.IClientRequest;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.connbase.ble.model.ScanInfo;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import app.obvezo.ConnLog;
import com.vivo.connbase.nfc.ConnectState;
import com.vivo.connbase.nfc.NfcTouchedInfo;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.finddevice.config.BleConfig;
import com.vivo.finddevice.config.ExtendedConfig;
import com.vivo.finddevice.config.ScanConfig;
import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.config.ServiceConfig;
import com.vivo.finddevice.util.IoTLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FindDeviceNotifier {
    private static final String TAG = "FindDeviceNotifier";

    private DeviceScanManager scanManager;
    private ScanConfigManager scanConfig;
    private Context context;
    /**
     * One live connection per package name, guarded by locking the map; handleServiceDisconnected
     * removes the entry, so the next dispatch to that package builds a fresh connection.
     */
    private final Map<String, DeviceServiceConnection> bindings = new HashMap<>();
    /**
     * Maps the random id put in each bundle to the config it came from, so the throttle can be
     * applied once that bundle is delivered; entries leave on delivery or when a connection drops
     * its queue.
     */
    private final Map<String, ScanConfig> pendingTasks = new HashMap<>();
    /**
     * Packages whose bind failed and that PackageManager could not find; bindService skips them
     * until onPackageAdded sees them installed again.
     */
    private final Vector<String> unavailablePackages = new Vector<>();

    public FindDeviceNotifier(Context context, DeviceScanManager deviceScanManager, ScanConfigManager scanConfigStore, Handler handler) {
        this.context = context;
        this.scanManager = deviceScanManager;
        scanConfig = scanConfigStore;
    }

    /**
     * Does nothing when the bundle, the config or its package name is missing; otherwise records
     * the id-to-config pair before any delivery can read it, then binds and posts through the
     * package's connection outside the map lock.
     */
    private void dispatchToService(ScanConfig scanConfig, Bundle scanResult) {
        String targetPackage;
        if (scanResult == null || scanConfig == null || TextUtils.isEmpty(targetPackage = scanConfig.getPackageName())) {
            return;
        }
        synchronized (pendingTasks) {
            // the tag doubles as the bundle key of the per-result id
            scanResult.putString(TAG, UUID.randomUUID().toString());
            pendingTasks.put(scanResult.getString(TAG), scanConfig);
        }
        DeviceServiceConnection deviceServiceConnection;
        // Get-or-create runs under the map lock so two threads dispatching to the same package end
        // up sharing one connection.
        synchronized (bindings) {
            deviceServiceConnection = bindings.get(scanConfig.getPackageName());
            if (deviceServiceConnection == null) {
                deviceServiceConnection = new DeviceServiceConnection(scanConfig.getPackageName());
                bindings.put(scanConfig.getPackageName(), deviceServiceConnection);
            }
        }
        deviceServiceConnection.bindAndDeliver(scanResult);
    }

    /**
     * Only BLE and Wi-Fi events pass through this gate. Example: a config delivered at elapsed
     * time 1,000 ms gets a last-scan time of 43,201,000 ms, so until then its events are dropped
     * unless it requires a connection.
     */
    private boolean shouldNotify(ScanTask scanTask, ScanConfig scanConfig) {
        if (!scanManager.isScreenOn()) {
            if (!scanConfig.isScreenOffScan()) {
                return false;
            }
        }
        if (scanManager.isGameMode() && !scanConfig.isFilterHidden()) {
            return false;
        }
        long lastScanTime = scanConfig.getLastScanTime();
        long currentTime = SystemClock.elapsedRealtime();
        // getLastScanTime is used here as a not-before time rather than a past time, which is why
        // a value in the future means skip.
        if (!scanConfig.isRequiresConnection() && currentTime < lastScanTime) {
            IoTLog.logInfo(TAG, "time skip : " + scanConfig.getPackageName());
            return false;
        }
        if (!scanManager.isIdle()) {
            return false;
        }
        return true;
    }

    /**
     * Sends nothing when the config or task is null; bluetoothDevice must be non-null because its
     * name and address are read into the bundle.
     */
    public void notifyBleDevice(ScanTask scanTask, BluetoothDevice bluetoothDevice, ScanResult scanResult, BleConfig bleConfig, long timestamp) {

        if (bleConfig != null && scanTask != null) {
            if (!shouldNotify(scanTask, bleConfig)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_TYPE, TYPE_BLE);
            bundle.putParcelable(EXTRA_DEVICE, bluetoothDevice);
            bundle.putParcelable(EXTRA_SCAN_RESULT, scanResult);
            bundle.putString(EXTRA_CONFIG_JSON, bleConfig.getJson());
            bundle.putLong(EXTRA_SCAN_TIMESTAMP, timestamp);
            bundle.putString(EXTRA_BLE_NAME, bluetoothDevice.getName());
            bundle.putString(EXTRA_MAC_ADDRESS, bluetoothDevice.getAddress());

            IoTLog.logVendorVerbose(TAG, "send event to " + bleConfig.getPackageName() + ", device : " + bluetoothDevice);
            dispatchToService(bleConfig, bundle);
        }
    }

    /**
     * Same gating as the BLE path, but the payload is the Wi-Fi scan result and the config JSON
     * under their own keys.
     */
    public void notifyWifiDevice(ScanTask scanTask, android.net.wifi.ScanResult scanResult, ExtendedConfig extendedConfig, long timestamp) {
        if (extendedConfig != null && scanTask != null) {
            if (!shouldNotify(scanTask, extendedConfig)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_TYPE, TYPE_WIFI);
            bundle.putParcelable(EXTRA_WIFI_SCAN_RESULT, scanResult);
            bundle.putString(EXTRA_CONFIG_JSON_2, extendedConfig.getJson());
            bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);
            IoTLog.logVendorVerbose(TAG, "send event to " + extendedConfig.getPackageName() + ", scanResult : " + scanResult);
            dispatchToService(extendedConfig, bundle);
        }
    }

    /**
     * Connection events skip shouldNotify, so they go out regardless of screen, game mode or
     * throttle; serviceConfig must be non-null since its package name is read for the log before
     * dispatch.
     */
    public void notifyServiceConnectionInitiated(ScanTask scanTask, AuthInfo authInfo, com.vivo.finddevice.config.ServiceConfig serviceConfig, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_CONNECTION_INITIATED);
        bundle.putString(EXTRA_CONFIG_JSON_3, JsonUtils.toJson(authInfo));
        bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);

        IoTLog.logVendorVerbose(TAG, "send notifyServiceConnectionInitiated event to " + String.valueOf(serviceConfig.getPackageName()) + ", match" + String.valueOf(serviceConfig));
        dispatchToService(serviceConfig, bundle);
    }

    /**
     * Type 5 carries the ConnectionResult serialized to JSON; the throttle is still applied to
     * serviceConfig once delivered.
     */
    public void notifyServiceConnectionResult(ScanTask scanTask, ConnectionResult connectionResult, com.vivo.finddevice.config.ServiceConfig serviceConfig, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_CONNECTION_RESULT);
        bundle.putString(EXTRA_CONFIG_JSON_3, JsonUtils.toJson(connectionResult));
        bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);

        IoTLog.logVendorVerbose(TAG, "send notifyServiceConnectionResult event to " + String.valueOf(serviceConfig.getPackageName()) + ", match" + String.valueOf(serviceConfig));
        dispatchToService(serviceConfig, bundle);
    }

    /**
     * Type 3 carries the matched ScanInfo as JSON and, unlike types 4 to 7, is logged without the
     * bundle contents.
     */
    public void notifyServiceConnection(ScanTask scanTask, ScanInfo scanInfo, com.vivo.finddevice.config.ServiceConfig serviceConfig, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_SERVICE_CONNECT_EVENT);
        bundle.putString(EXTRA_CONFIG_JSON_3, JsonUtils.toJson(scanInfo));
        bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);
        IoTLog.logVendorVerbose(TAG, "send event to " + String.valueOf(serviceConfig.getPackageName()) + ", match: " + String.valueOf(serviceConfig));
        dispatchToService(serviceConfig, bundle);
    }

    /**
     * Type 7 carries the device id and transferred data amount as plain extras instead of JSON.
     */
    public void notifyServiceDisconnected(ScanTask scanTask, String deviceId, int dataAmount, com.vivo.finddevice.config.ServiceConfig serviceConfig, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_SERVICE_DISCONNECTED);
        bundle.putString(EXTRA_DEVICE_ID, deviceId);
        bundle.putInt(EXTRA_DATA_AMOUNT, dataAmount);
        bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);

        IoTLog.logVendorVerbose(TAG, "send notifyServiceDisconnected event to " + String.valueOf(serviceConfig.getPackageName()) + ", match" + String.valueOf(serviceConfig));
        dispatchToService(serviceConfig, bundle);
    }

    /**
     * Type 6 carries the device id and the switch result string.
     */
    public void notifyServiceSwitchSuccess(ScanTask scanTask, String deviceId, String switchResult, com.vivo.finddevice.config.ServiceConfig serviceConfig, long timestamp) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_SWITCH_SUCCESS);
        bundle.putString(EXTRA_DEVICE_ID, deviceId);
        bundle.putString(EXTRA_SWITCH_RESULT, switchResult);
        bundle.putLong(EXTRA_TIMESTAMP_2, timestamp);
        IoTLog.logVendorVerbose(TAG, "send notifyServiceConnectionSwitchSuccess event to " + String.valueOf(serviceConfig.getPackageName()) + ", match" + String.valueOf(serviceConfig));
        dispatchToService(serviceConfig, bundle);
    }

    /**
     * Only a PACKAGE_ADDED action clears the package from the unavailable list, letting the next
     * dispatch try to bind it again.
     */
    public void onPackageAdded(String packagename, String action) {
        if (packagename == null) {
            return;
        }
        if (!TextUtils.equals(action, "android.intent.action.PACKAGE_ADDED")) {
            return;
        }
        if (unavailablePackages.contains(packagename)) {
            unavailablePackages.remove(packagename);
        }
    }

    /**
     * NFC events bypass shouldNotify and stamp wall-clock time instead of taking a timestamp
     * argument; the NFC info list is serialized with Gson under the config JSON key.
     */
    public void notifyNfcService(String packageName, List<NfcTouchedInfo> listInfo, @ConnectState int connectState, boolean secondCallback) {
        ConnLog.debug(TAG, "notifyNfcService:" + packageName);
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, TYPE_NFC);
        bundle.putInt(EXTRA_BLUETOOTH_CONNECT_STATE, connectState);
        bundle.putString(EXTRA_CONFIG_JSON, gson.toJson(listInfo));
        bundle.putLong(ScanConstants.EXTRA_TIMESTAMP, System.currentTimeMillis());
        bundle.putBoolean(EXTRA_BLUETOOTH_CONNECT_STATE_SECOND, secondCallback);

        ServiceConfig.builder().build();
        // A new config holding only the package name is built per call, so the throttle set after
        // delivery lands on this throwaway object and never blocks later NFC events.
        ScanConfig scanConfig = ServiceConfig
                .builder()
                .setPackageName(packageName)
                .build();
        IoTLog.logVendorVerbose(TAG, "send event to " + scanConfig.getPackageName() + ", match" + String.valueOf(scanConfig));
        dispatchToService(scanConfig, bundle);
    }

    /**
     * Owns the binding to one package's service; every handle method runs on the ConnectionHandler
     * thread, which serializes delivery, connect and release for that package.
     */
    private class DeviceServiceConnection implements ServiceConnection, IBinder.DeathRecipient {

        private static final int MSG_DEVICE = 1;
        private static final int MSG_RELEASE = 2;    // 释放服务连接
        private static final int MSG_CONNECTED = 3;    // 连接上服务的消息
        private static final int MSG_DISCONNECTED = 4;    // 服务断开的消息
        /**
         * Each posted message re-arms this timer; messages at 0 s and 15 s push the release to 35
         * s.
         */
        private static final long RELEASE_DELAY_MS = 20 * 1000;

        /**
         * Guards creation and teardown of the handler so a post and a release cannot race over it.
         */
        private final Object lock = new Object();
        private Handler handler;
        private IFoundDevice remoteDevice;
        /**
         * True from handleServiceConnected until teardown; while true, bindService does not bind
         * again.
         */
        private AtomicBoolean connected = new AtomicBoolean(false);
        /**
         * Bundles waiting for the remote binder; flushed on connect and cleared on teardown.
         */
        private final CopyOnWriteArrayList<Bundle> pendingBundles = new CopyOnWriteArrayList<>();
        private String packageName;

        public DeviceServiceConnection(String packagename) {
            packageName = packagename;
        }

        /**
         * Called on every dispatch until the service connects. A false return from bindService
         * triggers a package lookup, and only a missing package is added to the unavailable list;
         * exceptions are logged and the message is still posted afterwards.
         */
        private void bindService() {
            if (connected.get()) {
                return;
            }
            Intent intent = new Intent(SCAN_RESULT_SERVICE_ACTION);
            intent.setPackage(packageName);
            try {
                if (!TextUtils.isEmpty(packageName) && !unavailablePackages.contains(packageName)) {
                    if (context.bindService(intent, this, android.content.Context.BIND_AUTO_CREATE)) {
                        IoTLog.logVerbose(TAG, "bindService " + packageName);
                    } else {
                        IoTLog.logVerbose(TAG, "bindService failed " + packageName);

                        try {
                            context.getPackageManager().getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            if (!unavailablePackages.contains(packageName)) {
                                unavailablePackages.add(packageName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                IoTLog.logVerbose(TAG, "bindService exception " + packageName + ", " + e);
            }
        }

        private void postMessage(int what) {
            sendMessage(what, null);
        }

        /**
         * Starts the handler thread on first use, but a disconnect never does: with no handler
         * there is nothing to release. If the new thread yields no looper, the message is dropped.
         */
        private void sendMessage(int what, Object data) {
            synchronized (lock) {
                if (handler == null && what != MSG_DISCONNECTED) {
                    HandlerThread thread = new HandlerThread(TAG + System.currentTimeMillis());
                    thread.start();
                    Looper looper = thread.getLooper();
                    if (looper != null) {
                        handler = new ConnectionHandler(looper);
                    }
                }
                if (handler != null) {
                    handler.obtainMessage(what, data).sendToTarget();
                    handler.removeMessages(MSG_RELEASE);
                    handler.sendEmptyMessageDelayed(MSG_RELEASE, RELEASE_DELAY_MS);
                }
            }
        }

        /**
         * With no binder yet the bundle is queued at most once. A dead binder releases the
         * connection, dropping this and all queued bundles. Otherwise the id is stripped, the
         * bundle sent and the config throttled even if onDevice threw.
         */
        private void handleFindDevice(Bundle bundle) {
            if (remoteDevice == null) {
                synchronized (pendingBundles) {
                    if (!pendingBundles.contains(bundle)) {
                        pendingBundles.add(bundle);
                    }
                }
                return;
            }

            if (!remoteDevice.asBinder().isBinderAlive()) {
                IoTLog.logVerbose(TAG, "handleFindBleDevice binder not alive");
                handleRelease();
                return;
            }

            String clientScanResultId;
            synchronized (pendingTasks) {
                // The id key is removed before the remote call so the client receives only the
                // payload keys; the lock matches the one held when the id was written.
                clientScanResultId = bundle.getString(TAG);
                bundle.remove(TAG);
            }

            try {
                int type = bundle.getInt(ScanConstants.EXTRA_TYPE, -1);

                // Types 4 to 7 (initiated, result, switch success, disconnected) log the whole
                // bundle; type 3 and the scan and NFC types log only the package.
                if (type > TYPE_SERVICE_CONNECT_EVENT && type <= TYPE_SERVICE_DISCONNECTED) {
                    IoTLog.logInfo(TAG, "onDevice:" + packageName + ", " + bundle);
                } else {
                    IoTLog.logInfo(TAG, "onDevice:" + packageName);
                }
                remoteDevice.onDevice(bundle);
            } catch (Exception e) {
                IoTLog.logError(TAG, "handleFindDevice " + packageName + ", " + e);
            }
            if (clientScanResultId != null) {
                synchronized (pendingTasks) {
                    ScanConfig config = pendingTasks.get(clientScanResultId);
                    pendingTasks.remove(clientScanResultId);
                    if (config != null) {
                        // skip this config for the next 12 hours
                        config.setLastScanTime(SystemClock.elapsedRealtime() + 43200000L);
                    }
                }
            }
            synchronized (pendingBundles) {
                pendingBundles.remove(bundle);
            }
        }

        /**
         * Hands the client this side's request binder under the server_request_stub action and
         * then flushes queued bundles in order. Exceptions are swallowed; if asInterface returns
         * null the queue is left until release.
         */
        private void handleServiceConnected(IBinder iBinder) {
            IoTLog.logVerbose(TAG, "handleServiceConnected " + packageName);
            connected.set(true);
            try {
                remoteDevice = IFoundDevice.Stub.asInterface(iBinder);
                if (remoteDevice == null) {
                    return;
                } else {
                    remoteDevice.asBinder().linkToDeath(this, 0);
                    Bundle bundle = new Bundle();
                    bundle.putBinder(EXTRA_CLIENT_REQUEST, clientRequestStub);
                    remoteDevice.request("server_request_stub", bundle, null);
                }
            } catch (Exception e) {
            }

            synchronized (pendingBundles) {
                // The copy-on-write list iterates a snapshot, so handleFindDevice removing each
                // bundle does not disturb this loop.
                for (Bundle bundle : pendingBundles) {
                    handleFindDevice(bundle);
                }
            }
        }

        /**
         * Unbinds only when something was bound or connected and ignores unbind failures, then
         * tears down in every case.
         */
        private void handleRelease() {
            IoTLog.logVerbose(TAG, "handleRelease");
            if (remoteDevice != null || connected.get()) {
                try {
                    context.unbindService(this);
                } catch (Exception e) {
                }
            }
            handleServiceDisconnected();
        }

        /**
         * Binding first and posting second means the bundle either reaches a connected binder or
         * waits in the queue until the connect message is handled on the same thread.
         */
        private void bindAndDeliver(Bundle msg) {
            bindService();
            sendMessage(MSG_DEVICE, msg);
        }

        /**
         * Drops this connection from the map, forgets the ids of undelivered bundles so their
         * configs stay unthrottled, and quits the looper after already-due messages run; nulling
         * the handler lets later disconnect posts on this object do nothing.
         */
        private void handleServiceDisconnected() {
            IoTLog.logVerbose(TAG, "handleServiceDisconnected " + packageName);
            connected.set(false);
            remoteDevice = null;
            synchronized (bindings) {
                bindings.remove(packageName);
            }
            synchronized (pendingBundles) {
                synchronized (pendingTasks) {
                    for (Bundle pending : pendingBundles) {
                        pendingTasks.remove(pending.getString(TAG));
                    }
                }
                pendingBundles.clear();
            }
            synchronized (lock) {
                if (handler != null) {
                    handler.getLooper().quitSafely();
                    handler = null;
                }
            }
        }

        /**
         * Runs on a binder thread; the disconnect is moved to the handler thread so it is ordered
         * with deliveries.
         */
        @Override
        public void binderDied() {
            postMessage(MSG_DISCONNECTED);
        }

        /**
         * Moves the connect work off the main-thread callback onto the handler thread.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sendMessage(MSG_CONNECTED, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            postMessage(MSG_DISCONNECTED);
        }

        /**
         * Routes messages by what; a disconnect and the idle release both end in handleRelease.
         */
        private class ConnectionHandler extends Handler {
            public ConnectionHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(final Message msg) {
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_DEVICE:
                        if (msg.obj instanceof Bundle) {
                            handleFindDevice((Bundle) msg.obj);
                        }
                        break;
                    case MSG_CONNECTED:
                        if (msg.obj instanceof IBinder) {
                            handleServiceConnected((IBinder) msg.obj);
                        }
                        break;
                    case MSG_DISCONNECTED:
                        // fall through
                    case MSG_RELEASE:
                        handleRelease();
                        break;
                }
            }
        }
    }

    /**
     * Passed to each connected client service in handleServiceConnected under
     * EXTRA_CLIENT_REQUEST.
     */
    private final IClientRequest.Stub clientRequestStub = new IClientRequest.Stub() {
    };
}
