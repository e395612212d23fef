/*
 * Builds ModuleInfo records describing modules. The framework and native records are fixed values.
 * The kernel record is derived from /proc/version, and per-package records come from the manifest
 * meta-data keys "com.vivo.vcode.moduleId" and "com.vivo.vcode.netConnect", read through
 * PackageManager. Dotted x.y.z version names are packed into a numeric code. Two deprecated
 * classifiers map a module id's first character to a TYPE_ constant, using different tables.
 */
package com.vivo.vcodecommon.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.FileUtils;
import com.vivo.vcodecommon.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名：{@link ModuleHelper} ModuleHelper.java
 * <p>
 * 主要职责是
 * <ul>
 * <li>从moduleId中解析出typeInfo</li>
 * <li>创建framework moduleInfo</li>
 * <li>获取当前module的module info</li>
 * <li>获取已安装module列表信息</li>
 * <li>创建native module info</li>
 * </ul>
 */
public final class ModuleHelper {

    private static final String TAG = TagUtil.getTag(ModuleHelper.class);

    /**
     * Type codes stored in ModuleInfo. The two classifiers disagree on letters: 'K' gives
     * TYPE_SERVICE in typeOfModuleId but TYPE_KERNEL in typeOfModuleIdLegacy, and 'N' gives
     * TYPE_ALGO versus TYPE_NATIVE.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_KERNEL = 1;
    public static final int TYPE_NATIVE = 2;
    public static final int TYPE_FRAMEWORK = 3;
    public static final int TYPE_ALGO = 4;
    public static final int TYPE_SERVICE = 5;

    private ModuleHelper() {
    }

    /**
     * 根据moduleId的首个字符判断模块类型
     */
    @Deprecated
    public static int typeOfModuleId(String moduleId) {
        // Only 'F', 'K' and 'N' are recognised; every other first character, and any invalid id,
        // yields TYPE_NONE without logging.
        int type = TYPE_NONE;
        if (TagUtil.isValidShortName(moduleId)) {
            char first = moduleId.charAt(0);
            switch (first) {
                case 'F':
                    type = TYPE_FRAMEWORK;
                    break;
                case 'K':
                    type = TYPE_SERVICE;
                    break;
                case 'N':
                    type = TYPE_ALGO;
                    break;
            }
        }
        return type;
    }

    public static final String FRAMEWORK_MODULE_ID = "F-----1";
    public static final String KERNEL_MODULE_ID = "K-----1";

    public static final String NATIVE_MODULE_ID = "N-----1";
    public static final String AI_ENGINE_PACKAGE = "com.vivo.aiengine";

    /**
     * Fixed record: version code "1", version name "1.0.0", no package name.
     */
    public static ModuleInfo createFrameworkModuleInfo() {
        return new ModuleInfo(FRAMEWORK_MODULE_ID, "1", "1.0.0", null,
                TYPE_FRAMEWORK);
    }

    public static String getModuleId(Context context) {
        return getModuleIdFromPackage(context, context.getPackageName());
    }

    /**
     * Returns null when packageName is null, the package is not found, or the id fails
     * TagUtil.isValidShortName. Invalid ids are logged, and a package with no meta-data also gives
     * null.
     */
    public static String getModuleIdFromPackage(Context context, String packageName) {
        String moduleId = null;
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    moduleId = appInfo.metaData.getString("com.vivo.vcode.moduleId");
                    if (!TagUtil.isValidShortName(moduleId)) {
                        LogUtil.logError(TAG, "invalid moduleId: " + moduleId);
                        return null;
                    }
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return moduleId;
    }

    private static String readModuleId(ApplicationInfo appInfo) {
        return getMetaString(appInfo, "com.vivo.vcode.moduleId", null);
    }

    /**
     * Returns defaultValue when appInfo is null, the key is empty, there is no meta-data, or
     * Bundle.getString finds no string for the key.
     */
    private static String getMetaString(ApplicationInfo appInfo, String key, String defaultValue) {
        String result = defaultValue;
        if (appInfo != null && !TextUtils.isEmpty(key)) {
            Bundle metaData = appInfo.metaData;
            if (metaData != null) {
                result = metaData.getString(key, defaultValue);
            }
        }
        return result;
    }

