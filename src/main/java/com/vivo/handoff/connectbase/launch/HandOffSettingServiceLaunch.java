/*
 * On each launch, starts the remote handoff service in the app's own package through an explicit
 * component and action, limited by a timestamp that all instances share. While isServiceOn is
 * false, every launch starts the service. Once isServiceOn is true, a start only happens if more
 * than a minute has passed since the last start, or if the clock has moved backwards. isServiceOn
 * is only read here, so something outside this class decides when throttling applies.
 */
package com.vivo.handoff.connectbase.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.obvezo.LogDelegate;
import app.log.LogHelper;

/**
 * 设置通道跨平台的serviceLaunch
 */
public class HandOffSettingServiceLaunch implements IConnectBaseLaunch {
    private static final String TAG = "ServiceLaunch";
    private static final String SERVICE_CLASS = "com.vivo.handoff.service.HandoffServiceRemote";
    private static final String SERVICE_ACTION = "com.vivo.handoffserviceremote";
    /**
     * One minute, in milliseconds (60,000).
     */
    public static final long TIME_GAP = 1 * 60 * 1000;
    /**
     * Static, so the throttle applies across every instance. It starts at 0, which makes the first
     * time difference very large.
     */
    public static long lastStartServiceTime = 0;
    public static volatile boolean isServiceOn = false;

    private void info(String format, Object... args) {
        LogDelegate.info(TAG, String.format(format, args));
    }

    private void startHandoffService(Context context) {
        info("HandOffSettingServiceLaunch startHandoffService action:%s", SERVICE_ACTION);
        long currentSeviceStartTime = System.currentTimeMillis();
        long timeDiff = currentSeviceStartTime - lastStartServiceTime;
        String name = null;
        // Example with isServiceOn true and the last start at 10,000: a launch at 50,000 gives a
        // difference of 40,000, which is at most 60,000, so the method returns. A launch at 75,000
        // gives 65,000, so the service starts again.
        if (!isServiceOn) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_ACTION);
            intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_CLASS));
            context.startService(intent);
            name = "Start service -- isServiceOn:" + isServiceOn;
        } else if (timeDiff > TIME_GAP || timeDiff < 0) {
            Intent intent = new Intent();
            intent.setAction(SERVICE_ACTION);
            intent.setComponent(new ComponentName(context.getPackageName(), SERVICE_CLASS));
            context.startService(intent);
            name = "Start service -- timeDiff:" + timeDiff;
        } else {
            return;
        }

        LogHelper.debug(TAG, name);
        // The timestamp is updated only after an actual start. The early return leaves it
        // unchanged, so skipped launches do not push the next allowed start further away.
        lastStartServiceTime = currentSeviceStartTime;
    }


    @Override
    public void onLaunch(@NonNull Context ctx) {
        startHandoffService(ctx);
    }
}
