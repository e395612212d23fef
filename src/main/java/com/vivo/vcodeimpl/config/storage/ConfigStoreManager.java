/*
 * Routes config operations to a store chosen by the module's type from ModuleIdManager, creating
 * one store per type on first use and caching it. Each public method looks up the store first and
 * returns null, 0 or nothing when the type has none, so callers need no type checks. Each of types
 * 1 to 3 gets its own FnkConfigStore instance, cached under its type and named from that type's
 * prefix.
 */
package com.vivo.vcodeimpl.config.storage;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigStoreManager {
    private static final String TAG = TagUtil.getTagForName("ConfigSPManager");
    /**
     * Keyed by module type. A concurrent map lets several threads look up and fill it without
     * corrupting it.
     */
    private static Map<Integer, BaseConfigStore> stores = new ConcurrentHashMap<>();

    static public void recordUpdateTime(String moduleId) {
        BaseConfigStore sp = getStore(moduleId);
        if(sp == null) {
            return;
        }

        sp.recordUpdateTime(moduleId);
    }

    static public void save(String id, ModuleConfigInfo configInfo) {
        BaseConfigStore sp = getStore(id);
        if(sp == null) {
            return;
        }

        sp.save(id, configInfo);
    }

    static public long getUpdateTime(String moduleId) {
        BaseConfigStore sp = getStore(moduleId);
        if(sp == null) {
            return 0;
        }

        return sp.getUpdateTime(moduleId);
    }

    static public ModuleConfigInfo load(String moduleId) {
        BaseConfigStore sp = getStore(moduleId);
        if(sp == null) {
            return null;
        }

        return sp.load(moduleId);
    }

    /**
     * The id only selects the store. The result covers every config that store's loadAll finds,
     * not just this module.
     */
    static public List<ModuleConfigInfo> loadAll(String moduleId) {
        BaseConfigStore sp = getStore(moduleId);
        if(sp == null) {
            return null;
        }

        return sp.loadAll();
    }

    private static BaseConfigStore getStore(String moduleId) {
        int moduleIdType = ModuleIdManager.getModuleType(moduleId);
        // A cached store is reused, so each type's preferences file is normally opened once.
        BaseConfigStore configStore = stores.get(moduleIdType);
        if(configStore != null) {
            return configStore;
        }

        // The type's prefix becomes the store's config name. FnkConfigStore uses it in its file
        // name, log tag and update-time key.
        String configName = ModuleIdManager.getModuleIdPrefix(moduleIdType);

        // type 0 has no store; types 1 to 3 share the FNK store
        switch (moduleIdType) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                configStore = new FnkConfigStore(configName);
                break;
            case 4:
                configStore = new AppConfigStore(configName);
                break;
            case 5:
                configStore = new SdkConfigStore(configName);
                break;
        }

        // Type 0 and any type outside 1 to 5 leave configStore null. Such a type is not cached,
        // and the public methods return their empty result.
        if (configStore != null) {
            stores.put(moduleIdType, configStore);
        }

        return configStore;
    }

}
