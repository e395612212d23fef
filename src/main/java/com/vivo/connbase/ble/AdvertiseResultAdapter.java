package com.vivo.connbase.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import io.reactivex.rxjava3.core.SingleEmitter;

/**
 * Settles a startAdvertisingWithMode subscription from the platform's advertise result: the
 * started callback itself on success (the caller stops advertising with it), an error otherwise.
 */
public class AdvertiseResultAdapter extends AdvertiseCallback {
    private final RxBluetoothImpl controller;
    private final SingleEmitter<AdvertiseCallback> emitter;

    public AdvertiseResultAdapter(RxBluetoothImpl controller, SingleEmitter<AdvertiseCallback> emitter) {
        this.controller = controller;
        this.emitter = emitter;
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        emitter.onSuccess(this);
    }

    @Override
    public void onStartFailure(int errorCode) {
        emitter.onError(new RuntimeException("Advertise failed with error code: " + errorCode));
    }
}
