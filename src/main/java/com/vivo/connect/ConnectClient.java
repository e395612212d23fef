/*
 * Declares the connection API that ConnectBase.getConnectionClient returns, backed there by
 * ConnectClientImpl. Most calls return a Task or SimpleTask and report later events through the
 * callback object passed in, such as ConnectionCallback for connect and advertising, ScanCallback
 * for scanning and PayloadCallback for incoming data. Several calls come in two forms: a
 * deprecated one keyed by local and remote identifier strings, and a current one taking
 * ConnectOptions or CommonOptions. Observer setters and the two device-list getters return plain
 * values, so they answer synchronously.
 */
package com.vivo.connect;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Bundle;

import com.vivo.obvezo.IBrDeviceObserver;
import com.vivo.obvezo.ICloudDeviceObserver;
import com.vivo.obvezo.connectcenter.bean.BrDeviceInfo;
import com.vivo.obvezo.connectcenter.bean.CloudDeviceInfo;
import com.vivo.connect.discovery.AdvertiseOptions;
import com.vivo.connect.discovery.ScanCallback;
import com.vivo.connect.discovery.ScanOptions;
import com.vivo.connect.parames.CommonOptions;
import com.vivo.connect.tasks.SimpleTask;
import com.vivo.connect.tasks.Task;
import com.vivo.connect.transfer.DataAmount;
import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadCallback;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.webview.AbsWebView;

import java.util.List;

/**
 * 连接SDK核心接口
 */
public abstract class ConnectClient {
    //连接SDK支持的payload大小
    public static final int MAX_BYTES_LENGTH_PERMIT_BLE = 5 * 1024;//ble通信 最大承载5k数据
    /**
     * Same as the BLE limit above: 5 * 1024 = 5120 bytes each.
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_P2P = 5 * 1024;//p2p通信 隧道最大承载5k数据

    public abstract int getConnectBaseVersion();

    /**
     * notify useble connect
     * @param useBle 是否用蓝牙
     */
    public abstract SimpleTask<Void> notifyUseBleConnect(@NonNull boolean useBle);

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 获取连接SDK所需权限检测
     *
     * @return 结果
     */
    public abstract Task<Boolean> checkAppAuthorization();

    /**
     * 弹出权限申请窗口
     *
     * @return 结果
     */
    public abstract Task<Boolean> openAuthorization(@NonNull CheckAuthorizationCallback callback);

    /**
     * 获取设备ID
     *
     * @return 结果
     */
    public abstract Task<String> getDeviceId();

    /**
     * 获取连接账户的手机昵称和头像url
     *
     * @return 结果
     */
    public abstract Task<String> getNickNameAvatarUrl();

    /**
     * 设置账户更新回调
     *
     * @param accountsUpdateCallback 账户更新回调
     */
    public abstract void setAccountsUpdateCallback(@NonNull AccountsUpdateCallback accountsUpdateCallback);


    /**
     * 验证账户登录状态
     *
     * @return 账户登录状态
     */
    public abstract Task<Boolean> isAccountLogin();

    /**
     * Pairs with openPrivacy below; both take a privacyType and a CheckPrivacyCallback.
     */
    public abstract Task<Boolean> checkPrivacy(int privacyType, @NonNull CheckPrivacyCallback callback);

    /**
     * 弹出用户隐私协议页面
     *
     * @return 结果
     */
    public abstract Task<Boolean> openPrivacy(int privacyType, @NonNull CheckPrivacyCallback callback);


    /**
     * Registers the PayloadCallback for a single endpoint id; acceptConnection also receives a
     * PayloadCallback.
     */
    public abstract Task<Void> setPayloadCallback(@NonNull String enpointId,
                                                  @NonNull PayloadCallback Callback);

    /**
     * Build the options with ConnectOptions.Builder, whose defaults include a data amount of 1 and
     * an accept timeout of 30000.
     */
    public abstract Task<Void> connect(@NonNull String localIdentifier, @NonNull String localClientId, @NonNull ConnectOptions connectOptions, @NonNull ConnectionCallback callback);

