/*
 * Receives device-discovery scan events. Most are only logged after the superclass handler runs;
 * three are passed on. Connection-initiated and connection-result events go to the device manager
 * singleton unchanged. A found-service event first fires every registered launch callback through
 * the launch manager, then hands the scan info and context to BleManager. The constructor
 * initialises BleManager with the application context, so that setup is done before any event can
 * reach BleManager.
 */
package com.vivo.handoff.connectbase.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;
import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.device.model.ScanInfo;

import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.handoff.connectbase.connect.BleManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;
import com.vivo.handoff.connectbase.launch.ConnectBaseLaunchManager;

/**
 * 扫描到设备和服务后的监听
 */
public class DefaultScanResultListener extends FoundDeviceApi.ScanResultListener {

    private static final String TAG = "ScanResultListener";

    /**
     * The application context is stored so the listener does not keep the caller's context alive.
     */
    private final Context mContext;

    public DefaultScanResultListener(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        // BleManager is initialised here, before any found-service event can call
        // receiveFoundService on its instance.
        BleManager.init(mContext);
    }

    private void debug(String format, Object... args) {
        LogDelegate.debug(TAG, String.format(format, args));
    }


    private void info(String format, Object... args) {
        LogDelegate.info(TAG, String.format(format, args));
    }

    @Override
    public void onBleDeviceUpdate(BluetoothDevice device, ScanResult scanResult, String response) {
        super.onBleDeviceUpdate(device, scanResult, response);
        info("onBleDeviceUpdate scanResult:%s ", scanResult);
    }

    @Override
    public void onConnectionInitiated(String dd, ConnectionInfo connectionInfo) {
        super.onConnectionInitiated(dd, connectionInfo);
        debug("onConnectionInitiated dd:%s connectionInfo:%s", dd, connectionInfo);
        // The device id and connection info are forwarded as received, without filtering.
        ConnectBaseDeviceManager.getInstance().onObservedBleConnectionInitiated(dd, connectionInfo);

    }

    @Override
    public void onConnectionResult(String dd, EndpointInfo endpointInfo) {
        super.onConnectionResult(dd, endpointInfo);
        debug("onConnectionResult dd:%s result:%s", dd, endpointInfo);
        ConnectBaseDeviceManager.getInstance().onObservedBleConnectionResult(dd, endpointInfo);
    }

    @Override
    public void onFoundBleDevice(BluetoothDevice device, ScanResult scanResult, String scanRecords) {
        super.onFoundBleDevice(device, scanResult, scanRecords);
        info("onFoundBleDevice scanResult:%s ", scanResult);
    }

    @Override
    public void onFoundService(ScanInfo scanInfo) {
        super.onFoundService(scanInfo);
        // Launch callbacks run again for each found service, not once per app start. Repeated
        // service starts are therefore limited only by the callbacks' own checks.
        ConnectBaseLaunchManager.getInstance().onLaunch(mContext);
        // scanInfo is dereferenced here, so a null ScanInfo throws after the launch callbacks have
        // already run.
        debug("onFoundService scanInfo.dd:%s deviceName:%s", scanInfo.getDeviceId(), scanInfo.getDeviceName());
        ((BleManager) BleManager.getInstance()).receiveFoundService(scanInfo, mContext);
    }

    @Override
    public void onFoundWifiDevice(android.net.wifi.ScanResult scanResult, String configJson) {
        super.onFoundWifiDevice(scanResult, configJson);
        info("onFoundWifiDevice scanResult:%s configJson:%s", scanResult, configJson);
    }
}
