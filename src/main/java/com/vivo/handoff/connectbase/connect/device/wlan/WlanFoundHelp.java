/*
 * Runs WLAN discovery and advertising for one pair of service ids through a ConnectionClient, and
 * serves as both the scan listener and the connection lifecycle callback handed to that client.
 * Found and lost events go first to the shared ConnectBaseDeviceManager and then to a single
 * caller-supplied ScanListener, which is held weakly. Connection events go to the WlanConnectImpl
 * that the manager holds for the device. onConnectionInitiated fetches or builds that control and
 * gives it the callback saved by startBroadCast, while the later result, layer-switch and
 * disconnect events look the control up and are dropped when none exists. An AtomicBoolean stops
 * repeated startScan or cancelScan calls from each reaching the client.
 */
package com.vivo.handoff.connectbase.connect.device.wlan;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;
import app.connect.ConnectionClient;
import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.ConnectionManager;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.AdvertiseOptions;
import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.wlan.entity.HandOffWlanDevice;
import com.vivo.handoff.connectbase.tools.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WlanFoundHelp implements IWlanFound, ConnectionLifecycleCallback, ScanListener {
    private static final String TAG = "Wlan_FoundHelp";
    /**
     * Passed to both AdvertiseOptions and ScanOptions as their timeout value.
     */
    private final int BROADCAST_OR_SCAN_NO_TIMEOUT = 0;
    private final Context mContext;
    private final ConnectionClient mConnectClient;
    private final String mBleServiceId;
    private final String mWlanServiceId;
    /**
     * Set by startBroadCast and handed to each WlanConnectImpl in onConnectionInitiated. It is
     * null after release, so a connection initiated after release receives a null callback.
     */
    private IWlanConnect.WlanConnectCallBack mWlanConnectCallBack;
    /**
     * Add rejects null and duplicates, so a listener appears at most once. Both lists are emptied
     * by release.
     */
    private List<OnFoundDeviceChangeListener> mOnFoundDeviceChangeListeners =  new ArrayList<>();

    private List<OnFoundDeviceListChangeListener> mOnFoundDeviceListChangeListenerList = new ArrayList<>();

    /**
     * Starts empty, so found and lost events reach only the manager until a scan has started. Only
     * the listener from the last startScan that won the flag is kept. Because the reference is
     * weak, once that listener is collected, events again reach only the manager.
     */
    private WeakReference<ScanListener> mScanCallback = new WeakReference<>(null);
    /**
     * True from the moment startScan wins the compare-and-set until cancelScan or a start failure
     * clears it.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);

    /**
     * The client is fetched once here. The WLAN service id is used for every scan and advertise
     * call, while the BLE id is only passed on to the manager when a connection starts.
     */
    public WlanFoundHelp(@NonNull Context context, String bleServiceId, String wlanServiceId) {
        mContext = context;
        mConnectClient = ConnectionManager.getConnectionClient(context);
        mBleServiceId = bleServiceId;
        mWlanServiceId = wlanServiceId;
    }

    @Override
    public void release() {
        debug("release---->");
        cancelScan();
        cancelBroadCast();
        mOnFoundDeviceListChangeListenerList.clear();
        mOnFoundDeviceChangeListeners.clear();
        mWlanConnectCallBack = null;
    }

    @Override
    public void cancelScan() {
        debug("cancelScan ---->");
        // Only the first of several cancels in a row calls stopScan. A cancel when no scan is
        // flagged is logged and does nothing else.
        if (isScanning.compareAndSet(true, false)) {
            mConnectClient.stopScan(mWlanServiceId);
            debug("do ConnectClient.cancelScan success---->");
        } else {
            debug("ConnectClient.cancelScan canceled, ignore");
        }
    }

    @Override
    public void startScan(ScanListener scanListener) {
        // Example: when startScan(a) is followed by startScan(b), the first call flips false to
        // true and scans, the second fails the check, and b is never stored, so a keeps receiving
        // events.
        if (isScanning.compareAndSet(false, true)) {
            debug("startScan ---->");
            mScanCallback = new WeakReference<>(scanListener);
            doScan();
        } else {
            debug("startScan isScanning, ignore");
        }
    }

    @Override
    public void startBroadCast(@NonNull RequestHandOffParams params, IWlanConnect.WlanConnectCallBack wlanConnectCallBack) {
        // Overwrites any earlier callback. Nothing guards this path the way isScanning guards
        // scanning, so each call issues a new startAdvertising.
        mWlanConnectCallBack = wlanConnectCallBack;
        doStartBroadCast(params);
        debug("startBroadCast doStartBroadCast");
    }

    @Override
    public void cancelBroadCast() {
        debug("cancelBroadCast ---->");
        // Called unconditionally, even if advertising was never started.
        mConnectClient.stopAdvertising(mWlanServiceId);
    }

    @Override
    public List<HandOffWlanDevice> getFoundWlanDevices() {
        // Delegates to the shared manager; this class keeps no device list of its own.
        return ConnectBaseDeviceManager.getInstance().getFoundWlanDevices();
    }

    @Override
    public void addOnFoundDeviceChangeListener(OnFoundDeviceChangeListener listener) {
        if (listener != null && !mOnFoundDeviceChangeListeners.contains(listener)) {
            mOnFoundDeviceChangeListeners.add(listener);
        }
    }

    @Override
    public void removeOnFoundDeviceChangeListener(OnFoundDeviceChangeListener listener) {
        if (listener != null) {
            mOnFoundDeviceChangeListeners.remove(listener);
        }
    }

    @Override
    public void addOnFoundDeviceListChangeListener(OnFoundDeviceListChangeListener listener) {
        if (listener != null && !mOnFoundDeviceListChangeListenerList.contains(listener)) {
            mOnFoundDeviceListChangeListenerList.add(listener);
        }
    }

    @Override
    public void removeOnFoundDeviceListChangeListener(OnFoundDeviceListChangeListener listener) {
        if (listener != null) {
            mOnFoundDeviceListChangeListenerList.remove(listener);
        }
    }

    /**
     * 是否正在扫描
     *
     * @return 是否正在扫描
     */
    @Override
    public boolean isScan() {
        return isScanning.get();
    }


    @Override
    public void onFound(String dd, ScanInfo scanInfo) {
        debug("onFound targetId:%s ScanInfo:%s", dd, scanInfo);
        ConnectBaseDeviceManager.getInstance().onWlanFound(dd, scanInfo);
        dispatchOnFound(dd, scanInfo);
    }

    @Override
    public void onLost(String s) {
        debug("onLost targetId:%s", s);
        ConnectBaseDeviceManager.getInstance().onWlanLost(s);
        dispatchOnLost(s);
    }

    @Override
    public void onConnectionInitiated(@NonNull String deviceId, @NonNull ConnectionInfo connectionInfo) {
        debug("onConnectionInitiated dd:%s connectionInfo:%s", deviceId, connectionInfo);
        // Unlike the later handlers, which use only an existing control, this one obtains a
        // control through the manager and passes it both service ids.
        ConnectBaseDeviceControl mConnectBaseDeviceControl = ConnectBaseDeviceManager.getInstance().providerWlanDeviceControl(mContext, connectionInfo, mBleServiceId, mWlanServiceId);
        if (mConnectBaseDeviceControl.getWlanConnect() != null) {
            // The cast is needed because setDirectConnection and setWlanConnectCallBack are not on
            // the ConnectionLifecycleCallback type that getWlanConnect returns.
            WlanConnectImpl wlanConnect = (WlanConnectImpl) mConnectBaseDeviceControl.getWlanConnect();
            // Every connection arriving through this callback is marked false here.
            wlanConnect.setDirectConnection(false);
            wlanConnect.setWlanConnectCallBack(mWlanConnectCallBack);
            // Exceptions from the connect object are printed and swallowed, so they never
            // propagate back into the ConnectionClient.
            try {
                wlanConnect.onConnectionInitiated(deviceId, connectionInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo endpointInfo) {
        debug("onConnectionResult dd:%s ConnectionResult:%s", deviceId, endpointInfo);
        // Only a cached control is used. Without one, or without its WLAN connect, the result is
        // logged and dropped.
        ConnectBaseDeviceControl mConnectBaseDeviceControl =  ConnectBaseDeviceManager.getInstance().getWlanDeviceControlFromCache(deviceId);
        if (mConnectBaseDeviceControl == null || mConnectBaseDeviceControl.getWlanConnect() == null) {
            debug("onConnectionResult dd:%s ConnectionResult:%s ConnectBaseDeviceControl is null", deviceId, endpointInfo);
            return;
        }
        ConnectionLifecycleCallback wlanConnect = mConnectBaseDeviceControl.getWlanConnect();
        try {
            wlanConnect.onConnectionResult(deviceId, endpointInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTransferLayerSwitched(@NonNull String deviceId, @NonNull TransferInfo transferInfo) {
        debug("onTransferLayerSwitched dd:%s ConnectionResult:%s", deviceId, transferInfo);
        // Uses the same cache lookup and drop rule as onConnectionResult.
        ConnectBaseDeviceControl mConnectBaseDeviceControl =  ConnectBaseDeviceManager.getInstance().getWlanDeviceControlFromCache(deviceId);
        if (mConnectBaseDeviceControl == null || mConnectBaseDeviceControl.getWlanConnect() == null) {
            debug("onTransferLayerSwitched dd:%s ConnectionResult:%s ConnectBaseDeviceControl is null", deviceId, transferInfo);
            return;
        }
        ConnectionLifecycleCallback wlanConnect = mConnectBaseDeviceControl.getWlanConnect();
        try {
            wlanConnect.onTransferLayerSwitched(deviceId, transferInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wlan 连接断开回调
     *
     * @param deviceId   设备ID
     * @param dataAmount 数据量
     */
    @Override
    public void onDisconnected(@NonNull String deviceId, int dataAmount) {
        debug("onDisconnected dd:%s dataAmount:%s", deviceId, dataAmount);
        // Looks the control up through getConnectedWlanDevice, not through the cache used by the
        // result and layer-switch handlers.
        ConnectBaseDeviceControl mConnectBaseDeviceControl =  ConnectBaseDeviceManager.getInstance().getConnectedWlanDevice(deviceId);
        if (mConnectBaseDeviceControl != null && mConnectBaseDeviceControl.getWlanConnect() != null) {
            ConnectionLifecycleCallback wlanConnect = mConnectBaseDeviceControl.getWlanConnect();
            try {
                wlanConnect.onDisconnected(deviceId, dataAmount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doStartBroadCast(RequestHandOffParams params) {
        // Advertises the bytes from params as the data for advertise type 1, with the device type
        // from DeviceTools and the zero timeout. The other numbers are fixed.
        AdvertiseOptions advertiseOptions = new AdvertiseOptions.Builder()
                .setDeviceType(DeviceTools.getObveZoDeviceType())
                .setStrategy(3)
                .setAdvertiseInterval(1600)
                .setAdvertiseChannel(1)
                .setAdvertiseTypeWithData(1, params.getParamBytes())
                .setAdvertiseTimeOut(BROADCAST_OR_SCAN_NO_TIMEOUT)
                .build();
        // Passing this object as the lifecycle callback is how connection events reach the methods
        // above. Success and failure are only logged, and a failure leaves the saved connect
        // callback in place.
        mConnectClient.startAdvertising(Build.MODEL, mWlanServiceId, advertiseOptions, this)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        debug("do startBroadCast ConnectClient.startAdvertising success---->");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        debug("do startBroadCast ConnectClient.startAdvertising failure, e:%s---->", e.getMessage());
                    }
                });
    }

    private void doScan() {
        // Scans with device type 0, account check on and the zero timeout.
        ScanOptions scanOptions = new ScanOptions.Builder()
                .setDeviceType(0)
                .setStrategy(3)
                .setScanMode(1)
                .setCheckAccount(true)
                .setScanChannel(1)
                .setTimeOut(BROADCAST_OR_SCAN_NO_TIMEOUT)
                .build();
        // This object is the ScanListener, so results enter through onFound and onLost.
        mConnectClient.startScan(mWlanServiceId, scanOptions, this)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The flag was set when the scan was requested and is left as it is, so
                        // a cancel made before this confirmation stays in effect.
                        debug("do connectClient.startScan success, isScanning:%s---->", isScanning.get());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Clearing the flag lets a later startScan try again. The stored weak
                        // listener is not cleared.
                        isScanning.set(false);
                        debug("do connectClient.startScan failed; e:%s---->", e.getMessage());
                    }
                });
    }

    private void dispatchOnFound(String dd, ScanInfo scanInfo) {
        // Listener exceptions are printed and swallowed, so the manager update already done in
        // onFound stands.
        if (mScanCallback.get() != null) {
            try {
                mScanCallback.get().onFound(dd, scanInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnLost(String s) {
        if (mScanCallback.get() != null) {
            try {
                mScanCallback.get().onLost(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void debug(String msg, Object... args) {
        // Each message goes through String.format, so a literal percent sign in msg must be
        // written as %%.
        LogDelegate.debug(TAG, String.format(msg, args));
    }

}
