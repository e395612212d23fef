/*
 * Test-only hook that registers a broadcast receiver for two actions, but only when the context is
 * non-null, the tracker is enabled and exception test mode is on. One action starts a new
 * HandlerThread and posts TestUtil.ExceptionRunnable on it. The other sends a fixed set of debug
 * and info messages through SensitiveLogUtil, each level inside its own trace section. Each
 * received broadcast checks the tracker switch again, so turning tracking off after registration
 * makes the receiver ignore broadcasts without unregistering it.
 */
package com.vivo.vcodeimpl.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.log.SensitiveLogUtil;

public class ImplInstrumentTest {
    private static final String TAG = TagUtil.getTag(ImplInstrumentTest.class);

    /**
     * Returns without registering when any of the three guards fails. Nothing here unregisters the
     * receiver once it is added.
     */
    public static void registerTestReceiver(Context context) {
        if (context == null) {
            return;
        }
        if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
            return;
        }
        if (!TestUtil.isExceptionTestMode()) {
            return;
        }
        LogUtil.logInfoChunked(TAG, "ImplInstrumentTest start");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vivo.vcode.intent.action.TEST_LOG_SENSITIVE");
        filter.addAction("com.vivo.vcode.intent.action.CRASH_NEW_THREAD");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
                    return;
                }
                // A null intent is logged and ignored, so the action is never read from it.
                if (intent == null) {
                    LogUtil.logError(TAG, "ExceptionInSdkTest onReceive intent is null");
                    return;
                }
                String action = intent.getAction();

                // Each branch needs its own test-mode flag as well as a matching action. The log
                // branch therefore runs only when log-sensitive mode is on now and exception mode
                // was on at registration.
                if (TestUtil.isExceptionTestMode()
                        && "com.vivo.vcode.intent.action.CRASH_NEW_THREAD".equals(action)) {
                    // Impl 模块中新建一个线程的 crash
                    HandlerThread mCrashNewInImplThread = new HandlerThread("CrashNewInImpl");
                    // The thread must be started before getLooper can hand back its looper. The
                    // thread and handler are local, and nothing quits the looper afterwards.
                    mCrashNewInImplThread.start();
                    Handler mCrashNewInImplHandler = new Handler(mCrashNewInImplThread.getLooper());
                    mCrashNewInImplHandler.post(new TestUtil.ExceptionRunnable("CrashNewInImpl"));
                } else if (TestUtil.isLogSensitiveTestMode()
                        && "com.vivo.vcode.intent.action.TEST_LOG_SENSITIVE".equals(action)) {
                    // Each begin/end pair wraps the four overloads of one level: plain message,
                    // message with throwable, plain head with message, and head, message and
                    // throwable together.
                    TraceUtil.begin(TAG, "LogSensitiveUtil debug");
                    SensitiveLogUtil.logDebug(TAG, "hello debug");
                    SensitiveLogUtil.logDebug(TAG, "hello debug", new RuntimeException("debug"));
                    SensitiveLogUtil.logDebug(TAG, "plain head:", "hello debug");
                    SensitiveLogUtil.logDebug(TAG, "plain head:", "hello debug", new RuntimeException("debug"));
                    TraceUtil.end(TAG, "LogSensitiveUtil debug");
                    TraceUtil.begin(TAG, "LogSensitiveUtil info");
                    SensitiveLogUtil.logInfo(TAG,"hello info");
                    SensitiveLogUtil.logInfo(TAG,"hello info", new RuntimeException("info"));
                    SensitiveLogUtil.logInfo(TAG, "plain head:", "hello info");
                    SensitiveLogUtil.logInfo(TAG, "plain head:", "hello info", new RuntimeException("info"));
                    TraceUtil.end(TAG, "LogSensitiveUtil info");
                }
            }
        }, filter);
    }
}
