/*
 * Schedules one wake-up alarm an hour ahead and forwards it to the listener given last, delivering
 * it on a dedicated handler thread. scheduleAlarm stores the listener and arms the alarm, and
 * cancel clears both. disconnect cancels the alarm but runs the stored listener at once. The same
 * alarmCallback object is always passed to AlarmManager, so scheduling again replaces the pending
 * alarm instead of adding a second one.
 */
package com.vivo.connbase.nfc;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;

public class DisconnectManager {
    private static final String TAG = "DisconnectManager";
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, which is one hour of elapsed realtime.
     */
    private static final int DISCONNECT_DELAY_MS = 1000 * 60 * 60;

    private static volatile DisconnectManager instance = null;

    private AlarmManager alarmManager;
    private HandlerThread worker;
    private Handler handler;
    private AlarmManager.OnAlarmListener alarmListener;
    private AlarmManager.OnAlarmListener alarmCallback = new AlarmManager.OnAlarmListener() {
        @Override
        public void onAlarm() {
            ConnLog.info(TAG, "onAlarm");
            if (alarmListener != null) {
                alarmListener.onAlarm();
            }
        }
    };

    private DisconnectManager() {
        worker = new HandlerThread("DisConnectWorker");
        worker.start();
        handler = new Handler(worker.getLooper());
        alarmManager = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public static DisconnectManager getInstance() {
        if (instance == null) {
            synchronized (DisconnectManager.class) {
                if (instance == null) {
                    instance = new DisconnectManager();
                }
            }
        }
        return instance;
    }

    public void cancel() {
        ConnLog.info(TAG, "cancel");
        alarmListener = null;
        alarmManager.cancel(alarmCallback);
    }

    public void scheduleAlarm(AlarmManager.OnAlarmListener listener) {
        ConnLog.info(TAG, "setOrUpdateExact");
        alarmListener = listener;
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DISCONNECT_DELAY_MS, TAG, alarmCallback, handler);
    }

    public void disconnect() {
        ConnLog.info(TAG, "disConnect");
        alarmManager.cancel(alarmCallback);
        // Copied to a local so that a concurrent cancel clearing the field cannot null it between
        // the check and the call. Unlike cancel, this keeps the listener.
        AlarmManager.OnAlarmListener listener = alarmListener;
        if (listener != null) {
            listener.onAlarm();
        }
    }
}
