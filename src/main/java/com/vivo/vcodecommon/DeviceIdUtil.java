/*
 * Resolves the device IMEI by trying a chain of platform and vendor telephony APIs, most of them
 * reached by reflection, and stores the first non-empty answer in a static cache. The static
 * initializer reads system properties once to set the operator flag, the chip-solution flag and
 * whether multiple SIMs are in use. getImei then tries the FtTelephonyAdapter route first and uses
 * those flags to pick the next route. Every private helper catches its own errors, logs them and
 * returns an empty string or false, so getImei only has to test for emptiness before moving on to
 * the next source.
 */
package com.vivo.vcodecommon;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.vivo.vcodecommon.log.LogUtil;

public final class DeviceIdUtil {
    private static final int API_LOLLIPOP = 21;
    private static final int API_LOLLIPOP_MR1 = 22;
    private static final boolean IS_CTCC;
    /**
     * Assigned in the static block, because the block below logs with it and needs it set before
     * anything else runs there.
     */
    private static final String TAG;

    private static boolean IS_MTK = false;
    private static boolean IS_MULTI_SIM = false;
    /**
     * Empty means not yet resolved. getImei treats both null and "" as unresolved, so a failed
     * lookup is retried on the next call.
     */
    private static String CACHED_IMEI = "";

