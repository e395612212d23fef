package com.vivo.obvezo.ble.discovery;

import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.obvezo.cipher.CipherExceptionManager;
import com.vivo.connbase.cipher.CipherSession;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.obvezo.util.SharedPrefsUtils;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

    private static final String TAG = "LeDiscoveryUseCaseImpl";

    private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");

    private List<DiscoverySession> services;

    private DiscoveryEngine.StatusCallback listener;

    private AuthInfo connectRequest;

    private ConnectManager connectionManager;

    private final AtomicBoolean started = new AtomicBoolean(false);

    private boolean createGoAsClient;

    private int goIntent = -1;

    private Map<String, RequestMessage> pendingRequests = new HashMap<>();

    private final BluetoothGattApi gatt;

    private class AuthTimeoutTask implements Runnable {
        private String deviceId;
        private String serviceId;

        public AuthTimeoutTask(String dd, String sd) {
            deviceId = dd;
            serviceId = sd;
        }

        @Override
        public void run() {
            ConnLog.info(TAG, "ble Local auth time out: sd=" + serviceId
                    + ", dd=" + deviceId + ", this=" + this);
            notifyAuthFailure(deviceId, serviceId, 2, null);
        }
    }

    private void handleResponseMessage2(String data) {
        try {
            createGoAsClient = false;
            JSONObject response = new JSONObject(data);
            String responseString = response.getString("response");
            String dd = response.getString("device_id");
            String sd = response.getString("service_id");
            String dm = response.getString("device_name");
            String headImageURL = response.optString("avatar_url", null);
            String remoteNodeId = response.optString("cipher_node_id", null);
            String remoteKeyAgreementParams = response.optString("key_agreement_params", null);
            String remoteDeviceSessionId = response.optString("key_cipher_session_id");
            boolean remoteReadyForSC = response.optBoolean("is_ready_for_sc", false);
            String remoteCipherSessionUD = response.optString("key_cipher_session_uuid", null);
            String remoteOpenId = response.optString("self_open_id");
            String localOpenId = OpenIdUtils.getOpenId();

            int remoteConnVersion = response.optInt("connection_version", 1);
            createGoAsClient = response.getBoolean("create_go_as_client");
            RequestMessage requestMessageNow = pendingRequests.get(sd);
            ConnLog.info(TAG, "client received response:" + responseString);
            ConnLog.info(TAG, "client received cipher node id:" + remoteNodeId
                + ", remoteKeyAgreementParams:" + remoteKeyAgreementParams);
            ConnLog.info(TAG, "client get remote cipher session UD:" + remoteCipherSessionUD + ", remoteDeviceSessionId:"
                + remoteDeviceSessionId +", remoteReadyForSC:" + remoteReadyForSC + ", remoteConnVersion:" + remoteConnVersion);
            ConnLog.info(TAG, "requestMessage:" + requestMessageNow);

            ConnectionSession session = connectionManager.openSession(dd, sd);
            ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, dd);
            ConnLog.info(TAG, "session:" + session + ", deviceInfo:" + connectedDeviceInfo);
            if (session == null) {
                return;
            }
            if (TextUtils.equals("cipher_not_ready", responseString)) {
                ConnLog.warn(TAG, "remote cipher node is not ready");
                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(223);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "ConnectCallback is not null and call onConntionResult, connectResult:" + JsonUtils.toJson(connectionResult));
                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "call onConntionResult end.");
                }
                if (listener != null) {
                    listener.onConnectionFailed(223);
                }
                return;
            }

            if (TextUtils.equals("get_device_session_failed", responseString)) {
                ConnLog.warn(TAG, "remote get device session failed.");
                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(227);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "remote get device session failed, call onConntionResult start , connectResult:" + JsonUtils.toJson(connectionResult));
                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "remote get device session failed, call onConntionResult end");
                }
                if (listener != null) {
                    listener.onConnectionFailed(227);
                }
                return;
            }

            ConnLog.info(TAG, "createGoAsClient:" + createGoAsClient + ", dataAmount:" + session.getDataAmount());

            if (createGoAsClient && 1 == session.getDataAmount()) {
                listener.onCreateGroup(dd, goIntent);
            }

            session.setRemoteNodeId(remoteNodeId);
            final boolean remoteServerVersionLowerThan1022 = TextUtils.isEmpty(remoteCipherSessionUD);
            if (4 <= remoteConnVersion
                    && TextUtils.equals("key_sec_already_done", responseString)) {
                ConnLog.info(TAG, "sec already done, gatt client skip the rest of sec process");
                skipSecProcess(session, localOpenId, remoteOpenId, headImageURL);
                return;
            }

            // "remoteCipherSessionUD" is empty when remote version lower than 1.0.2.22
            ConnLog.info(TAG, "remotServerVersionLowerThan1_0_2_22:" + remoteServerVersionLowerThan1022);
            session.setEncrypted(remoteServerVersionLowerThan1022);

            if (remoteConnVersion == 0 && !remoteServerVersionLowerThan1022) {
                ConnLog.info(TAG, "remote server is between 1.0.2.22 and 1.0.2.24");
                session.setSecureChannel(true);
            }

            // set remote cipher connection version
            session.setSwitchLayerCount(remoteConnVersion);
            boolean isLocalCipherSessionExist = session.hasRemoteSession();
            String localCipherSessionUUID = session.getCipherSessionId();
            ConnLog.info(TAG, "client isLocalCipherSessionExist:" + isLocalCipherSessionExist +
                    ", localCipherSessionUuid:" + localCipherSessionUUID);

            session.setRemoteDeviceName(dm);
            String keyAgreementParams = null;
            boolean keyAgreementDone = false;
            boolean isReadyForSC = false;
            String localDeviceSessionID = null;
            boolean skipRestSecProcess = false;

            if (session.getCipherNode() != null) {
                ConnLog.info(TAG, "cipher node is not null");
                CipherSession cipherSession = null;
                try {
                    ConnLog.info(TAG, "remoteCipherSessionUD:" + remoteCipherSessionUD +
                            ", localCipherSessionUD:" + localCipherSessionUUID);
                    cipherSession = session.generateCipherSession(remoteNodeId, remoteCipherSessionUD,false);
                    ConnLog.info(TAG, "after generateCipherSession, cipherSession:" + cipherSession);
                } catch (Exception e) {
                    ConnLog.error(TAG, "client getCipherSession failed:" + e.toString());
                    CipherExceptionManager.getInstance().resetGetDevSessionException();
                    ConnLog.warn(TAG, "do key agreement success.");
                    String cipherRequest = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                            App.getInstance().getDeviceId_2(),requestMessageNow, null, null,
                            false, "get_device_session_failed"));
                    gatt.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                    cipherRequest.getBytes(StandardCharsets.UTF_8))
                            .b(() -> ConnLog.info(TAG, "client send get device session failure completed."),
                                    error -> {
                                ConnLog.error(TAG, "client send get device session failure error:" + error.toString());
                                disconnectDevice(sd, dd);
                            });
                    try {
                        ConnectionResult connectionResult = new ConnectionResult(226);
                        connectionResult.setDeviceId(dd);
                        connectionResult.setServiceId(sd);
                        String connectResult = JsonUtils.toJson(connectionResult);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult start:" + connectResult);
                        session.getConnectCallback().onConnectionResult(dd, connectResult);
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult end");
                    } catch (NullPointerException | RemoteException e2) {
                        ConnLog.info(TAG, "client get device session failed, call onConnectionResult error:" + e2.toString());
                    }

                    return;
                }

                ConnLog.info(TAG, "cipher session:" + cipherSession);
                if (cipherSession != null) {
                    final boolean isSessionUsable = cipherSession.isSessionUsable();
                    String localSessionID = cipherSession.getCipherId();
                    long nextDoKeyAgreementTime = SharedPrefsUtils.getDoKeyAgreementTime(App.getInstance(), localSessionID);
                    ConnLog.info(TAG, "client nextDoKeyAgreementTime:" + nextDoKeyAgreementTime +
                            ", current:"+ System.currentTimeMillis());
                    boolean shouldDoKeyAgreement = System.currentTimeMillis() > nextDoKeyAgreementTime;

                    if (session.isEncrypted()) {
                        ConnLog.info(TAG, "remote server version is lower than 1.0.22");
                        boolean hasBleDiffConnection  = connectionManager.matchesSession(0, dd, sd);
                        boolean hasWlanDiffConnection  = connectionManager.matchesSession(1, dd, sd);
                        ConnLog.info(TAG, "hasBleDiffConnection:" + hasBleDiffConnection +
                                ", hasWlanDiffConnection:" + hasWlanDiffConnection);
                        if (hasBleDiffConnection || hasWlanDiffConnection) {
                            keyAgreementDone = true;
                            ConnLog.info("LeDiscoveryUseCaseImpl", "client no need to getKeyParams1");
                        } else {
                            keyAgreementParams = session.getCipherKeyInfo();
                            try {
                                keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                            } catch (Exception e) {
                                ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                                CipherExceptionManager.getInstance().resetDoAgreementException();
                                keyAgreementDone = false;
                            }
                        }
                    } else if(session.isSecureChannel()) {
                        ConnLog.info(TAG, "remote server version is 1.0.2.22 or 1.0.2.24");
                        keyAgreementParams  = session.getCipherKeyInfo();
                        try {
                            keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                        } catch (Exception e) {
                            ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                            CipherExceptionManager.getInstance().resetDoAgreementException();
                            keyAgreementDone = false;
                        }
                    } else if ((!isSessionUsable && remoteReadyForSC) ||
                            (shouldDoKeyAgreement && remoteReadyForSC) ) {
                        ConnLog.info(TAG, "We have to resend request message");
                        session.removeCipherSession();
                        requestMessageNow.setForceUpdateCipher(true);

                        String cipherRequest = JsonUtils.toJson(requestMessageNow);
                        gatt.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                        cipherRequest.getBytes(StandardCharsets.UTF_8))
                                .b(() -> ConnLog.info(TAG, "resend request message succeed"),
                                        e -> ConnLog.error(TAG, "resend request message fail:" + e.toString()));
                        return;

                    } else {
                        if(!shouldDoKeyAgreement && isSessionUsable
                                && remoteReadyForSC
                                && localSessionID != null
                                && TextUtils.equals(remoteDeviceSessionId, localSessionID)) {
                            ConnLog.info(TAG, "no need to getKeyParams");
                            keyAgreementDone = true;
                            ConnLog.info("LeDiscoveryUseCaseImpl", "remoteConnVersion:" + remoteConnVersion);
                            skipRestSecProcess = remoteConnVersion >= 4;
                        }
                        else {
                            ConnLog.info(TAG, "we should getKeyParams");
                            keyAgreementParams  = session.getCipherKeyInfo();
                            try {
                                keyAgreementDone = session.performKeyAgreement(remoteKeyAgreementParams);
                            } catch (Exception e) {
                                ConnLog.error(TAG, "client doKeyAgreement failed:" + e.toString());
                                CipherExceptionManager.getInstance().resetDoAgreementException();
                                keyAgreementDone = false;
                            }
                        }
                    }

                    isReadyForSC = cipherSession.isSessionUsable();
                    localDeviceSessionID = cipherSession.getCipherId();
                }
            }

            ConnLog.info(TAG, "client getKeyAgreementParams:" + keyAgreementParams + ", keyAgreementDone:" + keyAgreementDone);
            ConnLog.info(TAG, "localDeviceSessionD:" + localDeviceSessionID + ", localReadyForSC:" + isReadyForSC);

            if (!keyAgreementDone) {
                ConnLog.warn(TAG, "do key agreement failed.");
                String cipherRequest = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                        App.getInstance().getDeviceId_2(),requestMessageNow, null, null,
                        false, "key_agreement_failed"));
                gatt.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                cipherRequest.getBytes(StandardCharsets.UTF_8))
                        .b(() -> {
                            ConnLog.info(TAG, "client send cipherRequest success.");
                            disconnectDevice(sd, dd);
                        }, e -> {
                            ConnLog.error(TAG, "client send cipherRequest failed:" + e.toString());
                            disconnectDevice(sd, dd);
                        });

                if (session.getConnectCallback() != null) {
                    ConnectionResult connectionResult = new ConnectionResult(224);
                    connectionResult.setServiceId(sd);
                    connectionResult.setDeviceId(dd);
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult, connectResult:" + JsonUtils.toJson(connectionResult));

                    session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(connectionResult));
                    ConnLog.info(TAG, "client do key agreement failed and call onConntionResult");
                }

                return;
            }

            ConnLog.info(TAG, "client do key agreement success. skipRestSecProcess:" + skipRestSecProcess);

            if (skipRestSecProcess) {
                String cipherRequest = JsonUtils.toJson(MessageUtils.generateSkipSecMessage(
                        App.getInstance().getDeviceId_2(), requestMessageNow, null, null,
                        isReadyForSC, "success"));
                gatt.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                                cipherRequest.getBytes(StandardCharsets.UTF_8))
                        .b(() -> {
                            ConnLog.info(TAG, "client send skip sec process message success.");
                        }, e -> {
                            ConnLog.error(TAG, "client send skip sec process message failed:" + e.toString());
                            disconnectDevice(sd, dd);
                        });

                ConnLog.info(TAG, "gatt client postTimeOutTask");
                scheduleAuthTimeout(dd, sd, session.getConnectOptions().getTimeout());

                connectRequest.setRemoteAvatarUrl(headImageURL);
                boolean openIdMatched = false;
                if(!TextUtils.isEmpty(remoteOpenId) && !TextUtils.isEmpty(localOpenId) && remoteOpenId.equals(localOpenId)) {
                    openIdMatched = true;
                }
                connectRequest.setSameOpenId(openIdMatched);
                if (App.getInstance().getCapabilityHelper().hasCapability(session.getDeviceId())) {
                    connectRequest.setSameOpenId(App.getInstance().getCapabilityHelper().getCapability(session.getDeviceId()).isSameOpenId());
                    ConnLog.error(TAG,"handleResponseMessage setSameOpenId:"
                            + App.getInstance().getCapabilityHelper().getCapability(session.getDeviceId()).isSameOpenId());
                }
                try {
                    ConnLog.info(TAG, "client call onConnectionRequest start:" + JsonUtils.toJson(connectRequest));
                    session.getConnectCallback().onConnectionRequest(dd, JsonUtils.toJson(connectRequest));
                    ConnLog.info(TAG, "client call onConnectionRequest end");
                } catch (RemoteException | NullPointerException e) {
                    ConnLog.error(TAG, "client call onConnectionRequest error:" + e.toString());
                }

                if (session.getConnectionState() == 1) {
                    session.setConnectionState(2);
                }

                return;
            }

            String cipherResponse = JsonUtils.toJson(MessageUtils.generateCipherRequestMessage(
                    App.getInstance().getDeviceId_2(), requestMessageNow, keyAgreementParams, localDeviceSessionID,
                    isReadyForSC, "success"));
            gatt.writeCharacteristic(connectedDeviceInfo.getGatt(), CLIENT_WRITE_UUID,
                            cipherResponse.getBytes(StandardCharsets.UTF_8))
                    .b(() -> {
                        ConnLog.info(TAG, "client send cipherResponse success.");
                    }, e -> {
                        ConnLog.error(TAG, "client send cipherResponse failed:" + e.toString());
                        disconnectDevice(sd, dd);
                    });

        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseMessage:" + e.toString());
        }
    }

}
