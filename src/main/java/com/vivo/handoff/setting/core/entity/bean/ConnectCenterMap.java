/*
 * Holds one configuration entry: a service id and level, an optional app id, key and package, and
 * two resource names that are turned into Android resource ids on demand through ResourceProvider.
 * The app and service fields travel as JSON under short @SerializedName keys. The two resource
 * names carry @Expose with both flags false. Every field, resource names included, travels through
 * Parcels in one fixed order shared by the Parcel constructor, readFromParcel and writeToParcel.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.config.ResourceProvider;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * @desc : 中枢返回的相关配置信息
 */
public class ConnectCenterMap implements Parcelable {

    //
    // resource infomation
    //
    @Nullable
    @Expose(serialize = false, deserialize = false)
    private String resName;

    @Nullable
    @Expose(serialize = false, deserialize = false)
    private String resIconName; // 图标资源名称

    //
    // hand off
    //
    @SerializedName(value = "aid")
    @Nullable
    private String appId;

    @SerializedName(value = "akey")
    @Nullable
    private String appKey;

    @SerializedName(value = "ap")
    @Nullable
    private String appPackage;

    @SerializedName(value = "sid")
    private String serviceId;

    /**
     * Keeps the int default 0 when a payload has no lev key.
     */
    @SerializedName(value = "lev")
    private int level;

    public ConnectCenterMap() {
    }

    protected ConnectCenterMap(Parcel in) {
        resName = in.readString();
        resIconName = in.readString();
        appId = in.readString();
        appKey = in.readString();
        appPackage = in.readString();
        serviceId = in.readString();
        level = in.readInt();
    }

    @Nullable
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }

    @Nullable
    public String getAppPackage() {
        return appPackage;
    }

    @DrawableRes
    public int getIconResId() {
        // Looks up the drawable id by resIconName on each call instead of storing it. Only the
        // name is serialized or parcelled, and the id is resolved in the current process.
        return ResourceProvider.getInstance().getDrawableId(resIconName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevel() {
        return level;
    }

    @StringRes
    public int getResId() {
        // Does the same lookup as getIconResId, but for a string resource named by resName.
        return ResourceProvider.getInstance().getStringId(resName);
    }

    @Nullable
    public String getResIconName() {
        return resIconName;
    }

    @Nullable
    public String getResName() {
        return resName;
    }

    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Reads into this object in the same order as the Parcel constructor. Both must follow
     * writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.resName = in.readString();
        this.resIconName = in.readString();
        this.appId = in.readString();
        this.appKey = in.readString();
        this.appPackage = in.readString();
        this.serviceId = in.readString();
        this.level = in.readInt();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * set resIconName
     */
    public void setResIconName(@Nullable String resIconName) {
        this.resIconName = resIconName;
    }

    /**
     * set resName
     */
    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public String toString() {
        return "ConnectCenterMap{" +
                "resName='" + resName + '\'' +
                ", resIconName='" + resIconName + '\'' +
                ", appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", level=" + level +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is resName, resIconName, appId, appKey, appPackage, serviceId, then level as
        // an int. Both readers consume the same sequence, and writeString accepts null for each
        // string.
        dest.writeString(resName);
        dest.writeString(resIconName);
        dest.writeString(appId);
        dest.writeString(appKey);
        dest.writeString(appPackage);
        dest.writeString(serviceId);
        dest.writeInt(level);
    }

    /**
     * Android rebuilds instances through createFromParcel, which delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<ConnectCenterMap> CREATOR = new Creator<ConnectCenterMap>() {
        @Override
        public ConnectCenterMap createFromParcel(Parcel in) {
            return new ConnectCenterMap(in);
        }

        @Override
        public ConnectCenterMap[] newArray(int size) {
            return new ConnectCenterMap[size];
        }
    };
}
