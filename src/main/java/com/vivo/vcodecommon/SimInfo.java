/*
 * Reports SIM and subscription details from system properties, stored settings and
 * SubscriptionManager. The static block reads the build-type, log-control and solution properties
 * once into public flags. SIM count and per-slot operators come from two operator properties,
 * except when ro.boot.hardware is exactly "qcom"; then the first property holds a comma-separated
 * list that getSimOperators splits. The serial and start-time getters read settings through
 * SettingsUtils, and the serial getters fall back to the operator values.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Method;

import com.vivo.vcodecommon.log.LogUtil;

public class SimInfo {
    private static final String PROP_SIM_OPERATOR = "gsm.sim.operator.numeric";
    public static final String UNKNOWN = "unknown";
    private static final String PROP_SIM_OPERATOR_2 = "gsm.sim.operator.numeric.2";
    private static final String PROP_BOOT_HARDWARE = "ro.boot.hardware";
    private static final String QCOM = "qcom";
    private static final String KEY_START_TIME_1 = "st1";
    private static final String KEY_START_TIME_2 = "st2";
    private static final String KEY_SERIAL_1 = "sn1";
    private static final String KEY_SERIAL_2 = "sn2";
    private static final String KEY_SUB_ID = "ms";
    private static final String PROP_SOLUTION = "ro.vivo.product.solution";
    private static final String TAG = TagUtil.getTag(SimInfo.class);
    private static final String SOLUTION;
    public static final boolean IS_ENG;
    public static final boolean DEBUG_ENABLED;
    public static final boolean IS_QCOM;
    public static final boolean IS_MTK;

    private static final String PROP_BUILD_TYPE = "ro.build.type";
    /**
     * A switch to enable logging.
     */
    private static final String PROP_LOG_CTRL = "persist.sys.log.ctrl";

    static {
        // The "user" default means an unset build type never counts as eng.
        IS_ENG = "eng".equals(DeviceInfo
                .getSystemProperty(PROP_BUILD_TYPE, "user"));
        // Enabled on eng builds, or when the log-control property is "yes" in any letter case.
        DEBUG_ENABLED = IS_ENG || "yes".equalsIgnoreCase(DeviceInfo
                .getSystemProperty(PROP_LOG_CTRL, "no"));
        SOLUTION = DeviceInfo.getSystemProperty(PROP_SOLUTION, UNKNOWN);
        IS_QCOM = QCOM.equalsIgnoreCase(SOLUTION);
        IS_MTK = "mtk".equalsIgnoreCase(SOLUTION);
    }

    private SimInfo() {
    }

    public static int getDefaultDataSubId() {
        // -3 is returned unchanged on API 21 and below, or when the reflective call fails.
        int dataPhId  = -3;
        // Strictly greater than 21, so only API 22 and above make the call.
        if (Build.VERSION.SDK_INT > 21) {
            try {
                Class<?> managerClass  =
                        Class.forName("android.telephony.SubscriptionManager");
                Method method = managerClass.getMethod("getDefaultDataSubscriptionId");
                Object result = method.invoke(null);
                dataPhId = (Integer) result;
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable(TAG, "getDefaultDataPhId error! ", e);
            }
        }
        return dataPhId;
    }

    @SuppressWarnings("SameParameterValue")
    private static int getIntSetting(Context context, String key, int defaultValue) {
        return SettingsUtils.getInt(context.getContentResolver(), key, defaultValue);
    }

    @SuppressWarnings("SameParameterValue")
    private static long getLongSetting(Context context, String key, long defaultValue) {
        return SettingsUtils.getLong(context.getContentResolver(), key, defaultValue);
    }

    public static String getSubIdString(Context context) {
        // -3 marks the setting as absent, and the default data subscription is used instead.
        // Example: with the setting unset on API 21, both lookups give -3 and the result is "-3".
        int subId = getIntSetting(context, KEY_SUB_ID, -3);
        return String.valueOf(subId == -3 ? getDefaultDataSubId() : subId);
    }

    private static String getStringSetting(Context context, String key) {
        return SettingsUtils.getString(context.getContentResolver(), key);
    }

    /**
     * Outside the "qcom" path, the count is the number of the two operator properties that come
     * back non-null: none gives 0, one gives 1, both give 2.
     */
    public static int getSimCount(Context context) {
        String hardWare = DeviceInfo.getSystemProperty(PROP_BOOT_HARDWARE, null);

        if (hardWare == null || !hardWare.equals(QCOM)) {
            String first = DeviceInfo.getSystemProperty(PROP_SIM_OPERATOR, null);
            String second = DeviceInfo.getSystemProperty(PROP_SIM_OPERATOR_2, null);
            if (first == null && second == null) {
                return 0;
            } else if (first == null || second == null) {
                return 1;
            }
            return 2;
        } else {
            // Examples: "a,b" gives 2; "a," splits to one element and gives 1; ",b" splits to ["",
            // "b"] and gives 1, because an empty entry is not counted.
            String[] operators = getSimOperators();
            if (operators != null && operators.length > 0) {
                if (operators.length != 2) {
                    return 1;
                } else {
                    String first = operators[0];
                    String second = operators[1];
                    if (first == null || first.length() == 0
                            || second == null || second.length() == 0) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            }
        }

        // Reached only when the "qcom" list property is missing or empty.
        return 0;
    }

    private static String getSimOperator1() {
        String operator = null;
        String hardWare = DeviceInfo.getSystemProperty(PROP_BOOT_HARDWARE, null);
        if (hardWare == null || !hardWare.equals(QCOM)) {
            operator = DeviceInfo.getSystemProperty(PROP_SIM_OPERATOR, null);
        } else {
            String[] operators = getSimOperators();
            if (operators != null && operators.length > 0) {
                operator = operators[0];
                // On the list path, an empty first entry is turned into null so callers see a
                // single "no operator" value.
                if (operator == null || operator.length() == 0) {
                    operator = null;
                }
            }
        }
        return operator;
    }

    private static String getSimOperator2() {
        String operator = null;
        String hardWare = DeviceInfo.getSystemProperty(PROP_BOOT_HARDWARE, null);
        if (hardWare == null || !hardWare.equals(QCOM)) {
            operator = DeviceInfo.getSystemProperty(PROP_SIM_OPERATOR_2, null);
        } else {
            String[] operators = getSimOperators();
            if (operators != null && operators.length > 0) {
                // A one-entry list means no second SIM. Lists longer than two also leave operator
                // null, because only an exact pair is read.
                if (operators.length == 1) {
                    operator = null;
                } else if (operators.length == 2) {
                    operator = operators[1];
                }

                if (operator == null || operator.length() == 0) {
                    operator = null;
                }
            }
        }
        return operator;
    }

    public static String getSerial1(Context context) {
        // A missing or empty setting falls back to the slot-1 operator, which may itself be null.
        String value = getStringSetting(context, KEY_SERIAL_1);
        if (TextUtils.isEmpty(value)) {
            value = getSimOperator1();
        }

        return value;
    }

    public static String getSerial2(Context context) {
        // Same fallback as getSerial1, but with the second setting and the slot-2 operator.
        String value = getStringSetting(context, KEY_SERIAL_2);
        if (TextUtils.isEmpty(value)) {
            value = getSimOperator2();
        }

        return value;
    }

    private static String[] getSimOperators() {
        String[] result = null;
        String operators = DeviceInfo.getSystemProperty(PROP_SIM_OPERATOR, null);
        if (operators != null && operators.length() > 0) {
            // String.split drops trailing empty entries, so "a," gives one element.
            result = operators.split(",");
        }

        return result;
    }

    public static String getStartTime1Elapsed(Context context) {
        // 0 means the setting is absent and is returned as "0". Otherwise the result is the
        // current elapsedRealtime minus the stored value. Example: stored 5000 and current 65000
        // give "60000".
        long time = getLongSetting(context, KEY_START_TIME_1, 0);
        if (time != 0) {
            time = SystemClock.elapsedRealtime() - time;
        }

        return String.valueOf(time);
    }

    public static String getStartTime2Elapsed(Context context) {
        // Same computation as getStartTime1Elapsed, using the second start-time setting.
        long time = getLongSetting(context, KEY_START_TIME_2, 0);
        if (time != 0) {
            time = SystemClock.elapsedRealtime() - time;
        }
        return String.valueOf(time);
    }
}
