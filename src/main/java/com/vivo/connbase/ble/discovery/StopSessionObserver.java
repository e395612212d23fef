/*
 * Watches a Completable tied to one advertise session and logs success or failure with the
 * session's getSessionId2() value. Only on success does it register the held callback with the
 * AdvertiseManager under that ID.
 */
package com.vivo.connbase.ble.discovery;

import android.bluetooth.le.AdvertiseCallback;

import app.obvezo.ConnLog;

import com.vivo.obvezo.ble.model.AdvertiseManager;
import com.vivo.obvezo.ble.model.AdvertiseSession;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

class StopSessionObserver implements CompletableObserver {
    final LeDiscoveryUseCaseImpl leDiscovery;
    final AdvertiseSession session;
    final AdvertiseManager dataSource;
    final AdvertiseCallback callback;

    StopSessionObserver(LeDiscoveryUseCaseImpl leDiscovery,
                        AdvertiseSession session,
                        AdvertiseManager dataSource,
                        AdvertiseCallback callback) {
        this.leDiscovery = leDiscovery;
        this.session = session;
        this.dataSource = dataSource;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Logs under the literal tag "LeDiscoveryUseCaseImpl", so these lines appear beside that
        // class's own log output.
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopcus failed:" + session.getSessionId2());
    }

    @Override
    public void onComplete() {
        ConnLog.info("LeDiscoveryUseCaseImpl", "stopcus success:" + session.getSessionId2());
        // This step is skipped on error, so after a failed Completable this observer hands no
        // callback to the manager for the session.
        dataSource.addCallback(session.getSessionId2(), callback);
    }
}
