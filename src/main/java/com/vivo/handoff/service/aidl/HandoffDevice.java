/*
 * Describes a device for the handoff service, passed between processes as a Parcelable and
 * serialized by Gson under short keys. Identity is the device id alone: equals and hashCode ignore
 * every other field, so two instances with the same id but different names or addresses count as
 * equal in sets and as map keys. The Parcel constructor, readFromParcel and writeToParcel share
 * one order: three ints, the device id through ParcelUtil, then seven strings through Parcel's own
 * string calls.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.util.ObjectUtils;
import com.vivo.handoff.util.ParcelUtil;

import java.util.Objects;

public class HandoffDevice implements Parcelable {
    @SerializedName("srvV")
    public int serviceVer;
    @SerializedName("devT")
    public int deviceType;
    @SerializedName("authT")
    public int authType;
    @SerializedName("devId")
    public String deviceId;
    @SerializedName("devNm")
    public String deviceName;
    @SerializedName("macAdd")
    public String macAddress;
    @SerializedName("selfAva")
    public String selfAvatarUrl;
    @SerializedName("remoteAva")
    public String remoteAvatarUrl;
    @SerializedName("selfNikNm")
    public String selfVivoNickName;
    @SerializedName("ipAdd")
    public String remoteIp;
    @SerializedName("openId")
    public String selfOpenId;

    public HandoffDevice() {}

    /**
     * Only version, id, type and auth type are set; the descriptive strings stay null until
     * assigned.
     */
    public HandoffDevice(int serviceVer, String deviceId, int deviceType, int authType) {
        this.serviceVer = serviceVer;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.authType = authType;
    }

    protected HandoffDevice(Parcel in) {
        serviceVer = in.readInt();
        deviceType = in.readInt();
        authType = in.readInt();
        // Only the device id goes through ParcelUtil; the other strings use Parcel.readString, and
        // the writer pairs each field with the matching helper, so changing the helper on one side
        // alone breaks the other.
        deviceId = ParcelUtil.readString(in);
        deviceName = in.readString();
        macAddress = in.readString();
        selfAvatarUrl = in.readString();
        remoteAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        remoteIp = in.readString();
        selfOpenId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain HandoffDevice.
        if (o == null || HandoffDevice.class != o.getClass()) return false;
        HandoffDevice that = (HandoffDevice) o;
        return Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        // Hashes only deviceId to stay consistent with equals; every instance with a null id gets
        // the same hash.
        return Objects.hash(deviceId);
    }

    /**
     * Refills an existing instance with the same reads as the Parcel constructor; both must change
     * together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        serviceVer = in.readInt();
        deviceType = in.readInt();
        authType = in.readInt();
        deviceId = ParcelUtil.readString(in);
        deviceName = in.readString();
        macAddress = in.readString();
        selfAvatarUrl = in.readString();
        remoteAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        remoteIp = in.readString();
        selfOpenId = in.readString();
    }

    @Override
    public String toString() {
        // Most string fields pass through ObjectUtils.judgeCurrentObject before printing, while
        // deviceId and selfOpenId are printed as they are.
        return "HandoffDevice{" +
                "serviceVer=" + serviceVer +
                ", deviceType=" + deviceType +
                ", authType=" + authType +
                ", dd='" + deviceId + '\'' +
                ", deviceName='" + ObjectUtils.judgeCurrentObject(deviceName) + '\'' +
                ", macAddress='" + ObjectUtils.judgeCurrentObject(macAddress) + '\'' +
                ", selfAvatarUrl='" + ObjectUtils.judgeCurrentObject(selfAvatarUrl) + '\'' +
                ", remoteAvatarUrl='" + ObjectUtils.judgeCurrentObject(remoteAvatarUrl) + '\'' +
                ", selfVivoNickName='" + ObjectUtils.judgeCurrentObject(selfVivoNickName) + '\'' +
                ", remoteIp='" + ObjectUtils.judgeCurrentObject(remoteIp) + '\'' +
                ", selfOpenId='" + selfOpenId + '\'' +
                '}';
    }

    public static final Creator<HandoffDevice> CREATOR = new Creator<HandoffDevice>() {
        @Override
        public HandoffDevice createFromParcel(Parcel in) {
            return new HandoffDevice(in);
        }

        @Override
        public HandoffDevice[] newArray(int size) {
            return new HandoffDevice[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel out, int flag) {
        out.writeInt(serviceVer);
        out.writeInt(deviceType);
        out.writeInt(authType);
        ParcelUtil.writeString(out, deviceId);
        out.writeString(deviceName);
        out.writeString(macAddress);
        out.writeString(selfAvatarUrl);
        out.writeString(remoteAvatarUrl);
        out.writeString(selfVivoNickName);
        out.writeString(remoteIp);
        out.writeString(selfOpenId);
    }
}
