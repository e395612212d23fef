/*
 * Receives device discovery, connection and NFC events from a remote caller over a Binder
 * interface and hands them to registered scan listeners on the main thread. A caller passes a
 * Bundle to onDevice, which posts it to a handler bound to the main looper. The handler reads the
 * integer "type" key, pulls that kind's fields out of the Bundle and calls the matching notify
 * method. The notify methods parse JSON payloads with Gson or DataConverter and deliver them to a
 * copy of the listener list. The listener list and the client request proxy are static, so every
 * instance shares them, and both are guarded by the listener list's monitor.
 */
package com.vivo.aiengine.find.device.sdk.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.connect.ConnectionInfo;
import app.connect.EndpointInfo;
import app.connect.TransferInfo;
import app.device.model.ScanInfo;
import app.connect.util.DataConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.aiengine.find.device.sdk.FoundDeviceApi;
import com.vivo.aiengine.find.device.sdk.IClientRequest;
import com.vivo.aiengine.find.device.sdk.IFoundDevice;
import com.vivo.aiengine.find.device.sdk.MessageCallback;
import com.vivo.aiengine.find.device.sdk.impl.helpers.SdkLog;
import com.vivo.connbase.nfc.NfcTouchedInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanResultStub extends IFoundDevice.Stub {
    private static final int MSG_DEVICE_INFO = 1;
    private static final String TAG = "ScanResultStub";
    /**
     * Written by request and read by getClientRequest, both while holding the listeners monitor;
     * it stays null until a matching request arrives.
     */
    private static IClientRequest clientRequest = null;
    /**
     * Each entry wraps one ScanResultListener together with its own first-seen state; only
     * replaceListener changes the list, and it does so under this list's monitor, while delivery
     * loops iterate copies.
     */
    private static final List<ScanListenerProxy> listeners = new ArrayList();
    /**
     * Created with the instance on the main looper, so every listener callback runs on the main
     * thread, in the order the events were posted.
     */
    private Handler handler = new MainThreadHandler();

    /**
     * Holds per-listener state that decides whether a BLE sighting is a first find or an update
     * within one scan batch, where a batch is identified by its timestamp value.
     */
    private static class ScanListenerProxy {
        private List<String> bleAddresses;
        private FoundDeviceApi.ScanResultListener listener;
        /**
         * Both timestamps start at 0, so the first event with any other timestamp clears the
         * matching list before it is used.
         */
        private long lastBleTimestamp;
        private long lastWifiTimestamp;
        private List<String> wifiSsids;

        private ScanListenerProxy(FoundDeviceApi.ScanResultListener listener) {
            this.bleAddresses = new ArrayList();
            this.wifiSsids = new ArrayList();
            this.listener = listener;
        }

        private FoundDeviceApi.ScanResultListener getListener() {
            return this.listener;
        }

        /**
         * Example: the events (A, t=5), (A, t=5), (A, t=6) produce found, update, found, because
         * the change to t=6 clears the remembered addresses. Each path calls both the
         * BluetoothDevice form and the ForS form of the callback, which takes the name and MAC
         * strings.
         */
        private void dispatchBleDevice(BluetoothDevice device, ScanResult result, String config, long timestamp, String bluetoothName, String macAddress) {
            if (this.lastBleTimestamp != timestamp) {
                this.lastBleTimestamp = timestamp;
                this.bleAddresses.clear();
            }
            // Membership is keyed on device.getAddress(), not on the macAddress argument;
            // notifyBleDevice has already rejected a null device or an empty address.
            boolean isFirst = !this.bleAddresses.contains(device.getAddress());
            SdkLog.debug(ScanResultStub.TAG, "invoke function start : " + device + ", config = " + config);
            if (isFirst) {
                this.bleAddresses.add(device.getAddress());
                this.listener.onFoundBleDevice(device, result, config);
                this.listener.onFoundBleDeviceForS(bluetoothName, macAddress, result, config);
            } else {
                this.listener.onBleDeviceUpdate(device, result, config);
                this.listener.onBleDeviceUpdateForS(bluetoothName, macAddress, result, config);
            }
            SdkLog.debug(ScanResultStub.TAG, "invoke function end :" + device + ", config = " + config);
        }

        /**
         * Resets its SSID list on a new timestamp in the same way as the BLE path, but calls
         * onFoundWifiDevice for every result; isFirst only appears in the log line.
         */
        private void dispatchWifiDevice(android.net.wifi.ScanResult result, String config, long timestamp) {
            if (this.lastWifiTimestamp != timestamp) {
                this.lastWifiTimestamp = timestamp;
                this.wifiSsids.clear();
            }
            boolean isFirst = !this.wifiSsids.contains(result.SSID);
            SdkLog.debug(ScanResultStub.TAG, "invoke function start");
            this.wifiSsids.add(result.SSID);
            this.listener.onFoundWifiDevice(result, config);
            SdkLog.debug(ScanResultStub.TAG, "invoke function end :  first = " + isFirst + ", mWifiTimeStamp = " + this.lastWifiTimestamp + ", timestamp = " + timestamp + ", configJson = " + config);
        }

        /**
         * Catches any Exception from the listener, so one listener that throws does not stop
         * delivery to the rest of the copy. The BLE and Wi-Fi dispatchers have no such catch, so
         * an exception there leaves handleMessage.
         */
        private void dispatchService(ScanInfo config, long timeStamp) {
            try {
                this.listener.onFoundService(config);
                SdkLog.info(ScanResultStub.TAG, "invoke function onService end " + config + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onService error: " + e.toString() + ", " + config + ", timeStamp = " + timeStamp);
            }
        }

        private void dispatchDisconnected(String deviceId, int dataAmount, long timeStamp) {
            try {
                this.listener.onDisconnected(deviceId, dataAmount);
                SdkLog.info(ScanResultStub.TAG, "invoke function onServiceDisconnected end, d=" + deviceId + ", dataAmount=" + dataAmount + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onServiceDisconnected error:" + e.toString());
            }
        }

        private void dispatchConnectionInitiated(String endPointId, ConnectionInfo result, long timeStamp) {
            try {
                this.listener.onConnectionInitiated(endPointId, result);
                SdkLog.info(ScanResultStub.TAG, "invoke function onServiceConnectionInitiated end, d=" + endPointId + ", connectionInfo=" + result + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onServiceConnectionInitiated error:" + e.toString());
            }
        }

        private void dispatchConnectionResult(String deviceId, EndpointInfo result, long timeStamp) {
            try {
                this.listener.onConnectionResult(deviceId, result);
                SdkLog.info(ScanResultStub.TAG, "invoke function onServiceConnectionResult end, d=" + deviceId + ", connectionResult=" + result + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.info(ScanResultStub.TAG, "invoke function onServiceConnectionResult error:" + e.toString());
            }
        }

        private void dispatchTransferLayerSwitched(String deviceId, TransferInfo result, long timeStamp) {
            try {
                this.listener.onTransferLayerSwitched(deviceId, result);
                SdkLog.info(ScanResultStub.TAG, "invoke function onServiceTransferLayerSwitched end, d=" + deviceId + ", switchResult=" + DataConverter.toJson(result) + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onServiceTransferLayerSwitched end, error:" + e.toString());
            }
        }

        /**
         * status carries the "bluetooth_connect_state" value from the Bundle, which is 0 when that
         * key is absent.
         */
        public void dispatchNfcTouched(List<NfcTouchedInfo> nfcTouchedInfo, long timeStamp, int status) {
            try {
                this.listener.onNfcTouched(nfcTouchedInfo, status);
                SdkLog.info(ScanResultStub.TAG, "invoke onNfcTouched function end " + nfcTouchedInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onNfcTouched error:" + e.toString());
            }
        }

        public void dispatchNfcTouchedSecondCallback(List<NfcTouchedInfo> nfcTouchedInfo, long timeStamp, int status) {
            try {
                this.listener.onNfcTouchedSecondCallback(nfcTouchedInfo, status);
                SdkLog.info(ScanResultStub.TAG, "invoke onNfcTouched SecondCallback function end " + nfcTouchedInfo + ", timeStamp = " + timeStamp);
            } catch (Exception e) {
                SdkLog.logError(ScanResultStub.TAG, "invoke function onNfcTouchedSecondCallback error:" + e.toString());
            }
        }
    }

    /**
     * An inner, non-static class, so it can call the enclosing instance's notify methods.
     */
    private class MainThreadHandler extends Handler {
        private MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with another code, or with an obj that is not a Bundle, are dropped without
            // a log line.
            if (msg != null && msg.what == MSG_DEVICE_INFO) {
                Object obj = msg.obj;
                if (obj instanceof Bundle) {
                    Bundle data = (Bundle) obj;
                    // Sets the class loader before any getParcelable call, so the Parcelables in
                    // the Bundle are created with this SDK's class loader.
                    data.setClassLoader(MainThreadHandler.class.getClassLoader());
                    // Type codes: 1 BLE, 2 Wi-Fi, 3 service, 4 connection initiated, 5 connection
                    // result, 6 transfer-layer switch, 7 disconnect, 8 NFC touch. A missing "type"
                    // key reads as 0, and 0 or any other unknown code is only logged.
                    int type = data.getInt("type");
                    SdkLog.debug(ScanResultStub.TAG, "handle coming device info, type = " + type);
                    if (type == 1) {
                        BluetoothDevice device = (BluetoothDevice) data.getParcelable("device");
                        // The "scan_result" key is shared by the BLE and Wi-Fi cases; the type
                        // code decides whether it is cast to the Bluetooth LE ScanResult or the
                        // Wi-Fi ScanResult.
                        ScanResult scanResult = (ScanResult) data.getParcelable("scan_result");
                        String config = data.getString("config_json", null);
                        String bluetoothName = data.getString("ble_name", null);
                        String macAddress = data.getString("mac_address", null);
                        // A missing timestamp becomes -1, and the proxies then treat -1 as a batch
                        // id like any other value.
                        ScanResultStub.this.notifyBleDevice(device, scanResult, config, data.getLong("timestamp", -1), bluetoothName, macAddress);
                    } else if (type == 2) {
                        android.net.wifi.ScanResult wifiResult = (android.net.wifi.ScanResult) data.getParcelable("scan_result");
                        String config = data.getString("config_json", null);
                        ScanResultStub.this.notifyWifiDevice(wifiResult, config, data.getLong("timestamp", -1));
                    } else if (type == 3) {
                        String config = data.getString("config_json", null);
                        ScanResultStub.this.notifyService(config, data.getLong("timestamp", -1));
                    } else if (type == 4) {
                        String config = data.getString("config_json", null);
                        ScanResultStub.this.notifyConnectionInitiated(config, data.getLong("timestamp", -1));
                    } else if (type == 5) {
                        String config = data.getString("config_json", null);
                        ScanResultStub.this.notifyConnectionResult(config, data.getLong("timestamp", -1));
                    } else if (type == 6) {
                        String deviceId = data.getString("device_id", null);
                        // Read without a default, so a missing key yields null, and that null goes
                        // straight to DataConverter.
                        String switchResult = data.getString("switch_result");
                        ScanResultStub.this.notifyTransferLayerSwitched(deviceId, switchResult, data.getLong("timestamp", -1));
                    } else if (type == 7) {
                        String deviceId = data.getString("device_id", null);
                        int dataAmount = data.getInt("data_amount", -1);
                        ScanResultStub.this.notifyDisconnected(deviceId, dataAmount, data.getLong("timestamp", -1));
                    } else if (type == 8) {
                        String config = data.getString("config_json", null);
                        long timeStamp = data.getLong("timestamp", -1);
                        int status = data.getInt("bluetooth_connect_state", 0);
                        // This flag decides which of the two NFC listener methods notifyNfcTouched
                        // calls.
                        boolean isSecondCallback = data.getBoolean("bluetooth_connect_state_second_callback", false);
                        ScanResultStub.this.notifyNfcTouched(config, timeStamp, status, isSecondCallback);
                    }
                }
            }
        }
    }

    @Override
    public void onDevice(Bundle dataBundle) {
        if (dataBundle != null) {
            Message.obtain(this.handler, MSG_DEVICE_INFO, dataBundle).sendToTarget();
        }
    }

    @Override
    public Bundle query(String name, Bundle bundle) {
        return null;
    }

    @Override
    public void request(String name, Bundle bundle, MessageCallback callback) {
        if (name != null && name.equals("server_request_stub") && bundle != null) {
            synchronized (listeners) {
                IBinder binder = bundle.getBinder("k_client_request");
                if (binder != null) {
                    clientRequest = IClientRequest.Stub.asInterface(binder);
                }
            }
        }
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        request(name, bundle, null);
    }

    @Override
    public int getSdkApiVersionCode() {
        return 16;
    }

    /**
     * A null device or an empty address falls through to the single error log at the end. The
     * successful path returns early so that log is skipped.
     */
    private void notifyBleDevice(BluetoothDevice device, ScanResult result, String config, long timestamp, String bluetoothName, String macAddress) {
        String errMsg = "";
        if (device == null) {
            errMsg = "notifyBle: device is null";
        } else if (TextUtils.isEmpty(device.getAddress())) {
            errMsg = "notifyBle: mac is empty";
        } else {
            // Takes the copy under the monitor and then dispatches outside it, so listener
            // callbacks never run while the monitor is held.
            List<ScanListenerProxy> snapshot;
            synchronized (listeners) {
                snapshot = new ArrayList<>(listeners);
            }
            for (ScanListenerProxy l : snapshot) {
                l.dispatchBleDevice(device, result, config, timestamp, bluetoothName, macAddress);
            }
            return;
        }
        SdkLog.logError(TAG, errMsg);
    }

    /**
     * A null result is logged only at debug level, while an empty SSID is logged as an error;
     * neither reaches the listeners.
     */
    private void notifyWifiDevice(android.net.wifi.ScanResult result, String config, long timestamp) {
        if (result == null) {
            SdkLog.debug(TAG, "result is null");
        } else if (TextUtils.isEmpty(result.SSID)) {
            SdkLog.logError(TAG, "notifyWifi: mac is empty");
        } else {
            List<ScanListenerProxy> listenerList = copyListeners();
            SdkLog.debug(TAG, "listener size = " + listenerList.size());
            for (ScanListenerProxy l : listenerList) {
                l.dispatchWifiDevice(result, config, timestamp);
            }
        }
    }

    private void notifyService(String config, long timeStamp) {
        if (TextUtils.isEmpty(config)) {
            SdkLog.debug(TAG, "result is null");
            return;
        }
        // Gson returns null when the text is the JSON literal null and throws JsonSyntaxException
        // on malformed JSON. Nothing here catches that exception, so it propagates out of
        // handleMessage.
        ScanInfo scanInfo = new Gson().fromJson(config, ScanInfo.class);
        SdkLog.debug(TAG, "scanInfo  is null :" + (scanInfo == null));
        List<ScanListenerProxy> listenerList = copyListeners();
        SdkLog.debug(TAG, "listener size = " + listenerList.size());
        if (scanInfo != null) {
            for (ScanListenerProxy l : listenerList) {
                l.dispatchService(scanInfo, timeStamp);
            }
        }
    }

    private void notifyNfcTouched(String config, long timeStamp, int status, boolean isSecondCallback) {
        if (TextUtils.isEmpty(config)) {
            SdkLog.debug(TAG, "result is null");
            return;
        }
        // The anonymous TypeToken keeps the generic element type, so Gson builds NfcTouchedInfo
        // objects rather than generic maps.
        List<NfcTouchedInfo> nfcTouchedInfoList = (List) new Gson().fromJson(config, new TypeToken<List<NfcTouchedInfo>>() {
        }.getType());
        SdkLog.debug(TAG, "scanInfo  is null :" + (nfcTouchedInfoList == null));
        List<ScanListenerProxy> listenerList = copyListeners();
        SdkLog.debug(TAG, "listener size = " + listenerList.size());
        if (nfcTouchedInfoList != null) {
            for (ScanListenerProxy l : listenerList) {
                if (isSecondCallback) {
                    l.dispatchNfcTouchedSecondCallback(nfcTouchedInfoList, timeStamp, status);
                } else {
                    l.dispatchNfcTouched(nfcTouchedInfoList, timeStamp, status);
                }
            }
        }
    }

    /**
     * Performs no null or empty check. Whatever DataConverter returns for the string, null
     * included, is passed to every listener.
     */
    private void notifyTransferLayerSwitched(String device, String result, long timeStamp) {
        TransferInfo switchResult = DataConverter.fromJsonTransferInfo(result);
        List<ScanListenerProxy> listenerList = copyListeners();
        SdkLog.debug(TAG, "listener size = " + listenerList.size());
        for (ScanListenerProxy l : listenerList) {
            l.dispatchTransferLayerSwitched(device, switchResult, timeStamp);
        }
    }

    /**
     * No validation: deviceId may be null and dataAmount is -1 when the sender omitted it.
     */
    private void notifyDisconnected(String deviceId, int dataAmount, long timeStamp) {
        List<ScanListenerProxy> listenerList = copyListeners();
        SdkLog.debug(TAG, "listener size = " + listenerList.size());
        for (ScanListenerProxy l : listenerList) {
            l.dispatchDisconnected(deviceId, dataAmount, timeStamp);
        }
    }

    /**
     * The device id handed to listeners is read from the parsed ConnectionInfo itself, not from a
     * separate Bundle key.
     */
    private void notifyConnectionInitiated(String config, long timeStamp) {
        if (TextUtils.isEmpty(config)) {
            SdkLog.debug(TAG, "result is null");
            return;
        }
        ConnectionInfo connectionInfo = new Gson().fromJson(config, ConnectionInfo.class);
        SdkLog.debug(TAG, "connectionInfo  is null :" + (connectionInfo == null));
        if (connectionInfo != null) {
            List<ScanListenerProxy> listenerList = copyListeners();
            SdkLog.debug(TAG, "listener size = " + listenerList.size());
            for (ScanListenerProxy l : listenerList) {
                l.dispatchConnectionInitiated(connectionInfo.getDeviceId(), connectionInfo, timeStamp);
            }
        }
    }

    /**
     * As with connection initiation, the device id comes from the parsed EndpointInfo, and a null
     * parse result reaches no listener.
     */
    private void notifyConnectionResult(String config, long timeStamp) {
        if (TextUtils.isEmpty(config)) {
            SdkLog.debug(TAG, "result is null");
            return;
        }
        EndpointInfo endpointInfo = new Gson().fromJson(config, EndpointInfo.class);
        SdkLog.debug(TAG, "connectionResult  is null :" + (endpointInfo == null));
        if (endpointInfo != null) {
            List<ScanListenerProxy> listenerList = copyListeners();
            SdkLog.debug(TAG, "listener size = " + listenerList.size());
            for (ScanListenerProxy l : listenerList) {
                l.dispatchConnectionResult(endpointInfo.getDeviceId(), endpointInfo, timeStamp);
            }
        }
    }

    /**
     * Copies the listeners under their lock, so a concurrent replaceListener cannot disturb the copy.
     */
    private static List<ScanListenerProxy> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Does nothing when newListener is null or is the same instance as oldListener. Otherwise it
     * removes every proxy wrapping oldListener, compared by identity, and appends a new proxy, so
     * the new listener starts with empty first-seen state. Calling it twice with (null, L) adds
     * two proxies for L, and L then receives each event twice.
     */
    public static void replaceListener(FoundDeviceApi.ScanResultListener oldListener, FoundDeviceApi.ScanResultListener newListener) {
        if (oldListener != newListener && newListener != null) {
            synchronized (listeners) {
                if (oldListener != null) {
                    // Uses Iterator.remove because removing through the list inside a for-each
                    // loop would throw ConcurrentModificationException.
                    Iterator<ScanListenerProxy> iter = listeners.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getListener() == oldListener) {
                            iter.remove();
                        }
                    }
                }
                listeners.add(new ScanListenerProxy(newListener));
                SdkLog.debug(TAG, "add listener : " + newListener);
            }
            return;
        }
        SdkLog.debug(TAG, "replaceListener return, new one is " + newListener);
    }

    /**
     * Reads the proxy under the same monitor that request writes it under; it returns null until a
     * "server_request_stub" request has carried a binder.
     */
    public IClientRequest getClientRequest() {
        IClientRequest iClientRequest;
        synchronized (listeners) {
            iClientRequest = clientRequest;
        }
        return iClientRequest;
    }
}
