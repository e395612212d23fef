/*
 * Builds a fresh ResponsiveState on each call: fromContext turns the device-kind system property
 * into a type code and reads orientation and pixel width from the context's resources, and
 * getResponsiveState adds the activity's display and window status on top.
 */
package com.torviria.widget.responsive;

import android.app.Activity;
import android.content.Context;

import com.torviria.core.utils.VSystemPropertiesUtils;

/** Works out the ResponsiveState of a screen from the device kind and the activity's window. */
public class ResponsiveCalculate {
    /** The device kind: "phone", "tablet", "foldable" or "flip" ("ro.vivo.device.type"). */
    public static String getFeatureType() {
        return VSystemPropertiesUtils.get("ro.vivo.device.type", "phone");
    }

    public static ResponsiveState getResponsiveState(Activity activity) {
        ResponsiveState state = fromContext(activity);
        state.mDisplay = activity.getDisplay();
        // Multi-window mode gives status 2; any other window is marked 16.
        state.mWindowStatus = activity.isInMultiWindowMode() ? 2 : 16;
        return state;
    }

    static ResponsiveState fromContext(Context context) {
        ResponsiveState state = new ResponsiveState();
        // Phone, an unset property (read as phone) and any unknown value all fall to type 1.
        switch (getFeatureType()) {
            case "tablet":
                state.mDeviceType = 2;
                break;
            case "foldable":
                state.mDeviceType = 4;
                break;
            case "flip":
                state.mDeviceType = 16;
                break;
            default:
                state.mDeviceType = 1;
                break;
        }
        state.mOrientation = context.getResources().getConfiguration().orientation;
        state.mWindowWidth = context.getResources().getDisplayMetrics().widthPixels;
        return state;
    }
}