    /**
     * Deprecated in favour of the overload below that takes ConnectOptions.
     */
    @Deprecated
    public abstract Task<Void> setConnectionCallback(@NonNull String localIdentifier,
                                                     @NonNull ConnectionCallback connectionCallback);

    public abstract Task<Void> setConnectionCallback(@NonNull ConnectOptions connectOptions, @NonNull ConnectionCallback connectionCallback);

    /**
     * Deprecated; the overload taking CommonOptions replaces it.
     */
    @Deprecated
    public abstract Task<Void> disconnect(@NonNull String localIdentifier, @NonNull String remoteIdentifier);

    public abstract Task<Void> disconnect(@NonNull CommonOptions options);

    public abstract Task<Void> switchTransferLayer(@NonNull String localIdentifier,
                                                   @NonNull String remoteIdentifier, @DataAmount int dataAmount);


    /**
     * startScan and stopScan are both keyed by localIdentifier, the only value stopScan receives
     * to identify which scan to end.
     */
    public abstract Task<Void> startScan(@NonNull String localIdentifier, @NonNull ScanOptions scanOptions, @NonNull ScanCallback callback);


    /**
     * Connection events that follow advertising arrive on the given ConnectionCallback, the same
     * interface that connect uses.
     */
    public abstract Task<Void> startAdvertising(@NonNull String remoteIdentifier, @NonNull String localIdentifier, @NonNull AdvertiseOptions advertiseOptions, @NonNull ConnectionCallback callback);

    public abstract Task<Void> stopAdvertising(@NonNull String localIdentifier);

    public abstract Task<Void> stopScan(@NonNull String localIdentifier);

    public abstract Task<Void> sendPayload(@NonNull String localIdentifier,
                                           @NonNull String remoteIdentifier,
                                           @NonNull Payload payload, @DataAmount int dataAmount);

    /**
     * Takes only the Payload, without the local and remote identifiers that sendPayload requires.
     */
    public abstract Task<Void> sendBytesByTunnel(@NonNull Payload payload);

    public abstract Task<Void> startPageAdvertising(int pageId, String extraData);

    public abstract Task<Void> stopPageAdvertising();

    /**
     * The iBeacon pair is keyed by code; stopIBeaconAdv receives only that code.
     */
    public abstract Task<Void> startIBeaconAdv(String code, AdvertiseOptions options);

    public abstract Task<Void> stopIBeaconAdv(String code);

    public abstract Task<Void> cancelTransmit(@NonNull String remoteIdentifier, @NonNull String localIdentifier, @NonNull long payloadId);

    public abstract Task<Void> acceptConnection(@NonNull CommonOptions options, @NonNull PayloadCallback payloadCallback);

    /**
     * Deprecated string form; the CommonOptions overload above replaces it. rejectConnection has
     * the same two forms, though its string form below is not marked deprecated.
     */
    @Deprecated
    public abstract Task<Void> acceptConnection(@NonNull String localIdentifier, @NonNull String localClientId, @NonNull PayloadCallback payloadCallback);

    public abstract Task<Void> rejectConnection(@NonNull CommonOptions options);

    public abstract Task<Void> rejectConnection(@NonNull String localIdentifier, @NonNull String localClientId);

    public abstract Task<Void> checkConnectState(@NonNull String localIdentifier, @NonNull String remoteIdentifier, @NonNull CheckConnectStateCallback callback);

    /**
     * 显示账号登录提示
     */
    public abstract Task<Void> showAccountLoginPrompt(@NonNull String packageName, @NonNull AccountLoginCallback callback);

    /**
     * This setter and the observer setters return void, so registration gives no Task to wait on.
     */
    public abstract void setServiceListener(ConnectServiceListener serviceListener);

