/*
 * Describes one app's transfer setting on one device. The package and app name come from JSON
 * under short keys, along with an enable flag and an operation code. Local fields for the row id,
 * device type, update time, white flag and device identifier carry @Exclude. DualAppDao stores it
 * in handoff_dual_app, building objects through the nine-argument constructor and refilling them
 * through the setters. The Parcel constructor, readFromParcel and writeToParcel share one field
 * order. Equality and hashing use only pkgName and deviceVaid, so a HashSet keeps one entry per
 * package and device pair.
 */
package com.vivo.handoff.setting.core.entity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.core.annotation.Exclude;

import java.util.Objects;

/**
 * @desc : 双设备续传/分享 的应用
 */

public class DualApp implements Parcelable {
    /**
     * Operation, EnableFlag, WhiteFlag and DeviceTypeValue are annotation types whose int
     * constants name the values for the annotated fields. Operation's constants are 0, 1 and 3.
     */
    public @interface Operation {

        int ZERO = 0;

        int ONE = 1;

        int THREE = 3;
    }

    public @interface EnableFlag {

        int OFF = 0;

        int ON = 1;
    }

    public @interface WhiteFlag {

        int FALSE = 0; // 默认是false

        int TRUE = 1;
    }

    public @interface DeviceTypeValue {

        int ONE = 1;

        int TWO = 2;
    }

    @Exclude
    private Long id; // 本地数据库自增id

    @SerializedName(value = "ai")
    private String pkgName;

    @SerializedName(value = "an")
    private String appName;

    @SerializedName(value = "s")
    @EnableFlag
    private int enableTransfer;

    @Exclude
    @DualSwitch.DeviceTypeValue
    private int deviceType;

    /**
     * Stored as a long throughout: the Parcel code uses writeLong and readLong, and the DAO uses
     * getLong.
     */
    @Exclude
    private long updateTime; // 数据更新时间

    @SerializedName(value = "o")
    @Operation
    private int operation;

    @Exclude
    @WhiteFlag
    private int isWhite;

    /**
     * DualAppDao stores this field in a column named device_id. Together with pkgName it forms the
     * identity used by equals and hashCode.
     */
    @Exclude
    private String deviceVaid; // 标识设备的唯一id

    public DualApp() {
    }

    /**
     * The argument order follows the column order 0 to 8 of DualAppDao.readEntity, which calls
     * this constructor positionally. Swapping two int arguments still compiles.
     */
    public DualApp(Long id, String pkgName, String appName, int enableTransfer, int deviceType, long updateTime, int operation, int isWhite,
                   String deviceVaid) {
        this.id = id;
        this.pkgName = pkgName;
        this.appName = appName;
        this.enableTransfer = enableTransfer;
        this.deviceType = deviceType;
        this.updateTime = updateTime;
        this.operation = operation;
        this.isWhite = isWhite;
        this.deviceVaid = deviceVaid;
    }

    public String getAppName() {
        return appName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDeviceVaid() {
        return deviceVaid;
    }

    public int getEnableTransfer() {
        return enableTransfer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // DualApp.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DualApp dualApp = (DualApp) o;
        // Only pkgName and deviceVaid count. For example, two objects for the same package and
        // device with enableTransfer 0 and 1 are equal, and Objects.equals treats two nulls as
        // equal.
        return Objects.equals(this.pkgName, dualApp.pkgName) && Objects.equals(this.deviceVaid, dualApp.deviceVaid);
    }

    public int getIsWhite() {
        return isWhite;
    }

    public int getOperation() {
        return operation;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects give equal hashes. Add
        // a field to both methods or to neither.
        return Objects.hash(pkgName, deviceVaid);
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Performs the same reads as the Parcel constructor, but into this object. updateTime uses
     * readLong to match writeLong.
     */
    public void readFromParcel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.pkgName = in.readString();
        this.appName = in.readString();
        this.enableTransfer = in.readInt();
        this.deviceType = in.readInt();
        this.updateTime = in.readLong();
        this.operation = in.readInt();
        this.isWhite = in.readInt();
        this.deviceVaid = in.readString();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceVaid(String deviceVaid) {
        this.deviceVaid = deviceVaid;
    }

    public void setEnableTransfer(int enableTransfer) {
        this.enableTransfer = enableTransfer;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsWhite(int isWhite) {
        this.isWhite = isWhite;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "DualApp{" +
                "id=" + id +
                ", pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", enableTransfer=" + enableTransfer +
                ", deviceType=" + deviceType +
                ", updateTime=" + updateTime +
                ", operation=" + operation +
                ", isWhite=" + isWhite +
                ", dv='" + deviceVaid + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id as a tagged value so that null survives, then pkgName, appName,
        // enableTransfer, deviceType, updateTime as a long, operation, isWhite and deviceVaid.
        // Both readers follow this order.
        dest.writeValue(id);
        dest.writeString(pkgName);
        dest.writeString(appName);
        dest.writeInt(enableTransfer);
        dest.writeInt(deviceType);
        dest.writeLong(updateTime);
        dest.writeInt(operation);
        dest.writeInt(isWhite);
        dest.writeString(deviceVaid);
    }

    /**
     * Parcelable needs this public static CREATOR. createFromParcel delegates to the protected
     * Parcel constructor declared below.
     */
    public static final Parcelable.Creator<DualApp> CREATOR = new Parcelable.Creator<DualApp>() {
        @Override
        public DualApp createFromParcel(Parcel in) {
            return new DualApp(in);
        }

        @Override
        public DualApp[] newArray(int size) {
            return new DualApp[size];
        }
    };

    protected DualApp(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        pkgName = in.readString();
        appName = in.readString();
        enableTransfer = in.readInt();
        deviceType = in.readInt();
        updateTime = in.readLong();
        operation = in.readInt();
        isWhite = in.readInt();
        deviceVaid = in.readString();
    }
}
