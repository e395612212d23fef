/*
 * Keeps a static registry of ModuleInfo by module id, plus two ordered id lists that split the
 * three built-in ids from all others. init fills it with the process's own module from
 * ModuleHelper.getModuleInfo. When the package is com.vivo.aiengine and an own module exists, init
 * also adds the installed and built-in modules. In that package it also reads a compatibility
 * priority list from the logsystemids.json asset. getModuleType falls back from a stored type to
 * the id's first letter, the compatibility list and numeric ids, and getOrLoadModule builds
 * missing infos on demand in that package only.
 */
package com.vivo.vcodeimpl.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.module.ModuleHelper;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.bean.AppPriorityList;
import com.vivo.vcodeimpl.params.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleIdManager {

    private static final String TAG = TagUtil.getTagForName("ModuleIdManager");

    private static final Object lock = new Object();

    /**
     * Written outside lock by addModule, so it relies on ConcurrentHashMap for concurrent reads
     * and puts; a second addModule with the same id replaces the stored ModuleInfo.
     */
    private static Map<String, ModuleInfo> modulesById = new ConcurrentHashMap<>();

    /**
     * Ids not matched by isBuiltinModuleId, kept in first-added order under lock;
     * getDefaultModuleId falls back to its first entry.
     */
    private static List<String> otherModuleIds = new ArrayList<>(1);

    private static List<String> builtinModuleIds = new ArrayList<>(3);

    /**
     * Set only by loadSelfModule when ModuleHelper returns an info with a valid short id.
     * Otherwise it stays null, so getSelfModuleId returns null and loadAllModules skips the
     * installed and built-in modules.
     */
    private static ModuleInfo selfModule;

    /**
     * Filled from logsystemids.json in the aiengine package only; it stays null elsewhere or when
     * reading or parsing fails, and getCompatModuleType then yields 0.
     */
    private static AppPriorityList logSystemIds;


    /**
     * 根据模块类型获取内置模块信息
     */
    public static ModuleInfo getModuleByType(int type) {
        // Takes the ModuleInfo.getType numbering that getModuleType converts (3, 4, 5), not the
        // prefix codes getModuleType returns; the result is null until the matching built-in id
        // has been added to the map.
        switch (type) {
            case 3:
                return modulesById.get("F-----1");
            case 4:
                return modulesById.get("N-----1");
            case 5:
                return modulesById.get("K-----1");
            default:
                return null;
        }
    }

    public static ModuleInfo getModule(String moduleId) {
        if (moduleId == null) {
            return null;
        }
        return modulesById.get(moduleId);
    }


    public static void init() {
        loadAllModules();
        loadCompatModuleIds();
        LogUtil.logDebug(TAG, "ModuleIdManager init");
    }


    public static void addModule(ModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            return;
        }
        LogUtil.logDebug(TAG, " addModule " + moduleInfo);
        String moduleId = moduleInfo.getModuleId();
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logDebug(TAG, "add module, illegal moduleId " + moduleId);
            return;
        }
        // Holding lock makes each contains-then-add pair atomic, so concurrent adds of one id
        // still leave a single list entry.
        synchronized (lock) {
            if (isBuiltinModuleId(moduleId)) {
                if (!builtinModuleIds.contains(moduleId)) {
                    builtinModuleIds.add(moduleId);
                }
            } else {
                if (!otherModuleIds.contains(moduleId)) {
                    otherModuleIds.add(moduleId);
                }
            }
        }
        modulesById.put(moduleId, moduleInfo);
    }

    public static ModuleInfo getOrLoadModule(String moduleId) {
        // Lookup and load share one lock hold, so two threads missing the same id cannot both
        // build it; loadModuleInfo calls addModule, which takes lock again, and this works because
        // Java monitors are reentrant.
        synchronized (lock) {
            ModuleInfo moduleInfo = modulesById.get(moduleId);
            if (moduleInfo == null) {
                moduleInfo = loadModuleInfo(moduleId);
            }
            return moduleInfo;
        }
    }

    public static String getModuleIdPrefix(int userModuleType) {
        switch (userModuleType) {
            case 1:
                return "K";
            case 2:
                return "N";
            case 3:
                return "F";
            case 4:
                return "A";
            case 5:
                return "S";
            default:
                return "unknown";
        }
    }

    public static List<String> getOtherModuleIds() {
        synchronized (lock) {
            // Copied under lock, so callers get a read-only snapshot that later adds do not
            // change.
            return Collections.unmodifiableList(new ArrayList<>(otherModuleIds));
        }
    }

    public static String getSelfModuleId() {
        if (selfModule == null) {
            return null;
        }
        return selfModule.getModuleId();
    }

    public static boolean isBuiltinModuleId(String moduleId) {
        return "F-----1".equals(moduleId) ||
                "K-----1".equals(moduleId) ||
                "N-----1".equals(moduleId);
    }

    // 返回值与模块前缀对应: 1=K, 2=N, 3=F, 4=A, 5=S, 无效时为0
    public static int getModuleType(String moduleId) {
        ModuleInfo moduleInfo = getModule(moduleId);
        if (moduleInfo != null) {
            int type = moduleInfo.getType();
            // A stored type is converted first: ModuleInfo types 3, 4 and 5 become 3, 2 and 1, and
            // any other stored type falls through to the id-based checks.
            if (type == 3) {
                return 3;
            }
            if (type == 4) {
                return 2;
            }
            if (type == 5) {
                return 1;
            }
        }

        // Fallback order for an id with no usable stored type is the first letter, then the
        // compatibility list's priority, then a numeric id. For example, an id starting with S
        // returns 5 without reading the list. A non-zero numeric id such as 1234 returns 4 if it
        // passes the short-name check and its list priority is 0.
        if (TagUtil.isValidShortName(moduleId)) {
            char prefix = moduleId.charAt(0);
            if (prefix == 'A') {
                return 4;
            }
            if (prefix == 'F') {
                return 3;
            }
            if (prefix == 'K') {
                return 1;
            }
            if (prefix == 'N') {
                return 2;
            }
            if (prefix == 'S') {
                return 5;
            }
            int compatType = getCompatModuleType(moduleId);
            if (compatType != 0) {
                return compatType;
            }
            // 纯数字的moduleId按应用模块处理
            if (StringUtils.parseIntOrDefault(moduleId, 0) != 0) {
                return 4;
            }
        }

        LogUtil.logError(TAG, StringUtils.concatNonNull("invalid module id: ", moduleId));
        return 0;
    }

    public static String getDefaultModuleId() {
        if (selfModule != null) {
            return selfModule.getModuleId();
        }

        synchronized (lock) {
            if (otherModuleIds.size() > 0) {
                return otherModuleIds.get(0);
            }
            return null;
        }
    }


    private static ModuleInfo loadModuleInfo(String moduleId) {
        Context context = TrackerConfigImpl.getInstance().getContext();
        boolean isAie = "com.vivo.aiengine".equals(context.getPackageName());
        if (!isAie) {
            // 不允许加载其他模块的moduleInfo
            return null;
        }

        LogUtil.logError(TAG, "aie may init module config error! maybe manually add moduleInfo " +
                moduleId);
        ModuleInfo moduleInfo = null;
        // Switches on getModuleType's prefix codes, so 3, 2 and 1 build framework, native and
        // kernel infos, and A, S or 0 return null. The built info's id is replaced by the
        // requested one before it is registered.
        switch (getModuleType(moduleId)) {
            case 3:
                moduleInfo = ModuleHelper.createFrameworkModuleInfo();
                break;
            case 2:
                moduleInfo = ModuleHelper.createNativeModuleInfo();
                break;
            case 1:
                moduleInfo = ModuleHelper.createKernelModuleInfo();
                break;
            default:
                LogUtil.logError(TAG, "not support yet " + moduleId);
                break;

        }
        if (moduleInfo != null) {
            moduleInfo.setModuleId(moduleId);
            addModule(moduleInfo);
        }
        return moduleInfo;
    }

    public static List<String> getBuiltinModuleIds() {
        synchronized (lock) {
            // This is a read-only snapshot, like getOtherModuleIds.
            return Collections.unmodifiableList(new ArrayList<>(builtinModuleIds));
        }
    }

    private static int getCompatModuleType(String moduleId) {
        return (logSystemIds == null) ? 0 : logSystemIds.getPriority(moduleId);
    }



    private static void loadAllModules() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        // 加载自己的模块id
        loadSelfModule();

        // 只有aie进程加载已安装的模块信息
        boolean isAieProcess = "com.vivo.aiengine".equals(context.getPackageName());

        // Because loadSelfModule ran just above, this block only runs in the aiengine process with
        // a valid own module. The built-ins are added last, so if the installed list held the same
        // ids, the built-in infos replace those entries in the map.
        if (selfModule != null && isAieProcess) {
            List<ModuleInfo> installedModules = ModuleHelper.getInstalledModules(context);
            if (installedModules != null && installedModules.size() != 0) {
                for (ModuleInfo m: installedModules) {
                    if (m != null) {
                        LogUtil.logDebug(TAG, "moduleInfo = " + m);
                        addModule(m);
                    }
                }
            }

            // 添加内置module
            addModule(ModuleHelper.createFrameworkModuleInfo());
            addModule(ModuleHelper.createNativeModuleInfo());
            addModule(ModuleHelper.createKernelModuleInfo());
        }
    }

    private static String readAssetFile(String assetFile) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = TrackerConfigImpl.getInstance().getContext().getAssets().open(assetFile);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String readLine = null;
            // A newline is appended after every line and the last one is removed, so an asset with
            // lines a and b becomes a, newline, b. An empty asset yields an empty string, and an
            // IOException yields null.
            while ((readLine = bufferedReader.readLine()) != null) {
                builder.append(readLine).append("\n");
            }
            if (builder.length() != 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        } catch (IOException e) {
            LogUtil.logError(TAG, "load assets file error " + e);
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(bufferedReader);
        }
        return null;
    }

    private static void loadSelfModule() {
        LogUtil.logDebug(TAG, "loadSelfModuleId");
        Context context = TrackerConfigImpl.getInstance().getContext();
        ModuleInfo moduleInfo = ModuleHelper.getModuleInfo(context);
        LogUtil.logDebug(TAG, "moduleInfo = " + moduleInfo);
        if (moduleInfo != null && TagUtil.isValidShortName(moduleInfo.getModuleId())) {
            selfModule = moduleInfo;
            addModule(selfModule);
            LogUtil.logDebug(TAG, "load self module success! " + moduleInfo);
        } else {
            LogUtil.logInfoChunked(TAG, "has no module meta-data!!!");
        }
    }

    private static void loadCompatModuleIds() {
        String packageName = TrackerConfigImpl.getInstance().getContext().getPackageName();
        if (!"com.vivo.aiengine".equalsIgnoreCase(packageName)) {
            return;
        }

        String logSystemIdsJson = readAssetFile("logsystemids.json");
        if (TextUtils.isEmpty(logSystemIdsJson)) {
            return;
        }
        // If fromJson throws, the error is only logged and logSystemIds is not assigned, so
        // compatibility lookups keep returning 0 when it was never set.
        try {
            logSystemIds = JsonUtils.fromJson(logSystemIdsJson, AppPriorityList.class);
            LogUtil.logInfoChunked(TAG, "compat moduleIds = " + logSystemIds);
        } catch (Exception e) {
            LogUtil.logError(TAG, "parse compat modules id error " + e);
        }
    }
}
