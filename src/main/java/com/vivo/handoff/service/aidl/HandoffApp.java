/*
 * Describes one app for the handoff service and carries it between processes as a Parcelable, with
 * short SerializedName keys so Gson writes the same fields as compact JSON. The Parcel constructor
 * and writeToParcel must keep one field order: five ints, four strings through ParcelUtil, then
 * the dock flag as an int and the launch type. Every constructor first sets supportDock to true
 * and launchType to 1, so a constructor that does not overwrite them leaves those values.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.util.ParcelUtil;

public class HandoffApp implements Parcelable {

    @SerializedName("SDKV")
    public int SDKVer;
    @SerializedName("srvV")
    public int serviceVer;
    @SerializedName("appV")
    public int appVer;
    @SerializedName("devT")
    public int deviceType;
    @SerializedName("appT")
    public int appType;
    @SerializedName("UUID")
    public String UUID;
    @SerializedName("appId")
    public String appId;
    @SerializedName("devId")
    public String deviceId;
    @SerializedName("pkgName")
    public String packageName;

    @SerializedName("sDock")
    public boolean supportDock;
    /**
     * Int written for a true supportDock; on reading, only this exact value gives true, so 0 or
     * any other int yields false.
     */
    private final int SUPPORT_DOCK = 1;

    @SerializedName("ltype")
    public int launchType;

    public HandoffApp() {
        supportDock = true;
        launchType = 1;
    }

    public HandoffApp(int SDKVer, int serviceVer, int appVer, String UUID, String appId, String deviceId, int deviceType, int appType, String packageName) {
        supportDock = true;
        launchType = 1;
        this.SDKVer = SDKVer;
        this.serviceVer = serviceVer;
        this.appVer = appVer;
        this.UUID = UUID;
        this.appId = appId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.appType = appType;
        this.packageName = packageName;
    }

    /**
     * serviceVer, UUID, deviceId and deviceType are not set here and stay at 0 or null.
     */
    public HandoffApp(int SDKVer, int appVer, String appId, int appType, String packageName, boolean supportDock, int launchType) {
        // The defaults are set first and then replaced by the arguments, so the object ends with
        // the caller's values for both fields.
        this.supportDock = true;
        this.launchType = 1;
        this.SDKVer = SDKVer;
        this.appVer = appVer;
        this.appId = appId;
        this.appType = appType;
        this.packageName = packageName;
        this.supportDock = supportDock;
        this.launchType = launchType;
    }

    protected HandoffApp(Parcel in) {
        supportDock = true;
        launchType = 1;
        // Reads follow exactly the order writeToParcel writes; swapping any two reads shifts every
        // later field.
        SDKVer = in.readInt();
        serviceVer = in.readInt();
        appVer = in.readInt();
        deviceType = in.readInt();
        appType = in.readInt();
        packageName = ParcelUtil.readString(in);
        UUID = ParcelUtil.readString(in);
        appId = ParcelUtil.readString(in);
        deviceId = ParcelUtil.readString(in);
        // The flag travels as an int rather than a boolean; for example a stored 1 gives true and
        // a stored 0 gives false.
        supportDock = in.readInt() == SUPPORT_DOCK;
        launchType = in.readInt();
    }

    public static final Creator<HandoffApp> CREATOR = new Creator<HandoffApp>() {
        @Override
        public HandoffApp createFromParcel(Parcel in) {
            return new HandoffApp(in);
        }

        @Override
        public HandoffApp[] newArray(int size) {
            return new HandoffApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "HandoffApp{" +
                ", SDKVer=" + SDKVer +
                ", serviceVer=" + serviceVer +
                ", appVer=" + appVer +
                ", deviceType=" + deviceType +
                ", appType=" + appType +
                ", UUID='" + UUID + '\'' +
                ", appId='" + appId + '\'' +
                ", dd='" + deviceId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", supportDock=" + supportDock +
                ", launchType=" + launchType +
                '}';
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flag) {
        out.writeInt(SDKVer);
        out.writeInt(serviceVer);
        out.writeInt(appVer);
        out.writeInt(deviceType);
        out.writeInt(appType);
        ParcelUtil.writeString(out, packageName);
        ParcelUtil.writeString(out, UUID);
        ParcelUtil.writeString(out, appId);
        ParcelUtil.writeString(out, deviceId);
        // Encodes the flag as 1 or 0 to match the comparison with SUPPORT_DOCK on read.
        out.writeInt(supportDock ? SUPPORT_DOCK : 0);
        out.writeInt(launchType);
    }
}
