/*
 * Runs periodic Wi-Fi scans and forwards the results to a caller's ScanCallback. startScan checks
 * that Wi-Fi is on and that no scan is active. It then installs result and state listeners on a
 * WifiReceiver, registers it and starts a ScanThread. stopScan undoes these steps and clears the
 * scanning flag. If Wi-Fi leaves the enabled state, the state listener stops the scan.
 */
package app.wifi.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import app.obvezo.ConnLog;
import wifi.control.WifiReceiver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiScanner {

    private static final String TAG = "pcsuite_WifiScanner";

    private Context     context;
    private ScanThread scanThread;
    private WifiReceiver scanController;
    private WifiManager wifiManager;
    private AtomicBoolean scanning = new AtomicBoolean(false);

    @SuppressLint("WifiManagerPotentialLeak")
    public WifiScanner(Context context) {
        // Keeping the application context avoids holding on to a shorter-lived caller context such
        // as an Activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        ConnLog.info(TAG,"WifiScanner");
        scanController = new WifiReceiver(wifiManager);
        ConnLog.info(TAG, "Initialize: " + (wifiManager != null));
    }

    private void startScanThread(final int intervalMs) {
        // A leftover thread is stopped and interrupted first, so it leaves its loop instead of
        // scanning alongside the new thread.
        if (scanThread != null) {
            ConnLog.warn(TAG, "startScanThread: Thread isn't null.");
            scanThread.stopScanning();
            scanThread.interrupt();
            scanThread = null;
        }
        scanThread = new ScanThread(wifiManager, intervalMs);
        scanThread.startScanning();
    }

    private boolean isWifiEnabled() {
        boolean enabled = wifiManager.isWifiEnabled();
        ConnLog.info(TAG, "isEnabled: " + enabled);
        return enabled;
    }

    private void stopScanThread() {
        if (scanThread != null) {
            scanThread.stopScanning();
            scanThread.interrupt();
            scanThread = null;
        }
    }

    public void stopScan() {
        ConnLog.info(TAG, "Stop scanning...");
        scanController.unregister(context);
        scanController.setScanListener(null);
        stopScanThread();
        // Clearing the flag last lets a later startScan pass its compareAndSet.
        scanning.set(false);
    }

    public boolean startScan(final int intervalMs, final ScanCallback callback) {
        ConnLog.info(TAG, "Start scanning...");
        if (!isWifiEnabled()) {
            ConnLog.warn(TAG, "startScan: isEnabled() = false");
            return false;
        }
        // compareAndSet makes any further startScan return false until stopScan has run, even when
        // it is called from another thread.
        if (scanning.compareAndSet(false, true)) {
            scanController.setScanListener(new WifiReceiver.ScanListener() {
                @Override
                public void onScanResults(List<ScanResult> list) {
                    callback.onScanResults(list);
                }
            });
            scanController.setStateListener(new WifiReceiver.StateListener() {
                @Override
                public void onWifiState(int state) {
                    // Any state other than enabled, such as enabling or disabling, stops the scan;
                    // scanning resumes only when startScan is called again.
                    if (state != WifiManager.WIFI_STATE_ENABLED) {
                        Log.w(TAG, "onStateChanged: Wi-Fi wasn't enabled anymore.");
                        stopScan();
                    }
                }
            });
            scanController.register(context);
            startScanThread(intervalMs);
        } else {
            Log.w(TAG, "startScan: Stop previous scan first.");
            return false;
        }
        return true;
    }

    public interface ScanCallback {
        void onScanResults(List<ScanResult> list);
    }
}
