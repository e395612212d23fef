/*
 * Measures uptime between paired begin and end calls, keyed by traceTag, in a static map shared by
 * all callers and guarded by synchronizing on that map. begin stores the start time, and end
 * removes it and logs the elapsed milliseconds. A null tag or traceTag makes either call do
 * nothing.
 */
package com.vivo.vcodecommon;

import android.os.SystemClock;
import android.util.ArrayMap;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.log.LogUtil;

@Keep
public class TraceUtil {
    private static final int MAX = 200;
    private static final ArrayMap<String, Long> TAGS = new ArrayMap<>();

    public static void begin(String tag, String traceTag) {
        if (tag == null || traceTag == null) {
            return;
        }

        synchronized (TAGS) {
            // A begin is refused only once the map holds more than MAX entries, so up to 201 marks
            // can be open at once.
            if (TAGS.size() > MAX) {
                LogUtil.logWarning(tag, "Trace reach threshold, ignore the mark: " + traceTag);
                return;
            }
            Long cmn = TAGS.get(traceTag);
            // A repeated begin is logged and then overwrites the earlier start, so the timing
            // restarts from this call.
            if (cmn != null) {
                LogUtil.logWarning(tag, "Trace ignore the present mark: " + traceTag);
            }
            TAGS.put(traceTag, SystemClock.uptimeMillis());
            LogUtil.logDebug(tag, traceTag + " begin");
        }
    }

    public static void end(String tag, String traceTag) {
        if (tag == null || traceTag == null) {
            return;
        }

        // The time is read before taking the lock, so waiting on the lock does not add to the
        // measured duration.
        long current = SystemClock.uptimeMillis();
        synchronized (TAGS) {
            // Removing the entry means each begin pairs with at most one end. A second end logs
            // "no begin".
            Long cmn = TAGS.remove(traceTag);
            if (cmn != null) {
                LogUtil.logDebug(tag, StringUtils.concatNonNull(traceTag, " end [",
                        current - cmn, " ms]"));
            } else {
                LogUtil.logWarning(tag, "Trace no begin: " + traceTag);
            }
        }
    }
}
