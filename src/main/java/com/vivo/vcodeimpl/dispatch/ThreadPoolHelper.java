/*
 * Owns a HandlerThread named VCodeScheduler, started in the constructor, whose Looper backs a
 * caller's Handler. needsRestart reports true when that thread is missing or no longer alive.
 * rebindHandler starts a fresh VCodeScheduler thread, drops the messages pending on the old
 * Handler and returns a new Handler bound to the new Looper.
 */
package com.vivo.vcodeimpl.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.vcodecommon.log.LogUtil;

public class ThreadPoolHelper {

    private HandlerThread handlerThread;
    public ThreadPoolHelper() {
        synchronized (this) {
            if (null == handlerThread) {
                handlerThread = new HandlerThread("VCodeScheduler");
                handlerThread.start();
            }
        }
    }

    /**
     * HandlerThread.getLooper blocks until the thread has prepared its Looper and returns null
     * once the thread is no longer alive.
     */
    public Looper getLooper() {
        return handlerThread.getLooper();
    }

    public synchronized boolean needsRestart(Handler handler) {
        if (null == handlerThread) {
            LogUtil.logInfoChunked("VCode/ThreadPoolHelper", "The The HandlerThread is null");
            return true;
        }
        if (!handlerThread.isAlive()) {
            handlerThread.quitSafely();
            LogUtil.logInfoChunked("VCode/ThreadPoolHelper", "The The HandlerThread is alive" +
                    handlerThread.isAlive() + " thread name is " + handlerThread.getName());
            return true;
        }
        return false;
    }

    public synchronized Handler rebindHandler(Handler handler) {
        Looper looper =  handler.getLooper();
        Thread thread = looper.getThread();
        LogUtil.logInfoChunked("VCode/ThreadPoolHelper", "The handler looper is " + looper +
                "thread name is " + thread
                + " isAlive is "
                + thread + " isCurrentThread is ");
        handlerThread = new HandlerThread("VCodeScheduler");
        handlerThread.start();
        // Pending callbacks are removed rather than moved, so work queued on the old Handler is
        // not rerun on the new thread.
        handler.removeCallbacksAndMessages(null);
        return new Handler(handlerThread.getLooper());
    }
}
