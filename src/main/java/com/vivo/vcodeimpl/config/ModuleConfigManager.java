/*
 * Answers IModuleConfig queries by reading ConfigManager and ModuleIdManager: the permitted apps,
 * the event ids configured for a module, and whether a module's config changed recently or the
 * module is illegal. The static instance is whichever object was constructed last, and getInstance
 * returns null before any construction.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.config.IModuleConfig;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ModuleConfigManager implements IModuleConfig {
    private static final String TAG = TagUtil.getTagForName("ModuleConfigManager");

    private static ModuleConfigManager sInstance;

    public static ModuleConfigManager getInstance() {
        return sInstance;
    }

    public ModuleConfigManager() {
        sInstance = this;
    }

    @Override
    public List<String> getPermittedApps() {
        return ConfigManager.getInstance().getReportTags();
    }

    @Override
    public ArrayList<String> getPermittedEventIds(String moduleId) {
        ModuleConfigInfo moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
        LogUtil.logInfoChunked(TAG, "getPermittedEventIds moduleConfig = " + moduleConfig);
        if (null == moduleConfig) {
            LogUtil.logInfoChunked(TAG, "getPermittedEventIds moduleConfig is null");
            return null;
        }

        List<ModuleConfigInfo.EventConfig> eventConfigs = moduleConfig.getEventList();
        if (null == eventConfigs || eventConfigs.size() == 0) {
            LogUtil.logInfoChunked(TAG, "getPermittedEventIds eventConfigs is empty");
            return null;
        }

        ArrayList<String> eventIdList = new ArrayList<>(eventConfigs.size());
        for (ModuleConfigInfo.EventConfig eventConfig : eventConfigs) {
            if (null == eventConfig) {
                continue;
            }

            eventIdList.add(eventConfig.getEventId());
        }

        return eventIdList;
    }

    @Override
    public boolean hasUpdatedConfigOrIllegal(String moduleId) {
        // Module type 0 marks an illegal module
        if (ModuleIdManager.getModuleType(moduleId) == 0) {
            LogUtil.logError(TAG, "hasUpdatedConfigOrIllegal module illegal! " + moduleId);
            return true;
        }

        // For any module whose type is not 0, the answer depends only on ConfigManager's record of
        // a recent update.
        return ConfigManager.getInstance().isRecentlyUpdated(moduleId);
    }
}
