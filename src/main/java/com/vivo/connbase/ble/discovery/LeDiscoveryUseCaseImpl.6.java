package com.vivo.connbase.ble.discovery;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.obvezo.connect.ConnectInfo;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.gatt.BleScanner;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    private static final String TAG = "LeDiscoveryUseCaseImpl";

    private final RxGattService gattServer;
    private final BluetoothGattApi gattClient;
    private final BleScanner bleScanner;
    private ConnectManager connectionManager;
    private List<DiscoverySession> services;
    private DiscoveryEngine.StatusCallback listener;
    private Handler handler;
    AdvertiseCallback advertiseCallback;
    public static final UUID PRIMARY_SERVICE_UUID = UUID.fromString("00000837-0000-1000-8000-00805F9B34FB");
    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("00000839-0000-1000-8000-00805F9B34FB");
    private static final UUID serviceUuid =
            UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CIPHER_CHARACTERISTIC_UUID =
            UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    private final AtomicBoolean started = new AtomicBoolean(false);
    private Map<String, byte[]> pendingData = new HashMap<>();
    private Map<String, AuthTimeoutTask> timeOutTasks = new HashMap<>();
    private com.vivo.connbase.connect.AuthInfo connectRequest;

    // Default: serviceId -> LowLatencyScanMode
    private List<String> lowLatencyServiceIds = Arrays.asList(new String[]{"com.vivo.cast.SERVICE",
            "com.vivo.test.example.CC"});

    private void disconnectWithSpecDevice(String deviceId) {
        ConnLog.info(TAG, "disconnectWithSpecDevice dd:" + deviceId);
        List<ConnectionSession> listResult = connectionManager.listSessionsFor(deviceId);
        for (ConnectionSession connectionSession : listResult) {
            int dataType = connectionSession.getChannel();
            if (dataType == 0) {
                disconnectSession(connectionSession.getDeviceId(), connectionSession.getServiceId());
            }
        }
    }

    private ConnectionResult buildErrorResult(String errorMessage) {
        ConnectionResult errorResult = new ConnectionResult();
        int statusCode = 0;
        if (errorMessage.startsWith("cannot find device:")) {
            statusCode = 206;
        } else if (errorMessage.startsWith("is not a valid")) {
            statusCode = 207;
        } else if (errorMessage.startsWith("gatt inner error:")) {
            statusCode = 233;
        } else if (errorMessage.startsWith("gatt unknown error:")) {
            statusCode = 210;
        } else if (errorMessage.startsWith("The source did not")) {
            statusCode = 208;
        } else if (errorMessage.startsWith("do not find service:")) {
            statusCode = 211;
        } else if (errorMessage.startsWith("gatt server not open yet")) {
            statusCode = 213;
        } else if (errorMessage.startsWith("do not find characteristic:")) {
            statusCode = 214;
        } else if (errorMessage.startsWith("notify change error")) {
            statusCode = 215;
        } else {
            statusCode = 234;
        }
        errorResult.setStatus(statusCode);
        if (null != listener) {
            listener.onStatusChanged(errorResult.getStatus());
        }
        return errorResult;
    }

    private List<List<ConnectInfo>> splitSessionsByType(List<ConnectInfo> sessions) {
        List<ConnectInfo> commonSessions = new ArrayList<>();
        List<ConnectInfo> customizedSessions = new ArrayList<>();
        for (ConnectInfo item : sessions) {
            if (item.getType() != 0) {
                customizedSessions.add(item);
            } else {
                commonSessions.add(item);
            }
        }

        ConnLog.info(TAG,
                "commonSessions.size=" + commonSessions.size() + ", customizedSessions.size="
                        + customizedSessions.size());

        List<List<ConnectInfo>> connectInfos = new ArrayList<>();
        connectInfos.add(commonSessions);
        connectInfos.add(customizedSessions);
        return connectInfos;
    }

    private void cancelTimeOutTasks() {
        List<AuthTimeoutTask> taskList = new ArrayList<>(timeOutTasks.values());
        for (AuthTimeoutTask task : taskList) {
            if (task != null) {
                ConnLog.info(TAG,
                        "removeCallbacks timeOutRunnable:" + task + " mDiscoveryUserListener:"
                                + listener);
                handler.removeCallbacks(task);
                task.run();
                return;
            }
        }

        if (listener != null) {
            listener.onStatusChanged(236);
        }
    }

    private List<ScanFilter> buildScanFilters() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder mFilterBuilderP = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(PRIMARY_SERVICE_UUID.toString()));
        ScanFilter.Builder mFilterBuilderS = new ScanFilter.Builder().setServiceUuid(
                ParcelUuid.fromString(SECONDARY_SERVICE_UUID.toString()));
        scanFilters.add(mFilterBuilderP.build());
        scanFilters.add(mFilterBuilderS.build());
        return scanFilters;
    }

    private int resolveScanMode() {
        ConnLog.info(TAG, "mLowLatencyScanModeSupportList = " + lowLatencyServiceIds.toString());
        int scanMode = ScanSettings.SCAN_MODE_LOW_POWER;
        for (DiscoverySession browser : services) {
            if (browser.getService() != null) {
                if (lowLatencyServiceIds.contains(browser.getServiceId())) {
                    ConnLog.info(TAG, "scanMode ServiceId = " + browser.getServiceId());
                    scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
                }
            }
        }
        return scanMode;
    }

    private class AuthTimeoutTask implements Runnable {
        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(String deviceId, String serviceId) {
            this.deviceId = deviceId;
            this.serviceId = serviceId;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "ble Local auth time out: sd=" + serviceId + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }

    }

    private void handleCipherMessageAsServer(String message) {
        ConnLog.info(TAG, "handleCipherMessageAsServer, message:" + message);
        com.vivo.connbase.connect.ConnectInfo connectInfo =
                com.vivo.connbase.util.JsonUtils.parseConnectInfo(message);
        String status = connectInfo.getStatus();
        String serviceId = connectInfo.getServiceId();
        String deviceId = connectInfo.getDeviceId();
        String remoteKeyParams = connectInfo.getKeyParams();
        String deviceSessionD = connectInfo.getDeviceSessionId();
        boolean remoteReadyForSC = connectInfo.isReadyForSC();
        ConnLog.info(TAG, "server received status:" + status);
        ConnLog.info(TAG, "remoteKeyParams:" + remoteKeyParams);
        ConnLog.info(TAG, "remoteDeviceSessionD:" + deviceSessionD + ", remoteReadyForSC:" + remoteReadyForSC);
        ConnectionSession connectionSession = connectionManager.openSession(deviceId, serviceId);
        com.vivo.connbase.connect.ConnectedDeviceInfo connectedDeviceInfo =
                connectionManager.getResult(0, deviceId);
        if (TextUtils.equals(status, "get_device_session_failed")) {
            String arg;
            try {
                ConnectionResult connectionResult =
                        new ConnectionResult(227);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult start:" + arg);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote get device session failed, call onConnectionResult error:" + e.toString());
            }
            return;
        } else if (TextUtils.equals(status, "key_agreement_failed")) {
            String arg;
            try {
                ConnectionResult connectionResult =
                        new ConnectionResult(225);
                connectionResult.setDeviceId(deviceId);
                connectionResult.setServiceId(serviceId);
                arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult start:" + arg);
                connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult end");
            } catch (RemoteException | NullPointerException e) {
                ConnLog.info(TAG, "remote do key agreement failed, call onConnectionResult error:" + e.toString());
            }
            return;
        }

        boolean keyAgreementDone = false;
        com.vivo.connbase.cipher.CipherSession cipherSession = connectionSession.getCipherSession();
        ConnLog.info(TAG, "cipherSession:" + cipherSession);
        if (null != cipherSession) {
            try {
                boolean localReadyForSC = cipherSession.isReadyForSC();
                String localDeviceSessionD = cipherSession.getDeviceSessionId();
                ConnLog.info(TAG, "localDeviceSessionId:" + localDeviceSessionD + ", localReadyForSC:" + localReadyForSC);
                if (connectionSession.isLegacyVersion()) {
                    ConnLog.info(TAG, "version lower than 1.0.2.22");
                    boolean hasBleConnection =
                            connectionManager.matchesSession(0, deviceId, serviceId);
                    boolean hasWlanConnection =
                            connectionManager.matchesSession(1, deviceId, serviceId);
                    ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleConnection + ", hasWlanDiffConnection:" + hasWlanConnection);
                    if (hasBleConnection || hasWlanConnection) {
                        keyAgreementDone = true;
                    } else {
                        ConnLog.info(TAG, "Thre is no any session connected with the same device id, I will doKeyParams");
                        keyAgreementDone = connectionSession.doKeyAgreement(remoteKeyParams);
                    }
                } else if (connectionSession.isTransitionVersion()) {
                    ConnLog.info(TAG, "version is between 1.0.2.22 and 1.0.2.24");
                    keyAgreementDone = connectionSession.doKeyAgreement(remoteKeyParams);
                } else {
                    if (localReadyForSC && remoteReadyForSC
                            && null != localDeviceSessionD
                            && TextUtils.equals(localDeviceSessionD, deviceSessionD)) {
                        keyAgreementDone = true;
                        ConnLog.info(TAG, "server no need to doKeyAgreement");
                    } else {
                        keyAgreementDone = connectionSession.doKeyAgreement(remoteKeyParams);
                        boolean tempReady = connectionSession.getCipherSession().isReadyForSC();
                        String tempDeviceSessionId = connectionSession.getCipherSession().getDeviceSessionId();
                        ConnLog.info(TAG, "tempReady:" + tempReady + ", deviceSessionId:" + tempDeviceSessionId);
                        if (keyAgreementDone
                                && tempReady
                                && deviceSessionD != null
                                && TextUtils.equals(deviceSessionD, tempDeviceSessionId)) {
                            keyAgreementDone = true;
                        } else {
                            keyAgreementDone = false;
                        }
                    }
                }
                ConnLog.info(TAG,
                        "after doKeyAgreement, localDeviceSessionId:" + localDeviceSessionD
                                + ", localReadyForSC:" + localReadyForSC);
            } catch (Exception e) {
                ConnLog.error(TAG, "server do key agreement failed:" + e.toString());
                CipherExceptionManager.getInstance().onKeyAgreementFailed();
            }
        }
        ConnLog.info(TAG, "keyAgreementDone:" + keyAgreementDone);
        String response = MessageUtils.buildCipherResponse(serviceId, keyAgreementDone ? "success" : "key_agreement_failed").toString();
        byte[] responseData = response.getBytes(StandardCharsets.UTF_8);
        // send cipher info
        if (keyAgreementDone) {
            gattServer.sendData(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID,
                    responseData)
                    .b(
                            () -> {
                                ConnLog.info(TAG, "server send cipher response success");
                            },
                            error -> {
                                ConnLog.info(TAG, "server send cipher response failed:" + error.toString());
                                disconnectDevice(serviceId, deviceId);
                            }
                    );

            if (connectionSession.getConnectCallback() != null) {
                AuthInfo authInfo = new AuthInfo();
                authInfo.setDeviceName(connectInfo.getDeviceName());
                authInfo.setProductModel(connectInfo.getProductModel());
                authInfo.setServerSide(true);
                authInfo.setServiceId(serviceId);
                authInfo.setDeviceType(connectInfo.getDeviceType());
                authInfo.setDeviceId(deviceId);
                authInfo.setSelfOpenId(OpenIdUtils.getSelfOpenId());
                authInfo.setSelfAvatarUrl(OpenIdUtils.getSelfAvatarUrl());
                authInfo.setSelfNickName(OpenIdUtils.getSelfNickName());
                authInfo.setVersion(connectInfo.getVersion());
                authInfo.setAvatarUrl(connectInfo.getAvatarUrl());
                String openId = connectInfo.getOpenId();
                String selfOpenId = OpenIdUtils.getSelfOpenId();
                boolean isSameOpenId = !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(selfOpenId) && openId.equals(selfOpenId);
                authInfo.setSameOpenId(isSameOpenId);
                try {
                    ConnLog.info(TAG, "handleCipherRequestMessageAsServer enter:");
                    ConnLog.info(TAG, "gatt server postTimeOutTask");
                    scheduleAuthTimeout(deviceId, serviceId, connectInfo.getAuthTimeout());
                    ConnLog.info(TAG, "onConnectionRequest call start");
                    connectionSession.getConnectCallback().onConnectionRequest(deviceId,
                            com.vivo.connbase.util.JsonUtils.toJson(authInfo));
                    ConnLog.info(TAG, "onConnectionRequest call end");
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.info(TAG, "onConnectionRequest call failed:" + e.toString());
                }
            }
        } else {
            gattServer.sendData(connectedDeviceInfo.getDevice(), serviceUuid, CIPHER_CHARACTERISTIC_UUID, responseData)
                .b(
                    () -> {
                        ConnLog.info(TAG, "server send cipher response success");
                        disconnectDevice(serviceId, deviceId);
                    },
                    error -> {
                        ConnLog.info(TAG, "server send cipher response failed:" + error.toString());
                        disconnectDevice(serviceId, deviceId);
                    }
                );
        }
    }

    private void handleResponseMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String status = jsonObject.getString("cipherMessage");
            String serviceId = jsonObject.getString("service_id");
            String deviceId = jsonObject.getString("device_id");
            String avatarUrl = jsonObject.optString("avatar_url", null);
            String openId = jsonObject.optString("self_open_id");
            String selfOpenId = OpenIdUtils.getSelfOpenId();
            ConnectionSession connectionSession = connectionManager.openSession(deviceId, serviceId);
            ConnLog.info(TAG, "connectionSession:" + connectionSession);
            if (connectionSession != null) {
                // ignore other status: get_device_session_failed
                ConnLog.info(TAG, "status:" + status);
                if (TextUtils.equals(status, "success")) {
                    ConnLog.info(TAG, "gatt client postTimeOutTask");
                    scheduleAuthTimeout(deviceId, serviceId, connectionSession.getConnectOptions().getAuthTimeout());
                    connectRequest.setAvatarUrl(avatarUrl);
                    boolean isSameOpenId =
                            !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(selfOpenId)
                                    && openId.equals(selfOpenId);
                    connectRequest.setSameOpenId(isSameOpenId);
                    if (App.getInstance()
                            .getCapabilityHelper()
                            .hasCapability(connectionSession.getDeviceId())) {
                        boolean isSameSceneInfo = App.getInstance()
                                .getCapabilityHelper()
                                .getCapability(connectionSession.getDeviceId())
                                .getSameOpenId();
                        connectRequest.setSameOpenId(isSameSceneInfo);
                        ConnLog.error(TAG, "handleResponseMessage setSameOpenId:"
                                + App.getInstance()
                                .getCapabilityHelper()
                                .getCapability(connectionSession.getDeviceId())
                                .getSameOpenId());
                    }
                    String arg;
                    try {
                        arg = com.vivo.connbase.util.JsonUtils.toJson(connectRequest);
                        ConnLog.info(TAG, "client call onConnectionRequest start:" + arg);
                        connectionSession.getConnectCallback().onConnectionRequest(deviceId,
                                com.vivo.connbase.util.JsonUtils.toJson(connectRequest));
                        ConnLog.info(TAG, "client call onConnectionRequest end");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                    }
                    if (connectionSession.getConnectionState() == 1) {
                        connectionSession.setConnectionState(2);
                    }
                } else if (TextUtils.equals(status, "key_agreement_failed")) {
                    ConnectionResult connectionResult =
                            new ConnectionResult(225);
                    connectionResult.setServiceId(serviceId);
                    connectionResult.setDeviceId(deviceId);
                    try {
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult start:"
                                + com.vivo.connbase.util.JsonUtils.toJson(connectionResult));
                        connectionSession.getConnectCallback().onConnectionResult(deviceId,
                                com.vivo.connbase.util.JsonUtils.toJson(connectionResult));
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult end");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.info(TAG, "remote key agreenment failed, call onConnectionResult error:" + e.toString());
                    }
                    if (listener != null) {
                        listener.onStatusChanged(225);
                    }
                }
            }

        } catch (JSONException e) {
            ConnLog.error(TAG, "client parse cipher message failed:" + e.toString());
        }
    }

    private JSONObject buildConnStateResponse(String message) {
        ConnLog.info(TAG, "handleQueryConnStateMessage");
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject2 = new JSONObject(message);
            String clientDeviceId = jsonObject2.getString("device_id");
            String clientService = jsonObject2.getString("service_id");
            boolean p2pConnectWithSpecDevice = false;
            boolean p2pConnectWithOtherDevice = false;
            Iterator<ConnectionSession> itor = connectionManager.listSessions().iterator();
            while (itor.hasNext()) {
                ConnectionSession connectionSession = itor.next();
                if (connectionManager.isStateConnected(connectionSession.getConnectionState())
                        && connectionSession.getDataAmount() == 1) {
                    if (TextUtils.equals(clientDeviceId, connectionSession.getDeviceId())) {
                        p2pConnectWithSpecDevice = true;
                    } else {
                        p2pConnectWithOtherDevice = true;
                    }
                }
            }
            ConnLog.info(TAG,
                    "p2pConnectWithSpecDevice=" + p2pConnectWithSpecDevice
                            + "p2pConnectWithOtherDevice=" + p2pConnectWithOtherDevice);
            jsonObject.put("reConnState", "reConnState");
            jsonObject.put("device_id", App.getInstance().getDeviceId_2());
            jsonObject.put("service_id", clientService);
            jsonObject.put("p2p_connect_specific", p2pConnectWithSpecDevice);
            jsonObject.put("p2p_connect_other", p2pConnectWithOtherDevice);
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleQueryConnStateMessage error:" + e.toString());
        }
        return jsonObject;
    }

    private JSONObject buildCipherMessage(String serviceId, String message) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cipherMessage", message);
            jsonObject.put("service_id", serviceId);
            jsonObject.put("device_id", App.getInstance().getDeviceId_2());
            jsonObject.put("avatar_url", OpenIdUtils.getSelfAvatarUrl());
        } catch (JSONException e) {
            ConnLog.info(TAG, "generateCipherMessage2Server error:" + e.toString());
        }
        return jsonObject;
    }

    private void handleRemoteP2pConnectFail(String response) {
        ConnLog.info(TAG, "handleRemoteP2pConnectFailMessage");
        String serviceId = null;
        String deviceId = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            serviceId = jsonObject.getString("service_id");
            deviceId = jsonObject.getString("device_id");
            ConnLog.info(TAG, "serviceId=" + serviceId + ", deviceId=" + deviceId);
            if (connectionManager.isSamePeer(deviceId, serviceId)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession connectionSession =
                        connectionManager.openSession(deviceId, serviceId);
                ConnLog.info(TAG,
                        "session.getConnectCallback() is null:"
                                + (connectionSession.getConnectCallback() == null));
                if (connectionSession.getConnectCallback() != null) {
                    ConnLog.info(TAG, "connection state=" + connectionSession.getConnectionState());
                    ConnectionResult connectionResult =
                            new ConnectionResult(222);
                    connectionResult.setDeviceId(deviceId);
                    connectionResult.setServiceId(serviceId);
                    String arg;
                    try {
                        arg = com.vivo.connbase.util.JsonUtils.toJson(connectionResult);
                        connectionSession.getConnectCallback().onConnectionResult(deviceId, arg);
                        ConnLog.info(TAG, "onConnectionResult called.");
                    } catch (RemoteException | NullPointerException e) {
                        ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                    }
                    if (listener != null) {
                        listener.onStatusChanged(connectionResult.getStatus());
                    }
                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" + e.toString());
        }
    }
}
