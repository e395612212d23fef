/*
 * Drives one Wi-Fi P2P connection, for a given service id, to the device held by a
 * ConnectBaseDeviceControl. connect sends a request through the control's connect client and
 * passes this object as the lifecycle callback. The client then calls onConnectionInitiated, which
 * accepts the payload link with the I/O control. It also calls onConnectionResult, which goes
 * through the Wifip2pConnectionResultWrapper and its timeout back into handlerOnConnectionResult.
 * The outcome sets the two atomic flags, updates ConnectBaseDeviceManager and is passed to the
 * weakly held ConnectWiFip2pCallBack. The wrapper must be installed through setConnectResultLister
 * before results arrive, or results are only logged.
 */
package com.vivo.handoff.connectbase.connect.device.wifip2p;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogHelper;
import app.connect.ConnectOptions;
import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.ConnectWiFip2pBaseIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWiFip2pIoControl;
import com.vivo.handoff.connectbase.tools.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class WiFip2pConnectImpl implements IWiFip2pConnect, ConnectionLifecycleCallback {

    private static final String TAG = "WiFip2p_Connect";
    /**
     * Read by connect and by client callbacks on other threads. isConnecting is set when connect
     * starts a request and cleared on any result, failure or disconnect.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);
    private final String mServiceId;
    /**
     * Peer IP from the last successful result; null after a failure or a disconnect.
     */
    private String mConnectIpAddress;
    // 创建wiFi连接IoControl 对象
    private ConnectWiFip2pBaseIoControl mWiFiIoControl;
    /**
     * Set to null by release, so connect, disConnect and setConnectCallback must not run after
     * release.
     */
    private ConnectBaseDeviceControl mDeviceControl;
    /**
     * Held weakly, so the callback lives only as long as its owner keeps a strong reference; the
     * dispatch methods skip it once it is gone.
     */
    private WeakReference<ConnectWiFip2pCallBack> mConnectWiFip2pCallBack = new WeakReference<>(null);
    /**
     * Set to true by connect and never reset. onConnectionInitiated starts the timeout only while
     * this is false, because doConnectWiFip2p already started it for an active request.
     */
    private Boolean mActiveConnection = false;
    /**
     * Saved in onConnectionInitiated and passed to supplementaryDeviceInfo when the result
     * arrives.
     */
    private ConnectionInfo mConnectionInfo;
    private EndpointInfo mConnectionResult;
    /**
     * Installed by setConnectResultLister; every result, and the timeout, reach this class through
     * it.
     */
    private Wifip2pConnectionResultWrapper mWifip2pConnectionResultWrapper;
    /**
     * Read once from the device control at construction; later changes to the control's connected
     * device id are not seen here.
     */
    private final String mTargetDeviceId;

    public WiFip2pConnectImpl(@NonNull ConnectBaseDeviceControl baseDeviceControl, String serviceId) {
        mDeviceControl = baseDeviceControl;
        mServiceId = serviceId;
        this.mTargetDeviceId = baseDeviceControl.getConnectedDeviceId();
    }

    /**
     * All three dispatch methods catch and print any Exception thrown by the callback, so it does
     * not propagate into the client callback that triggered the dispatch.
     */
    private void dispatchOnConnectFailed(String dd, int errorCode) {
        // 分发设备连接回调
        if (mConnectWiFip2pCallBack.get() != null) {
            try {
                mConnectWiFip2pCallBack.get().onConnectedFailed(dd, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnConnected(String dd, String ipAddress) {
        // 分发设备连接回调
        if (mConnectWiFip2pCallBack.get() != null) {
            try {
                mConnectWiFip2pCallBack.get().onConnected(dd, ipAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnDisconnected(String dd) {
        // 分发设备连接回调
        if (mConnectWiFip2pCallBack.get() != null) {
            try {
                mConnectWiFip2pCallBack.get().onDisconnected(dd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 0 and 201 both take the success path, and the I/O control is created here if
     * onConnectionInitiated did not create it. Any other status goes to onWiFip2pConnectFailed and
     * is passed on as the error code, including the wrapper's timeout code 208.
     */
    private void doConnectResult(@NonNull String dd, @NonNull EndpointInfo connectionResult) {
        LogHelper.info(TAG,
                String.format(
                        "WiFip2pConnectImpl doConnectResult dd:%s mWiFiIoControl:%s WiFip2pConnect:%s",
                        dd, mWiFiIoControl, this));
        // 取消正在连接标记
        isConnecting.set(false);

        int resultStatus = connectionResult.getStatus();
        // 0: 连接成功, 201: 已经连接
        if (resultStatus == 0 || resultStatus == 201) {
            // 创建wiFi连接的IoControl
            if (mWiFiIoControl == null) {
                mWiFiIoControl = new ConnectWiFip2pBaseIoControl(mDeviceControl, mServiceId);
            }
            LogHelper.debug(TAG, String.format(
                    "WiFip2pConnectImpl onConnectionResult STATUS_SUCCESS|STATUS_ALREADY_CONNECTED "
                            + "mWiFiIoControl:%s WiFip2pConnect:%s",
                    mWiFiIoControl, this));
            onWiFip2pConnected(dd, connectionResult);

        } else {
            LogHelper.debug(TAG, String.format(
                    "WiFip2pConnectImpl onConnectionResult STATUS_FAILED resultStatus:%s",
                    resultStatus));
            onWiFip2pConnectFailed(dd, resultStatus);
        }
    }

    /**
     * Builds the options (channel 0, transfer mode 1, the service id) and asks the client to
     * connect to mTargetDeviceId with this object as the lifecycle callback. The timeout starts
     * before the request, so an attempt with no result still ends after the wrapper's interval.
     */
    private void doConnectWiFip2p() {
        // The connected device must be non-null here, because its name is logged.
        final ConnectBaseDevice device = mDeviceControl.getConnectedDevice();
        LogHelper.debug(TAG,
                String.format("WiFip2pConnectImpl mConnectClient.connect deviceName:%s dd:%s "
                        + "serviceId:%s", device.getDeviceName(), mTargetDeviceId, mServiceId));

        ConnectOptions connectOptions = new ConnectOptions.Builder()
                .setConnectChannel(0)
                .setTransferMode(1)
                .setServiceId(mServiceId)
                .build();

        if (mWifip2pConnectionResultWrapper != null) {
            mWifip2pConnectionResultWrapper.startRunnable();
        }

        mDeviceControl
                .getConnectClient()
                .connect(mServiceId, mTargetDeviceId, connectOptions, this)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogHelper.debug(TAG, String.format(
                                "WiFip2pConnectImpl mConnectClient.connect deviceName:%s dd:%s "
                                        + "serviceId:%s success",
                                device.getDeviceName(), mTargetDeviceId, mServiceId));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogHelper.debug(TAG, String.format(
                                "WiFip2pConnectImpl mConnectClient.connect deviceName:%s dd:%s "
                                        + "serviceId:%s failed; e:",
                                device.getDeviceName(), mTargetDeviceId, mServiceId), e);
                        // If the request itself fails, the timeout is stopped, isConnecting is
                        // cleared and code 10006 is reported for the target. isConnected and the
                        // device manager are left untouched.
                        if (mWifip2pConnectionResultWrapper != null) {
                            mWifip2pConnectionResultWrapper.stopRunnable();
                        }
                        isConnecting.set(false);
                        dispatchOnConnectFailed(mTargetDeviceId, 10006);
                    }
                });
    }

    /**
     * The I/O control is not closed here; a later attempt reuses it because doConnectResult and
     * onConnectionInitiated create one only when it is null.
     */
    private void onWiFip2pConnectFailed(@NonNull String dd, int errorCode) {
        // 清除已连接标记
        isConnected.set(false);

        mConnectIpAddress = null;

        // 分发连接回调
        dispatchOnConnectFailed(dd, errorCode);

        // 连接失败信息同步到设备管理
        ConnectBaseDeviceManager.getInstance().onDeviceWiFip2pConnectFailed(mDeviceControl,
                errorCode);
    }

    /**
     * The device manager learns of the new link before the callback is notified.
     */
    private void onWiFip2pConnected(@NonNull String dd, @NonNull EndpointInfo connectionResult) {
        LogHelper.debug(TAG, String.format("WiFip2pConnectImpl onWiFip2pConnected dd:%s ----->", dd));
        isConnected.set(true);
        mConnectIpAddress = connectionResult.getRemoteIp();

        // 这里进行注册设备连接成功
        ConnectBaseDeviceManager.getInstance()
                .onDeviceWiFip2pConnected(mDeviceControl, connectionResult.getRemoteIp());

        // 分发连接回调
        dispatchOnConnected(dd, mConnectIpAddress);
    }

    /**
     * Order of teardown: stop the timeout, notify the callback, clear the flags and IP, close and
     * drop the I/O control, then tell the device manager. The callback therefore runs while
     * isConnected is still true and the I/O control is still open.
     */
    private void onWiFip2pDisconnect(String dd) {
        if (mWifip2pConnectionResultWrapper != null) {
            mWifip2pConnectionResultWrapper.stopRunnable();
        }
        LogHelper.debug(TAG, "WiFip2pConnectImpl.onWiFip2pDisconnect");
        // 分发连接回调
        dispatchOnDisconnected(dd);
        // 取消正在连接标记
        isConnecting.set(false);
        isConnected.set(false);
        mConnectIpAddress = null;
        if (null != mWiFiIoControl) {
            mWiFiIoControl.close();
        }
        mWiFiIoControl = null;
        // 同步设备管理信息
        ConnectBaseDeviceManager.getInstance().onDeviceWiFip2pDisconnected(dd);
    }

    /**
     * Synchronized, so two callers cannot both pass the state check and send two requests. A call
     * made while connected or connecting only sets mActiveConnection and keeps the earlier
     * callback.
     */
    @Override
    public synchronized void connect(@Nullable ConnectWiFip2pCallBack listener) {
        mActiveConnection = true;
        if (!isConnected.get() && !isConnecting.get()) {
            // 准备开始建立wiFi连接
            LogHelper.info(TAG, "WiFip2pConnectImpl.connect ----->");
            isConnecting.set(true);
            mConnectWiFip2pCallBack = new WeakReference<>(listener);
            doConnectWiFip2p();
        }
    }

    /**
     * The client is asked to drop the link only when connected. isConnected stays true until
     * onDisconnected arrives, and clearing isConnecting sends nothing to the client.
     */
    @Override
    public void disConnect() {
        if (this.isConnected.get()) {
            LogHelper.debug(TAG, "WiFip2pConnectImpl.disConnect");
            mDeviceControl.getConnectClient().disconnectP2p(mServiceId, mTargetDeviceId);
        }
        isConnecting.set(false);
    }

    @Nullable
    @Override
    public IWiFip2pIoControl getIoControl() {
        return mWiFiIoControl;
    }

    /**
     * The wrapper calls this for both real results and timeout results. When a connected device
     * exists, it fills in device info from the result and the saved ConnectionInfo, for that
     * device and for the cached own-account device, before doConnectResult acts on the status.
     */
    public void handlerOnConnectionResult(@NonNull String dd,
            @NonNull EndpointInfo connectionResult) {
        LogHelper.debug(TAG, String
                .format("WiFip2pConnectImpl handlerOnConnectionResult status:%s ip:%s--->",
                        connectionResult.getStatus(), connectionResult.getRemoteIp()));

        if (mDeviceControl != null && mDeviceControl.getConnectedDevice() != null) {
            mDeviceControl.getConnectedDevice().supplementaryDeviceInfo(connectionResult, mConnectionInfo);
            ConnectBaseDeviceManager.getInstance().getCacheSelfDevicesAccount()
                    .supplementaryDeviceInfo(connectionResult, mConnectionInfo);
        }

        mConnectionResult = connectionResult;
        doConnectResult(dd, connectionResult);
    }

    @Override
    public boolean isConnected() {
        return this.isConnected.get();
    }

    @Override
    public boolean isConnecting() {
        return this.isConnecting.get();
    }

    /**
     * Accepts the link by giving the I/O control to acceptPayloadConnection, creating the control
     * first if it does not exist. If connect was never called on this object, the timeout starts
     * here instead.
     */
    @Override
    public void onConnectionInitiated(@NonNull final String dd, @NonNull ConnectionInfo connectionInfo) {
        LogHelper.info(TAG, String
                .format("WiFip2pConnectImpl onConnectionInitiated dd:%s mWiFiIoControl:%s--->", dd,
                        mWiFiIoControl));

        if (!mActiveConnection && mWifip2pConnectionResultWrapper != null) {
            mWifip2pConnectionResultWrapper.startRunnable();
        }

        if (mWiFiIoControl == null) {
            mWiFiIoControl = new ConnectWiFip2pBaseIoControl(mDeviceControl, mServiceId);
        }
        mConnectionInfo = connectionInfo;
        LogHelper.debug(TAG, String.format(
                "WiFip2pConnectImpl onConnectionInitiated ConnectClient.acceptConnection dd:%s "
                        + "mWiFiIoControl:%s WiFiConnect:%s--->", dd, mWiFiIoControl, this));
        mDeviceControl
                .getConnectClient()
                .acceptPayloadConnection(mServiceId, dd, mWiFiIoControl)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogHelper.debug(TAG, String.format(
                                "WiFip2pConnectImpl onConnectionInitiated ConnectClient"
                                        + ".acceptConnection dd:%s success", dd));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    // A failed accept ends the attempt the same way as a failed connect request,
                    // and reports 10006 for mTargetDeviceId rather than for dd.
                    @Override
                    public void onFailure(Exception e) {
                        LogHelper.debug(TAG, String.format(
                                "WiFip2pConnectImpl onConnectionInitiated ConnectClient"
                                        + ".acceptConnection dd:%s failed; e:", dd), e);
                        if (mWifip2pConnectionResultWrapper != null) {
                            mWifip2pConnectionResultWrapper.stopRunnable();
                        }
                        isConnecting.set(false);
                        dispatchOnConnectFailed(mTargetDeviceId, 10006);
                    }
                });
    }

    /**
     * Without a wrapper, the result is only logged: no state changes and isConnecting stays set.
     */
    @Override
    public void onConnectionResult(@NonNull String dd, @NonNull final EndpointInfo connectionResult) {
        LogHelper.debug(TAG, String
                .format("WiFip2pConnectImpl onConnectionResult status:%s ip:%s--->",
                        connectionResult.getStatus(), connectionResult.getRemoteIp()));

        if (mWifip2pConnectionResultWrapper != null) {
            mWifip2pConnectionResultWrapper.onConnectionResult(dd, connectionResult);
        }else {
            LogHelper.debug(TAG,"ConnectionResultWrapper is null");
        }

    }

    @Override
    public void onDisconnected(@NonNull String dd, int dataAmount) {
        LogHelper.debug(TAG, String
                .format("WiFip2pConnectImpl onDisconnected dd:%s dataAmount:%s", dd, dataAmount));
        // dataAmount is only logged; teardown is the same for every disconnect.
        onWiFip2pDisconnect(dd);
    }

    @Override
    public void onTransferLayerSwitched(@NonNull String endpoint,
            @NonNull TransferInfo transferInfo) {
        // Only logged; the connection state does not change.
        LogHelper.info(TAG, String
                .format("WiFip2pConnectImpl onTransferLayerSwitched dd:%s dataAmount:%s status:%s----->", endpoint,
                        transferInfo.getDataAmount(), transferInfo.getStatusCode()));
    }

    /**
     * Drops the device control and closes the I/O control, but leaves the flags, the callback and
     * the wrapper as they are.
     */
    @Override
    public void release() {
        LogHelper.debug(TAG, "WiFip2pConnectImpl.release");
        mDeviceControl = null;
        mConnectionResult = null;
        if (mWiFiIoControl != null) {
            mWiFiIoControl.close();
            mWiFiIoControl = null;
        }
    }

    @Override
    public void setConnectCallback(ConnectWiFip2pCallBack wiFip2pCallBack) {
        // Also registers this object with the client for mServiceId, so lifecycle events reach it
        // even when connect is never called, which is the passive path in onConnectionInitiated.
        mConnectWiFip2pCallBack = new WeakReference<>(wiFip2pCallBack);
        mDeviceControl.getConnectClient().setConnectionCallbackForService(mServiceId, this);
    }

    @Override
    public void setConnectResultLister(IConnectResultListener listener) {
        // The cast means only a Wifip2pConnectionResultWrapper may be passed; the wrapper's
        // constructor calls this with itself.
        mWifip2pConnectionResultWrapper = (Wifip2pConnectionResultWrapper) listener;
    }

    @Override
    public String toString() {
        return "WiFip2pConnectImpl{" +
                "mServiceId='" + mServiceId + '\'' +
                ", mTargetDd='" + mTargetDeviceId + '\'' +
                '}';
    }
}
