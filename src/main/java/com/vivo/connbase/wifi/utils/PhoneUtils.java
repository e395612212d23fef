package com.vivo.connbase.wifi.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import android.app.ActivityThread;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Device facts the connect engines ask for: pad or phone, the chip solution, the name shown to
 * peers.
 */
public final class PhoneUtils {
    private static int deviceType = -1;

    private PhoneUtils() {
    }

    /** A pad reports "tablet" from the framework's FtDeviceInfo; anything else is a phone. */
    public static boolean isVivoPad() {
        if (deviceType == -1) {
            boolean pad = false;
            try {
                Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
                Method method = clazz.getDeclaredMethod("getDeviceType");
                pad = "tablet".equals(method.invoke(null));
            } catch (ReflectiveOperationException | RuntimeException e) {
                pad = false;
            }
            deviceType = pad ? 1 : 0;
        }
        return deviceType == 1;
    }

    private static String solution() {
        return SystemProperties.get("ro.vivo.product.solution", "");
    }

    public static boolean isSamsung() {
        return "SAMSUNG".equals(solution());
    }

    public static boolean isMTK() {
        return "MTK".equals(solution());
    }

    /** The name the user gave the device, else its market name, else the model. */
    public static String getMyDeviceName() {
        String name = null;
        Context app = ActivityThread.currentApplication();
        if (app != null) {
            name = Settings.Global.getString(app.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (TextUtils.isEmpty(name)) {
            name = SystemProperties.get("ro.vivo.market.name", "");
        }
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }
}
