/*
 * Static helpers that read a system property through reflection, snap the display refresh rate to
 * a standard value, and check whether the default locale is right to left; they share no state.
 */
package com.vivo.ic.webview.rebound.springkit.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.vivo.ic.webview.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class VivoUtils {

  private static final String TAG = "VivoUtils";

  public static String getPropertyString(String key, String defaultValue) {
    String value = defaultValue;
    try {
      Class<?> cProp = SystemProperties.class;
      Method getter = cProp.getMethod("get", new Class<?>[]{String.class, String.class});
      // The getter is invoked reflectively; if lookup or invocation throws, the catch keeps value
      // as defaultValue.
      value = (String) getter.invoke(cProp, key, defaultValue);
    } catch (Exception e) {
      // Ignored..
    }
    return value;
  }

  public static int getRefreshRate(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    float rate = wm.getDefaultDisplay().getRefreshRate();
    LogUtils.d("getRefreshRate", "rate=" + rate);
    // Ranges are half-open, so 59.94 returns 60 and 100 returns 90; rates below 20 or from 150 up
    // are truncated, e.g. 165.5 gives 165.
    if (rate >= 20f && rate < 59f) {
      return 30;
    } else if (rate >= 59f && rate < 65f) {
      return 60;
    } else if (rate >= 65f && rate < 90f) {
      return 72;
    } else if (rate >= 90f && rate < 120f) {
      return 90;
    } else if (rate >= 120f && rate < 140f) {
      return 120;
    } else if (rate >= 140f && rate < 150f) {
      return 144;
    } else {
      return (int) rate;
    }
  }

  public static boolean isRtl() {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        == View.LAYOUT_DIRECTION_RTL;
  }

}
