/*
 * Turns the config endpoint's JSON answer into a list of ModuleConfigInfo, one per usable entry in
 * the data array. Each entry states through pstatus and cstatus whether it carries module
 * settings, event settings, or both. Entries carrying only one part are completed from the config
 * ConfigManager already holds. A missing or empty data array reports quality code 3 for the
 * requesting module and yields null.
 */
package com.vivo.vcodeimpl.config;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.request.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleConfigParser implements ResponseParser {
  private static final String TAG = TagUtil.getTag(ModuleConfigParser.class);
  /**
   * The requesting module's id, used only for the quality report when the answer is empty.
   */
  private String moduleId;

  public ModuleConfigParser(String moduleId) {
    this.moduleId = moduleId;
  }

  @Override
  public Object parse(@NonNull JSONObject result) {
    return parseConfigList(result);
  }

  public List<ModuleConfigInfo> parseConfigList(@NonNull JSONObject result) {
    if (TestUtil.isLogSensitiveTestMode()) {
      LogUtil.logInfoChunked(TAG, "config response = " + result.toString());
    }
    JSONArray moduleArray = result.optJSONArray("data");
    if (moduleArray == null || moduleArray.length() == 0) {
      QualityManager.getInstance().onConfigFinish(moduleId, 3);
      return null;
    }

    List<ModuleConfigInfo> moduleConfigInfoList = new ArrayList<>();
    for (int index = 0; index < moduleArray.length(); index++) {
      JSONObject object = moduleArray.optJSONObject(index);
      if (object == null) {
        continue;
      }
      String physicsStatus = object.optString("pstatus");
      String configureStatus = object.optString("cstatus");
      // Only the exact string "1" counts. A missing key reads as an empty string and counts as
      // absent.
      boolean hasPhysicsConfig = "1".equals(physicsStatus);
      boolean hasConfigureConfig = "1".equals(configureStatus);
      if (!hasPhysicsConfig && !hasConfigureConfig) {
        continue;
      }

      // Parsed with decryptName false, so parameter names are kept exactly as received.
      ModuleConfigInfo moduleConfigInfo = ConfigUtils.parseModuleConfig(object, false);
      if (moduleConfigInfo == null) {
        continue;
      }

      // With no local config for this id, a partial entry is kept as parsed, and its missing half
      // stays at the parsed defaults.
      if (!hasPhysicsConfig || !hasConfigureConfig) {
        ModuleConfigInfo localConfigInfo = ConfigManager.getInstance().getModuleConfig(moduleConfigInfo.getModuleId());
        if (localConfigInfo != null) {
          if (hasPhysicsConfig) {
            //只更新模块配置，沿用本地事件配置
            LogUtil.logDebug(TAG, "update module config " + localConfigInfo.getModuleId());
            moduleConfigInfo.setEvents(localConfigInfo.getEventList());
            // Here forbidden follows only a null local list, so an empty local list leaves the
            // module allowed, unlike the empty-list rule in parseModuleConfig.
            moduleConfigInfo.setForbidden(localConfigInfo.getEventList() == null);
          } else {
            //只更新事件配置，沿用本地模块配置
            LogUtil.logDebug(TAG, "update events config " + localConfigInfo.getModuleId());
            moduleConfigInfo.setSettings(localConfigInfo.getSettings());
          }
        }
      }

      moduleConfigInfoList.add(moduleConfigInfo);
    }

    return moduleConfigInfoList;
  }

}
