/*
 * Builds and sends the config request for one module through the HttpRequest base class.
 * getPostData calls doRequest to build a JSON body listing each module config to refresh, with the
 * time window and version held locally. createConfig points the request at ConfigManager's rule
 * URL with unencrypted, uncompressed JSON. createParser hands the response to ModuleConfigParser
 * for the same module id, and the result reaches the ResultCallback given to the constructor.
 */
package com.vivo.vcodeimpl.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.net.RequestConfigDto;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.request.HttpRequest;
import com.vivo.vcodeimpl.request.RequestConfig;
import com.vivo.vcodeimpl.request.ResponseParser;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ModuleConfigRequest extends HttpRequest<List<ModuleConfigInfo>> {
  private static final String TAG = TagUtil.getTag(ModuleConfigRequest.class);

  public ModuleConfigRequest(String moduleId, @NonNull ResultCallback<List<ModuleConfigInfo>> callback) {
    super(moduleId, callback);
  }

  /**
   * Returns null when the module is not registered, and getPostData then returns null as well.
   */
  private String doRequest() {
    ModuleInfo moduleInfo = ModuleIdManager.getModule(moduleId);
    LogUtil.logInfoChunked(TAG, "request config " + moduleInfo);
    String tempType = "A";
    List<ModuleConfigInfo> localConfigs = null;

    if (moduleInfo == null) {
      LogUtil.logError(TAG, "get post string error");
      return null;
    }
    String moduleId = moduleInfo.getModuleId();
    // Types 1 and 2 ask only for the module's own config under type letter A. Types 3, 4 and 5
    // collect the configs getConfigsByType returns, under F, N or K. Any other type keeps A with
    // no local configs.
    switch (moduleInfo.getType()) {
      case 1:
      case 2:
        //配置请求这两种情况属于特殊情况，获取该模块单个配置
        ModuleConfigInfo config = ConfigManager.getInstance().getModuleConfig(moduleId);

        if (config != null) {
          localConfigs = new ArrayList<>(1);
          localConfigs.add(config);
        }

        break;
      case 3:
        localConfigs = ConfigManager.getInstance().getConfigsByType(moduleId);
        tempType = "F";
        break;
      case 4:
        localConfigs = ConfigManager.getInstance().getConfigsByType(moduleId);
        tempType = "N";
        break;
      case 5:
        localConfigs = ConfigManager.getInstance().getConfigsByType(moduleId);
        tempType = "K";
        break;
      default:
        break;
    }

    RequestConfigDto dto = new RequestConfigDto();
    CommonParams.fillRequestConfig(dto);
    dto.setType(tempType);
    dto.setVs(moduleInfo.getVersionCode());

    LogUtil.logDebug(TAG, " local moduleConfigs = " + localConfigs);
    // Without local configs, only types 1 and 2 add an entry, carrying zero begin and end times
    // and the current version code as its name. Other types send the request without a module
    // list.
    if (localConfigs == null || localConfigs.size() == 0) {
      if (moduleInfo.getType() == 1 || moduleInfo.getType() == 2) {
        //本地无配置时，以零时间戳请求当前模块的配置
        ArrayList<RequestConfigDto.ModuleConfig> configList = new ArrayList(1);
        RequestConfigDto.ModuleConfig module = new RequestConfigDto.ModuleConfig();

        module.setBeginTime(0L);
        module.setEndTime(0L);
        module.setModuleId(moduleInfo.getModuleId());
        module.setName(moduleInfo.getVersionCode());
        configList.add(module);
        dto.setMdls(configList);
      }
    } else {
      List<RequestConfigDto.ModuleConfig> configList = new ArrayList<>();

      for (int i = 0; i < localConfigs.size(); i++) {
        ModuleConfigInfo localModuleConfig = localConfigs.get(i);

        RequestConfigDto.ModuleConfig module = new RequestConfigDto.ModuleConfig();
        // Each local config is compared with the requesting module's version code, even for the
        // grouped types. A mismatch resets both times to 0 and sends the current version. A match
        // sends lastUpdateTime as begin and lastCheckTime as end. For example, a config stored
        // under version 10 while the module is now 11 goes out with times 0 and 0 and name 11.
        if (!TextUtils.equals(moduleInfo.getVersionCode(), localModuleConfig.getModuleVersion())) {
          module.setBeginTime(0L);
          module.setEndTime(0L);
          module.setName(moduleInfo.getVersionCode());
        } else {
          module.setBeginTime(localModuleConfig.getLastUpdateTime());
          module.setEndTime(localModuleConfig.getLastCheckTime());
          module.setName(localModuleConfig.getModuleVersion());
        }

        module.setModuleId(localModuleConfig.getModuleId());
        configList.add(module);
      }
      dto.setMdls(configList);
    }

    String result = JsonUtils.toJson(dto);
    if (TestUtil.isLogSensitiveTestMode()) {
      LogUtil.logInfoChunked(TAG, "moduleId = " + moduleId + " requestParams = " + result);
    }
    return result;
  }

  @Override
  protected int getRequestType() {
    return 1;
  }

  @NonNull
  @Override
  protected RequestConfig createConfig() {
    // The content type declares UTF-8, matching the encoding getPostData uses for the body bytes.
    return new RequestConfig.Builder().setContentType("application/json;charset=utf-8").setUrl(ConfigManager.getRuleUrl()).setEncrypted(
        false).setCompressed(false).build();
  }

  @Override
  protected byte[] getPostData() throws UnsupportedEncodingException {
    // A null or empty body yields null rather than an empty byte array.
    String requestParams = doRequest();
    if (!TextUtils.isEmpty(requestParams)) {
      return requestParams.getBytes("UTF-8");
    }
    return null;
  }

  @NonNull
  @Override
  protected ResponseParser<List<ModuleConfigInfo>> createParser() {
    // moduleId is the base class field set through the constructor.
    return new ModuleConfigParser(moduleId);
  }
}
