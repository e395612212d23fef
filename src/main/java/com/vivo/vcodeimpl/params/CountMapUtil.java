/*
 * Keeps per-key integer counters inside maps the caller supplies, with increment, a decrement that
 * stops at zero, and a read, all serialized on one shared lock.
 */
package com.vivo.vcodeimpl.params;

import android.text.TextUtils;

import java.util.Map;

public class CountMapUtil {
    /**
     * One static lock serves every map passed in, so updates to different maps also wait for each
     * other; it only guards access made through these methods.
     */
    private static final Object LOCK = new Object();

    public static void increment(Map<String, Integer> map, String key) {
        // Null or empty keys are ignored, so they never get a counter.
        if (TextUtils.isEmpty(key)) return;
        synchronized (LOCK) {
            Integer count = map.get(key);
            if (count == null) {
                map.put(key, 1);
            } else {
                map.put(key, ++count);
            }
        }
    }

    public static void decrement(Map<String, Integer> map, String key) {
        if (TextUtils.isEmpty(key)) return;
        synchronized (LOCK) {
            Integer count = map.get(key);
            if (count != null) {
                // A count of 1 becomes 0, and a stored 0 stays 0 because --count gives -1 and max
                // picks 0; a key that is not in the map is not added.
                map.put(key, Math.max(--count, 0));
            }
        }
    }

    /**
     * Returns 0 both for an empty key and for a key that was never incremented.
     */
    public static int getCount(Map<String, Integer> map, String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        synchronized (LOCK) {
            Integer count = map.get(key);
            if (count == null) {
                return 0;
            }
            return count;
        }
    }

}
