/*
 * Six fields of one service switch as a Parcelable. writeToParcel and the Parcel constructor both
 * use the order deviceId, serviceId, switchState, packageName, resourceId, stateCode, so a new
 * field must be added at the same position in both.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The on/off state of one service on one bound device, as handed to connect-center clients.
 */
public class SwitchInfo implements Parcelable {
    public String deviceId;
    public String serviceId;
    public int switchState;
    public String packageName;
    public int resourceId;
    public int stateCode;

    public SwitchInfo() {
    }

    /**
     * Leaves packageName null and resourceId and stateCode at 0. Callers set those fields directly
     * when they need them.
     */
    public SwitchInfo(String deviceId, String serviceId, int switchState) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.switchState = switchState;
    }

    protected SwitchInfo(Parcel in) {
        deviceId = in.readString();
        serviceId = in.readString();
        switchState = in.readInt();
        packageName = in.readString();
        resourceId = in.readInt();
        stateCode = in.readInt();
    }

    public static final Creator<SwitchInfo> CREATOR = new Creator<SwitchInfo>() {
        @Override
        public SwitchInfo createFromParcel(Parcel in) {
            return new SwitchInfo(in);
        }

        @Override
        public SwitchInfo[] newArray(int size) {
            return new SwitchInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeInt(switchState);
        dest.writeString(packageName);
        dest.writeInt(resourceId);
        dest.writeInt(stateCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
