/*
 * Turns a list of handoff settings into the status map sent with the settings-status event. Each
 * app or setting item is looked up in a fixed table to find its parameter name, and its value is
 * "1" or "0". Second-level items count as on only when their group's first-level item is on.
 * getLaunchFrom separately labels where a settings screen was opened from.
 */
package com.vivo.handoff.trackerConfig;

import android.content.Intent;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;
import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;
import com.vivo.handoff.setting.set.model.entity.HandOffLine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackerKeyTools {

  public static final int STATUS_OPEN = 1;
  public static final int STATUS_CLOSE = 0;

  /**
   * Each constant pairs an item kind (1 for HandOffAppSet, 2 for HandOffSetting) and the item's
   * own id with the parameter name used in the event.
   */
  private enum TrackerKeyEnum {
    /**
     * HandOffAppSet
     */
    AppEmail(1, "40001", "email_status"),
    AppCalendar(1, "20001", "calendar_status"),
    AppNotepad(1, "30001", "notes_status"),
    AppDialer(1, "90001", "phone_status"),
    AppGallery(1, "70001", "album_status"),
    AppFileManager(1, "80001", "file_status"),
    /**
     * HandOffSetting
     */
    SettingHandOffEnable(2,
            "hoffsetting_app",
            "handoff_status"),
    SettingSyncEnable(2,
            "hoffsetting_content_syn",
            "data_status"),
    SettingWlanSyncEnable(2,
            "hoffsetting_wlan_content_syn",
            "WLAN_status"),
    SettingCodeSyncEnable(2,
            "hoffsetting_verification_code_content_syn",
            "captcha_status"),
    SettingMovieEnable(2,
            "handoff_movie",
            "video_status"),
    SettingMultiDeviceEnable(2,
            "view_across_devices",
            "multidevice_status");

    private final String adapterKey;
    private final int adapterType;
    private final String key;

    TrackerKeyEnum(int adapterType, String key, String adapterKey) {
      this.adapterType = adapterType;
      this.key = key;
      this.adapterKey = adapterKey;
    }

    public String getAdapterKey() {
      return adapterKey;
    }

    public int getAdapterType() {
      return adapterType;
    }

    public String getKey() {
      return key;
    }
  }

  /**
   * Looks the item up by its kind and id; separator lines, other kinds and unmatched ids all map
   * to the empty string. Example: a HandOffAppSet whose app id is "20001" gives "calendar_status".
   */
  private static String getAdapterKey(HandoffBaseSet handoffBaseSet) {
    if (handoffBaseSet instanceof HandOffLine) {
      return "";
    }
    int adapterType = -1;
    String compareKey = "";
    if (handoffBaseSet instanceof HandOffAppSet) {
      adapterType = 1;
      compareKey = ((HandOffAppSet) handoffBaseSet).getAppId();
    } else if (handoffBaseSet instanceof HandOffSetting) {
      adapterType = 2;
      compareKey = ((HandOffSetting) handoffBaseSet).getKey();
    }
    if (adapterType >= 0) {
      for (TrackerKeyEnum trackerKey : TrackerKeyEnum.values()) {
        if (trackerKey.getAdapterType() == adapterType && compareKey.equals(trackerKey.getKey())) {
          return trackerKey.getAdapterKey();
        }
      }
    }
    return "";
  }

  public static Map<String, String> getSettingStatusChanged(List<HandoffBaseSet> handoffBaseSets) {
    Map<String, String> settingStatusChanged = new HashMap<>();
    if (handoffBaseSets != null) {
      // 一级设置项按分组记录开关状态
      Map<Object, Boolean> appSetStatus = new HashMap<>();
      // If two first-level items share a group id, the later one's state overwrites the earlier
      // one.
      for (HandoffBaseSet handoffBaseSet : handoffBaseSets) {
        if (handoffBaseSet.getLevel() == 1L) {
          appSetStatus.put(handoffBaseSet.getGroupId(), handoffBaseSet.isEnable());
        }
      }
      for (HandoffBaseSet handoffBaseSet : handoffBaseSets) {
        if (handoffBaseSet == null || handoffBaseSet instanceof HandOffLine) {
          continue;
        }
        // Items at levels other than 1 and 2 are always reported as 0.
        int status = STATUS_CLOSE;
        if (handoffBaseSet.getLevel() == 1L) {
          status = handoffBaseSet.isEnable() ? STATUS_OPEN : STATUS_CLOSE;
        } else if (handoffBaseSet.getLevel() == 2L) {
          // A group with no first-level item counts as off. Example: first-level item off and
          // child on gives "0"; both on gives "1".
          Boolean isSettingEnable = appSetStatus.get(handoffBaseSet.getGroupId());
          if (isSettingEnable == null) {
            isSettingEnable = false;
          }
          status = (isSettingEnable && handoffBaseSet.isEnable()) ? STATUS_OPEN : STATUS_CLOSE;
        }
        // Items whose key lookup returns the empty string all share the "" entry, so the last such
        // item's status wins.
        settingStatusChanged.put(TrackerKeyTools.getAdapterKey(handoffBaseSet), String.valueOf(status));
      }
    }
    return settingStatusChanged;
  }

  /**
   * Where a settings screen was opened from: the launcher's "launch_from" extra, else the
   * Settings search ("search") when the intent carries its highlight key, else "other".
   */
  public static String getLaunchFrom(Intent intent) {
    if (intent == null) {
      return "other";
    }
    String launchFrom = intent.getStringExtra("launch_from");
    if (launchFrom != null) {
      return launchFrom;
    }
    return intent.hasExtra(":settings:fragment_args_key") ? "search" : "other";
  }
}
