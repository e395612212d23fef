package com.vivo.connbase.ble.discovery;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import app.obvezo.ConnLog;
import com.vivo.connbase.App;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.JsonUtils;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.connbase.connect.AuthInfo;
import com.vivo.obvezo.connect.ConnectManager;
import com.vivo.obvezo.connect.ConnectOptions;
import com.vivo.connbase.connect.ConnectSessionInfo;
import com.vivo.connbase.connect.ConnectedDeviceInfo;
import com.vivo.obvezo.connect.ConnectionResult;
import com.vivo.obvezo.connect.ConnectionSession;
import com.vivo.obvezo.connect.ConnectionStatus;
import com.vivo.obvezo.discovery.message.MessageInfo;
import com.vivo.connbase.discovery.message.MessageUtils;
import com.vivo.obvezo.discovery.message.RequestMessage;
import com.vivo.connbase.ble.BluetoothGattApi;
import com.vivo.obvezo.ble.RxGattService;
import com.vivo.connbase.proto.TransferData;
import com.vivo.connbase.wifi.utils.WifiConfigUtils;
import com.vivo.connbase.wifi.utils.WifiUtils;
import io.reactivex.rxjava3.disposables.Disposable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

// BLE discovery use case: connects to remote devices over GATT, exchanges authentication and
// Wi-Fi P2P hand-off messages and handles the notifications received from the GATT server.
public class LeDiscoveryUseCaseImpl implements DiscoveryEngine {

	private static final UUID serviceUuid = UUID.fromString("2c042b0a-7f57-4c0a-afcf-1762af70257c");
	private static final UUID CLIENT_WRITE_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678900");
	private static final UUID CIPHER_CHARACTERISTIC_UUID = UUID.fromString("bda65297-d43b-4e22-b424-012345678901");
	public static final UUID SERVER_PAYLOAD_UUID = UUID.fromString("5aa977ef-aa32-4e4d-8f45-e381dc479eea");
	private final AtomicBoolean started = new AtomicBoolean(false);
	private BluetoothGatt gatt;
	AdvertiseCallback advertiseCallback;
	private Map<String, byte[]> pendingData = new HashMap<>();
	private Disposable disposable;
	private StatusCallback listener;
	private final Object lock = new Object();
	private AuthInfo connectRequest;
	private int goIntent = -1;
	private Map<String, RequestMessage> pendingRequests = new HashMap<>();
	private List<DiscoverySession> services;
	private io.reactivex.rxjava3.functions.BiConsumer<Bundle, Throwable> resultCallback;
	private ConnectManager connectionManager;
	private boolean createGoAsClient;
	private final Context context;
	private final RxGattService gattServer;
	private final BluetoothGattApi gattClient;

	private class AuthTimeoutTask implements Runnable {

		private String serviceId;
		private String deviceId;

		public AuthTimeoutTask(String dd, String sd) {
			this.deviceId = dd;
			this.serviceId = sd;
		}

		@Override
		public void run() {
			ConnLog.info("LeDiscoveryUseCaseImpl", "ble Local auth time out: sd=" + serviceId + ", dd=" + deviceId + ", this=" + this);
			notifyAuthFailure(deviceId, serviceId, 2, null);
		}
	}

