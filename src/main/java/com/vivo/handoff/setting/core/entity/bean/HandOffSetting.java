/*
 * Bean for one settings row, either a group header or a setting item, read from the default XML
 * and stored in the JSON cache under key, icon_res, title and sub_title. Text and icon are held as
 * resource names, and the getters ending in Res turn them into resource ids through ResourceTools
 * each time they are called.
 */
package com.vivo.handoff.setting.core.entity.bean;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.setting.core.tools.ResourceTools;

import java.io.Serializable;

public class HandOffSetting extends HandoffBaseSet implements Serializable {

    /**
     * key is what HandOffDatabaseCacheHelper.updateData matches on to find the cached entry whose
     * enable flag it changes.
     */
    @SerializedName("key")
    private String key;
    @SerializedName("icon_res")
    private String iconDrawableName;
    @SerializedName("title")
    private String titleResName;
    @SerializedName("sub_title")
    private String subTitleResName;


    /**
     * Returns an empty string instead of null, so callers can test the name without a null check;
     * the Res getters below pass the raw field, null included.
     */
    public String getIconDrawableName() {
        return iconDrawableName == null ? "" : iconDrawableName;
    }

    @DrawableRes
    public int getIconDrawableNameRes() {
        return ResourceTools.instance().getDrawableId(iconDrawableName);
    }

    public String getKey() {
        return key;
    }

    public String getSubTitleResName() {
        return subTitleResName == null ? "" : subTitleResName;
    }

    @StringRes
    public int getSubTitleResNameRes() {
        return ResourceTools.instance().getStringId(subTitleResName);
    }

    public String getTitleResName() {
        return titleResName == null ? "" : titleResName;
    }

    @StringRes
    public int getTitleResNameRes() {
        return ResourceTools.instance().getStringId(titleResName);
    }

    public void setIconDrawableName(String iconDrawableName) {
        this.iconDrawableName = iconDrawableName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSubTitleResName(String subTitleResName) {
        this.subTitleResName = subTitleResName;
    }

    public void setTitleResName(String titleResName) {
        this.titleResName = titleResName;
    }

    @NonNull
    @Override
    public String toString() {
        return "HandOffSetting{" +
                "key='" + key + '\'' +
                ", iconDrawable=" + iconDrawableName +
                ", titleRes=" + titleResName +
                ", subTitleRes=" + subTitleResName +
                "} " + super.toString();
    }
}
