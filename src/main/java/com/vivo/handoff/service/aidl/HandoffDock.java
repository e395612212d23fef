/*
 * Describes a dock for the handoff service, carried between processes as a Parcelable and named
 * with short keys for Gson. writeToParcel and the Parcel constructor mirror each other: five ints
 * in fixed order, then four strings through ParcelUtil. It has no dock flag or launch type, so its
 * parcel ends after the strings, two ints shorter than an app's.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.util.ParcelUtil;

public class HandoffDock implements Parcelable {
    @SerializedName("SDKV")
    public int SDKVer;
    @SerializedName("dockV")
    public int dockVer;
    @SerializedName("srvV")
    public int serviceVer;
    @SerializedName("appT")
    public int appType;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("appId")
    public String appId;
    @SerializedName("devId")
    public String deviceId;
    @SerializedName("devT")
    public int deviceType;
    @SerializedName("pkgName")
    public String packageName;

    public HandoffDock() {
    }

    public HandoffDock(int SDKVer, int serviceVer, int dockVer, String UUID, String appId, String deviceId, int deviceType, int appType, String packageName) {
        this.SDKVer = SDKVer;
        this.serviceVer = serviceVer;
        this.dockVer = dockVer;
        this.UUID = UUID;
        this.appId = appId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.appType = appType;
        this.packageName = packageName;
    }

    /**
     * serviceVer, UUID, deviceId and deviceType stay at 0 or null with this form.
     */
    public HandoffDock(int SDKVer, int dockVer, String appId, int appType, String packageName) {
        this.SDKVer = SDKVer;
        this.dockVer = dockVer;
        this.appId = appId;
        this.appType = appType;
        this.packageName = packageName;
    }

    protected HandoffDock(Parcel in) {
        // dockVer is read third, after serviceVer, as writeToParcel writes it; the constructors
        // take these in another argument order, which does not affect the parcel.
        SDKVer = in.readInt();
        serviceVer = in.readInt();
        dockVer = in.readInt();
        deviceType = in.readInt();
        appType = in.readInt();
        packageName = ParcelUtil.readString(in);
        UUID = ParcelUtil.readString(in);
        appId = ParcelUtil.readString(in);
        deviceId = ParcelUtil.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HandoffDock> CREATOR = new Creator<HandoffDock>() {
        @Override
        public HandoffDock createFromParcel(Parcel in) {
            return new HandoffDock(in);
        }

        @Override
        public HandoffDock[] newArray(int size) {
            return new HandoffDock[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel out, int flag) {
        out.writeInt(SDKVer);
        out.writeInt(serviceVer);
        out.writeInt(dockVer);
        out.writeInt(deviceType);
        out.writeInt(appType);
        ParcelUtil.writeString(out, packageName);
        ParcelUtil.writeString(out, UUID);
        ParcelUtil.writeString(out, appId);
        ParcelUtil.writeString(out, deviceId);
    }
}
