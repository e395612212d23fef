/*
 * Serves as a plain holder for transferred HandOff settings. It carries a version and a data
 * version that both start at 1, a list of settings, a list of app settings, and a map of named
 * switches. The switch map is final, so it is only ever added to, never replaced.
 */
package com.vivo.handoff.setting.easytransfer;

import android.text.TextUtils;

import com.vivo.handoff.setting.core.entity.bean.HandOffAppSet;
import com.vivo.handoff.setting.core.entity.bean.HandOffSetting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HandOff easyTransfer data
 */
public class HandOffEasyTransferData {
    /**
     * Version
     */

    private int version = 1;

    /**
     * Data Version
     */

    private int dataVersion = 1;


    /**
     * Settings data
     */
    private List<HandOffSetting> mHandOffSettings;

    /**
     * application settings data
     */
    private List<HandOffAppSet> mHandOffAppSets;

    /**
     * Switch setting
     */
    private final Map<String, Boolean> mSettingsSwitch = new HashMap<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public List<HandOffSetting> getHandOffSettings() {
        return mHandOffSettings;
    }

    public void setHandOffSettings(List<HandOffSetting> handOffSettings) {
        mHandOffSettings = handOffSettings;
    }

    public List<HandOffAppSet> getHandOffAppSets() {
        return mHandOffAppSets;
    }

    public void setHandOffAppSets(List<HandOffAppSet> handOffAppSets) {
        mHandOffAppSets = handOffAppSets;
    }

    /**
     * Returns the live map, so changes a caller makes to it change this object.
     */
    public Map<String, Boolean> getSettingsSwitch() {
        return mSettingsSwitch;
    }

    /**
     * Merges into the existing map instead of replacing it: matching keys are overwritten, other
     * keys are kept, and a null argument changes nothing.
     */
    public void setSettingsSwitch(Map<String, Boolean> settingsSwitch) {
        if (null != settingsSwitch) {
            mSettingsSwitch.putAll(settingsSwitch);
        }
    }

    /**
     * Null or empty keys are silently dropped, while a null value is stored, since HashMap accepts
     * it.
     */
    public void putSettingsSwitch(String key, Boolean enable) {
        if (!TextUtils.isEmpty(key)) {
            mSettingsSwitch.put(key, enable);
        }
    }

    @Override
    public String toString() {
        // The lists and the map are printed through their own toString, so element detail depends
        // on the bean classes.
        final StringBuffer sb = new StringBuffer("HandOffEasyTransferData{");
        sb.append("version=").append(version);
        sb.append(", dataVersion=").append(dataVersion);
        sb.append(", mHandOffSettings=").append(mHandOffSettings);
        sb.append(", mHandOffAppSets=").append(mHandOffAppSets);
        sb.append(", mSettingsSwitch=").append(mSettingsSwitch);
        sb.append('}');
        return sb.toString();
    }
}
