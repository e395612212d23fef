package com.vivo.connbase.ble.discovery;

import android.bluetooth.le.AdvertiseCallback;

import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Once the customized session's old advertising has stopped, keeps the callback of its new
 * advertising under the session id, so the next restart stops that one.
 */
class CustomizedAdvertiseObserver implements CompletableObserver {
    final LeDiscoveryUseCaseImpl leDiscovery;
    final AdvertiseSession session;
    final AdvertiseManager advertiseManager;
    final AdvertiseCallback callback;

    CustomizedAdvertiseObserver(LeDiscoveryUseCaseImpl leDiscovery, AdvertiseSession session,
            AdvertiseManager advertiseManager, AdvertiseCallback callback) {
        this.leDiscovery = leDiscovery;
        this.session = session;
        this.advertiseManager = advertiseManager;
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
        advertiseManager.addCallback(session.getSessionId2(), callback);
    }
}
