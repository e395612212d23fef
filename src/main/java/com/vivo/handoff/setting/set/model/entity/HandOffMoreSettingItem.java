package com.vivo.handoff.setting.set.model.entity;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * A "more" row of the settings home (such as check for updates): a display name, and the search
 * key the row is found by.
 */
public class HandOffMoreSettingItem extends HandoffBaseSet {
    private final String key;
    private final String name;

    public HandOffMoreSettingItem(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
