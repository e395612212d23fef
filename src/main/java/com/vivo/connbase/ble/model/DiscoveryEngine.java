package com.vivo.connbase.ble.model;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;

import androidx.annotation.NonNull;

import base.meta.annotation.def.ServiceIdDef;

import com.vivo.connbase.ICheckSessionCallback;
import com.vivo.obvezo.IPayloadCallback;
import com.vivo.obvezo.constants.ProtocolTypeAnnotation;
import com.vivo.obvezo.constants.ResultCodeAnnotation;
import com.vivo.connbase.transfer.data.Payload;
import com.vivo.finddevice.ScanTask;

import java.util.List;

/**
 * Engine contract covering advertising, connection sessions, payload transfer and scanning.
 */
public interface DiscoveryEngine {

    /**
     * Reports are keyed by the originalServiceData the session was started with.
     */
    interface StatusCallback {

        void onStatusChanged(String originalServiceData, int status);

        void onAddressChanged(String originalServiceData, String address);

        void onDataChanged(String originalServiceData, String data);

        void onCode(int code);

        void onMessage(String msg);
    }


    interface ConnectionCallback {

        void onStateChanged(boolean success);

        void onConnected();

        void onError(int errorCode);

        void onEnabled(boolean success);

        void onProgress(String peerAddress, String peerInfo, int progress);
    }

    /**
     * onFailure carries the cause of the failed operation.
     */
    interface ResultCallback {
        void onSuccess();

        void onFailure(Throwable exception);
    }

    //不扫/广播
    int MODE_NONE = 0b0;
    /**
     * These are bit flags. MODE_FIRST | MODE_SECOND is 0b11 = 3. MODE_ALL is 0b1111 = 15, so it
     * also sets two higher bits. Test a mode with a mask, e.g. (mode & MODE_SECOND) != 0.
     */
    int MODE_FIRST = 0b1;//第一种扫/广播方式
    int MODE_SECOND = 0b10;//第二种扫/广播方式
    int MODE_ALL = 0b1111;//全部扫/广播方式


    /**
     * launchMode is an int alongside the MODE_ flags above.
     */
    void startAdvertiseSessions(List<AdvertiseSession> advertiseSessions,ResultCallback resultCallback,int launchMode);


    void startAdvertising(
            AdvertiseSettings settings, AdvertiseData advertiseData,
            AdvertiseData scanResponse, AdvertiseCallback callback);


    void addAdvertiseCallback(AdvertiseCallback advertiseCallback);

    boolean isScanning();

    void stopScan();

    //一、连接相关
    void startSession(String originalServiceData, String packageName, String processName,
            String deviceAddress, int connMode, int launchMode, boolean needEcdh);
    void setSessionEnabled(String deviceAddress, String address, boolean isEcdhVerifySuccess);

    void connectSession(String serviceName, String deviceAddress, boolean isSysReq,String flag,Object btName, ResultCallback resultCallback);

    void cancelSession(String serviceName, String deviceAddress);

    void setResultCallback(ResultCallback resultCallback);

    void setStatusCallback(StatusCallback statusCallback);

    void reportDevice(@ServiceIdDef String mainServiceId, String mac);

    void updateStatus(String originalServiceData, String address, int status);

    void updateSession(String originalServiceData, String extra, String code);

    void dispatchPayload(@NonNull Payload payload);

    void checkConnection(String originalServiceData, String address);

    void checkConnection(String pkg, String address, @ResultCodeAnnotation int timeout);

    void checkSession(String code, String reason, ICheckSessionCallback resultCallback, ResultCallback callback);

    //二、传输相关
    void notifyStatus(String pName1,String pName2, int status);

    void sendPayload(String serviceName, String deviceAddress, IPayloadCallback callback, ConnectionCallback connectionCallback);

    //三、扫描相关
    void setChannel(int channel);
    /**
     * Scan tasks added here carry the notifier that DiscoverySession uses for service matches.
     */
    void addScanTask(ScanTask scanTask);

    /**
     * Sessions are filtered by a ProtocolTypeAnnotation value.
     */
    List<DiscoverySession> getSessionsByProtocol(@ProtocolTypeAnnotation int protocoltype);

    void start();
    void updateSessions(List<DiscoverySession> sessions);

    void removeSession(String pckName);
}
