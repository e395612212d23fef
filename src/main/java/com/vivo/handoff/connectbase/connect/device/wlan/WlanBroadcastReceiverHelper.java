/*
 * Process-wide receiver for Wi-Fi state and connectivity broadcasts that passes them on to
 * WlanStatusListeners. getInstance lazily builds one instance with double-checked locking, and the
 * constructor registers it for both actions only if a static flag shows no registration is active,
 * moving the registration onto a pool thread when called on the main thread. onReceive turns each
 * Wi-Fi state broadcast after the first into onWlanStatusChanged and each connectivity broadcast
 * into onWlanNetWorkStatusChanged. release clears listeners, unregisters the receiver if its
 * registration actually ran, and drops the singleton so a later getInstance starts over.
 */
package com.vivo.handoff.connectbase.connect.device.wlan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;

import app.obvezo.LogDelegate;
import androidx.annotation.NonNull;
import com.vivo.handoff.core.thread.ThreadPoolUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * wifi 广播监听
 */
public class WlanBroadcastReceiverHelper extends BroadcastReceiver {
    private static final String TAG = "WlanBroadcastReceiverHelper";
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile WlanBroadcastReceiverHelper instance;
    /**
     * Static and shared across instances; release resets it to false, which lets the next instance
     * register again.
     */
    private static final AtomicBoolean isRegistered = new AtomicBoolean();

    /**
     * Starts true for each instance; the first Wi-Fi state broadcast flips it and is not passed
     * on, since the sticky Wi-Fi state broadcast arrives right after registering.
     */
    private final AtomicBoolean isFirstReceive = new AtomicBoolean(true);

    /**
     * Copy-on-write so listeners can be added or removed while a notification loop iterates over
     * its snapshot.
     */
    private final List<WlanStatusListener> listeners = new CopyOnWriteArrayList<WlanStatusListener>();

    private Context context;
    private WifiManager wifiManager;
    /**
     * True once this instance's receiver has actually been registered; guarded by this.
     */
    private boolean receiverRegistered;

    private WlanBroadcastReceiverHelper(Context context) {
        this.context = context.getApplicationContext();
        // Only the first constructor call since startup or since the last release registers;
        // otherwise the instance stays unregistered and only logs.
        if (isRegistered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Keep the registration off the main thread
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                ThreadPoolUtils.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Locks on the instance like the synchronized release, so release cannot
                        // run between the null check and setting receiverRegistered; if release
                        // already cleared context, registration is skipped.
                        synchronized (WlanBroadcastReceiverHelper.this) {
                            if (WlanBroadcastReceiverHelper.this.context != null) {
                                context.registerReceiver(WlanBroadcastReceiverHelper.this, filter, Context.RECEIVER_EXPORTED);
                                receiverRegistered = true;
                            }
                        }
                    }
                });
            } else {
                context.registerReceiver(WlanBroadcastReceiverHelper.this, filter, Context.RECEIVER_EXPORTED);
                receiverRegistered = true;
            }
            // On the main-thread path this is logged when registration is scheduled, before it has
            // happened.
            LogDelegate.debug(TAG, "registerBroadCast------>");
        } else {
            LogDelegate.debug(TAG, "registerBroadCast context:%s isRegisted:%s", context, isRegistered.get());
        }
    }

    /**
     * Listeners are called in turn; an exception from one is printed and the rest are still
     * notified.
     */
    private void notifyNetworkStatus(boolean isNetworkEnable) {
        if (null != listeners) {
            for (WlanStatusListener listener : listeners) {
                try {
                    listener.onWlanNetWorkStatusChanged(isNetworkEnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyWlanStatus(int wifiState) {
        if (null != listeners) {
            for (WlanStatusListener listener : listeners) {
                try {
                    listener.onWlanStatusChanged(wifiState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the same instance until release clears it; the context is reduced to its application
     * context first.
     */
    public static WlanBroadcastReceiverHelper getInstance(@NonNull Context context) {
        if (null == instance) {
            synchronized (WlanBroadcastReceiverHelper.class) {
                if (null == instance) {
                    instance = new WlanBroadcastReceiverHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * this device feature check wifi
     */
    public static boolean isWifiSupported(Context context) {
        boolean hasWifi = false;
        if (context != null) {
            hasWifi = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        }
        return hasWifi;
    }

    public void addListener(WlanStatusListener listener) {
        // Null and listeners already present (by equals) are ignored, so each one is notified once
        // per broadcast.
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isWifiEnabled() {
        if (null != this.context && isWifiSupported(this.context)) {
            // The WifiManager is fetched once and cached; after release context is null and this
            // method returns false.
            if (this.wifiManager == null) {
                this.wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            return this.wifiManager.isWifiEnabled();
        }
        return false;
    }

    @SuppressLint("SecDev_Quality_DR_25")
    public synchronized void release() {
        this.listeners.clear();
        LogDelegate.debug(TAG, "release unregisterBroadCast context:%s isRegister:%s", this.context, isRegistered.get());
        // compareAndSet resets the static flag even if the pool task has not registered yet; that
        // pending task then finds context null and skips, so there is nothing to unregister.
        if (null != this.context && isRegistered.compareAndSet(true, false)) {
            if (receiverRegistered) {
                this.context.unregisterReceiver(instance);
                receiverRegistered = false;
            }
        }
        // Clearing the singleton under the class lock lets the next getInstance build and register
        // a fresh instance.
        synchronized (WlanBroadcastReceiverHelper.class) {
            instance = null;
        }
        this.context = null;
    }

    public void removeListener(WlanStatusListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra is treated as WIFI_STATE_DISABLED.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            LogDelegate.debug(TAG, "onReceive WIFI_STATE_CHANGED_ACTION wifiState:%s firstWiFiStatusReceiver：%s", wifiState, isFirstReceive.get());
            // The first wifi state broadcast after registering is not passed on
            if (!isFirstReceive.get()) {
                notifyWlanStatus(wifiState);
            } else {
                isFirstReceive.set(false);
            }
        } else if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            boolean isEnabled = false;
            // True only when an active network exists and reports available; no active network
            // gives false.
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                isEnabled = true;
            }
            LogDelegate.debug(TAG, "onReceive CONNECTIVITY_ACTION networkInfo:%s isNetworkActive：%s", activeNetInfo, isEnabled);
            notifyNetworkStatus(isEnabled);
        }
    }

    public interface WlanStatusListener {
        void onWlanStatusChanged(int state);

        void onWlanNetWorkStatusChanged(boolean isNetworkActive);
    }
}
