package com.vivo.handoff.core.util;

import android.app.Activity;
import android.content.Context;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.set.tools.SettingSearchTools;

/**
 * The screen Settings search shows as the parent of the handoff sub-screens, and its title.
 */
public final class DeviceNameHelper {
    private DeviceNameHelper() {
    }

    public static Class<? extends Activity> getParentActivityClass(Context context) {
        return SettingSearchTools.getHandOffEntranceActivityClazz(context);
    }

    public static int getParentTitleRes(Context context) {
        return R.string.handoff;
    }

    /**
     * The title of the details screen's low-storage dialog.
     */
    public static String getDialogTitle(Context context) {
        return context.getString(R.string.handoff_low_memory_title);
    }
}
