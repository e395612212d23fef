/*
 * Keeps a per-day list of stop ids, held in memory for isStopped and mirrored in SharedPreferences
 * with the day they were stored. addStop records an id and schedules a one-shot Timer that empties
 * both copies shortly after the next local midnight; loadStopList restores stored ids at startup
 * and reschedules that reset. The timer task and addStop lock the same instance, so an add never
 * interleaves with a clear.
 */
package com.vivo.finddevice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.finddevice.util.IoTLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class StopList {

    private static final String TAG = "StopList";

    private static final String PREFS_NAME = "Scan_StopList";

    private static final String KEY_DAILY_STOP = "daily_stop";

    // The day the stored stops belong to, as yyyyMMdd in local time
    private static final String KEY_STOP_DAY = "stop_day";

    /**
     * Vector methods are synchronized, so isStopped and loadStopList can read and add without the
     * instance lock.
     */
    private Vector<String> stopList = new Vector<>();

    // Whether a reset job has been scheduled
    private AtomicBoolean scheduled = new AtomicBoolean(false);

    private void scheduleDailyReset(final Context context) {
        // getAndSet lets only the first caller schedule until the task runs and clears the flag.
        // Example: called at 22:30:00, the target is 00:01:30 the next day, so timeSpan is
        // 5,490,000 ms.
        if (!scheduled.getAndSet(true)) {
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            calendar.setTime(now);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.SECOND, 30);
            calendar.set(Calendar.MILLISECOND, 0);
            Date time = calendar.getTime();
            long timeSpan = time.getTime() - now.getTime();
            IoTLog.logInfo(TAG, "set job interval time = " + timeSpan);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (StopList.this) {
                        // The flag is reset inside the lock, so an addStop waiting on it schedules
                        // a fresh reset after this clear.
                        scheduled.set(false);
                        clearStopList(context);
                    }
                    // Cancelling after the single run ends the timer's thread.
                    timer.cancel();
                }
            }, timeSpan);
        }
    }

    private void clearStopList(Context context) {
        stopList.clear();
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Set<String> set = new HashSet<>();
        // An empty set is written rather than removing the key; the stored day is left unchanged.
        edit.putStringSet(KEY_DAILY_STOP, set);
        edit.apply();
    }

    private static String today() {
        // Locale.US keeps the digits ASCII, so stored and current day strings compare equal
        // whatever the default locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Appends to the in-memory list without clearing it, so loading twice duplicates entries.
     * isStopped is unaffected. Stops stored on an earlier day are dropped, because their reset
     * died with the process. A reset is scheduled only when stops exist.
     */
    public void loadStopList(final Context context) {
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> set = prefs.getStringSet(KEY_DAILY_STOP, new HashSet<>());
        if (!set.isEmpty() && !today().equals(prefs.getString(KEY_STOP_DAY, null))) {
            clearStopList(context);
            set = new HashSet<>();
        }
        IoTLog.logInfo(TAG, "stop size = " + set.size());
        for (String stop : set) {
            stopList.add(stop);
            IoTLog.logInfo(TAG, "add " + stop);
        }
        if (stopList.size() > 0) {
            scheduleDailyReset(context);
        }
    }

    public synchronized void addStop(String stop, Context context) {
        stopList.add(stop);
        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        Set<String> stopSet = new HashSet<>();
        // The set from getStringSet is copied before adding, because Android forbids modifying the
        // returned instance.
        stopSet.addAll(prefs.getStringSet(KEY_DAILY_STOP, new HashSet<>()));
        stopSet.add(stop);
        edit.putStringSet(KEY_DAILY_STOP, stopSet);
        // Stamping today keeps loadStopList from discarding these stops after a restart on the
        // same day.
        edit.putString(KEY_STOP_DAY, today());
        edit.apply();
        scheduleDailyReset(context);
    }

    public boolean isStopped(String stopId) {
        return stopList.contains(stopId);
    }
}
