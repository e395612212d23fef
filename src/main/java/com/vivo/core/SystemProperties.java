/*
 * Gathers device facts once at class load and offers helpers that read system properties and
 * global settings. The static initializer sets brand flags from Build fields, then reads model,
 * ROM version, market name, display version and other properties. These are stored in constants
 * that the query methods compare against, for example tablet model checks and ROM version
 * thresholds. Property reads go through reflection on android.os.SystemProperties. String reads
 * default to "unknown", and failed reads fall back to a default instead of throwing. ROM version
 * strings come from FtBuild when the SDK is above Q, or from a property otherwise, and are
 * converted to floats by parseRomVersion for numeric comparison.
 */
package com.vivo.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.easy.logger.EasyLog;
import com.vivo.handoff.core.annotation.floatDef;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ALL")
public class SystemProperties {
    private static final String TAG = "SystemProperties";
    private static final String WEBVIEW_LOCK_PATH = "app_webview/webview_data.lock";

    public static final class IntConstants {
        public static final int VALUE_0 = 0;
        public static final int VALUE_1 = 1;
        public static final int VALUE_2 = 2;
        public static final int VALUE_3 = 3;
        public static final int VALUE_4 = 4;
    }

    /**
     * RomVersion
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
    @floatDef({SupportedRomVersions.VERSION_12_0, SupportedRomVersions.VERSION_12_1, SupportedRomVersions.VERSION_13_0, SupportedRomVersions
            .VERSION_13_5, SupportedRomVersions.VERSION_14_0, SupportedRomVersions.VERSION_14_1, SupportedRomVersions.VERSION_15_0, SupportedRomVersions.VERSION_16_0,
            SupportedRomVersions.VERSION_MAX})
    public @interface SupportedRomVersions {
        // Version thresholds compared against VERSION_ROM_FLOAT; VERSION_MAX is Float.MAX_VALUE,
        // so no parsed version reaches it.
        float VERSION_12_0 = 12.0f;
        float VERSION_12_1 = 12.1f;
        float VERSION_13_0 = 13.0f;
        float VERSION_13_5 = 13.5f;
        float VERSION_14_0 = 14.0f;
        float VERSION_14_1 = 14.1f;
        float VERSION_15_0 = 15.0f;
        float VERSION_16_0 = 16.0f;
        float VERSION_MAX = Float.MAX_VALUE;
    }


    public static final String UNKNOWN = "unknown";
    public static final float UNKNOWN_FLOAT = 0f;

    /**
     * Property holding a long value read by getVirtualStorageSpace;
     * VALUE_VIRTUAL_STORAGE_SPACE_NONE is what that method returns when the property is unset or
     * not numeric.
     */
    public static final String KEY_VIRTUAL_STORAGE_SPACE = "log.tag.easyshare.vss";
    public static final int VALUE_VIRTUAL_STORAGE_SPACE_NONE = -1;

    /**
     * Brand flags set once in the static block; isVivo tests Build.MANUFACTURER, while the others
     * test Build.BRAND, all case-insensitively.
     */
    public static final boolean isVivo;
    public static final boolean isGoogle;
    public static final boolean isHuawei;
    public static final boolean isMi;
    public static final boolean isOPPO;
    public static final boolean isSamsung;

    public static final boolean isSupportShowTap;
    public static final boolean isVivoSamsungPlat;
    /**
     * 是否支持PCShare
     */
    public static final boolean isSupportPCShare;
    public static final boolean isAndroid10OrHigher;
    private static final int ONE_VALUE = 1;
    /**
     * Set only by initOverseas at the end of the static block: the property value, "no" when a
     * vivo device lacks it, or "" on any other brand.
     */
    public static String OVERSEAS;
    public static final String OVERSEAS_NO = "no";
    public static final String OVERSEAS_YES = "yes";

    public static final String IOS_SYSTEM = "iOS";

    /**
     * PhoneProperties 的包名
     */
    public static String PhoneProperties = "com.vivo.easyshare.gson.PhoneProperties";



    /**
     * 系统Property的类
     */
    private static final Class<?> systemPropertiesClass;

    /**
     * U盘模式
     */
    public static final int U_DISK_MODE;

