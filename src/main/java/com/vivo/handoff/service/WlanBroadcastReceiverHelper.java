/*
 * A single receiver for the whole process turns Wi-Fi state broadcasts and connectivity broadcasts
 * into calls on one WlanStatusChangeListener. registerBroadCast and unregisterBroadCast switch the
 * static IS_REGISTER flag with compareAndSet. Only a register made while unregistered creates and
 * registers a receiver, and only an unregister made while registered removes it and drops its
 * listener. onReceive passes on each Wi-Fi state except the first one an instance receives. For
 * each connectivity broadcast it reports whether an active network is available. Exceptions thrown
 * by the listener are caught and printed.
 */
package com.vivo.handoff.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.obvezo.LogDelegate;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广播监听
 */
public class WlanBroadcastReceiverHelper extends BroadcastReceiver {
    private static final String TAG = "WlanBroadcastReceiverHelper";
    /**
     * Set to true by a successful register and to false by a successful unregister. Both changes
     * are atomic, so concurrent calls cannot both succeed.
     */
    private static final AtomicBoolean IS_REGISTER = new AtomicBoolean(false);

    /**
     * The exact instance that was registered; unregisterReceiver needs this same object.
     */
    private static WlanBroadcastReceiverHelper sWlanBroadcastReceiverHelper;

    /**
     * Kept per instance, so each new registration skips its own first Wi-Fi intent. That action is
     * a sticky broadcast, so the first intent after registering reports the current state rather
     * than a change.
     */
    private final AtomicBoolean firstWiFiStatusReceiver = new AtomicBoolean(true);
    private WlanStatusChangeListener mWlanStatusChangeListener;

    private WlanBroadcastReceiverHelper(WlanStatusChangeListener statusChangeListener) {
        mWlanStatusChangeListener = statusChangeListener;
    }

    /**
     * A null listener, as left by release(), turns each dispatch into a no-op.
     */
    private void dispatchOnWlanNetWorkStatusChanged(final boolean isNetworkOnline) {
        if (mWlanStatusChangeListener != null) {
            try {
                mWlanStatusChangeListener.onWlanNetWorkStatusChanged(isNetworkOnline);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchOnWlanStatusChanged(final int wifiState) {
        if (mWlanStatusChangeListener != null) {
            try {
                mWlanStatusChangeListener.onWlanStatusChanged(wifiState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerBroadCast(Context context, WlanStatusChangeListener statusChangeListener) {
        // The null check comes before compareAndSet, so a null context does not use up the flag.
        // Example: register(ctx, L1) then register(ctx, L2): the second call only logs, and L1
        // stays the listener.
        if (context != null && IS_REGISTER.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            sWlanBroadcastReceiverHelper = new WlanBroadcastReceiverHelper(statusChangeListener);
            context.registerReceiver(sWlanBroadcastReceiverHelper, filter);
            LogDelegate.debug(TAG, "registerBroadCast------>");
        } else {
            LogDelegate.debug(TAG, "registerBroadCast context:%s isRegisted:%s", context, IS_REGISTER.get());
        }
    }

    /**
     * Clears the listener so that any intent delivered after unregistering reaches no one.
     */
    private void release() {
        mWlanStatusChangeListener = null;
    }

    public static void unregisterBroadCast(Context context) {
        // An unregister without an earlier register only logs. Before the receiver is dropped, the
        // flag has already gone back to false.
        if (context != null && IS_REGISTER.compareAndSet(true, false)) {
            if (sWlanBroadcastReceiverHelper != null) {
                context.unregisterReceiver(sWlanBroadcastReceiverHelper);
                sWlanBroadcastReceiverHelper.release();
                sWlanBroadcastReceiverHelper = null;
                LogDelegate.debug(TAG, "unregisterBroadCast------>");
            } else {
                LogDelegate.debug(TAG, "unregisterBroadCast sWlanBroadcastReceiverHelper is null");
            }
        } else {
            LogDelegate.debug(TAG, "unregisterBroadCast context:%s isRegisted:%s", context, IS_REGISTER.get());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra is read as WIFI_STATE_DISABLED.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
            LogDelegate.debug(TAG, "onReceive WIFI_STATE_CHANGED_ACTION wifiState:%s firstWiFiStatusReceiver：%s",
                    wifiState, firstWiFiStatusReceiver.get());
            // 首次收到的状态不分发
            if (!firstWiFiStatusReceiver.get()) {
                dispatchOnWlanStatusChanged(wifiState);
            } else {
                // 过滤只判断一次
                firstWiFiStatusReceiver.set(false);
            }
        } else if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing active network is reported as false. Values are not de-duplicated, so two
            // connectivity intents in a row both dispatch, even when they carry the same value.
            boolean isNetworkActive = networkInfo != null && networkInfo.isAvailable();
            LogDelegate.debug(TAG, "onReceive CONNECTIVITY_ACTION networkInfo:%s isNetworkActive：%s", networkInfo, isNetworkActive);
            dispatchOnWlanNetWorkStatusChanged(isNetworkActive);
        }
    }

    /**
     * Wlan改变监听
     */
    public interface WlanStatusChangeListener {
        /**
         * status is the raw WifiManager state constant from the intent.
         */
        void onWlanStatusChanged(final int status);

        void onWlanNetWorkStatusChanged(final boolean isNetworkAvailable);
    }
}
