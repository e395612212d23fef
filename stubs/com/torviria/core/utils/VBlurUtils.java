/*
 * Stand-in for the widget kit's bridge to the device vendor's system "material" blur, a
 * compositor feature of the vendor's ROM. Off that ROM no view can be blurred: every query answers
 * "not supported", setting a blur reports failure to its callback, and the view keeps its own
 * background.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.view.View;

import com.vivo.handoff.core.blur.BlurParams;
import com.vivo.handoff.core.blur.BlurResultCallback;

public class VBlurUtils {
    public static boolean isTorviRiaSupportBlur(Context context) {
        return false;
    }

    public static boolean isSystemSupportBlur(Context context) {
        return false;
    }

    public static boolean getGlobalBlurEnabled() {
        return false;
    }

    public static boolean getGlobalViewBlurEnabled() {
        return false;
    }

    public static int getSystemBlurSwitchByConfig(Context context) {
        return 0;
    }

    public static void clearMaterial(View view) {
    }

    public static void setMaterialAlpha(View view, float alpha) {
    }

    public static void setMaterialForceUpdateBg(View view, boolean force) {
    }

    public static void setMaterialGroupId(View view, int groupId) {
    }

    public static void setBlurEffect(View view, int material, BlurParams params, boolean a, boolean enabled, boolean globalTheme,
                                     boolean b, int nightMode, int source, BlurResultCallback callback) {
        if (callback != null) {
            callback.isBlurSuccess(false);
        }
    }

    public static void setBlurEffectCustomized(View view, BlurParams params, boolean enabled, boolean globalTheme, boolean b,
                                               int source, BlurResultCallback callback) {
        if (callback != null) {
            callback.isBlurSuccess(false);
        }
    }
}
