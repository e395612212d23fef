/*
 * Holds a process-wide flag that gates debug and verbose logging. The flag starts from
 * SimInfo.DEBUG_ENABLED and is later overwritten by platform log-state broadcasts. init registers
 * a receiver whose action depends on SimInfo.IS_MTK or SimInfo.IS_QCOM. Each matching broadcast
 * replaces the flag, and isEnabled reads it from any thread.
 */
package com.vivo.vcodecommon.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.vcodecommon.SimInfo;
import com.vivo.vcodecommon.TagUtil;

import vivo.util.VLog;

public class LogSwitch {

    private static final String TAG = TagUtil.getTag(LogSwitch.class);
    /**
     * volatile so that a write made by the receiver's onReceive is seen by logging threads without
     * locking.
     */
    private static volatile boolean enabled = SimInfo.DEBUG_ENABLED;

    /**
     * Until this runs with a non-null context, the flag keeps its initial value; each call
     * registers one more receiver.
     */
    public static void init(Context context) {
        if (context != null) {
            registerReceiver(context);
        }
    }

    private static void registerReceiver(Context context) {
        String action = null;
        // The MTK check comes first, so if both platform flags are true, the MTK action is used.
        if (SimInfo.IS_MTK) {
            action = "com.mediatek.mtklogger.intent.action.LOG_STATE_CHANGED";
        } else if (SimInfo.IS_QCOM) {
            action = "android.vivo.bbklog.action.CHANGED";
        } else {
            // Without an action no receiver is registered, and the flag stays at
            // SimInfo.DEBUG_ENABLED for the life of the process.
            VLog.e(TAG, "are you kidding me? a new solution?");
        }
        if (action != null) {
            IntentFilter intentFilter = new IntentFilter(action);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        boolean status = false;
                        // On QCOM only the exact string "on" enables logging. Otherwise the int
                        // extra is read, where any positive value enables it and a missing extra
                        // defaults to 0, meaning off.
                        if (SimInfo.IS_QCOM) {
                            String adbLogStatus = intent
                                    .getStringExtra("adblog_status");
                            VLog.d(TAG, "status: " + adbLogStatus);
                            status = "on".equals(adbLogStatus);
                        } else {
                            int logState = intent.getIntExtra("log_new_state", 0);
                            VLog.d(TAG, "log_new_state: " + logState);
                            if (logState > 0) {
                                status = true;
                            }
                        }
                        // Every non-null broadcast overwrites the flag, so it can also turn
                        // logging off.
                        enabled = status;
                        VLog.i(TAG, "log switch: " + enabled);
                    }
                }
            }, intentFilter);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
