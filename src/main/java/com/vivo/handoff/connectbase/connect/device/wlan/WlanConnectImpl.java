/*
 * Drives one WLAN link to the device whose id the control holds, from request through result to
 * teardown. connect calls doConnect, which asks the control's connect client to connect and passes
 * this object as the lifecycle callback. The service then calls onConnectionInitiated, which
 * accepts the payload connection with a fresh I/O control, and onConnectionResult, which passes
 * through the WlanConnectionResultWrapper and its timeout before handlerOnConnectionResult decides
 * between success and failure. isConnecting and isConnected carry the state between these
 * callbacks, and mConnectionInfo carries the initiated info to the result. Outcomes go first to
 * ConnectBaseDeviceManager and then to the weakly held WlanConnectCallBack.
 */
package com.vivo.handoff.connectbase.connect.device.wlan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.obvezo.LogDelegate;
import app.log.LogHelper;
import app.connect.ConnectOptions;
import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.ConnectWlanBaseIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IWlanIoControl;
import com.vivo.handoff.connectbase.tools.DeviceTools;
import com.vivo.handoff.connectbase.tools.IoTools;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WLAN连接实现类
 *
 */
public class WlanConnectImpl implements IWlanConnect {

    private static final String TAG = "Wlan_ConnectImpl";
    /**
     * Supplies the connected device record, its id and the connect client used for every service
     * request.
     */
    private final ConnectBaseDeviceControl mConnectBaseDeviceControl;
    private final String mServiceId;
    private final String mTargetDeviceId;

    /**
     * Set by doConnect and onConnectionInitiated and cleared by either request's failure listener
     * and by handlerOnConnectionResult, which acts on a result only while this is true.
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Set only in onWlanConnected and cleared by onWlanConnectFailed and onDisconnected, not by
     * disConnect, so it stays true until the service reports the disconnect.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Kept from onConnectionInitiated for the following result, which reads its
     * incoming-connection flag and extra device info; it is cleared only after a successful
     * connect.
     */
    private ConnectionInfo mConnectionInfo;
    /**
     * Created in onConnectionInitiated, or on success if still null, then closed and set to null
     * on disconnect or release.
     */
    private IWlanIoControl mWlanIoControl;

    /**
     * 默认为直接连接
     */
    private boolean isDirectConnection = true;
    /**
     * Set to true by connect and not reset here; onConnectionInitiated reads it to decide who
     * starts the timeout.
     */
    private Boolean mActiveConnection = false;

    /**
     * Held weakly, so this object does not keep the caller alive; once it is collected, outcomes
     * reach only ConnectBaseDeviceManager.
     */
    private WeakReference<WlanConnectCallBack> mWlanConnectCallBack;
    /**
     * Set by the wrapper's constructor; without it no timeout runs and service results are only
     * logged.
     */
    private WlanConnectionResultWrapper mWlanConnectionResultWrapper;

    /**
     * Read once, so a later setDeviceId on the connected device does not change the id used by
     * doConnect.
     */
    public WlanConnectImpl(ConnectBaseDeviceControl connectBaseDevice, String serviceId) {
        this.mConnectBaseDeviceControl = connectBaseDevice;
        this.mServiceId = serviceId;
        this.mTargetDeviceId = connectBaseDevice.getConnectedDeviceId();
    }

    /**
     * The message goes through String.format, so log must be a valid format string for the given
     * arguments.
     */
    private void debug(String log, Object... err) {
        LogHelper.debug(TAG, String.format(log, err));
    }

