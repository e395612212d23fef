/*
 * Looks up a named setting through the ConfigLoader singleton and logs every setting that is
 * present.
 */
package com.vivo.vcodeimpl.config;

import android.text.TextUtils;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

/**
 * Answers the SDK's override settings loaded by ConfigLoader, falling back to the caller's default.
 */
public final class P2pSessionHelper {
    private static final String TAG = TagUtil.getTagForName("P2pSessionHelper");
    private static final P2pSessionHelper INSTANCE = new P2pSessionHelper();

    private P2pSessionHelper() {
    }

    public static P2pSessionHelper getInstance() {
        return INSTANCE;
    }

    public String getConfigValue(String key, String defaultValue, String pkg) {
        String value = ConfigLoader.getInstance().get(key);
        // A null value (unset, or ConfigLoader has no resolver yet) and an empty string both fall
        // back to defaultValue, so an empty override never replaces the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        LogUtil.logInfoChunked(TAG, pkg + " uses " + key + " = " + value);
        return value;
    }
}
