/*
 * Detects a change of calendar day and tells registered listeners the new date as an eight-digit
 * yyyyMMdd string. A receiver set up by init watches time, time-zone and date broadcasts.
 * Notifications and listener registration are both posted to a handler on CommonEventThread's
 * looper, so the listener list is only touched on that thread. lastDate holds the last date
 * reported, so a manual clock or zone change notifies only when the day really differs.
 */
package com.vivo.vcodeimpl.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.tracking.CommonEventThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AnotherDayManager {
    private static final String TAG = TagUtil.getTag(AnotherDayManager.class);
    /**
     * Only read or written inside runnables posted to handler, which is why it needs no lock.
     */
    private final ArrayList<AnotherDayListener> listeners = new ArrayList<AnotherDayListener>();

    /**
     * Broadcasts registered without a handler arrive on the main thread, so this receiver hands
     * work to notifyAnotherDay instead of calling listeners directly.
     */
    private class DateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                LogUtil.logError(TAG, "AnotherDayManager onReceive action is null");
                return;
            }

            LogUtil.logDebug(TAG, "AnotherDayManager onReceive " + action);

            switch (action) {
                case "android.intent.action.TIME_SET":
                case "android.intent.action.TIMEZONE_CHANGED": {
                    // A clock or zone change may move the date either way or leave it unchanged.
                    // Comparing with lastDate avoids reporting the same day twice.
                    String newDate = getCurrentDate();
                    String lastDate = AnotherDayManager.this.lastDate;
                    if (newDate != null && !newDate.equals(lastDate)) {
                        notifyAnotherDay(newDate);
                    }
                    break;
                }
                case "android.intent.action.DATE_CHANGED": {
                    // The system sends this broadcast when the day rolls over, so it notifies
                    // without comparing.
                    notifyAnotherDay(getCurrentDate());
                    break;
                }
                default: {
                    LogUtil.logError(TAG, "Don't reach forever");
                    break;
                }
            }
        }
    }

    private Handler handler = new Handler(CommonEventThread.getInstance().getLooper());
    /**
     * volatile because the receiver reads it on the main thread while the handler thread and init
     * write it.
     */
    private volatile String lastDate;

    private AnotherDayManager() {
    }

    private void setLastDate(String date) {
        this.lastDate = date;
    }

    private void notifyAnotherDay(final String date) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AnotherDayListener listener : listeners) {
                    if (listener != null) {
                        listener.onAnotherDay(date);
                    }
                }
                // Set only after the listeners run, so lastDate still holds the previous day
                // during their callbacks.
                setLastDate(date);
            }
        });
    }

    public static AnotherDayManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Formats in the default time zone, which is why a zone change can change the result. A new
     * formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date datetime = new Date();
        return sdf.format(datetime);
    }


    public void registerListener(final AnotherDayListener l) {
        if (l == null) {
            LogUtil.logInfoChunked(TAG, "registerAnotherDayListener invalid params");
            return;
        }

        // Posted rather than added directly, so the list stays confined to the handler thread. A
        // listener already present by equals is not added again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(l)) {
                    listeners.add(l);
                }
            }
        });
    }


    /**
     * Must run before any day change is reported. It also seeds lastDate with today, so the first
     * manual time change compares against a real date.
     */
    public void init() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        IntentFilter filter = new IntentFilter();
        // Intent.ACTION_TIME_CHANGED is the "android.intent.action.TIME_SET" action that the
        // receiver matches.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        DateChangeReceiver receiver = new DateChangeReceiver();
        context.registerReceiver(receiver, filter);

        setLastDate(getCurrentDate());
        LogUtil.logDebug(TAG, "AnotherDayManager init");
    }

    /**
     * Holder is initialised on the first getInstance call, which creates the single instance
     * lazily and thread-safely through class initialisation.
     */
    private static class Holder {
        private final static AnotherDayManager INSTANCE = new AnotherDayManager();
    }
}
