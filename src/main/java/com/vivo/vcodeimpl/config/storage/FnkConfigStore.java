/*
 * Keeps the configs for module types 1 to 3 in a preferences file named after the config name. It
 * enumerates all configs by scanning the file's own keys rather than a list of module ids. The
 * whole store shares a single update time.
 */
package com.vivo.vcodeimpl.config.storage;

import android.text.TextUtils;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FnkConfigStore extends BaseConfigStore {
    private static final String TAG = TagUtil.getTagForName("FNKConfigSP");

    public FnkConfigStore(String configName) {
        super(configName);
    }

    @Override
    public List<ModuleConfigInfo> loadAll() {
        Map<String, ?> prefsMap = prefs.getAll();
        if (prefsMap == null) {
            return null;
        }
        List<ModuleConfigInfo> configInfoList = new ArrayList<>();
        // Skips empty keys, update-time keys and names that TagUtil rejects as short names. Every
        // other key goes through load, which also drops builtin ids and bad entries.
        for (String moduldId : (Set<String>) prefsMap.keySet()) {
            if(TextUtils.isEmpty(moduldId)) {
                continue;
            }
            if (moduldId.startsWith("updateTime_")) {
                continue;
            }

            if(!TagUtil.isValidShortName(moduldId)) {
                continue;
            }
            ModuleConfigInfo configInfo = load(moduldId);
            if (configInfo != null) {
                configInfoList.add(configInfo);
            }
        }
        return configInfoList;
    }

    @Override
    protected String getPrefsName() {
        return "FNKConfigs-" + configName;
    }

    @Override
    protected String getTag() {
        return TAG + "-" + configName;
    }

    @Override
    protected String getUpdateTimeKey(String moduleId) {
        // Ignores moduleId, so every module in this store reads and writes the same
        // "updateTime_<configName>" key. Recording a time for one module changes the time seen for
        // all of them.
        return "updateTime" + "_" + configName;
    }

}
