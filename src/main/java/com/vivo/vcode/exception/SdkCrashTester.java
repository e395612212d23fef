/*
 * Registers a broadcast receiver that submits a TestUtil.ExceptionRunnable to TaskExecutor when it
 * gets the crash-core-thread action, so a RuntimeException is thrown inside an executor task. The
 * receiver is registered only when a context is given, tracking is enabled and the exception test
 * property is on. On each broadcast it checks the tracking and test-mode flags again, so turning
 * tracking off later stops further crashes.
 */
package com.vivo.vcode.exception;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

public class SdkCrashTester {
    private static final String TAG = TagUtil.getTag(SdkCrashTester.class);

    public static void registerCrashReceiver(Context context) {
        if (context == null) {
            return;
        }
        if (!TrackerConfig.isTrackerEnabled()) {
            return;
        }
        if (!TestUtil.isExceptionTestMode()) {
            return;
        }
        LogUtil.logInfoChunked(TAG, "ExceptionInSdkTest start");
        // The filter holds only the crash-core-thread action, so this receiver gets no other
        // broadcasts.
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(TestUtil.ACTION_CRASH_CORE_THREAD);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TrackerConfig.isTrackerEnabled()) {
                    return;
                }
                if (intent == null) {
                    LogUtil.logError(TAG, "ExceptionInSdkTest onReceive intent is null");
                    return;
                }
                String action = intent.getAction();
                if (TestUtil.isExceptionTestMode()) {
                    // Only this one action triggers a crash; any other action is ignored.
                    if (TestUtil.ACTION_CRASH_CORE_THREAD.equals(action)) {
                        TaskExecutor.getInstance().submit(
                                new TestUtil.ExceptionRunnable("CrashCoreInSdk"));
                    }
                }
            }
        }, actionFilter);
    }
}
