/*
 * Builds the messages that the connection layer exchanges with a peer device or a server, and
 * reads back the authorization reply. Most builders return a JSONObject holding a marker key,
 * which names the message kind, plus service_id and device_id. A put failure inside a builder is
 * logged, and the partly filled object is returned instead of thrown. A few builders return typed
 * objects instead: ConnectInfo and ConnectParams copied from a received RequestMessage, an
 * outgoing RequestMessage built from ConnectOptions, and PayloadData or protobuf TransferData for
 * payloads. Local identity values such as the open id, avatar URL and App device id are read fresh
 * on every call, because the only shared field is the log tag. parseAuthMessage reads the keys
 * that the auth and reject builders write.
 */
package com.vivo.connbase.discovery.message;

import com.vivo.obvezo.discovery.message.MessageInfo;

import com.vivo.obvezo.discovery.message.RequestMessage;

import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.obvezo.ConnLog;

import com.evmerel.account.base.BBKAccountManager;
import com.google.protobuf.ByteString;
import com.vivo.connbase.App;
import com.vivo.obvezo.ble.BluetoothUtils;
import com.vivo.obvezo.connect.ConnectInfo;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.obvezo.connect.ConnectParams;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.connbase.transfer.payload.PayloadData;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.proto.TransferData;
import com.vivo.connbase.wifi.utils.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiConfigUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only. Nothing is cached between calls, so a change to the account or device
 * identity shows up in the next message built.
 */
public class MessageUtils {
    private static final String TAG = "MessageUtils";

    /**
     * Copies the peer's request into a ConnectInfo and adds local values. The serviceId parameter
     * goes into the device id slot, while the service id slot takes request.getServiceId(). The
     * avatar URL and open id are this device's own, not the ones carried in the request. The key
     * agreement, session id, readiness flag and status come from the caller unchanged.
     */
    public static ConnectInfo generateCipherRequestMessage(String serviceId, RequestMessage request,
                                                     String keyAgreementParams, String cipherSessionId,
                                                     boolean readyForSc, String status) {
        ConnLog.info(TAG, "generateCipherRequestMessage, deviceSessionId:" + cipherSessionId
                + ", readyForSC:" + readyForSc + ", keyAgreementParams:" + keyAgreementParams);
        // Read once so the builder gets a single consistent value, even if the account changes
        // while the builder chain runs.
        String openId = OpenIdUtils.getOpenId();
        return new ConnectInfo.ConnectInfoBuilder()
                .withDeviceId(serviceId)
                .withDeviceName(request.getDeviceName())
                .withPinCode(request.getPinCode())
                .withServiceId(request.getServiceId())
                .withWakeUp(request.isWakeUp())
                .withDataAmount(request.getDataAmount())
                .withTimeOut(request.getTimeOut())
                .withTransferMode(request.getTransferMode())
                .withPackageName(request.getPackageName())
                .withAvatarUrl(OpenIdUtils.getAvatarUrl())
                .withExtraInfo(request.getConnectExtraInfo())
                .withKeyAgreementParams(keyAgreementParams)
                .withDeviceSessionId(cipherSessionId)
                .withReadyForSc(readyForSc)
                .withStatus(status)
                .withSelfOpenId(openId)
                .build();
    }


    /**
     * Builds the outgoing connection request from ConnectOptions. Service id, wake-up flag, data
     * amount, accept timeout (stored as timeOut), transfer mode, extra info and connect channel
     * all come from options. dd becomes cipherNodeId and ud becomes cipherSessionUuid.
     * secCipherSessionExist is always true here. deviceType is 1 when the PhoneUtils device check
     * returns true and 0 otherwise.
     */
    public static RequestMessage generateRequestMessage(String deviceId, String deviceName, String pinCode,
                                                        ConnectOptions options, String packageName,
                                                        String dd, String ud, int frequency,
                                                        long requestTimeMillis, int version) {
        // The same open id value is both logged and stored as selfOpenId, so the log line matches
        // what is sent.
        String openId = OpenIdUtils.getOpenId();
        ConnLog.info(TAG, "RequestMessage sod " + openId);
        ConnLog.info(TAG, "dd:" + deviceId + ", cipherUd:" + ud + ", requestTimeMillis:"
                + requestTimeMillis + ", version:" + version);
        ConnLog.info(TAG, "my nodeD:" + dd);
        return new RequestMessage.Builder()
                .deviceId(deviceId)
                .deviceName(deviceName)
                .pinCode(pinCode)
                .serviceId(options.getServiceId())
                .wakeUp(options.isNeedWakeUp())
                .dataAmount(options.getDataAmount())
                .timeOut(options.getAcceptTimeout())
                .transferMode(options.getTransferMode())
                .packageName(packageName)
                .cipherNodeId(dd)
                .avatarUrl(OpenIdUtils.getAvatarUrl())
                .connectExtraInfo(options.getExtraInfo())
                .selfOpenId(openId)
                .frequency(frequency)
                .requestChannel(options.getConnectChannel())
                .requestTimeMillis(requestTimeMillis)
                .cipherSessionUuid(ud)
                .version(version)
                .secCipherSessionExist(true)
                .deviceType(PhoneUtils.isVivoPad() ? 1 : 0)
                .build();
    }

