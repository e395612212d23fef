package com.vivo.handoff.setting.core.entity.bean;

/**
 * The version attribute of default_setting_config.xml; a higher version than the stored one
 * makes HandOffSetDBHelper load the defaults again.
 */
public class HandOffSettingInfo {
    private long mVersion;

    public long getVersion() {
        return mVersion;
    }

    public void setVersion(long version) {
        mVersion = version;
    }
}