    /**
     * 把x.y.z形式的版本名换算为 (x << 16) + (y << 8) + z，z含+时去掉其最后1位字符
     *
     * @return 解析成功，返回换算值，否则返回默认值1。
     */
    private static long parseVersionCode(String versionName) {
        long versionCode = 1;
        if (TextUtils.isEmpty(versionName)) {
            return versionCode;
        }
        String[] split = versionName.split("\\.");
        if (split.length == 3) {
            int major = StringUtils.parseIntOrDefault(split[0], 0);
            int minor = StringUtils.parseIntOrDefault(split[1], 0);
            String temp = split[2];
            // 主要是为了去除带+的字符串对应的最后1位字符
            if (temp.contains("+")) {
                split[2] = temp.substring(0, temp.length() - 1);
            }
            int patch = StringUtils.parseIntOrDefault(split[2], 0);
            // For example, "4.14.3+" becomes "4.14.3", and (4<<16)+(14<<8)+3 = 262144+3584+3 =
            // 265731; a non-numeric part counts as 0.
            versionCode = ((long) major << 16) + ((long) minor << 8) + patch;
        }
        return versionCode;
    }

    /**
     * The kernel record keeps the raw version name and stores the packed number as its version
     * code. It is typed TYPE_SERVICE.
     */
    public static ModuleInfo createKernelModuleInfo() {
        String kernelVersion = readKernelVersion();
        long versionCode = parseVersionCode(kernelVersion);
        LogUtil.logInfoChunked(TAG, "kernel version = " + kernelVersion + ", " + versionCode);
        return new ModuleInfo(KERNEL_MODULE_ID, String.valueOf(versionCode),
                kernelVersion, null,
                TYPE_SERVICE);
    }

    public static ModuleInfo getModuleInfo(Context context) {
        return getModuleInfoFromPackage(context, context.getPackageName());
    }

    /**
     * netConnect meta-data, which defaults to true, selects TYPE_KERNEL, otherwise TYPE_NATIVE. A
     * valid id returns early, so "getModuleInfo end!" is logged only when the id is invalid. Null
     * is returned for a null packageName, a missing package or an invalid id.
     */
    public static ModuleInfo getModuleInfoFromPackage(Context context, String packageName) {
        LogUtil.logDebug(TAG, "getModuleInfo start!");
        ModuleInfo moduleInfo = null;
        if (packageName != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (packageInfo != null && packageInfo.applicationInfo != null) {
                    String moduleId = readModuleId(packageInfo.applicationInfo);
                    boolean isNetConnect = isNetConnect(packageInfo.applicationInfo);
                    LogUtil.logDebug(TAG, "moduleId " + moduleId + ", isNet " + isNetConnect);
                    if (TagUtil.isValidShortName(moduleId)) {
                        moduleInfo = new ModuleInfo(moduleId,
                                String.valueOf(packageInfo.versionCode),
                                packageInfo.versionName, packageName,
                                isNetConnect ? ModuleHelper.TYPE_KERNEL : ModuleHelper.TYPE_NATIVE);
                        return moduleInfo;
                    }
                    LogUtil.logDebug(TAG, "getModuleInfo end!");
                } else {
                    LogUtil.logInfoChunked(TAG, "package info is null!");
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.logInfoChunked(TAG, "error!!! " + e.getMessage());
            }
        }
        return moduleInfo;
    }

    private static boolean isNetConnect(ApplicationInfo appInfo) {
        // A missing key counts as connected; only the exact string "true" does, so "TRUE" or
        // "false" yields false.
        return "true".equals(getMetaString(appInfo, "com.vivo.vcode.netConnect", "true"));
    }

