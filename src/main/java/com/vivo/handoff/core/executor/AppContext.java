package com.vivo.handoff.core.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The settings module's threads: the main thread's handler (which also delivers results to
 * callbacks), one background handler thread for ordered work, and one shared worker pool.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private Handler mWorkHandler;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public Handler getCallbackHandler() {
        return mHandler;
    }

    public synchronized Handler getWorkHandler() {
        if (mWorkHandler == null) {
            HandlerThread thread = new HandlerThread("handoff-setting-work");
            thread.start();
            mWorkHandler = new Handler(thread.getLooper());
        }
        return mWorkHandler;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
