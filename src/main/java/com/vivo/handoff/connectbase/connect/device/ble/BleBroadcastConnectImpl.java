/*
 * Advertises a BLE broadcast for one service id through the connection client, and registers
 * itself as the lifecycle callback so that connection events for remote devices are routed to each
 * device's BleConnectImpl. startBroadcast builds advertise options from the request parameters and
 * tracks two flags: one for an attempt in flight and one for a confirmed success. cancelBroadcast
 * and release stop advertising and reset both flags. Lifecycle callbacks find a device control in
 * the shared device manager first, then in a local cache that onConnectionInitiated fills and
 * onConnectionResult empties. Failures in forwarding or advertising reach the stored callback as a
 * HandOffConnectInfo carrying an error code.
 */
package com.vivo.handoff.connectbase.connect.device.ble;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.ConnectionClient;
import app.connect.ConnectionInfo;
import app.connect.ConnectionLifecycleCallback;
import app.connect.ConnectionManager;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.AdvertiseOptions;
import app.log.LogHelper;
import app.scene.task.OnFailureListener;
import app.scene.task.OnSuccessListener;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceControl;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.connect.device.ble.entity.HandOffConnectInfo;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;
import com.vivo.handoff.connectbase.connect.device.entity.ConnectBaseDevice;

import java.util.HashMap;
import java.util.Map;

public class BleBroadcastConnectImpl implements IBleBroadcastConnect, ConnectionLifecycleCallback {
    private static final String TAG = "TestLaunch_BleBroadcastConnectImpl";
    private final ConnectionClient mConnectClient;
    private final String mServiceId;
    /**
     * Holds controls created here for devices the device manager does not know yet, keyed by
     * device id. It is a plain HashMap, so callers must not touch it from several threads at once.
     */
    private final Map<String, ConnectBaseDeviceControl> mCacheDeviceControlMap = new HashMap<>();

    private Context mContext;

    /**
     * Zero is passed to setAdvertiseTimeOut when building the advertise options.
     */
    private static final long BLE_BROADCAST_NO_TIME_OUT = 0L;
    /**
     * Stays true from the startAdvertising call until the success or failure listener fires, or
     * until a cancel.
     */
    private volatile boolean isBroadcasting;
    /**
     * Becomes true once advertising has started and stays true until cancelBroadcast or release.
     * While it is true, startBroadcast does nothing.
     */
    private volatile boolean isBroadcastSuccess;

    private IBleConnect.ConnectBleCallBack mConnectCallBack;

    /**
     * Time of the most recent startAdvertising call. startBroadcast uses it to decide whether an
     * in-flight attempt is still fresh.
     */
    private volatile long lastAdvertiseMill;

    /**
     * Device id reported with advertising failures (code 10004). It stays null unless
     * setSourceDeviceId is called first.
     */
    private String mSourceDeviceId;

    public BleBroadcastConnectImpl(Context context, String serviceId) {
        mContext = context.getApplicationContext();
        mServiceId = serviceId;

        mConnectClient = ConnectionManager.getConnectionClient(mContext);
    }

