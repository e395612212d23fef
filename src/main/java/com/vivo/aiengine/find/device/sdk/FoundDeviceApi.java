package com.vivo.aiengine.find.device.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;

import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.ScanInfo;

import com.vivo.aiengine.find.device.sdk.impl.FoundDeviceImpl;
import com.vivo.connbase.nfc.NfcTouchedInfo;

import java.util.List;

/**
 * Entry of the find-device client SDK: create() gives the implementation, which hands the
 * finder's results to the listener set on it. Written for the build from its callers (handoff's
 * scan helper, the connect center, the SDK's own FoundDeviceImpl and ScanResultStub).
 */
public abstract class FoundDeviceApi {

    public static FoundDeviceApi create(Context context) {
        return new FoundDeviceImpl(context);
    }

    public abstract void setResultListener(ScanResultListener resultListener);

    /**
     * Results of the device finder; every callback does nothing unless overridden.
     */
    public static class ScanResultListener {
        public void onFoundBleDevice(BluetoothDevice device, ScanResult result, String config) {
        }

        public void onFoundBleDeviceForS(String bluetoothName, String macAddress, ScanResult result, String config) {
        }

        public void onBleDeviceUpdate(BluetoothDevice device, ScanResult result, String config) {
        }

        public void onBleDeviceUpdateForS(String bluetoothName, String macAddress, ScanResult result, String config) {
        }

        public void onFoundWifiDevice(android.net.wifi.ScanResult result, String config) {
        }

        public void onFoundService(ScanInfo scanInfo) {
        }

        public void onDisconnected(String deviceId, int dataAmount) {
        }

        public void onConnectionInitiated(String endPointId, ConnectionInfo connectionInfo) {
        }

        public void onConnectionResult(String deviceId, EndpointInfo endpointInfo) {
        }

        public void onTransferLayerSwitched(String deviceId, TransferInfo transferInfo) {
        }

        public void onNfcTouched(List<NfcTouchedInfo> nfcTouchedInfo, int status) {
        }

        public void onNfcTouchedSecondCallback(List<NfcTouchedInfo> nfcTouchedInfo, int status) {
        }

        public void onConnectCenterEvent(Bundle bundle) {
        }
    }
}
