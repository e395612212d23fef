/*
 * Common base for setting and app entries: it holds the group id, own id, enable flag, display
 * order and level that both subtypes share, and defines identity by id and group id alone.
 */
package com.vivo.handoff.setting.core.entity.bean;

import androidx.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * 接力设置项基类。
 */
public class HandoffBaseSet implements Serializable {

    // 1级-标签属于的Key，2级-单个接力信息
    public static final int LEVEL_GROUP = 1;
    /**
     * Level 1 marks a group header and 2 a single entry; ReadDefaultConfigHelper sets these,
     * though the field that holds them is a long.
     */
    public static final int LEVEL_ITEM = 2;

    @SerializedName("group_id")
    private long groupId;
    /**
     * ReadDefaultConfigHelper never calls setId, so every entry it parses keeps id -1 and equality
     * between such entries rests on groupId alone; for example, two items of group 3 are equal.
     */
    @SerializedName("id")
    private long id = -1;

    @SerializedName("enable")
    private boolean enable = true;
    @SerializedName("order_index")
    private long order;
    @SerializedName("level")
    private long level;

    @IntDef(value = {LEVEL_GROUP, LEVEL_ITEM})
    @Retention(RetentionPolicy.SOURCE)
    @interface SettingLevel {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires exactly the same class, so a HandOffSetting and a HandOffAppSet with equal ids
        // are never equal; key, appId, enable, order and level play no part.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HandoffBaseSet baseSet = (HandoffBaseSet) o;
        return id == baseSet.id && groupId == baseSet.groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public long getLevel() {
        return level;
    }

    public long getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, groupId);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "HandoffBaseSet{" +
                "id=" + id +
                ", enable=" + enable +
                ", groupId=" + groupId +
                ", order=" + order +
                ", level=" + level +
                '}';
    }
}
