package com.vivo.handoff.core.context;

import android.os.Handler;
import android.os.Looper;

/**
 * The settings screens' main-thread handler.
 */
public final class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
