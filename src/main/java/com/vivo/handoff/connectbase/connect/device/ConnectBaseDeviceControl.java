/*
 * Holds three connection channels for one device: BLE, Wi-Fi P2P and WLAN, each created in the
 * constructor with this control and a service id. The BLE channel is also registered with
 * ConnectBaseDeviceManager under the device id. A connect call starts a channel only when it is
 * neither connected nor connecting, and connectWiFip2p also needs BLE to be connected first. The
 * release methods release a channel and null its field, after which the getters return null and
 * connect or disconnect calls only log. The overall connected state is the BLE state.
 */
package com.vivo.handoff.connectbase.connect.device;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.ConnectionClient;
import app.connect.ConnectionLifecycleCallback;
import app.connect.ConnectionManager;
import app.obvezo.LogDelegate;

import com.vivo.handoff.connectbase.connect.device.ble.BleConnectImpl;
import com.vivo.handoff.connectbase.connect.device.ble.BleConnectionResultWrapper;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWiFip2pIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;
import com.vivo.handoff.connectbase.connect.device.wifip2p.WiFip2pConnectImpl;
import com.vivo.handoff.connectbase.connect.device.wifip2p.Wifip2pConnectionResultWrapper;
import com.vivo.handoff.connectbase.connect.device.wlan.IWlanConnect;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanConnectImpl;
import com.vivo.handoff.connectbase.connect.device.wlan.WlanConnectionResultWrapper;

/**
 * Desc:已连接设备
 */
public class ConnectBaseDeviceControl implements IDeviceControl {
    private static final String TAG = "TestLaunch_ConnectBaseDeviceControl";
    /**
     * Passed to both the BLE and the Wi-Fi P2P channels.
     */
    private final String mBleServiceId;
    /**
     * Passed to the WLAN channel; equal to mBleServiceId when the three-argument constructor is
     * used.
     */
    private final String mWlanServiceId;
    private Context mContext;
    private ConnectBaseDevice mConnectDevice;
    /**
     * Obtained from ConnectionManager for the context, handed out through getConnectClient and set
     * to null by release.
     */
    private ConnectionClient mConnectClient;

    private IWiFip2pConnect mIWiFiP2PConnect;
    private IBleConnect mIBLEConnect;
    private IWlanConnect mIWlanConnect;

    /**
     * Uses one service id for all three channels, which is the only difference from the
     * four-argument constructor.
     */
    public ConnectBaseDeviceControl(@NonNull Context context, @NonNull ConnectBaseDevice scanDevice, String bleServiceId) {
        mContext = context;
        mBleServiceId = bleServiceId;
        mWlanServiceId = bleServiceId;
        mConnectDevice = scanDevice;
        mConnectClient = ConnectionManager.getConnectionClient(context);
        mIWiFiP2PConnect = new WiFip2pConnectImpl(this, mBleServiceId);
        mIBLEConnect = new BleConnectImpl(this, mBleServiceId);
        mIWlanConnect = new WlanConnectImpl(this, mWlanServiceId);
        // Registers the BLE channel under this device id; the cast relies on BleConnectImpl,
        // created just above, implementing ConnectionLifecycleCallback.
        ConnectBaseDeviceManager.getInstance().observerBleDeviceConnect(mConnectDevice.getDeviceId(), (ConnectionLifecycleCallback) mIBLEConnect);

        // The three result wrappers each receive the device id and one channel, and none of them
        // is kept in a field here.
        new WlanConnectionResultWrapper(mConnectDevice.getDeviceId(), mIWlanConnect);
        new BleConnectionResultWrapper(mConnectDevice.getDeviceId(), mIBLEConnect);
        new Wifip2pConnectionResultWrapper(mConnectDevice.getDeviceId(), mIWiFiP2PConnect);
    }

    /**
     * Lets WLAN use its own service id, while Wi-Fi P2P still uses the BLE id.
     */
    public ConnectBaseDeviceControl(@NonNull Context context, @NonNull ConnectBaseDevice scanDevice, String bleServiceId, String wlanServiceId) {
        mContext = context;
        mBleServiceId = bleServiceId;
        mWlanServiceId = wlanServiceId;
        mConnectDevice = scanDevice;
        mConnectClient = ConnectionManager.getConnectionClient(context);
        mIWiFiP2PConnect = new WiFip2pConnectImpl(this, mBleServiceId);
        mIBLEConnect = new BleConnectImpl(this, mBleServiceId);
        mIWlanConnect = new WlanConnectImpl(this, mWlanServiceId);
        ConnectBaseDeviceManager.getInstance().observerBleDeviceConnect(mConnectDevice.getDeviceId(), (ConnectionLifecycleCallback) mIBLEConnect);

        new WlanConnectionResultWrapper(mConnectDevice.getDeviceId(), mIWlanConnect);
        new BleConnectionResultWrapper(mConnectDevice.getDeviceId(), mIBLEConnect);
        new Wifip2pConnectionResultWrapper(mConnectDevice.getDeviceId(), mIWiFiP2PConnect);
    }

