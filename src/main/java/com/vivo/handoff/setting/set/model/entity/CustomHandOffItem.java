package com.vivo.handoff.setting.set.model.entity;

import com.vivo.handoff.setting.core.entity.bean.HandoffBaseSet;

/**
 * A settings row the app adds itself (one-touch pass and throw), not one stored in the settings
 * DB: its name (and the string it comes from) and its search key.
 */
public class CustomHandOffItem extends HandoffBaseSet {
    private final int nameRes;
    private final String name;
    private final String key;

    public CustomHandOffItem(int nameRes, String name, String key) {
        this.nameRes = nameRes;
        this.name = name;
        this.key = key;
    }

    public int getNameRes() {
        return nameRes;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "CustomHandOffItem{key='" + key + "', name='" + name + "'}";
    }
}
