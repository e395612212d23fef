/*
 * Base for the API classes. Each instance gets a single-thread executor for queued remote calls
 * and obtains the ConnectCenterConnection when it is built. It also offers a wait/notify pair:
 * syncLock blocks for up to 2 seconds until syncUnLock sets a flag.
 */
package com.vivo.obvezo.connectcenter;

import android.content.Context;

import com.vivo.aiengine.find.device.sdk.impl.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiBase {
    private static final String TAG = "ApiBase_lock";
    /**
     * sLock is static, so syncLock and syncUnLock on every instance synchronize and notify on this
     * same monitor.
     */
    private static final Object sLock = new Object();
    // Set by syncUnLock and consumed by syncLock; guarded by sLock.
    private boolean mUnlocked;
    /**
     * There is one core thread and one maximum thread, with an unbounded queue, so submitted tasks
     * run one at a time in FIFO order.
     */
    protected ExecutorService mExecutorService;

    public ApiBase(Context context) {
        LogUtil.setContext(context);
        /**
         * 采用1个线程的线程池
         */
        mExecutorService = new ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        ConnectCenterConnection.getInstance(context);
    }

    /**
     * shutdownNow interrupts a running task and drops any queued ones; after that the shared
     * connection is released.
     */
    @Override
    protected void finalize() throws Throwable {
        mExecutorService.shutdownNow();
        mExecutorService = null;
        ConnectCenterConnection.release();
        super.finalize();
    }

    /**
     * waits up to 2 seconds for syncUnLock
     */
    protected void syncLock() {
        try {
            synchronized (sLock) {
                LogUtil.d(TAG, "syncLock: locked.");
                // The deadline is recomputed after each wake. If a wake comes after 500 ms with
                // the flag still false, the next wait lasts about 1500 ms.
                long deadline = System.currentTimeMillis() + 2000;
                long remaining = 2000;
                while (!mUnlocked && remaining > 0) {
                    sLock.wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
                // The flag is cleared on both unlock and timeout, so the next syncLock waits
                // again, and the caller cannot tell which of the two ended the wait.
                mUnlocked = false;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; it is logged and the flag is left unchanged.
            LogUtil.e("", "InterruptedException: " + e.getMessage());
        }
    }

    /**
     * wakes the thread waiting in syncLock on this instance
     */
    protected void syncUnLock() {
        synchronized (sLock) {
            // The flag is set before notifying, so an unlock that comes before syncLock starts
            // waiting is still seen by the loop's first check.
            mUnlocked = true;
            sLock.notifyAll();
            LogUtil.d(TAG, "syncLock: unlock.");
        }
    }
}
