/*
 * Keeps one registry of per-device controls keyed by device id. Controls are split by link type
 * (BLE, Wi-Fi P2P, WLAN), and a scan cache holds controls that have no link recorded yet. The
 * provider methods search these maps in a fixed order and create and cache a new control only when
 * none is found. The on* event methods move a control out of the scan cache into the map for its
 * link type, or remove it again, and then pass each event to the registered listeners. release()
 * disconnects and releases every control, empties all state and drops the singleton, so the next
 * getInstance() builds a new empty manager.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.EndpointInfo;
import app.device.model.ScanInfo;
import app.log.LogHelper;

import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.entity.HandOffWlanDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 已发现设备管理类
 */
public final class ConnectBaseDeviceManager {

    private static final String TAG = "Wlan_DeviceManager";
    /**
     * A limit of -1 turns the size check off: isConnectBleFull() only reports full when this is
     * positive.
     */
    private static final int MAX_CONNECT_DEVICE_SIZE = -1;
    /**
     * volatile, so the double-checked locking in getInstance() never lets another thread see a
     * half-built instance.
     */
    private static volatile ConnectBaseDeviceManager sDeviceManager;

    /**
     * Scan results by device id. Only the first ScanInfo for an id is stored, and the entry is
     * removed by onWlanLost().
     */
    private final Map<String, HandOffWlanDevice> mFoundWlanDevices = new ConcurrentHashMap<>();
    private final Map<String, ConnectBaseDeviceControl> mConnectBleDevices = new ConcurrentHashMap<>();
    private final Map<String, ConnectBaseDeviceControl> mConnectWiFip2pDevices = new ConcurrentHashMap<>();
    private final Map<String, ConnectBaseDeviceControl> mConnectWlanDevices = new ConcurrentHashMap<>();
    private final Map<String, ConnectionLifecycleCallback> mBleConnectionCallbackMap = new ConcurrentHashMap<>();
    /**
     * Controls created by the provider methods before any link is up. Connect, fail and disconnect
     * events remove the entry for that id.
     */
    private final Map<String, ConnectBaseDeviceControl> mScanCacheDeviceControlMap = new ConcurrentHashMap<>();
    private final List<IWiFip2pConnect.ConnectWiFip2pCallBack> mConnectWiFip2pCallBacks = new ArrayList<>();
    private final List<IWlanConnect.WlanConnectCallBack> mWlanConnectCallBacks = new ArrayList<>();
    /**
     * A single shared object that callers read and fill through getCacheSelfDevicesAccount(); the
     * manager itself never writes to it.
     */
    private final ConnectBaseDevice mCacheSelfDevicesAccount = new ConnectBaseDevice();

    private ConnectBaseDeviceManager() {

    }

    private void debug(String format, Object... args) {
        LogHelper.debug(TAG, String.format(format, args));
    }