    /**
     * Registers a connection-state listener; cancellConnectionStateChange takes no argument, so it
     * has no listener to match against.
     */
    public abstract SimpleTask<Void> onConnectionStateChange(@NonNull OnConnectionStateChange listener);

    public abstract SimpleTask<Void> cancellConnectionStateChange();

    public abstract Task<Void> switchPairing(String devId, PairingCallback pairingCallback);

    /**
     * startSpecificAdvertising and stopSpecificAdvertising are matched by operationType, the only
     * value the stop call receives.
     */
    public abstract Task<Void> startSpecificAdvertising(int operationType, String devId, Bundle bundle);

    public abstract Task<Void> stopSpecificAdvertising(int operationType);

    public abstract Task<Void> switchSecConn(String devId, SecConnCallback secConnCallback);

    /**
     * The BR observer is additionally keyed by packageName, while the cloud observer is not.
     */
    public abstract void setCloudDeviceObserver(ICloudDeviceObserver observer);

    public abstract void setBrDeviceObserver(String packageName, IBrDeviceObserver observer);

    public abstract Task<Void> disconnectP2p(@NonNull CommonOptions options);

    /**
     * Deprecated; use the CommonOptions overload above.
     */
    @Deprecated
    public abstract Task<Void> disconnectP2p(@NonNull String localIdentifier, @NonNull String remoteIdentifier);

    public abstract Task<Void> dispatchInfo(@NonNull String localIdentifier, @NonNull String remoteIdentifier, @NonNull DispatchCallback dispatchCallback);

    /**
     * Advertise configs are added from an AbsWebView but removed by eventId, and looked up,
     * disabled or enabled by serviceId.
     */
    public abstract void addAdvertiseConfig(@NonNull AbsWebView absWebView);

    public abstract void removeAdvertiseConfig(@NonNull String eventId);

    public abstract Task<String> getAdvertiseConfigByServiceID(@NonNull String serviceId);

    public abstract void disableAdvertiseConfigByServiceID(@NonNull String serviceId);

    public abstract void enableAdvertiseConfigByServiceID(@NonNull String serviceId);

    /**
     * Takes the platform's BLE AdvertiseSettings, AdvertiseData and AdvertiseCallback directly;
     * stopOriginalAdvertising identifies the advertisement by serviceId only.
     */
    public abstract Task<Void> startOriginalAdvertising(@NonNull String serviceId, AdvertiseSettings advertiseSettings, AdvertiseData advertiseData, AdvertiseData scanResponse, AdvertiseCallback advertiseCallback);

    public abstract Task<Void> stopOriginalAdvertising(@NonNull String serviceId);

    public abstract Task<String> getRemoteAppVersion(@NonNull String localIdentifier, @NonNull String remoteIdentifier);

    /**
     * bind and unbind share BindCallback, and pairing and unpairing share PairingCallback; each of
     * the four takes a server string.
     */
    public abstract Task<Void> bind(String server, BindCallback cb);

    public abstract Task<Void> unbind(String server, BindCallback cb);

    public abstract Task<Void> pairing(String server, PairingCallback cb);

    public abstract Task<Void> unpairing(String server, PairingCallback cb);

    /**
     * Returns the list directly rather than a Task, so the answer is synchronous;
     * getAllConnectedBrDevice works the same way.
     */
    public abstract List<CloudDeviceInfo> getAllBoundDevice();

    public abstract Task<String> getNetWorkFrequency();

    public abstract List<BrDeviceInfo> getAllConnectedBrDevice();

    public abstract Task<String> getConnectedP2pInfo();

    public abstract Task<Void> pcconnectP2PConnected(@NonNull String busId);

    /**
     * Returns a SimpleTask rather than a Task, as notifyUseBleConnect and checkConnectInfo do.
     */
    public abstract SimpleTask<Void> P2PConflict(@NonNull P2PConflictCallback conflictCallback);


    public abstract SimpleTask<Void> checkConnectInfo(@NonNull CheckConnectInfoCallback callback);
}
