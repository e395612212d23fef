/*
 * Sets an activity's requested orientation by device type: tablets, per SystemProps.isPad, may
 * rotate freely, and every other device is locked to portrait.
 */
package com.vivo.handoff.setting.set.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import device.props.SystemProps;

public class ScreenOrientationUtil {

    /**
     * 设置横屏或竖屏
     * @param activity 需要设置界面方向的activity
     */
    public static void requsetOrientation(Activity activity) {
        if (SystemProps.isPad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
