/*
 * Holds one HandlerThread for common event trackers. It starts when the lazy singleton is built,
 * and getLooper swaps in a new started thread whenever the current one is no longer alive.
 */
package com.vivo.vcodeimpl.tracking;

import android.os.HandlerThread;
import android.os.Looper;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

/**
 * HandlerThread for common event tracker
 */
public final class CommonEventThread {
    private static final String TAG = TagUtil.getTag(CommonEventThread.class);
    private static HandlerThread thread;

    // constructor
    private CommonEventThread() {
        thread = new HandlerThread(TAG);
        thread.start();
    }

    public static CommonEventThread getInstance() {
        return CommonEventThreadHolder.INSTANCE;
    }

    public Looper getLooper() {
        if (!thread.isAlive()) {
            LogUtil.logWarning(TAG, "CommonEventThread isn't alive, restart");
            thread = new HandlerThread(TAG);
            thread.start();
        }
        // HandlerThread.getLooper waits until the started thread has made its Looper, so the value
        // returned is ready for a Handler.
        return thread.getLooper();
    }

    private static class CommonEventThreadHolder {
        private static final CommonEventThread INSTANCE = new CommonEventThread();
    }
}