    /**
     * Thin wrapper around PayloadData. The type argument becomes the payload id, and content is
     * handed to the builder as passed.
     */
    public static PayloadData generateDataMessage(String deviceId, String serviceId, String extraInfo,
                                              byte[] content, long type) {
        return new PayloadData.Builder()
                .withDeviceId(deviceId)
                .withServiceId(serviceId)
                .withExtraInfo(extraInfo)
                .withContent(content)
                .withPayloadId(type)
                .build();
    }

    /**
     * Builds a simulated advertisement. The declared return type is Object, but the value returned
     * is always a JSONObject. service_id and is_customized are taken from info, while the device
     * id, open id, account name, device type and BLE name are local. For example, info
     * {"service_id":"s1","is_customized":false} gives a message with service_id s1, is_customized
     * false and no customized key.
     */
    public static Object generateSimulationAdvertiseMessage(String fakeServiceId, Object info) {
        JSONObject message = new JSONObject();
        JSONObject data = null;

        try {
            // Any other type of info leaves data as null.
            if (info instanceof JSONObject) {
                data = (JSONObject) info;
            }
            message.put("simulation", "simulation");
            message.put("device_id", App.getInstance().getDeviceId_2());
            // If data is null, this line throws. The catch then returns the message with only
            // simulation and device_id set.
            message.put("service_id", data.getString("service_id"));
            message.put("fake_service_id", fakeServiceId);
            // Here the open id comes straight from the account manager instance, not from
            // OpenIdUtils as in the other builders.
            final String openId = BBKAccountManager.getInstance(App.getInstance()).getOpenid();
            message.put("self_open_id", openId);
            message.put("username", OpenIdUtils.getAccountName(true));
            message.put("device_type", PhoneUtils.isVivoPad() ? 1 : 0);
            message.put("device_name", BluetoothUtils.getBleName());

            // getBoolean throws when is_customized is missing or not boolean-like. In that case
            // the message keeps every key up to device_name but has neither is_customized nor
            // customized.
            boolean isCustomized = data.getBoolean("is_customized");
            message.put("is_customized", isCustomized);
            if (isCustomized) {
                // The customized value is copied as whatever object info holds, so a nested
                // JSONObject stays nested.
                message.put("customized", data.get("customized"));
            }
            ConnLog.info(TAG, "generateSimulationAdvertise:" + message.toString());
        } catch (Exception e) {
            ConnLog.error(TAG, "generateSimulationAdvertise error:" + e.toString());
        }
        return message;
    }


    /**
     * A single-key message. The socket string is passed through untouched.
     */
    public static JSONObject generateSocketMessage(String socket) {
        JSONObject message = new JSONObject();
        try {
            message.put("socket", socket);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }


    /**
     * Carries the p2p state and frequency for a layer switch. It has no device id, so the receiver
     * must know the sender from context.
     */
    public static JSONObject generateSwitchLayerMessage(String serviceId, int frequency, int p2pState) {
        JSONObject message = new JSONObject();
        try {
            message.put("p2pState", p2pState);
            message.put("frequency", frequency);
            message.put("service_id", serviceId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateSwitchLayerMessage:" + e.toString());
        }
        return message;
    }


    /**
     * Wraps an already-built cipher string together with this device's id and avatar URL. Unlike
     * the other builders, failures here are logged at info level.
     */
    public static JSONObject generateCipherMessageToServer(String serviceId, String cipherMessage) {
        JSONObject message = new JSONObject();
        try {
            message.put("cipherMessage", cipherMessage);
            message.put("service_id", serviceId);
            message.put("device_id", App.getInstance().getDeviceId_2());
            message.put("avatar_url", OpenIdUtils.getAvatarUrl());
        } catch (JSONException e) {
            ConnLog.info(TAG, "generateCipherMessage2Server error:" + e.toString());
        }
        return message;
    }

    /**
     * Reports the result of a layer switch as an int result code under "switch", for the given
     * peer device id.
     */
    public static JSONObject generateNotifySwitchLayerMessage(String serviceId, String deviceId,
                                                              @ResultCodeAnnotation int switchResultCode) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("switch", switchResultCode);
            obj.put("service_id", serviceId);
            obj.put("device_id", deviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateNotifySwitchLayerMessage error:" + e.toString());
        }
        return obj;
    }

    /**
     * The basic auth reply: status, the ids and the local open id. It carries no error code and no
     * is_sameopen_id, so parseAuthMessage leaves those fields of MessageInfo untouched.
     */
    public static JSONObject generateAuthMessage(String serviceId, String deviceId, String status) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("service_id", serviceId);
            message.put("device_id", deviceId);
            final String openId = OpenIdUtils.getOpenId();
            message.put("self_open_id", openId);
            ConnLog.info(TAG, "generateAuthMessage:selfOpenId0 =" + openId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateRejectMessage:" + e.toString());
        }
        return message;
    }


