/*
 * Declares the BLE operations of the engine: advertising and adapter switches return Completable
 * or Single values for the caller to subscribe to, while scanning uses plain callbacks and returns
 * nothing.
 */
package com.vivo.connbase.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanFilter;

import com.vivo.connbase.ble.model.DiscoveryEngine;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * BLE advertising, scanning and adapter switching for the BLE engine (RxBluetoothImpl).
 */
public interface AdvertiseController {
    Completable stopAllAdvertising();

    Completable stopAdvertising(AdvertiseCallback callback);

    Completable startAdvertising(AdvertiseSettings settings, AdvertiseData advertiseData,
            AdvertiseData scanResponse, AdvertiseCallback advertiseCallback);

    /**
     * Emits the AdvertiseCallback of the started advertising; the caller keeps it to stop that
     * advertising later.
     */
    Single<AdvertiseCallback> startAdvertisingWithMode(int advertiseMode, AdvertiseData advertiseData,
            AdvertiseData scanResponse);

    /**
     * Scan errors go to errorCallback instead of a returned value, and stopScan ends the scan.
     */
    void startScan(List<ScanFilter> filters, int scanMode, BleAdvertiseCompat.ScanCallback2 callback,
            DiscoveryEngine.ResultCallback errorCallback);

    Completable pauseAdvertising();

    Single<Integer> getMaxAdvertisingDataLength();

    Completable disableBluetooth();

    Completable enableBluetooth();

    void stopScan();
}
