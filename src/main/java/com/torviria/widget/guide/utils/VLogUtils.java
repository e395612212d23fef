/*
 * Writes log lines under one fixed tag, prefixing each message with the calling class and method
 * taken from the current stack trace. Output is on by default, and init switches all of it on or
 * off.
 */
package com.torviria.widget.guide.utils;

import android.util.Log;

public class VLogUtils{
    private static final String TAG = "GuideViewDebug";

    private static boolean debuggable = true;

    private VLogUtils() {
    }

    public static void d(String msg) {
        if (debuggable) {
            // On Android, element 3 is the caller of this method, after the VM frame,
            // Thread.getStackTrace and this method. Calling through another helper would report
            // that helper instead.
            StackTraceElement stackElement = Thread.currentThread().getStackTrace()[3];
            String realLog = stackElement.getClassName() + '#' + stackElement.getMethodName() + "--> ";
            Log.d(TAG, realLog + msg);
        }
    }

    public static void e(String msg) {
        if (debuggable) {
            StackTraceElement stackElement = Thread.currentThread().getStackTrace()[3];
            String realLog = stackElement.getClassName() + '#' + stackElement.getMethodName() + "--> ";
            Log.e(TAG, realLog + msg);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            StackTraceElement stackElement = Thread.currentThread().getStackTrace()[3];
            String realLog = stackElement.getClassName() + '#' + stackElement.getMethodName() + "--> ";
            Log.i(TAG, realLog + msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement stackElement = Thread.currentThread().getStackTrace()[3];
            String realLog = stackElement.getClassName() + '#' + stackElement.getMethodName() + "--> ";
            Log.w(TAG, realLog + msg);
        }
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement stackElement = Thread.currentThread().getStackTrace()[3];
            String realLog = stackElement.getClassName() + '#' + stackElement.getMethodName() + "--> ";
            Log.v(TAG, realLog + msg);
        }
    }

    /**
     * A single static flag is shared by every caller; false silences all five levels.
     */
    public static void init(boolean enble) {
        debuggable = enble;
    }


}
