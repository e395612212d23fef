package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.RecordManager;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BleAdvertiseCompat;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.event.StringEvent;
import com.vivo.connbase.proto.TransferData;
import com.vivo.connbase.transfer.model.Payload;
import com.vivo.connbase.transfer.model.PayloadTransferUpdate;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("00000837-0000-1000-8000-00805F9B34FB");
    public static final UUID advertiseDataUuid = UUID.fromString("0000b81c-0000-1000-8000-00805F9B34FB");
    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
    /**
     * 这里是vivoConnect的业务Service UUID
     */
    private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private final AtomicBoolean started = new AtomicBoolean(false);
    private final Context context;
    private final AdvertiseController advertiseController;
    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    private Map<String, byte[]> pendingData = new HashMap<>();
    AdvertiseCallback advertiseCallback;
    private ConnectManager connectionManager;
    private List<DiscoverySession> services;
    private com.vivo.connbase.connect.AuthInfo connectRequest;
    private StatusCallback listener;
    private Handler handler;
    private Map<String, byte[]> peerKeyHashes = new HashMap<>();
    private DeviceCache deviceCache;
    // 鉴权超时回调Task
    private Map<String, AuthTimeoutTask> timeOutTasks = new HashMap<>();
    private int lastScanMode = ScanSettings.SCAN_MODE_LOW_POWER;
    // 发起者的请求
    private Map<String, RequestMessage> pendingRequests = new HashMap<>();
    private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> resultCallback;

    private class AuthTimeoutTask implements Runnable {

        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(final String deviceId, final String serviceId) {
            this.deviceId = deviceId;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            ConnLog.info("LeDiscoveryUseCaseImpl", "ble Local auth time out: sd=" + serviceId
                    + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    private void startScan(final ResultCallback callback, final int scanMode) {
        synchronized (scanning) {
            if (!scanning.compareAndSet(false, true)) {
                ConnLog.warn("LeDiscoveryUseCaseImpl", "Scan in progress, ignore.");
                callback.onSuccess();
            } else {
                List<ScanFilter> scanFilters = buildScanFilters();
                ConnLog.info("LeDiscoveryUseCaseImpl", "startScan, final scan mode:" + scanMode);
                lastScanMode = scanMode;
                BleAdvertiseCompat.ScanCallback2 scanCallback = new BleAdvertiseCompat.ScanCallback2() {
                    final byte[] selfOpenIdHash = OpenIdUtils.hashOpenId(OpenIdUtils.getOpenId());
                    int advertiseVersion = 0;
                    String advertiseDeviceId = "";
                    int flagsByte = 0;
                    int deviceType = 0;
                    int customizedLength;
                    String deviceName;
                    boolean isCommonData;
                    int deviceNameLength;
                    byte[] advertiseData = new byte[20];
                    byte[] extraData = new byte[27];
                    byte[] remoteOpenIdHash = new byte[4];
                    boolean isSameOpenId;
                    final byte[] deviceNameBuffer = new byte[16];
                    byte[] serviceRecordBytes;

                    @Override
                    public void onScanFailed(int errorCode) {
                        callback.onFailure(new RuntimeException("Scan failed with error code: " + errorCode));
                    }

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                            advertiseData = result.getScanRecord()
                                    .getServiceData(ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
                            if (advertiseData == null || advertiseData.length <= 0) {
                                return ;
                            }
                            extraData = result.getScanRecord().getServiceData(ParcelUuid.fromString(advertiseDataUuid.toString()));

                            if (advertiseData == null || advertiseData.length < 20
                                    || (extraData == null || extraData.length < 27)) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "not a target scanResult, skip");
                                return;
                            }
                            // Last byte of the extra data: bit 0 clear marks common data, the bits above hold the device name length
                            isCommonData = ((extraData[extraData.length - 1]) & 1) == 0;
                            deviceNameLength = (extraData[extraData.length - 1] & 0xff) >> 1;
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "It is a common scan result:" + isCommonData + ", deviceNameLen=" + deviceNameLength);
                            advertiseVersion = (int) advertiseData[0];
                            advertiseDeviceId = new String(Arrays.copyOfRange(advertiseData, 1, 7));
                            flagsByte = advertiseData[7];
                            deviceType = flagsByte >> 5;
                            customizedLength =  (flagsByte & 0x1f);
                            remoteOpenIdHash = Arrays.copyOfRange(advertiseData, 8, 12);
                            // The device name is split between the tail of the advertise data and the head of the extra data
                            System.arraycopy(advertiseData, advertiseData.length - 8, deviceNameBuffer, 0, 8);
                            System.arraycopy(extraData, 0, deviceNameBuffer, 8, 8);
                            deviceName = new String(Arrays.copyOfRange(deviceNameBuffer, 0,
                                    Math.min(deviceNameLength, deviceNameBuffer.length)));
                            isSameOpenId = OpenIdUtils.verifyOpenId(OpenIdUtils.getOpenId(), remoteOpenIdHash);
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "manually scan result: advertiseVer=" + advertiseVersion + ", remoteMac:"
                                    + AddressMasker.maskMacAddress(result.getDevice().getAddress()) + ", advertiseDeviceId=" + advertiseDeviceId
                                    + ", deviceType=" + deviceType + ", advHashOrCustomizedLen=" + customizedLength + ", remoteOpenIdHash="
                                    + Arrays.toString(remoteOpenIdHash) + ", selfOpenIdHash=" + Arrays.toString(selfOpenIdHash)
                                    + ", deviceName=" + deviceName + ", isSameOpenId=" + isSameOpenId);
                        } else {
                            return;
                        }

                        List<ServiceRecord> serviceRecords;

                        if (isCommonData) {
                            serviceRecords = getServiceRecords(extraData);
                            boolean  mdc = (((extraData[extraData.length - 3] >> 1) & 0x1) == 1);
                            boolean check = PhoneUtils.isVivoPad();
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan isCommonData onScanResult mdc :" + mdc + "--" + check);

                            if (check && !mdc) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan isCommonData return " + mdc + "--" + check);
                                return;
                            }
                        } else {
                            serviceRecordBytes = Arrays.copyOfRange(extraData, 8, 10);
                            ServiceRecord record = parseServiceRecord(serviceRecordBytes);
                            if (record == null) {
                                ConnLog.warn("LeDiscoveryUseCaseImpl", "service record is null, skip");
                                if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                                    RecordManager.getInstance().save(advertiseDeviceId, null);
                                }
                                return;
                            }
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan generateServiceRecord mdc :" + record.getAckRequired());
                            record.setCustomizedData(Arrays.copyOfRange(extraData, 10, 10 + customizedLength));
                            serviceRecords = Arrays.asList(record);

                            boolean check = PhoneUtils.isVivoPad();
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan not isCommonData " + record.getAckRequired() + "--" + check);
                            if (check && !record.getAckRequired()) {
                                ConnLog.debug("LeDiscoveryUseCaseImpl", "startScan not isCommonData return" + record.getAckRequired() + "--" + check);
                                return;
                            }
                        }
                        for (ServiceRecord serviceRecord : serviceRecords) {
                            peerKeyHashes.put(serviceRecord.getServiceData(), serviceRecord.getServiceHash());
                        }

                        ConnLog.debug("LeDiscoveryUseCaseImpl", "dd:" + advertiseDeviceId + ", scan serviceRecords="
                                + serviceRecords);

                        Device device = new Device.Builder().setDeviceId(advertiseDeviceId)
                                .setDeviceType(deviceType).setDeviceName(deviceName)
                                .setVersion(advertiseVersion)
                                .setMacAddress(result.getDevice().getAddress()).setSameOpenId(isSameOpenId)
                                .setOpenId(Arrays.toString(remoteOpenIdHash)).build();

                        deviceCache.addDevice(device);

                        if (callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
                            handleServiceRecordMatch(serviceRecords, device, isSameOpenId);

                            // cache all service records
                            RecordManager.getInstance().save(advertiseDeviceId, serviceRecords);
                        } else {
                            ConnLog.debug("LeDiscoveryUseCaseImpl", "on device lost:" + advertiseDeviceId);
                        }
                    }
                };
                advertiseController.startScan(scanFilters, scanMode, scanCallback, callback);
            }

            Map<String, Device> map = deviceCache.getDevices();
            RecordManager recordManager = RecordManager.getInstance();
            if (map != null) {
                Collection<Device> devices = map.values();
                for (Device device : devices) {
                    if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
                        if (recordManager.getRecords(device.getDeviceId()) != null
                                && recordManager.getRecords(device.getDeviceId()).size() > 0) {
                            recordManager.save(device.getDeviceId(), recordManager.getRecords(device.getDeviceId()));
                            handleServiceRecordMatch(recordManager.getRecords(device.getDeviceId()), device, device.isSameOpenId());
                        }
                    }
                }
            }
        }
    }

    /**
     * 接收到三方应用的传输数据
     */
    private void handleTransferData(final TransferData transferData) throws RemoteException {
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleTransferData, payloadId=" + transferData.getPayloadId()
                + "dID=" + transferData.getDeviceId() + ", serviceId=" + transferData.getServiceId());
        String dId = transferData.getDeviceId();
        String sId = transferData.getServiceId();
        ConnectionSession session = connectionManager.openSession(dId, sId);
        if (session == null || session.getPayloadCallback() == null) {
            return;
        }
        ConnLog.info("LeDiscoveryUseCaseImpl", "session and callback are not null");
        byte[] decryptContent;
        try {
            if (CipherExceptionManager.getInstance().isDecryptEnabled()) {
                ConnLog.info("LeDiscoveryUseCaseImpl", "DecryptionExceptionOpened, throw an exception");
                throw new IllegalStateException("DecryptionExceptionOpened, throw an exception");
            }
            decryptContent = session.decrypt(transferData.getContent().toByteArray());
        } catch (Exception e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "decrypted error:" + e.toString());
            CipherExceptionManager.getInstance().resetDecryptException();
            PayloadTransferUpdate update = new PayloadTransferUpdate.Builder()
                    .setPayloadId(transferData.getPayloadId())
                    .setStatus(312)
                    .setTotalBytes(0).setTransferredBytes(0).setExtraInfo(transferData.getExtraInfo()).build();
            try {
                session.getPayloadCallback().onPayloadTransferUpdate(dId, JsonUtils.toJson(update));
            } catch (Exception e2) {
                ConnLog.error("LeDiscoveryUseCaseImpl", "onPayloadTransferUpdate call error:" + e2.toString());
            }
            session.removeCipherSession();
            EventBus.getDefault().post(new StringEvent(2, session.getDeviceId()));
            return;
        }
        ConnLog.debug("LeDiscoveryUseCaseImpl", "decryptedContent len=" + decryptContent.length);
        Payload payload = Payload.fromBytes(decryptContent);
        payload.setExtraInfo(transferData.getExtraInfo());
        payload.setPayloadId(transferData.getPayloadId());

        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadReceived start, payloadId=" + payload.getPayloadId());
        session.getPayloadCallback().onPayloadReceived(dId, JsonUtils.toJson(payload));
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadReceived end, payloadId=" + payload.getPayloadId());

        PayloadTransferUpdate update = new PayloadTransferUpdate.Builder()
                .setPayloadId(transferData.getPayloadId())
                .setStatus(0)
                .setTotalBytes(transferData.getContent().toByteArray().length)
                .setTransferredBytes((long) transferData.getContent().toByteArray().length)
                .setExtraInfo(payload.getExtraInfo()).build();
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadTransferUpdate start, payloadId=" + payload.getPayloadId());
        session.getPayloadCallback().onPayloadTransferUpdate(dId, JsonUtils.toJson(update));
        ConnLog.info("LeDiscoveryUseCaseImpl", "call onPayloadTransferUpdate end , payloadId=" + payload.getPayloadId());
    }

    private void handleDisconnectQuery(String message, BluetoothDevice device) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage");
        try {
            JSONObject jsonObject = new JSONObject(message);
            jsonObject.getString("device_id");
            jsonObject.getString("service_id");
            gattServer.connect(device).b(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage success");
                    }, throwable -> {
                        ConnLog.warn("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage error:" + throwable.getMessage());
                    }
            );
        } catch (JSONException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "handleDisconnectQueryConnectionMessage error:" + e.toString());
        }
    }

    private void disconnectQueryConnection(String message, BluetoothGatt gatt) {
        ConnLog.info("LeDiscoveryUseCaseImpl", "disconnectQueryConnecion serviceId=" + message + ", gatt ma=" + AddressMasker.maskMacAddress(gatt.getDevice().getAddress()));
        gattClient.disconnect(gatt)
                .b(
                    () -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client disconnectQueryConnecion success");
                    }, (throwable -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "gatt client disconnectQueryConnecion error:"+throwable.toString());
                    }
                    )
                );
    }

    private void notifyAuthFailure(String deviceId, String serviceId, int reason, Integer errorCode) {
        ConnectionSession session = connectionManager.openSession(deviceId, serviceId);
        ConnectionResult result = new ConnectionResult();
        if (reason == 1) {
            result.setStatus(205);
        } else if (reason == 2) {
            result.setStatus(217);
        }
        result.setDeviceId(deviceId);
        result.setServiceId(serviceId);
        if (App.getInstance().getCapabilityHelper().hasDevice(deviceId)) {
            result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getName());
        }
        if (errorCode != null) {
            result.setStatus(errorCode);
        }
        try {
            if (session != null) {
                if (session.isAsServer()) {
                    if (connectionManager.findCallback(serviceId) != null) {
                        connectionManager.findCallback(serviceId).onConnectionResult(deviceId, JsonUtils.toJson(result));
                    }
                } else {
                    if (session.getConnectCallback() != null) {
                        session.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                    } else {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
                    }
                }

                if (listener != null) {
                    listener.onStatusChanged(result.getStatus());
                }
            }

        } catch (RemoteException e) {
            ConnLog.error("LeDiscoveryUseCaseImpl", "handle auth failure msg err:" + e.getMessage());
        }
        if (session == null) {
            return;
        }

        String status = reason == 1 ? "reject" : "timeout";
        String message = MessageUtils.generateAuthMessageWithErrorCode(serviceId, App.getInstance().getDeviceId_2(), status, errorCode).toString();
        ConnectedDeviceInfo info = connectionManager.getResult(0, deviceId);

        if (info == null) {
            ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error.");
            // clean env
            disconnectDevice(serviceId, deviceId);
            return;
        }
        io.reactivex.rxjava3.core.Completable observable;
        if (session.isAsServer()) { // As local device role is server
            observable = gattServer.writeCharacteristic(info.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            observable.b(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "Notify auth failure as server, notifyChanged complete.");
                        disconnectDevice(serviceId, deviceId);
                    },
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error:" + throwable.getMessage())
            );
        } else {
            observable = gattClient.writeCharacteristic(info.getGatt(), CLIENT_WRITE_UUID, message.getBytes(StandardCharsets.UTF_8))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            observable.b(() -> {
                        ConnLog.info("LeDiscoveryUseCaseImpl", "Notify auth failure as client, writeCharacteristic success");
                        disconnectDevice(serviceId, deviceId);
                    },
                    throwable -> ConnLog.warn("LeDiscoveryUseCaseImpl", "Notify auth failure error:" + throwable.getMessage())
            );
        }
    }

    private void scheduleAuthTimeout(String deviceId, String serviceId, long delay) {
        AuthTimeoutTask authTimeoutTask = new AuthTimeoutTask(deviceId, serviceId);
        timeOutTasks.put(deviceId + serviceId, authTimeoutTask);
        ConnLog.info("LeDiscoveryUseCaseImpl", "post timeOutRunnable:" + authTimeoutTask);
        handler.postDelayed(authTimeoutTask, delay);
    }

    private void connectToDevice(final String deviceName, final String deviceId, final ConnectOptions options,
                                 ConnectedDeviceInfo deviceInfo) {
        String token = UUID.randomUUID().toString().substring(0, 6);
        ConnectionSession session = connectionManager.openSession(deviceId, options.getServiceId());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int frequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
        ConnLog.info("LeDiscoveryUseCaseImpl", "isCipherSessionExist:" + session.hasRemoteSession() + ", cipher ud:" + session.getCipherSessionId());
        RequestMessage requestMsg =  MessageUtils.generateRequestMessage(
                App.getInstance().getDeviceId_2(),
                deviceName, token, options,
                session.getRemoteNodeId(),
                session.getCipherNodeId(),
                null,
                frequency,
                session.getCreateTime(),
                4);

        pendingRequests.put(requestMsg.getServiceId(), requestMsg);

        String json = JsonUtils.toJson(requestMsg);
        gattClient.writeCharacteristic(deviceInfo.getGatt(), CLIENT_WRITE_UUID, json.getBytes(StandardCharsets.UTF_8))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .b(() -> ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for authentication."), e -> {
                    ConnLog.error("LeDiscoveryUseCaseImpl", "connect: Error in progress:" + e.getMessage());
                    ConnectionSession session2 = connectionManager.openSession(deviceId, options.getServiceId());
                    ConnectionResult result = new ConnectionResult();
                    result.setStatus(212);
                    result.setDeviceId(deviceId);
                    result.setServiceId(options.getServiceId());
                    if (App.getInstance().getCapabilityHelper().hasDevice(deviceId)) {
                        result.setDeviceName(App.getInstance().getCapabilityHelper().getDevice(deviceId).getName());
                    }
                    if (session2.getConnectCallback() != null) {
                        session2.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
                    } else {
                        ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
                    }

                    if (listener != null) {
                        listener.onStatusChanged(result.getStatus());
                    }
                    handlerDisconnect(deviceId, options.getServiceId());
                });
        connectRequest = new AuthInfo();
        connectRequest.setAuthToken(token);
        connectRequest.setDeviceName(deviceName);
        connectRequest.setIncomingConnection(false);
        connectRequest.setServiceId(options.getServiceId());
        connectRequest.setDeviceId(deviceId);
        connectRequest.setSelfOpenId(OpenIdUtils.getOpenId());
        connectRequest.setSelfNickName(OpenIdUtils.getNickName());
        connectRequest.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
        connectRequest.setNeedWakeUp(options.isNeedWakeUp());
    }
}
