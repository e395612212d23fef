/*
 * Stores one configuration entry per device as a Room row keyed by deviceId alone, with an int
 * configType and a configData string. Because configType is not part of the key, a device holds a
 * single entry whatever its type. The three fields cross processes as a Parcelable, and both the
 * Parcel constructor and readFromParcel read them back in the order writeToParcel writes them.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

@Entity
public class UserConfigInfo implements Parcelable {
    @NonNull
    @PrimaryKey
    String deviceId;
    /**
     * Private, unlike the other two fields, so Room reaches it through getConfigType and
     * setConfigType.
     */
    private int configType;
    String configData;

    public UserConfigInfo(@NonNull String deviceId, int configType, String configData) {
        this.deviceId = deviceId;
        this.configType = configType;
        this.configData = configData;
    }

    protected UserConfigInfo(Parcel in) {
        deviceId = in.readString();
        configType = in.readInt();
        configData = in.readString();
    }

    public String getConfigData() {
        return configData;
    }

    public int getConfigType() {
        return configType;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Refills an existing instance with the same reads as the Parcel constructor, so both must
     * follow any change to writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        configType = in.readInt();
        configData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setConfigData(String configData) {
        this.configData = configData;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(configType);
        dest.writeString(configData);
    }

    public static final Creator<UserConfigInfo> CREATOR = new Creator<UserConfigInfo>() {
        @Override
        public UserConfigInfo createFromParcel(Parcel in) {
            return new UserConfigInfo(in);
        }

        @Override
        public UserConfigInfo[] newArray(int size) {
            return new UserConfigInfo[size];
        }
    };
}
