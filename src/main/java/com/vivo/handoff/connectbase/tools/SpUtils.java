/*
 * Records when an action last ran in private shared preferences and reports whether a full day has
 * passed since. saveCurrentTime writes the timestamp; isOutSideTimeLimit reads it. A missing value
 * reads as 0, which counts as outside the limit.
 */
package com.vivo.handoff.connectbase.tools;

import android.content.Context;
import android.content.SharedPreferences;

import app.log.LogHelper;

public class SpUtils {
    private static final String TAG = "SpUtils";
    private static final String SP_NAME = "handoff_connectbase_sp";
    private static final String KEY_LAST_TIME = "key_last_time";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private static final Long INTERVAL_TIME = (long) (24 * 60 * 60 * 1000);
    private static final Long DEFAULT_TIME = 0L;

    public static boolean isOutSideTimeLimit(Context context) {
        if (null == context) {
            return true;
        }
        long lastLongTime = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(KEY_LAST_TIME, DEFAULT_TIME);
        // A stored 0 means no time was ever saved, so the caller is treated as due.
        if (lastLongTime == DEFAULT_TIME) {
            return true;
        }
        LogHelper.debug(TAG, "lastLongTime " + lastLongTime + " isOutSideTimeLimit " + (System.currentTimeMillis() - lastLongTime > INTERVAL_TIME));
        // Example: saved at 1,000 and now 86,401,000, the difference 86,400,000 is not below the
        // interval, so the result is true. One millisecond earlier it would be false.
        return System.currentTimeMillis() - lastLongTime < INTERVAL_TIME ? false : true;
    }

    public static boolean saveCurrentTime(Context context) {
        if (null == context) {
            return false;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
        LogHelper.debug(TAG, "saveCurrentTime " + System.currentTimeMillis());
        edit.putLong(KEY_LAST_TIME, System.currentTimeMillis());
        // commit writes synchronously and returns whether the write succeeded. A null context
        // returns false without writing.
        return edit.commit();
    }
}
