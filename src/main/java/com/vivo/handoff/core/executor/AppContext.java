package com.vivo.handoff.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The settings module's threads: the main thread's handler and one shared worker pool.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }
}