    /**
     * Null or empty ids are ignored, so event handlers can call this without checking the id
     * first.
     */
    private void doRemoveScanCacheDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            debug("providerScanDeviceControl doRemoveScanCacheDevice dd:%s", deviceId);
            mScanCacheDeviceControlMap.remove(deviceId);
        }
    }

    /**
     * The lock is taken only while no instance exists. The second null check inside it stops two
     * threads that both saw null from each building a manager.
     */
    public static ConnectBaseDeviceManager getInstance() {
        if (sDeviceManager == null) {
            synchronized (ConnectBaseDeviceManager.class) {
                if (sDeviceManager == null) {
                    sDeviceManager = new ConnectBaseDeviceManager();
                }
            }
        }
        return sDeviceManager;
    }

    private void releaseAllDevice() {
        debug("releaseAllDevice----->");
        releaseDevices(mConnectBleDevices);
        releaseDevices(mConnectWiFip2pDevices);
        releaseDevices(mConnectWlanDevices);
    }

    /**
     * Each release() is wrapped on its own, so one control that throws still lets the rest of the
     * map be released.
     */
    private void releaseDevices(Map<String, ConnectBaseDeviceControl> controlMap) {
        for (Map.Entry<String, ConnectBaseDeviceControl> controlEntry : controlMap.entrySet()) {
            ConnectBaseDeviceControl deviceControl = controlEntry.getValue();
            if (deviceControl != null) {
                try {
                    deviceControl.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addWiFip2pConnectCallBack(IWiFip2pConnect.ConnectWiFip2pCallBack connectWiFip2pCallBack) {
        // A listener that is already registered is not added again, so it never gets the same P2P
        // event twice.
        if (connectWiFip2pCallBack != null && !mConnectWiFip2pCallBacks.contains(connectWiFip2pCallBack)) {
            mConnectWiFip2pCallBacks.add(connectWiFip2pCallBack);
        }
    }

    /**
     * Null and already registered callbacks are ignored, so each listener gets each WLAN event once.
     */
    public void addWlanConnectCallBack(IWlanConnect.WlanConnectCallBack wlanConnectCallBack) {
        if (wlanConnectCallBack != null && !mWlanConnectCallBacks.contains(wlanConnectCallBack)) {
            mWlanConnectCallBacks.add(wlanConnectCallBack);
        }
    }

    /**
     * Only the BLE and WLAN maps are walked. Wi-Fi P2P links are closed through the controls in
     * the BLE map, which get both disconnectBle() and disconnectWiFiP2P().
     */
    public void disconnectAll() {
        debug("disconnectAll----->");
        for (Map.Entry<String, ConnectBaseDeviceControl> controlEntry : mConnectBleDevices.entrySet()) {
            ConnectBaseDeviceControl deviceControl = controlEntry.getValue();
            if (deviceControl != null) {
                deviceControl.disconnectBle();
                deviceControl.disconnectWiFiP2P();
            }
        }
        for (Map.Entry<String, ConnectBaseDeviceControl> controlEntry : mConnectWlanDevices.entrySet()) {
            ConnectBaseDeviceControl deviceControl = controlEntry.getValue();
            if (deviceControl != null) {
                deviceControl.disConnectWlan();
            }
        }
    }

    public @NonNull
    ConnectBaseDevice getCacheSelfDevicesAccount() {
        return mCacheSelfDevicesAccount;
    }

    /**
     * The BLE and Wi-Fi P2P getters lock on the manager, the same lock held by
     * providerScanDeviceControl(). The WLAN getter does not lock.
     */
    public synchronized @Nullable
    ConnectBaseDeviceControl getConnectedBleDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return mConnectBleDevices.get(deviceId);
        } else {
            return null;
        }
    }

    public synchronized @Nullable
    ConnectBaseDeviceControl getConnectedWiFip2pDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return mConnectWiFip2pDevices.get(deviceId);
        } else {
            return null;
        }
    }

    public @Nullable
    ConnectBaseDeviceControl getConnectedWlanDevice(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            return mConnectWlanDevices.get(deviceId);
        } else {
            return null;
        }
    }


    /**
     * Returns a copy, so callers can iterate it while connect and disconnect events change the map
     * underneath.
     */
    public List<ConnectBaseDeviceControl> getConnectedWlanDevices() {
        return new ArrayList<>(mConnectWlanDevices.values());
    }


    public List<HandOffWlanDevice> getFoundWlanDevices() {
        return new ArrayList<>(mFoundWlanDevices.values());
    }

    /**
     * Looks up the id in this order: WLAN, BLE, Wi-Fi P2P, then the scan cache. Example: an id
     * held in both the BLE map and the scan cache returns the BLE control. Nothing is created, so
     * the result is null if the id is in none of these.
     */
    public @Nullable
    ConnectBaseDeviceControl getWlanDeviceControlFromCache(@NonNull String deviceId) {
        ConnectBaseDeviceControl wlanDeviceControl = getConnectedWlanDevice(deviceId);
        if (wlanDeviceControl == null) {
            wlanDeviceControl = getConnectedBleDevice(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = getConnectedWiFip2pDevice(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = mScanCacheDeviceControlMap.get(deviceId);
        }
        return wlanDeviceControl;
    }

    public boolean isConnectBleFull() {
        // With the limit at -1, the first test fails, so this returns false however many BLE
        // devices are connected.
        boolean connectFull = MAX_CONNECT_DEVICE_SIZE > 0 && mConnectBleDevices.size() >= MAX_CONNECT_DEVICE_SIZE;
        debug("isConnectBleFull connectFull:%s", connectFull);
        return connectFull;
    }

    /**
     * The id keeps one callback: registering again for the same id replaces the earlier one. A
     * null callback makes put() throw, because ConcurrentHashMap rejects null values.
     */
    public void observerBleDeviceConnect(String dd, ConnectionLifecycleCallback callback) {
        if (!TextUtils.isEmpty(dd)) {
            mBleConnectionCallbackMap.put(dd, callback);
        }
    }

    public void onDeviceBleConnectFailed(@NonNull ConnectBaseDeviceControl connectBaseDeviceControl) {
        doRemoveScanCacheDevice(connectBaseDeviceControl.getConnectedDeviceId());
    }


    /**
     * The scan-cache entry is removed first. The control is then stored only if its id is not
     * already present, so the first control recorded for an id stays.
     */
    public void onDeviceBleConnected(@NonNull ConnectBaseDeviceControl connectBaseDeviceControl) {
        doRemoveScanCacheDevice(connectBaseDeviceControl.getConnectedDeviceId());
        if (!mConnectBleDevices.containsKey(connectBaseDeviceControl.getConnectedDeviceId())) {
            mConnectBleDevices.put(connectBaseDeviceControl.getConnectedDeviceId(), connectBaseDeviceControl);
        }
    }

    /**
     * The callback and map entry are removed before releaseBleAndP2P() runs. The scan cache is
     * cleared for the id even when no BLE control was found.
     */
    public void onDeviceBleDisConnected(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            ConnectBaseDeviceControl deviceControl = mConnectBleDevices.get(deviceId);
            mBleConnectionCallbackMap.remove(deviceId);
            mConnectBleDevices.remove(deviceId);
            if (deviceControl != null) {
                deviceControl.releaseBleAndP2P();
            }
        }
        doRemoveScanCacheDevice(deviceId);
    }

    public void onDeviceWiFip2pConnectFailed(@NonNull ConnectBaseDeviceControl connectBaseDeviceControl, int errorCode) {
        if (connectBaseDeviceControl != null && !TextUtils.isEmpty(connectBaseDeviceControl.getConnectedDeviceId())) {
            // A failure removes any recorded P2P control for this id before the listeners are
            // told. An exception from one listener is caught, so the rest are still called.
            mConnectWiFip2pDevices.remove(connectBaseDeviceControl.getConnectedDeviceId());
            for (IWiFip2pConnect.ConnectWiFip2pCallBack connectWiFip2pCallBack : mConnectWiFip2pCallBacks) {
                try {
                    connectWiFip2pCallBack.onConnectedFailed(connectBaseDeviceControl.getConnectedDeviceId(), errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onDeviceWiFip2pConnected(@NonNull ConnectBaseDeviceControl connectBaseDeviceControl, String ssid) {
        if (connectBaseDeviceControl != null && !TextUtils.isEmpty(connectBaseDeviceControl.getConnectedDeviceId())) {
            // Unlike the BLE path, put() replaces any control already stored for this id.
            mConnectWiFip2pDevices.put(connectBaseDeviceControl.getConnectedDeviceId(), connectBaseDeviceControl);
            for (IWiFip2pConnect.ConnectWiFip2pCallBack connectWiFip2pCallBack : mConnectWiFip2pCallBacks) {
                try {
                    connectWiFip2pCallBack.onConnected(connectBaseDeviceControl.getConnectedDeviceId(), ssid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The parameter is the device id, not a control.
     */
    public void onDeviceWiFip2pDisconnected(@NonNull String connectBaseDeviceControl) {
        if (connectBaseDeviceControl != null && !TextUtils.isEmpty(connectBaseDeviceControl)) {
            mConnectWiFip2pDevices.remove(connectBaseDeviceControl);
            for (IWiFip2pConnect.ConnectWiFip2pCallBack connectWiFip2pCallBack : mConnectWiFip2pCallBacks) {
                try {
                    connectWiFip2pCallBack.onDisconnected(connectBaseDeviceControl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Events are passed on only to the callback registered for this id through
     * observerBleDeviceConnect(). Ids with no callback are dropped quietly.
     */
    public void onObservedBleConnectionInitiated(String deviceId, ConnectionInfo connectionInfo) {
        if (!TextUtils.isEmpty(deviceId)) {
            ConnectionLifecycleCallback callback = mBleConnectionCallbackMap.get(deviceId);
            if (callback != null) {
                try {
                    callback.onConnectionInitiated(deviceId, connectionInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onObservedBleConnectionResult(String deviceId, EndpointInfo endpointInfo) {
        if (!TextUtils.isEmpty(deviceId)) {
            ConnectionLifecycleCallback callback = mBleConnectionCallbackMap.get(deviceId);
            if (callback != null) {
                try {
                    callback.onConnectionResult(deviceId, endpointInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onWlanConnected(ConnectBaseDeviceControl deviceControl, HandOffConnectInfo connectInfo, boolean socketConnected) {
        debug("onWlanConnected control.getConnecteddd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
        // The map is updated only when the control and its id are present. The listeners below are
        // still called when the control is null.
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            mConnectWlanDevices.put(deviceControl.getConnectedDeviceId(), deviceControl);
            doRemoveScanCacheDevice(deviceControl.getConnectedDeviceId());
        }

        // Each listener gets connectInfo and the socket flag as given. Exceptions are caught for
        // each listener.
        for (IWlanConnect.WlanConnectCallBack connectWiFip2pCallBack : mWlanConnectCallBacks) {
            try {
                connectWiFip2pCallBack.onConnected(connectInfo, socketConnected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onWlanConnectedFailed(ConnectBaseDeviceControl deviceControl, HandOffConnectInfo connectInfo) {
        debug("onWlanConnectedFailed control.getConnecteddd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
        // A failed attempt also clears any earlier WLAN entry and scan-cache entry for this id
        // before the listeners run.
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            mConnectWlanDevices.remove(deviceControl.getConnectedDeviceId());
            doRemoveScanCacheDevice(deviceControl.getConnectedDeviceId());
        }
        for (IWlanConnect.WlanConnectCallBack connectWiFip2pCallBack : mWlanConnectCallBacks) {
            try {
                connectWiFip2pCallBack.onConnectedFailed(connectInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onWlanDisconnected(ConnectBaseDeviceControl deviceControl, HandOffConnectInfo connectInfo) {
        debug("onWlanDisconnected control.getConnecteddd:%s", deviceControl == null ? "null" : deviceControl.getConnectedDeviceId());
        if (deviceControl != null && !TextUtils.isEmpty(deviceControl.getConnectedDeviceId())) {
            mConnectWlanDevices.remove(deviceControl.getConnectedDeviceId());
            doRemoveScanCacheDevice(deviceControl.getConnectedDeviceId());
        }
        for (IWlanConnect.WlanConnectCallBack connectWiFip2pCallBack : mWlanConnectCallBacks) {
            try {
                connectWiFip2pCallBack.onDisconnected(connectInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * deviceId must not be null, because ConcurrentHashMap rejects null keys. A repeated id keeps
     * its first ScanInfo, and later scans are ignored.
     */
    public void onWlanFound(String deviceId, ScanInfo scanInfo) {
        if (!mFoundWlanDevices.containsKey(deviceId)) {
            HandOffWlanDevice wlanDevice = new HandOffWlanDevice();
            wlanDevice.setDeviceId(deviceId);
            wlanDevice.setScanInfo(scanInfo);
            mFoundWlanDevices.put(deviceId, wlanDevice);
        }
    }

    public void onWlanLost(String dd) {
        mFoundWlanDevices.remove(dd);
    }


    /**
     * A cached control whose getBleConnect() is null is thrown away and replaced. A new control is
     * built on the application Context with two fixed action strings and stored in the scan cache
     * under the scan's device id.
     */
    public synchronized ConnectBaseDeviceControl providerScanDeviceControl(@NonNull Context context, @NonNull ScanInfo scanInfo) {
        String deviceId = scanInfo.getDeviceId();
        ConnectBaseDeviceControl wlanDeviceControl = mScanCacheDeviceControlMap.get(deviceId);
        if (wlanDeviceControl != null && wlanDeviceControl.getBleConnect() == null) {
            mScanCacheDeviceControlMap.remove(deviceId);
            wlanDeviceControl = null;
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = new ConnectBaseDeviceControl(context.getApplicationContext(), new ConnectBaseDevice(scanInfo), "com.vivo.handoff.SERVICE", "com.vivo.handoff.SERVICE_WLAN");
            mScanCacheDeviceControlMap.put(deviceId, wlanDeviceControl);
        }
        return wlanDeviceControl;
    }

    /**
     * Wraps the ConnectionInfo in a new ConnectBaseDevice and passes it to the general overload
     * below.
     */
    public @NonNull
    ConnectBaseDeviceControl providerWlanDeviceControl(@NonNull Context context, @NonNull ConnectionInfo connectionInfo, String bleName, String wlanName) {
        return providerWlanDeviceControl(context, new ConnectBaseDevice(connectionInfo), bleName, wlanName);
    }

    /**
     * Wraps the ScanInfo in a new ConnectBaseDevice and passes it to the general overload below.
     */
    public @NonNull
    ConnectBaseDeviceControl providerWlanDeviceControl(@NonNull Context context, @NonNull ScanInfo scanInfo, String bleName, String wlanName) {
        return providerWlanDeviceControl(context, new ConnectBaseDevice(scanInfo), bleName, wlanName);
    }

    /**
     * Searches the WLAN, BLE and Wi-Fi P2P maps, then the scan cache. When none has the id, a new
     * control is built with the given names and cached. Any existing control is returned as it is,
     * so the bleName and wlanName passed here apply only to a newly created control.
     */
    public @NonNull
    ConnectBaseDeviceControl providerWlanDeviceControl(@NonNull Context context, @NonNull
            ConnectBaseDevice connectBaseDevice, String bleName, String wlanName) {
        String deviceId = connectBaseDevice.getDeviceId();
        ConnectBaseDeviceControl wlanDeviceControl = getConnectedWlanDevice(deviceId);
        if (wlanDeviceControl == null) {
            wlanDeviceControl = getConnectedBleDevice(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = getConnectedWiFip2pDevice(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = getConnectedWlanDevice(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = mScanCacheDeviceControlMap.get(deviceId);
        }
        if (wlanDeviceControl == null) {
            wlanDeviceControl = new ConnectBaseDeviceControl(context, connectBaseDevice, bleName, wlanName);
            mScanCacheDeviceControlMap.put(deviceId, wlanDeviceControl);
        }
        return wlanDeviceControl;
    }

    /**
     * Disconnect runs first and release second, both while the maps are still full. Clearing the
     * maps first would leave nothing to disconnect or release.
     */
    public void release() {
        debug("release----->");
        disconnectAll();
        releaseAllDevice();
        mConnectBleDevices.clear();
        mConnectWiFip2pDevices.clear();
        mConnectWiFip2pCallBacks.clear();
        mBleConnectionCallbackMap.clear();
        mScanCacheDeviceControlMap.clear();
        mConnectWlanDevices.clear();
        mWlanConnectCallBacks.clear();
        mFoundWlanDevices.clear();
        // Callers that still hold the old reference keep an emptied manager, while getInstance()
        // will build a new one.
        sDeviceManager = null;
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeWiFip2pConnectCallBack(IWiFip2pConnect.ConnectWiFip2pCallBack connectWiFip2pCallBack) {
        if (connectWiFip2pCallBack != null) {
            mConnectWiFip2pCallBacks.remove(connectWiFip2pCallBack);
        }
    }

    public void removeWlanConnectCallBack(IWlanConnect.WlanConnectCallBack wlanConnectCallBack) {
        if (wlanConnectCallBack != null) {
            mWlanConnectCallBacks.remove(wlanConnectCallBack);
        }
    }
}
