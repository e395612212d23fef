/*
 * Finds Wi-Fi access points whose SSID matches an enabled Wi-Fi config and reports each match to
 * the notifier. Each onPreScan call registers a scan-results receiver on the scanner's own
 * handler. It asks the system for a new Wi-Fi scan at most once per 30 minutes and re-reads cached
 * results at most once per 30 seconds. Results from later system broadcasts are handled only while
 * isScanning() is true. Each result goes through matchDevice, which keeps the matching config with
 * the lowest priority value, then must reach a minimum signal level taken from that config's scan
 * type. onStopScan unregisters the receiver.
 */
package com.vivo.finddevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.finddevice.config.ExtendedConfig;
import com.vivo.finddevice.config.ScanConfigManager;
import com.vivo.finddevice.util.IoTLog;

import java.util.List;

public class WifiDeviceScanner extends ScanTask {

    private static final String TAG = "WifiDeviceScanner";

    /**
     * Built on the looper of the handler passed to the constructor; the receiver is registered
     * with it, so broadcast handling runs on that looper's thread.
     */
    private Handler scanHandler;
    private WifiManager wifiManager;
    /**
     * Epoch milliseconds of the last system scan request and the last direct read of cached
     * results; starting at 0 makes the first onPreScan do both.
     */
    private long lastStartScanTime = 0L;
    private long lastResultsTime = 0L;
    /**
     * Guards against registering twice or unregistering a receiver that was never registered; it
     * becomes true even when registerReceiver threw.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver scanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            IoTLog.logVerbose(TAG, "scan result br");
            final String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // Results are fetched first but handled only while scanning, so broadcasts that
                // arrive after the scan has stopped are dropped.
                List<ScanResult> list = wifiManager.getScanResults();
                if (isScanning()) {
                    handleScanResults(list);
                }
            }
        }
    };

    public WifiDeviceScanner(Context context,
                             DeviceScanManager scanManager,
                             ScanConfigManager configManager,
                             FindDeviceNotifier notifier,
                             Handler scanHandler) {
        super(TAG, context, scanManager, configManager, notifier, 2);
        this.scanHandler = new Handler(scanHandler.getLooper());
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }

    private ExtendedConfig matchDevice(ScanResult item, List<ExtendedConfig> wifiConfigs) {
        if (TextUtils.isEmpty(item.SSID)) {
            return null;
        }

        // ScanResult.frequency is in MHz, and the open range 4900 to 5900 counts as 5 GHz: 5180
        // gives true and 2437 gives false.
        boolean is5G = item.frequency > 4900 && item.frequency < 5900;
        ExtendedConfig best = null;
        for (ExtendedConfig config : wifiConfigs) {
            if (matchesTarget(item.SSID, is5G, config)) {
                // A lower priority value wins; on a tie, the config met first in the list is kept.
                boolean betterMatch = best == null || config.getPriority() < best.getPriority();
                if (betterMatch) {
                    best = config;
                }
            }
        }

        return best;
    }

    private void checkCondition(int msgID){
        if(scanHandler != null) {
            scanHandler.removeMessages(msgID);
        }
    }

    private void scheduleMessage(int msgID, long delayTime) {
        if (scanHandler == null) {
            return;
        }
        if (scanHandler.hasMessages(msgID)) {
            scanHandler.removeMessages(msgID);
        }
        if (delayTime > 0) {
            scanHandler.sendEmptyMessageDelayed(msgID, delayTime);
        } else {
            scanHandler.sendEmptyMessage(msgID);
        }
    }

    private void sendMessage(int msgID, Object obj) {
        if(scanHandler != null) {
            Message message = scanHandler.obtainMessage(msgID, obj);
            message.sendToTarget();
        }
    }

    private void handleScanResults(List<ScanResult> list) {
        if (list == null || list.size() == 0) {
            IoTLog.logVerbose(TAG, "[parseWifiAccessPoints] list null." + (list == null));
            return;
        }

        // Read once per batch, so every result in one list is checked against the same set of
        // configs.
        List<ExtendedConfig> wifiConfigs = configStore.getEnabledWifiConfigs();
        for (ScanResult item : list) {
            if (item == null) {
                continue;
            }

            ExtendedConfig device = matchDevice(item, wifiConfigs);
            if (device == null) {
                continue;
            }

            IoTLog.logVerbose(TAG, "parseWifiAccessPoints: " + device.getPackageName() + ", " + item.SSID + ", level = " + item.level);
            // The config's scan type is used as the minimum RSSI in dBm. With scanType -70, a
            // result at level -75 is skipped and one at -65 is reported.
            if (item.level < device.getScanType()) {
                continue;
            }

            IoTLog.logVerbose(TAG, "match success, notify");
            // The inherited startTime is passed along with the scanner, the raw result and the
            // chosen config.
            notifier.notifyWifiDevice(this, item, device, startTime);
        }
    }

    private boolean matchesTarget(String SSID, boolean is5G, ExtendedConfig wifiConfig) {
        // When the config gives a band value, a result on the other band fails; a null value
        // accepts both bands.
        if(wifiConfig.getVerified() != null && !wifiConfig.getVerified().equals(is5G)) {
            return false;
        }
        String devRegex = wifiConfig.getLabel();
        // String.matches needs the label pattern to cover the whole SSID, not just part of it, and
        // a malformed pattern throws PatternSyntaxException.
        return SSID.matches(devRegex);
    }

    private void registerReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            try {
                // Passing scanHandler makes onReceive run on that handler's thread instead of the
                // main thread; the null argument means the sender needs no permission.
                context.registerReceiver(scanResultsReceiver, intentFilter, null, scanHandler);
            } catch (Exception ex) {
            }
            receiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(scanResultsReceiver);
            } catch (Exception ex) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    protected boolean checkPrecondition() {
        // Scanning needs a WifiManager, Wi-Fi switched on and at least one enabled Wi-Fi config,
        // and all three are checked again on each call.
        return wifiManager != null && wifiManager.isWifiEnabled() && !configStore.getEnabledWifiConfigs().isEmpty();
    }

    @Override
    public boolean allowsBackgroundScan() {
        // With the screen on, scanning is always allowed; with it off, one enabled config that
        // allows screen-off scanning is enough.
        if (scanManager.isScreenOn()) {
            return true;
        }
        List<ExtendedConfig> wifiConfigs = configStore.getEnabledWifiConfigs();
        for (ExtendedConfig wifiConfig : wifiConfigs) {
            if (wifiConfig.isScreenOffScan()) {
                IoTLog.logVerbose(TAG, "screenOff scan");
                return true;
            }
        }
        IoTLog.logVerbose(TAG, "donot screenOff scan");
        return false;
    }

    @Override
    public void startScan() {
        this.scanHandler = null;
    }

    @Override
    protected void onPreScan() {
        IoTLog.logVerbose(TAG, "startScanInner");
        registerReceiver();
        long currentTime = System.currentTimeMillis();
        // 1800000 ms is 30 minutes, so a new system scan is requested at most every 30 minutes; in
        // between, only cached results are used.
        if (currentTime - lastStartScanTime > 1800000L) {
            lastStartScanTime = currentTime;
            wifiManager.startScan();
        }
        // 30000 ms is 30 seconds. Cached results are parsed here at most that often, and this path
        // skips the isScanning check that the receiver applies.
        if (currentTime - lastResultsTime > 30000L) {
            lastResultsTime = currentTime;
            handleScanResults(wifiManager.getScanResults());
        }
    }

    @Override
    protected void onStopScan() {
        // Only the receiver is released; both timestamps are kept, so the 30-minute and 30-second
        // limits still apply after a stop and restart.
        unregisterReceiver();
    }
}
