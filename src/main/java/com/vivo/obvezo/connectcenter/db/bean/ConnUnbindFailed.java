/*
 * Holds one device unbind entry: the device id, the original device id, the unbind time, the
 * device type, the business id and the mac. It is not a Room entity. Gson maps it to JSON through
 * short keys set by @SerializedName, and it also travels as a Parcelable whose writeToParcel,
 * Parcel constructor and readFromParcel share one field order.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConnUnbindFailed implements Parcelable {
    /**
     * The JSON key comes from this annotation, not from the field name, so a field can be renamed
     * without changing the JSON, while changing an annotation value changes the key that is
     * written and expected.
     */
    @SerializedName(value = "dd")
    private String deviceId;
    @SerializedName(value = "od")
    private String originDeviceId;
    @SerializedName(value = "ut")
    private long unbindTime;
    @SerializedName(value = "dt")
    private int deviceType;
    @SerializedName(value = "bi")
    private String businessId;
    @SerializedName(value = "mc")
    private String mac;

    /**
     * Sets all six fields. mac has no setter, so in code it gets a value only here or when Gson
     * fills it from JSON.
     */
    public ConnUnbindFailed(String businessId, String deviceId, String originDeviceId, long unbindTime, int deviceType, String mac) {
        this.businessId = businessId;
        this.deviceId = deviceId;
        this.originDeviceId = originDeviceId;
        this.unbindTime = unbindTime;
        this.deviceType = deviceType;
        this.mac = mac;
    }

    /**
     * Reads deviceId, originDeviceId, unbindTime, deviceType and businessId in the order
     * writeToParcel writes them.
     */
    protected ConnUnbindFailed(Parcel in) {
        deviceId = in.readString();
        originDeviceId = in.readString();
        unbindTime = in.readLong();
        deviceType = in.readInt();
        businessId = in.readString();
    }

    public String getMac() {
        return mac;
    }

    public String getBusinessId() {
        return businessId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnUnbindFailed{" +
                "dd='" + deviceId + '\'' +
                ", od='" + originDeviceId + '\'' +
                ", ut=" + unbindTime +
                ", dt=" + deviceType +
                ", bd=" + businessId +
                ", mc=" + mac +
                '}';
    }

    public String getOriginDeviceId() {
        return originDeviceId;
    }

    public long getUnbindTime() {
        return unbindTime;
    }

    /**
     * Refills an existing instance with the same reads as the Parcel constructor, so both must
     * change together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.originDeviceId = in.readString();
        this.unbindTime = in.readLong();
        this.deviceType = in.readInt();
        this.businessId = in.readString();
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOriginDeviceId(String originDeviceId) {
        this.originDeviceId = originDeviceId;
    }

    public void setUnbindTime(long unbindTime) {
        this.unbindTime = unbindTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(originDeviceId);
        dest.writeLong(unbindTime);
        dest.writeInt(deviceType);
        dest.writeString(businessId);
    }
    /**
     * Android finds this public static field by name when it rebuilds instances and arrays from a
     * Parcel.
     */
    public static final Creator<ConnUnbindFailed> CREATOR = new Creator<ConnUnbindFailed>() {
        @Override
        public ConnUnbindFailed createFromParcel(Parcel in) {
            return new ConnUnbindFailed(in);
        }

        @Override
        public ConnUnbindFailed[] newArray(int size) {
            return new ConnUnbindFailed[size];
        }
    };
}
