package com.vivo.connbase.ble.discovery;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.RemoteException;
import com.vivo.connbase.App;
import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.connbase.ble.AdvertiseController;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import app.obvezo.ConnLog;
import com.vivo.obvezo.connect.CheckSessionResult;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.connbase.event.MarkerEvent;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.wifi.utils.WifiConfigParser;
import com.vivo.connbase.wifi.utils.WifiUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BLE discovery engine. Among other things it handles layer switch, Wi-Fi disable,
 * disconnect and fake disconnect messages.
 */
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {
    private static final String TAG = "LeDiscoveryUseCaseImpl";

    private static final UUID SERVICE_UUID =
            UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
    private static final UUID CHARACTERISTIC_UUID =
            UUID.fromString("bda65297-d43b-4e22-b424-012345678901");

    private final AtomicBoolean disconnectHandled = new AtomicBoolean(false);
    private Handler handler;
    private final AdvertiseController advertiseController;
    private final RxGattService gattServer;
    private final BluetoothGattApi gattApi;
    private DiscoveryEngine.StatusCallback statusCallback;
    private final Context context;
    private ConnectManager connectManager;
    private Map<String, byte[]> dataMap = new HashMap<String, byte[]>();
    private Disposable timer;

    private void handleLayerSwitchMessage(String json, String iden) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String ss = jsonObject.getString("ssid");
            String psk = jsonObject.getString("psk");
            int freq = jsonObject.getInt("frequency");
            String sd = jsonObject.getString("service_id");
            boolean needSwitchWiFi = jsonObject.getBoolean("switch_wifi");
            if (needSwitchWiFi) {
                WifiConfiguration wifiConfiguration = WifiConfigParser.parseWifiConfiguration(json);
                if (wifiConfiguration != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WifiUtils.addWifiNetwork((WifiManager)context.getSystemService(Context.WIFI_SERVICE), wifiConfiguration);
                        }
                    }, 4000L);
                }
            }

            ConnectionSession cs = connectManager.getSession(iden, sd);
            ConnLog.info(TAG, "session is null:" + (cs == null));
            if (cs != null) {
                connectManager.markLayerSwitching(iden, sd);
                cs.getLayerSwitcher().switchToWifi(ss, psk, freq);
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleLayerSwitchMessage:" + e.toString());
        }
    }

    private void handleRemoteWifiDisableMessage(String msg) {
        ConnLog.info(TAG, "handleRemoteWifiDisableMessage");
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sd = jsonObject.getString("service_id");
            String dd = jsonObject.getString("device_id");
            ConnLog.info(TAG, "sd=" + sd + ", dd=" + dd);

            if (connectManager.hasSession(dd, sd)) {
                ConnLog.info(TAG, "session exist.");
                ConnectionSession session = connectManager.getSession(dd, sd);
                ConnLog.info(TAG, "session.getConnectCallback() is null:" + (session.getConnectCallback() == null));
                if (session.getConnectCallback() != null) {
                    ConnLog.info(TAG, "connection state=" + session.getConnectionState());
                    if (8 == session.getConnectionState()) {
                        ConnectionStatus status = new ConnectionStatus();
                        status.setErrorCode(219);
                        status.setErrorType(1);
                        status.setDeviceId(dd);
                        status.setServiceId(sd);
                        try {
                            String transferResult = JsonUtils.toJson(status);
                            session.getConnectCallback().onTransferLayerSwitched(dd, transferResult);
                            ConnLog.info(TAG, "onTransferLayerSwitched called.");
                        } catch (RemoteException | NullPointerException e) {
                            ConnLog.error(TAG, "onTransferLayerSwitched error:" + e.toString());
                        }
                    } else {
                        ConnectionResult result = new ConnectionResult(219);
                        result.setDeviceId(dd);
                        result.setServiceId(sd);
                        try {
                            session.getConnectCallback().onConnectionResult(dd, JsonUtils.toJson(result));
                            ConnLog.info(TAG, "onConnectionResult called.");
                        } catch (RemoteException | NullPointerException e) {
                            ConnLog.error(TAG, "onConnectionResult error:" + e.toString());
                        }
                        if (this.statusCallback != null) {
                            this.statusCallback.onStatusChanged(result.getErrorCode());
                        }
                    }

                }
            }
        } catch (JSONException e) {
            ConnLog.error(TAG, "handleRemoteWifiDisableMessage error:" + e.toString());
        }
    }

    private void handleDisconnect(String dd, String sd) {
        ConnLog.info(TAG, "handlerDisconnect,dd:" + dd + ", sd:" + sd);
        ConnectionSession session = connectManager.getSession(dd, sd);
        ConnLog.info(TAG, "connectionSession:" + session);
        if (session != null) {
            ConnectedDeviceInfo deviceInfo = connectManager.getConnectedDevice(0, dd);
            ConnLog.info(TAG, "deviceInfo:" + deviceInfo);
            if (deviceInfo != null) {
                if (deviceInfo.getGatt() != null) {
                    ConnLog.info(TAG, "gatt client disconnect start");
                    gattApi.disconnect(deviceInfo.getGatt())
                            .b(() -> ConnLog.info(TAG, "gatt client disconnect success"), e -> ConnLog.info(TAG, "gatt client disconnect error:" + e.toString()));
                }

                if (deviceInfo.getDevice() != null) {
                    ConnLog.info(TAG, "gatt server handlerDisconnect start");
                    gattServer.sendNotification(deviceInfo.getDevice(), SERVICE_UUID, CHARACTERISTIC_UUID,
                            MessageUtils.buildDisconnectMessage(sd, App.getInstance().getDeviceId_2()).toString().getBytes(StandardCharsets.UTF_8))
                            .b(() -> ConnLog.info(TAG, "gatt server send disconnectMessage success"),
                                    e -> ConnLog.error(TAG, "gatt server send disconnectMessage error:" + e.toString()));
                }
            }
            if (connectManager.isConnectedState(session.getConnectionState())) {
                try {
                    ConnLog.info(TAG, "asServer:" + session.isAsServer() + ", connectionCallback="
                            + connectManager.getServerCallback(sd));
                    if (session.isAsServer()  && connectManager.getServerCallback(sd) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectManager.getServerCallback(sd).onDisconnect(dd, sd, 0);
                    } else if (session.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        session.getConnectCallback().onDisconnect(dd, sd, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerDisconnect:" + e.getMessage());
                }
            }
            connectManager.removeSession(0, dd, sd, session.isAsServer());
        }
        ConnLog.info(TAG, "disconnect end and post StopGattServerEvent");
        disconnectHandled.set(true);
        EventBus.getDefault().post(new MarkerEvent());
    }

    private void handleResponseConnectionState(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String dd = jsonObject.getString("device_id");
            String sd = jsonObject.getString("service_id");
            boolean p2pConnectWithSpec = jsonObject.getBoolean("p2p_connect_specific");
            boolean p2pConnectWithOthers = jsonObject.getBoolean("p2p_connect_other");
            ConnLog.info(TAG, " remotedd=" + dd +
                    ", sd=" + sd + "p2pConnectWithSpec=" + p2pConnectWithSpec +
                    ", p2pConnectWithOthers=" + p2pConnectWithOthers);
            int p2pChannelState = -1;
            // 1 only when the remote's P2P is connected to other devices but not to the requested one
            if (!p2pConnectWithSpec && p2pConnectWithOthers) {
                p2pChannelState = 1;
            }
            ConnLog.info(TAG, "p2pChannelState=" + p2pChannelState);
            CheckSessionResult checkSessionResult = new CheckSessionResult.CheckSessionResultBuilder()
                    .setLocalDeviceId(App.getInstance().getDeviceId_2())
                    .setRemoteDeviceId(dd)
                    .setServiceId(sd)
                    .setP2pChannelState(p2pChannelState)
                    .build();
            ICheckSessionCallback sessionCallback = connectManager.getCheckSessionCallback(sd);
            if (sessionCallback != null) {
                ConnLog.info(TAG, "callback is not null for " + checkSessionResult.getServiceId());
                sessionCallback.onSessionChecked(dd, JsonUtils.toJson(checkSessionResult));
            }
        } catch (JSONException | RemoteException e) {
            ConnLog.error(TAG, "handleResponseConnectionState error:" + e.toString());
        }
    }

    private void handleFakeDisconnect(String dd, String sd) {
        ConnLog.info(TAG, "handlerFakeDisconnect,dd:" + dd + ", sd:" + sd);
        ConnectionSession session = connectManager.getSession(dd, sd);
        ConnLog.info(TAG, "connectionSession is null:" + (session == null));
        if (session != null) {
            ConnLog.info(TAG, "connectionSession.getConnectionState():" + session.getConnectionState());
            if (connectManager.isConnectedState(session.getConnectionState())) {
                try {
                    ConnLog.info(TAG, "isAsServer:" + session.isAsServer() + ", connectionCallback:"
                            + connectManager.getServerCallback(sd));
                    if (session.isAsServer()  && connectManager.getServerCallback(sd) != null) {
                        ConnLog.info(TAG, "call onDisconnect for server");
                        connectManager.getServerCallback(sd).onDisconnect(dd, sd, 0);
                    } else if (session.getConnectCallback() != null) {
                        ConnLog.info(TAG, "call onDisconnect for client");
                        session.getConnectCallback().onDisconnect(dd, sd, 0);
                    }
                } catch (RemoteException e) {
                    ConnLog.error(TAG, "handlerFakeDisconnect:" + e.getMessage());
                }
            }
            connectManager.clearSession(dd, sd);
        }
    }

}
