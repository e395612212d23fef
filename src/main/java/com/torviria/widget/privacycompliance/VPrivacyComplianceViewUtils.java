/*
 * Resolves pixel sizes for the privacy-compliance view's layout and reads one system navigation
 * setting. Each size getter starts from a default dimension resource and swaps in an alternative
 * when VReflectionUtils.isOverSeas() returns true. It then turns the chosen resource id into
 * pixels through VResUtils.getDimensionPixelSize. The class keeps no state, so its methods can be
 * called in any order.
 */
package com.torviria.widget.privacycompliance;

import android.content.Context;
import android.provider.Settings;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.vivo.privacycompliance.R;

public class VPrivacyComplianceViewUtils {

    /**
     * Settings.Secure key read by getNavigationIndicatorVisible to decide whether the gesture
     * indicator shows.
     */
    public static final String NAVIGATION_GESTURE_INDICATOR = "navigation_gesture_indicator";
    /**
     * Only this stored value counts as visible; 0, 1 or any other value makes
     * getNavigationIndicatorVisible return false.
     */
    public static final int NAVIGATION_GESTURE_ON_WITH_INDICATOR = 2;
    public static final int NAVIGATION_GESTURE_INDICATOR_OFF = 0;

    public static int getAppNameMarginTop(Context context) {
        int top = R.dimen.origin_privacy_view_appName_topMargin_rom13_5;
        if (VReflectionUtils.isOverSeas()) {
            top = R.dimen.origin_privacy_view_appName_topMargin_vos7_0;
        }
        return VResUtils.getDimensionPixelSize(context, top);
    }

    public static int getButtonAreaMarginTop(Context context) {
        int top = R.dimen.origin_privacy_view_operation_topMargin_rom13_5;
        if (VReflectionUtils.isOverSeas()) {
            top = R.dimen.origin_privacy_view_operation_topMargin_vos7_0;
        }
        return VResUtils.getDimensionPixelSize(context, top);
    }

    public static int getButtonMarginEnd(Context context) {
        int space = R.dimen.origin_privacy_view_button_space_rom13_5;
        if (VReflectionUtils.isOverSeas()) {
            space = R.dimen.origin_privacy_view_button_space_vos7_0;
        }
        return VResUtils.getDimensionPixelSize(context, space);
    }

    /**
     * The pad resource takes priority over the overseas check. With isPad true the pad dimension
     * is returned whatever isOverSeas reports, so only non-pad devices can get the vos7_0 height.
     */
    public static int getButtonAreaMinHeight(Context context, boolean isPad) {
        int minHeight = R.dimen.origin_privacy_view_button_minHeight_rom13_5;
        if (isPad) {
            minHeight = R.dimen.origin_privacy_view_button_minHeight_pad_rom13_5;
        } else {
            if (VReflectionUtils.isOverSeas()) {
                minHeight = R.dimen.origin_privacy_view_button_minHeight_vos7_0;
            }
        }
        return VResUtils.getDimensionPixelSize(context, minHeight);
    }

    public static int getButtonAreaMarginBottom(Context context) {
        int bottom = R.dimen.origin_privacy_view_button_bottomMargin_rom13_5;
        if (VReflectionUtils.isOverSeas()) {
            bottom = R.dimen.origin_privacy_view_button_bottomMargin_vos7_0;
        }
        return VResUtils.getDimensionPixelSize(context, bottom);
    }

    public static int getScrollViewMarginBottom(Context context) {
        int bottom = R.dimen.origin_privacy_view_button_topMargin_rom13_5;
        if (VReflectionUtils.isOverSeas()) {
            bottom = R.dimen.origin_privacy_view_button_topMargin_vos7_0;
        }
        return VResUtils.getDimensionPixelSize(context, bottom);
    }

    public static boolean getNavigationIndicatorVisible(Context context) {
        // Stays false unless the read succeeds and matches, so a failed lookup hides the
        // indicator.
        boolean visible = false;
        try {
            // getInt without a default throws when the key is absent; the catch below logs that,
            // or any other failure, and leaves the result false.
            visible = Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_GESTURE_INDICATOR) == NAVIGATION_GESTURE_ON_WITH_INDICATOR;
        } catch (Exception e) {
            VLogUtils.e("VPrivacyComplianceViewUtils", "getNavigationIndicatorVisible error", e);
        }
        return visible;
    }
}
