/*
 * Wraps a platform BLE scanner so that one client callback receives every result tagged as found
 * or lost. startScan stops any scan this wrapper already started before it registers a fresh
 * platform callback, and stopScan unregisters that callback. At most one scan through a given
 * instance is active at a time.
 */
package com.vivo.pcsuite.pcconnect.ble;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;

/**
 * A BLE scanner that reports each result as found (type 0) or lost (type 1).
 */
public class LeScanner {
    public static final int TYPE_FOUND = 0;
    public static final int TYPE_LOST = 1;

    private final BluetoothLeScanner scanner;
    /**
     * Kept so stopScan can pass the same object the platform scan was started with; null means no
     * scan started here is running.
     */
    private ScanCallback callback;

    public interface ScanCallback2 {
        void onScanFailed(int errorCode);

        void onScanResult(int type, ScanResult result);
    }

    private LeScanner(BluetoothLeScanner scanner) {
        this.scanner = scanner;
    }

    /** Null when the adapter has no LE scanner (Bluetooth off). */
    public static LeScanner create(BluetoothLeScanner scanner) {
        return scanner == null ? null : new LeScanner(scanner);
    }

    public void startScan(List<ScanFilter> filters, ScanSettings settings, final ScanCallback2 callback2) {
        // Stopping first ensures the previous platform callback is unregistered before its
        // reference is overwritten.
        stopScan();
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Only CALLBACK_TYPE_MATCH_LOST maps to TYPE_LOST; first-match and all-matches
                // both become TYPE_FOUND.
                callback2.onScanResult(callbackType == ScanSettings.CALLBACK_TYPE_MATCH_LOST ? TYPE_LOST : TYPE_FOUND, result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched delivery carries no callback type, so every entry is reported as found.
                for (ScanResult result : results) {
                    callback2.onScanResult(TYPE_FOUND, result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback2.onScanFailed(errorCode);
            }
        };
        scanner.startScan(filters, settings, callback);
    }

    public void stopScan() {
        if (callback != null) {
            scanner.stopScan(callback);
            // Clearing the reference makes a repeated stopScan call do nothing.
            callback = null;
        }
    }
}
