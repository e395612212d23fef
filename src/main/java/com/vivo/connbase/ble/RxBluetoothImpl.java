/*
 * Wraps the platform LE advertiser, LE scanner and adapter on/off switching in RxJava types and
 * plain callbacks. The advertiser and scanner are fetched lazily from the adapter on first use and
 * cached in fields set under this object's lock. While the adapter yields none, a call only fails
 * or logs, and a later call tries again. Advertising and power changes run only when their
 * Completable or Single is subscribed, while scanning starts at once on the calling thread.
 * Turning Bluetooth on or off waits for the matching state broadcast, bounded by a 15 second
 * timeout.
 */
package com.vivo.connbase.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import app.obvezo.ConnLog;

import com.vivo.connbase.ble.model.DiscoveryEngine;
import com.vivo.obvezo.ble.BluetoothStateReceiver;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RxBluetoothImpl implements AdvertiseController {
    private static final String TAG = "RxBluetoothImpl";
    /**
     * Application context, so the receiver registered while switching Bluetooth is tied to the
     * application rather than to the caller's component.
     */
    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothManager bluetoothManager;
    /**
     * Set by the first successful ensureAdvertiser and reused afterwards; null until then.
     */
    private BluetoothLeAdvertiser advertiser;
    /**
     * Compat wrapper around the platform scanner, created by ensureScanner; stays null until a
     * scan has found a platform scanner once, which stopScan checks.
     */
    private BleAdvertiseCompat scanner;

    public RxBluetoothImpl(Context context) {
        if (context == null) {
            throw new NullPointerException("Bluetooth initializer: Context can't be null.");
        }
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public Completable stopAllAdvertising() {
        return null;
    }

    @Override
    public Completable stopAdvertising(AdvertiseCallback callback) {
        // The work runs per subscription, not at call time. It completes in all three branches, so
        // a missing advertiser or a null callback is only logged and never reported as an error.
        return Completable.create(emitter -> {
            ConnLog.info(TAG, "stopAdvertising with callback:" + callback);
            if (!ensureAdvertiser()) {
                String err = "stopAdvertising: But advertiser is null. is this the right situation?";
                ConnLog.warn(TAG, err);
            } else if (callback != null) {
                advertiser.stopAdvertising(callback);
            } else {
                String err = "stopAdvertising: AdvertisingSetCallback is null, do nothing.";
                ConnLog.warn(TAG, err);
            }
            emitter.onComplete();
        });
    }

    @Override
    public Completable startAdvertising(AdvertiseSettings settings, AdvertiseData advertiseData,
                               AdvertiseData scanResponse, AdvertiseCallback advertiseCallback) {
        return Completable.create(emitter -> {
            if (!ensureAdvertiser()) {
                emitter.onError(new RuntimeException("getAdvertiser: Get advertiser return null."));
            } else {
                ConnLog.info(TAG, "startOriginalAdvertising begin");
                // Completion only means the request was handed to the platform; whether
                // advertising actually started is reported asynchronously to advertiseCallback.
                advertiser.startAdvertising(settings, advertiseData, scanResponse, advertiseCallback);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Single<AdvertiseCallback> startAdvertisingWithMode(int advertiseMode, AdvertiseData advertiseData,
            AdvertiseData scanResponse) {
        // No success is emitted in this method, so the Single stays pending unless
        // AdvertiseResultAdapter, which is given this controller and the emitter, resolves it.
        return Single.create(subscriber -> {
            if (!ensureAdvertiser()) {
                subscriber.onError(new RuntimeException("getAdvertiser: Get advertiser return null."));
            } else {
                ConnLog.info(TAG, "advertiseMode:" + AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
                // Settings are built with low-power mode and platform defaults for everything
                // else.
                AdvertiseSettings settings = new AdvertiseSettings.Builder()
                        .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                        .build();
                advertiser.startAdvertising(settings, advertiseData, scanResponse,
                        new AdvertiseResultAdapter(this, subscriber));
            }
        });
    }

    @Override
    public void startScan(List<ScanFilter> filters, int scanMode, BleAdvertiseCompat.ScanCallback2 callback,
                           DiscoveryEngine.ResultCallback errorCallback) {
        ConnLog.info(TAG, "startScan: " + scanMode);
        // Runs synchronously and reports through errorCallback. onSuccess fires right after the
        // scan request is issued, before any result arrives on callback.
        if (!ensureScanner()) {
            errorCallback.onFailure(new RuntimeException("getScanner: Get scanner return null."));
        } else {
            ScanSettings.Builder builder = new ScanSettings.Builder().setScanMode(scanMode);
            scanner.startScan(filters, builder.build(), callback);
            errorCallback.onSuccess();
        }
    }

    @Override
    public Completable pauseAdvertising() {
        return null;
    }

    @Override
    public Single<Integer> getMaxAdvertisingDataLength() {
        return Single.create(subscriber -> {
            // Read from the adapter on each subscription; the platform reports this length in
            // bytes.
            Integer length = bluetoothAdapter.getLeMaximumAdvertisingDataLength();
            ConnLog.info(TAG, "getMaxAdvertisingDataLength: " + length);
            subscriber.onSuccess(length);
        });
    }

    @Override
    public Completable disableBluetooth() {
        return setBluetoothEnable(false);
    }

    @Override
    public Completable enableBluetooth() {
        return setBluetoothEnable(true);
    }

    @Override
    public void stopScan() {
        ConnLog.info(TAG, "stopScan");
        // scanner is null when no scan ever obtained a platform scanner, so there is nothing to
        // stop.
        if (scanner == null) {
            ConnLog.warn(TAG, "stopScan: Filters is null, ignored.");
        } else {
            scanner.stop();
        }
    }

    private boolean ensureAdvertiser() {
        // Locking on this lets concurrent subscribers share one cached advertiser. A null result
        // is not cached, so the next call asks the adapter again, for example once Bluetooth is
        // on.
        synchronized (this) {
            if (advertiser != null) {
                return true;
            }
            BluetoothLeAdvertiser adv = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (adv != null) {
                advertiser = adv;
                return true;
            }
            Log.e(TAG, "getAdvertiser: Get advertiser return null.");
            return false;
        }
    }

    private boolean ensureScanner() {
        synchronized (this) {
            if (scanner != null) {
                return true;
            }
            // Wrapped once in BleAdvertiseCompat and then reused, so stopScan stops the same
            // wrapper that startScan used.
            BluetoothLeScanner scanner0 = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner0 != null) {
                scanner = BleAdvertiseCompat.create(scanner0);
                return true;
            }
            Log.e(TAG, "getScanner: Get scanner return null.");
            return false;
        }
    }

    /**
     * Completes at once when the adapter is already in the wanted state; otherwise it waits for
     * the state broadcast. After 15 seconds the Completable fails with a TimeoutException, and the
     * timeout disposes the upstream, which unregisters the receiver.
     */
    private Completable setBluetoothEnable(boolean enabled) {
        // 当切换蓝牙时，蓝牙状态有中间状态：当处于“打开中”、“关闭中”时，需要等到真正的“打开”或”关闭“才能继续操作。
        return Completable.create(emitter -> {
            // isEnabled is true only in STATE_ON. While the adapter is turning on, an enable
            // request therefore still takes the waiting path and completes on the STATE_ON
            // broadcast.
            if (bluetoothAdapter.isEnabled() == enabled) {
                ConnLog.info(TAG, "setBluetoothEnable: " + enabled + ", same state.");
                emitter.onComplete();
            } else {
                setBluetoothEnableActual(enabled, emitter);
            }
        }).timeout(15L, TimeUnit.SECONDS);
    }

    private void setBluetoothEnableActual(boolean enabled, final CompletableEmitter emitter) {
        // 注册广播来等待蓝牙状态转换完毕
        ConnLog.info(TAG, "setBluetoothEnableActual: " + enabled);
        // Intermediate states such as turning on or turning off are ignored, and only the final
        // state matching the request completes the emitter. A missing extra gives -1, which
        // matches neither state.
        final BroadcastReceiver receiver = new BluetoothStateReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.contentEquals(action)) {
                    int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    ConnLog.info(TAG, "onReceive: Bluetooth new state: " + newState);
                    boolean ok1 = newState == BluetoothAdapter.STATE_ON && enabled;
                    boolean ok2 = newState == BluetoothAdapter.STATE_OFF && !enabled;
                    if (ok1 || ok2) {
                        // 蓝牙已开启或已关闭
                        emitter.onComplete();
                    }
                }
            }
        };
        // Set before registering so the receiver is unregistered on completion, error, timeout or
        // dispose alike. The catch absorbs an unregister of a receiver that is already removed.
        emitter.setDisposable(Disposable.fromAction(() -> {
            try {
                ConnLog.debug(TAG, "Disposable action called");
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                /* IllegalArgumentException */
            }
        }));
        // Registered before calling enable or disable so a fast state change cannot broadcast
        // before the receiver is listening.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        boolean ok = enabled ? bluetoothAdapter.enable() : bluetoothAdapter.disable();
        // A false return means the request was not accepted, so no broadcast is awaited. The error
        // also runs the unregister action set above.
        if (!ok) {
            String enableStr = enabled ? "enable" : "disable";
            String err = "BluetoothAdapter." + enableStr + "() return false.";
            emitter.onError(new RuntimeException(err));
        }
    }
}
