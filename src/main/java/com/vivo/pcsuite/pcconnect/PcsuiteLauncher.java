/*
 * Binds to a service in another package, passing a device's connection details, waits briefly for
 * the connection callback, and reports whether it arrived. launchAndWaitConnected issues the bind
 * and blocks on countDownLatch for up to two seconds. Meanwhile mServiceConnection's callbacks set
 * isBindSucess and release the latch, and the method always ends unbound before returning.
 * waitRegisterLinkObserver and onClientRegister form a separate handshake over
 * clientCountDownLatch, where one thread waits up to one second for another to call
 * onClientRegister.
 */
package com.vivo.pcsuite.pcconnect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.easy.logger.EasyLog;
import androidx.annotation.Keep;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PcsuiteLauncher {
    private CountDownLatch countDownLatch;
    private CountDownLatch clientCountDownLatch;
    private final String TAG = "PcsuiteLauncher";
    /**
     * Set true by onServiceConnected and false on disconnect, binding death or unbindService;
     * launchAndWaitConnected returns its value.
     */
    private final AtomicBoolean isBindSucess = new AtomicBoolean(false);
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            EasyLog.i(TAG, "bindService onServiceConnected");
            isBindSucess.set(true);
            // The count check makes this do nothing when the latch was already released or the
            // waiter has timed out and cleared it.
            if (null != countDownLatch && 1 == countDownLatch.getCount()) {
                countDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            EasyLog.i(TAG, "bindService onServiceDisconnected");
            isBindSucess.set(false);
            if (null != countDownLatch && 1 == countDownLatch.getCount()) {
                countDownLatch.countDown();
            }
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // A dead binding is treated like a disconnect, so a waiter is released and the flag
            // reads false.
            onServiceDisconnected(name);
        }
    };

    private void bindService(Context context, ConnectInfo device, ServiceConnection serviceConnection) {
        Intent intent = new Intent("com.pcsuite.test.upservice");
        // Setting the package makes the intent explicit, which Android requires for bindService.
        intent.setPackage("com.vivo.pcsuite");
        intent.putExtra("deviceId", device.getDeviceId());
        intent.putExtra("address", device.getAddress());
        intent.putExtra("deviceName", device.getDeviceName());
        intent.putExtra("userName", device.getUserName());
        intent.putExtra("band", device.getBand());
        intent.putExtra("signal", device.getSignal());
        intent.putExtra("version", device.getVersion());
        intent.putExtra("isOwnerId", device.isOwnerId());
        intent.putExtra("connect_type", 6);
        EasyLog.i(TAG, "start bind");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Keep
    public boolean launchAndWaitConnected(Context context, ConnectInfo device) {
        boolean bool = isBindSucess.get();
        boolean bound = false;
        try {
            EasyLog.i(TAG, "LaunchPcsuiteAndWait:" + bool);
            if (!bool) {
                bindService(context, device, mServiceConnection);
                bound = true;
                // The latch is created after the bind call, but the result comes from isBindSucess
                // in the finally block rather than from the await result, so a connection that
                // arrives early is still reported.
                countDownLatch = new CountDownLatch(1);
                EasyLog.i(TAG, "show wait 1");
                boolean isAwait = countDownLatch.await(2, TimeUnit.SECONDS);
                EasyLog.i(TAG, "show wait 11:" + isAwait);
            }
        } catch (Exception e) {
            EasyLog.e(TAG, "LaunchPcsuiteAndWait:" + e);
        } finally {
            // Released and cleared only when the wait timed out; after a real release the count is
            // already zero.
            if (null != countDownLatch && 1 == countDownLatch.getCount()) {
                countDownLatch.countDown();
                countDownLatch = null;
            }
            bool = isBindSucess.get();
            // Every path ends unbound: a live connection goes through unbindService, which also
            // resets the flag, while a bind that never connected is released directly.
            if (bool) {
                unbindService(context);
                EasyLog.i(TAG, "upservice unbinded.");
            } else if (bound) {
                try {
                    context.unbindService(mServiceConnection);
                } catch (Exception e) {
                    EasyLog.e(TAG, "unbind link Error: " + e.getMessage());
                }
            }
            // Returning from finally also returns the flag's value after an exception caught
            // above.
            return bool;
        }
    }

    public void onClientRegister() {
        EasyLog.i(TAG, "onClientRegister..");
        if (null != clientCountDownLatch && 1 == clientCountDownLatch.getCount()) {
            clientCountDownLatch.countDown();
        }
    }

    public void unbindService(Context context) {
        if (isBindSucess.get()) {
            try {
                context.unbindService(mServiceConnection);
            } catch (Exception e) {
                EasyLog.e(TAG, "unbind link Error: " + e.getMessage());
            } finally {
                isBindSucess.set(false);
            }
        }
    }

    public void waitRegisterLinkObserver() {
        clientCountDownLatch = new CountDownLatch(1);
        try {
            EasyLog.i(TAG, "show wait 2");
            // The await result is ignored, so the method returns after at most one second whether
            // or not onClientRegister was called.
            clientCountDownLatch.await(1, TimeUnit.SECONDS);
            EasyLog.i(TAG, "show wait 22");
        } catch (InterruptedException e) {
            EasyLog.i(TAG, "show wait 2 InterruptedException");
        } finally {
            if (null != clientCountDownLatch && 1 == clientCountDownLatch.getCount()) {
                clientCountDownLatch.countDown();
                clientCountDownLatch = null;
            }
        }
    }
}
