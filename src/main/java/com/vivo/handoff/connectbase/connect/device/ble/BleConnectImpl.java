/*
 * Drives one peer's BLE link through the connect client held by ConnectBaseDeviceControl: it
 * handles advertising, scanning, outgoing connect, accepting incoming connections and disconnect,
 * and reports outcomes to a ConnectBleCallBack. The object passes itself to the client as
 * lifecycle callback and scan listener, so client events come back here. onConnectionResult does
 * not act on a result itself but hands it to the BleConnectionResultWrapper, which calls
 * handlerOnConnectionResult or injects a timeout result. Four atomic flags track broadcast, scan,
 * connecting and connected state and block repeated requests. A wrapper must be set through
 * setConnectResultLister before any connection result is handled.
 */
package com.vivo.handoff.connectbase.connect.device.ble;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.LogHelper;
import app.connect.ConnectOptions;
import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.AdvertiseOptions;
import app.device.model.ScanInfo;
import app.device.model.ScanListener;
import app.device.model.ScanOptions;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.IConnectResultListener;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;
import com.vivo.handoff.connectbase.connect.device.io.ConnectBleBaseIoControl;
import com.vivo.handoff.connectbase.connect.device.io.IBleIoControl;
import com.vivo.handoff.connectbase.tools.DeviceTools;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ble Connect 实现
 * BLE 广播 扫描，连接更改
 */
public class BleConnectImpl implements IBleConnect, ConnectionLifecycleCallback, ScanListener {
    private static final String TAG = "Ble_Connect";
    /**
     * Passed unchanged to AdvertiseOptions as the advertising timeout in startBroadcast.
     */
    private static final long BLE_BROADCAST_NO_TIME_OUT = 0;
    /**
     * Set just before startAdvertising is requested and cleared by cancelBroadcast; startBroadcast
     * and cancelBroadcast read it to decide whether an advertisement is running.
     */
    private final AtomicBoolean isBroadcast = new AtomicBoolean(false);
    /**
     * True from onBleConnected until onBleConnectFailed, disConnect or an onDisconnected with
     * dataAmount 0; doConnectBle starts no new connect while it is set.
     */
    private final AtomicBoolean isConnected = new AtomicBoolean(false);
    /**
     * Covers the span from a connect request or an incoming onConnectionInitiated to its result;
     * handlerOnConnectionResult acts on a result only while this is set.
     */
    private final AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Set when startScan issues a scan and cleared by cancelScan or a failed scan task, so
     * startScan does nothing while it is set.
     */
    private final AtomicBoolean isScanning = new AtomicBoolean(false);
    private final String mTargetDeviceId;
    private final String mServiceId;
    private final ConnectBaseDeviceControl mDeviceControl;
    /**
     * Created when an incoming connection is accepted, or on a successful outgoing result. It is
     * closed and set to null on disconnect with dataAmount 0 or on release, and getIoControl
     * returns null outside that span.
     */
    private ConnectBleBaseIoControl mBleIoControl;
    /**
     * Details from onConnectionInitiated; used to fill in device info and to choose the isActive
     * flag passed to onConnected, then cleared after a success.
     */
    private ConnectionInfo mConnectionInfo;
    /**
     * 连接回调
     */
    private WeakReference<ConnectBleCallBack> mConnectCallBack = new WeakReference<>(null);

    /**
     * 激活 连接
     */
    private Boolean mActiveConnection = false;

    /**
     * 连接结果监听
     */
    private BleConnectionResultWrapper mBleConnectionResultWrapper;

    /**
     * 扫描回调
     */
    private ScanListener mScanCallback;
    /**
     * 构造方法
     *
     * @param deviceControl 对端设备
     * @param serviceId 本端服务id
     */
    public BleConnectImpl(@NonNull ConnectBaseDeviceControl deviceControl, String serviceId) {
        this.mDeviceControl = deviceControl;
        this.mServiceId = serviceId;
        // The target id is read once here and is used for every connect request.
        this.mTargetDeviceId = deviceControl.getConnectedDeviceId();
    }

