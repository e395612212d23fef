package com.vivo.connbase.ble;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

/**
 * Holds the platform BLE scanner and the one scan it runs, so that stop() ends the scan that
 * startScan began.
 */
public final class BleAdvertiseCompat {

    /** The scan results of one BLE scan. */
    public abstract static class ScanCallback2 extends ScanCallback {
    }

    private final BluetoothLeScanner scanner;
    private ScanCallback2 current;

    private BleAdvertiseCompat(BluetoothLeScanner scanner) {
        this.scanner = scanner;
    }

    public static BleAdvertiseCompat create(BluetoothLeScanner scanner) {
        return new BleAdvertiseCompat(scanner);
    }

    /** Starts a scan; a scan already running is stopped first. */
    public synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback2 callback) {
        stop();
        current = callback;
        scanner.startScan(filters, settings, callback);
    }

    public synchronized void stop() {
        if (current != null) {
            scanner.stopScan(current);
            current = null;
        }
    }
}