    /**
     * 按旧规则根据moduleId的首个字符判断模块类型；首字符无对应类型时，
     * 整个moduleId可解析为非0整数则视为TYPE_ALGO，否则记录错误并返回TYPE_NONE。
     */
    @Deprecated
    public static int typeOfModuleIdLegacy(String moduleId) {
        int type = TYPE_NONE;
        if (TagUtil.isValidShortName(moduleId)) {
            char first = moduleId.charAt(0);
            switch (first) {
                case 'K':
                    type = TYPE_KERNEL;
                    break;
                case 'N':
                    type = TYPE_NATIVE;
                    break;
                case 'S':
                    type = TYPE_SERVICE;
                    break;
                case 'F':
                    type = TYPE_FRAMEWORK;
                    break;
                case 'A':
                    type = TYPE_ALGO;
                    break;
                // A fully numeric id such as "12345" parses to a non-zero int and becomes
                // TYPE_ALGO, while "0" or a non-numeric id stays TYPE_NONE.
                default:
                    if (StringUtils.parseIntOrDefault(moduleId, 0) != 0) {
                        type = TYPE_ALGO;
                    }
                    break;
            }
        }
        if (type == TYPE_NONE) {
            LogUtil.logError(TAG, StringUtils.concatNonNull("invalid module id: ", moduleId));
        }
        return type;
    }

    private static String readKernelVersion() {
        final String DEFAULT = "1.0.0";
        String kernelVersion = DEFAULT;
        File file = new File("/proc/version");
        String line = FileUtils.readFileContent(file);
        // split with whitespace chars
        if (!TextUtils.isEmpty(line)) {
            // A line such as "Linux version 4.19.157-perf+ (...)" gives the third whitespace token
            // "4.19.157-perf+", which is cut at the first "-" to "4.19.157". An unreadable file or
            // fewer than three tokens keeps "1.0.0".
            String[] split = line.split("\\s");
            if (split.length >= 3) {
                kernelVersion = split[2];
                if (kernelVersion.contains("-")) {
                    split = kernelVersion.split("-");
                    kernelVersion = split[0];
                }
            }
        }
        return kernelVersion;
    }

    /**
     * Returns null when there is no PackageManager or no installed packages; otherwise it returns
     * a list, possibly empty.
     */
    public static List<ModuleInfo> getInstalledModules(Context context) {
        List<ModuleInfo> moduleInfos = null;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            if (packages != null && packages.size() != 0) {
                moduleInfos = new ArrayList<>();
                for (PackageInfo packageInfo : packages) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        String moduleId = readModuleId(appInfo);
                        String packageName = packageInfo.packageName;
                        String versionCode = String.valueOf(packageInfo.versionCode);
                        String versionName = packageInfo.versionName;
                        boolean netConnect = isNetConnect(packageInfo.applicationInfo);
                        // 判断moduleId是否合法
                        // 不采集有链接功能的
                        if (TagUtil.isValidShortName(moduleId)&& !netConnect) {
                            ModuleInfo moduleInfo = new ModuleInfo(moduleId, String.valueOf(versionCode),
                                    versionName, packageName,
                                    TYPE_NATIVE);
                            LogUtil.logDebug(TAG, "add module " + moduleInfo);
                            moduleInfos.add(moduleInfo);
                        }
                    }
                }
            }
        }
        return moduleInfos;
    }

    /**
     * Fixed record with NATIVE_MODULE_ID, typed TYPE_ALGO rather than TYPE_NATIVE.
     */
    public static ModuleInfo createNativeModuleInfo() {
        return new ModuleInfo(NATIVE_MODULE_ID, "1", "1.0.0", null, TYPE_ALGO);
    }

    @Deprecated
    public static String getModuleIdPrefix(String moduleId) {
        // A valid id yields its first character as a one-letter string; an invalid id logs an
        // error and yields "unknown".
        String prefix = "unknown";
        if (TagUtil.isValidShortName(moduleId)) {
            prefix = moduleId.substring(0, 1);
        } else {
            LogUtil.logError(TAG, StringUtils.concatNonNull("invalid module id: ", moduleId));
        }
        return prefix;
    }

}
