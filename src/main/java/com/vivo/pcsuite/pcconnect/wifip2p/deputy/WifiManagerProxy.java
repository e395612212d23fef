/*
 * Calls hidden WifiManager methods for an extra Wi-Fi interface through reflection, returning
 * false or null when a method is absent or throws. disconnectExtWifiAndThen combines these calls.
 * On a background task it reads the interface state and disconnects the interface if it is active.
 * It then waits up to one second for DeputyWifiStateReceiver to report DISCONNECTED. Finally it
 * posts the callback to the main thread, on every path, including when the state cannot be read.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import android.content.Context;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.vivo.pcsuite.pcconnect.BackgroundTasks;

import app.obvezo.ConnLog;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiManagerProxy {
    private static final String TAG = "WifiManagerProxy";

    public static void disconnectExtWifiAndThen(final Context context, final WifiManager wifiManager, final Runnable callback) {
        ConnLog.debug(TAG, "Disconnecting ext-Wifi and then...");
        final Context appContext = context.getApplicationContext();
        // The handler is tied to the main looper, so the callback runs on the main thread rather
        // than on the background task.
        final Handler handler = new Handler(Looper.getMainLooper());

        BackgroundTasks.execute(new Runnable() {
            @Override
            public void run() {
                NetworkInfo networkInfo = getNetworkInfo(wifiManager);
                ConnLog.debug(TAG, "Ext-wifi network info: " + networkInfo);
                // A null info from a failed reflective call, or a DISCONNECTED or IDLE state,
                // skips straight to the callback; any other state, such as CONNECTED, triggers the
                // disconnect.
                if (networkInfo != null && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED
                        && networkInfo.getDetailedState() != NetworkInfo.DetailedState.IDLE) {
                    final CountDownLatch latch = new CountDownLatch(1);

                    // A new receiver for each call keeps registration state and the listener
                    // separate between concurrent calls.
                    final DeputyWifiStateReceiver receiver = new DeputyWifiStateReceiver();

                    receiver.setListener(new DeputyWifiStateReceiver.NetworkStateListener() {
                        @Override
                        public void onNetworkChanged(NetworkInfo networkInfo) {
                            // Only DISCONNECTED releases the latch; other states are ignored.
                            // Clearing the listener makes later broadcasts, before unregistration,
                            // have no effect.
                            if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                                receiver.setListener(null);
                                latch.countDown();
                            }
                        }
                    });

                    // Registered before the disconnect request so that a fast DISCONNECTED
                    // broadcast is not missed.
                    receiver.setRegistered(appContext, true);
                    boolean successful = disconnectExtWifi(wifiManager);
                    if (successful) {
                        try {
                            // The await result is ignored: after a 1000 ms timeout the code
                            // proceeds as if disconnected. The broadcast arrives on the main
                            // thread, so waiting here does not block it.
                            latch.await(1000, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ie) {
                            ConnLog.warn(TAG, "Latch interrupted", ie);
                        }
                    } else {
                        ConnLog.warn(TAG, "call disconnectExtWifi failed.");
                    }
                    // Unregistered whether the wait succeeded, timed out or was skipped because
                    // the disconnect call failed.
                    receiver.setRegistered(appContext, false);
                }

                handler.post(callback);
            }
        }, "disconnectExtWifiAnd");
    }


    // Hidden WifiManager methods are reached through reflection.
    public static boolean disconnectExtWifi(WifiManager wifiManager) {
        ConnLog.debug(TAG, "Disconnect ext-Wifi");
        try {
            Method method = WifiManager.class.getDeclaredMethod("disconnectExtWifi");
            // A missing method throws NoSuchMethodException, and a null result fails on unboxing;
            // both are caught and return false.
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            ConnLog.warn(TAG, "Disconnect ext-Wifi failed", e);
            return false;
        }
    }

    public static LinkProperties getLinkProperties(WifiManager wifiManager) {
        ConnLog.debug(TAG, "getLinkPropertiesForExtWifi");
        try {
            Method method = WifiManager.class.getDeclaredMethod("getLinkPropertiesForExtWifi");
            // Returns null on any reflective failure, just as getNetworkInfo does.
            return (LinkProperties) method.invoke(wifiManager);
        } catch (Exception e) {
            ConnLog.warn(TAG, "Disconnect ext-Wifi failed", e);
            return null;
        }
    }

    @Nullable
    public static NetworkInfo getNetworkInfo(WifiManager wifiManager) {
        ConnLog.debug(TAG, "Get network info for ext-Wifi");
        try {
            Method method = WifiManager.class.getDeclaredMethod("getNetworkInfoForExtWifi");
            return (NetworkInfo) method.invoke(wifiManager);
        } catch (Exception e) {
            ConnLog.warn(TAG, "Get network info for ext-Wifi failed", e);
            return null;
        }
    }
}
