/*
 * Converts module configuration between org.json objects and ModuleConfigInfo, and answers
 * reporting questions from the configs ConfigManager holds. On the reading side, parseModuleConfig
 * fills the header fields and hands the module block to parseModuleInfo and each event to
 * parseEventConfig, which uses parseEventParam for parameters. On the writing side,
 * moduleConfigToJson mirrors this through moduleInfoToJson, eventConfigToJson and eventParamToJson
 * with the same keys. Parameter names are encrypted on the way out but decrypted on the way in
 * only when the caller passes true, so the two directions must be used as a pair. The remaining
 * methods look up ConfigManager's current config by module id and fall back to fixed values when
 * none is loaded.
 */
package com.vivo.vcodeimpl.config;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.log.SensitiveLogger;
import com.vivo.vcodeimpl.security.SecUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtils {
  private static final String TAG = TagUtil.getTagForName("ConfigUtils");

  /**
   * Copies only the keys present in the module block onto a fresh ControlSettings, so absent keys
   * keep the defaults ControlSettings starts with. Numeric keys use -1 as the absent marker, which
   * means a value of exactly -1 is ignored as well. String keys are ignored when empty.
   */
  public static ModuleConfigInfo.ControlSettings parseModuleInfo(JSONObject moduleInfo) {
    ModuleConfigInfo.ControlSettings controlSettings = new ModuleConfigInfo.ControlSettings();
    String singleDelayUrl = moduleInfo.optString("singleDelayUrl");
    // The four upload URLs are applied only when the device is not overseas. On overseas devices
    // they are read or skipped but never set, leaving the ControlSettings defaults in place.
    if (!DeviceInfo.isOverseas()) {
      if (!TextUtils.isEmpty(singleDelayUrl)) {
        controlSettings.setSingleDelayUrl(singleDelayUrl);
      }
      String singleRealUrl = moduleInfo.optString("singleRealUrl");
      if (!TextUtils.isEmpty(singleRealUrl)) {
        controlSettings.setSingleRealUrl(singleRealUrl);
      }
      String pathDelayUrl = moduleInfo.optString("pathDelayUrl");
      if (!TextUtils.isEmpty(pathDelayUrl)) {
        controlSettings.setPathDelayUrl(pathDelayUrl);
      }
      String pathRealUrl = moduleInfo.optString("pathRealUrl");
      if (!TextUtils.isEmpty(pathRealUrl)) {
        controlSettings.setPathRealUrl(pathRealUrl);
      }
    }
    int postDelay = moduleInfo.optInt("postDelay", -1);
    if(postDelay != -1){
      controlSettings.setPostDelay(postDelay);
    }

    int pcq = moduleInfo.optInt("pcq", -1);
    if(pcq != -1){
      controlSettings.setPcq(pcq);
    }

    int lcq = moduleInfo.optInt("lcq", -1);
    if(lcq != -1){
      controlSettings.setLcq(lcq);
    }

    long wifiMax = moduleInfo.optLong("wifiMax", -1);
    if(wifiMax != -1){
      controlSettings.setWifiMax(wifiMax);
    }

    long mobileMax = moduleInfo.optLong("mobileMax", -1);
    if(mobileMax != -1){
      controlSettings.setMobileMax(mobileMax);
    }

    String uploadImei = moduleInfo.optString("uploadImei");
    if(!TextUtils.isEmpty(uploadImei)){
      controlSettings.setUploadImei(uploadImei);
    }

    int frq = moduleInfo.optInt("frq", -1);
    if(frq != -1){
      controlSettings.setFrq(frq);
    }

    int retry = moduleInfo.optInt("retry", -1);
    if(retry != -1){
      controlSettings.setRetry(retry);
    }
    int wifiMaxF = moduleInfo.optInt("wifiMaxF", -1);
    if(wifiMaxF != -1){
      controlSettings.setWifiMaxF(wifiMaxF);
    }

    int mobileMaxF = moduleInfo.optInt("mobileMaxF", -1);
    if(mobileMaxF != -1){
      controlSettings.setMobileMaxF(mobileMaxF);
    }

    //只接受(0, 720]范围内的周期
    int period = moduleInfo.optInt("period", -1);
    // For example, 24 is kept, while 0, -5 or 721 are dropped and the existing period stays.
    if(period>0&&period<=24*30){
      controlSettings.setPeriod(period);
    }

    String packageName = moduleInfo.optString("packageName");
    if(!TextUtils.isEmpty(packageName)){
      controlSettings.setPackageName(packageName);
    }

    String sign = moduleInfo.optString("sign");
    if(!TextUtils.isEmpty(sign)){
      controlSettings.setSign(sign);
    }

    // Each element is coerced with optString, so a non-string entry becomes its string form, and
    // the list keeps the array's length and order.
    JSONArray args = moduleInfo.optJSONArray("args");
    if(args != null){
      ArrayList<String> whitelist = new ArrayList<>();
      for(int i=0; i<args.length(); i++){
        String arg = args.optString(i);
        whitelist.add(arg);
      }
      controlSettings.setWhitelist(whitelist);
    }
    return controlSettings;
  }


  /**
   * Reads one parameter. When isFullConfig is true, the name is expected in the form
   * eventParamToJson writes, and a failed decryption disables the whole parent event, not just
   * this parameter.
   */
  private static ModuleConfigInfo.EventParam parseEventParam(JSONObject eventParam, boolean isFullConfig, ModuleConfigInfo.EventConfig parent) {
    ModuleConfigInfo.EventParam param = new ModuleConfigInfo.EventParam();
    String name;
    name = eventParam.optString("name");
    if (!TextUtils.isEmpty(name)) {
      if (isFullConfig) {
        if(name.contains("::")){
          //兼容处理，对于没有加密的由::标识的字段，解析后去除标识
          name = name.replace("::","");
        }else{
          name = SecUtils.decryptData(name);
          // name is null here, so the isEmpty check below leaves the parameter unnamed, but it is
          // still returned and added to the event.
          if (name == null) {
            //字段解密失败
            parent.setEnabled(false);
          }
        }
      }
      if (!TextUtils.isEmpty(name)) {
        param.setName(name);
      }
    }
    // The value key is ds in both directions, matching eventParamToJson.
    String value = eventParam.optString("ds");
    if(!TextUtils.isEmpty(value)){
      param.setValue(value);
    }
    return param;
  }

  /**
   * @param json 模块配置Json
   * @param decryptName 是否解密参数名
   */
  public static ModuleConfigInfo parseModuleConfig(JSONObject json, boolean decryptName) {
    // Returns null only for a null object or an empty mid, and ModuleConfigParser skips such
    // entries. Any other input yields a config, even when every other key is absent.
    if (json == null) {
      return null;
    }
    String moduleId = json.optString("mid");
    if (TextUtils.isEmpty(moduleId)) {
      return null;
    }

    ModuleConfigInfo config = new ModuleConfigInfo(moduleId);
    // ptime becomes lastCheckTime and ctime becomes lastUpdateTime. ModuleConfigRequest later
    // sends these back as the end time and begin time of an incremental request.
    long pTime = json.optLong("ptime", -1);
    if (pTime != -1) {
      config.setLastCheckTime(pTime);
    }
    long cTime = json.optLong("ctime", -1);
    if (cTime != -1) {
      config.setLastUpdateTime(cTime);
    }

    String mvs = json.optString("mvs");
    if(!TextUtils.isEmpty(mvs)){
      config.setModuleVersion(mvs);
    }
    //模块配置
    JSONObject moduleInfo = json.optJSONObject("module");
    if(moduleInfo != null){
      config.setSettings(parseModuleInfo(moduleInfo));
    }

    List<String> eventIdList = new ArrayList<>();

    //事件配置
    JSONArray eventsArray = json.optJSONArray("events");
    List<ModuleConfigInfo.EventConfig> eventList = new ArrayList<>();
    // Default SDK events are merged only when the response lists at least one event. A default is
    // added only if its id is not already present, so the server's entry wins on duplicate ids.
    if(eventsArray != null && eventsArray.length()!=0){
      for(int i=0; i<eventsArray.length(); i++){
        JSONObject event = eventsArray.optJSONObject(i);
        if(event != null){
          ModuleConfigInfo.EventConfig eventConfig = parseEventConfig(event, decryptName);
          if(eventConfig != null){
            eventIdList.add(eventConfig.getEventId());
            eventList.add(eventConfig);
          }
        }
      }
      List<ModuleConfigInfo.EventConfig> defaultEvents = DefaultSdkEventConfigs.getDefaultConfigs(config.getModuleId());
      if(defaultEvents != null){
        for(ModuleConfigInfo.EventConfig defaultEvent: defaultEvents){
          if(!eventIdList.contains(defaultEvent.getEventId())){
            eventList.add(defaultEvent);
          }
        }
      }
    }
    config.setEvents(eventList);
    // An empty event list marks the module forbidden, which canReportModule then refuses. This
    // happens whether the events key was missing, empty, or held only unusable entries.
    if(eventList.size() == 0){
      config.setForbidden(true);
    }else{
      config.setForbidden(false);
    }
    return config;
  }

  /**
   * 从config取出对应事件的security值
   * @param eventId 事件id
   * @return 结果, 事件不存在时为"1"
   */
  public static String getEventStatus(String moduleId, String eventId){
    ModuleConfigInfo.EventConfig configItem = ConfigManager.getInstance().getConfigItem(moduleId, eventId);
    if(configItem != null){
      return configItem.getSecurity();
    }
    return "1";
  }

  /**
   * Uses the same keys parseEventConfig reads, so the output can be parsed back. A JSONException
   * is logged, and the partly filled object is still returned.
   */
  public static JSONObject eventConfigToJson(ModuleConfigInfo.EventConfig eventConfig) {
    JSONObject json = new JSONObject();
    try {
      json.put("eventId", eventConfig.getEventId());
      json.put("postType", eventConfig.getPostType());
      json.put("jump", eventConfig.getJump());
      json.put("ground", eventConfig.getGround());
      json.put("security", eventConfig.getSecurity());
      json.put("synSwitch", eventConfig.getSynSwitch());
      json.put("postSwitch", eventConfig.getPostSwitch());
      json.put("netType", eventConfig.getNetType());
      json.put("desensitize", eventConfig.getDesensitize());
      json.put("type", eventConfig.getType());
      json.put("randomDelay", eventConfig.getRandomDelay());
      JSONArray params = new JSONArray();
      List<ModuleConfigInfo.EventParam> paramList = eventConfig.getParams();
      if(paramList!=null&&paramList.size()!=0){
        for(ModuleConfigInfo.EventParam eventParam : paramList){
          JSONObject paramJson = eventParamToJson(eventParam);
          params.put(paramJson);
        }
      }
      json.put("params", params);
      JSONArray mobileList = new JSONArray();
      List<String> data = eventConfig.getTags();
      if(data!=null){
        mobileList = new JSONArray();
        for(String s : data){
          mobileList.put(s);
        }
      }
      json.put("mobileStatusList", mobileList);
    } catch (JSONException e) {
      LogUtil.logErrorWithThrowable(TAG, "config2Json put json error ", e);
    }
    return json;
  }

  /**
   * Uses the keys parseModuleInfo reads. On re-parsing, the URLs are dropped again on overseas
   * devices, and any period outside (0, 720] is dropped as well.
   */
  public static JSONObject moduleInfoToJson(ModuleConfigInfo.ControlSettings controlSettings) {
    JSONObject json = new JSONObject();
    try {
      json.put("singleDelayUrl", controlSettings.getSingleDelayUrl());
      json.put("singleRealUrl", controlSettings.getSingleRealUrl());
      json.put("pathDelayUrl", controlSettings.getPathDelayUrl());
      json.put("pathRealUrl", controlSettings.getPathRealUrl());
      json.put("postDelay", controlSettings.getPostDelay());
      json.put("pcq", controlSettings.getPcq());
      json.put("lcq", controlSettings.getLcq());
      json.put("wifiMax", controlSettings.getWifiMax());
      json.put("mobileMax", controlSettings.getMobileMax());
      json.put("uploadImei", controlSettings.getUploadImei());
      json.put("period", controlSettings.getPeriod());
      json.put("frq", controlSettings.getFrq());
      json.put("retry", controlSettings.getRetry());
      json.put("wifiMaxF",controlSettings.getWifiMaxF());
      json.put("mobileMaxF",controlSettings.getMobileMaxF());
      json.put("packageName", controlSettings.getPackageName());
      json.put("sign", controlSettings.getSign());

      JSONArray data = null;
      List<String> whitelist = controlSettings.getWhitelist();
      if(whitelist != null){
        data = new JSONArray();
        for(String s : whitelist){
          data.put(s);
        }
      }
      // With a null whitelist this puts null, which org.json treats as removing the key.
      // parseModuleInfo then sees no args and leaves the whitelist unset.
      json.put("args", data);
    } catch (JSONException e) {
      LogUtil.logErrorWithThrowable(TAG, "config2Json put json error ", e);
    }
    return json;
  }

  /**
   * Encrypts a non-empty name. If encryption returns null, the plain name is written with a
   * trailing :: marker, which parseEventParam strips when reading with isFullConfig set. An empty
   * name or value is left out.
   */
  private static JSONObject eventParamToJson(ModuleConfigInfo.EventParam eventParam){
    JSONObject json = new JSONObject();
    try {
      String name = eventParam.getName();
      if(!TextUtils.isEmpty(name)){
        name = SecUtils.encryptData(name);
        if(name != null){
          json.put("name", name);
        }else{
          json.put("name", eventParam.getName()+"::");
        }
      }
      String data = eventParam.getValue();
      if(!TextUtils.isEmpty(data)){
        json.put("ds",data);
      }
    } catch (JSONException e) {
      LogUtil.logErrorWithThrowable(TAG, "eventParam2Json error ", e);
    }
    return json;
  }

  public static boolean isTrackerEnabled() {
    if (!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      LogUtil.logInfoChunked(TAG, "tracker not enabled");
      return false;
    }
    return true;
  }

  /**
   * The comparison is strict: 20480 returns false and 20481 returns true.
   */
  public static boolean isLargeFile(long value) {
    return value > 20480L;
  }

  /**
   * 判断特定事件在当前网络环境下是否可以上报。
   *
   * @param moduleId 模块id
   * @param eventId  事件id
   * @return true for pass
   */
  public static boolean canReportEvent(Context context, String moduleId, String eventId) {
    // Returns false when the event has no config or the network is unavailable. Otherwise it
    // passes when the sample rate value is anything but 1. When that value is 1, it passes only if
    // getNetworkType returns 1.
    ModuleConfigInfo.EventConfig config = ConfigManager.getInstance().getConfigItem(moduleId, eventId);

    if (config == null) {
      return false;
    }

    if (!NetworkUtils.isNetworkAvailable(context)) {
      return false;
    }

    return config.getSampleRateValue() != 1 || NetworkUtils.getNetworkType(context) == 1;


  }

  /**
   * 模块是否可以按照规则允许上报数据
   *
   * @param configInfo 模块配置
   * @return true for pass
   */
  public static boolean canReportModule(ModuleConfigInfo configInfo) {
    // Checks run in a fixed order and stop at the first failure: null config, the global tracker
    // switch, fusing, a forbidden flag or null event list, then network availability.
    // isTrackerEnabled logs its own reason; the last three checks log here.
    if (configInfo == null) {
      return false;
    }

    if (!isTrackerEnabled()) {
      return false;
    }

    String moduleId = configInfo.getModuleId();

    if (FuseManager.getInstance().isFusing(moduleId)) {
      LogUtil.logWarning(TAG, moduleId + " is fusing! not report!");
      return false;
    }

    if (configInfo.isForbidden() || configInfo.getEventList() == null) {
      LogUtil.logInfoChunked(TAG, moduleId + " report data is forbid");
      return false;
    }
    if (!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
      LogUtil.logInfoChunked(TAG, "network unavailable!");
      return false;
    }

    return true;
  }

  public static boolean canReportModuleId(String moduleId){
    return canReportModule(ConfigManager.getInstance().getModuleConfig(moduleId));
  }

  /**
   * Returns null only for an empty eventId. Other keys are optional and applied when non-empty,
   * except desensitize, which is always set and becomes an empty string when absent.
   */
  public static ModuleConfigInfo.EventConfig parseEventConfig(JSONObject json, boolean isFullConfig){
    String eventId = json.optString("eventId");
    if(TextUtils.isEmpty(eventId)){
      return null;
    }
    ModuleConfigInfo.EventConfig eventConfig = new ModuleConfigInfo.EventConfig(eventId);

    String postType =json.optString("postType");
    if(!TextUtils.isEmpty(postType)){
      eventConfig.setPostType(postType);
    }
    String jump = json.optString("jump");
    if(!TextUtils.isEmpty(jump)){
      eventConfig.setJump(jump);
    }
    String ground = json.optString("ground");
    if(!TextUtils.isEmpty(ground)){
      eventConfig.setGround(ground);
    }
    String security = json.optString("security");
    if(!TextUtils.isEmpty(security)){
      eventConfig.setSecurity(security);
    }
    String synSwitch = json.optString("synSwitch");
    if(!TextUtils.isEmpty(synSwitch)){
      eventConfig.setSynSwitch(synSwitch);
    }
    String postSwitch = json.optString("postSwitch");
    if(!TextUtils.isEmpty(postSwitch)){
      eventConfig.setPostSwitch(postSwitch);
    }
    String netType = json.optString("netType");
    if(!TextUtils.isEmpty(netType)){
      eventConfig.setNetType(netType);
    }
    eventConfig.setDesensitize(json.optString("desensitize"));

    String type = json.optString("type");
    if(!TextUtils.isEmpty(type)){
      eventConfig.setType(type);
    }
    int randomDelay = json.optInt("randomDelay", -1);
    if(randomDelay != -1){
      eventConfig.setRandomDelay(randomDelay);
    }

    //解析参数
    JSONArray params = json.optJSONArray("params");
    // Null entries in params are skipped. A parameter whose name fails to decrypt is still added,
    // with the event already disabled by parseEventParam.
    if(params != null && params.length()!=0){
      List<ModuleConfigInfo.EventParam> eventParams = new ArrayList<>();
      for(int j=0; j<params.length(); j++){
        JSONObject param = params.optJSONObject(j);
        if(param != null){
          eventParams.add(parseEventParam(param, isFullConfig, eventConfig));
        }
      }
      eventConfig.setParams(eventParams);
    }

    JSONArray mobileList = json.optJSONArray("mobileStatusList");
    if(mobileList != null){
      ArrayList<String> tags = new ArrayList<>();
      for(int k = 0; k < mobileList.length(); k++){
        String mobileStatus = mobileList.optString(k);
        tags.add(mobileStatus);
      }
      eventConfig.setTags(tags);
    }
    return eventConfig;
  }

  /**
   * parseModuleConfig does not read the forbid key written here; it derives the flag from whether
   * the event list is empty.
   */
  public static JSONObject moduleConfigToJson(ModuleConfigInfo moduleConfigInfo){
    JSONObject json = new JSONObject();
    try {
      json.put("mid", moduleConfigInfo.getModuleId());
      json.put("mvs", moduleConfigInfo.getModuleVersion());
      json.put("forbid", moduleConfigInfo.isForbidden());
      json.put("ptime", moduleConfigInfo.getLastCheckTime());
      json.put("ctime", moduleConfigInfo.getLastUpdateTime());
      json.put("module", ConfigUtils.moduleInfoToJson(moduleConfigInfo.getSettings()));
      JSONArray events = new JSONArray();
      List<ModuleConfigInfo.EventConfig> eventConfigInfos = moduleConfigInfo.getEventList();
      if(eventConfigInfos != null && eventConfigInfos.size() != 0){
        for(ModuleConfigInfo.EventConfig event: eventConfigInfos){
          JSONObject eventJson = ConfigUtils.eventConfigToJson(event);
          events.put(eventJson);
        }
      }
      json.put("events", events);
    } catch (JSONException e) {
      LogUtil.logErrorWithThrowable(TAG, "config2Json put json error ", e);
    }
    return json;
  }

  /**
   * 熔断、总开关关闭或网络不可用时不请求配置
   */
  public static boolean canRequestConfig(String moduleName) {
    // Unlike canReportModule, this does not check the forbidden flag, so a module with no events
    // can still request config. Reasons are logged through SensitiveLogger.
    if (FuseManager.getInstance().isFusing(moduleName)) {
      SensitiveLogger.logInfo(TAG, moduleName + " is fusing, can not request config");
      return false;
    }
    if(!TrackerConfigImpl.getInstance().isTrackerEnabled()) {
      SensitiveLogger.logInfo(TAG, "tracker not enable, can not request config");
      return false;
    }
    if(!NetworkUtils.isNetworkAvailable(TrackerConfigImpl.getInstance().getContext())) {
      SensitiveLogger.logInfo(TAG, "network unavailable, can not request config");
      return false;
    }
    return true;
  }

  /**
   * The setting is scaled by 1048576 (1024 × 1024). With no config, the fallback 400 gives
   * 419430400.
   */
  public static long getWifiMaxBytes(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);

    long wifiValue = configInfo != null ? configInfo.getSettings().getWifiMax() :
        400L;

    return wifiValue * 1048576L;
  }

  /**
   * Scaled the same way from mobileMax. With no config, the fallback 20 gives 20971520.
   */
  public static long getMobileMaxBytes(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    long mobileValue = configInfo != null ? configInfo.getSettings().getMobileMax() :
        20L;
    return mobileValue * 1048576L;
  }

  /**
   * Scales the wifiMaxF setting, not pcq. With no config, the fallback 100 gives 104857600.
   */
  public static long getPcqMaxBytes(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    long value = configInfo != null ? configInfo.getSettings().getWifiMaxF() :
        100L;
    return value * 1048576L;
  }

  /**
   * Scales the mobileMaxF setting, not lcq. With no config, the fallback 5 gives 5242880.
   */
  public static long getLcqMaxBytes(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    long value = configInfo != null ? configInfo.getSettings().getMobileMaxF() :
        5L;
    return value * 1048576L;
  }

  /**
   * Returns the postDelay setting unscaled, or 3 when the module has no config.
   */
  public static long getPostDelay(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    if (configInfo == null) {
      return 3L;
    }
    return configInfo.getSettings().getPostDelay();
  }

  /**
   * Returns the pcq setting as stored, or 100 when the module has no config.
   */
  public static long getCacheQuota(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    if (configInfo == null) {
      return 100L;
    }
    return configInfo.getSettings().getPcq();
  }

  /**
   * Returns the lcq setting as stored, or 3000 when the module has no config.
   */
  public static long getRequestTimeout(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    if (configInfo == null) {
      return 3000L;
    }
    return configInfo.getSettings().getLcq();
  }

  /**
   * Returns the frq setting as stored, or 60 when the module has no config.
   */
  public static long getIntervalSeconds(String moduleId) {
    ModuleConfigInfo configInfo = ConfigManager.getInstance().getModuleConfig(moduleId);
    if (configInfo == null) {
      return 60L;
    }
    return configInfo.getSettings().getFrq();
  }
}
