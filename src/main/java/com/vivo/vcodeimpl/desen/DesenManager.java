/*
 * Desensitizes event parameters using the per-event config that ConfigManager provides. The public
 * deSensitization(SingleEvent) copies the params. For each "_s_" key with a non-empty value, it
 * parses the event's desensitize JSON into entities, applies them to a DesenText and writes back
 * the rendered string. Entities are sorted by descending priority, so higher-priority ones add
 * marks first. Because DesenText refuses overlapping marks, earlier entities win any contested
 * range. Parse or apply failures are logged and leave the value unchanged.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.log.SensitiveLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

@Keep
public class DesenManager {

    public static final String TAG = TagUtil.getTagForName("DesenManager");

    private DesenManager(){}

    /**
     * The config is parsed anew for each value, so the logged cost covers both parsing and
     * applying.
     */
    private String deSensitization(String content, String desenConfig) {
        LogUtil.logDebug(TAG, "deSensitization");
        long begin = System.currentTimeMillis();
        List<DesenEntity> entityList = parseEntitiesByConfig(desenConfig);
        String result = deSensitization(content, entityList);
        LogUtil.logInfoChunked(TAG, "desen cost time = " + (System.currentTimeMillis() - begin) + " ms");
        return result;
    }


    /**
     * Whitespace-only content passes the check below, but DesenText then throws; the catch returns
     * the original content in that case.
     */
    private String deSensitization(String content, List<DesenEntity> entityList) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (entityList == null || entityList.size() == 0) {
            return content;
        }
        try {
            DesenText desenText = new DesenText(content);
            // Order matters here: each entity runs against the marks already added by the entities
            // before it.
            for (DesenEntity entity : entityList) {
                entity.apply(desenText);
            }
            return desenText.render();
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "desen error", e);
        }
        return content;
    }


    /**
     * The config is a JSON object whose keys are entity names and whose values are strategy types,
     * for example {"phoneNum":"mask","email":"remove"}. An empty config or malformed JSON returns
     * null, which deSensitization treats as having no entities.
     */
    private List<DesenEntity> parseEntitiesByConfig(String config) {
        LogUtil.logDebug(TAG, "parseEntitiesByConfig");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject configJson = new JSONObject(config);
            List<DesenEntity> entityList = new ArrayList<>();
            Iterator<String> iterator = configJson.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    String strategy = configJson.optString(key);
                    // Keys the factory does not recognise come back as null and are left out of
                    // the list.
                    DesenEntity entity = DesenEntityFactory.getInstance().createEntity(key, strategy);
                    if (entity != null) {
                        entityList.add(entity);
                    }
                }
            }
            //按照优先级逆序排序
            Collections.sort(entityList, new Comparator<DesenEntity>() {
                @Override
                public int compare(DesenEntity entity1, DesenEntity entity2) {
                    // Null entities sort after non-null ones.
                    if (entity1 == null || entity2 == null) {
                        return entity1 != null ? -1 : 1;
                    }
                    // Higher priority comes first: priorities 5 and 2 give -1, so the entity with
                    // priority 5 is placed earlier.
                    return entity1.getPriority() > entity2.getPriority()? -1 : 1;
                }
            });
            return entityList;
        } catch (Exception e) {
            LogUtil.logErrorWithThrowable(TAG, "parseEntitiesByConfig error", e);
        }
        return null;
    }

    public static DesenManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Acts only when the event's config has a non-empty desensitize string; otherwise params stay
     * as they are. All changes are made on a copy that is installed with setParams, so this method
     * does not write to the original map.
     */
    public void deSensitization(SingleEvent singleEvent) {
        Map<String, String> params = singleEvent.getParams();
        if (params == null) {
            return;
        }
        ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(singleEvent.getModuleId(), singleEvent.getEventId());
        if (eventConfig != null && !TextUtils.isEmpty(eventConfig.getDesensitize())) {
            LogUtil.logDebug(TAG, "do desen");
            Map<String, String> result = new HashMap<>(params);
            Set<String> keySet = result.keySet();
            // Calling put for keys that are already present is not a structural change to a
            // HashMap, so iterating its key set stays valid.
            for (String key : keySet) {
                // only params whose key starts with "_s_" are desensitized
                if (key != null && key.startsWith("_s_")) {
                    String value = result.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        SensitiveLogUtil.logInfo(TAG, key + " , before desen = " + value);
                        // The config string is parsed again for every sensitive key.
                        value = DesenManager.getInstance().deSensitization(value, eventConfig.getDesensitize());
                        SensitiveLogUtil.logInfo(TAG, key + " , after desen = " + value);
                        result.put(key, value);
                    }
                }
            }
            singleEvent.setParams(result);
        }
    }

    private static class InstanceHolder {
        private static DesenManager instance = new DesenManager();
    }

}