    /**
     * Reports a failure with an empty ip and port. It does nothing when no callback is stored, for
     * example after release. Exceptions thrown by the callback are swallowed, so the callers'
     * catch blocks finish normally.
     */
    private void dispatchOnConnectFailed(String deviceId, String remoteIp, String remotePort, int errorCode) {
        try {
            if (mConnectCallBack != null) {
                HandOffConnectInfo connectResultInfo
                        = new HandOffConnectInfo(deviceId, remoteIp, remotePort, errorCode);
                mConnectCallBack.onConnectedFailed(connectResultInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in the device manager first, then in the local cache. A new control is created and
     * cached only when isCreate is true and info is non-null. onConnectionResult passes null and
     * false, so it never creates one.
     */
    @Nullable
    private ConnectBaseDeviceControl getDeviceControl(String deviceId,
                                                      @Nullable ConnectionInfo info,
                                                      boolean isCreate) {
        ConnectBaseDeviceControl control = ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
        if (control == null) {
            control = mCacheDeviceControlMap.get(deviceId);
            if (control == null && info != null && isCreate) {
                ConnectBaseDevice device = new ConnectBaseDevice(info);
                control = new ConnectBaseDeviceControl(mContext, device, "com.vivo.handoff.SERVICE",
                        "com.vivo.handoff.SERVICE_WLAN");
                mCacheDeviceControlMap.put(deviceId, control);
            }
        }
        return control;
    }

    @Override
    public void cancelBroadcast() {
        LogHelper.debug(TAG, "ConnectClient.cancelBroadcast----->");
        mConnectClient.stopAdvertising(mServiceId);
        isBroadcasting = false;
        // Clearing both flags lets the next startBroadcast call advertise again instead of
        // returning early.
        isBroadcastSuccess = false;
    }

    @Override
    public boolean isBroadcasting() {
        return isBroadcasting;
    }

    @Override
    public void onConnectionInitiated(@NonNull String deviceId, @NonNull ConnectionInfo connectionInfo) {
        String result = "null";
        // An unknown device gets a new control built from the connection info and stored in the
        // cache, so the later onConnectionResult can find it.
        ConnectBaseDeviceControl control = getDeviceControl(deviceId, connectionInfo, true);
        try {
            if (control != null && control.getIBLEConnect() != null) {
                LogHelper.debug(TAG, String.format("onConnectionInitiated dispatch success deviceControl:%s dd:%s",
                        control != null ? control.getConnectedDeviceId() : result, deviceId));
                // The cast assumes BleConnectImpl. Any other implementation throws
                // ClassCastException, which the catch below reports as error 10001.
                BleConnectImpl bleConnect = (BleConnectImpl)control.getIBLEConnect();
                // The broadcast's callback is handed over before forwarding, so the per-device
                // connection reports to the same listener as startBroadcast.
                bleConnect.setConnectCallBack(mConnectCallBack);
                bleConnect.onConnectionInitiated(deviceId, connectionInfo);
            } else {
                LogHelper.debug(TAG, String.format("onConnectionInitiated dispatch failed deviceControl:%s " +
                                "IBLEConnect:%s dd:%s", control == null ? "null" : control.getConnectedDeviceId(),
                        control != null ? control.getBleConnect() : result, deviceId));
            }
        } catch (Exception e) {
            LogHelper.info(TAG, String.format("onConnectionInitiated dd:%s connectionInfo:%s e:",
                    deviceId, connectionInfo.getDeviceId()), e);
            dispatchOnConnectFailed(deviceId, "", "", 10001);
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionResult(@NonNull String deviceId, @NonNull EndpointInfo connectionResult) {
        ConnectBaseDeviceControl control = getDeviceControl(deviceId, null, false);
        if (control != null && control.getBleConnect() != null) {
            // The cache entry is dropped before forwarding. Later events for this device are found
            // only if the device manager has it registered by then.
            mCacheDeviceControlMap.remove(deviceId);
            try {
                LogHelper.debug(TAG, String.format("onConnectionResult dd:%s connectionResult.getStatus:%s",
                        deviceId, connectionResult.getStatus()));
                BleConnectImpl bleConnect = (BleConnectImpl)control.getIBLEConnect();
                bleConnect.onConnectionResult(deviceId, connectionResult);
            } catch (Exception e) {
                LogHelper.info(TAG, String.format("onConnectionResult dd:%s connectionResult.getStatus:%s e:",
                        deviceId, connectionResult.getStatus()), e);
                dispatchOnConnectFailed(deviceId, "", "", 10001);
                e.printStackTrace();
            }
        } else {
            LogHelper.debug(TAG, String.format("onConnectionResult dd:%s connectionResult.getStatus:%s " +
                            "deviceControl:%s BleConnect:%s", deviceId, connectionResult.getStatus(),
                    control == null ? "null" : control.getConnectedDeviceId(), control != null ? control.getBleConnect() : "null"));
        }
    }

    @Override
    public void onDisconnected(@NonNull String deviceId, int status) {
        LogHelper.info(TAG, String.format("onDisconnected dd:%s dataAmount:%s", deviceId, status));
        // Only the device manager is consulted here, not the local cache. A device known only
        // through the cache is just logged and ignored.
        ConnectBaseDeviceControl control = ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
        if (control != null && control.getIBLEConnect() != null) {
            try {
                LogHelper.debug(TAG, String.format("onDisconnected dd:%s", deviceId));
                BleConnectImpl bleConnect = (BleConnectImpl)control.getIBLEConnect();
                bleConnect.onDisconnected(deviceId, status);
            } catch (Exception e) {
                LogHelper.info(TAG, String.format("onDisconnected dd:%s", deviceId), e);
                dispatchOnConnectFailed(deviceId, "", "", 10001);
                e.printStackTrace();
            }
        } else {
            LogHelper.debug(TAG, String.format("onDisconnected dd:%s deviceControl:%s",
                    deviceId, control == null ? "null" : control.getConnectedDeviceId()));
        }
    }

    @Override
    public void onTransferLayerSwitched(@NonNull String deviceId, @NonNull TransferInfo transferInfo) {
        LogHelper.info(TAG, String.format("onTransferLayerSwitched dd:%s status:%s dataAmount:%s",
                deviceId, transferInfo.getStatusCode(), transferInfo.getDataAmount()));
        // The lookup is the same as in onDisconnected: manager only. Failures while forwarding are
        // reported with code 10001.
        ConnectBaseDeviceControl control = ConnectBaseDeviceManager.getInstance().getConnectedBleDevice(deviceId);
        if (control != null && control.getIBLEConnect() != null) {
            try {
                LogHelper.debug(TAG, String.format("onTransferLayerSwitched dd:%s dataAmount:%s",
                        deviceId, transferInfo.getDataAmount()));
                BleConnectImpl bleConnect = (BleConnectImpl)control.getIBLEConnect();
                bleConnect.onTransferLayerSwitched(deviceId, transferInfo);
            } catch (Exception e) {
                LogHelper.info(TAG, String.format("onTransferLayerSwitched dd:%s dataAmount:%s e:",
                        deviceId, transferInfo.getDataAmount()), e);
                dispatchOnConnectFailed(deviceId, "", "", 10001);
                e.printStackTrace();
            }
        } else {
            LogHelper.debug(TAG, String.format("onTransferLayerSwitched dd:%s dataAmount:%s deviceControl:%s  BleConnect:%s",
                    deviceId, transferInfo.getDataAmount(), control == null ? "null" : control.getConnectedDeviceId(),
                    control != null ? control.getBleConnect() : "null"));
        }
    }

    @Override
    public void release() {
        // Stops advertising and clears state. After this, failures reach no callback.
        mConnectClient.stopAdvertising(mServiceId);
        mContext = null;
        mConnectCallBack = null;
        isBroadcasting = false;
        isBroadcastSuccess = false;
    }

    public void setSourceDeviceId(String deviceId) {
        mSourceDeviceId = deviceId;
    }

    @Override
    public void startBroadcast(int deviceType, RequestHandOffParams params, IBleConnect.ConnectBleCallBack callBack) {
        LogHelper.info(TAG, "BleBroadcastConnectImpl startBroadcast start ----->");
        // Once advertising has succeeded, repeated calls return here until cancelBroadcast or
        // release resets the flag.
        if (isBroadcastSuccess) {
            LogHelper.debug(TAG, String.format("BleBroadcastConnectImpl startBroadcast start, isBroadcastSuccess：%s , return", isBroadcastSuccess));
            return;
        }

        try {
            // If no broadcast has started yet, lastAdvertiseMill is 0 and timeDiff equals the
            // current epoch time. Example: an attempt started 1200 ms ago returns early, while one
            // started 4000 ms ago, or a timeDiff of 0 or less, is cancelled and restarted.
            long timeDiff = System.currentTimeMillis() - lastAdvertiseMill;
            if (isBroadcasting) {
                // a broadcast started less than 3 seconds ago is left running
                if (timeDiff < 3000 && timeDiff > 0) {
                    LogHelper.debug(TAG, String.format("BleBroadcastConnectImpl startBroadcast isBroadcasting:%s timeDiff:%s , return", isBroadcastSuccess, timeDiff));
                    return;
                }
                cancelBroadcast();
            }

            LogHelper.debug(TAG, "mIBLEConnect.startBroadcast ----->");
            isBroadcasting = true;
            // The callback is stored before advertising, so the listeners below and later
            // lifecycle events use it. It replaces any earlier callback.
            mConnectCallBack = callBack;
            // The request's parameter bytes are carried as advertise data. Wake-up is enabled and
            // the timeout is set from BLE_BROADCAST_NO_TIME_OUT.
            final AdvertiseOptions advertiseOptions = new AdvertiseOptions.Builder()
                    .setDeviceType(0)
                    .setStrategy(3)
                    .setAdvertiseInterval(400)
                    .setNeedWakeUp(true)
                    .setAdvertiseTimeOut(BLE_BROADCAST_NO_TIME_OUT)
                    .setAdvertiseTypeWithData(1, params.getParamBytes())
                    .build();

            // The time is recorded before the call, so an attempt that throws synchronously still
            // counts for the 3-second window.
            lastAdvertiseMill = System.currentTimeMillis();
            // Build.MODEL is passed as the advertised name, and this object receives the
            // connection lifecycle events.
            mConnectClient.startAdvertising(Build.MODEL, mServiceId, advertiseOptions, this)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            LogHelper.debug(TAG, "mIBLEConnect.startBroadcast failed; e:", exception);
                            // On failure both flags are cleared so a later startBroadcast can
                            // retry, and the failure is reported with the source device id.
                            isBroadcasting = false;
                            isBroadcastSuccess = false;
                            dispatchOnConnectFailed(mSourceDeviceId, "", "", 10004);
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            LogHelper.debug(TAG, "mIBLEConnect.startBroadcast success----->");
                            // isBroadcasting is cleared because the attempt is no longer pending.
                            // isBroadcastSuccess now makes startBroadcast return early.
                            isBroadcasting = false;
                            isBroadcastSuccess = true;
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building the options or starting advertising, such as a null
            // params, land here. The failure is reported with code 10004, then cancelBroadcast
            // stops advertising and resets both flags again.
            LogHelper.info(TAG, "mIBLEConnect.startBroadcast Exception", e);
            isBroadcasting = false;
            isBroadcastSuccess = false;
            dispatchOnConnectFailed(mSourceDeviceId, "", "", 10004);
            cancelBroadcast();
        }
    }
}
