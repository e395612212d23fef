/*
 * Routes tagged log messages either to a hidden verbose channel or to ConnLog, depending on a
 * shared volatile switch. The switch starts from a persistent system property when the class
 * loads. After init supplies a Context, it follows a broadcast that reports the log status. Each
 * method prefixes the caller's name with "IoT-" or "vIoT-", and printHidden appends "_hidden"
 * before writing at verbose level.
 */
package com.vivo.finddevice.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import app.obvezo.ConnLog;
import vivo.util.VLog;

public class IoTLog {
    private static final String LOG_TAG = "IoTLog";
    /**
     * The receiver callback writes this and every logging call reads it, possibly from other
     * threads, so it is volatile.
     */
    private static volatile boolean logEnabled = false;
    private static Context appContext = null;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * When the switch is on, info goes only to the hidden channel; when it is off, info goes to
     * ConnLog, so it is never dropped.
     */
    public static void logInfo(String name, String msg) {
        if (name != null && msg != null) {
            String tag = "IoT-" + name;
            if (logEnabled) {
                printHidden(tag, msg);
            } else {
                ConnLog.info(tag, msg);
            }
        }
    }

    /**
     * Verbose, debug and vendor verbose messages are dropped entirely while the switch is off.
     */
    public static void logVerbose(String name, String msg) {
        if (name != null && msg != null) {
            String tag = "IoT-" + name;
            if (logEnabled) {
                printHidden(tag, msg);
            }
        }
    }

    public static void logVendorVerbose(String name, String msg) {
        if (name != null && msg != null) {
            String tag = "vIoT-" + name;
            if (logEnabled) {
                printHidden(tag, msg);
            }
        }
    }

    public static void logWarn(String name, String msg) {
        if (name != null && msg != null) {
            String tag = "IoT-" + name;
            if (logEnabled) {
                printHidden(tag, msg);
            } else {
                ConnLog.warn(tag, msg);
            }
        }
    }

    /**
     * Errors and throwables bypass the switch and always reach the hidden channel.
     */
    public static void logError(String name, String msg) {
        if (name != null && msg != null) {
            printHidden("IoT-" + name, msg);
        }
    }

    public static void logThrowable(String name, String msg, Throwable t) {
        if (name != null && msg != null) {
            printHidden("IoT-" + name, msg + "\n" + Log.getStackTraceString(t));
        }
    }

    public static void logDebug(String name, String msg) {
        if (name != null && msg != null) {
            String tag = "IoT-" + name;
            if (logEnabled) {
                printHidden(tag, msg);
            }
        }
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static boolean isLogCtrlEnabled() {
        return "yes".equals(SystemProperties.get("persist.sys.log.ctrl"));
    }

    private static void registerReceiver(Context context) {
        // getAndSet lets registration happen at most once per process even if init runs
        // concurrently; later init calls with another Context only replace appContext.
        if (initialized.getAndSet(true)) {
            return;
        }
        logInfo("IoTLog", "log init");
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("android.vivo.bbklog.action.CHANGED");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context2, Intent intent) {
                if (intent != null) {
                    // Any status other than "on", including a missing extra, turns logging off.
                    IoTLog.logEnabled = "on".equals(intent.getStringExtra("adblog_status"));
                    IoTLog.logInfo("IoTLog", "log onoff changed : " + IoTLog.logEnabled);
                }
            }
        }, filter);
    }

    /**
     * Example: a caller name of "vivoDevice" is written under the tag "IoT-vivoDevice_hidden".
     */
    private static void printHidden(String tag, String msg) {
        VLog.v(tag + "_hidden", msg);
    }

    static {
        // Runs at class load, before any init call, so the property decides the switch until the
        // first broadcast arrives.
        logEnabled = isLogCtrlEnabled();
    }

    private static void initLogger() {
        logInfo("IoTLog", "check init" + appContext);
        Context context = appContext;
        // A null Context skips registration without setting the once-only flag, so a later init
        // with a real Context can still register.
        if (context != null) {
            registerReceiver(context);
        }
    }

    public static void init(Context context) {
        appContext = context;
        initLogger();
    }
}