    /**
     * 是否为测试模式
     */
    public static final boolean IS_TEST;

    /**
     * 保存文件
     */
    public static final boolean IS_FILE_SAVE;

    /**
     * vivo model.bbk
     */
    public static String MODEL_BBK;

    /**
     * True only when the platform reports a device type of exactly "tablet"; isPadOS1, isPadOs20
     * and isDPD2329 return false whenever it is false.
     */
    public static boolean IS_PAD;
    private static final String MODEL_DPD2221 = "DPD2221";
    private static final String MODEL_DPD2305 = "DPD2305";
    private static final String MODEL_DPD2307 = "DPD2307";
    private static final String MODEL_DPD2106 = "DPD2106";
    private static final String MODEL_DPD2329 = "DPD2329";
    /**
     * CUSTOMIZE_BBK
     */
    public static final String CUSTOMIZE_BBK;

    /**
     * VERSION_BBK
     */
    public static final String VERSION_BBK;

    /**
     * ROM版本号
     */
    public static final String VERSION_ROM;

    /**
     * Numeric form of VERSION_ROM from parseRomVersion; 0 when the string does not match, so
     * threshold checks such as isGreaterThanRom12 treat unknown versions as old.
     */
    public static final float VERSION_ROM_FLOAT;

    /**
     * 首个ROM版本号
     */
    public static final String FIRST_VERSION_ROM;

    /**
     * 首个OS版本号
     */
    public static final float FIRST_VERSION_ROM_FLOAT;

    /**
     * 市场名称
     */
    public static String MARKET_NAME;

    public static String VERSION_ROM_DISPLAY;
    public static final boolean IS_SUPPORT_SDCARD;
    public static final String HARDWARE;
    public static final String DOUBLE_INSTANCE;

    protected static boolean getBoolean(@NonNull final String key) {
        return getBooleanOrDefault(key, false);
    }

