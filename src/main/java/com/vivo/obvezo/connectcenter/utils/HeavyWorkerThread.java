/*
 * Runs tasks one at a time, in posting order, on a single background looper thread that is started
 * when the enum class is first initialized. Every method shares the one Handler bound to that
 * looper.
 */
package com.vivo.obvezo.connectcenter.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public enum HeavyWorkerThread {
    INSTANCE;

    private static HandlerThread sWorkerThread = new HandlerThread("CC-HeavyWorkerThread");
    private static Handler sWorker;
    static {
        // The thread must be started before getLooper is called, because the Handler built on the
        // next line binds to that looper.
        sWorkerThread.start();
        sWorker = new Handler(sWorkerThread.getLooper());
    }

    public static Looper getLooper() {
        return sWorkerThread.getLooper();
    }

    public static void postTask(Runnable r) {
        sWorker.post(r);
    }

    public static void postTaskDelay(Runnable r, long delayMillis) {
        sWorker.postDelayed(r, delayMillis);
    }

    public static void stopRunnable(Runnable runnable) {
        if (runnable == null)
            return;
        sWorker.removeCallbacks(runnable);
    }

    public void runThread(Runnable r) {
        sWorker.post(r);
    }
}
