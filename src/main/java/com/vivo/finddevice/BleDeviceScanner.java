/*
 * Runs a low-power BLE scan built from the enabled BLE and service configs, and turns matching
 * advertisements into device notifications and discovery-session callbacks. onPreScan builds one
 * ScanFilter per eligible config and starts the scanner. ScanResultCallback posts each result to a
 * Handler on the caller's looper, where it is handled. Each result is used two ways: it is matched
 * against configs and reported to the notifier, and, when the user has authorized it, it is
 * decoded as a discovery advertisement into a Device that is cached and handed to discovery
 * sessions. connectedConfigs holds configs whose device is already connected; adding to it or
 * clearing it restarts the scan so the filters are rebuilt. onStopScan stops the scanner, restores
 * the scan settings and clears the per-address cache.
 */
package com.vivo.finddevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;
import com.vivo.connbase.ble.discovery.LeDiscoveryUseCaseImpl;
import com.vivo.obvezo.ble.model.Device;
import com.vivo.obvezo.ble.model.DeviceCache;
import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.connbase.ble.model.DiscoverySession;
import com.vivo.connbase.ble.model.ServiceRecord;
import com.vivo.obvezo.util.AddressMasker;
import com.vivo.connbase.util.OpenIdUtils;
import com.vivo.pcsuite.pcconnect.PhoneUtils;
import com.vivo.connbase.wifi.utils.WifiAddressEncoder;
import com.vivo.finddevice.config.ScanConfig;
import com.vivo.finddevice.config.BleConfig;
import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.config.ServiceConfig;
import com.vivo.finddevice.util.BleUtils;
import com.vivo.finddevice.util.IoTLog;
import com.vivo.utils.HexUtils;
import com.vivo.utils.VivoBuild;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BleDeviceScanner extends ScanTask {
    private static final String TAG = "BleDeviceScanner";
    private static final String VIVO_HEALTH_PACKAGE = "com.vivo.health";
    private static final String VIVO_CAR_NETWORKING_PACKAGE = "com.vivo.car.networking";
    /**
     * what codes for ScanHandler: MSG_SCAN_RESULT carries a ScanResult in obj, and
     * MSG_SCAN_TIMEOUT is posted 20 s after some scans start and stops scanning.
     */
    private static final int MSG_SCAN_RESULT = 1;
    private static final int MSG_SCAN_TIMEOUT = 3;
    private static final int SCREEN_OFF_WINDOW_MS = 30;
    private static final int LOW_POWER_WINDOW_MS = 512;
    private static final int LOW_POWER_WINDOW_ALT_MS = 110;
    private static final int LOW_POWER_INTERVAL_MS = 1100;
    private static final int LOW_POWER_INTERVAL_OLD_MS = 5120;
    /**
     * Settings.Global keys written by setScanConfig and resetScanConfig. The aie_ pair is used
     * instead of the plain pair when the AIE system property is 1 on API 26 or above.
     */
    private static final String LOW_POWER_INTERVAL_KEY = "ble_scan_low_power_interval_ms";
    private static final String LOW_POWER_WINDOW_KEY = "ble_scan_low_power_window_ms";
    private static final String AIE_LOW_POWER_INTERVAL_KEY = "aie_ble_scan_low_power_interval_ms";
    private static final String AIE_LOW_POWER_WINDOW_KEY = "aie_ble_scan_low_power_window_ms";
    private static final String AIE_SUPPORT_PROPERTY = "persist.vivo.bluetooth.support.aie";
    private static final String AIE_SCAN_TIMESTAMP_KEY = "ble_scan_timestamp_aiengine";
    /**
     * Address-to-config cache filled by handleScanResult so later results from the same address
     * skip matching. onStopScan clears it, so each scan session matches afresh.
     */
    private HashMap<String, BleConfig> scannedDevices = new HashMap();
    private ScanResultCallback scanCallback = new ScanResultCallback();
    /**
     * Configs whose device was seen already connected while the config excludes connected devices.
     * createScanFilter, findBestMatch and findDeviceForResult skip them. Every access locks on
     * this set, because the broadcast receiver and the result path both change it.
     */
    private Set<BleConfig> connectedConfigs = new HashSet();
    private Handler handler;
    /**
     * Consulted only for the health package while the screen is off. onScanStart resets its time
     * on each scan start.
     */
    private WatchBleLimiter scanGate = new WatchBleLimiter();
    /**
     * Cached reflective handle for BluetoothDevice.isConnected, looked up on first use by
     * isDeviceConnected.
     */
    private Method isConnectedMethod = null;
    private static final int STATE_CONNECTED = 2;
    private static final String ACTION_GATT_CONNECTION_STATE_CHANGED = "android.bluetooth.gatt.profile.action.CONNECTION_STATE_CHANGED";
    private DiscoveryEngine discoveryManager;
    /**
     * UUID-to-configs groups rebuilt on every onPreScan, so only the first UUID-only config for a
     * given UUID gets a scan filter.
     */
    private Map<String, List<BleConfig>> serviceUuidGroups = new HashMap();
    /**
     * Runs on this.handler's looper, as registered in the constructor. It clears connectedConfigs
     * and restarts the scan when a connection ends or Bluetooth turns off, so configs skipped as
     * connected get their filters back.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                boolean connected = false;
                boolean powerOff = false;
                int status;
                if (BleDeviceScanner.ACTION_GATT_CONNECTION_STATE_CHANGED.equals(action)) {
                    status = intent.getIntExtra("status", -1);
                    // GATT_SUCCESS is 0, so any GATT connection-state broadcast carrying status 0
                    // counts here, whatever the new state is.
                    connected = BluetoothGatt.GATT_SUCCESS == status;
                    IoTLog.logVerbose("BleDeviceScanner", "CONNECTION_STATE_CHANGED status = " + status);
                } else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
                    status = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    // 10 is BluetoothAdapter.STATE_OFF; other adapter states such as turning on
                    // are ignored.
                    powerOff = 10 == status;
                    IoTLog.logVerbose("BleDeviceScanner", "ACTION_STATE_CHANGED state = " + status);
                } else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
                    IoTLog.logVerbose("BleDeviceScanner", "ACTION_ACL_DISCONNECTED");
                    // An ACL disconnect is treated like a GATT change and triggers the same reset.
                    connected = true;
                }

                synchronized(BleDeviceScanner.this.connectedConfigs) {
                    if (connected || powerOff) {
                        // When nothing was marked connected there are no filters to restore, so
                        // the scan is not restarted.
                        if (BleDeviceScanner.this.connectedConfigs.size() == 0) {
                            IoTLog.logVerbose("BleDeviceScanner", "mConnectedConfig size is 0");
                            return;
                        }

                        // Cleared before the restart so that onPreScan, which runs inside
                        // startPreScan, builds filters for every config again.
                        BleDeviceScanner.this.connectedConfigs.clear();
                        BleDeviceScanner.this.stopScanning();
                        BleDeviceScanner.this.startPreScan();
                    }
                }

            }
        }
    };

    public BleDeviceScanner(Context context, DeviceScanManager scanManager, ScanConfigManager configManager, FindDeviceNotifier notifier, Handler handler) {
        super("BleDeviceScanner", context, scanManager, configManager, notifier, 1);
        // The scan handler shares the caller's looper, so scan results, timeouts and receiver
        // callbacks are all handled on that one thread.
        this.handler = new BleDeviceScanner.ScanHandler(handler.getLooper());
        this.discoveryManager = App.getInstance().getDiscovery();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTION_STATE_CHANGED);
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // Passing the handler makes onReceive run on the same looper as result handling.
        this.context.registerReceiver(this.stateReceiver, intentFilter, null, this.handler);
    }

    /**
     * Returns null, which means no filter for this config, in three cases: the config is in
     * connectedConfigs, the screen is off and the health config is not allowed by scanGate, or the
     * config sets no MAC, UUID or usable manufacturer id.
     */
    private ScanFilter.Builder createScanFilter(BleConfig config) {
        synchronized(this.connectedConfigs) {
            if (this.connectedConfigs.contains(config)) {
                IoTLog.logVerbose("BleDeviceScanner", "## device connected " + config.toString());
                return null;
            }
        }

        // With the screen on, or for any other package, scanGate is not consulted.
        if (!this.scanManager.isScreenOn() && "com.vivo.health".equals(config.getPackageName()) && !this.scanGate.allowConnect(config)) {
            return null;
        } else {
            ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
            boolean filterIsEmpty = true;
            if (!TextUtils.isEmpty(config.getMac())) {
                filterBuilder.setDeviceAddress(config.getMac());
                filterIsEmpty = false;
                IoTLog.logVerbose("BleDeviceScanner", "set mac " + config.getMac());
            }

            if (!TextUtils.isEmpty(config.getUuid())) {
                filterBuilder.setServiceUuid(ParcelUuid.fromString(config.getUuid()));
                filterIsEmpty = false;
                IoTLog.logVerbose("BleDeviceScanner", "set uuid " + config.getUuid());
            }

            // Integer.valueOf throws NumberFormatException, a subclass of
            // IllegalArgumentException. A bad id is then logged and only the manufacturer part is
            // left out, so a MAC or UUID already set still yields a filter.
            if (!TextUtils.isEmpty(config.getManufacturerId())) {
                try {
                    if (!TextUtils.isEmpty(config.getManufacturerData()) && !TextUtils.isEmpty(config.getManufacturerMask())) {
                        byte[] data = HexUtils.fromHexString(config.getManufacturerData());
                        byte[] dataMask = HexUtils.fromHexString(config.getManufacturerMask());
                        filterBuilder.setManufacturerData(Integer.valueOf(config.getManufacturerId()).intValue(), data, dataMask);
                        IoTLog.logVerbose("BleDeviceScanner", "#set manufacture id " + config.getManufacturerId());
                    } else {
                        // One zero data byte under a zero mask compares no payload bits, so this
                        // filter keys on the manufacturer id alone.
                        filterBuilder.setManufacturerData(Integer.valueOf(config.getManufacturerId()).intValue(), new byte[1], new byte[1]);
                        IoTLog.logVerbose("BleDeviceScanner", "set manufacture id  " + config.getManufacturerId());
                    }

                    filterIsEmpty = false;
                } catch (IllegalArgumentException e) {
                    IoTLog.logThrowable("BleDeviceScanner", "startScanInner", e);
                }
            }

            if (filterIsEmpty) {
                return null;
            }

            return filterBuilder;
        }
    }

    /**
     * Returns the eligible config with the smallest priority value, and the strict comparison
     * keeps the first one on ties. Example: with priorities 3, 1, 1, the first config with 1 wins.
     * A config qualifies when it is not in connectedConfigs, includes connected devices if
     * defConnected is set, may scan with the screen off if the screen is off, and passes
     * matchesDevice.
     */
    private BleConfig findBestMatch(boolean defConnected, List<ParcelUuid> parcelUuids, String name, String address) {
        BleConfig bestConfig = null;
        Iterator<BleConfig> iterator = this.configStore.getEnabledBleConfigs().iterator();

        while(iterator.hasNext()) {
            BleConfig curConfig = iterator.next();
            synchronized(this.connectedConfigs) {
                if (this.connectedConfigs.contains(curConfig)) {
                    continue;
                }
            }

            // A lower priority value wins
            if ((!defConnected || curConfig.isIncludeConnected()) && (this.scanManager.isScreenOn() || curConfig.isScreenOffScan()) && this.matchesDevice(parcelUuids, name, address, curConfig) && (bestConfig == null || curConfig.getPriority() < bestConfig.getPriority())) {
                bestConfig = curConfig;
            }
        }

        return bestConfig;
    }

    private void checkCondition(int msg) {
        // Posts a message with no payload. ScanHandler acts on it only when msg.what is
        // MSG_SCAN_TIMEOUT.
        this.postMessage(msg, null);
    }

    private void postMessage(int msg, Object obj) {
        // handler is null after startScan, so messages posted from then on are dropped.
        if (this.handler != null) {
            this.handler.obtainMessage(msg, obj).sendToTarget();
        }

    }

    /**
     * Classic and dual-mode devices are checked through the hidden isConnected method. LE and
     * unknown-type devices are checked through the GATT connection state. A reflection failure is
     * logged and yields false.
     */
    private boolean isDeviceConnected(BluetoothDevice bluetoothDevice) {
        boolean isConnected = false;
        if (null == bluetoothDevice) {
            IoTLog.logVerbose("BleDeviceScanner", "bluetoothDevice is null!");
            return false;
        } else {
            int deviceType = bluetoothDevice.getType();
            String methodTag;
            if (BluetoothDevice.DEVICE_TYPE_LE != deviceType && BluetoothDevice.DEVICE_TYPE_UNKNOWN != deviceType) {
                methodTag = "cannot find this method:";

                invokeIsConnected: {
                    ReflectiveOperationException exception;
                    try {
                        if (this.isConnectedMethod == null) {
                            // The lookup happens once; later calls reuse the cached Method.
                            this.isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                            this.isConnectedMethod.setAccessible(true);
                        }

                        isConnected = (Boolean)this.isConnectedMethod.invoke(bluetoothDevice);
                        break invokeIsConnected;
                    } catch (NoSuchMethodException e) {
                        exception = e;
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        exception = e;
                        methodTag = "method cannot invoke";
                    }

                    IoTLog.logThrowable("BleDeviceScanner", methodTag, exception);
                }

                IoTLog.logVerbose("BleDeviceScanner", "bluetoothDevice type is " + deviceType + ", isConnected = " + isConnected);
                return isConnected;
            } else {
                BluetoothManager manager = (BluetoothManager)this.context.getSystemService("bluetooth");
                // 7 is BluetoothProfile.GATT. A state of 2 (connected) or 1 (connecting) counts as
                // connected.
                int connectionState = manager.getConnectionState(bluetoothDevice, 7);
                if (2 == connectionState || 1 == connectionState) {
                    isConnected = true;
                }

                IoTLog.logVerbose("BleDeviceScanner", "bluetoothDevice type is " + deviceType + "， isConnected = " + isConnected);
                return isConnected;
            }
        }
    }

    /**
     * Returns true only when the notifier was called. The config comes from the per-address cache,
     * otherwise from findDeviceForResult (manufacturer-data rules), otherwise from findBestMatch
     * (UUID, name and MAC). The first match for an address is cached, so a later config change
     * does not affect that address until the next stop.
     */
    private boolean handleScanResult(ScanResult result) {
        try {
            BluetoothDevice device = result.getDevice();
            ScanRecord record = result.getScanRecord();
            if (device != null && record != null) {
                String address = device.getAddress();
                // Addresses the scan manager has muted are dropped before any matching or caching.
                if (this.scanManager.isStopNotify(address)) {
                    IoTLog.logVerbose("BleDeviceScanner", "stop notify " + address);
                    return false;
                } else {
                    String name = device.getName();
                    BleConfig config = this.scannedDevices.get(address);
                    boolean hasCachedConfig = config != null;
                    if (!hasCachedConfig) {
                        config = this.findDeviceForResult(result);
                        if (config == null) {
                            config = this.findBestMatch(false, record.getServiceUuids(), name, address);
                        }
                    }

                    if (config == null) {
                        return false;
                    } else {
                        if (!hasCachedConfig) {
                            this.scannedDevices.put(address, config);
                        }

                        // Checked on every result, even a cached one, so a device that connects
                        // later is still caught.
                        boolean connected = this.isDeviceConnected(device);
                        IoTLog.logVerbose("BleDeviceScanner", "isDeviceConnected?" + connected);
                        // The config is parked in connectedConfigs and the scan is rebuilt without
                        // its filter. The lock is held across the restart so the receiver cannot
                        // clear the set between the add and the rebuild.
                        if (connected && !config.isIncludeConnected()) {
                            synchronized(this.connectedConfigs) {
                                this.connectedConfigs.add(config);
                                this.stopScanning();
                                this.startPreScan();
                                return false;
                            }
                        } else {
                            IoTLog.logInfo("BleDeviceScanner", "handleResultL match: " + config.getPackageName() + ", " + device.getAddress() + ", " + device.getName() + ", rssi: " + result.getRssi());
                            // getScanType is used as an RSSI floor. Example: with a value of -70,
                            // a result at -80 dBm is dropped and one at -65 dBm is reported.
                            boolean rssiLow = result.getRssi() < config.getScanType();
                            if (rssiLow) {
                                return false;
                            } else {
                                // startTime is the scan start time kept by the base class, passed
                                // along so the notifier can relate the find to it.
                                this.notifier.notifyBleDevice(this, device, result, config, this.startTime);
                                return true;
                            }
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            IoTLog.logThrowable("BleDeviceScanner", "handleScanResult: ", e);
            return false;
        }
    }

    /**
     * With the screen off, onPreScan builds filters only for configs of these two packages.
     */
    private boolean isVivoAppPackage(String packageName) {
        return "com.vivo.health".equals(packageName) || "com.vivo.car.networking".equals(packageName);
    }

    /**
     * A config with a MAC matches on address equality alone, and its UUID and name rule are not
     * checked. Otherwise one advertised service UUID must equal the config UUID, ignoring case,
     * and the name must fully match the regex if one is set.
     */
    private boolean matchesDevice(List<ParcelUuid> parcelUuids, String name, String address, BleConfig config) {
        String origin;
        if (!TextUtils.isEmpty(config.getMac())) {
            origin = config.getMac();
            return TextUtils.equals(address, origin);
        } else {
            boolean isUuidMatch = false;
            if (parcelUuids != null) {
                Iterator<ParcelUuid> iterator = parcelUuids.iterator();

                while(iterator.hasNext()) {
                    ParcelUuid parcelUuid = iterator.next();
                    UUID uuid = parcelUuid.getUuid();
                    // A config without a UUID never matches here, because this test fails for
                    // every advertised UUID.
                    if (uuid != null && !TextUtils.isEmpty(uuid.toString()) && !TextUtils.isEmpty(config.getUuid())) {
                        String uuidStrOutput = uuid.toString().toLowerCase();
                        String serviceUuid = config.getUuid().toLowerCase();
                        if (TextUtils.equals(uuidStrOutput, serviceUuid)) {
                            isUuidMatch = true;
                            break;
                        }
                    }
                }
            }

            if (isUuidMatch) {
                boolean nameMatch;
                if (TextUtils.isEmpty(config.getNameRegex())) {
                    nameMatch = true;
                } else {
                    // String.matches needs the whole name to match. A device with no name fails
                    // whenever a regex is set.
                    nameMatch = name != null && name.matches(config.getNameRegex());
                }

                boolean addressMatch;
                if (TextUtils.isEmpty(config.getMac())) {
                    addressMatch = true;
                } else {
                    origin = config.getMac();
                    addressMatch = TextUtils.equals(address, origin);
                }

                if (nameMatch && addressMatch) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Both paths run on every result, whatever the first returns. Exceptions from the auto-scan
     * decoding are swallowed so a malformed advertisement cannot stop the handler thread.
     */
    private void handleResultSafely(final ScanResult result) {
        this.handleScanResult(result);

        try {
            this.handleAutoScanResult(result);
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Returns true only for the second and later UUID-only configs sharing one UUID, which tells
     * onPreScan to skip their filter. Configs with a MAC or manufacturer id are never grouped.
     */
    private boolean registerUuidGroup(BleConfig config) {
        if (config != null && !TextUtils.isEmpty(config.getUuid()) && TextUtils.isEmpty(config.getMac()) && TextUtils.isEmpty(config.getManufacturerId())) {
            List<BleConfig> serviceUuidList = this.serviceUuidGroups.get(config.getUuid());
            // The first config for a UUID opens the group and returns false, so its filter is
            // built.
            if (serviceUuidList == null) {
                List<BleConfig> uuidConfigs = new ArrayList();
                this.serviceUuidGroups.put(config.getUuid(), uuidConfigs);
                uuidConfigs.add(config);
                return false;
            } else {
                serviceUuidList.add(config);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Decodes the two service-data blocks of a discovery advertisement into a Device, stores it in
     * the capability cache and dispatches its service records. It does nothing unless the user has
     * authorized it and both blocks are long enough.
     */
    private void handleAutoScanResult(ScanResult scanResult) {
        if (this.isAuthorized()) {
            // ScanRecord.getServiceData returns null when the advertisement has no data for that
            // UUID, so a missing block fails the length checks below.
            byte[] serviceData = scanResult.getScanRecord().getServiceData(ParcelUuid.fromString(LeDiscoveryUseCaseImpl.PRIMARY_SERVICE_UUID.toString()));
            byte[] advertiseData = scanResult.getScanRecord().getServiceData(ParcelUuid.fromString(LeDiscoveryUseCaseImpl.advertiseDataUuid.toString()));
            boolean isCommonData = false;
            boolean isVDFS = false;
            // Minimum lengths: the service data needs 20 bytes, covering the header up to index 11
            // and its 8-byte tail; the advertise data needs 27 bytes.
            if (serviceData != null && serviceData.length >= 20) {
                if (advertiseData != null && advertiseData.length >= 27) {
                    // Last advertise byte: bit 0 clear means common data, the upper bits hold the device name length
                    int legacyByte = advertiseData[advertiseData.length - 1] & 1;
                    isCommonData = 0 == legacyByte;
                    // Example: a last byte of 0x0B has bit 0 set, so the data is not common, and
                    // 0x0B >> 1 gives a name length of 5.
                    int deviceNameLen = advertiseData[advertiseData.length - 1] >> 1;
                    ConnLog.debug("BleDeviceScanner", "It is a common scan result:" + isCommonData + ", deviceNameLen=" + deviceNameLen);
                    byte advertiseVersion = serviceData[0];
                    String advertiseDeviceId = new String(Arrays.copyOfRange(serviceData, 1, 7));
                    // Byte 7 packs the device type in its top three bits and a 5-bit length in its
                    // bottom bits. Example: 0x45 (0100 0101) gives type 2 and length 5.
                    int deviceTypeAndContentLen = serviceData[7];
                    int deviceType = deviceTypeAndContentLen >> 5;
                    int advHashOrCustomizedDataLen = deviceTypeAndContentLen & 31;
                    // Bytes 8 to 11 are the sender's OpenId hash, which verifyOpenId checks
                    // against this device's own OpenId.
                    byte[] remoteOpenIdHash = Arrays.copyOfRange(serviceData, 8, 12);
                    // The device name is split over the tail of the service data and the head of the advertise data
                    byte[] aesCbcCiphertext = new byte[16];
                    System.arraycopy(serviceData, serviceData.length - 8, aesCbcCiphertext, 0, 8);
                    System.arraycopy(advertiseData, 0, aesCbcCiphertext, 8, 8);
                    // Only the first deviceNameLen bytes of the 16-byte buffer become the name.
                    // Example: a length of 5 takes five bytes from the service-data tail.
                    String deviceName = new String(Arrays.copyOfRange(aesCbcCiphertext, 0, deviceNameLen));
                    byte[] selfOpenIdHash = OpenIdUtils.hashOpenId(OpenIdUtils.getOpenId());
                    boolean isSameOpenId = OpenIdUtils.verifyOpenId(OpenIdUtils.getOpenId(), remoteOpenIdHash);
                    ConnLog.debug("BleDeviceScanner", "auto scan result: advertiseVer=" + advertiseVersion + ", remoteMac:" + AddressMasker.maskMacAddress(scanResult.getDevice().getAddress()) + ", advertiseDeviceId=" + advertiseDeviceId + ", deviceType=" + deviceType + ", advHashOrCustomizedLen=" + advHashOrCustomizedDataLen + ", remoteOpenIdHash=" + Arrays.toString(remoteOpenIdHash) + ", selfOpenIdHash=" + Arrays.toString(selfOpenIdHash) + ", deviceName=" + deviceName + ", isSameOpenId=" + isSameOpenId);
                    String mdcAesCbcCiphertext = null;
                    List serviceRecords;
                    int mdcy;
                    boolean isVivoPhone;
                    // Common data carries a list of service records. Other data carries one record
                    // plus customized data.
                    if (isCommonData) {
                        serviceRecords = LeDiscoveryUseCaseImpl.getServiceRecords(advertiseData);
                        // Bit 1 of the third-from-last advertise byte is read. Example: 0x02 gives
                        // 1, 0x01 gives 0.
                        mdcy = advertiseData[advertiseData.length - 3] >> 1 & 1;
                        isVivoPhone = 1 == mdcy;
                        boolean isPadMdc = PhoneUtils.isVivoPad();
                        ConnLog.debug("BleDeviceScanner", "handleServiceParse onScanResult mdc :" + isVivoPhone + "-" + isPadMdc);
                        // On a device where PhoneUtils.isVivoPad is true, common data is dropped
                        // unless that bit is set.
                        if (isPadMdc && !isVivoPhone) {
                            ConnLog.debug("BleDeviceScanner", "handleServiceParse isCommonData return " + isVivoPhone + "--" + isPadMdc);
                            return;
                        }
                    } else {
                        // The single record is parsed from advertise bytes 8 and 9.
                        ServiceRecord serviceRecord = LeDiscoveryUseCaseImpl.parseServiceRecord(Arrays.copyOfRange(advertiseData, 8, 10));
                        if (serviceRecord == null) {
                            ConnLog.warn("BleDeviceScanner", "service record is null, skip");
                            return;
                        }

                        // The length comes from the low five bits of service byte 7, so it is 0 to
                        // 31. Arrays.copyOfRange pads with zero bytes when the range runs past the
                        // array end.
                        final byte[] customizedData = Arrays.copyOfRange(advertiseData, 10, 10 + advHashOrCustomizedDataLen);
                        serviceRecord.setCustomizedData(customizedData);
                        serviceRecords = Arrays.asList(serviceRecord);
                        ConnLog.debug("BleDeviceScanner", "handleServiceParse  not isCommonData mdc:" + serviceRecord.getAckRequired());
                        if (serviceRecord.getServiceData().equals("com.vivo.vdfs.device.discovery")) {
                            String mdcCipherPath = null;
                            // For the VDFS discovery record, the customized data is decoded as an
                            // address. It is stored on the Device only if it is valid, and
                            // otherwise the address stays null.
                            if (WifiAddressEncoder.decodeAddress(customizedData) != null && WifiAddressEncoder.isValidAddress(WifiAddressEncoder.decodeAddress(customizedData))) {
                                mdcCipherPath = WifiAddressEncoder.decodeAddress(customizedData);
                                ConnLog.debug("BleDeviceScanner", "vdfs  my pp" + AddressMasker.maskIpAddress(mdcCipherPath));
                                if (WifiAddressEncoder.isValidAddress(mdcCipherPath)) {
                                    mdcAesCbcCiphertext = mdcCipherPath;
                                }
                            }

                            ConnLog.debug("BleDeviceScanner", "vdfs " + Arrays.toString(customizedData) + " pp=" + AddressMasker.maskIpAddress(mdcAesCbcCiphertext) + "sd:" + serviceRecord.getServiceData());
                            isVDFS = true;
                        }

                        isVivoPhone = PhoneUtils.isVivoPad();
                        ConnLog.debug("BleDeviceScanner", "handleServiceParse " + isVivoPhone + "-" + serviceRecord.getAckRequired());
                        // On a device where PhoneUtils.isVivoPad is true, non-common data is
                        // dropped unless its record requires an ack.
                        if (isVivoPhone && !serviceRecord.getAckRequired()) {
                            ConnLog.debug("BleDeviceScanner", "handleServiceParse not isCommonData return" + serviceRecord.getAckRequired() + "--" + isVivoPhone);
                            return;
                        }
                    }

                    ConnLog.debug("BleDeviceScanner", "dd:" + advertiseDeviceId + ", auto scan serviceRecords=" + serviceRecords);
                    Device device = (new Device.Builder()).setDeviceId(advertiseDeviceId).setDeviceType(deviceType).setDeviceName(deviceName).setVersion(advertiseVersion).setIpAddress(mdcAesCbcCiphertext).setMacAddress(scanResult.getDevice().getAddress()).setOpenId(Arrays.toString(remoteOpenIdHash)).setSameOpenId(isSameOpenId).build();
                    DeviceCache deviceCache = App.getInstance().getCapabilityHelper();
                    // A VDFS device updates its cache entry, for example to carry the decoded
                    // address; every other device is added.
                    if (isVDFS) {
                        deviceCache.updateDevice(device);
                    } else {
                        deviceCache.addDevice(device);
                    }
                    ConnLog.info("BleDeviceScanner", "device isSameOd" + device.isSameOpenId() + "-- " + device.getDeviceName() + "--" + device.getDeviceId());

                    this.handleOnFoundServiceMatch(serviceRecords, device, isSameOpenId);
                }
            }

        }
    }

    /**
     * Walks the enabled configs that may scan in the current screen state and are not in
     * connectedConfigs. A config with id, data and mask set matches by masked prefix and is
     * returned at once. A config with only an id matches by a small integer read from its
     * manufacturer data and then passes a protocol check before being returned.
     */
    private BleConfig findDeviceForResult(ScanResult result) {
        BleConfig appConfig = null;
        byte[] scanData = null;
        Iterator<BleConfig> iterator = this.configStore.getEnabledBleConfigs().iterator();

        while(iterator.hasNext()) {
            BleConfig config = iterator.next();
            if (this.scanManager.isScreenOn() || config.isScreenOffScan()) {
                synchronized(this.connectedConfigs) {
                    if (this.connectedConfigs.contains(config)) {
                        continue;
                    }
                }

                ScanRecord record = result.getScanRecord();
                if (record == null) {
                    IoTLog.logVerbose("BleDeviceScanner", "record is null return");
                } else {
                    // Any of the three fields missing selects the integer rule, which needs the
                    // manufacturer id. A config with no id is passed over.
                    if (TextUtils.isEmpty(config.getManufacturerMask()) || TextUtils.isEmpty(config.getManufacturerData()) || TextUtils.isEmpty(config.getManufacturerId())) {
                        if (!TextUtils.isEmpty(config.getManufacturerId())) {
                            scanData = record.getManufacturerSpecificData(Integer.valueOf(config.getManufacturerId()).intValue());
                            // Strict greater-than: the payload must be longer than start plus
                            // length. Example: with start 0 and length 2, at least 3 bytes are
                            // needed.
                            if (scanData != null && config.getManufacturerDataPosStart() > -1 && config.getManufacturerDataLen() > -1 && scanData.length > config.getManufacturerDataPosStart() + config.getManufacturerDataLen()) {
                                ByteBuffer buffer = ByteBuffer.wrap(scanData);
                                buffer.order(ByteOrder.LITTLE_ENDIAN);
                                byte[] bytes = buffer.array();
                                int valueInt = 0;
                                int end = config.getManufacturerDataPosStart() + config.getManufacturerDataLen();
                                // The rule applies only when the payload type is "int" and start
                                // plus length is 1 to 4, so the value fits in an int.
                                if ("int".equals(config.getServicePayload()) && end > 0 && end <= 4) {
                                    int index = 0;

                                    // Little-endian value assembled from the leading bytes of the manufacturer data
                                    for(int i = config.getManufacturerDataPosStart(); i < end; ++i) {
                                        // index starts at 0, so the bytes read are scanData[0]
                                        // onward, and the start offset only sets the shifts.
                                        // Example: with start 0 and length 2, bytes 0x34 0x12 give
                                        // 0x1234, which is 4660.
                                        valueInt |= (bytes[index++] & 255) << 8 * (i - config.getManufacturerDataPosStart());
                                    }

                                    // getServiceMask is parsed as a decimal int and compared with
                                    // the assembled value. A match ends the loop with scanData
                                    // still holding this config's payload.
                                    if (valueInt == Integer.valueOf(config.getServiceMask()).intValue()) {
                                        appConfig = config;
                                        IoTLog.logVendorVerbose("BleDeviceScanner", "found = " + config + "\n\t-> " + result.getDevice());
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        scanData = record.getManufacturerSpecificData(Integer.valueOf(config.getManufacturerId()).intValue());
                        byte[] manufacturerDataBytes = HexUtils.fromHexString(config.getManufacturerMask());
                        byte[] manufacturerDataPre = HexUtils.fromHexString(config.getManufacturerData());
                        if (scanData != null && manufacturerDataBytes != null && manufacturerDataPre != null) {
                            IoTLog.logVerbose("BleDeviceScanner", "scanData: " + HexUtils.toHexString(scanData) + " manufacturerDataArg: " + config.getManufacturerMask());
                            boolean isFound = true;

                            // The comparison stops at the shortest of payload, mask and data.
                            // Example: with mask FF00 and data 0A00, payload 0A7F matches, since
                            // only the first byte is compared.
                            for(int i = 0; i < scanData.length && i < manufacturerDataBytes.length && i < manufacturerDataPre.length; ++i) {
                                byte dataPre = manufacturerDataPre[i];
                                byte dataMask = manufacturerDataBytes[i];
                                if ((scanData[i] & dataMask) != (dataPre & dataMask)) {
                                    isFound = false;
                                    break;
                                }
                            }

                            if (isFound) {
                                IoTLog.logVendorVerbose("BleDeviceScanner", "found: " + config + "\n\t-> " + result.getDevice());
                                return config;
                            }
                        }
                    }
                }
            }
        }

        // Only a config found by the integer rule reaches this check; masked matches have already
        // returned.
        if (appConfig != null && scanData != null) {
            int protocol;
            try {
                protocol = BleUtils.parseBleProtocol(scanData);
            } catch (Exception e) {
                IoTLog.logThrowable("BleDeviceScanner", "handleVivoDevice: ", e);
                return appConfig;
            }

            // A parsed protocol of 0 rejects the match, and findBestMatch then gets its turn. A
            // parse failure keeps the match.
            if (0 == protocol) {
                return null;
            }
        }

        return appConfig;
    }

    /**
     * True when any enabled config is strict. isScreenUnlocked uses it to let scanning go on under
     * the lock screen.
     */
    private boolean hasWakeableDevice() {
        List<BleConfig> configs = this.configStore.getEnabledBleConfigs();
        if (configs != null) {
            Iterator<BleConfig> iterator = configs.iterator();

            while(iterator.hasNext()) {
                BleConfig config = iterator.next();
                if (config.isStrict()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isAuthorized() {
        // The setting defaults to 0 when it is absent, so an unset flag counts as not authorized.
        boolean authorized = 1 == Settings.Global.getInt(App.getInstance().getContentResolver(), "app_auth_status", 0);
        if (!authorized) {
            IoTLog.logInfo("BleDeviceScanner", "handleServiceParse: without authorization");
        }

        return authorized;
    }

    /**
     * Only on devices without AIE support, it writes the plain interval and window keys back to
     * LOW_POWER_INTERVAL_OLD_MS and LOW_POWER_WINDOW_MS. The aie_ keys are left as set.
     */
    private void resetScanConfig() {
    	if (this.context == null) {
    		IoTLog.logVerbose(TAG, "resetScanConfig context is null");
    		return;
    	}
        ContentResolver resolver = this.context.getContentResolver();
        boolean isSupportVivoAIE = VivoBuild.isApi26OrAbove() && 1 == SystemProperties.getInt(AIE_SUPPORT_PROPERTY, 0);
        if (!isSupportVivoAIE) {
            // Each key is written only when it differs from the target, which avoids a needless
            // settings write on every stop.
            if (LOW_POWER_INTERVAL_OLD_MS != Settings.Global.getInt(resolver, LOW_POWER_INTERVAL_KEY, -1)) {
                Settings.Global.putInt(resolver, LOW_POWER_INTERVAL_KEY, LOW_POWER_INTERVAL_OLD_MS);
            }

            if (LOW_POWER_WINDOW_MS != Settings.Global.getInt(resolver, LOW_POWER_WINDOW_KEY, -1)) {
                Settings.Global.putInt(resolver, LOW_POWER_WINDOW_KEY, LOW_POWER_WINDOW_MS);
            }
        }

    }

    /**
     * Called by onPreScan only while the screen is on. It sets the interval to 1100 and the window
     * to 110 on Qualcomm builds or 30 on others, using the aie_ keys when AIE is supported and the
     * plain keys otherwise.
     */
    private void setScanConfig() {
    	if (this.context == null) {
    		IoTLog.logVerbose(TAG, "setScanConfig context is null");
    		return;
    	}
        ContentResolver resolver = this.context.getContentResolver();
        boolean isSupportVivoAIE = VivoBuild.isApi26OrAbove() && 1 == SystemProperties.getInt(AIE_SUPPORT_PROPERTY, 0);
        if (isSupportVivoAIE) {
            // The AIE branch also stamps the current elapsed realtime each time, even when the
            // values are already in place.
            Settings.Global.putLong(resolver, AIE_SCAN_TIMESTAMP_KEY, SystemClock.elapsedRealtime());
            if (1100 != Settings.Global.getInt(resolver, AIE_LOW_POWER_INTERVAL_KEY, -1)) {
                Settings.Global.putInt(resolver, AIE_LOW_POWER_INTERVAL_KEY, 1100);
            }

            if (VivoBuild.IS_QUALCOMM) {
                // Each early return skips only the window write; the interval has already been
                // handled above.
                if (110 == Settings.Global.getInt(resolver, AIE_LOW_POWER_WINDOW_KEY, -1)) {
                    return;
                }

                Settings.Global.putInt(resolver, AIE_LOW_POWER_WINDOW_KEY, 110);
            } else {
                if (30 == Settings.Global.getInt(resolver, AIE_LOW_POWER_WINDOW_KEY, -1)) {
                    return;
                }

                Settings.Global.putInt(resolver, AIE_LOW_POWER_WINDOW_KEY, 30);
            }
        } else {
            if (1100 != Settings.Global.getInt(resolver, LOW_POWER_INTERVAL_KEY, -1)) {
                Settings.Global.putInt(resolver, LOW_POWER_INTERVAL_KEY, 1100);
            }

            if (VivoBuild.IS_QUALCOMM) {
                if (110 == Settings.Global.getInt(resolver, LOW_POWER_WINDOW_KEY, -1)) {
                    return;
                }

                Settings.Global.putInt(resolver, LOW_POWER_WINDOW_KEY, 110);
            } else {
                if (30 == Settings.Global.getInt(resolver, LOW_POWER_WINDOW_KEY, -1)) {
                    return;
                }

                Settings.Global.putInt(resolver, LOW_POWER_WINDOW_KEY, 30);
            }

        }
    }

    /**
     * Every record goes to every session returned by getDiscoverySessions(0). The wake-up match
     * comes first when the record needs it, and handleOnFoundMatch is always called.
     */
    public void handleOnFoundServiceMatch(List<ServiceRecord> serviceRecords, Device device, boolean isSameOpenId) {
        ConnLog.debug("BleDeviceScanner", "auto handleOnFoundServiceMatch, device=" + device + ", serviceRecords=" + serviceRecords + ", isSameOpenId=" + isSameOpenId +" pp"+device.getIpAddress());
        Iterator<ServiceRecord> recordIterator = serviceRecords.iterator();

        while(recordIterator.hasNext()) {
            ServiceRecord serviceRecord = recordIterator.next();
            // The sessions are fetched again for each record, so a session added during dispatch
            // is seen by later records.
            List<DiscoverySession> sessionList = this.discoveryManager.getDiscoverySessions(0);
            Iterator<DiscoverySession> sessionIterator = sessionList.iterator();

            while(sessionIterator.hasNext()) {
                DiscoverySession session = sessionIterator.next();
                if (serviceRecord.isNeedWakeUp()) {
                    session.handleOnFoundServiceMatch(this, serviceRecord, device, isSameOpenId);
                } else {
                    ConnLog.debug("BleDeviceScanner", "no need to wake up for " + serviceRecord);
                }

                ConnLog.debug("BleDeviceScanner", "auto handleOnFoundServiceMatch : Call the manual scan callback in the auto scan result.");
                // Called for every session and every record, whether or not the record needs a
                // wake-up.
                session.handleOnFoundMatch(serviceRecord, device, isSameOpenId);
            }
        }

    }

    /**
     * Scanning may start only when a default adapter exists, Bluetooth is enabled and at least one
     * BLE config is enabled.
     */
    @Override
    protected boolean checkPrecondition() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String log = null;
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (this.configStore.getEnabledBleConfigs().isEmpty()) {
                log = "BleConfig empty";
            }
        } else {
            log = "adapter = " + bluetoothAdapter;
        }

        if (log != null) {
            IoTLog.logVerbose("BleDeviceScanner", log);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlocked, or locked with at least one strict config, counts as unlocked for scanning.
     */
    @Override
    protected boolean isScreenUnlocked() {
        boolean isScreenLocked = this.scanManager.isScreenLocked();
        return !isScreenLocked || isScreenLocked && this.hasWakeableDevice();
    }

    /** Stops the running BLE scan and starts it again under the current conditions. */
    public void restartScan() {
        stopScanning();
        startPreScan();
    }

    /**
     * With the screen on this is always true. With it off, it is true only when some enabled
     * config allows screen-off scanning.
     */
    public boolean allowsBackgroundScan() {
        if (this.scanManager.isScreenOn()) {
            return true;
        } else {
            Iterator<BleConfig> iterator = this.configStore.getEnabledBleConfigs().iterator();

            BleConfig config;
            do {
                if (!iterator.hasNext()) {
                    IoTLog.logVerbose("BleDeviceScanner", "not allow screenOff scan");
                    return false;
                }

                config = iterator.next();
            } while(!config.isScreenOffScan());

            IoTLog.logVerbose("BleDeviceScanner", "allow screenOff scan");
            return true;
        }
    }

    /**
     * Unregisters the state receiver and drops handler and context. After it, postMessage drops
     * results, and the settings helpers return early at their context checks.
     */
    @Override
    public void startScan() {
        this.context.unregisterReceiver(this.stateReceiver);
        this.handler = null;
        this.context = null;
    }

    /**
     * Resets the health-package scan gate, then rebuilds and restarts the scan.
     */
    @Override
    protected void onScanStart() {
        this.scanGate.resetTime();
        this.stopScanning();
        this.startPreScan();
    }

    @Override
    protected void onScanEnd() {
        // A pending 20 s timeout is cancelled before the restart, so it cannot stop the new scan.
        if (this.handler.hasMessages(MSG_SCAN_TIMEOUT)) {
            this.handler.removeMessages(MSG_SCAN_TIMEOUT);
        }

        this.stopScanning();
        this.startPreScan();
    }

    /**
     * Builds filters from the enabled BLE configs plus the enabled, supported service configs that
     * have a UUID, then starts a low-power scan with them. Nothing is started when no filter
     * results.
     */
    @Override
    protected void onPreScan() {
        ConnLog.info("BleDeviceScanner", "startScanInner");
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            List<ScanFilter> filterList = new ArrayList();
            boolean includeConnected = false;
            List<BleConfig> bleConfigs = this.configStore.getEnabledBleConfigs();

            // A service config joins only if its UUID is set, it is enabled, and the config source
            // supports its package at the given minimum version.
            for (ServiceConfig serviceConfig : this.configStore.getServiceConfigs()) {
                if (!TextUtils.isEmpty(serviceConfig.getUuid()) && serviceConfig.isEnabled() && this.configStore.getConfigSource().isSupported(serviceConfig.getPackageName(), serviceConfig.getMinVersionCode(), this.context)) {
                    bleConfigs.add(serviceConfig);
                }
            }

            // Groups are rebuilt from scratch, so the first UUID-only config for each UUID in this
            // pass owns the filter.
            this.serviceUuidGroups.clear();
            // The config whose filter was added last
            ScanConfig lastFilterConfig = null;

            for (BleConfig config : bleConfigs) {
                IoTLog.logVerbose("BleDeviceScanner", "------------------------------");
                if (!config.isScreenOffScan() && !this.scanManager.isScreenOn()) {
                    IoTLog.logVerbose("BleDeviceScanner", "ignore when screen is off " + config.getPackageName());
                } else if (this.scanManager.isScreenOn() || !config.isScreenOffScan() || this.isVivoAppPackage(config.getPackageName())) {
                    ScanFilter.Builder filterBuilder = this.createScanFilter(config);
                    if (filterBuilder != null) {
                        // A repeated UUID adds no filter. Its config can still be matched through
                        // findBestMatch, since the shared UUID filter lets the advertisements
                        // through.
                        if (this.registerUuidGroup(config)) {
                            IoTLog.logVerbose("BleDeviceScanner", "[startScanInner]Repeated uuid:" + config.getUuid());
                        } else {
                            ScanFilter filter = filterBuilder.build();
                            if (IoTLog.isLogEnabled()) {
                                IoTLog.logVerbose("BleDeviceScanner", "data: " + Arrays.toString(filter.getManufacturerData()) + "\n mask: " + Arrays.toString(filter.getManufacturerDataMask()) + "\n config = " + config);
                            }

                            filterList.add(filter);
                            if (config.isIncludeConnected()) {
                                includeConnected = true;
                            }

                            // Only the last added config is kept, for the single-health-filter
                            // check below.
                            lastFilterConfig = config;
                        }
                    }
                } else {
                    IoTLog.logVerbose("BleDeviceScanner", "not allow screen off scan : " + config.getPackageName());
                }
            }

            // Screen-off scans keep whatever window and interval settings are already stored.
            if (this.scanManager.isScreenOn()) {
                this.setScanConfig();
            }

            ScanSettings settings = (new ScanSettings.Builder()).setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

            try {
                // Starting with an empty filter list would scan for every device, so the scan
                // starts only when there is at least one filter.
                if (scanner != null && filterList.size() > 0) {
                    List<DiscoverySession> discSessionList = App.getInstance().getSessionManager().getAllSessions();
                    if (discSessionList != null && !discSessionList.isEmpty()) {
                        for (DiscoverySession discSession : discSessionList) {
                            ConnLog.info("BleDeviceScanner", "before auto scan, sd:" + discSession.getServiceId());
                        }
                    } else {
                        ConnLog.info("BleDeviceScanner", "before auto scan, discovery session list is empty");
                    }

                    scanner.startScan(filterList, settings, this.scanCallback);
                    IoTLog.logVerbose("BleDeviceScanner", "#start scan, filterList size = " + filterList.size() + ", includeConnected = " + includeConnected);
                }

                // Example: one filter belonging to the health package schedules a stop after 20 s,
                // and so does an empty list. Any other filter set scans until stopped.
                if (filterList.size() == 0 || lastFilterConfig != null && filterList.size() == 1 && TextUtils.equals("com.vivo.health", lastFilterConfig.getPackageName())) {
                    if (this.handler.hasMessages(MSG_SCAN_TIMEOUT)) {
                        this.handler.removeMessages(MSG_SCAN_TIMEOUT);
                    }

                    // Any pending timeout was removed first, so only one is ever queued and the 20
                    // s count restarts here.
                    this.handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, 20000L);
                }
            } catch (IllegalArgumentException e) {
                IoTLog.logThrowable("BleDeviceScanner", "startScanInner: ", e);
            }
        }
    }

    @Override
    protected void onStopScan() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                try {
                    // Exceptions from stopScan, for example when the adapter was turned off, are
                    // ignored so the settings reset and cache clear below still run.
                    scanner.stopScan(this.scanCallback);
                } catch (Exception e) {
                    ;
                }
            }

            // Runs only when a default adapter exists, so the settings and the address cache are
            // left as they are without one.
            this.resetScanConfig();
            this.scannedDevices.clear();
        }
    }

    private class ScanHandler extends Handler {
        private ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch(msg.what) {
                case BleDeviceScanner.MSG_SCAN_TIMEOUT:
                    BleDeviceScanner.this.stopScanning();
                    return;
                case BleDeviceScanner.MSG_SCAN_RESULT:
                    Object scanObject = msg.obj;
                    if (scanObject instanceof ScanResult) {
                        // Handled on the looper thread, which orders result handling with receiver
                        // callbacks.
                        BleDeviceScanner.this.handleResultSafely((ScanResult)scanObject);
                    }
                // A scan result falls through to this empty default, which does nothing.
                default:
                }
            }
        }
    }
    
    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results are not handled on the Bluetooth callback thread; they are passed to the
            // handler's looper.
            BleDeviceScanner.this.postMessage(BleDeviceScanner.MSG_SCAN_RESULT, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        	// Batched results are only counted in the log, never matched.
        	IoTLog.logInfo(TAG, "onBatchScanResults: " + "list size:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
        	// A start failure is only logged. No retry or restart happens here.
        	IoTLog.logError(TAG, " scan could not be started, errorCode:" + errorCode);
        }
    }
}
