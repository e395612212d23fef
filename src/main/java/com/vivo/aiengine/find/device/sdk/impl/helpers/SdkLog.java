/*
 * Static logging gate that prefixes every tag with "vIoT-" and drops debug, verbose, warn and
 * error output unless enabled is true, while info always logs. The flag comes from a system
 * property, from setEnabled, or from a log-switch broadcast whose receiver is registered once, on
 * the first setContext call with a non-null context.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkLog {
    private static final String tagPrefix = "vIoT-";
    /**
     * This is evaluated once at class load, before setContext can assign context, and read again
     * when the first context is set. After that, only setEnabled or the broadcast below change it.
     */
    private static volatile boolean enabled = readLogSwitch();
    /**
     * Set on the first init call and never cleared, so the broadcast receiver is registered at
     * most once per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static Context context = null;
    private static void init(Context context){
        boolean expectInit=false;
        if (!initialized.getAndSet(true)){
            SdkLog.info("Init","sdk log init");
            expectInit=true;
        }
        if (expectInit){
            // Re-read now that context is set; at class load context was null, so the property
            // read failed inside SystemProperties2 and enabled started false.
            enabled = readLogSwitch();
            IntentFilter filter=new IntentFilter();
            /* 优先级最高 */
            filter.setPriority(1000);
            filter.addAction("android.vivo.bbklog.action.CHANGED");
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent!=null){
                        // Any value other than "on", including a missing extra, turns logging off.
                        enabled = "on".equals(intent.getStringExtra("adblog_status"));
                        SdkLog.info("init","sdk log onoff changed : "+enabled);
                    }
                }
            },filter);
        }
    }
    public static void debug(String tag,String message){
        if (enabled){
            android.util.Log.d(tagPrefix+tag,message);
        }
    }
    public static void error(String tag, String message, Throwable throwable){
        if (enabled){
            android.util.Log.e(tagPrefix+tag,message,throwable);
        }
    }
    private static void checkInit(){
        info("checkInit","sdk check init "+context);
        // A null context is stored but skips init, so a later call with a non-null context can
        // still register.
        if (context!=null){
            init(context);
        }
    }
    public static void setContext(Context context){
        SdkLog.context = context;
        checkInit();
    }
    public static void logError(String tag, String message) {
        if (enabled) {
            Log.e(tagPrefix+tag, message);
        }
    }

    public static void logWarnWithThrowable(String tag, String message, Throwable th) {
        if (enabled) {
            Log.w(tagPrefix+tag, message, th);
        }
    }

    public static void setEnabled(boolean enabled) {
        SdkLog.enabled = enabled;
    }

    public static void info(String tag, String message) {
        Log.i(tagPrefix + tag, message);
    }

    /**
     * Reads through the current context field, so its result depends on whether setContext has
     * run.
     */
    public static boolean readLogSwitch() {
        return "yes".equals(SystemProperties2.getSystemProperty(context, "persist.sys.log.ctrl"));
    }

    public static void logStackTrace() {
        if (SdkLog.enabled) {
            Log.v(tagPrefix, Log.getStackTraceString(new Throwable()));
        }
    }

    public static void logLong(String tag, String message) {
        // Splits the message into 2995-character chunks sent through debug, so nothing prints when
        // disabled; a 7000-character message logs chunks of 2995, 2995 and 1010 characters.
        int maxLength = 2995;
        while (message.length() > maxLength) {
            debug(tag, message.substring(0, maxLength));
            message = message.substring(maxLength);
        }
        debug(tag,message);
    }

    public static void verbose(String tag, String message) {
        if (SdkLog.enabled) {
            Log.v(tagPrefix + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (SdkLog.enabled) {
            Log.w(tagPrefix + tag, message);
        }
    }
}
