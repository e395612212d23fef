/*
 * Gathers device checks: an int system property read through reflection on
 * android.os.SystemProperties, a main-keys flag derived from it, package presence through the
 * application's PackageManager, and whether the default locale language is Chinese or English.
 */
package com.vivo.utils;

import android.content.pm.PackageManager;

import app.obvezo.ConnLog;

import com.vivo.connbase.App;

import java.util.Locale;

public class SystemHelper {
    private static final String TAG = "SystemProperties";

    public static int getSystemPropertyInt(String name, int defValue) {

        try {
            Class clz = Class.forName("android.os.SystemProperties");
            // getInt is static, so the receiver passed to invoke is ignored. A thrown exception or
            // a non-Integer result returns defValue.
            Object getInt = clz.getMethod("getInt", String.class, int.class).invoke(clz, name, defValue);

            if (getInt != null && getInt instanceof Integer) {
                return (Integer) getInt;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ConnLog.error(e.getMessage(), "getInt failed");
        }
        return defValue;
    }

    public static boolean hasMainKeys() {
        int hasNoKeys = 1;
        // An unset property gives the default 1, so the result is false. Only a value other than
        // 1, such as 0, yields true.
        return hasNoKeys != getSystemPropertyInt("qemu.hw.mainkeys", hasNoKeys);
    }

    public static boolean isPackageInstalled(String pkgName) {
        PackageManager packageManager = App.getInstance().getPackageManager();
        try {
            packageManager.getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            ConnLog.warn(TAG, "isPackageInstalled: NameNotFound,pkgName=" + pkgName);
            return false;
        } catch (Exception e) {
            ConnLog.warn(TAG, "isPackageInstalled: Exception,pkgName=" + pkgName);
            return false;
        }
    }

    public static boolean isLanguageSupported() {
        String language = Locale.getDefault().getLanguage();
        return language.equals("zh") || language.equals("en");
    }

}
