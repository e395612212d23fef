package com.vivo.handoff.core.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.vivo.handoff.setting.core.entity.HandOffSetManagerImpl;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.tools.AppTools;

/**
 * Checks on the settings and components the handoff screens and providers depend on.
 */
public final class ComponentChecker {
    /**
     * The multi-device link switch, kept as a setting in the handoff settings DB.
     */
    public static final String KEY_MULTI_DEVICE_LINK = "multi_device_link";

    private static final String REMINDER_PREFS = "handoff_reminder";
    private static final String REMINDER_KEY = "reminder_enabled_";

    private ComponentChecker() {
    }

    /**
     * True unless the multi-device link setting exists and is off.
     */
    public static boolean isMultiDeviceHandOffEnabled(Context context) {
        HandOffSetManagerImpl.initManager(context);
        HandOffSetting link = HandOffSetManagerImpl.getInstance().getDBHelper().queryHandOffSet(KEY_MULTI_DEVICE_LINK);
        return link == null || link.isEnable();
    }

    /**
     * True when an activity answers the action.
     */
    public static boolean isActionSupport(Context context, String action) {
        return AppTools.isActionSupport(context, action);
    }

    /**
     * True when the package holds the activity named className.
     */
    public static boolean hasActivity(Context context, String packageName, String className) {
        Intent intent = new Intent().setClassName(packageName, className);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True when an activity answers the intent, so starting it cannot fail for want of one.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * True when the package holds the activity (cls is its full class name).
     */
    public static boolean isComponentAvailable(Context context, String pkg, String cls) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, cls), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the reminder banner for a condition (a getConditionState code) may still show; the
     * user turns one off with its close button.
     */
    public static boolean isReminderEnabled(Context context, int conditionCode) {
        return context.getSharedPreferences(REMINDER_PREFS, Context.MODE_PRIVATE)
                .getBoolean(REMINDER_KEY + conditionCode, true);
    }

    public static void dismissReminder(Context context, int conditionCode) {
        context.getSharedPreferences(REMINDER_PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(REMINDER_KEY + conditionCode, false).apply();
    }

    /*
     * The comm-share dialogs of the details screen remember, per user, whether each was shown
     * (or, for the compatibility dialog, whether the user asked not to be reminded).
     */
    private static final String COMM_SHARE_PREFS = "handoff_comm_share_dialog";
    private static final String KEY_NEW_GUIDE_SHOWN = "new_guide_shown";
    private static final String KEY_OLD_UPDATE_SHOWN = "old_update_shown";
    private static final String KEY_ANY_SWITCH_OPEN_SHOWN = "any_switch_open_shown";
    private static final String KEY_COMPATIBLE_NOT_REMIND = "compatible_not_remind";

    public static boolean isShowedNewGuidCommShareDialog(Context context) {
        return getFlag(context, KEY_NEW_GUIDE_SHOWN);
    }

    public static void setShowedNewGuidCommShareDialog(Context context, boolean shown) {
        setFlag(context, KEY_NEW_GUIDE_SHOWN, shown);
    }

    public static boolean isShowedOldUpdateCommShareDialog(Context context) {
        return getFlag(context, KEY_OLD_UPDATE_SHOWN);
    }

    public static void setShowedOldUpdateCommShareDialog(Context context, boolean shown) {
        setFlag(context, KEY_OLD_UPDATE_SHOWN, shown);
    }

    public static boolean isShowedAnySwitchOpenOfCommShareDialog(Context context) {
        return getFlag(context, KEY_ANY_SWITCH_OPEN_SHOWN);
    }

    public static void setShowedAnySwitchOpenOfCommShareDialog(Context context, boolean shown) {
        setFlag(context, KEY_ANY_SWITCH_OPEN_SHOWN, shown);
    }

    public static boolean isNotRemindCompatibleCommShareDialog(Context context) {
        return getFlag(context, KEY_COMPATIBLE_NOT_REMIND);
    }

    public static void setNotRemindCompatibleCommShareDialog(Context context, boolean notRemind) {
        setFlag(context, KEY_COMPATIBLE_NOT_REMIND, notRemind);
    }

    private static boolean getFlag(Context context, String key) {
        return context.getSharedPreferences(COMM_SHARE_PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static void setFlag(Context context, String key, boolean value) {
        context.getSharedPreferences(COMM_SHARE_PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
