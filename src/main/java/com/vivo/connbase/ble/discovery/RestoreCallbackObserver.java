/*
 * Waits for an RxJava Completable to finish. On success it writes the held advertise callback into
 * the given LeDiscoveryUseCaseImpl's advertiseCallback field, and it ignores subscription and
 * error signals.
 */
package com.vivo.connbase.ble.discovery;

import android.bluetooth.le.AdvertiseCallback;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

class RestoreCallbackObserver implements CompletableObserver {
    final LeDiscoveryUseCaseImpl leDiscovery;
    final AdvertiseCallback callback;

    RestoreCallbackObserver(LeDiscoveryUseCaseImpl leDiscovery, AdvertiseCallback callback) {
        this.leDiscovery = leDiscovery;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
    }

    @Override
    public void onComplete() {
        // Runs only on completion, so after an error the field keeps the value it already had.
        leDiscovery.advertiseCallback = callback;
    }
}