    static {
        TAG  = TagUtil.getTag(DeviceIdUtil.class);
        // True only when the operator-entry property contains "CTCC". The "no" default keeps the
        // flag false when the property is unset.
        IS_CTCC = DeviceInfo.getSystemProperty("ro.vivo.op.entry", "no")
                .contains("CTCC");
        String solution = DeviceInfo.getSystemProperty("ro.vivo.product.solution", "");
        boolean isQcom = "QCOM".equals(solution);
        IS_MTK = "MTK".equals(solution);

        // Below API 21, multi-SIM support is read from vendor classes chosen by the solution
        // property. From API 21 on, the reflective TelephonyManager check is used instead.
        if (Build.VERSION.SDK_INT < API_LOLLIPOP) {
            if (IS_MTK) {
                try {
                    Class<?> featureOption = Class.forName
                            ("com.mediatek.common.featureoption.FeatureOption");
                    Field geminiField = featureOption.getDeclaredField
                            ("MTK_GEMINI_SUPPORT");
                    geminiField.setAccessible(true);
                    // getBoolean reads the flag through a fresh instance of the vendor class. If
                    // the field, the class or the constructor is missing, the catch leaves
                    // IS_MULTI_SIM false.
                    IS_MULTI_SIM = geminiField.getBoolean(featureOption.newInstance());
                    Field vtField = featureOption.getDeclaredField("MTK_VT3G324M_SUPPORT");
                    vtField.setAccessible(true);
                } catch (Exception e) {
                    LogUtil.logError(TAG, "error.  " + e.getMessage());
                }
            } else if (isQcom) {
                // Starts from false, so any failure in the reflective chain below leaves the
                // device treated as single-SIM.
                IS_MULTI_SIM = false;
                try {
                    Class<?> multiSim = Class.forName("android.telephony.MSimTelephonyManager");
                    Method method = multiSim.getMethod("getDefault");
                    if (method != null) {
                        Object object = method.invoke(null);
                        Method enabled = multiSim.getMethod("isMultiSimEnabled");
                        if (enabled != null) {
                            // The invoke result is unboxed by the cast. A null result would throw,
                            // and the catch would keep the false set above.
                            IS_MULTI_SIM = (boolean) enabled.invoke(object);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "error." + e.getMessage());
                }
            }
        } else {
            IS_MULTI_SIM = isMultiSimEnabled();
        }
    }

    private DeviceIdUtil() {
    }

    /**
     * Gets the "phone" binder from ServiceManager, wraps it through ITelephony.Stub.asInterface
     * and calls its no-argument getImei. Returns "" when the proxy is null or one of the caught
     * reflection exceptions occurs.
     */
    private static String getCtImei() {
        try {
            Method getServiceMethod = Class.forName("android.os.ServiceManager")
                    .getMethod("getService", String.class);
            Object iBinder = getServiceMethod.invoke(null, "phone");
            Method asInterfaceMethod = Class.forName("com.android.internal.telephony.ITelephony$Stub")
                    .getMethod("asInterface", IBinder.class);
            Object telephony = asInterfaceMethod.invoke(null, iBinder);
            if (telephony != null) {
                Method getImeiMethod = telephony.getClass().getMethod("getImei");
                return (String) getImeiMethod.invoke(telephony);
            }
        } catch (IllegalArgumentException | InvocationTargetException
                | IllegalAccessException | NoSuchMethodException
                | ClassNotFoundException e) {
            LogUtil.logError(TAG, "get ct did error.");
        }
        return "";
    }

    /**
     * Calls getDeviceId(slot) on the default TelephonyManagerEx. The result can be null if the
     * vendor method returns null; getImei copes because it checks with TextUtils.isEmpty.
     */
    private static String getMtkDeviceId(int slot) {
        String deviceId = "";
        try {
            Class<?> managerEx = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Method method = managerEx.getMethod("getDefault");
            if (method != null) {
                Object defaultManager = method.invoke(null);
                Method deviceIdMethod = managerEx.getMethod("getDeviceId", int.class);
                if (deviceIdMethod != null) {
                    deviceId = (String) deviceIdMethod.invoke(defaultManager, slot);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get mtk did error" + e.toString());
        }

        return deviceId;
    }

    /**
     * Always asks slot 0. Any failure, including a missing adapter class, gives "".
     */
    private static String getFtImei(Context context) {
        String imei = "";
        try {
            Class<?> ftTeleCls = Class.forName("android.telephony.FtTelephonyAdapter");
            final Method method = ftTeleCls.getMethod("getFtTelephony", Context.class);
            final Object ftTele = method != null ? method.invoke(null, context) : null;
            if (ftTele != null) {
                final Method imeiMethod = ftTele.getClass().getMethod("getImei", int.class);
                imei = (String) imeiMethod.invoke(ftTele, 0);
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get ft did error" + e.toString());
        }
        return imei;
    }

    /**
     * Same shape as getMtkDeviceId, but uses MSimTelephonyManager. getImei only calls it when the
     * device is multi-SIM and not MTK.
     */
    private static String getQcomDeviceId(int slot) {
        String deviceId = "";
        try {
            Class<?> multiSim = Class.forName("android.telephony.MSimTelephonyManager");
            Method method = multiSim.getMethod("getDefault");
            if (method != null) {
                Object defaultManager = method.invoke(null);
                Method deviceIdMethod = multiSim.getMethod("getDeviceId", int.class);
                if (deviceIdMethod != null) {
                    deviceId = (String) deviceIdMethod.invoke(defaultManager, slot);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get qcom did error" + e.toString());
        }
        return deviceId;
    }

    /**
     * Tries the sources in a fixed order and stops at the first non-empty one: the
     * FtTelephonyAdapter route on API 22+, then the CT route or a vendor slot-0 lookup, then
     * TelephonyManager.getImei, then getDeviceId. For example, on API 22 with no adapter, IS_CTCC
     * false, IS_MULTI_SIM true and IS_MTK false, the answer comes from getQcomDeviceId(0).
     */
    public static String getImei(Context context) {
        // Returns null, not "", when debug is enabled, so callers must handle null.
        if (DeviceInfo.isDebugEnabled()) {
            return null;
        }
        if (TextUtils.isEmpty(CACHED_IMEI)) {
            // Fetched up front but used only by the later getImei/getDeviceId fallbacks.
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService("phone");
            if (Build.VERSION.SDK_INT >= API_LOLLIPOP_MR1) {
                CACHED_IMEI = getFtImei(context);
            }
            if (TextUtils.isEmpty(CACHED_IMEI)) {
                // The CT route takes priority over the multi-SIM vendor routes; both are skipped
                // on single-SIM, non-CT devices.
                if (IS_CTCC) {
                    CACHED_IMEI = getCtImei();
                } else if (IS_MULTI_SIM) {
                    CACHED_IMEI = IS_MTK ? getMtkDeviceId(0) : getQcomDeviceId(0);
                }
            }
            if (TextUtils.isEmpty(CACHED_IMEI)) {
                // Stays -1 if getPhoneCount cannot be called, which sends the next block down the
                // no-argument getImei path.
                int phoneCount = -1;
                try {
                    Method getPhoneCount = telephonyManager.getClass().getMethod("getPhoneCount");
                    boolean isAccessible = getPhoneCount.isAccessible();
                    getPhoneCount.setAccessible(true);
                    // String.valueOf then parseInt turns the boxed invoke result into an int
                    // whatever boxed type it has.
                    phoneCount = Integer.parseInt(String.valueOf(getPhoneCount.invoke(telephonyManager)));
                    // Puts the accessibility flag back to what it was before the call.
                    getPhoneCount.setAccessible(isAccessible);
                } catch (InvocationTargetException
                        | IllegalArgumentException
                        | IllegalAccessException
                        | NoSuchMethodException e) {
                    LogUtil.logError(TAG, "get ph count error." + e.toString());
                }

                try {
                    // Phone counts of -1, 0 or 1 use getImei(). Counts of 2 or more ask for slot 0
                    // explicitly.
                    if (phoneCount <= 1) {
                        Method getImeiMethod = telephonyManager.getClass().getMethod("getImei");
                        boolean isAccessible = getImeiMethod.isAccessible();
                        getImeiMethod.setAccessible(true);
                        CACHED_IMEI = (String) getImeiMethod.invoke(telephonyManager);
                        getImeiMethod.setAccessible(isAccessible);
                    } else {
                        Method getImeiMethod = telephonyManager.getClass().getMethod("getImei",
                                int.class);
                        boolean isAccessible = getImeiMethod.isAccessible();
                        getImeiMethod.setAccessible(true);
                        CACHED_IMEI = (String) getImeiMethod.invoke(telephonyManager, 0);
                        getImeiMethod.setAccessible(isAccessible);
                    }
                } catch (NoSuchMethodException
                        | InvocationTargetException
                        | IllegalArgumentException
                        | IllegalAccessException e) {
                    LogUtil.logError(TAG, "get did error." + e.toString());
                }
            }
            if (TextUtils.isEmpty(CACHED_IMEI)) {
                try {
                    // getDeviceId may throw SecurityException when the phone-state permission is
                    // not granted. It is caught, so the method can still fall through to
                    // DeviceInfo.
                    CACHED_IMEI = telephonyManager.getDeviceId();
                } catch (SecurityException e) {
                    LogUtil.logError(TAG, "getdid error. " + e.toString());
                }
            }

            // The DeviceInfo value is returned without being stored, so the next call runs the
            // whole chain again.
            if (TextUtils.isEmpty(CACHED_IMEI)) {
                return DeviceInfo.getImei();
            }
        }
        return CACHED_IMEI;
    }

    /**
     * Used only by the static initializer on API 21+. It reflectively calls
     * TelephonyManager.getDefault().isMultiSimEnabled() and returns false on any failure.
     */
    private static boolean isMultiSimEnabled() {
        boolean simEnabled = false;
        try {
            Class<?> manager = Class.forName("android.telephony.TelephonyManager");
            Method method = manager.getMethod("getDefault");
            if (method != null) {
                Object defaultManager = method.invoke(null);
                Method multiSimMethod = manager.getMethod("isMultiSimEnabled");
                if (multiSimMethod != null) {
                    simEnabled = (boolean) multiSimMethod.invoke(defaultManager);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "get mse error. " + e.toString());
        }
        return simEnabled;
    }
}
