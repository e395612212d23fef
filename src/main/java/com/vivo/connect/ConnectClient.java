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
import com.vivo.handoff.core.annotation.NonNull2;
import com.vivo.handoff.core.webview.AbsWebView;

import java.util.List;

/**
 * 连接SDK核心接口
 */
public abstract class ConnectClient {
    //连接SDK支持的payload大小
    public static final int MAX_BYTES_LENGTH_PERMIT_BLE = 5 * 1024;//ble通信 最大承载5k数据
    /**
     * Both limits are 5 * 1024 = 5120 bytes.
     */
    public static final int MAX_BYTES_LENGTH_PERMIT_P2P = 5 * 1024;//p2p通信 隧道最大承载5k数据

    public abstract int getConnectBaseVersion();

    /**
     * notify useble connect
     * @param useBle 是否用蓝牙
     */
    public abstract SimpleTask<Void> notifyUseBleConnect(@NonNull2 boolean useBle);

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
    public abstract Task<Boolean> openAuthorization(@NonNull2 CheckAuthorizationCallback callback);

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
    public abstract void setAccountsUpdateCallback(@NonNull2 AccountsUpdateCallback accountsUpdateCallback);


    /**
     * 验证账户登录状态
     *
     * @return 账户登录状态
     */
    public abstract Task<Boolean> isAccountLogin();

    public abstract Task<Boolean> checkPrivacy(int privacyType, @NonNull2 CheckPrivacyCallback callback);

    /**
     * 弹出用户隐私协议页面
     *
     * @return 结果
     */
    public abstract Task<Boolean> openPrivacy(int privacyType, @NonNull2 CheckPrivacyCallback callback);


    /**
     * Registers the payload receiver for the given endpoint id.
     */
    public abstract Task<Void> setPayloadCallback(@NonNull2 String enpointId,
                                                  @NonNull2 PayloadCallback Callback);

    public abstract Task<Void> connect(@NonNull2 String localIdentifier, @NonNull2 String localClientId, @NonNull2 ConnectOptions connectOptions, @NonNull2 ConnectionCallback callback);

    /**
     * Older form keyed only by the local identifier. The overload below takes ConnectOptions
     * instead.
     */
    @Deprecated
    public abstract Task<Void> setConnectionCallback(@NonNull2 String localIdentifier,
                                                     @NonNull2 ConnectionCallback connectionCallback);

    public abstract Task<Void> setConnectionCallback(@NonNull2 ConnectOptions connectOptions, @NonNull2 ConnectionCallback connectionCallback);

    /**
     * Replaced by disconnect(CommonOptions).
     */
    @Deprecated
    public abstract Task<Void> disconnect(@NonNull2 String localIdentifier, @NonNull2 String remoteIdentifier);

    public abstract Task<Void> disconnect(@NonNull2 CommonOptions options);

    /**
     * dataAmount takes a DataAmount value, the same kind that ConnectOptions and sendPayload
     * carry.
     */
    public abstract Task<Void> switchTransferLayer(@NonNull2 String localIdentifier,
                                                   @NonNull2 String remoteIdentifier, @DataAmount int dataAmount);


    public abstract Task<Void> startScan(@NonNull2 String localIdentifier, @NonNull2 ScanOptions scanOptions, @NonNull2 ScanCallback callback);


    public abstract Task<Void> startAdvertising(@NonNull2 String remoteIdentifier, @NonNull2 String localIdentifier, @NonNull2 AdvertiseOptions advertiseOptions, @NonNull2 ConnectionCallback callback);

    public abstract Task<Void> stopAdvertising(@NonNull2 String localIdentifier);

    public abstract Task<Void> stopScan(@NonNull2 String localIdentifier);

    public abstract Task<Void> sendPayload(@NonNull2 String localIdentifier,
                                           @NonNull2 String remoteIdentifier,
                                           @NonNull2 Payload payload, @DataAmount int dataAmount);

    public abstract Task<Void> sendBytesByTunnel(@NonNull2 Payload payload);

    public abstract Task<Void> startPageAdvertising(int pageId, String extraData);

    public abstract Task<Void> stopPageAdvertising();

    public abstract Task<Void> startIBeaconAdv(String code, AdvertiseOptions options);

    public abstract Task<Void> stopIBeaconAdv(String code);

    /**
     * The transfer to cancel is named by payloadId within the given remote/local pair.
     */
    public abstract Task<Void> cancelTransmit(@NonNull2 String remoteIdentifier, @NonNull2 String localIdentifier, @NonNull2 long payloadId);

    public abstract Task<Void> acceptConnection(@NonNull2 CommonOptions options, @NonNull2 PayloadCallback payloadCallback);

