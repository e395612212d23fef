/*
 * Static helpers that read device traits from system properties and reflection, shorten names to a
 * byte limit, and mask personal text for display. getString reads a system property through
 * reflection and feeds both the chip-solution checks and getModel. isVivoPad caches its reflective
 * lookup in deviceType. securityFormat picks a mask by testing isMailAdress and then
 * isPhoneNumber, and getStarString does the replacement.
 */
package com.vivo.pcsuite.pcconnect;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Patterns;

import com.vivo.easy.logger.EasyLog;
import com.vivo.pcsuite.pcconnect.ble.ByteUtils;
import com.vivo.pcsuite.pcconnect.ble.EmojiUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class PhoneUtils {
    private static final String TAG = "pcsuite_PhoneUtils";
    private static final String SOLUTION_SAMSUNG = "SAMSUNG";
    private static final String SOLUTION_MTK = "MTK";
    private static final String SOLUTION_QCOM = "QCOM";
    public static boolean isVivo = false;
    /**
     * -1 means not yet looked up; isVivoPad then stores 1 for a tablet and 0 otherwise, including
     * after a reflection failure, so the lookup runs once.
     */
    private static int deviceType = -1;

    static {
        String brand = Build.MANUFACTURER;
        // Set once at class load from a case-insensitive match of the manufacturer against two
        // brand names.
        isVivo = brand.compareToIgnoreCase("bbk") == 0 || brand.compareToIgnoreCase("vivo") == 0;
    }

    private static String getVivoSolution() {
        return getString("ro.vivo.product.solution");
    }

    public static boolean isMTK() {
        // Comparing from the constant side keeps these checks false when getString returns null.
        return SOLUTION_MTK.equals(getVivoSolution());
    }

    public static boolean isQcom() {
        return SOLUTION_QCOM.equals(getVivoSolution());
    }

    public static boolean isSamsung() {
        return SOLUTION_SAMSUNG.equals(getVivoSolution());
    }

    public static String getModel() {
        String market = getString("ro.vivo.market.name");
        EasyLog.e(TAG, "getModel deviceName:" + market);
        // An empty or missing market name falls back to Build.MODEL; all spaces are removed before
        // the brand literal is stripped.
        return (TextUtils.isEmpty(market) ? Build.MODEL : market).replace(" ", "").replace("vivo", "");
    }

    private static String getString(String key) {
        String res = null;
        try {
            // Calls SystemProperties.get(key, "") by reflection; an unset property yields the
            // empty default, while a reflection failure is logged and yields null.
            res = (String) SystemProperties.class.getMethod("get", new Class[]{String.class,
                    String.class}).invoke(SystemProperties.class, new Object[]{key, ""});
        } catch (Exception e) {
            EasyLog.e(TAG, "Reflect get(String, String) failed.", e);
        }
        return res;
    }

    public static String getName(String name) {
        byte[] nameBytes = ByteUtils.toUtf8Bytes(name);
        if (nameBytes.length > 11) {
            // Over 11 bytes, whole code points are dropped from the end until the name fits in 11
            // bytes minus the ellipsis's encoded size, so adding the ellipsis keeps it at most 11.
            // With UTF-8 the ellipsis takes 3 bytes, so a 12-letter ASCII name becomes 8 letters
            // plus the ellipsis. Trimming by code point keeps emoji surrogate pairs intact.
            while (nameBytes.length > (11 - ByteUtils.toUtf8Bytes("…").length)) {
                int nameLen = EmojiUtils.getCodePointLength(name);
                name = EmojiUtils.substringByCodePoints(name, 0, nameLen - 1);
                nameBytes = ByteUtils.toUtf8Bytes(name);
            }
            name = name + "…";
        }
        return name;
    }

    public static boolean isMailAdress(String mail) {
        if (TextUtils.isEmpty(mail)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9, for example
        // 13812345678.
        String SECOND = "^1([3456789])\\d{9}";
        return Pattern.compile(SECOND).matcher(number).matches();
    }

    public static String securityFormat(String text) {
        String aimText = text;
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            if (isMailAdress(text)) {
                aimText = getStarString(text, text.indexOf("@") / 2, text
                        .indexOf("@"));
                result = aimText;
                if (result.length() > 16) {
                    result = result.substring(0, 16);
                }
            } else if (isPhoneNumber(text)) {
                // For an 11-digit number the span is indexes 3 to 6, so 13812345678 becomes
                // 138****5678.
                result = getStarString(text, text.length() - 8, text.length() - 4);
            } else {
                result = aimText;
            }
        }
        return result;
    }

    private static String getStarString(String text, int start, int end) {
        String newStr = text;
        // Out-of-range or empty spans return the input unchanged; end must also be below the
        // length, so the last character is never masked.
        if ((start >= text.length()) || (start < 0) || (end >= text.length()) || (end < 0)) {
            return newStr;
        }
        if (start >= end) {
            return text;
        }
        String repStr = "";
        for (int i = start; i < end; i++) {
            repStr = repStr + "*";
        }
        int len = text.length();
        StringBuilder builder = new StringBuilder();
        builder.append(text.substring(0, start));
        builder.append(repStr);
        builder.append(text.substring(end, len));
        newStr = builder.toString();
        return newStr;
    }

    public static boolean isVivoPad() {
        if (deviceType == -1) {
            boolean isVivoPad = false;
            try {
                @SuppressLint("PrivateApi")
                Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
                Method method = clazz.getDeclaredMethod("getDeviceType");
                Object object = method.invoke(null);
                EasyLog.d1001(TAG, "DeviceType:" + object);
                // Only the exact string "tablet" counts as a pad.
                if (object instanceof String && TextUtils.equals("tablet", (String) object)) {
                    isVivoPad = true;
                }
            } catch (ClassNotFoundException e) {
                EasyLog.e(TAG, "FtDeviceInfo ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                EasyLog.e(TAG, "getDeviceType NoSuchMethodException");
            } catch (IllegalAccessException e) {
                EasyLog.e(TAG, "getDeviceType IllegalAccessException");
            } catch (InvocationTargetException e) {
                EasyLog.e(TAG, "getDeviceType InvocationTargetException");
            }
            // cache the result: 1 = pad, 0 = phone
            deviceType = isVivoPad ? 1 : 0;
        }
        return deviceType == 1;
    }

    public static boolean isUpAndroidO() {
        // Returns true on every call without consulting the platform version.
        return true;
    }

    public static String ipEncrypt(String ip) {
        if (ip != null) {
            try {
                String[] s = ip.split("\\.");
                if (s.length == 4) {
                    return s[2] + "." + s[3];
                }
            } catch (Exception e) {
                EasyLog.i(
                        TAG, "ipEncry e：" + e.getMessage());
            }
        }
        return ip;
    }
}
