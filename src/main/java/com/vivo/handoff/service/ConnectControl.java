/*
 * Schedules a wake-up alarm that calls disconnectAll on ConnectBaseDeviceManager five minutes
 * after updateDisconnectDelay is called while the screen is off. init must run first: it fetches
 * the alarm and power services and builds the alarm listener. updateDisconnectDelay and cancel act
 * only while that listener exists, and unInit cancels any pending alarm before clearing it.
 */
package com.vivo.handoff.service;

import android.app.AlarmManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import app.log.LogHelper;

import com.vivo.handoff.connectbase.connect.device.ConnectBaseDeviceManager;

public class ConnectControl {
    private static final String TAG = "ConnectControl";
    private static final int TIME_MIN = 5;
    private AlarmManager mAlarmManager = null;
    /**
     * Set by init and cleared by unInit together with mAlarmManager, so a non-null listener also
     * means the alarm manager is available to cancel and setExact.
     */
    private AlarmManager.OnAlarmListener mOnAlarmListener = null;
    private PowerManager mPowerManager = null;
    private static volatile ConnectControl mInstance = null;

    private ConnectControl() {
    }

    public static ConnectControl getInstance() {
        if (null == mInstance) {
            synchronized (ConnectControl.class) {
                if (null == mInstance) {
                    mInstance = new ConnectControl();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mOnAlarmListener = new AlarmManager.OnAlarmListener() {
            @Override
            public void onAlarm() {
                LogHelper.debug(TAG, "ConnectControl onAlarm time: " + System.currentTimeMillis());
                ConnectBaseDeviceManager.getInstance().disconnectAll();
            }
        };
    }

    public void unInit() {
        cancel();
        mOnAlarmListener = null;
        mAlarmManager = null;
    }

    private boolean isScreenOff() {
        boolean isScreenOn = mPowerManager.isInteractive();
        LogHelper.debug(TAG, "ConnectControl isScreenOn: " + isScreenOn);
        return !isScreenOn;
    }

    private void disconnectDelay(int minute) {
        LogHelper.debug(TAG, "ConnectControl disconnectDelay time1: " + System.currentTimeMillis());
        // Elapsed time with the wakeup type keeps the alarm counting during sleep and wakes the
        // device. For 5 minutes the offset is 5 * 60 * 1000 = 300000 ms, and the null handler runs
        // onAlarm on the main looper.
        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + minute * 60 * 1000, "handoff_alarm", mOnAlarmListener, null);
    }

    public void updateDisconnectDelay() {
        LogHelper.debug(TAG, "ConnectControl updateDisconnectDelay "
                + "(null != mOnAlarmListener): " + (null != mOnAlarmListener));
        if (null != mOnAlarmListener) {
            // With the screen on, no alarm is set and any alarm already pending is left unchanged.
            if (isScreenOff()) {
                disconnectDelay(TIME_MIN);
            }
        }
    }

    public void cancel() {
        LogHelper.debug(TAG, "ConnectControl disconnectDelay time4: " + System.currentTimeMillis());
        if (mOnAlarmListener != null) {
            mAlarmManager.cancel(mOnAlarmListener);
        } else {
            LogHelper.debug(TAG, "ConnectControl mPendingIntent == null");
        }
    }

}