    /**
     * Builds the info from the given device and error code, then notifies the manager before the
     * callback; any exception, including one from a null device, is printed and swallowed so it
     * does not reach the caller.
     */
    private void dispatchOnConnected(ConnectBaseDevice connectBaseDevice, WlanConnectCallBack connectCallBack, int errorCode, boolean incomingConnection) {
        try {
            HandOffConnectInfo handOffConnectInfo = new HandOffConnectInfo(connectBaseDevice.getDeviceId(),
                    connectBaseDevice.getDeviceName(), connectBaseDevice.getMacAddress(),
                    errorCode);
            ConnectBaseDeviceManager.getInstance().onWlanConnected(mConnectBaseDeviceControl, handOffConnectInfo, incomingConnection);
            if (connectCallBack != null) {
                connectCallBack.onConnected(handOffConnectInfo, incomingConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same order as dispatchOnConnected; a null callback still lets the manager hear of the
     * failure.
     */
    private void dispatchOnConnectedFailed(ConnectBaseDevice connectBaseDevice, WlanConnectCallBack connectCallBack, int errorCode) {
        try {
            HandOffConnectInfo handOffConnectInfo = new HandOffConnectInfo(connectBaseDevice.getDeviceId(),
                    connectBaseDevice.getDeviceName(), connectBaseDevice.getMacAddress(),
                    errorCode);
            ConnectBaseDeviceManager.getInstance().onWlanConnectedFailed(mConnectBaseDeviceControl, handOffConnectInfo);
            if (connectCallBack != null) {
                connectCallBack.onConnectedFailed(handOffConnectInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id comes from the disconnect event, but the name and MAC come from the current connected
     * device record.
     */
    private void dispatchOnDisconnected(WlanConnectCallBack connectCallBack, int errorCode, String deviceId) {
        try {
            ConnectBaseDevice connectedDevice = mConnectBaseDeviceControl.getConnectedDevice();
            HandOffConnectInfo handOffConnectInfo = new HandOffConnectInfo(deviceId,
                    connectedDevice.getDeviceName(), connectedDevice.getMacAddress(),
                    errorCode);
            ConnectBaseDeviceManager.getInstance().onWlanDisconnected(mConnectBaseDeviceControl, handOffConnectInfo);
            if (connectCallBack != null) {
                connectCallBack.onDisconnected(handOffConnectInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one outgoing attempt; the guard makes a repeated call while connecting or connected a
     * no-op.
     */
    private void doConnect() {

        if (isConnected.get() || isConnecting.get()) {
            debug("doConnect isConnected:%s isConnecting:%s. ignore", isConnected.get(), isConnecting.get());
            return;
        }

        ConnectOptions transferOptions = new ConnectOptions.Builder()
                .setAcceptTimeout(0)
                .setConnectChannel(-1)
                .setTransferMode(1)
                .setServiceId(mServiceId)
                .build();

        mConnectBaseDeviceControl.getConnectedDevice();

        // Set before the request, so a failure listener that runs at once leaves it cleared.
        isConnecting.set(true);
        // Starting the timer before the request means a service that never reports a result still
        // ends, after 40 seconds, in a status 208 failure.
        if (mWlanConnectionResultWrapper != null) {
            mWlanConnectionResultWrapper.startRunnable();
        }
        // Passing this makes this object the lifecycle callback for the attempt; the success
        // listener only logs, and the connected state is set later from onConnectionResult.
        mConnectBaseDeviceControl.getConnectClient().connect(mServiceId, mTargetDeviceId, transferOptions, this)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                        debug("doConnect ConnectClient.connect dd:%s success.--->", mTargetDeviceId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        debug("doConnect ConnectClient.connect dd:%s failed. e:%s--->", mTargetDeviceId, e.getMessage());
                        // A timeout posted for this attempt still fires later, but
                        // handlerOnConnectionResult then ignores it unless a newer attempt has set
                        // isConnecting again.
                        isConnecting.set(false);
                    }
                });
    }

    /**
     * Marks the link down and reports error 10051; the caller clears isConnecting right after, and
     * mConnectionInfo is left in place.
     */
    private void onWlanConnectFailed(@NonNull String deviceId, @NonNull EndpointInfo endpointInfo) {
        LogDelegate.debug(TAG, String.format("onWlanConnectFailed ConnectedDevice:%s mWlanIoControl:%s isIncomingConnection:%s--->",
                mConnectBaseDeviceControl, mWlanIoControl, mConnectionInfo == null ? "null" : mConnectionInfo.isIncomingConnection()));

        isConnected.set(false);
        dispatchOnConnectedFailed(mConnectBaseDeviceControl.getConnectedDevice(),
                mWlanConnectCallBack == null ? null : mWlanConnectCallBack.get(),
                10051);

    }

    /**
     * When no onConnectionInitiated recorded info before this result, the incoming flag passed on
     * is false.
     */
    private void onWlanConnected(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        isConnecting.set(false);
        isConnected.set(true);

        LogDelegate.debug(TAG, String.format("onWlanConnected ConnectedDevice:%s mWlanIoControl:%s isIncomingConnection:%s--->",
                mConnectBaseDeviceControl, mWlanIoControl, mConnectionInfo == null ? "null" : mConnectionInfo.isIncomingConnection()));

        ConnectBaseDevice connectedDevice = this.mConnectBaseDeviceControl.getConnectedDevice();
        WlanConnectCallBack mConnectCallBackTmp = mWlanConnectCallBack == null ? null : mWlanConnectCallBack.get();
        dispatchOnConnected(connectedDevice, mConnectCallBackTmp, 0,
                mConnectionInfo != null && mConnectionInfo.isIncomingConnection());

        // Cleared so a later result that arrives without a new initiation does not report this
        // connection's incoming flag.
        mConnectionInfo = null;
    }

    /**
     * mActiveConnection is set even when the call is ignored, and the callback is stored only when
     * an attempt starts, so a callback passed while connecting or connected is dropped.
     */
    @Override
    public void connect(WlanConnectCallBack connectCallBack) {
        mActiveConnection = true;
        if (!isConnecting.get() && !isConnected.get()) {
            debug("connect doConnect--->");
            mWlanConnectCallBack = new WeakReference<>(connectCallBack);
            doConnect();
        } else {
            debug("connected isConnecting or isConnected, ignore");
        }
    }

    /**
     * Always cancels the pending timeout; the disconnect uses the connected device's current id,
     * which onConnectionInitiated may have replaced, not mTargetDeviceId, and isConnected stays
     * true until onDisconnected.
     */
    @Override
    public void disConnect() {
        if (mWlanConnectionResultWrapper != null) {
            mWlanConnectionResultWrapper.stopRunnable();
        }
        if (isConnected.get()) {
            debug("disConnect disconnect");
            mConnectBaseDeviceControl.getConnectClient().disconnectP2p(mServiceId, mConnectBaseDeviceControl.getConnectedDeviceId());
        } else {
            debug("disConnect not connected, ignore");
        }
    }

    /**
     * Null before the first accepted connection and after onDisconnected or release.
     */
    @Override
    @Nullable
    public IWlanIoControl getIoControl() {
        return mWlanIoControl;
    }

    /**
     * 处理连接回调
     *
     * @param deviceId         设备ID
     * @param connectionResult EndpointInfo
     */
    public void handlerOnConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        LogDelegate.debug(TAG, String.format("handlerOnConnectionResult isConnecting:%s dd:%s connectionResult.getStatus:%s--->", isConnecting,
                deviceId, connectionResult.getStatus()));
        // Called by the wrapper with either a service result or its timeout result; device info is
        // filled in on every call, including calls the state check below ignores.
        if (mConnectBaseDeviceControl != null && mConnectBaseDeviceControl.getConnectedDevice() != null) {
            mConnectBaseDeviceControl.getConnectedDevice().supplementaryDeviceInfo(connectionResult, mConnectionInfo);
            ConnectBaseDeviceManager.getInstance().getCacheSelfDevicesAccount()
                    .supplementaryDeviceInfo(connectionResult, mConnectionInfo);
            debug("handlerOnConnectionResult ConnectedDevice:%s", mConnectBaseDeviceControl.getConnectedDevice());
        }
        // Only an attempt in progress is settled: status 0, 201 or 202 counts as connected and any
        // other value fails, so the wrapper's timeout status 208 ends in onWlanConnectFailed with
        // error 10051.
        if (isConnecting.get()) {
            switch (connectionResult.getStatus()) {
                case 0:
                case 201:
                case 202:
                    // An outgoing connect that produced no onConnectionInitiated still gets an I/O
                    // control here.
                    if (mWlanIoControl == null) {
                        mWlanIoControl = new ConnectWlanBaseIoControl(mConnectBaseDeviceControl, mServiceId);
                    }
                    onWlanConnected(deviceId, connectionResult);
                    break;
                default:
                    onWlanConnectFailed(deviceId, connectionResult);
                    break;
            }
            // Cleared after both branches; on success onWlanConnected has already done so.
            isConnecting.set(false);
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected.get();
    }

    @Override
    public boolean isConnecting() {
        return isConnecting.get();
    }

    /**
     * Handles setup from either side: it marks the link as connecting, rebinds the connected
     * device to the given id, and replaces any old I/O control with a new one that
     * acceptPayloadConnection uses.
     */
    @Override
    public void onConnectionInitiated(@NonNull String deviceId, @NonNull ConnectionInfo connectionInfo) {
        LogDelegate.debug(TAG, String.format("onConnectionInitiated dd:%s connectionInfo:%s --->", deviceId, connectionInfo.getDeviceId()));
        // While a connect() request is in progress, doConnect owns the timeout start.
        if ((!mActiveConnection || !isConnecting.get()) && mWlanConnectionResultWrapper != null) {
            mWlanConnectionResultWrapper.startRunnable();
        }
        isConnecting.set(true);
        mConnectionInfo = connectionInfo;
        mConnectBaseDeviceControl.getConnectedDevice().setDeviceId(deviceId);

        // The previous I/O is closed first so a repeated initiation does not leave it open.
        if (mWlanIoControl != null) {
            IoTools.safeClose(mWlanIoControl);
        }
        mWlanIoControl = new ConnectWlanBaseIoControl(mConnectBaseDeviceControl, mServiceId);
        LogDelegate.debug(TAG, String.format("onConnectionInitiated acceptConnection mServiceId:%s--->", mServiceId));
        mConnectBaseDeviceControl.getConnectClient().acceptPayloadConnection(mServiceId, deviceId, mWlanIoControl)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        LogDelegate.debug(TAG, "onConnectionInitiated acceptConnection success--->");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Clearing the flag makes handlerOnConnectionResult ignore a later result
                        // or timeout for this setup.
                        isConnecting.set(false);
                        LogDelegate.debug(TAG, "onConnectionInitiated acceptConnection failed; e:%s--->", e);
                    }
                });
    }

    /**
     * Every service result passes through the wrapper, which may drop it as late; with no wrapper
     * set, both flags keep their values.
     */
    @Override
    public void onConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        LogDelegate.debug(TAG, String.format("onConnectionResult isConnecting:%s dd:%s connectionResult.getStatus:%s--->", isConnecting,
                deviceId, connectionResult.getStatus()));
        if (mWlanConnectionResultWrapper != null) {
            mWlanConnectionResultWrapper.onConnectionResult(deviceId, connectionResult);
        } else {
            LogDelegate.debug(TAG, "ConnectionResultWrapper is null");
        }
    }

    /**
     * Closes and drops the I/O before reporting error 10052; isConnecting is left unchanged.
     */
    @Override
    public void onDisconnected(@NonNull String deviceId, int dataAmount) {
        LogDelegate.debug(TAG, String.format("onDisconnected dd:%s dataAmount:%s--->", deviceId, dataAmount));
        isConnected.set(false);
        IoTools.safeClose(mWlanIoControl);
        mWlanIoControl = null;
        dispatchOnDisconnected(mWlanConnectCallBack == null ? null : mWlanConnectCallBack.get(), 10052, deviceId);
    }

    /**
     * Only logs; a transfer-layer switch changes no state.
     */
    @Override
    public void onTransferLayerSwitched(@NonNull String deviceId, @NonNull TransferInfo transferInfo) {
        LogDelegate.info(TAG, String.format("onTransferLayerSwitched dd:%s dataAmount:%s--->", deviceId, transferInfo.getDataAmount()));
    }

    /**
     * disConnect runs first, so the timeout is cancelled and, if connected, a disconnect is
     * requested before the I/O is closed; dropping the callback leaves later events reaching only
     * the manager.
     */
    @Override
    public void release() {
        debug("release------>");
        disConnect();
        if (mWlanIoControl != null) {
            IoTools.safeClose(mWlanIoControl);
            mWlanIoControl = null;
        }
        // 指向空
        mWlanConnectCallBack = null;
    }

    /**
     * Any listener that is not a WlanConnectionResultWrapper throws ClassCastException here.
     */
    @Override
    public void setConnectResultLister(IConnectResultListener connectResultListener) {
        mWlanConnectionResultWrapper = (WlanConnectionResultWrapper) connectResultListener;
    }

    /**
     * 此连接直接open了敞开了accpet
     */
    public void setDirectConnection(boolean directConnection) {
        // Read only by setWlanConnectCallBack, so it must be set before that call to take effect.
        isDirectConnection = directConnection;
    }

    /**
     * Replaces the weak callback; when the link is direct, it also registers this object with the
     * connect client as the connection callback for mServiceId.
     */
    @Override
    public void setWlanConnectCallBack(WlanConnectCallBack connectCallBack) {
        debug("WlanConnectImpl setWlanConnectCallBack mServiceId:%s", mServiceId);
        mWlanConnectCallBack = new WeakReference<>(connectCallBack);

        // Each call opens again, with the options and this receiving the
        // lifecycle events.
        if (isDirectConnection) {
            debug("WlanConnectImpl isDirectConnection setWlanConnectCallBack mServiceId:%s", mServiceId);
            ConnectOptions transferOptions = new ConnectOptions.Builder()
                    .setTransferMode(1)
                    .setServiceId(mServiceId)
                    .build();
            mConnectBaseDeviceControl.getConnectClient().setConnectionCallback(transferOptions, this);
        } else {
            debug("WlanConnectImpl not is DirectConnection setWlanConnectCallBack mServiceId:%s", mServiceId);
        }
    }

    @Override
    public String toString() {
        return "WlanConnectImpl{" +
                "mServiceId='" + mServiceId + '\'' +
                ", mTargetDd='" + mTargetDeviceId + '\'' +
                '}';
    }
}
