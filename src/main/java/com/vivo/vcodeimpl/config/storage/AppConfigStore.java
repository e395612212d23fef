/*
 * Stores the configs of type-4 modules in the "AppConfigs" preferences file and relies on
 * BaseConfigStore to load, save and time-stamp single entries. Bulk loading walks the module ids
 * known to ModuleIdManager instead of the file's keys. It keeps only the type-4 ids whose entry
 * loads.
 */
package com.vivo.vcodeimpl.config.storage;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;

import java.util.ArrayList;
import java.util.List;

public class AppConfigStore extends BaseConfigStore {
    private static final String TAG = TagUtil.getTag(AppConfigStore.class);

    public AppConfigStore(String configName) {
        super(configName);
    }

    @Override
    public List<ModuleConfigInfo> loadAll() {
        // Returns null, not an empty list, when no module ids are known. Once ids exist, the
        // result is a list, which may be empty if no id is type 4 or none loads.
        List<String> moduleIds = ModuleIdManager.getOtherModuleIds();
        if(moduleIds == null || moduleIds.size() == 0) {
            return null;
        }

        List<ModuleConfigInfo> configInfos = new ArrayList<ModuleConfigInfo>(moduleIds.size());

        for(String moduleId : moduleIds) {
            // module type 4 is handled by this store
            if(ModuleIdManager.getModuleType(moduleId) == 4) {
                ModuleConfigInfo configInfo = load(moduleId);
                if(configInfo != null) {
                    configInfos.add(configInfo);
                }
            }
        }
        return configInfos;
    }

    @Override
    protected String getPrefsName() {
        return "AppConfigs";
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
