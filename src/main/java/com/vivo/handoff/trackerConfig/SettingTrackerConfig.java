/*
 * Sends the settings module's analytics through the vcode Tracker. init starts TrackerConfig and
 * reads the module id from resources, and every event method tags its event with that id, so
 * events sent before init carry a null module id. Single events carry the current timestamp and a
 * fixed duration of 1000, while the settings-entry event goes out as a trace event.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;

import app.obvezo.LogDelegate;

import com.vivo.handoff.setting.R;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SettingTrackerConfig implements ITrackerConfig {
  private static final String TAG = "TrackerConfig_Setting";

  /**
   * Fixed duration value passed with every single event this class sends.
   */
  private static final long DEFAULT_DURATION = 1000L;

  /**
   * handoff 设置状态变化eventId
   */

  private static final String SETTING_STATUS_CHANGED_EVENT_ID = "A648|10001";
  /**
   * handoff 客户端主动点击handoff设置eventId
   */

  private static final String SHOW_HAND_OFF_SETTING_EVENT_ID = "A648|1|1|7";

  /**
   * Module id shared by all events this class sends; it stays null until init runs.
   */
  private String mModuleId;

  private void debug(String format, Object... args) {
    LogDelegate.debug(TAG, String.format(format, args));
  }

  @Override
  public void init(Application application) {
    TrackerConfig.init(application, false);
    TrackerConfig.setStopImei();
    TrackerConfig.setStopEmmcid();
    mModuleId = application.getResources().getString(R.string.module_id);
  }

  @Override
  public void release() {
    debug("release--->");
  }


  @Override
  public void trackOnSettingStatusChanged(List<HandoffBaseSet> handoffBaseSets) {
    /**
     * handoff 设置状态变化事件 :SETTING_STATUS_CHANGED
     * <p>
     * 此事件mapKey: 各设置项状态 / uuid
     */

    Map<String, String> singParams = TrackerKeyTools.getSettingStatusChanged(handoffBaseSets);
    // A new random UUID is added to each status event, so every send carries its own id next to
    // the per-item status keys.
    singParams.put("uuid", UUID.randomUUID().toString());
    debug("trackOnSettingStatusChanged singParams:%s ----->", singParams);
    Tracker.onSingleEvent(new SingleEvent(mModuleId, SETTING_STATUS_CHANGED_EVENT_ID,
        System.currentTimeMillis(), DEFAULT_DURATION, singParams));
  }

  @Override
  public void trackerOnShowHandOffSetting() {
    debug("trackerOnShowHandOffSetting----->");
    /**
     * handoff客户端主动点击handoff设置事件
     * <p>
     * 此事件mapKey: uuid
     */
    Map<String, String> traceParams = new HashMap<>(1);
    traceParams.put("uuid", UUID.randomUUID().toString());
    // Unlike the other two event methods, this one sends a trace event, and its only parameter is
    // the uuid.
    Tracker.onTraceEvent(new TraceEvent(mModuleId, SHOW_HAND_OFF_SETTING_EVENT_ID, traceParams));
  }

  @Override
  public void trackEvent(String eventId, Map<String, String> params) {
    debug("trackEvent eventId:%s params:%s ----->", eventId, params);
    // The caller's map is passed through unchanged, with the same module id, timestamp and
    // duration as the status event.
    Tracker.onSingleEvent(new SingleEvent(mModuleId, eventId, System.currentTimeMillis(), DEFAULT_DURATION, params));
  }
}