    /**
     * Passes the default through to the platform call and also returns it when reflection throws
     * or yields null. Because it uses systemPropertiesClass, it only works after the static block
     * has assigned that field.
     */
    protected static boolean getBooleanOrDefault(@Nullable final String key, boolean defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
            Object result = method.invoke(systemPropertiesClass, key, defaultValue);
            if (result != null) {
                return (boolean) result;
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "getBoolean failed", e);
        }
        return defaultValue;
    }

    /**
     * Any reflection failure leaves the type empty, so a device without the class counts as not a
     * tablet.
     */
    private static boolean isTabletDevice() {
        String productDeviceType = "";
        boolean isTablet = false;
        try {
            Class<?> ftDeviceInfoClass = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceTypeMethod = ftDeviceInfoClass.getDeclaredMethod("getDeviceType");
            productDeviceType = (String) getDeviceTypeMethod.invoke(null);
        } catch (Exception e) {
            EasyLog.d(TAG, "getDeviceType exception", e);
        }

        if (!TextUtils.isEmpty(productDeviceType) && "tablet".equals(productDeviceType)) {
            isTablet = true;
        }

        EasyLog.d("hos", "getDeviceTypeIsPad:" + isTablet);
        return isTablet;
    }

    /**
     * Class.forName loads and initializes the named class, so a class whose static initializer
     * throws also reports false.
     */
    public static boolean classExist(String packageName) {
        boolean exist = true;

        try {
            Class.forName(packageName);
        } catch (ClassNotFoundException e) {
            exist = false;
            EasyLog.d(TAG, "get class exception", e);
        } catch (Exception e) {
            exist = false;
            EasyLog.d(TAG, "get class exception", e);
        }

        return exist;
    }

    static {
        // Order matters: later steps read isVivo, and getBoolean must not run before
        // systemPropertiesClass is assigned a few lines down. The getStringProperty calls before
        // that are fine because they name android.os.SystemProperties directly.
        isVivo = "bbk".compareToIgnoreCase(Build.MANUFACTURER) == 0 || "vivo".compareToIgnoreCase(Build.MANUFACTURER) == 0;
        isGoogle = "google".compareToIgnoreCase(Build.BRAND) == 0;
        isHuawei = "honor".compareToIgnoreCase(Build.BRAND) == 0 || "huawei".compareToIgnoreCase(Build.BRAND) == 0;
        isMi = "xiaomi".compareToIgnoreCase(Build.BRAND) == 0;
        isOPPO = "oppo".compareToIgnoreCase(Build.BRAND) == 0;
        isSamsung = "samsung".compareToIgnoreCase(Build.BRAND) == 0;
        PhoneProperties = "com.vivo.easyshare.gson.PhoneProperties";
        isSupportShowTap = isInputMonitorSupported();
        isVivoSamsungPlat = isVivo && "SAMSUNG".equalsIgnoreCase(getStringProperty("ro.vivo.product.solution"));
        isSupportPCShare = "1".equals(getStringProperty("persist.vivo.support.pcshare"));
        isAndroid10OrHigher = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        systemPropertiesClass = getSystemPropertiesClass();
        int tempMode;
        // vivo devices get 1 only when external storage is emulated, and 0 when it is not or when
        // the check throws; all other brands get 1.
        if (isVivo) {
            tempMode = 0;
            try {
                if (Environment.isExternalStorageEmulated()) {
                    tempMode = 1;
                }
            } catch (Exception e) {
                EasyLog.d(TAG, "get U_DISK_MODE error", e);
            }
        } else {
            tempMode = 1;
        }

        U_DISK_MODE = tempMode;

        IS_TEST = getBoolean("log.tag.easyshare");
        IS_FILE_SAVE = getBoolean("log.tag.easyshare.file_save");

        MODEL_BBK = getStringProperty("ro.product.model.bbk");
        // The second property is tried when the first read gives "" or "unknown"; its result is
        // kept even if it is "unknown" too.
        if (TextUtils.isEmpty(MODEL_BBK) || TextUtils.equals(UNKNOWN, MODEL_BBK)) {
            MODEL_BBK = getStringProperty("ro.vivo.product.model");
        }
        IS_PAD = isTabletDevice();

        CUSTOMIZE_BBK = getStringProperty("ro.product.customize.bbk");
        VERSION_BBK = getStringProperty("ro.build.version.bbk");
        VERSION_ROM = getRomVersionString();
        VERSION_ROM_FLOAT = parseRomVersion(VERSION_ROM);
        FIRST_VERSION_ROM = getFirstRomVersion();
        FIRST_VERSION_ROM_FLOAT = parseRomVersion(FIRST_VERSION_ROM);

        // Brands outside the three branches leave MARKET_NAME null, which the next check treats as
        // empty, so they get Build.MODEL.
        if(isVivo){
            MARKET_NAME = getStringProperty("ro.vivo.market.name");
        } else if (isHuawei) {
            MARKET_NAME = getStringProperty("ro.config.marketing_name");
        } else if(isOPPO){
            MARKET_NAME = getStringProperty("ro.oppo.market.name");
        }

        if("unknown".equals(MARKET_NAME) || TextUtils.isEmpty(MARKET_NAME)){
            MARKET_NAME = Build.MODEL;
        }

        // Branches that add a fixed label still produce non-empty text when the property is unset,
        // for example the label followed by " unknown".
        if(isVivo){
            VERSION_ROM_DISPLAY = getStringProperty("ro.vivo.os.build.display.id");
        } else if(isHuawei){
            VERSION_ROM_DISPLAY = getStringProperty("ro.build.version.emui");
        } else if(isMi){
            VERSION_ROM_DISPLAY = "MIUI "+getStringProperty("ro.miui.ui.version.name") + " " + getStringProperty
                    ("ro.build.version.incremental");
        } else if(isOPPO){
            VERSION_ROM_DISPLAY = "ColorOS "+getStringProperty("ro.build.version.opporom");
        } else if(isSamsung){
            VERSION_ROM_DISPLAY = getStringProperty("ro.build.version.incremental");
        } else {
            VERSION_ROM_DISPLAY = getStringProperty("ro.vivo.os.build.display.id");
        }

        IS_SUPPORT_SDCARD = getBoolean("persist.sys.sd_card_support");
        HARDWARE = Build.HARDWARE;
        DOUBLE_INSTANCE = getStringProperty("persist.vivo.doubleinstance");
        // Runs last because it depends on isVivo.
        initOverseas();
    }

    /**
     * On SDKs above Q, FtBuild is asked first; if it gives empty or "unknown", or on Q and below,
     * the property is read instead, which may itself give "unknown".
     */
    private static String getFirstRomVersion() {
        String fistOsVersion = "unknown";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            fistOsVersion = FtBuild.getFirstOsVersion();
        }
        return TextUtils.isEmpty(fistOsVersion) || "unknown".equals(fistOsVersion) ? getStringProperty("ro.vivo.fist.os.version") : fistOsVersion;
    }

    private static String getRomVersionString() {
        String osVersionStr = "unknown";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            osVersionStr = FtBuild.getOsVersion();
        }
        return TextUtils.isEmpty(osVersionStr) || "unknown".equals(osVersionStr) ? getStringProperty("ro.vivo.rom.version") : osVersionStr;
    }

    /**
     * Only a stored value of exactly 1 counts as enabled; 0, 2 or a missing setting (default 0)
     * give false.
     */
    protected static boolean isGlobalSettingEnabled(@NonNull final String key, Application application) {
        return getGlobalSettingInt(key, 0, application) == 1;
    }

    /**
     * The lock sits under the app data directory, the parent of getFilesDir(); any exception is
     * only logged.
     */
    public static void forceRemoveWebviewLock(Context context) {
        try {
            File file = new File(context.getFilesDir().getParent(), WEBVIEW_LOCK_PATH);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            EasyLog.e(TAG,"delete webview lock faile");
        }
    }

    /**
     * Settings.Global.getInt returns defaultValue when the key is missing, and the catch returns
     * it as well on any other failure, such as a null application.
     */
    protected static int getGlobalSettingInt(@NonNull final String key, int defaultValue, Application application) {
        try {
            return Settings.Global.getInt(application.getContentResolver(), key, defaultValue);
        } catch (Exception e) {
            EasyLog.d(TAG, e.getMessage(), e);
            return defaultValue;
        }
    }

    /**
     * Unlike getSystemProperty, a failed call or a non-String result gives "unknown" rather than
     * defaultValue.
     */
    public static String get(@NonNull final String key, @Nullable final String defaultValue) {
        String result = UNKNOWN;
        try {
            Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
            Object object = method.invoke(systemPropertiesClass, key, defaultValue);
            if (null != object && object instanceof String) {
                result = (String) object;
            }

        } catch (Exception e) {
            EasyLog.d(TAG, "getString failed", e);
        }
        return result;
    }

    public static String getDeleteSoundPath(Application application) {
        String path;
        path = getGlobalSettingString("vivo_delete_sound_path", application);
        return path;
    }

    /**
     * The checks run in order and the first match wins, so a string containing both "qcom" and
     * "mt" gives 1. Null or no match gives 0.
     */
    public static int getHardWare() {
        if(HARDWARE == null){
            return 0;
        }

        if(HARDWARE.contains("qcom") || HARDWARE.contains("QCOM")){
            return 1;
        }else if(HARDWARE.contains("mtk") || HARDWARE.contains("mt")){
            return 2;
        }else if(HARDWARE.contains("intel")){
            return 4;
        }

        return 0;
    }

    /**
     * Returns defaultValue on reflection failure or a non-Integer result; uses
     * systemPropertiesClass, so it must run after the static block assigns it.
     */
    public static int getInt(@NonNull final String key, int defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            Object object = method.invoke(systemPropertiesClass, key, defaultValue);
            if (null != object && object instanceof Integer) {
                return (int) object;
            }

        } catch (Exception e) {
            EasyLog.d(TAG, "getInt failed", e);
        }
        return defaultValue;
    }

    /**
     * Invoked with a null receiver as a static call; on an exception the given defaultValue is
     * returned.
     */
    public static String getSystemProperty(final String key, String defaultValue) {
        try {
            Method method = systemPropertiesClass.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, key, defaultValue);
        } catch (Exception e) {
            EasyLog.d(TAG, " get " + e.toString());
        }
        return defaultValue;
    }

    /**
     * Returns -1 when the property is empty, "unknown" or not a valid long; for example "1024"
     * gives 1024.
     */
    public static long getVirtualStorageSpace() {
        final String space = getStringProperty(KEY_VIRTUAL_STORAGE_SPACE);
        long temp = VALUE_VIRTUAL_STORAGE_SPACE_NONE;
        if (!TextUtils.isEmpty(space) && !TextUtils.equals(UNKNOWN, space)) {
            try {
                temp = Long.parseLong(space);
            } catch (NumberFormatException e) {
                EasyLog.d(TAG, "getVirtualStorageSpace error", e);
            }
        }
        return temp;
    }

    /**
     * Settings.Global.getString returns null for a missing key; "" is returned only when the call
     * throws.
     */
    protected static String getGlobalSettingString(@NonNull final String key,Application application) {
        try {
            return Settings.Global.getString(application.getContentResolver(), key);
        } catch (Exception e) {
            EasyLog.d(TAG, e.getMessage(), e);
            return "";
        }
    }

    /**
     * The default passed is "unknown", so an unset property yields "unknown", and callers test for
     * both that and empty.
     */
    protected static String getStringProperty(@NonNull final String key) {
        String result = UNKNOWN;
        try {
            Method method = android.os.SystemProperties.class.getMethod("get", String.class, String.class);
            Object object = method.invoke(android.os.SystemProperties.class, key, "unknown");
            if (null != object && object instanceof String) {
                result = (String) object;
            }
        } catch (Exception e) {
            EasyLog.d(TAG, "getString failed", e);
        }
        return result;
    }

    /**
     * The model comparison is exact and case-sensitive, and applies only on tablets.
     */
    public static boolean isDPD2329() {
        if (IS_PAD) {
            return TextUtils.equals(MODEL_DPD2329, MODEL_BBK);
        } else {
            return false;
        }
    }

    public static boolean isDeleteSoundsEnabled(Application application) {
        return isGlobalSettingEnabled("vivo_delete_sounds_enabled", application);
    }

    /**
     * getDeclaredField sees only fields declared on clz itself, not inherited ones, so an
     * inherited field reports false.
     */
    public static boolean isFiledExist(Class<?> clz, String field) {
        boolean exist = true;

        try {
            clz.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            exist = false;
            EasyLog.d(TAG, "get field exception", e);
        } catch (Exception e) {
            exist = false;
            EasyLog.d(TAG, "get field exception", e);
        }

        return exist;
    }

    public static boolean isGreaterThanRom12() {
        return VERSION_ROM_FLOAT >= SupportedRomVersions.VERSION_12_0;
    }

    public static boolean isHandOffEnable() {
        return getInt("ro.vivo.support.mdc", -1) == 1;
    }

    /**
     * The name is matched as a substring of Method.toString(), which holds the full signature
     * text, so a partial name or a parameter type name can also match.
     */
    public static boolean isMethodExist(Class<?> clz, String methodName) {
        boolean exist = true;

        try {
            Method[] declaredMethods = clz.getDeclaredMethods();
            exist = false;

            for (Method method : declaredMethods) {
                if (method.toString().contains(methodName)) {
                    exist = true;
                    EasyLog.d(TAG, "get setPhoneProperties");
                    break;
                }
            }
        } catch (Exception e) {
            exist = false;
            EasyLog.d(TAG, "get field exception", e);
        }

        return exist;
    }

    /**
     * Case-insensitive, unlike the tablet model checks.
     */
    public static boolean isModel2024() {
        if (!TextUtils.isEmpty(MODEL_BBK) && ("PD2024".equalsIgnoreCase(MODEL_BBK) || "PD2025".equalsIgnoreCase(MODEL_BBK))) {
            return true;
        }

        return false;
    }

    /**
     * 是否有navigationBar
     */
    public static boolean isNavigationBarEnable() {
        // An unset property reads as the default 1 and gives false; a value of 0 or any value
        // other than 1 gives true.
        return ONE_VALUE != getInt("qemu.hw.mainkeys", ONE_VALUE);
    }

    public static boolean isPadOS1() {
        if (IS_PAD) {
            return TextUtils.equals(MODEL_DPD2106, MODEL_BBK);
        } else {
            return false;
        }
    }

    public static boolean isPadOs20() {
        if (!IS_PAD) {
            return false;
        } else {
            return TextUtils.equals(MODEL_DPD2221, MODEL_BBK) || TextUtils.equals(MODEL_DPD2305, MODEL_BBK) || TextUtils.equals(MODEL_DPD2307, MODEL_BBK);
        }
    }

    /**
     * Requires both language "zh" and country "CN" of the default locale; "zh" with "TW" gives
     * false.
     */
    public static boolean isSimpleChinese() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return (language.equals("zh") && country.equals("CN"));

    }

    public static boolean isSimpleLanguage() {
        final String language = Locale.getDefault().getLanguage();
        return (language.equals("zh") || language.equals("en"));
    }

    /**
     * True when the parsed ROM version is at least 12.0, the device is not vivo, or the model is
     * PD2024 or PD2025. For example, a vivo device whose ROM parses to 11.0 gives true only for
     * those two models.
     */
    public static boolean isSpecialRomOrModel() {
        boolean flag = isGreaterThanRom12() || !isVivo;
        if (!flag && !isModel2024()) {
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive comparison, unlike the isVivo field, which ignores case, so "VIVO"
     * gives false here.
     */
    public static boolean isvivo(String manufacturer) {
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        return manufacturer.equals("bbk") || manufacturer.equals("vivo");
    }

    private static Class<?> getSystemPropertiesClass() {
        return android.os.SystemProperties.class;
    }

    private static void initOverseas() {
        if (isVivo) {
            OVERSEAS = getStringProperty("ro.vivo.product.overseas");
            if (TextUtils.isEmpty(OVERSEAS) || TextUtils.equals(UNKNOWN, OVERSEAS)) {
                OVERSEAS = OVERSEAS_NO;
            }
        } else {
            OVERSEAS = "";
        }
    }

    /**
     * Catches Throwable, so a class that is present but fails to load or link also counts as
     * unsupported.
     */
    private static boolean isInputMonitorSupported() {
        boolean isSupported;
        if (isVivo) {
            try {
                Class.forName("vivo.util.FtInputMonitorUtil");
                isSupported = true;
            } catch (Throwable e) {
                isSupported = false;
            }
        } else {
            isSupported = false;
        }
        return isSupported;
    }

    /**
     * A failure inside the platform setter arrives wrapped in InvocationTargetException, and its
     * cause is logged; nothing is rethrown.
     */
    protected static void setSystemProperty(String key, String value) {
        try {
            Method method = android.os.SystemProperties.class.getMethod("set", String.class, String.class);
            method.invoke(android.os.SystemProperties.class, key, value);
        } catch (InvocationTargetException e) {
            EasyLog.d(TAG, "set failed reason: " + e.getTargetException(), e);
        } catch (Exception e) {
            EasyLog.d(TAG, "set failed", e);
        }
    }

    /**
     * romVersion must be non-null. After lowercasing, the whole string must be an optional run of the
     * letters r, o, m and _, then digits, a dot and exactly one digit. For example, "rom_12.1" and
     * "ROM_13.5" give 12.1f and 13.5f, while "12.15", "rom_3.0.1" and "unknown" give 0.
     */
    public  static float parseRomVersion(String romVersion) {
        float version_rom_float = 0.0f;
        // matches() requires the whole lowercased string to fit, so trailing text such as ".1" in
        // "rom_3.0.1" makes it fail.
        Pattern p = Pattern.compile("^[rom_]*(\\d{1,}\\.\\d{1})");
        Matcher m = p.matcher(romVersion.toLowerCase());
        String strNum = null;
        if (m.matches()) {
            int count = m.groupCount();
            // The pattern has a single capturing group, so the loop runs once and strNum holds the
            // digits, such as "13.5" from "rom_13.5".
            for (int i = 1; i <= count; i++) {
                strNum = m.group(i);
                EasyLog.d(TAG, "version_rom strNum " + strNum);
            }
        }

        // strNum stays null when the match fails, which skips parsing and returns 0.
        if (!TextUtils.isEmpty(strNum)) {
            try {
                version_rom_float = Float.parseFloat(strNum);
            } catch (Exception e) {
                EasyLog.d(TAG, "parseDouble failed", e);
            }
        }
        return version_rom_float;
    }

}
