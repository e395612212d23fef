/*
 * Enum singleton that owns one background HandlerThread and a Handler on its looper. Every
 * runnable posted through it runs one at a time, in order, on that single thread. Tags let a group
 * of delayed runnables be cancelled together.
 */
package com.vivo.obvezo.common;

import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.easy.logger.EasyLog;

public enum GlobalHandler {
    INSTANCE;
    private HandlerThread sWorkerThread = new HandlerThread("GlobalHandler-Thread");
    private Handler sHandler;

    /**
     * The thread must be started before getLooper is called, because HandlerThread.getLooper
     * returns null for a thread that is not alive.
     */
    GlobalHandler() {
        sWorkerThread.start();
        sHandler = new Handler(sWorkerThread.getLooper());
        EasyLog.i("GlobalHandler", "new GlobalHandler");
    }

    public void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        sHandler.postDelayed(runnable, delay);
    }

    /**
     * A null tag makes removeCallbacksAndMessages clear every pending callback and message on this
     * handler, not just tagged ones.
     */
    public void cancel(Object tag) {
        sHandler.removeCallbacksAndMessages(tag);
        if (tag != null) {
            EasyLog.i("GlobalHandler", "cancel:" + tag.hashCode());
        }
    }

    public void cancel(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }

    public boolean hasRunnable(Runnable runnable) {
        return sHandler.hasCallbacks(runnable);
    }

    /**
     * The tag is passed as the post token so cancel(tag) can later remove this runnable; a null
     * tag falls back to an untagged post.
     */
    public void postDelayed(Runnable runnable, Object tag, long delay) {
        if (tag != null) {
            EasyLog.i("GlobalHandler", "postDelayed:" + tag.hashCode());
            sHandler.postDelayed(runnable, tag, delay);
        } else {
            this.postDelayed(runnable, delay);
        }
    }

    public Handler getHandler() {
        return sHandler;
    }
}
