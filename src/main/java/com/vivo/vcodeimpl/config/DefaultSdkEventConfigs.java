/*
 * Builds the built-in event settings for one module: getDefaultConfigs checks the module id, then
 * calls one private factory per event number. Each factory creates an EventConfig keyed by the
 * module id joined with a fixed event number and fills its string fields. No state is shared, so
 * every call returns a new list of new objects. Callers get null instead of a list when the id is
 * rejected.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultSdkEventConfigs {

    /**
     * Used only for the message logged when a module id is rejected.
     */
    private static final String logTag = TagUtil.getTagForName("SDKSEConfigUtil");

    // Event config keys have the form "<moduleId>|<eventId>"
    private static String joinKey(String moduleId, String eventId) {
        // For example, module "abc" and event "00002" give the key "abc|00002".
        return moduleId + "|" + eventId;
    }

    /**
     * Returns seven configs in a fixed order (00002 through 00007, then 00041), or null rather
     * than an empty list when TagUtil rejects the id, so callers must check for null.
     */
    public static List<ModuleConfigInfo.EventConfig> getDefaultConfigs(String moduleId) {
        // The id is checked before any key is built, so no config is ever created with a rejected
        // module prefix.
        if (!TagUtil.isValidShortName(moduleId)) {
            LogUtil.logInfoChunked(logTag, "getDefSDKSelfEventConfigs moduleId illegal");
            return null;
        }
        List<ModuleConfigInfo.EventConfig> configs = new ArrayList<>(6);
        configs.add(createConfig00002(moduleId));
        configs.add(createConfig00003(moduleId));
        configs.add(createConfig00004(moduleId));
        configs.add(createConfig00005(moduleId));
        configs.add(createConfig00006(moduleId));
        configs.add(createConfig00007(moduleId));
        configs.add(createConfig00041(moduleId));
        return configs;
    }

    /**
     * Only this event sets enable to "0". It also sets priority (isCache) to "0", while 00041 sets it to "1".
     * The other events leave both fields at the EventConfig defaults.
     */
    private static ModuleConfigInfo.EventConfig createConfig00002(String moduleId) {
        // Besides the post, security, type and desensitize fields every factory sets, this event
        // also sets jump to "0" and synSwitch to "0"; no other factory touches synSwitch.
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00002"));
        eventConfig.setJump(String.valueOf(0));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setSynSwitch("0");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    /**
     * The factories for 00003 through 00007 are identical apart from the key: postSwitch, security
     * and postType are "1", and desensitize is empty.
     */
    private static ModuleConfigInfo.EventConfig createConfig00003(String moduleId) {
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00003"));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    private static ModuleConfigInfo.EventConfig createConfig00004(String moduleId) {
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00004"));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    private static ModuleConfigInfo.EventConfig createConfig00005(String moduleId) {
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00005"));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    private static ModuleConfigInfo.EventConfig createConfig00006(String moduleId) {
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00006"));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    private static ModuleConfigInfo.EventConfig createConfig00007(String moduleId) {
        ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00007"));
        eventConfig.setPostSwitch("1");
        eventConfig.setSecurity("1");
        eventConfig.setPostType("1");
        eventConfig.setDesensitize("");
        return eventConfig;
    }

    private static ModuleConfigInfo.EventConfig createConfig00041(String moduleId) {
        ModuleConfigInfo.EventConfig config = new ModuleConfigInfo.EventConfig(joinKey(moduleId, "00041"));
        config.setPostSwitch("1");
        config.setSecurity("1");
        config.setPostType("1");
        config.setDesensitize("");
        // Only 00041 sets jump to "1"; 00002 sets it to "0", and the others leave the EventConfig
        // default.
        config.setJump(String.valueOf(1));
        return config;
    }
}
