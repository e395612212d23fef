/*
 * Keeps a process-wide map from module id to that module's offline event ids and writes it as a
 * JSON array to a fixed config file, but only when EventDispatcher2 reports isAiEngine.
 * refreshModules rebuilds the whole map from ConfigManager's module configs, while addModule puts
 * in a single module. Both then pass an unmodifiable snapshot to saveConfig. The static entries
 * map is guarded by locking on itself, and saveConfig locks the instance, so addModule holds the
 * map lock while the write runs.
 */
package com.vivo.vcodeimpl.config;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.google.gson.Gson;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.file.IoUtils;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dispatch.EventDispatcher2;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.log.SensitiveLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ConfigWriter {
    private static final String TAG = TagUtil.getTag(ConfigWriter.class);
    /**
     * Module id to entry; every read and write takes this map's monitor, since ArrayMap does no
     * locking of its own.
     */
    private static final Map<String, ModuleEventEntry> entries = new ArrayMap<>();

    private ConfigWriter() {
    }

    /**
     * Leaves the file writable and executable by the owner only and readable by everyone; does
     * nothing if the file is missing.
     */
    private void restrictFilePermissions(File file) {
        if (file.exists()) {
            file.setWritable(true, true);
            file.setReadable(true, false);
            file.setExecutable(true, true);
        }
    }

    /**
     * Same as restrictFilePermissions except that execute is granted to everyone, which on a
     * directory lets other users enter it.
     */
    private void makeFileWorldAccessible(File file) {
        if (file.exists()) {
            file.setWritable(true, true);
            file.setReadable(true, false);
            file.setExecutable(true, false);
        }
    }

    /**
     * Copies the values under the map lock, so the list saveConfig serializes does not change with
     * later map updates.
     */
    private List<ModuleEventEntry> snapshotEntries() {
        synchronized (entries) {
            return Collections.unmodifiableList(new ArrayList<>(entries.values()));
        }
    }

    public void refreshModules() {
        if (!EventDispatcher2.getInstance().isAiEngine()) {
            return;
        }

        List<ModuleConfigInfo> moduleConfigList = ConfigManager.getInstance().getModuleConfigs();
        // An empty config list leaves the current entries and the file untouched rather than
        // clearing them.
        if (moduleConfigList.size() == 0) {
            return;
        }

        // Built apart and swapped in under the lock at the end, so no reader holding the lock sees
        // a half-filled map.
        Map<String, ModuleEventEntry> newEntries = new ArrayMap<>(moduleConfigList.size());
        for (ModuleConfigInfo moduleConfig : moduleConfigList) {
            if (null == moduleConfig) {
                continue;
            }

            if (ModuleIdManager.isBuiltinModuleId(moduleConfig.getModuleId())) {
                continue;
            }

            ModuleInfo moduleInfo = ModuleIdManager.getModule(moduleConfig.getModuleId());
            if (null == moduleInfo) {
                continue;
            }

            // Only module types 2 to 5 are written to the config file
            int moduleType = moduleInfo.getType();
            if (moduleType != 2
                    && moduleType != 3
                    && moduleType != 4
                    && moduleType != 5) {
                continue;
            }


            ModuleEventEntry entry = new ModuleEventEntry(moduleConfig);
            newEntries.put(moduleConfig.getModuleId(), entry);
        }

        synchronized (entries) {
            entries.clear();
            entries.putAll(newEntries);
        }

        // toFile is true here, so the file is written only when it does not exist yet.
        saveConfig(snapshotEntries(), true);
    }

    /**
     * When forceIfNoExist is true the module is only added if it is not present yet.
     */
    public void addModule(@NonNull ModuleConfigInfo module, boolean forceIfNoExist) {
        if (!EventDispatcher2.getInstance().isAiEngine()) {
            return;
        }

        String moduleId = module.getModuleId();
        synchronized (entries) {
            ModuleEventEntry entry = new ModuleEventEntry(module);
            // Without the flag the entry replaces any existing one and is written even if the file
            // already exists.
            if (!forceIfNoExist) {
                entries.put(moduleId, entry);
                saveConfig(snapshotEntries(), false);
                return;
            }

            // With the flag an existing entry is kept and nothing is saved; a new entry is written
            // only if the file is still missing.
            if (null == entries.get(moduleId)) {
                entries.put(moduleId, entry);
                saveConfig(snapshotEntries(), true);
            }
        }

    }

    /**
     * Returns early on an empty list, and when toFile is true and the file already exists;
     * otherwise it creates the folder and file if needed and overwrites the file with the list as
     * JSON. I/O errors are logged, not thrown.
     */
    private synchronized void saveConfig(@NonNull List<ModuleEventEntry> dataList, boolean toFile) {
        if (dataList.isEmpty()) {
            return;
        }

        String configDir = "/data/bbkcore/vcode/ctrl/";
        String configFilePath = configDir + "config.json";
        File fnkConfigFile = new File(configFilePath);

        if (fnkConfigFile.exists() && toFile) {
            return;
        }

        FileOutputStream fout = null;
        try {
            final File folder = new File(configDir);
            if (!folder.exists()) {
                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                folder.mkdir();
                makeFileWorldAccessible(folder);
            }

            if (!fnkConfigFile.exists()) {
                fnkConfigFile.createNewFile();
                restrictFilePermissions(fnkConfigFile);
            }

            String jsonStr = new Gson().toJson(dataList);

            SensitiveLogUtil.logInfo(TAG, "update fnk config = " + jsonStr);
            if (jsonStr != null) {
                // Opening the stream truncates the file, so the write replaces all previous
                // content; getBytes uses the platform default charset.
                fout = new FileOutputStream(fnkConfigFile);
                fout.write(jsonStr.getBytes());
                fout.flush();
            }
        } catch (IOException e) {
            LogUtil.logError(TAG, "write config data failed." + e);
        } finally {
            IoUtils.closeQuietly(fout);
        }
    }

    /**
     * The holder class is initialized on the first call, which creates the single instance once.
     */
    public static ConfigWriter getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final ConfigWriter INSTANCE = new ConfigWriter();
    }
}