    /**
     * Layer-switch message that always carries the ssid, psk, frequency, p2p state and the local
     * device id.
     */
    public static JSONObject generateSwitchLayerWifiMessage(String serviceId, String ssid, String psk, int frequency,
                                                            int p2pState, boolean isSwitchWifi,
                                                            @Nullable WifiConfiguration wifiConfig) {
        JSONObject message = new JSONObject();
        try {
            message.put("ssid", ssid);
            message.put("psk", psk);
            message.put("frequency", frequency);
            message.put("service_id", serviceId);
            message.put("p2pState", p2pState);
            message.put("switch_wifi", isSwitchWifi);
            message.put("device_id", App.getInstance().getDeviceId_2());

            // Also share the current Wi-Fi network configuration with the peer
            if (isSwitchWifi && wifiConfig != null) {
                message.put("wifi_ssid", wifiConfig.SSID);
                message.put("wifi_psk", wifiConfig.preSharedKey);
                // The five WifiConfigUtils getters turn each allowed-set bitset from the
                // configuration into a value the peer can rebuild it from.
                message.put("key_mgmt", WifiConfigUtils.getKeyManagement(wifiConfig.allowedKeyManagement));
                message.put("proto", WifiConfigUtils.getProtocols(wifiConfig.allowedProtocols));
                message.put("auth_alg", WifiConfigUtils.getAuthAlgorithms(wifiConfig.allowedAuthAlgorithms));
                message.put("pairwise", WifiConfigUtils.getPairwiseCiphers(wifiConfig.allowedPairwiseCiphers));
                message.put("group", WifiConfigUtils.getGroupCiphers(wifiConfig.allowedGroupCiphers));
                message.put("wep_tx_keyidx", wifiConfig.wepTxKeyIndex);
                // Booleans are sent as 1 or 0 here, unlike is_ready_for_sc in the response
                // message, which stays a JSON boolean.
                message.put("hide_ssid", wifiConfig.hiddenSSID ? 1 : 0);
                // getFieldValue reads a field by name and falls back to the default given: false,
                // so 0 for require_pmf and validated_internet_access, "" for dhcp_server, and 1
                // for mac_randomization_setting. If the returned value is not a Boolean or
                // Integer, the cast throws. The catch then keeps every key put before that point.
                message.put("require_pmf", ((Boolean) WifiConfigUtils.getFieldValue(wifiConfig, WifiConfigUtils.REQUIRE_PMF, false)).booleanValue() ? 1 : 0);
                message.put("dhcp_server", WifiConfigUtils.getFieldValue(wifiConfig, WifiConfigUtils.DHCP_SERVER, ""));
                message.put("validated_internet_access", ((Boolean) WifiConfigUtils.getFieldValue(wifiConfig, WifiConfigUtils.VALIDATED_INTERNET_ACCESS, false)).booleanValue() ? 1 : 0);
                message.put("mac_randomization_setting", ((Integer) WifiConfigUtils.getFieldValue(wifiConfig, WifiConfigUtils.MAC_RANDOMIZATION_SETTING, 1)).intValue());
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "generateSwitchLayerMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Same as generateAuthMessage, with an optional error code. The error code key is written only
     * for a non-null Integer, so parseAuthMessage's level lookup fails and is skipped when it is
     * absent.
     */
    public static JSONObject generateAuthMessageWithErrorCode(String serviceId, String deviceId, String status, Integer key_rejectconnection_error_code) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("service_id", serviceId);
            message.put("device_id", deviceId);
            final String openId = OpenIdUtils.getOpenId();
            message.put("self_open_id", openId);
            ConnLog.info(TAG, "generateAuthMessage:selfOpenId1 =" + openId);

            if (null != key_rejectconnection_error_code) {
                message.put("key_rejectconnection_error_code", key_rejectconnection_error_code);
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "generateRejectMessage:" + e.toString());
        }
        return message;
    }


    /**
     * Answer to a connection request. device_name is always Build.MODEL, whatever the caller
     * holds. key_cipher_session_exist is always true. create_go_as_client carries the isServer
     * flag under that name. cipher_uuid and cipherSessionId go to separate keys,
     * key_cipher_session_uuid and key_cipher_session_id.
     */
    public static JSONObject generateResponseMessage(String serviceId, String deviceId,
                                                     String cipherNodeId, String keyAgreementParams,
                                                     String cipherSessionId, boolean readyForSc,
                                                     String cipher_uuid, String res,
                                                     int connectionVersion, boolean isServer) {
        ConnLog.info(TAG, "generateResponseMessage dd:" + deviceId + ", cipherUD:" + cipher_uuid
                + ", sessionD:" + cipherSessionId + ", readyForSC:" + readyForSc);
        JSONObject message = new JSONObject();
        try {
            message.put("response", res);
            message.put("device_id", deviceId);
            message.put("service_id", serviceId);
            message.put("device_name", Build.MODEL);
            message.put("avatar_url", OpenIdUtils.getAvatarUrl());
            message.put("cipher_node_id", cipherNodeId);
            message.put("key_agreement_params", keyAgreementParams);
            message.put("key_cipher_session_uuid", cipher_uuid);
            message.put("key_cipher_session_id", cipherSessionId);
            message.put("is_ready_for_sc", readyForSc);
            message.put("connection_version", connectionVersion);
            message.put("key_cipher_session_exist", true);
            message.put("create_go_as_client", isServer);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Auth reply that adds is_sameopen_id only on the client side (isServer false), and only when
     * the capability helper already knows the session's device. When isServer is true,
     * connectionSession is never read. When it is false and the session is null, the call throws
     * and the catch returns the four base keys.
     */
    public static JSONObject generateClientAuthMessage(String serviceId, String deviceId, String status, boolean isServer, ConnectionSession connectionSession) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("service_id", serviceId);
            message.put("device_id", deviceId);
            final String openId = OpenIdUtils.getOpenId();
            message.put("self_open_id", openId);
            ConnLog.info(TAG, "generateAuthMessage:selfOpenId2 = " + openId);
            if (!isServer) {
                if (App.getInstance().getCapabilityHelper().containsId(connectionSession.getDeviceId())) {
                    // The device is looked up again for the log line. Both lookups read the helper
                    // at that moment, so the value should match unless the helper changes in
                    // between.
                    message.put("is_sameopen_id", App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId());
                    ConnLog.info(TAG, "generateAuthMessage client :" + App.getInstance().getCapabilityHelper().getDevice(connectionSession.getDeviceId()).isSameOpenId() + "---" + connectionSession.getDeviceId());
                }
                ConnLog.info(TAG, "generateAuthMessage:");
            }
        } catch (Exception e) {
            ConnLog.error(TAG, "generateRejectMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Field-for-field the same mapping as generateCipherRequestMessage, including serviceId going
     * to the device id slot, but the result is a ConnectParams.
     */
    public static ConnectParams generateSkipSecMessage(String serviceId, RequestMessage request,
                                                       String keyAgreementParams, String cipherSessionId,
                                                       boolean readyForSc, String status) {
        ConnLog.info(TAG, "generateSkipSecMessage, deviceSessionId:" + cipherSessionId
                + ", readyForSC:" + readyForSc + ", keyAgreementParams:" + keyAgreementParams);
        String openId = OpenIdUtils.getOpenId();
        return new ConnectParams.ParamsBuilder()
                .setDeviceId(serviceId)
                .setDeviceName(request.getDeviceName())
                .setPinCode(request.getPinCode())
                .setServiceId(request.getServiceId())
                .setWakeUp(request.isWakeUp())
                .setDataAmount(request.getDataAmount())
                .setTimeOut(request.getTimeOut())
                .setTransferMode(request.getTransferMode())
                .setPackageName(request.getPackageName())
                .setAvatarUrl(OpenIdUtils.getAvatarUrl())
                .setExtraInfo(request.getConnectExtraInfo())
                .setKeyAgreementParams(keyAgreementParams)
                .setDeviceSessionId(cipherSessionId)
                .setReadyForSc(readyForSc)
                .setStatus(status)
                .setSelfOpenId(openId)
                .build();
    }

    /**
     * Protobuf form of a payload. A null extraInfo is sent as "" because generated protobuf
     * setters reject null. deviceId, serviceId and content get no such substitution, so a null
     * there throws out of this method. ByteString.copyFrom copies the array, so later changes to
     * content do not affect the message.
     */
    public static TransferData generateTransferData(String deviceId, String serviceId, String extraInfo,
                                                    byte[] content, long type) {
        return TransferData.newBuilder()
                .setDeviceId(deviceId)
                .setServiceId(serviceId)
                .setExtraInfo(extraInfo == null ? "" : extraInfo)
                .setContent(ByteString.copyFrom(content))
                .setPayloadId(type)
                .build();
    }

    /**
     * Counterpart of generateShortConnectMessage, with only the marker and the peer device id.
     */
    public static JSONObject generateDisShortConnectMessage(String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("disShortConn", "disShortConn");
            message.put("device_id", deviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateDisShortConnectMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * The marker value is the string "disconnect". Receivers can tell it apart from the fake
     * disconnect only by its key, disconn versus fakedisc.
     */
    public static JSONObject generateDisconnectMessage(String serviceId, String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("disconn", "disconnect");
            message.put("device_id", deviceId);
            message.put("service_id", serviceId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }


    /**
     * The p2pbusy key always holds 508, whatever the arguments. The caller's status travels
     * separately under p2pBusyStatus.
     */
    public static JSONObject generateP2pBusyMessage(String serviceId, String deviceId, int p2pBusyStatus) {
        JSONObject message = new JSONObject();
        try {
            message.put("p2pbusy", 508);
            message.put("device_id", deviceId);
            message.put("service_id", serviceId);
            message.put("p2pBusyStatus", p2pBusyStatus);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }


    /**
     * The service id is stored as the value of the serverConn marker, not under service_id. No
     * device id is included.
     */
    public static JSONObject generateServerConnMessage(String serviceId, String packageName, String connOpt) {
        JSONObject message = new JSONObject();
        try {
            message.put("serverConn", serviceId);
            message.put("package", packageName);
            message.put("conn_opt", connOpt);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Same keys as generateAuthMessageWithErrorCode, without the log line. The error code is put
     * before the open id, which makes no difference to a JSON object's contents.
     */
    public static JSONObject generateRejectMessageWithErrorCode(String serviceId, String deviceId, String status, Integer key_rejectconnection_error_code) {
        JSONObject message = new JSONObject();
        try {
            message.put("status", status);
            message.put("service_id", serviceId);
            message.put("device_id", deviceId);
            if (null != key_rejectconnection_error_code) {
                message.put("key_rejectconnection_error_code", key_rejectconnection_error_code);
            }
            final String openId = OpenIdUtils.getOpenId();
            message.put("self_open_id", openId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateRejectMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Uses the local App device id rather than a peer id, as do the p2p-fail, query-state,
     * set-disconnect-type and wifi-disable messages.
     */
    public static JSONObject generateDisconnectQueryConnectionMessage(String serviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("diQueryConnection", "diQueryConnection");
            message.put("device_id", App.getInstance().getDeviceId_2());
            message.put("service_id", serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateDisconnectQueryConnection error:" + e.toString());
        }
        return message;
    }

    /**
     * Marks a duplicate channel for the given peer device and service.
     */
    public static JSONObject generateDuplicateChannelMessage(String serviceId, String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("duplicateChannel", "duplicateChannel");
            message.put("device_id", deviceId);
            message.put("service_id", serviceId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateDuplicateChannelMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Tells the other side that a p2p connection failed, identified by this device's id.
     */
    public static JSONObject generateP2pConnectFailMessage(String serviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("p2pconnectFail", "p2pconnectFail");
            message.put("device_id", App.getInstance().getDeviceId_2());
            message.put("service_id", serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateP2pConnectFailMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Same shape and marker value as generateDisconnectMessage. Only the key fakedisc differs.
     */
    public static JSONObject generateFakeDisconnectMessage(String serviceId, String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("fakedisc", "disconnect");
            message.put("device_id", deviceId);
            message.put("service_id", serviceId);
        } catch (Exception e) {
            ConnLog.error(TAG, "generateResponseMessage:" + e.toString());
        }
        return message;
    }

    /**
     * Asks about connection state for a service, identified by this device's id.
     */
    public static JSONObject generateQueryConnectionStateMessage(String serviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("queryConnState", "queryConnState");
            message.put("device_id", App.getInstance().getDeviceId_2());
            message.put("service_id", serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateQueryConnectionStateMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Confirms a p2p switch to the given peer. Failures are logged under a longer name than the
     * method's.
     */
    public static JSONObject generateCallP2pSuccessMessage(String serviceId, String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("callP2pSuccess", "callP2pSuccess");
            message.put("service_id", serviceId);
            message.put("device_id", deviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateNotifyRemoteCallSwitchP2pSuccessMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Asks to set the disconnect type for a service. The local device id is put last.
     */
    public static JSONObject generateSetDisconnectTypeMessage(String serviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("setDisconnType", "setDisconnType");
            message.put("service_id", serviceId);
            message.put("device_id", App.getInstance().getDeviceId_2());
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateSetDisconnectTypeMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Opens a short connection to the given peer. It carries no service id.
     */
    public static JSONObject generateShortConnectMessage(String deviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("shortConn", "shortConn");
            message.put("device_id", deviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateShortConnectMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Tells the other side that Wi-Fi is disabled here, identified by this device's id.
     */
    public static JSONObject generateWifiDisableMessage(String serviceId) {
        JSONObject message = new JSONObject();
        try {
            message.put("wifiDisable", "wifiDisable");
            message.put("device_id", App.getInstance().getDeviceId_2());
            message.put("service_id", serviceId);
        } catch (JSONException e) {
            ConnLog.error(TAG, "generateWifiDisableMessage error:" + e.toString());
        }
        return message;
    }

    /**
     * Throws JSONException if the text is not JSON or lacks status, service_id or device_id. The
     * other keys are optional. Example:
     * {"status":"reject","service_id":"s","device_id":"d","key_rejectconnection_error_code":3}
     * gives code 1, name "s", title "d", summary "", and level 3, with enabled left as the
     * MessageInfo default.
     */
    public static MessageInfo parseAuthMessage(String message) throws JSONException {
        JSONObject json = new JSONObject(message);
        String status = json.getString("status");
        MessageInfo messageInfo = new MessageInfo();
        // Maps accept to 0, reject to 1 and timeout to 2. TextUtils.equals is null-safe and
        // case-sensitive, so any other status, such as "Accept", leaves the code at MessageInfo's
        // default.
        if (TextUtils.equals(status, "accept")) {
            messageInfo.setCode(0);
        } else if (TextUtils.equals(status, "reject")) {
            messageInfo.setCode(1);
        } else if (TextUtils.equals(status, "timeout")) {
            messageInfo.setCode(2);
        }

        String serviceId = json.getString("service_id");
        String deviceId = json.getString("device_id");
        messageInfo.setName(serviceId);
        messageInfo.setTitle(deviceId);

        try {
            // optString gives "" for a missing key, so the summary is always set before the
            // boolean lookup can fail.
            final String selfOpenid = json.optString("self_open_id");
            messageInfo.setSummary(selfOpenid);
            ConnLog.error(TAG, " parseAuthMessage selfOpenId=" + selfOpenid);
            // getBoolean throws when is_sameopen_id is absent, which is the case for every builder
            // except the client branch of generateClientAuthMessage. The catch then skips only
            // setEnabled.
            final boolean  isSameOpenid = json.getBoolean("is_sameopen_id");
            messageInfo.setEnabled(isSameOpenid);
            ConnLog.error(TAG, " parseAuthMessage is_sameopen_id=" + isSameOpenid + ",selfOpenId=" + selfOpenid);
        } catch(Exception e) {
            ConnLog.error(TAG, " parseAuthMessage is_sameod:" + e.toString());
        }

        messageInfo.setName(serviceId);
        messageInfo.setTitle(deviceId);

        try {
            // getInt also accepts a numeric string. A missing or non-numeric code throws, the
            // catch logs it, and level stays unset.
            messageInfo.setLevel(Integer.valueOf(json.getInt("key_rejectconnection_error_code")));
        } catch (Exception e) {
            ConnLog.error(TAG, "parseAuthMessageerrorCode:" + e.toString());
        }
        return messageInfo;
    }
}