    /**
     * Replaced by acceptConnection(CommonOptions, PayloadCallback).
     */
    @Deprecated
    public abstract Task<Void> acceptConnection(@NonNull2 String localIdentifier, @NonNull2 String localClientId, @NonNull2 PayloadCallback payloadCallback);

    public abstract Task<Void> rejectConnection(@NonNull2 CommonOptions options);

    /**
     * String form of rejectConnection. It sits beside the CommonOptions overload and is not
     * deprecated.
     */
    public abstract Task<Void> rejectConnection(@NonNull2 String localIdentifier, @NonNull2 String localClientId);

    public abstract Task<Void> checkConnectState(@NonNull2 String localIdentifier, @NonNull2 String remoteIdentifier, @NonNull2 CheckConnectStateCallback callback);

    /**
     * 显示账号登录提示
     */
    public abstract Task<Void> showAccountLoginPrompt(@NonNull2 String packageName, @NonNull2 AccountLoginCallback callback);

    public abstract void setServiceListener(ConnectServiceListener serviceListener);

    /**
     * Registers a state listener. cancellConnectionStateChange is its counterpart and takes no
     * argument.
     */
    public abstract SimpleTask<Void> onConnectionStateChange(@NonNull2 OnConnectionStateChange listener);

    public abstract SimpleTask<Void> cancellConnectionStateChange();

    public abstract Task<Void> switchPairing(String devId, PairingCallback pairingCallback);

    public abstract Task<Void> startSpecificAdvertising(int operationType, String devId, Bundle bundle);

    public abstract Task<Void> stopSpecificAdvertising(int operationType);

    public abstract Task<Void> switchSecConn(String devId, SecConnCallback secConnCallback);

    public abstract void setCloudDeviceObserver(ICloudDeviceObserver observer);

    public abstract void setBrDeviceObserver(String packageName, IBrDeviceObserver observer);

    public abstract Task<Void> disconnectP2p(@NonNull2 CommonOptions options);

    /**
     * Replaced by disconnectP2p(CommonOptions).
     */
    @Deprecated
    public abstract Task<Void> disconnectP2p(@NonNull2 String localIdentifier, @NonNull2 String remoteIdentifier);

    public abstract Task<Void> dispatchInfo(@NonNull2 String localIdentifier, @NonNull2 String remoteIdentifier, @NonNull2 DispatchCallback dispatchCallback);

    public abstract void addAdvertiseConfig(@NonNull2 AbsWebView absWebView);

    public abstract void removeAdvertiseConfig(@NonNull2 String eventId);

    public abstract Task<String> getAdvertiseConfigByServiceID(@NonNull2 String serviceId);

    public abstract void disableAdvertiseConfigByServiceID(@NonNull2 String serviceId);

    public abstract void enableAdvertiseConfigByServiceID(@NonNull2 String serviceId);

    /**
     * Takes the platform BLE AdvertiseSettings, AdvertiseData and AdvertiseCallback directly. The
     * same serviceId is what stopOriginalAdvertising receives.
     */
    public abstract Task<Void> startOriginalAdvertising(@NonNull2 String serviceId, AdvertiseSettings advertiseSettings, AdvertiseData advertiseData, AdvertiseData scanResponse, AdvertiseCallback advertiseCallback);

    public abstract Task<Void> stopOriginalAdvertising(@NonNull2 String serviceId);

    public abstract Task<String> getRemoteAppVersion(@NonNull2 String localIdentifier, @NonNull2 String remoteIdentifier);

    public abstract Task<Void> bind(String server, BindCallback cb);

    public abstract Task<Void> unbind(String server, BindCallback cb);

    public abstract Task<Void> pairing(String server, PairingCallback cb);

    public abstract Task<Void> unpairing(String server, PairingCallback cb);

    /**
     * Returns a plain List at once, where most methods here return a Task.
     */
    public abstract List<CloudDeviceInfo> getAllBoundDevice();

    public abstract Task<String> getNetWorkFrequency();

    /**
     * Returns a plain List at once, where most methods here return a Task.
     */
    public abstract List<BrDeviceInfo> getAllConnectedBrDevice();

    public abstract Task<String> getConnectedP2pInfo();

    public abstract Task<Void> pcconnectP2PConnected(@NonNull2 String busId);

    /**
     * Returns SimpleTask rather than Task, as do notifyUseBleConnect, onConnectionStateChange and
     * checkConnectInfo.
     */
    public abstract SimpleTask<Void> P2PConflict(@NonNull2 P2PConflictCallback conflictCallback);


    public abstract SimpleTask<Void> checkConnectInfo(@NonNull2 CheckConnectInfoCallback callback);
}
