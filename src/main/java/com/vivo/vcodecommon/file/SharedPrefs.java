/*
 * Null-tolerant static helpers over Android SharedPreferences. When the preferences object is
 * null, the getters return the caller's default. The two put methods choose the typed Editor
 * setter from the runtime class of the value. putAsync and putSync share that dispatch and differ
 * only in finishing with apply() or commit(). No state is kept, and each write opens its own
 * Editor.
 */
package com.vivo.vcodecommon.file;

import android.content.SharedPreferences;

/**
 * SP存储操作封装类
 */
public class SharedPrefs {


    /**
     * A null preferences object yields defValue unchanged, and the getLong, getString and
     * getBoolean getters below follow the same rule.
     */
    public static int getInt(SharedPreferences sp, String key, int defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    public static long getLong(SharedPreferences sp, String key, long defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    public static String getString(SharedPreferences sp, String key, String defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getString(key, defValue);
    }

    /**
     * A null preferences object or key is ignored silently; the removal is finished with apply(),
     * so memory changes at once and the disk write happens later.
     */
    public static void remove(SharedPreferences sp, String key) {
        if (sp == null || key == null) {
            return;
        }
        sp.edit().remove(key).apply();
    }

    /**
     * Accepts Integer, Long, String, Boolean and Float; any other non-null type throws
     * IllegalArgumentException, while a null sp, key or value returns without writing anything.
     */
    public static void putAsync(SharedPreferences sp, String key, Object value) {
        if (sp == null || key == null || value == null) {
            return;
        }

        SharedPreferences.Editor editor;
        if (value instanceof Integer) {
            editor = sp.edit().putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor = sp.edit().putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor = sp.edit().putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor = sp.edit().putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor = sp.edit().putFloat(key, (Float) value);
        } else {
            // For example, a Double or Short value reaches this branch.
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
        editor.apply();
    }

    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * Same null handling and type dispatch as putAsync, but finishes with commit(), which writes
     * on the calling thread; its boolean success result is discarded.
     */
    public static void putSync(SharedPreferences sp, String key, Object value) {
        if (sp == null || key == null || value == null) {
            return;
        }

        SharedPreferences.Editor editor;
        if (value instanceof Integer) {
            editor = sp.edit().putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor = sp.edit().putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor = sp.edit().putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor = sp.edit().putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor = sp.edit().putFloat(key, (Float) value);
        } else {
            throw new IllegalArgumentException("Unknown type! value = " + value);
        }
        editor.commit();
    }
}