    /**
     * Formats with String.format, so the placeholders in the message are filled from the arguments
     * in order.
     */
    private void debug(String msg, Object... obj) {
        LogDelegate.debug(TAG, String.format(msg, obj));
    }

    @Override
    public void connectBle(IBleConnect.ConnectBleCallBack callBack) {
        // Guards against re-entry: a call while BLE is connecting or connected is logged and
        // dropped, and the callback passed in is never invoked in that case.
        if (mIBLEConnect != null && !mIBLEConnect.isConnected() && !mIBLEConnect.isConnecting()) {
            debug("ConnectBaseDevice.connectBle----->");
            mIBLEConnect.connect(callBack);
        } else {
            debug("ConnectBaseDevice.connectBle ignore; IBLEConnect.isConnected:%s IBLEConnect.isConnecting:%s",
                    mIBLEConnect == null ? "null" : mIBLEConnect.isConnected(),
                    mIBLEConnect == null ? "null" : mIBLEConnect.isConnecting());
        }
    }

    @Override
    public void connectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {
        // BLE must already be connected. For example, with BLE still connecting this call is
        // ignored and its callback never fires; tryConnectWiFip2p skips this BLE check.
        if (mIBLEConnect != null && mIBLEConnect.isConnected()
                && mIWiFiP2PConnect != null && !mIWiFiP2PConnect.isConnected()
                && !mIWiFiP2PConnect.isConnecting()) {
            debug("ConnectBaseDevice.connectWiFip2p----->", mIBLEConnect.isConnected(), mIWiFiP2PConnect.isConnected());
            mIWiFiP2PConnect.connect(callBack);

        } else {
            debug("ConnectBaseDevice.connectWiFip2p ignore; BLE.isConnected:%s WiFi.isConnected:%s",
                    mIBLEConnect == null ? "null" : mIBLEConnect.isConnected(),
                    mIWiFiP2PConnect == null ? "null" : mIWiFiP2PConnect.isConnected());
        }
    }

    @Override
    public void connectWlan(IWlanConnect.WlanConnectCallBack callBack) {
        // Independent of BLE; only the WLAN channel's own connecting and connected flags are
        // checked.
        if (mIWlanConnect != null && !mIWlanConnect.isConnecting() && !mIWlanConnect.isConnected()) {
            debug("Wlan_ ConnectBaseDevice.connectWlan----->");
            mIWlanConnect.connect(callBack);

        } else {
            debug("Wlan_ ConnectBaseDevice.connectWlan ignore; mIWlanConnect.isConnected:%s mIWlanConnect.isConnecting:%s",
                    mIWlanConnect == null ? "null" : mIWlanConnect.isConnected() + " device:" + mConnectDevice,
                    mIWlanConnect == null ? "null" : mIWlanConnect.isConnecting());
        }
    }

    @Override
    public void disConnectWlan() {
        // After releaseWlan the field is null and this only logs.
        if (mIWlanConnect != null) {
            debug("ConnectBaseDevice.disConnectWlan dd:%s", mConnectDevice.getDeviceId());
            mIWlanConnect.disConnect();
        } else {
            debug("ConnectBaseDevice.disConnectWlan ignore; mIWlanConnect = null");
        }
    }

    @Override
    public void disconnectBle() {
        // This method itself touches only the BLE channel; Wi-Fi P2P has its own disconnect
        // method.
        if (mIBLEConnect != null) {
            debug("ConnectBaseDevice.disconnectBle dd:%s ----->", mConnectDevice.getDeviceId());
            mIBLEConnect.disConnect();
        } else {
            debug("ConnectBaseDevice.disconnectBle ignore; dd:%s", mConnectDevice.getDeviceId());
        }
    }

    @Override
    public void disconnectWiFiP2P() {
        if (mIWiFiP2PConnect != null) {
            debug("ConnectBaseDevice.disconnectWiFiP2P dd:%s", mConnectDevice.getDeviceId());
            mIWiFiP2PConnect.disConnect();
        } else {
            debug("ConnectBaseDevice.disconnectWiFiP2P ignore; mIWiFiP2PConnect = null");
        }
    }

    @Nullable
    @Override
    public IBleConnect getBleConnect() {
        return mIBLEConnect;
    }

    @Nullable
    @Override
    public IBleIoControl getBleIoControl() {
        // Returns null once the BLE channel has been released; the Wi-Fi P2P and WLAN IO-control
        // getters follow the same rule.
        return mIBLEConnect != null ? mIBLEConnect.getIoControl() : null;
    }

