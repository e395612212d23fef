/*
 * Data bean for one app entry of the handoff settings, mapped by Gson to the JSON keys appid and
 * app_package and filled from handoff tags of the default XML. Its inherited enable flag is the
 * per-app switch that gets toggled and stored.
 */
package com.vivo.handoff.setting.core.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HandOffAppSet extends HandoffBaseSet implements Serializable {
    @SerializedName("appid")
    private String appId;
    @SerializedName("app_package")
    private String appPackage;


    public String getAppId() {
        return appId;
    }

    public String getAppPackage() {
        return appPackage;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }


    @Override
    public String toString() {
        return "HandOffAppSet{" +
                "appId='" + appId + '\'' +
                ", appPackage='" + appPackage + '\'' +
                "} " + super.toString();
    }
}
