/*
 * Creates Bundles pre-filled with the current wall-clock time in milliseconds and the ID of the
 * default time zone.
 */
package com.vivo.utils;

import android.os.Bundle;

import java.util.TimeZone;

public class TimestampBundle {
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_TIMEZONE = "timezone";

    public static Bundle createBundle() {
        return createBundleWithCapacity(0);
    }

    public static Bundle createBundleWithCapacity(int capacity) {
        // Two slots are added for the timestamp and time zone entries, so capacity counts only the
        // caller's own entries.
        Bundle b = new Bundle(capacity + 2);
        b.putLong(KEY_TIMESTAMP, System.currentTimeMillis());
        b.putString("timezone", TimeZone.getDefault().getID());
        return b;
    }
}
