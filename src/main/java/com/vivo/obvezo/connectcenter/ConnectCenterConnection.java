/*
 * Keeps one process-wide binding to the service that answers CONNECT_CENTER_SERVICE within this
 * app's own package, and hands out the IConnCenterClient that service returns. getInstance creates
 * the instance and starts an asynchronous bind. bind reuses a pending attempt while mBinding is
 * set, and bind(true) off the main thread waits on mLatch, which onServiceConnected or
 * onNullBinding counts down. mClient, mLatch and mBinding are shared by callers and the
 * ServiceConnection callbacks.
 */
package com.vivo.obvezo.connectcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.easy.logger.EasyLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK side's one connection to ConnectCenterService (action CONNECT_CENTER_SERVICE in this
 * app). getInstance starts binding; bind(true) off the main thread waits up to 3 s for it.
 */
public class ConnectCenterConnection {
    private static final String TAG = "ConnectCenterConnection";
    public static final String ACTION_CONNECT_CENTER_SERVICE = "com.vivo.obvezo.action.CONNECT_CENTER_SERVICE";
    private static final long BIND_TIMEOUT_MS = 3000;
    private static ConnectCenterConnection sInstance;

    private final Context mContext;
    private volatile IConnCenterClient mClient;
    private volatile CountDownLatch mLatch;
    private boolean mBinding;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // mClient is written before countDown, so a thread released from the latch in bind
            // reads the new client.
            mClient = IConnCenterClient.Stub.asInterface(service);
            synchronized (ConnectCenterConnection.this) {
                mBinding = false;
            }
            mLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mClient = null;
            synchronized (ConnectCenterConnection.this) {
                // The binding itself stays registered after a disconnect, so a fresh latch with
                // mBinding true makes the next bind(true) wait for the reconnect instead of
                // calling bindService again.
                mLatch = new CountDownLatch(1);
                mBinding = true;
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            EasyLog.w(TAG, "connect center refused the binding");
            synchronized (ConnectCenterConnection.this) {
                mBinding = false;
            }
            // A null binder from the service leaves nothing to use: unbinding and releasing the
            // latch let a waiting bind return false at once, and mBinding false lets a later bind
            // retry.
            mContext.unbindService(this);
            mLatch.countDown();
        }
    };

    private ConnectCenterConnection(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConnectCenterConnection getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ConnectCenterConnection(context);
            sInstance.bind(false);
        }
        return sInstance;
    }

    public static synchronized void release() {
        if (sInstance != null) {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // so it is called only while a client or a pending bind exists.
            if (sInstance.mClient != null || sInstance.mBinding) {
                sInstance.mContext.unbindService(sInstance.mServiceConnection);
            }
            sInstance.mClient = null;
            sInstance = null;
        }
    }

    /** True when the service is (or, waiting, becomes) connected. */
    public boolean bind(boolean sync) {
        if (mClient != null) {
            return true;
        }
        CountDownLatch latch;
        synchronized (this) {
            if (!mBinding) {
                mLatch = new CountDownLatch(1);
                Intent intent = new Intent(ACTION_CONNECT_CENTER_SERVICE).setPackage(mContext.getPackageName());
                mBinding = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                if (!mBinding) {
                    EasyLog.e(TAG, "bindService failed");
                    return false;
                }
            }
            latch = mLatch;
        }
        // ServiceConnection callbacks are delivered on the main thread, so waiting there would
        // hold them back until the 3 s timeout; main-thread callers get the current state instead.
        if (sync && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                latch.await(BIND_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return mClient != null;
    }

    public IConnCenterClient getConnectCenterService() {
        return mClient;
    }
}
