/*
 * Saves, overrides and later restores the global dual-Wi-Fi speedup setting, using two further
 * Settings.Global keys for bookkeeping. disable reads the current value, copies it to the preview
 * key, sets the close mark to 1 and writes the custom value 2. enable clears the mark, writes the
 * saved value back and resets the saved copy to -1. Because the saved state lives in global
 * settings, it outlives this process. disable also binds DaemonConnector, which enable unbinds, so
 * calls are expected to alternate: disable, then enable.
 */
package com.vivo.pcsuite.pcconnect.wifip2p.deputy;

import android.content.Context;
import android.provider.Settings;

import app.obvezo.ConnLog;

public class DeputyWifiController {
    private static final String KEY_DUALWIFI_SPEEDUP = "dualwifi_speedup_on";

    private static final String KEY_PREVIEW_STATE = "preview_state_by_vivoshare";

    private static final String KEY_CLOSE_DUALWIFI = "vivoshare_close_dualwifi";
    private static final int MARK_OFF = 0;
    private static final int MARK_ON = 1;

    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    private static final int STATE_CUSTOM = 2;
    private static final int STATE_INVALID = -1;
    private static final String TAG = "DeputyWifi";

    /**
     * Any exception from the settings provider is logged and the default is returned, so callers
     * see -1 both for an absent key and for a read failure.
     */
    private static int getGlobalInt(Context context, String key, int def) {
        int ret;
        try {
            ret = Settings.Global.getInt(context.getContentResolver(), key, def);
            ConnLog.debug(TAG, "Getting Global Int: " + key + ':' + ret);
        } catch (Exception e) {
            ConnLog.error(TAG, "Getting Global Int failed.", e);
            ret = def;
        }
        return ret;
    }

    public static void disable(Context context) {
        ConnLog.debug(TAG, "Disabling");
        // The current value is read before anything is written, so it can be saved under the
        // preview key below.
        int ret = getSpeedupState(context);
        DaemonConnector.bind(context);

        // Example: speedup 1 yields preview 1, mark 1 and speedup 2; a later enable writes 1 back
        // and sets preview to -1.
        if (ret == STATE_INVALID) {
            ConnLog.warn(TAG, "Get deputy Wi-Fi state failed.");
            setPreviewState(context, STATE_INVALID);
        } else if (ret == STATE_OFF || ret == STATE_ON) {
            setPreviewState(context, ret);
            setCloseMark(context, true);
            boolean successful = setSpeedupOn(context, STATE_CUSTOM);
            ConnLog.info(TAG, "Disable deputy Wi-Fi from " + ret + ' ' + successful);
        } else {
            ConnLog.warn(TAG, "Deputy Wi-Fi state wasn't any of expected values.");
            setPreviewState(context, STATE_INVALID);
        }

        ConnLog.debug(TAG, "Disable end.");
    }

    private static void setCloseMark(Context context, boolean value) {
        boolean successful = putGlobalInt(context, KEY_CLOSE_DUALWIFI, value ? MARK_ON : MARK_OFF);
        ConnLog.info(TAG, (value ? "Setting" : "Recovering") + " mark " + successful);
    }

    private static boolean setSpeedupOn(Context context, int value) {
        return putGlobalInt(context, KEY_DUALWIFI_SPEEDUP, value);
    }

    public static void enable(Context context) {
        ConnLog.debug(TAG, "Enabling");
        // The mark is cleared first and in every branch, even when there is nothing to restore.
        setCloseMark(context, false);

        int newValue;
        int prevState = getPreviewState(context);
        if (prevState == STATE_OFF || prevState == STATE_ON) {
            newValue = prevState;
            ConnLog.info(TAG,
                    "Enable deputy Wi-Fi to " + newValue + ' ' + setSpeedupOn(context, newValue));
            // Resetting the saved copy to -1 makes a repeated enable find nothing to restore.
            setPreviewState(context, STATE_INVALID);
        } else if (prevState == STATE_INVALID) {
            ConnLog.warn(TAG, "Preview state illegal, do nothing.");
        } else {
            ConnLog.error(TAG, "Shouldn't enter this case. value: " + prevState);
        }

        // Runs in every branch, matching the bind done by disable.
        DaemonConnector.unbind(context);
        ConnLog.debug(TAG, "Enable end.");
    }

    private static void setPreviewState(Context context, int previewState) {
        putGlobalInt(context, KEY_PREVIEW_STATE, previewState);
    }

    private static boolean putGlobalInt(Context context, String key, int newValue) {
        boolean successful;
        try {
            // Writing global settings needs a system-granted permission; a SecurityException or
            // any other failure is logged and reported as false.
            successful = Settings.Global.putInt(context.getContentResolver(), key, newValue);
            ConnLog.debug(TAG, "Setting Global Int: " + key + ':' + newValue + ' ' + successful);
        } catch (Exception e) {
            ConnLog.error(TAG, "Write Global Int failed.", e);
            successful = false;
        }
        return successful;
    }

    private static int getSpeedupState(Context context) {
        return getGlobalInt(context, KEY_DUALWIFI_SPEEDUP, STATE_INVALID);
    }

    private static int getPreviewState(Context context) {
        return getGlobalInt(context, KEY_PREVIEW_STATE, STATE_INVALID);
    }
}
