/*
 * Keeps the switch state of one service on one device as a Room row keyed by the pair deviceId and
 * serviceId, so one device can have a row for each of its services. Besides the switch state, each
 * row carries a connDeviceId, a package name, a resource id and a state code, all of which can be
 * set after construction. The seven fields cross processes as a Parcelable in one fixed order.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(primaryKeys = {"deviceId", "serviceId"})
public class ServiceSwitchInfo implements Parcelable {
    @NonNull
    String deviceId;
    @NonNull
    String serviceId;
    // Stored as an int: the boolean constructor writes 1 or 0, while the int constructor and
    // setSwitchState store any value exactly as given.
    int switchState; // 可修改
    String connDeviceId; // conndeviceid 可修改
    String packageName;
    int resourceId; // resid 可修改
    int stateCode; // 状态码 可修改

    // For example, new ServiceSwitchInfo("d1", "s1", true) stores switchState 1, leaves
    // connDeviceId and packageName null, and leaves resourceId and stateCode at 0.
    public ServiceSwitchInfo(@NonNull String deviceId, @NonNull String serviceId, boolean switchState) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.switchState = switchState ? 1 : 0;
    }

    public ServiceSwitchInfo(@NonNull String deviceId, @NonNull String serviceId, int switchState) {
        this.deviceId = deviceId;
        this.serviceId = serviceId;
        this.switchState = switchState;
    }

    // Reads in the order writeToParcel writes: the two key strings, switchState, connDeviceId,
    // packageName, resourceId, stateCode.
    protected ServiceSwitchInfo(Parcel in) {
        deviceId = in.readString();
        serviceId = in.readString();
        switchState = in.readInt();
        connDeviceId = in.readString();
        packageName = in.readString();
        resourceId = in.readInt();
        stateCode = in.readInt();
    }

    public String getConnDeviceId() {
        return connDeviceId;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getServiceId() {
        return serviceId;
    }

    public int getStateCode() {
        return stateCode;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setConnDeviceId(String connDeviceId) {
        this.connDeviceId = connDeviceId;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    // serviceId is part of the key, so changing it here (or changing deviceId) makes Room treat
    // the object as a different row.
    public void setServiceId(@NonNull String serviceId) {
        this.serviceId = serviceId;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    @Override
    public String toString() {
        return "ServiceSwitchInfo{" +
                "deviceId='" + deviceId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", switchState=" + switchState +
                ", connDeviceId='" + connDeviceId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", resourceId=" + resourceId +
                ", stateCode=" + stateCode +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeInt(switchState);
        dest.writeString(connDeviceId);
        dest.writeString(packageName);
        dest.writeInt(resourceId);
        dest.writeInt(stateCode);
    }

    public static final Creator<ServiceSwitchInfo> CREATOR = new Creator<ServiceSwitchInfo>() {
        @Override
        public ServiceSwitchInfo createFromParcel(Parcel in) {
            return new ServiceSwitchInfo(in);
        }

        @Override
        public ServiceSwitchInfo[] newArray(int size) {
            return new ServiceSwitchInfo[size];
        }
    };
}
