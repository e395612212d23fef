/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the previous
 * one to hand over to. An exception is recorded only when tracking is enabled and its detailed
 * stack text contains one of the SDK package prefixes in mFilterList. On the main thread it is
 * recorded with a forced write and KillProcessManager.onKillProcess runs before the previous
 * handler. On other threads it is recorded with a delayed write and the method returns without
 * calling the previous handler.
 */
package com.vivo.vcodeimpl.event.exception;

import android.os.Process;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.process.KillProcessManager;

import java.util.ArrayList;

@Keep
public class VCodeUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = TagUtil.getTag(VCodeUncaughtExceptionHandler.class);
    /**
     * Matched as substrings of the whole detailed stack text, so a prefix anywhere in the trace,
     * including a cause, marks the exception as the SDK's own.
     */
    private final static ArrayList<String> mFilterList = new ArrayList<String>(4);
    /**
     * Used only to tell, from the previous handler's toString, whether the host installed its own
     * handler, which is then logged.
     */
    private static final String ANDROID_DEFAULT = "com.android.internal.os.RuntimeInit";
    private static Thread.UncaughtExceptionHandler sDefaultUncaughtExceptionHandler;

    static {
        // self
        mFilterList.add("com.vivo.vcodeimpl.");
        mFilterList.add("com.vivo.vcodecommon.");
        mFilterList.add("com.vivo.vcode.");
        mFilterList.add("com.vivo.vcodetransfer.");
    }

    private VCodeUncaughtExceptionHandler() {
    }

    public static VCodeUncaughtExceptionHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The handler runs on the crashing thread, and on Android the main thread's tid equals the
     * pid, so a differing tid marks another thread.
     */
    private boolean isInMainThread(Thread t) {
        if (t != null && Process.myPid() != Process.myTid()) {
            LogUtil.logInfoChunked(TAG,
                    StringUtils.concatNonNull("Ignore the exception in ", t.getName(),
                            "[pid:", Process.myPid(), ", tid:", Process.myTid(), "]"));
            return false;
        }
        return true;
    }

    private boolean isMyIssue(Thread t, Throwable ex) {
        if (t == null || ex == null) {
            return false;
        }

        String stackTrace = ExceptionUtils.toDetailedString(ex);
        for (String pkg : mFilterList) {
            if (stackTrace.contains(pkg)) {
                LogUtil.logDebug(TAG, "I care");
                return true;
            }
        }
        return false;
    }

    /**
     * The previous handler must be read before this one replaces it, and JavaExceptionHandler must
     * already be constructed, since getInstance is dereferenced here.
     */
    public void init() {
        sDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (sDefaultUncaughtExceptionHandler != null
                && !sDefaultUncaughtExceptionHandler.toString().startsWith(ANDROID_DEFAULT)) {
            LogUtil.logInfoChunked(TAG,
                    "Host has self UncaughtExceptionHandler:" + sDefaultUncaughtExceptionHandler);
        }
        Thread.setDefaultUncaughtExceptionHandler(this);

        JavaExceptionHandler.getInstance().init();

        LogUtil.logDebug(TAG, "VCodeUncaughtExceptionHandler init end");
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // A failure while recording is logged, and control then still reaches the previous
        // handler.
        try {
            if (TrackerConfigImpl.getInstance().isTrackerEnabled() && isMyIssue(t, ex)) {
                LogUtil.logErrorWithThrowable(TAG,
                        StringUtils.concatNonNull("uncaughtException : t = ", t), ex);

                // only an exception on the main thread flushes and kills the process here
                boolean isMain = isInMainThread(t);
                JavaExceptionHandler.getInstance().handle(t, ex, isMain);
                // Returning here skips both the kill hook and the previous handler for SDK-related
                // exceptions off the main thread.
                if (!isMain) {
                    return;
                }
                KillProcessManager.getInstance().onKillProcess();
            }
        } catch (Throwable exception) {
            LogUtil.logErrorWithThrowable(TAG, "uncaughtException handle error", exception);
        }

        // hand over to the previous default handler
        sDefaultUncaughtExceptionHandler.uncaughtException(t, ex);
    }

    private static class InstanceHolder {

        private static final VCodeUncaughtExceptionHandler instance =
                new VCodeUncaughtExceptionHandler();
    }
}
