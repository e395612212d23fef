/*
 * Declares the contract a BLE discovery engine offers: control of advertising and scanning,
 * session setup and teardown keyed by session and device id, payload transfer, and
 * discovery-session bookkeeping per channel. Callers register one StatusCallback to hear
 * connection outcomes, peer disconnects and messages in both directions. ConnectionCallback and
 * ResultCallback are instead passed per call, to report role switches or a single success or
 * failure.
 */
package com.vivo.connbase.ble.model;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;

import androidx.annotation.NonNull;

import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.connect.transfer.Payload;
import com.vivo.obvezo.ble.model.AdvertiseSession;
import com.vivo.finddevice.ScanTask;

import java.util.List;

public interface DiscoveryEngine {

    /**
     * Receives connection-wide events after registerStatusCallback; messages that arrive from a
     * client and from a server come through separate methods, each with a message type string.
     */
    interface StatusCallback {

        void onConnectFinished(int resultCode);

        void onBleDisconnect(String deviceId);

        void onGoDetermined(String deviceId, int frequency);

        void onReceiveMessageFromClient(String message, String msgType);

        void onReceiveMessageFromServer(String message, String msgType);
    }


    /**
     * Handed to sendPayload; its methods let the engine ask the caller to reuse an existing Wi-Fi
     * P2P link, to switch to server role, to switch to client role with the given network name,
     * passphrase and frequency, or to keep the current role.
     */
    interface ConnectionCallback {

        void onReuseWifiP2p();

        void requestSwitchAsServer(int code);

        void requestSwitchClient(String networkName, String passphrase, int frequency);

        void setUseBle(boolean useBle);

        void withoutRequestSwitch(boolean asServer);
    }

    /**
     * One-shot outcome of an asynchronous request such as startScan, checkSession or
     * invokeCommand.
     */
    interface ResultCallback {
        void onSuccess();

        void onFailure(Throwable exception);
    }

    //不扫/广播
    int MODE_NONE = 0b0;
    /**
     * The modes are bit flags that can be combined with OR, e.g. MODE_FIRST | MODE_SECOND gives
     * 0b11; MODE_ALL is 0b1111, so it holds both named bits plus two more.
     */
    int MODE_FIRST = 0b1;//第一种扫/广播方式
    int MODE_SECOND = 0b10;//第二种扫/广播方式
    int MODE_ALL = 0b1111;//全部扫/广播方式


    List<DiscoverySession> getDiscoverySessions(int channel);

    void release();

    void stopBleAdvertising(AdvertiseCallback callback);

    void startBleAdvertisingWithData(AdvertiseSettings advSettings, AdvertiseData advData,
            AdvertiseData advScanRsp, AdvertiseCallback callback);

    void startScan(ResultCallback callback);

    boolean isScanning();

    void stopScan();

    //一、连接相关
    void registerStatusCallback(StatusCallback statusCallback);

    void initiateConnection(String sessionId, String deviceId, String connectOptions);

    void checkSession(String sessionId, String deviceId, ICheckSessionCallback sr, ResultCallback resultCallback);

    void updateSessionState(String sessionId, String deviceId, boolean state);

    void invokeCommand(String sessionId, String deviceId, boolean permanent, String command, Object extra,
            ResultCallback resultCallback);

    void disconnectSession(String sessionId, String deviceId);

    void setSessionMode(String sessionId, String deviceId, int sessionMode);

    void removeSession(String sessionId, String peerId);

    void updateConnectSession(String sessionId, String deviceId, int status);

    void updateBleSession(String serviceId, String sessionId);

    void onSessionUpdate(String sessionId, String deviceId, int channel);

    //二、传输相关
    void dispatchRequest(@NonNull Payload payloadToSend);

    void sendPayload(String sessionId, String deviceId, IPayloadCallback payloadSender, ConnectionCallback connectionCallback);

    void sendData(String sessionId, String deviceId, String serviceId, String payloadData, int wantToSendLength,
            int offset, boolean isLast);

    //三、扫描相关
    void onFindDeviceEvent(ScanTask task);

    void updateDiscoverySessions(List<DiscoverySession> discoverySessionList);

    void startAdvertisingOnAllChannels(List<AdvertiseSession> aSessions, ResultCallback listener, int supportConnCount);

    void cancelChannel(int channel);

    void stopAdvertising(String sessionId);
}