	@Override
	public void connect(String deviceName, String deviceId, String connectOptions) {
		ConnLog.info("LeDiscoveryUseCaseImpl", "connect: name: " + deviceName+ ", dd: " + deviceId);
		ConnectOptions options = JsonUtils.parseConnectOptions(connectOptions);
		ConnectedDeviceInfo connectedDeviceInfo = connectionManager.getResult(0, deviceId);
		ConnectionSession connSession = connectionManager.openSession(deviceId, options.getServiceId());
		connSession.setConnectionState(1);
		ConnLog.info("LeDiscoveryUseCaseImpl", "connectedDeviceInfo:" + connectedDeviceInfo);
		if (connectedDeviceInfo != null) {
			ConnLog.warn("LeDiscoveryUseCaseImpl", "connect: ble already connected.");
			if(connectedDeviceInfo.isServer()){
				gattServer.writeCharacteristic(connectedDeviceInfo.getDevice(), serviceUuid,
						CIPHER_CHARACTERISTIC_UUID, MessageUtils.generateServerConnMessage(
								App.getInstance().getContext(), connSession.getSessionId(), connectOptions).toString().getBytes(StandardCharsets.UTF_8)
				).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).b(() -> {
					ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for request message from client.");
				}, error -> {
					ConnLog.error("LeDiscoveryUseCaseImpl", "connect: notify change error:" + error.getMessage());
					ConnectionResult result = buildErrorResult("notify change error");
					result.setDeviceId(deviceId);
					result.setServiceId(options.getServiceId());
					if (App.getInstance().getDeviceRegistry().contains(deviceId)){
						result.setDeviceName(App.getInstance().getDeviceRegistry().getDevice(deviceId).getName());
					}
					if (connSession.getConnectCallback() != null){
						connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
					}else {
						ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
					}
				});
				connectionManager.unregisterCallback(options.getServiceId(), connSession.getConnectCallback());
			}else{
				connectToDevice(deviceName, deviceId, options, connectedDeviceInfo);
			}
			return;
		}
		String address = App.getInstance().getDeviceRegistry().getAddress(deviceId);
		ConnLog.info("LeDiscoveryUseCaseImpl", "begin to connect, mac address:" + AddressMasker.maskMacAddress(address));
		gattClient.connect(context, address).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
				.b((io.reactivex.rxjava3.functions.Consumer<Map.Entry>) entry -> {
					ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, assign gatt client.");
					gatt = (BluetoothGatt) entry.getKey();
					ConnectedDeviceInfo connectedDeviceInfo2 = new ConnectedDeviceInfo();
					connectedDeviceInfo2.setGatt(gatt);
					connectedDeviceInfo2.setServer(false);
					connectedDeviceInfo2.setAddress(address);
					connectionManager.notifyResult(0, deviceId, connectedDeviceInfo2);
					disposable = gattClient.observeNotifications(gatt).b((io.reactivex.rxjava3.functions.Consumer<Bundle>) bundle -> {
						String uuid = bundle.getString("characteristic_uuid");
						if (TextUtils.equals(uuid, CIPHER_CHARACTERISTIC_UUID.toString())) {
							String gattCharValue = new String(bundle.getByteArray("characteristic_value"), StandardCharsets.UTF_8);
							// characters 2 to 6 of a message carry its sub type
							if (gattCharValue.length() < 6) {
								ConnLog.warn("LeDiscoveryUseCaseImpl", "handleMessageFromServer: message too short, length:" + gattCharValue.length());
								return;
							}
							String subType = gattCharValue.substring(2, 6);
							ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromServer:" + gattCharValue + ", sub:" + subType);
							if (TextUtils.equals(subType, "resp")) {
								String pin = UUID.randomUUID().toString().substring(0, 6);
								handleResponseMessage(gattCharValue);
							} else if (TextUtils.equals(subType, "ciph")) {
								handleCipherMessage(gattCharValue);
							} else if (TextUtils.equals(subType, "stat")) {
								MessageInfo info = MessageUtils.parseAuthMessage(gattCharValue);
								ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote:, isAccepted:" + info.getCode());
								ConnectionSession connSessionForAuth = connectionManager.openSession(info.getTitle(), info.getName());
								boolean tagOpenId = false;
								String sgTag = info.getSummary();
								String selfOpenId = OpenIdUtils.getOpenId();
								ConnLog.info("LeDiscoveryUseCaseImpl","connect tagSelfOpenId " + sgTag+ "--selfOpenId " +selfOpenId);
								if (!TextUtils.isEmpty(sgTag) && !TextUtils.isEmpty(selfOpenId)){
									tagOpenId = sgTag.equals(selfOpenId);
								}
								connSessionForAuth.setOd(tagOpenId);
								if (info.getCode() == 0) {
									synchronized (lock) {
										int currentStatusPass = connSessionForAuth.getConnectionState();
										ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote, connState:" + currentStatusPass);
										ConnectionCallback switchLayerCallback = connSessionForAuth.getSwitchLayerCallback();
										ConnLog.info("LeDiscoveryUseCaseImpl", "handleMessageFromServer, switchCallback is null："
												 + (switchLayerCallback == null));
										if (currentStatusPass == 4) {
											connSessionForAuth.setConnectionState(7);
											if (switchLayerCallback != null) {
												if (connSessionForAuth.getDataAmount() == 0){
													switchLayerCallback.onConnected(false);
												}else if(connSessionForAuth.getDataAmount() == 1){
													switchLayerCallback.setGoAsClient(createGoAsClient);
													ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient03 : " + createGoAsClient);
													connectionManager.setSessionKey(connSessionForAuth.getDeviceId(), connSessionForAuth.getServiceId());
													if(createGoAsClient){
														switchLayerCallback.createGroup(goIntent);
													}else {
														switchLayerCallback.connectGroup();
													}
												}
											}
										}else {
											//记住当前连接的状态为认证中
											connSessionForAuth.setConnectionState(5);
										}
										ConnLog.info("LeDiscoveryUseCaseImpl", "acceptConnection remote, connState:" + connSessionForAuth.getConnectionState());
									}
								} else {
									ConnectionResult result = new ConnectionResult();
									if (info.getCode() == 1) {
										removeTimeoutTask(info.getTitle(), info.getName());
										result.setStatus(204);
									} else if (info.getCode() == 2) {
										result.setStatus(209);
									}
									if (info.getLevel() != null) {
										result.setStatus(info.getLevel());
									}
									result.setDeviceId(info.getTitle());
									result.setServiceId(info.getName());
									if (App.getInstance().getDeviceRegistry().contains(info.getTitle())){
										result.setDeviceName(App.getInstance().getDeviceRegistry().getDevice(info.getTitle()).getName());
									}
									ConnLog.info("LeDiscoveryUseCaseImpl", "connSessionForAuth.getConnectCallback():" + connSessionForAuth.getConnectCallback());
									if (connSessionForAuth.getConnectCallback() != null){
										connSessionForAuth.getConnectCallback().onConnectionResult(info.getTitle(),
												JsonUtils.toJson(result));
									}
									if (listener != null) {
										listener.onConnectFailed(result.getStatus());
									}
									connectionManager.connectDevice(info.getTitle(), info.getName());
								}
							} else if (TextUtils.equals(subType, "ssid")) {
								handleLayerSwitchMessage(gattCharValue, deviceId);
							} else if (TextUtils.equals(subType, "fake")) {
								handleFakeDisconnect(gattCharValue);
							}else if (TextUtils.equals(subType, "sock")) {
								try {
									if (LeDiscoveryUseCaseImpl.this.listener != null) {
										if (createGoAsClient){
											listener.onOwnerMessage(gattCharValue, "socket");
										}else {
											listener.onClientMessage(gattCharValue, "socket");
										}
									}
								}catch (Exception e){
									ConnLog.error("LeDiscoveryUseCaseImpl", "parse socket message error:" + e.toString());
								}
							}else if (TextUtils.equals(subType, "serv")){
								handleConnMessageFromServer(gattCharValue);
							} else if (TextUtils.equals(subType, "p2pS")){
								ConnLog.info("LeDiscoveryUseCaseImpl","service creating p2p");
							} else if (TextUtils.equals(subType, "call")) {
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client get call p2p success notification");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									ConnLog.info("LeDiscoveryUseCaseImpl","sd=" + sd + ", dd=" + dd);
									ConnectionSession connSession2 = connectionManager.openSession(dd, sd);
									ConnLog.info("LeDiscoveryUseCaseImpl","session is null:"+ (connSession2 == null));
									if (connSession2 != null &&connSession2.getConnectCallback() != null){
										ConnLog.info("LeDiscoveryUseCaseImpl","gatt server call onConnectionSwitchSuccess");
										connSession2.setDataAmount(1);
										ConnectionStatus connectionStatus = new ConnectionStatus();
										connectionStatus.setStatus(0);
										connectionStatus.setDeviceId(dd);
										connectionStatus.setServiceId(sd);
										connectionStatus.setDataAmount(1);
										connSession2.getConnectCallback().onTransferLayerSwitched(dd,
												JsonUtils.toJson(connectionStatus));
									}
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								} catch (RemoteException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								}
							} else if (TextUtils.equals(subType, "setD")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client get set disconnect type message");
								setDisconnectType(gattCharValue);
							} else if (TextUtils.equals(subType, "wifi")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received remote wifi disable message");
								handleRemoteWifiDisableMessage(gattCharValue);
							} else if (TextUtils.equals(subType, "p2pc")){
								handleRemoteP2pConnectFail(gattCharValue);
							} else if (TextUtils.equals(subType, "reCo")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received response connection state message");
								handleResponseConnectionState(gattCharValue);
							}else if(TextUtils.equals(subType, "disc")){
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received disconnect message");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									disconnectDevice(sd, dd);
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl", "handleMessageFromClient disc:" + e.getMessage());
								}
							} else if (TextUtils.equals(subType, "p2pb")) {
								ConnLog.info("LeDiscoveryUseCaseImpl","gatt client received P2PBUSY message");
								try {
									JSONObject jsonObject = new JSONObject(gattCharValue);
									String sd = jsonObject.getString("service_id");
									String dd = jsonObject.getString("device_id");
									int p2pBusyStatus = jsonObject.optInt("p2pBusyStatus");
									ConnLog.info("LeDiscoveryUseCaseImpl","sd=" + sd + ", dd=" + dd);
									ConnectionSession connSession2 = connectionManager.openSession(dd, sd);
									ConnLog.info("LeDiscoveryUseCaseImpl","session is null:"+ (connSession2 == null));
									if (connSession2 != null && connSession2.getConnectCallback() != null){
										ConnLog.info("LeDiscoveryUseCaseImpl","gatt server call onConnectionSwitchSuccess");
										connSession2.setDataAmount(1);
										ConnectionStatus connectionStatus = new ConnectionStatus();
										connectionStatus.setStatus(508);
										connectionStatus.setDeviceId(dd);
										connectionStatus.setServiceId(sd);
										connSession2.getConnectCallback().onConnectionResult(dd,
												JsonUtils.toJson(connectionStatus));
										connectionManager.connectDevice(dd, sd);
									}
									if (listener != null) {
										listener.onConnectFailed(508);
									}
									if (p2pBusyStatus == 0){
										//主动断开链接
										gattClient.disconnect(connectedDeviceInfo2.getGatt())
												.b(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
														error -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error.toString()));
									}
								} catch (JSONException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								} catch (RemoteException e) {
									ConnLog.error("LeDiscoveryUseCaseImpl","gatt client parse call p2p success message error:" + e.toString());
								}
							} else if (TextUtils.equals(subType, "simu")) {
								simulateAdvertise(gattCharValue);
							}
						} else if (TextUtils.equals(uuid, SERVER_PAYLOAD_UUID.toString())){
							TransferData transferData = TransferData.parseFrom(bundle.getByteArray("characteristic_value"));
							ConnLog.info("LeDiscoveryUseCaseImpl", "received TransferData from server");
							handleTransferData(transferData);
						}
					}, (io.reactivex.rxjava3.functions.Consumer<Throwable>) error -> {
						ConnLog.error("LeDiscoveryUseCaseImpl", "connect:" + error.toString());
					});
					String credential = UUID.randomUUID().toString().substring(0, 6);
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					int frequency = WifiUtils.getCurrentWifiFrequency(wifiManager);
					ConnLog.debug("LeDiscoveryUseCaseImpl", "isCipherSessionExist:"+connSession.hasRemoteSession() + ", cipher ud:"+ connSession.getCipherSessionId());
					RequestMessage cipherMessage = MessageUtils.generateRequestMessage(App.getInstance().getContext(),
							deviceName, credential, options,
							connSession.getSessionId(),
							connSession.getCipherNodeId(), null,
							frequency, connSession.getCreateTime(), 4);
					pendingRequests.put(cipherMessage.getServiceId(), cipherMessage);
					String gattData = JsonUtils.toJson(cipherMessage);

					connectRequest = new AuthInfo();
					connectRequest.setAuthToken(credential);
					connectRequest.setDeviceName(deviceName);
					connectRequest.setIncomingConnection(false);
					connectRequest.setServiceId(options.getServiceId());
					connectRequest.setDeviceId(deviceId);
					connectRequest.setSelfOpenId(OpenIdUtils.getOpenId());
					connectRequest.setSelfAvatarUrl(OpenIdUtils.getAvatarUrl());
					connectRequest.setSelfNickName(OpenIdUtils.getNickName());
					connectRequest.setExtraInfo(options.getExtraInfo());
					gattClient.enableNotification(gatt, CIPHER_CHARACTERISTIC_UUID)
							.b(gattClient.enableNotification(gatt, SERVER_PAYLOAD_UUID))
							.b(gattClient.writeCharacteristic(gatt, CLIENT_WRITE_UUID, gattData.getBytes(StandardCharsets.UTF_8)))
							.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
							.b(() -> {
								ConnLog.info("LeDiscoveryUseCaseImpl", "Connected, wait for authentication.");
							}, error -> {
								ConnLog.error("LeDiscoveryUseCaseImpl", "Connect failed:" + error.toString());
								final ConnectionResult result = buildErrorResult(error.getMessage().trim());
								result.setDeviceId(deviceId);
								result.setServiceId(options.getServiceId());
								if (App.getInstance().getDeviceRegistry().contains(deviceId)){
									result.setDeviceName(App.getInstance().getDeviceRegistry().getDevice(deviceId).getName());
								}
								if (connSession.getConnectCallback() != null){
									connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
								}else {
									ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
								}
								handlerDisconnect(deviceId, options.getServiceId());
								if (connectedDeviceInfo != null){
									//主动断开链接
									gattClient.disconnect(connectedDeviceInfo.getGatt())
											.b(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
													error2 -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error2.toString()));
								}
							});
				}, (io.reactivex.rxjava3.functions.Consumer<Throwable>) error -> {
					ConnLog.error("LeDiscoveryUseCaseImpl", "Connect failed:" + error.toString());
					String msg = error.getMessage().trim();
					ConnLog.error("LeDiscoveryUseCaseImpl", "Connect error message:" + msg);
					ConnectionResult result = buildErrorResult(msg);
					result.setDeviceId(deviceId);
					result.setServiceId(options.getServiceId());
					if (App.getInstance().getDeviceRegistry().contains(deviceId)){
						result.setDeviceName(App.getInstance().getDeviceRegistry().getDevice(deviceId).getName());
					}
					if (connSession.getConnectCallback() != null){
						connSession.getConnectCallback().onConnectionResult(deviceId, JsonUtils.toJson(result));
					}else {
						ConnLog.error("LeDiscoveryUseCaseImpl", "getConnectCallback is null");
					}
					handlerDisconnect(deviceId, options.getServiceId());
					if (connectedDeviceInfo != null){
						//主动断开链接
						gattClient.disconnect(connectedDeviceInfo.getGatt())
								.b(() -> ConnLog.info("LeDiscoveryUseCaseImpl","disconnect success"),
										error2 -> ConnLog.info("LeDiscoveryUseCaseImpl", "disconnect error:" + error2.toString()));
					}
				});
	}

	@Override
	public void sendWifiP2pInfo(String serviceId, String deviceId, String p2pNetworkName, String p2pPassphrase, int enetryExit, int serverPort, boolean isWifiSwitch) {
		WifiConfiguration configuration = null;
		if (isWifiSwitch){
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			ConnLog.info("LeDiscoveryUseCaseImpl", "onNewLayerAvailable:" + wifiInfo.toString());
			for (WifiConfiguration wifiConfig : WifiConfigUtils.getConfiguredNetworks(wifiManager)) {
				ConnLog.info("LeDiscoveryUseCaseImpl", "onNewLayerAvailable wifiConfig:" + wifiConfig.SSID + ", psk:"
						+ (wifiConfig.preSharedKey == null ? "null" : "***"));
				if (TextUtils.equals(wifiConfig.SSID, wifiInfo.getSSID())) {
					configuration = wifiConfig;
					break;
				}
			}
		}
		String result = MessageUtils.generateSwitchLayerWifiMessage(serviceId, p2pNetworkName,
				p2pPassphrase, enetryExit, serverPort, isWifiSwitch, configuration).toString();

		ConnectSessionInfo connectSessionInfo = connectionManager.getSessionInfo();
		if (connectSessionInfo != null){
			ConnLog.info("LeDiscoveryUseCaseImpl", "createGoAsClient02 : " + createGoAsClient);
			io.reactivex.rxjava3.core.Completable completable;
			io.reactivex.rxjava3.functions.Action onComplete;
			io.reactivex.rxjava3.functions.Consumer<Throwable> onError;
			if(createGoAsClient){
				completable = gattClient.writeCharacteristic(connectionManager.getResult(0, deviceId).getGatt(), CLIENT_WRITE_UUID, result.getBytes(StandardCharsets.UTF_8));
				onComplete = () -> ConnLog.info("LeDiscoveryUseCaseImpl","gatt client send wifi p2p info success.");
				onError = error -> ConnLog.error("LeDiscoveryUseCaseImpl","gatt client send wifi p2p info error:" + error.toString());
			}else {
				completable = gattServer.writeCharacteristic(connectionManager.getResult(0, connectSessionInfo.getDeviceId()).getDevice(), serviceUuid,
						CIPHER_CHARACTERISTIC_UUID, result.getBytes(StandardCharsets.UTF_8));
				onComplete = () -> ConnLog.info("LeDiscoveryUseCaseImpl","gatt server send wifi p2p info success.");
				onError = error -> ConnLog.error("LeDiscoveryUseCaseImpl","gatt server send wifi p2p info error:" + error.toString());
			}
			completable.b(onComplete, onError);
		}
	}

}
