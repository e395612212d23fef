/*
 * Reads the direction from the default locale, not from a view's resolved layout direction.
 */
package com.torviria.core.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class VDisplayUtils {
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
