/*
 * Reads device system properties and Settings values, mostly through reflective calls to the
 * hidden android.os.SystemProperties class, and derives brand flags, model, market name, OS
 * display text and ROM version values once at class load. Static fields initialize in textual
 * order before the static block runs, so each derived value relies on the fields above it;
 * romVersionNumber, for instance, parses romVersion. The readers swallow failures and return a
 * default, usually UNKNOWN, false or the caller's default, so callers compare against those
 * instead of catching exceptions. The remaining helpers are reflective existence checks and
 * comparisons against the cached values.
 */
package device.props;

import android.app.Application;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemProps {

    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String IOS_LABEL = "iOS";
    public static final String VIRTUAL_STORAGE_PROP = "log.tag.easyshare.vss";
    public static final int INVALID_VALUE = -1;

    private static final String SYSTEM_PROPERTIES_CLASS = "SystemProperties";
    private static final int ENABLED = 1;

    public static final String UNKNOWN = "unknown";
    public static final float DEFAULT_FLOAT = 0.0f;

    /**
     * Both brand strings are compared ignoring case, unlike isVivoBrand, which requires an exact
     * lowercase match.
     */
    public static final boolean IS_VIVO = "bbk".compareToIgnoreCase(Build.MANUFACTURER) == 0
            || "vivo".compareToIgnoreCase(Build.MANUFACTURER) == 0;

    public static final boolean IS_GOOGLE = "google".compareToIgnoreCase(Build.BRAND) == 0;

    public static final boolean IS_HONOR_OR_HUAWEI = "honor".compareToIgnoreCase(Build.BRAND) == 0
            || "huawei".compareToIgnoreCase(Build.BRAND) == 0;

    public static final boolean IS_XIAOMI = Build.BRAND.compareToIgnoreCase("xiaomi") == 0;

    public static final boolean IS_OPPO =  Build.BRAND.compareToIgnoreCase("oppo") == 0;

    public static final boolean IS_SAMSUNG = Build.BRAND.compareToIgnoreCase("samsung") == 0;

    public static String overseasFlag;

    public static String PHONE_PROPERTIES_CLASS = "com.vivo.easyshare.gson.PhoneProperties";
    public static final boolean HAS_VIVO_INPUT_MONITOR = hasVivoInputMonitor();
    /**
     * Relies on IS_VIVO already being set, which holds because it is declared earlier; the &&
     * short-circuits, so on other brands the property is never read.
     */
    public static final boolean IS_SAMSUNG_SOLUTION = IS_VIVO && "SAMSUNG".equalsIgnoreCase(getProperty("ro.vivo.product.solution"));
    /**
     * True only when the property is exactly "1"; a missing property reads as UNKNOWN and gives
     * false.
     */
    public static final boolean HAS_PC_SHARE = "1".equals(getProperty("persist.vivo.support.pcshare"));

    public static final boolean IS_ANDROID_10_PLUS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    public static final boolean LOG_EASYSHARE_ENABLED = getBooleanProperty("log.tag.easyshare");
    public static final boolean LOG_FILE_SAVE_ENABLED = getBooleanProperty("log.tag.easyshare.file_save");

    /**
     * Not final because the static block replaces it when this first property is empty or UNKNOWN.
     */
    public static String model = getProperty("ro.product.model.bbk");
    public static boolean isPad;

    public static final String CUSTOMIZE_BBK = getProperty("ro.product.customize.bbk");
    public static final String BBK_BUILD_VERSION = getProperty("ro.build.version.bbk");

    /**
     * Must stay above romVersionNumber: getRomVersionNumber lowercases romVersion, which would
     * still be null if this line came later.
     */
    public static final String romVersion = getRomVersion();
    public static final float romVersionNumber = getRomVersionNumber();

    public static String marketName;

    /**
     * Blank final, so every branch of the brand chain in the static block must assign it exactly
     * once.
     */
    public static final String osDisplayVersion;

    public static final boolean SD_CARD_SUPPORT = getBooleanProperty("persist.sys.sd_card_support");
    public static final String HARDWARE = Build.HARDWARE;
    /**
     * Set in the static block to 1 when the device is not an IS_VIVO brand or its external storage
     * is emulated, and 0 otherwise or when the storage query throws.
     */
    public static final int U_DISK_MODE;
    public static final String DOUBLE_INSTANCE = getProperty("persist.vivo.doubleinstance");

    static {
        // Falls back to the second model property; if that one is also missing, model ends up as
        // UNKNOWN.
        if (TextUtils.isEmpty(model) || TextUtils.equals(UNKNOWN, model)) {
            model = getProperty("ro.vivo.product.model");
        }

        isPad = queryDeviceTypeIsPad();

        if (IS_VIVO) {
            marketName = getProperty("ro.vivo.market.name");
        } else if (IS_HONOR_OR_HUAWEI) {
            marketName = getProperty("ro.config.marketing_name");
        } else if (IS_OPPO) {
            marketName = getProperty("ro.oppo.market.name");
        }

        // For brands matched by none of the branches above, marketName is still null here, which
        // TextUtils.isEmpty treats as empty, so it falls back to Build.MODEL.
        if (UNKNOWN.equals(marketName)
                || TextUtils.isEmpty(marketName)) {
            marketName = Build.MODEL;
        }

        if (IS_VIVO) {
            osDisplayVersion = getProperty("ro.vivo.os.build.display.id");
        } else if (IS_HONOR_OR_HUAWEI) {
            osDisplayVersion = getProperty("ro.build.version.emui");
        } else if (IS_XIAOMI) {
            // A missing property does not trigger a fallback here; the literal UNKNOWN text is
            // appended, so a missing incremental value yields the prefix, the version name, a
            // space and "unknown".
            osDisplayVersion = new StringBuilder().append("MIUI ")
                    .append(getProperty("ro.miui.ui.version.name"))
                    .append(" ")
                    .append(getProperty("ro.build.version.incremental"))
                    .toString();
        } else if (IS_OPPO) {
            osDisplayVersion = new StringBuilder().append("ColorOS ")
                    .append(getProperty("ro.build.version.opporom"))
                    .toString();
        } else if (IS_SAMSUNG) {
            osDisplayVersion = getProperty("ro.build.version.incremental");
        } else {
            osDisplayVersion = getProperty("ro.vivo.os.build.display.id");
        }

        int uDiskMode = 0;
        try {
            // The ternary applies to the whole || expression, and || short-circuits, so a
            // non-IS_VIVO device yields 1 without querying storage; uDiskMode keeps 0 if the query
            // throws.
            uDiskMode = !IS_VIVO || Environment.isExternalStorageEmulated() ? 1 : 0;
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get U_DISK_MODE error", e);
        }
        U_DISK_MODE = uDiskMode;
        // Runs last because it reads IS_VIVO and assigns overseasFlag, which has no initializer of
        // its own.
        initOverseas();
    }

    /**
     * Calls the hidden getBoolean(key, def) reflectively; any lookup or invocation failure is
     * logged and def is returned, so a missing property and a failed call look the same to the
     * caller.
     */
    protected static boolean getBooleanProperty(String key, boolean def) {
        try {
            Class<?> cls = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method get = cls.getMethod("getBoolean", String.class, boolean.class);
            Object result = get.invoke(cls, key, def);
            if (result != null) {
                return (boolean) result;
            }
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "getBoolean failed", e);
        }
        return def;
    }

    protected static boolean getBooleanProperty(String key) {
        return getBooleanProperty(key, false);
    }

    /**
     * Same pattern as getBooleanProperty; a null or non-Integer result also falls back to def.
     */
    protected static int getIntProperty(String key, int def) {
        try {
            Class<?> cls = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method getMethod = cls.getMethod("getInt", String.class, int.class);
            Object result = getMethod.invoke(cls, key, def);
            if (result != null && result instanceof Integer) {
                return (int) result;
            }
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "getInt failed", e);
        }
        return def;
    }

    /**
     * UNKNOWN is passed as the hidden API's default and is also kept when reflection fails or
     * returns a non-String, so "unknown" is the one sentinel callers check.
     */
    protected static String getProperty(String key) {
        String result = UNKNOWN;
        try {
            Class<?> cls = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method getMethod = cls.getMethod("get", String.class, String.class);
            Object value = getMethod.invoke(cls, key, UNKNOWN);
            if (value != null && value instanceof String) {
                result = (String) value;
            }
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "getString failed", e);
        }
        return result;
    }

    /**
     * Failures are only logged; for an InvocationTargetException the log names the exception the
     * set call itself raised. The caller cannot tell whether the write took effect.
     */
    protected static void setProperty(final String key, final String value) {
        try {
            Class<?> cls = Class.forName("android.os." + SYSTEM_PROPERTIES_CLASS);
            Method setMethod = cls.getMethod("set", String.class, String.class);
            setMethod.invoke(cls, key, value);
        } catch (InvocationTargetException e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "set failed reason: " + e.getTargetException(), e);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "set failed", e);
        }
    }

    /**
     * A null application makes getContentResolver throw, which the catch turns into defaultValue,
     * like any other failure.
     */
    protected static int getIntSetting(String key, int defaultValue,
                                       Application
                                               application) {
        try {
            return Settings.System.getInt(application.getContentResolver(), key, defaultValue);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, e.getMessage(), e);
        }
        return defaultValue;
    }

    protected static String getSettingString(String key,
                                             Application
                                                     application) {
        // Settings.System.getString returns null for an absent key, so the result can be null as
        // well as the empty string kept on failure.
        String result = "";
        try {
            result = Settings.System.getString(application.getContentResolver(), key);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, e.getMessage(), e);
        }
        return result;
    }

    protected static boolean isSettingEnabled(String key,
                                              Application
                                                      application) {
        // Only a stored 1 counts as enabled; a missing key reads as 0, and any other number, such
        // as 2, also gives false.
        return getIntSetting(key, 0, application) == ENABLED;
    }

    public static boolean isDeleteSoundsEnabled(
            Application
                    application) {
        return isSettingEnabled("vivo_delete_sounds_enabled", application);
    }

    public static String getDeleteSoundPath(
            Application
                    application) {
        return getSettingString("vivo_delete_sound_path", application);
    }

    /**
     * Checks if the field exists, if it does, returns true, otherwise returns false;
     *
     * @param cls       class
     * @param fieldName field name
     * @return boolean
     */
    public static boolean hasField(Class<?> cls, String fieldName) {
        boolean isExist = false;
        try {
            // getDeclaredField sees only fields declared by cls itself, not inherited ones, and
            // throws rather than returning null when absent, so isExist is set only on success.
            Field field = cls.getDeclaredField(fieldName);
            if (field != null) {
                isExist = true;
            }
        } catch (NoSuchFieldException e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get field exception", e);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get field exception", e);
        }
        return isExist;
    }

    /**
     * Determine if a method whose signature contains methodNamePrefix exists,
     * if it does, return true, otherwise return false;
     *
     * @param cls              class
     * @param methodNamePrefix text to look for in the method signature
     * @return boolean
     */
    public static boolean hasMethodContaining(Class<?> cls, String methodNamePrefix) {
        boolean isExist = false;
        try {
            // Matching uses Method.toString, the full signature with modifiers, return type,
            // declaring class and parameter types, so the text can also hit a class or parameter
            // type name, not only the method name; only methods declared by cls are scanned.
            Method[] methods = cls.getDeclaredMethods();
            for (Method method : methods) {
                if (method.toString().contains(methodNamePrefix)) {
                    isExist = true;
                    LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get setPhoneProperties");
                    break;
                }
            }
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get field exception", e);
        }
        return isExist;
    }

    /**
     * Determine if the corresponding class exists, if it does, it returns true or false
     *
     * @param className fully qualified class name
     * @return true if the class can be loaded
     */
    public static boolean hasClass(String className) {
        boolean isExist = false;
        try {
            // Class.forName throws rather than returning null when the class is absent, so
            // reaching the assignment means the class loaded.
            Class cls = Class.forName(className);
            if (cls != null) {
                isExist = true;
            }
        } catch (ClassNotFoundException e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get class exception", e);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "get class exception", e);
        }
        return isExist;
    }

    public static boolean isVivoBrand(String brand) {
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        // Case-sensitive, so a brand string in upper case returns false here although IS_VIVO
        // would accept it.
        return brand.equals("bbk") || brand.equals("vivo");
    }

    /**
     * A missing or UNKNOWN property becomes NO and non-IS_VIVO devices get the empty string; YES
     * is never assigned here.
     */
    private static void initOverseas() {
        if (IS_VIVO) {
            overseasFlag = getProperty("ro.vivo.product.overseas");
            if (TextUtils.isEmpty(overseasFlag)
                    || TextUtils.equals(UNKNOWN, overseasFlag)) {
                overseasFlag = NO;
            }
        } else {
            overseasFlag = "";
        }
    }

    private static String getRomVersion() {
        String osVersion = UNKNOWN;
        // Only API levels above Q (29) ask FtBuildInfo, which returns UNKNOWN when its own lookups
        // failed; a null, empty or UNKNOWN result falls back to the ROM version property.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            osVersion = FtBuildInfo.getOsVersion();
        }
        return (TextUtils.isEmpty(osVersion) || UNKNOWN.equals(osVersion))
                ? getProperty("ro.vivo.rom.version") : osVersion;
    }

    public static boolean isRomAtLeast1_0() {
        return romVersionNumber >= RomVersionLevel.VERSION_1_0;
    }

    public static boolean isRomAtLeast2_0() {
        return romVersionNumber >= RomVersionLevel.VERSION_2_0;
    }

    public static boolean isRomAtLeast2_5() {
        return romVersionNumber >= RomVersionLevel.VERSION_2_5;
    }

    public static boolean isRomAtLeast3_0() {
        return romVersionNumber >= RomVersionLevel.VERSION_3_0;
    }

    public static boolean isRomAtLeast4_0() {
        return romVersionNumber >= RomVersionLevel.VERSION_4_0;
    }

    public static boolean isRomAtLeast12_0() {
        // Unlike the other checks, this reparses romVersion on each call instead of reading
        // romVersionNumber; both derive from the same final string, so they agree.
        return getRomVersionNumber() >= RomVersionLevel.VERSION_12_0;
    }
    public static boolean supportsMdc() {
        // The default INVALID_VALUE makes a missing property false; only 1 gives true.
        return getIntProperty("ro.vivo.support.mdc", INVALID_VALUE) == ENABLED;
    }

    public static boolean isPdModel() {
        // equalsIgnoreCase tolerates a null or UNKNOWN model and simply returns false.
        return "PD2024".equalsIgnoreCase(model)
                || "PD2025".equalsIgnoreCase(model);
    }

    public static boolean hasNoMainKeys() {
        // The default ENABLED makes a missing property report false; any value other than 1, for
        // example 0, reports true.
        return ENABLED != getIntProperty("qemu.hw.mainkeys", ENABLED);
    }

    /**
     * Example: a property of "1024" returns 1024, while a missing, UNKNOWN or non-numeric value
     * such as "1.5G" returns INVALID_VALUE (-1).
     */
    public static long getVirtualStorageSpace() {
        String vss = getProperty(VIRTUAL_STORAGE_PROP);
        if (TextUtils.isEmpty(vss) || TextUtils.equals(UNKNOWN, vss)) {
            return INVALID_VALUE;
        }
        try {
            return Long.parseLong(vss);
        } catch (NumberFormatException e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "getVirtualStorageSpace error", e);
        }

        return INVALID_VALUE;
    }

    private static boolean hasVivoInputMonitor() {
        boolean result = false;
        if (IS_VIVO) {
            try {
                // Only whether loading succeeds matters; catching Throwable means linkage errors
                // also leave the result false.
                Class.forName("vivo.util.FtInputMonitorUtil");
                result = true;
            } catch (Throwable e) {
                // class not available on this device
            }
        }
        return result;
    }

    public static boolean isLanguageZhOrEn() {
        // Compares the bare language code, so any region or script variant, such as zh-TW, also
        // matches.
        String language = Locale.getDefault().getLanguage();
        return language.equals("zh") || language.equals("en");
    }

    public static boolean useVivoRomPath() {
        // Equivalent to isRomAtLeast12_0() || !IS_VIVO || isPdModel(); for example, an IS_VIVO
        // device at ROM 11.0 that is not a PD model gets false, while any other brand gets true.
        return !(!isRomAtLeast12_0() && IS_VIVO) || isPdModel();
    }

    private static boolean queryDeviceTypeIsPad() {
        String deviceType = "";
        try {
            Class<?> deviceClass;
            deviceClass = Class.forName("android.util.FtDeviceInfo");
            Method method;
            method = deviceClass.getDeclaredMethod("getDeviceType");
            // Invoked with a null receiver, so getDeviceType must be static; any failure resets
            // deviceType to "" and the device counts as not a pad.
            deviceType = (String) method.invoke(null);
        } catch (Exception e) {
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "getDeviceType exception", e);
            deviceType = "";
        }
        boolean isPad = false;
        if (!TextUtils.isEmpty(deviceType)) {
            // Exact, case-sensitive match, so "Tablet" gives false.
            if ("tablet".equals(deviceType)) {
                isPad = true;
            }
        }
        LogHelper.debug("hos", "getDeviceTypeIsPad:" + isPad);
        return isPad;
    }

    public static float getRomVersionNumber() {
        float num = DEFAULT_FLOAT;
        // [rom_]* is a character class, so any run of the letters r, o, m and underscores is
        // skipped, not only a "rom_" prefix; matches() then requires the rest of the string to be
        // digits, a dot and exactly one digit.
        Pattern pattern = Pattern.compile("^[rom_]*(\\d{1,}\\.\\d{1})");
        // Example: "ROM_12.5" lowercases to "rom_12.5" and gives 12.5f; "3.0.1", "12" or "unknown"
        // fail to match and leave DEFAULT_FLOAT, which every isRomAtLeast check reports as below
        // 1.0.
        Matcher matcher = pattern.matcher(romVersion.toLowerCase());
        if (matcher.matches()) {
            String strNum = matcher.group(1);
            LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "VERSION_ROM strNum " + strNum);
            if (!TextUtils.isEmpty(strNum)) {
                try {
                    num = Float.parseFloat(strNum);
                } catch (Exception e) {
                    LogHelper.debug(SYSTEM_PROPERTIES_CLASS, "parseDouble failed", e);
                }
            }
        }
        return num;
    }

    /**
     * Thresholds for the >= checks against romVersionNumber; Float.parseFloat("2.1") yields the
     * same float as the literal 2.1f, so a ROM exactly at a threshold passes.
     */
    public static final class RomVersionLevel {
        public static float VERSION_1_0 = 1.0f;
        public static float VERSION_2_0 = 2.0f;
        public static float VERSION_2_1 = 2.1f;
        public static float VERSION_2_5 = 2.5f;
        public static float VERSION_3_0 = 3.0f;
        public static float VERSION_4_0 = 4.0f;
        public static float VERSION_4_5 = 4.5f;
        public static float VERSION_5_0 = 5.0f;
        public static float VERSION_9_0 = 9.0f;
        public static float VERSION_9_1 = 9.1f;
        public static float VERSION_9_2 = 9.2f;
        public static float VERSION_11_0 = 11.0f;
        public static float VERSION_11_5 = 11.5f;
        public static float VERSION_12_0 = 12.0f;
    }

    /**
     * Codes returned by getChipPlatform; PLATFORM_RESERVED_3 is never returned by it.
     */
    public static final class ChipPlatform {
        public static final int PLATFORM_NONE = 0;
        public static final int PLATFORM_QCOM = 1;
        public static final int PLATFORM_MTK = 2;
        public static final int PLATFORM_RESERVED_3 = 3;
        public static final int PLATFORM_INTEL = 4;
    }

    /**
     * Checks run in order and the first substring hit wins: "qcom" in all-lowercase or
     * all-uppercase, then "mtk" or any "mt" (so "mt6765" gives PLATFORM_MTK), then "intel".
     * Anything else, or a null HARDWARE, gives PLATFORM_NONE.
     */
    public static
    int getChipPlatform() {
        if (HARDWARE == null) {
            return ChipPlatform.PLATFORM_NONE;
        }
        if (HARDWARE.contains("qcom")
                || HARDWARE.contains("QCOM")) {
            return ChipPlatform.PLATFORM_QCOM;
        }

        if (HARDWARE.contains("mtk")
                || HARDWARE.contains("mt")) {
            return ChipPlatform.PLATFORM_MTK;
        }

        if (HARDWARE.contains("intel")) {
            return ChipPlatform.PLATFORM_INTEL;
        }

        return ChipPlatform.PLATFORM_NONE;
    }
}
