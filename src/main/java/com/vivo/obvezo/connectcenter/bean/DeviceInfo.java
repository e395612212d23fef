/*
 * Describes one device's discovery, connection and usage status as a Parcelable, with nested lists
 * of ConnectInfo and UsingState. CREATOR hands a parcel to the protected constructor, which
 * delegates to readFromParcel, so an existing instance can also be refilled in place. Writing and
 * reading follow one positional order, and usingStates and ext are appended only when a
 * CCParameters capability check passes. copy builds an instance with fresh lists and freshly built
 * entries, so changes to the copy's lists do not reach the original.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.obvezo.connectcenter.CCParameters;
import com.vivo.handoff.core.annotation.ChangeType;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Parcelable {
    private String deviceId;
    private String deviceName;
    @ChangeType
    private int changedType = -1;
    private int foundState;
    /**
     * Initialised non-null because readFromParcel fills this list in place through readTypedList,
     * which needs an existing list to write into.
     */
    private List<ConnectInfo> connectState = new ArrayList<>();
    private List<UsingState> usingStates = new ArrayList<>();
    private int usingState;
    private String usingServiceId;
    private String deviceType;
    private String ext = "";

    public DeviceInfo() {
    }

    protected DeviceInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Scalars are copied by value and strings by shared reference. Each list entry is rebuilt
     * through its constructor that takes an existing instance, so the copy owns new list and entry
     * objects. A null list on this instance becomes an empty list on the copy, and ext is carried
     * over as is.
     */
    public DeviceInfo copy() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUsingState(usingState);
        deviceInfo.setDeviceType(deviceType);
        deviceInfo.setUsingServiceId(usingServiceId);
        deviceInfo.setFoundState(foundState);
        deviceInfo.setChangedType(changedType);
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setDeviceName(deviceName);
        List<ConnectInfo> connectInfoList = new ArrayList<>();
        if(connectState != null) {
            for(ConnectInfo info : connectState){
                connectInfoList.add(new ConnectInfo(info));
            }
        }
        deviceInfo.setConnectStates(connectInfoList);
        List<UsingState> usingStateList = new ArrayList<>();
        if(usingStates != null) {
            for(UsingState info : usingStates){
                usingStateList.add(new UsingState(info));
            }
        }
        deviceInfo.setUsingStates(usingStateList);
        deviceInfo.setExt(ext);

        return deviceInfo;
    }

    @ChangeType
    public int getChangedType() {
        return changedType;
    }

    public List<ConnectInfo> getConnectStates() {
        return connectState;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Returns the same value as getDeviceName; there is no separate label field.
     */
    public String getDeviceLabel() {
        return deviceName;
    }

    public int getFoundState() {
        return foundState;
    }

    public String getUsingServiceId() {
        return usingServiceId;
    }

    public int getUsingState() {
        return usingState;
    }

    public List<UsingState> getUsingStates() {
        return usingStates;
    }

    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        changedType = in.readInt();
        foundState = in.readInt();
        // readTypedList reads the count written by writeTypedList and overwrites this list so that
        // it ends with exactly that many entries. For example, a list holding 3 entries that is
        // read against a parcel of 1 is trimmed to 1.
        in.readTypedList(connectState, ConnectInfo.CREATOR);
        usingServiceId = in.readString();
        deviceType = in.readString();
        usingState = in.readInt();
        // The multi-using fields are only present when the connection side supports them
        if (CCParameters.isSupportMultiUsingForConn()) {
            in.readTypedList(usingStates, UsingState.CREATOR);
            ext = in.readString();
        }
    }

    public void setChangedType(@ChangeType int changedType) {
        this.changedType = changedType;
    }

    public void setConnectStates(List<ConnectInfo> connectState) {
        this.connectState = connectState;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setFoundState(int foundState) {
        this.foundState = foundState;
    }

    public void setUsingServiceId(String usingServiceId) {
        this.usingServiceId = usingServiceId;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName=" + deviceName +
                ", changedType=" + changedType +
                ", foundState=" + foundState +
                ", connectState=" + connectState +
                ", usingState=" + usingState +
                ", usingServiceId='" + usingServiceId + '\'' +
                ", deviceType=" + deviceType +
                ", usingStates=" + usingStates +
                ", ext=" + ext +
                '}';
    }

    public void setUsingState(int usingState) {
        this.usingState = usingState;
    }

    public void setUsingStates(List<UsingState> usingStates) {
        this.usingStates = usingStates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(changedType);
        dest.writeInt(foundState);
        // Must stay in step with the read order in readFromParcel: id, name, changedType,
        // foundState, connection list, service id, type, then usingState.
        dest.writeTypedList(connectState);
        dest.writeString(usingServiceId);
        dest.writeString(deviceType);
        dest.writeInt(usingState);
        // The multi-using fields are only written when the vdfs side supports them
        if (CCParameters.isSupportMultiUsingForVdfs()) {
            dest.writeTypedList(usingStates);
            dest.writeString(ext);
        }
    }
}
