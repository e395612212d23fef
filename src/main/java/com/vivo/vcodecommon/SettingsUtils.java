/*
 * Wraps Settings.System reads and writes behind a guard. Each call needs a non-null resolver and a
 * non-empty name, and catches any exception, logging its message. A failed read falls back to the
 * caller's default, or to null for getString. A failed or skipped write simply does nothing.
 */
package com.vivo.vcodecommon;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.vcodecommon.log.LogUtil;

public class SettingsUtils {

    public static final String DEFAULT_VALUE = null;
    private static final String TAG = TagUtil.getTag(SettingsUtils.class);

    public static int getInt(ContentResolver resolver, String name, int defaultValue) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // Settings.System itself returns defaultValue when the setting is missing or is
                // not an int.
                return Settings.System.getInt(resolver, name, defaultValue);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting getInt error " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public static long getLong(ContentResolver resolver, String name, long defaultValue) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // Uses the overload without a default, which throws SettingNotFoundException for a
                // missing value; that exception is caught, so defaultValue is returned then too.
                return Settings.System.getLong(resolver, name);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting getLong error " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public static String getString(ContentResolver resolver, String name) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                return Settings.System.getString(resolver, name);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting getString error " + e.getMessage());
            }
        }
        return DEFAULT_VALUE;
    }

    public static String getStringOrDefault(ContentResolver resolver, String name, String defaultValue) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // A missing setting makes Settings return null here, not defaultValue.
                // defaultValue applies only when the guard fails or an exception is caught.
                return Settings.System.getString(resolver, name);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting getString error " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public static void putInt(ContentResolver resolver, String name, int value) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                Settings.System.putInt(resolver, name, value);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting putInt error " + e.getMessage());
            }
        }
    }

    public static void putLong(ContentResolver resolver, String name, long value) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                Settings.System.putLong(resolver, name, value);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting putLong error " + e.getMessage());
            }
        }
    }

    public static void putString(ContentResolver resolver, String name, String value) {
        // Null or empty values are never written, so this cannot set a setting to an empty string.
        if (resolver != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            try {
                Settings.System.putString(resolver, name, value);
            } catch (Exception e) {
                LogUtil.logInfoChunked(TAG, "Setting putString error " + e.getMessage());
            }
        }
    }

}
