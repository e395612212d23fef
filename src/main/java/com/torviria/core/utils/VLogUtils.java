/*
 * Static wrappers over VLog that log under one shared tag and do nothing while the debuggable
 * switch is off. Overloads taking only a message prefix it with the calling class and method, read
 * from the current stack. Overloads taking a tag append it to the shared tag. The switch starts
 * on, and init can change it at any time.
 */
package com.torviria.core.utils;

import vivo.util.VLog;

public class VLogUtils {
    private final static String TAG = "TorviRiaDebug";
    /**
     * Master switch checked by every method below; it stays true until init(false) is called.
     */
    private static boolean debuggable = true;
    /** Read by callers that build extra, costly debug lines only when asked. */
    public static boolean sIsDebugOn = false;

    public static void d(String msg) {
        if (debuggable) {
            // Frame 3 is taken as the caller, because on Android the frames before it belong to
            // the stack walk and to this method; a call from com.example.Foo.bar logs
            // "com.example.Foo#bar--> msg", but a call routed through another wrapper would name
            // that wrapper instead.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String head = stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> ";
            VLog.d(TAG, head + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            // The tag is joined to TAG, so "Clock" logs under "TorviRiaDebug/Clock".
            VLog.d(TAG + "/" + tag, msg);
        }
    }

    public static void e(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String head = stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> ";
            VLog.e(TAG, head + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debuggable) {
            VLog.e(TAG + "/" + tag, msg);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String head = stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> ";
            VLog.i(TAG, head + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debuggable) {
            VLog.i(TAG + "/" + tag, msg);
        }
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String head = stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> ";
            VLog.v(TAG, head + msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            String head = stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> ";
            VLog.w(TAG, head + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debuggable) {
            VLog.w(TAG + "/" + tag, msg);
        }
    }

    /**
     * Tagged like the two-argument e, with the throwable handed on to VLog.
     */
    public static void e(String tag, String msg, Throwable e) {
        if (debuggable) {
            VLog.e(TAG + "/" + tag, msg, e);
        }
    }

    /**
     * The field is neither volatile nor guarded, so a change made on one thread may reach other
     * threads late.
     */
    public static void init(boolean enable) {
        debuggable = enable;
    }

}