    public String getBleServiceId() {
        return mBleServiceId;
    }

    public ConnectionClient getConnectClient() {
        return mConnectClient;
    }

    @Override
    public ConnectBaseDevice getConnectedDevice() {
        return mConnectDevice;
    }

    @Override
    public String getConnectedDeviceId() {
        return mConnectDevice.getDeviceId();
    }

    public Context getContext() {
        return mContext;
    }

    public IBleConnect getIBLEConnect() {
        return mIBLEConnect;
    }

    public IWiFip2pConnect getIWiFiP2PConnect() {
        return mIWiFiP2PConnect;
    }

    @Nullable
    @Override
    public IWiFip2pIoControl getWiFiP2pIoControl() {
        return mIWiFiP2PConnect != null ? mIWiFiP2PConnect.getIoControl() : null;
    }

    @Nullable
    @Override
    public IWiFip2pConnect getWiFip2pConnect() {
        return mIWiFiP2PConnect;
    }

    @Nullable
    @Override
    public IWlanConnect getWlanConnect() {
        return mIWlanConnect;
    }

    @Nullable
    @Override
    public IWlanIoControl getWlanIoControl() {
        return mIWlanConnect != null ? mIWlanConnect.getIoControl() : null;
    }

    @Override
    public boolean isBleConnected() {
        return mIBLEConnect != null && mIBLEConnect.isConnected();
    }

    /**
     * Same test as isBleConnected: the device counts as connected while BLE is, whatever the state
     * of Wi-Fi P2P or WLAN.
     */
    @Override
    public boolean isConnected() {
        return mIBLEConnect != null && mIBLEConnect.isConnected();
    }

    @Override
    public boolean isWiFip2pConnected() {
        return mIWiFiP2PConnect != null && mIWiFiP2PConnect.isConnected();
    }

    @Override
    public boolean isWlanConnected() {
        return mIWlanConnect != null && mIWlanConnect.isConnected();
    }

    @Override
    public void release() {
        debug("ConnectBaseDeviceControl release");
        // The channels are released first, while the device and client are still set, and only
        // then are the shared references nulled.
        releaseBleAndP2P();
        releaseWlan();
        mConnectClient = null;
        mConnectDevice = null;
        mContext = null;
    }

    @Override
    public void releaseBleAndP2P() {
        debug("ConnectBaseDeviceControl releaseBleAndP2P");
        // BLE and Wi-Fi P2P are torn down together, while WLAN stays usable until releaseWlan.
        if (mIBLEConnect != null) {
            mIBLEConnect.release();
            mIBLEConnect = null;
        }
        if (mIWiFiP2PConnect != null) {
            mIWiFiP2PConnect.release();
            mIWiFiP2PConnect = null;
        }
    }

    @Override
    public void releaseWlan() {
        debug("ConnectBaseDeviceControl releaseWlan");
        // Lets WLAN be dropped on its own while BLE and Wi-Fi P2P stay up.
        if (mIWlanConnect != null) {
            mIWlanConnect.release();
            mIWlanConnect = null;
        }
    }

    @Override
    public void setConnectCallback(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {
        // Unlike the other methods, this call has no null check, so it expects the Wi-Fi P2P
        // channel not to have been released yet.
        mIWiFiP2PConnect.setConnectCallback(callBack);
    }

    @Override
    public String toString() {
        return "ConnectBaseDeviceControl{"
                + "mConnectDevice=" + mConnectDevice
                + ", mIBLEConnect=" + mIBLEConnect
                + ", mIWiFiP2PConnect=" + mIWiFiP2PConnect
                + ", mIWlanConnect=" + mIWlanConnect
                + '}';
    }

    @Override
    public void tryConnectWiFip2p(IWiFip2pConnect.ConnectWiFip2pCallBack callBack) {
        // Starts Wi-Fi P2P without requiring BLE to be connected, unlike connectWiFip2p, but still
        // ignores the call while P2P is connecting or connected.
        if (mIWiFiP2PConnect != null && !mIWiFiP2PConnect.isConnecting() && !mIWiFiP2PConnect.isConnected()) {
            debug("ConnectBaseDevice.tryConnectWiFip2p----->");
            mIWiFiP2PConnect.connect(callBack);

        } else {
            debug("ConnectBaseDevice.tryConnectWiFip2p ignore; IWiFiP2PConnect.isConnected:%s IWiFiP2PConnect.isConnecting:%s",
                    mIWiFiP2PConnect == null ? "null" : mIWiFiP2PConnect.isConnected(),
                    mIWiFiP2PConnect == null ? "null" : mIWiFiP2PConnect.isConnecting());
        }
    }
}
