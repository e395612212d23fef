/*
 * Fetches a module's remote configuration and applies the outcome. requestConfig builds a
 * ModuleConfigRequest whose callback runs when the HTTP layer finishes. On failure, the callback
 * raises the module's retry count in ConfigManager and reports a quality result code chosen from
 * the error code. On success, it reports code 0 and saves each returned config under its own
 * module id, first registering any module id that is not yet known.
 */
package com.vivo.vcodeimpl.config;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dispatch.EventDispatcher2;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.util.List;

class ConfigRequester {
  private static final String TAG = TagUtil.getTagForName("ConfigRequest");

  /**
   * The moduleId captured here is the requesting module's id. Returned configs may carry other
   * module ids, and only those other ids are candidates for registration below.
   */
  static void requestConfig(final ModuleInfo moduleInfo) {
    final String moduleId = moduleInfo.getModuleId();
    ModuleConfigRequest request = new ModuleConfigRequest(moduleId, new ResultCallback<List<ModuleConfigInfo>>() {
      @Override
      public void onError(int code, String msg) {
        LogUtil.logWarning(TAG, "get config fail " + code + ", " + msg);
        ConfigManager.getInstance().incrementRetryCount(moduleId);
        // Any code without its own case, including negative codes, falls to the default branch, so
        // each error reports exactly one quality result.
        switch (code) {
          case 1:
            QualityManager.getInstance().onConfigFinish(moduleId, 5);
            break;
          case 400:
            QualityManager.getInstance().onConfigFinish(moduleId, 2);
            break;
          case 500:
            QualityManager.getInstance().onConfigFinish(moduleId, 1);
            break;
          case 501:
            QualityManager.getInstance().onConfigFinish(moduleId, 7);
            break;
          default:
            QualityManager.getInstance().onConfigFinish(moduleId, 6);
            break;
        }
      }

      @Override
      public void onSuccess(List<ModuleConfigInfo> moduleConfigInfoList) {
        LogUtil.logInfoChunked(TAG, "get config success.");
        QualityManager.getInstance().onConfigFinish(moduleId, 0);
        // An empty or null list still leads to a save, with a null config under the requesting
        // module's id.
        if (moduleConfigInfoList == null || moduleConfigInfoList.size() == 0) {
          LogUtil.logInfoChunked(TAG, "config not update!");
          ConfigManager.getInstance().saveConfig(moduleId, (ModuleConfigInfo) null);
          return;
        }

        List<String> moduleIds = ModuleIdManager.getOtherModuleIds();

        for (ModuleConfigInfo moduleConfigInfo : moduleConfigInfoList) {
          if (moduleConfigInfo != null) {
            // Each returned config is stamped with the requesting module's version code, so a
            // config fetched for another module id records the caller's version.
            moduleConfigInfo.setModuleVersion(moduleInfo.getVersionCode());

            // An unknown id is registered by copying version, package and type from the module
            // that getModuleByType returns for the requester's type. If that lookup returns null,
            // the id is not registered, but its config is still saved.
            if (!moduleIds.contains(moduleConfigInfo.getModuleId())) {
              ModuleInfo sampleModuleInfo = ModuleIdManager.getModuleByType(moduleInfo.getType());
              if (sampleModuleInfo != null) {
                ModuleIdManager.addModule(
                    new ModuleInfo(moduleConfigInfo.getModuleId(), sampleModuleInfo.getVersionCode(),
                        sampleModuleInfo.getVersionName(), sampleModuleInfo.getPkgName(),
                        sampleModuleInfo.getType()));
                EventDispatcher2.getInstance().initDb(moduleConfigInfo.getModuleId());
              }
            }
            ConfigManager.getInstance().saveConfig(moduleConfigInfo.getModuleId(), moduleConfigInfo);
          }
        }
      }
    });
    request.execute();
  }
}
