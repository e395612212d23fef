/*
 * Holds test and debug switches for the SDK, each cached in an AtomicBoolean created on first use.
 * On first call, the test, log-sensitive and exception-test switches read a system property
 * through DeviceInfo, with "no" as the default, and are on only when the value is exactly "yes".
 * Later calls return the cached value, so a property changed afterwards is not seen. Debug mode
 * has no backing property and stays off until setLogDebug turns it on.
 */
package com.vivo.vcode.tests;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public final class TestUtil {
    private static final String TAG = TagUtil.getTag(TestUtil.class);
    /**
     * Null means the flag has not been read yet; each getter fills its own field on first call.
     */
    private static AtomicBoolean isTestMode;
    private static AtomicBoolean isDebugMode;
    private static AtomicBoolean isLogSensitiveTestMode;
    private static AtomicBoolean isExceptionTestMode;


    /**
     * Action names are built from this prefix; for example, ACTION_CRASH_CORE_THREAD is the prefix
     * followed by ".CRASH_CORE_THREAD".
     */
    private static final String ACTION_PREFIX = "com.vivo.vcode.intent.action";

    private static final String PROP_VCODE_TEST = "persist.vcode.test";
    private static final String PROP_VCODE_TEST_LOG_SENSITIVE = "persist.vcode.test.logsensi";
    private static final String PROP_VCODE_TEST_EXCEPTION = "persist.vcode.test.excep";

    public static final String ACTION_TEST_LOG_SENSITIVE = ACTION_PREFIX + ".TEST_LOG_SENSITIVE";
    public static final String ACTION_CRASH_CORE_THREAD = ACTION_PREFIX + ".CRASH_CORE_THREAD";
    public static final String ACTION_CRASH_NEW_THREAD = ACTION_PREFIX + ".CRASH_NEW_THREAD";



    public static boolean isDebugMode() {
        // Unlike the other flags, no property backs this one, so it starts as false.
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean(false);
        }

        return isDebugMode.get();
    }

    public static boolean isExceptionTestMode() {
        if (isExceptionTestMode == null) {
            isExceptionTestMode = new AtomicBoolean();
            // For example, a property value of "YES" or "1" does not equal "yes", so the flag
            // stays false.
            isExceptionTestMode.set("yes".equals(
                    DeviceInfo.getSystemProperty(PROP_VCODE_TEST_EXCEPTION, "no")));
        }

        return isExceptionTestMode.get();
    }

    public static boolean isExceptionTestModeVerbose(Context context) {
        if (context == null) {
            return false;
        }

        boolean test = isExceptionTestMode();
        if (!test) {
            LogUtil.logInfoChunked(TAG, "setprop persist.vcode.test.excep yes if need test exception event");
            // The toast tells a tester which property to set; when test mode is already on,
            // nothing is shown.
            Toast.makeText(context, "need to setprop yes:persist.vcode.test.excep", Toast.LENGTH_LONG).show();
        }
        return test;
    }


    public static boolean isLogSensitiveTestMode() {
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
            isLogSensitiveTestMode.set("yes".equals(
                                        DeviceInfo.getSystemProperty(
                                            PROP_VCODE_TEST_LOG_SENSITIVE, "no")));
        }

        return isLogSensitiveTestMode.get();
    }

    public static boolean isTestMode() {
        if (isTestMode == null) {
            isTestMode = new AtomicBoolean();
            isTestMode.set("yes".equals(
                    DeviceInfo.getSystemProperty(PROP_VCODE_TEST, "no")));
        }

        return isTestMode.get();
    }

    /**
     * Forces both debug mode and log-sensitive mode on, overriding any property value. If
     * log-sensitive mode was never read, its property is now never read, because the field is no
     * longer null.
     */
    public static void setLogDebug()
    {
        if (isDebugMode == null) {
            isDebugMode = new AtomicBoolean();
        }
        if (isLogSensitiveTestMode == null) {
            isLogSensitiveTestMode = new AtomicBoolean();
        }
        isLogSensitiveTestMode.set(true);
        isDebugMode.set(true);
    }


    @Keep
    public static class ExceptionRunnable implements Runnable {
        private String mReason;
        public ExceptionRunnable(String reason) {
            this.mReason = reason;
        }

        @Override
        public void run() {
            LogUtil.logInfoChunked(TAG, "ExceptionRunnable run: " + mReason);
            // Thrown on purpose, so the exception comes up inside whatever runs this, such as an
            // executor task; the message carries the reason so the crash can be matched in logs.
            throw new RuntimeException("Exception Test:" + mReason);
        }
    }
}
