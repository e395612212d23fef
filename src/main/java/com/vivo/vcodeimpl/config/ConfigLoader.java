package com.vivo.vcodeimpl.config;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the SDK's override settings (Settings.Global, e.g. the report host) for P2pSessionHelper.
 * Values are read once and kept until the next init with reload.
 */
public final class ConfigLoader {
    private static final ConfigLoader INSTANCE = new ConfigLoader();
    private static final String NONE = "";

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private volatile ContentResolver resolver;

    private ConfigLoader() {
    }

    public static ConfigLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean reload) {
        if (context != null) {
            resolver = context.getContentResolver();
        }
        if (reload) {
            values.clear();
        }
    }

    /**
     * The setting stored under key, or null when it is unset or init has not run.
     */
    String get(String key) {
        String value = values.get(key);
        if (value == null) {
            ContentResolver cr = resolver;
            if (cr == null) {
                return null;
            }
            value = Settings.Global.getString(cr, key);
            values.put(key, value == null ? NONE : value);
        }
        return NONE.equals(value) ? null : value;
    }
}
