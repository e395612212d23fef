/*
 * Picks and caches one process-wide Context. On Android N and later, when the app is direct-boot
 * aware and the given context is not already device-protected, it stores a device-protected
 * storage context made from it; otherwise it stores the given context as is. Only the first
 * successful call sets it, and getGlobalContext returns null until then.
 */
package com.vivo.vcode.fbe;

import android.content.Context;

import androidx.annotation.Keep;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

@Keep
public class DirectBootCompat {

    private static final String TAG = TagUtil.getTagForName("DirectBootCompat");

    private static Context gContext;

    public static void appInit(Context context) {
        appContextInit(context);
    }

    public static void appContextInit(Context context) {
        if (context == null) {
            throw new NullPointerException("Context should not be null!");
        }

        // The first stored context wins; later calls are ignored, even when they pass a different
        // context.
        if (gContext != null) {
            return;
        }

        LogUtil.logDebug(TAG, "DirectBootCompat app context init");

        if (!DirectBootHelper.isDeviceProtectedSupported()) {
            setupContext(context);
            return;
        }

        Context deContext = context;
        // 1. DE context
        if (!DirectBootHelper.isInDeviceProtectedStorage(context)) {
            // 2. direct-Boot aware
            boolean isUseDirectBoot = DirectBootHelper.isDirectBootAware(context);
            LogUtil.logDebug(TAG, "isUseDirectBoot = " + isUseDirectBoot);
            if (isUseDirectBoot) {
                deContext = DirectBootHelper.createDeviceProtectedContext(context);
                // If creating the device-protected context failed, nothing is stored, so
                // getGlobalContext stays null and a later call tries again.
                if(deContext == null){
                    return;
                }
            }
        }
        setupContext(deContext);
    }

    public static Context getGlobalContext() {
        return gContext;
    }

    private static void setupContext(Context context) {
        gContext = context;
    }
}