    /**
     * 派发 连接成功
     *
     * @param device 设备信息
     * @param connectCallBack 接口回调
     * @param code 连接方式
     * @param isActive 激活连接
     */
    private void dispatchOnConnected(ConnectBaseDevice device, ConnectBleCallBack connectCallBack,
                                     int code, boolean isActive) {
        // The listener is held weakly by callers of these helpers, so null means it is gone and
        // the event is dropped.
        if (connectCallBack != null) {
            try {
                // Code 0 marks success; the failure and disconnect dispatchers carry their own
                // codes in the same field.
                HandOffConnectInfo connectDevice = new HandOffConnectInfo(
                        device.getDeviceId(),
                        device.getDeviceName(),
                        device.getMacAddress(),
                        code
                );
                connectCallBack.onConnected(connectDevice, isActive);
            } catch (Exception e) {
                // Exceptions from building the info or from the listener are printed and
                // swallowed, so they do not propagate back into the connect client's callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * 派发 连接失败
     *
     * @param device 连接信息
     * @param connectCallBack 接口回调
     * @param code 失败code 连接方式
     */
    private void dispatchOnConnectedFailed(ConnectBaseDevice device, ConnectBleCallBack connectCallBack,
                                           int code) {
        if (connectCallBack != null) {
            try {
                // The code carried here is the reason: 10001 for a failed connect request or
                // result, 10002 when the manager reports BLE full, and 10004 for a broadcast
                // failure.
                HandOffConnectInfo connectDevice = new HandOffConnectInfo(
                        device.getDeviceId(),
                        device.getDeviceName(),
                        device.getMacAddress(),
                        code
                );
                connectCallBack.onConnectedFailed(connectDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 派发 断开连接
     *
     * @param connectCallBack 接口回调
     * @param code 断开code
     * @param deviceId 设备id
     */
    private void dispatchOnDisconnected(ConnectBleCallBack connectCallBack,
                                        int code, String deviceId) {
        if (connectCallBack != null) {
            try {
                // The id comes from the event, but name and MAC are read from the device held now;
                // if that device is null the exception is caught below.
                ConnectBaseDevice connectedDevice = mDeviceControl.getConnectedDevice();
                HandOffConnectInfo connectDevice = new HandOffConnectInfo(
                        deviceId,
                        connectedDevice.getDeviceName(),
                        connectedDevice.getMacAddress(),
                        code
                );
                connectCallBack.onDisconnected(connectDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ble连接失败
     *
     * @param deviceId id
     * @param connectionResult 连接结果
     */
    private void onBleConnectFailed(@NonNull String deviceId, EndpointInfo connectionResult) {
        // Only isConnected is cleared here; handlerOnConnectionResult clears isConnecting after
        // this returns.
        isConnected.set(false);
        ConnectBaseDeviceManager.getInstance()
                .onDeviceBleConnectFailed(mDeviceControl);
        // Goes to whichever weak callback was set last, by connect, startBroadcast or
        // setConnectCallBack.
        dispatchOnConnectedFailed(mDeviceControl.getConnectedDevice(), mConnectCallBack.get(), 10001);
    }

    /**
     * ble连接成功
     *
     * @param deviceId id
     * @param connectionResult 连接结果
     */
    private void onBleConnected(@NonNull String deviceId, EndpointInfo connectionResult) {
        // Flags change before the manager and listener are called, so isConnected() already
        // returns true inside onConnected.
        isConnecting.set(false);
        // btLinkConnected
        isConnected.set(true);
        ConnectBaseDeviceManager.getInstance()
                .onDeviceBleConnected(mDeviceControl);
        LogHelper.debug(TAG, String.format(
                "onBleConnected ConnectedDevice:%s mBleIoControl:%s isIncomingConnection:%s--->",
                mDeviceControl,
                mBleIoControl,
                mConnectionInfo == null ? "null" : mConnectionInfo.isIncomingConnection()));

        ConnectBaseDevice connectedDevice = mDeviceControl.getConnectedDevice();
        ConnectBleCallBack connectCallBack = mConnectCallBack.get();
        // isActive is true only when stored info from onConnectionInitiated marks the link as
        // incoming; with no stored info it is false.
        dispatchOnConnected(connectedDevice, connectCallBack, 0,
                mConnectionInfo != null && mConnectionInfo.isIncomingConnection());
        // Cleared so the next attempt does not reuse this connection's info.
        mConnectionInfo = null;
    }

    /**
     * 取消广播
     */
    @Override
    public void cancelBroadcast() {
        // Stops advertising only when this object started it, then clears the flag so
        // startBroadcast can start again.
        if (isBroadcast.get()) {
            LogHelper.debug(TAG, String.format("mIBLEConnect.cancelBroadcast dd:%s", mDeviceControl.getConnectedDevice()));
            mDeviceControl.getConnectClient().stopAdvertising(mServiceId);
            isBroadcast.set(false);
        }
    }

    /**
     * 取消扫描
     */
    @Override
    public void cancelScan() {
        // Stops only a scan this object started, then clears the flag so startScan can run again.
        if (isScanning.get()) {
            LogHelper.debug(TAG, "mIBLEConnect.cancelScan");
            mDeviceControl.getConnectClient().stopScan(mServiceId);
            isScanning.set(false);
        }
    }

    /**
     * 执行连接
     *
     * @param connectCallBack 接口回调
     */
    @Override
    public synchronized void connect(@Nullable ConnectBleCallBack connectCallBack) {
        //设置为主连接方
        mActiveConnection = true;
        LogHelper.debug(TAG, String.format("mIBLEConnect.connect dd:%s--->", mDeviceControl.getConnectedDevice()));
        // The new callback replaces any earlier one and is held weakly, so the caller must keep
        // its own reference to receive onConnected or onDisconnected.
        mConnectCallBack = new WeakReference<>(connectCallBack);
        // If already connected or connecting, doConnectBle starts nothing, and this callback only
        // receives later events of the existing link.
        doConnectBle(connectCallBack);
    }

    /**
     * 执行连接
     *
     * @param connectCallBack 接口回调
     */
    private synchronized void doConnectBle(@Nullable ConnectBleCallBack connectCallBack) {
        LogHelper.debug(TAG, String.format(
                "mIBLEConnect.connect dd:%s isConnectBleFull:%s isConnected:%s isConnecting:%s--->",
                mTargetDeviceId,
                ConnectBaseDeviceManager.getInstance().isConnectBleFull(),
                isConnected, isConnecting));
        // BLE 连接数已满时直接回调失败
        if (ConnectBaseDeviceManager.getInstance().isConnectBleFull()) {
            // Reports 10002 to the passed callback and changes no state, so a caller can retry
            // later.
            dispatchOnConnectedFailed(mDeviceControl.getConnectedDevice(), connectCallBack, 10002);
        } else if (!isConnected.get() && !isConnecting.get()) {
            // Set before the asynchronous request so a second call arriving before the result
            // cannot start another connect.
            isConnecting.set(true);
            ConnectOptions options = new ConnectOptions.Builder()
                    .setTransferMode(0)
                    .setConnectChannel(0)
                    .setServiceId(mServiceId).build();

            final ConnectBaseDevice device = mDeviceControl.getConnectedDevice();
            LogHelper.debug(TAG, String.format("mConnectClient.connect deviceName:%s dd:%s--->", device.getDeviceName(), mTargetDeviceId));
            // Starts the 40-second result deadline; with no wrapper, no timeout result is produced
            // and results are only logged.
            if (mBleConnectionResultWrapper != null) {
                mBleConnectionResultWrapper.startRunnable();
            }
            // This object is passed as the lifecycle callback, so onConnectionInitiated,
            // onConnectionResult and onDisconnected for this link arrive back here.
            mDeviceControl.getConnectClient()
                    .connect(DeviceTools.getDeviceName(), mTargetDeviceId, options,
                            this)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            LogHelper.debug(TAG, String.format("mConnectClient.connect deviceName:%s dd:%s success--->",
                                    device.getDeviceName(), mTargetDeviceId));
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            LogHelper.debug(TAG, String.format("mConnectClient.connect deviceName:%s dd:%s failed; e:--->",
                                    device.getDeviceName(), mTargetDeviceId), e);
                            // Clearing the flag lets a later connect proceed; if the timeout
                            // posted above still fires, handlerOnConnectionResult returns early
                            // because isConnecting is false.
                            isConnecting.set(false);
                            dispatchOnConnectedFailed(mDeviceControl.getConnectedDevice(),
                                    connectCallBack, 10001);
                        }
                    });
        }
    }

    /**
     * ble断开连接
     */
    @Override
    public void disConnect() {
        // The pending timeout is cancelled even when no link exists, so no timeout result arrives
        // after a disconnect.
        if (mBleConnectionResultWrapper != null) {
            mBleConnectionResultWrapper.stopRunnable();
        }
        LogHelper.debug(TAG, String.format(
                "disConnect isConnected:%s--->",
                isConnected.get()));
        // compareAndSet lets only one caller see the true state, so disconnectP2p is requested
        // once per connection even when calls overlap.
        if (isConnected.compareAndSet(true, false)) {
            String deviceId = mDeviceControl.getConnectedDevice().getDeviceId();
            LogHelper.info(TAG, String.format("mConnectClient.disconnect dd:%s--->", deviceId));
            mDeviceControl.getConnectClient().disconnectP2p(mServiceId, deviceId);
        }
    }

    /**
     * io控制
     *
     * @return ble io
     */
    @Override
    @Nullable
    public IBleIoControl getIoControl() {
        return mBleIoControl;
    }

    /**
     * 连接结果
     * 由 BleConnectionResultWrapper 调用
     *
     * @param deviceId 设备id
     * @param connectionResult 连接结果
     */
    public void handlerOnConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        LogHelper.debug(TAG, String.format(
                "handlerOnConnectionResult isConnecting:%s dd:%s connectionResult.getStatus:%s mBleIoControl: %s--->",
                isConnecting, deviceId, connectionResult.getStatus(), mBleIoControl));
        // Device info is filled in from every result, including one that arrives when no attempt
        // is pending, before the isConnecting check below.
        if (mDeviceControl != null && mDeviceControl.getConnectedDevice() != null) {
            mDeviceControl.getConnectedDevice()
                    .supplementaryDeviceInfo(connectionResult, mConnectionInfo);
            ConnectBaseDeviceManager.getInstance()
                    .getCacheSelfDevicesAccount()
                    .supplementaryDeviceInfo(connectionResult, mConnectionInfo);
        }
        // Results with no pending attempt stop here, for example a timeout result that fires after
        // a failed connect request has already cleared the flag.
        if (!isConnecting.get()) {
            return;
        }
        int status = connectionResult.getStatus();
        // 状态 0 与 201 视为连接成功
        if (status == 0 || status == 201) {
            // An incoming link got its IO control in onConnectionInitiated; an outgoing one gets
            // it here, before onBleConnected, so getIoControl is non-null when the listener runs.
            if (mBleIoControl == null) {
                mBleIoControl = new ConnectBleBaseIoControl(mDeviceControl, mServiceId);
            }
            onBleConnected(deviceId, connectionResult);
        } else {
            // Any other status fails, including 208 from the wrapper's timeout, which reaches the
            // listener as code 10001.
            onBleConnectFailed(deviceId, connectionResult);
        }
        // Needed for the failure path, where onBleConnectFailed leaves isConnecting set.
        isConnecting.set(false);
    }

    /**
     * 是否在广播
     *
     * @return true 广播中
     */
    @Override
    public boolean isBroadcast() {
        return isBroadcast.get();
    }

    /**
     * 连接状态
     *
     * @return true 连接中
     */
    @Override
    public boolean isConnected() {
        return isConnected.get();
    }

    /**
     * 是否在连接
     *
     * @return true 连接中
     */
    @Override
    public boolean isConnecting() {
        return isConnecting.get();
    }

    /**
     * 扫描是否开启
     *
     * @return true 扫描中
     */
    @Override
    public boolean isScanning() {
        return isScanning.get();
    }

    /**
     * 初始连接结果
     *
     * @param deviceId 远端设备id
     * @param connectionInfo 连接信息
     */
    @Override
    public void onConnectionInitiated(@NonNull final String deviceId, @NonNull final ConnectionInfo connectionInfo) {
        LogHelper.debug(TAG, String.format("onConnectionInitiated dd:%s connectionInfo:%s --->", deviceId, connectionInfo.getDeviceId()));
        // After connect has been called, the deadline is started in doConnectBle instead, so here
        // it starts only for objects that never called connect.
        if (!mActiveConnection) {
            if (mBleConnectionResultWrapper != null) {
                mBleConnectionResultWrapper.startRunnable();
            }
        }
        // Marked connecting so handlerOnConnectionResult processes the coming result.
        isConnecting.set(true);
        mConnectionInfo = connectionInfo;
        // The remote id from the event overwrites the held device's id, so later dispatches and
        // disConnect use it.
        mDeviceControl.getConnectedDevice().setDeviceId(deviceId);
        // A new IO control is made for each initiated connection and passed to
        // acceptPayloadConnection as the receiver for this link.
        mBleIoControl = new ConnectBleBaseIoControl(mDeviceControl, mServiceId);
        LogHelper.debug(TAG, "onConnectionInitiated acceptConnection mBleIoControl--->" + mBleIoControl);
        mDeviceControl.getConnectClient()
                .acceptPayloadConnection(mServiceId, deviceId, mBleIoControl)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogHelper.debug(TAG, "onConnectionInitiated acceptConnection success--->");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed accept only clears isConnecting; no listener callback is made.
                        isConnecting.set(false);
                        LogHelper.debug(TAG, "onConnectionInitiated acceptConnection failed; e:--->", e);
                    }
                });
    }

    /**
     * 连接结果
     *
     * @param deviceId 设备id
     * @param connectionResult 连接结果
     */
    @Override
    public void onConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        LogHelper.debug(TAG, String.format("onConnectionResult isConnecting:%s dd:%s connectionResult.getStatus:%s mBleIoControl: %s--->",
                isConnecting, deviceId, connectionResult.getStatus(), mBleIoControl));
        // The wrapper either forwards the result to handlerOnConnectionResult or drops it once its
        // deadline has passed.
        if (mBleConnectionResultWrapper != null) {
            mBleConnectionResultWrapper.onConnectionResult(deviceId, connectionResult);
        } else {
            LogHelper.debug(TAG, "ConnectionResultWrapper is null");
        }
    }

    /**
     * 长连接断开连接
     */
    @Override
    public void onDisconnected(@NonNull final String deviceId, final int dataAmount) {
        LogHelper.debug(TAG, String.format("onDisconnected dd:%s dataAmount:%s--->", deviceId, dataAmount));
        // Only a dataAmount of 0 is handled as a disconnect; other values are only logged.
        if (dataAmount == 0) {
            isConnected.set(false);
            ConnectBaseDeviceManager.getInstance()
                    .onDeviceBleDisConnected(deviceId);

            if (mBleIoControl != null) {
                // Close errors are swallowed so the reference is still cleared and the listener is
                // still told, with code 10003.
                try {
                    mBleIoControl.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mBleIoControl = null;
            dispatchOnDisconnected(mConnectCallBack.get(), 10003, deviceId);
        }
    }

    /**
     * 扫描 找到设备
     *
     * @param deviceId 设备id
     * @param scanInfo 扫描信息
     */
    @Override
    public void onFound(String deviceId, ScanInfo scanInfo) {
        // Scan events go to the listener given to startScan; with none they are dropped, and
        // listener exceptions are swallowed.
        if (mScanCallback != null) {
            try {
                mScanCallback.onFound(deviceId, scanInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 扫描 设备丢失
     *
     * @param deviceId 设备id
     */
    @Override
    public void onLost(String deviceId) {
        if (mScanCallback != null) {
            try {
                mScanCallback.onLost(deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Transfer layer switches are only logged with the device id and data amount.
     */
    @Override
    public void onTransferLayerSwitched(@NonNull String deviceId, @NonNull TransferInfo transferInfo) {
        LogHelper.info(TAG, String.format("onTransferLayerSwitched dd:%s dataAmount:%s--->",
                deviceId, transferInfo.getDataAmount()));
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        LogHelper.debug(TAG, "release --->");
        // disConnect cancels the pending timeout and drops a live link; unlike disConnect, release
        // also closes the IO control itself.
        disConnect();
        if (mBleIoControl != null) {
            mBleIoControl.close();
            mBleIoControl = null;
        }
        mConnectionInfo = null;
        // Clearing the listener makes later onFound and onLost calls do nothing.
        mScanCallback = null;
    }

    /**
     * Replaces the weak listener without starting anything; later dispatched events go to it.
     */
    protected void setConnectCallBack(ConnectBleCallBack connectCallBack) {
        mConnectCallBack = new WeakReference<>(connectCallBack);
    }

    /**
     * 连接结果监听
     *
     * @param connectResultLister BleConnectionResultWrapper
     */
    @Override
    public void setConnectResultLister(IConnectResultListener connectResultLister) {
        // The cast means only a BleConnectionResultWrapper is accepted; another listener type
        // throws ClassCastException, while null leaves onConnectionResult only logging.
        mBleConnectionResultWrapper = (BleConnectionResultWrapper) connectResultLister;
    }

    /**
     * 开启广播
     *
     * @param type 广播类型
     * @param data 数据
     * @param callBack 回调结果
     */
    @Override
    public void startBroadcast(int type, RequestHandOffParams data, final ConnectBleCallBack callBack) {
        // A running advertisement is stopped first, so a repeated call restarts advertising with
        // the new payload.
        if (isBroadcast.get()) {
            cancelBroadcast();
        }

        if (!isBroadcast.get()) {
            LogHelper.debug(TAG, "mIBLEConnect.startBroadcast");
            isBroadcast.set(true);
            // The broadcast callback becomes the listener for later connection events, replacing
            // one set by connect.
            mConnectCallBack = new WeakReference<>(callBack);
            AdvertiseOptions.Builder builder = new AdvertiseOptions.Builder();
            // The advertised payload is data.getParamBytes(); the other option values are passed
            // as shown.
            AdvertiseOptions options = builder.setDeviceType(0)
                    .setStrategy(3)
                    .setAdvertiseInterval(400)
                    .setNeedWakeUp(true)
                    .setAdvertiseTimeOut(BLE_BROADCAST_NO_TIME_OUT)
                    .setAdvertiseTypeWithData(1, data.getParamBytes())
                    .build();

            try {
                // This object is passed as the lifecycle callback, so connections made through the
                // advertisement report back here.
                mDeviceControl.getConnectClient()
                        .startAdvertising(Build.MODEL, mServiceId, options, this)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                LogHelper.debug(TAG, "mIBLEConnect.startBroadcast success.");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                LogHelper.debug(TAG, "mIBLEConnect.startBroadcast failed", e);
                                // Both an asynchronous failure and an exception thrown while
                                // starting report code 10004 to the given callback.
                                dispatchOnConnectedFailed(mDeviceControl.getConnectedDevice(),
                                        callBack, 10004);
                            }
                        });
            } catch (Exception e) {
                dispatchOnConnectedFailed(mDeviceControl.getConnectedDevice(),
                        callBack, 10004);
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启设备扫描
     *
     * @param scanCallback callback
     */
    @Override
    public void startScan(ScanListener scanCallback) {
        // A second call while scanning is ignored and keeps the first listener.
        if (!isScanning.get()) {
            LogHelper.debug(TAG, String.format("mIBLEConnect.startScan dd:%s", mTargetDeviceId));
            isScanning.set(true);
            mScanCallback = scanCallback;
            ScanOptions scanOptions = new ScanOptions.Builder()
                    .setDeviceType(0)
                    .setStrategy(3)
                    .build();
            mDeviceControl.getConnectClient().startScan(
                    mServiceId,
                    scanOptions,
                    this
            ).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogHelper.debug(TAG, String.format("mIBLEConnect.startScan dd:%s success", mTargetDeviceId));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Clearing the flag on failure lets a later startScan retry.
                    isScanning.set(false);
                    LogHelper.debug(TAG, String.format("mIBLEConnect.startScan dd:%s failed; e:",
                            mTargetDeviceId), e);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "BleConnectImpl{" +
                "mServiceId='" + mServiceId + '\'' +
                ", mTargetdd='" + mTargetDeviceId + '\'' +
                '}';
    }
}
