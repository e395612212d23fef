/*
 * Holds one dual-switch record that moves three ways: as JSON through Gson, where only the fields
 * carrying @SerializedName get the short keys sk, v, st and dd; between processes as a Parcelable;
 * and as a database row through DualSwitchDao, whose cursor reads call the eight-argument
 * constructor. The Parcel constructor, readFromParcel and writeToParcel must keep one field order.
 * Equality rests only on the switch name and the device id, so two records for the same switch on
 * the same device match whatever their values, ids or times.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.annotation.Exclude;

import java.util.Date;
import java.util.Objects;

public class DualSwitch implements Parcelable {

    /**
     * Row id. It is null on a record built with the no-arg constructor until DualSwitchDao inserts
     * the row and writes the generated key back.
     */
    @Exclude
    private Long id;

    @SerializedName("sk")
    private String dualSwitchName;

    @SerializedName("v")
    private int dualSwitch;

    @Exclude
    @SwitchStatusValue
    private int switchStatus;

    @SerializedName("st")
    @SwitchTypeValue
    private int switchType;

    @Exclude
    private String deviceId;

    @SerializedName("dd")
    @DeviceTypeValue
    private int deviceType;

    /**
     * Only the no-arg constructor keeps this creation time. The other constructors overwrite it,
     * possibly with null, and writeValue and readValue carry that null through a Parcel.
     */
    @Exclude
    private Long updateTime = System.currentTimeMillis();

    /**
     * This marker only groups the switchStatus constants, and nothing checks that the field holds
     * one of them.
     */
    public @interface SwitchStatusValue {
        int SWITCH_STATUS_1 = 1;
        int SWITCH_STATUS_2 = 2;
    }

    public @interface SwitchTypeValue {
        int SWITCH_TYPE_0 = 0;
        int SWITCH_TYPE_1 = 1;
        int SWITCH_TYPE_2 = 2;
        int SWITCH_TYPE_3 = 3;
    }

    public @interface DeviceTypeValue {
        int DEVICE_TYPE_1 = 1;
        int DEVICE_TYPE_2 = 2;
    }

    public DualSwitch(Long id, String dualSwitchName, int dualSwitch, int switchStatus,
                      int switchType, String deviceId, int deviceType, Long updateTime) {
        this.id = id;
        this.dualSwitchName = dualSwitchName;
        this.dualSwitch = dualSwitch;
        this.switchStatus = switchStatus;
        this.switchType = switchType;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.updateTime = updateTime;
    }

    protected DualSwitch(Parcel parcel) {
        // Reads in exactly the order writeToParcel writes. Both Long fields go through readValue,
        // so a null written by writeValue comes back as null.
        id = (Long) parcel.readValue(Long.class.getClassLoader());
        dualSwitchName = parcel.readString();
        dualSwitch = parcel.readInt();
        switchStatus = parcel.readInt();
        switchType = parcel.readInt();
        deviceId = parcel.readString();
        deviceType = parcel.readInt();
        updateTime = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    public DualSwitch() {
    }

    public static final Creator<DualSwitch> CREATOR = new Creator<DualSwitch>() {
        @Override
        public DualSwitch createFromParcel(Parcel in) {
            return new DualSwitch(in);
        }

        @Override
        public DualSwitch[] newArray(int size) {
            return new DualSwitch[size];
        }
    };

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDualSwitchName() {
        return this.dualSwitchName;
    }

    public void setDualSwitchName(String dualSwitchName) {
        this.dualSwitchName = dualSwitchName;
    }

    public int getDualSwitch() {
        return this.dualSwitch;
    }

    public void setDualSwitch(int i) {
        this.dualSwitch = i;
    }

    public int getSwitchStatus() {
        return this.switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public int getSwitchType() {
        return this.switchType;
    }

    public void setSwitchType(int i) {
        this.switchType = i;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int i) {
        this.deviceType = i;
    }

    public Long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Shows updateTime as a Date instead of raw milliseconds, and the null guard avoids
        // unboxing a missing time. deviceId is labelled dv here.
        return "DualSwitch{" +
                "id=" + id +
                ", dualSwitchName='" + dualSwitchName + '\'' +
                ", dualSwitch=" + dualSwitch +
                ", switchStatus=" + switchStatus +
                ", switchType=" + switchType +
                ", dv='" + deviceId + '\'' +
                ", deviceType=" + deviceType +
                ", updateTime=" + (updateTime == null ? null : new Date(updateTime)) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor. A change to the
     * field order must be made here, there and in writeToParcel together.
     */
    public void readFromParcel(Parcel parcel) {
        this.id = (Long) parcel.readValue(Long.class.getClassLoader());
        this.dualSwitchName = parcel.readString();
        this.dualSwitch = parcel.readInt();
        this.switchStatus = parcel.readInt();
        this.switchType = parcel.readInt();
        this.deviceId = parcel.readString();
        this.deviceType = parcel.readInt();
        this.updateTime = (Long) parcel.readValue(Long.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Uses writeValue rather than writeLong for the two Long fields, so null ids and times can
        // still be written.
        parcel.writeValue(this.id);
        parcel.writeString(this.dualSwitchName);
        parcel.writeInt(this.dualSwitch);
        parcel.writeInt(this.switchStatus);
        parcel.writeInt(this.switchType);
        parcel.writeString(this.deviceId);
        parcel.writeInt(this.deviceType);
        parcel.writeValue(this.updateTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DualSwitch that = (DualSwitch) o;
        // Only the name and the device id decide equality. For example, two records with the same
        // switch name and device id but dualSwitch 0 and 1 are equal.
        return Objects.equals(dualSwitchName, that.dualSwitchName) &&
                Objects.equals(deviceId, that.deviceId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so hash-based sets and maps treat equal
        // records as one key.
        return Objects.hash(dualSwitchName, deviceId);
    }
}
