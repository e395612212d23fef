/*
 * A device id and a display name as a Parcelable. Both are written and read as two strings in the
 * same order, deviceId then name.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The name a device shows at the moment (it may change with its state), by device id.
 */
public class DynamicName implements Parcelable {
    public String deviceId;
    public String name;

    public DynamicName(String deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    /**
     * Both fields are strings, so reading them in the other order would not fail. It would
     * silently swap the id and the name.
     */
    protected DynamicName(Parcel in) {
        deviceId = in.readString();
        name = in.readString();
    }

    public static final Creator<DynamicName> CREATOR = new Creator<DynamicName>() {
        @Override
        public DynamicName createFromParcel(Parcel in) {
            return new DynamicName(in);
        }

        @Override
        public DynamicName[] newArray(int size) {
            return new DynamicName[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
