/*
 * Provides one lazily started background thread named "Background.io" and a Handler bound to its
 * looper, so callers can post work off the main thread. Both getters lock on the class before
 * calling ensureStarted, which creates, starts and wraps the thread on first use.
 */
package com.vivo.utils;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandlerThread extends HandlerThread {
    private static Handler handler;
    private static BackgroundHandlerThread instance;

    /**
     * Must run under the class lock; getLooper blocks until the started thread has prepared its
     * looper.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundHandlerThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static BackgroundHandlerThread getInstance() {
        BackgroundHandlerThread backgroundHandlerThread;
        synchronized (BackgroundHandlerThread.class) {
            ensureStarted();
            backgroundHandlerThread = instance;
        }
        return backgroundHandlerThread;
    }

    public static Handler getHandler() {
        Handler handler2;
        synchronized (BackgroundHandlerThread.class) {
            ensureStarted();
            handler2 = handler;
        }
        return handler2;
    }

    private BackgroundHandlerThread() {
        super("Background.io", 0);
    }
}
