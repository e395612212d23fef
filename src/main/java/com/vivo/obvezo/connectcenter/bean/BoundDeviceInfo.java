/*
 * Holds one device record exchanged over Binder and in Gson JSON: ids and names, a type with
 * secondary and tertiary subtypes, bound and bind state, sort and recentConn numbers, and
 * free-form strings. Records cross processes through writeToParcel, the Parcel constructor behind
 * CREATOR, and readFromParcel, and all three walk one fixed field order. equals and hashCode key a
 * record on deviceId, deviceType and isBound, and add the two subtypes only when deviceType is
 * "IOT". Collections therefore match a device even when its name or state fields differ.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class BoundDeviceInfo implements Parcelable {
    /**
     * Rebuilds records through the protected Parcel constructor; IVResultCallback.Stub passes it
     * to createTypedArrayList. newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<BoundDeviceInfo> CREATOR = new Parcelable.Creator<BoundDeviceInfo>() {

        @Override // android.os.Parcelable.Creator
        public BoundDeviceInfo createFromParcel(Parcel source) {
            return new BoundDeviceInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public BoundDeviceInfo[] newArray(int size) {
            return new BoundDeviceInfo[size];
        }
    };
    /**
     * Every SerializedName repeats its field's own name, so the Gson JSON keys equal the field
     * names, including isBound for the boolean.
     */
    @SerializedName("bindDeviceId")
    private String bindDeviceId;
    @SerializedName("bindDeviceName")
    private String bindDeviceName;
    @SerializedName("bindDeviceSelf")
    private int bindDeviceSelf;
    @SerializedName("bindState")
    private int bindState;
    @SerializedName("bluetooth")
    private String bluetooth;
    @SerializedName("company")
    private String company;
    @SerializedName("connections")
    private String connections;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("deviceType")
    private String deviceType;
    @SerializedName("earphoneType")
    private int earphoneType;
    @SerializedName("ext")
    private String ext;
    @SerializedName("isBound")
    private boolean isBound;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("model")
    private String model;
    @SerializedName("pkgName")
    private String pkgName;
    @SerializedName("recentConn")
    private int recentConn;
    @SerializedName("reportTime")
    private String reportTime;
    @SerializedName("secondaryType")
    private int secondaryType;
    @SerializedName("sort")
    private int sort;
    @SerializedName("tertiaryType")
    private int tertiaryType;
    @SerializedName("userId")
    private String userId;
    @SerializedName("using")
    private String using;

    public void setBindDeviceSelf(int bindDeviceSelf) {
        this.bindDeviceSelf = bindDeviceSelf;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public void setBluetooth(String bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setBound(boolean bound) {
        // Sets the isBound flag that equals, hashCode and the parcel byte all read.
        this.isBound = bound;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setConnections(String connections) {
        this.connections = connections;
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

    public void setEarphoneType(int earphoneType) {
        this.earphoneType = earphoneType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRecentConn(int recentConn) {
        this.recentConn = recentConn;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setSecondaryType(int secondaryType) {
        this.secondaryType = secondaryType;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTertiaryType(int tertiaryType) {
        this.tertiaryType = tertiaryType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsing(String using) {
        this.using = using;
    }

    public String getBindDeviceId() {
        return this.bindDeviceId;
    }

    public String getBindDeviceName() {
        return this.bindDeviceName;
    }

    public int getBindDeviceSelf() {
        return this.bindDeviceSelf;
    }

    public int getBindState() {
        return this.bindState;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public String getBluetooth() {
        return this.bluetooth;
    }

    /**
     * Identity is isBound plus deviceId and deviceType, plus the subtypes for IOT. Name, ext,
     * using and the other fields are ignored.
     */
    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof means a ConnBoundDeviceInfo never equals a plain
        // BoundDeviceInfo, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BoundDeviceInfo deviceInfo = (BoundDeviceInfo) o;
        // Both branches first demand equal isBound and deviceId; Objects.equals counts two null
        // ids as equal.
        if (this.isBound != deviceInfo.isBound || !Objects.equals(this.deviceId, deviceInfo.deviceId)) {
            return false;
        }
        // Only this side's deviceType is tested for IOT. When the other side has a different type,
        // the deviceType comparison still fails, so the relation stays symmetric. Example: two
        // bound IOT records with id a and secondaryType 1 versus 2 are unequal, while two non-IOT
        // records with the same values are equal.
        if (TextUtils.equals(this.deviceType, "IOT")) {
            if (!Objects.equals(this.deviceType, deviceInfo.deviceType) || this.secondaryType != deviceInfo.secondaryType || this.tertiaryType != deviceInfo.tertiaryType) {
                return false;
            } else {
                return true;
            }
        } else if (!Objects.equals(this.deviceType, deviceInfo.deviceType)) {
            return false;
        } else {
            return true;
        }
    }

    public String getCompany() {
        return this.company;
    }

    public String getConnections() {
        return this.connections;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Uses exactly the fields equals compares in the matching branch, so equal records always
        // hash alike. TextUtils.equals is null-safe, so a null deviceType takes the second branch.
        if (TextUtils.equals(this.deviceType, "IOT")) {
            return Objects.hash(this.deviceId, this.deviceType, this.secondaryType, this.tertiaryType, this.isBound);
        }
        return Objects.hash(this.deviceId, this.deviceType, this.isBound);
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public int getEarphoneType() {
        return this.earphoneType;
    }

    public String getExt() {
        return this.ext;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getModel() {
        return this.model;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public int getRecentConn() {
        return this.recentConn;
    }

    public String getReportTime() {
        return this.reportTime;
    }

    public int getSecondaryType() {
        return this.secondaryType;
    }

    public int getSort() {
        return this.sort;
    }

    public int getTertiaryType() {
        return this.tertiaryType;
    }

    @Override // java.lang.Object
    public String toString() {
        // deviceId appears under the label dd. userId, manufacturer, model, reportTime,
        // earphoneType, bindDeviceName, bluetooth, company and bindDeviceSelf are left out.
        return "BoundDeviceInfo{dd='" + this.deviceId + "', deviceName='" + this.deviceName + "', deviceType='" + this.deviceType + "', secondaryType='" + this.secondaryType + "'', tertiaryType='" + this.tertiaryType + "'', isBound=" + this.isBound + ", ext='" + this.ext + "', using='" + this.using + "', recentConn=" + this.recentConn + "', pkg=" + this.pkgName + "', sort=" + this.sort + "', bindState=" + this.bindState + "', bindDeviceId=" + this.bindDeviceId + "', connections=" + this.connections + "'" + '}';
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsing() {
        return this.using;
    }

    public boolean isBound() {
        return this.isBound;
    }

    /**
     * Leaves every string null, every int 0 and isBound false until setters fill them.
     */
    public BoundDeviceInfo() {
    }

    /**
     * The only constructor that sets ext and using along with the core fields; all numbers stay 0.
     */
    public BoundDeviceInfo(String deviceId, String deviceName, String deviceType, boolean isBound, String ext, String using) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.isBound = isBound;
        this.ext = ext;
        this.using = using;
    }

    /**
     * Takes isBound explicitly and leaves ext, using and all ints at their defaults.
     */
    public BoundDeviceInfo(String deviceId, String deviceName, String deviceType, boolean isBound) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.isBound = isBound;
    }

    /**
     * Unlike the no-argument constructor, this one marks the record bound; ConnBoundDeviceInfo
     * builds on it.
     */
    public BoundDeviceInfo(String deviceId, String deviceName, String deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.isBound = true;
    }

    /**
     * Reads the 23 values in exactly the order writeToParcel writes them. Parcel carries no field
     * tags, so any mismatch shifts every later value; for example, swapping the sort and
     * earphoneType reads would put each value into the other field.
     */
    protected BoundDeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel emits.
        this.isBound = in.readByte() != 0;
        this.ext = in.readString();
        this.using = in.readString();
        this.recentConn = in.readInt();
        this.userId = in.readString();
        this.manufacturer = in.readString();
        this.reportTime = in.readString();
        this.model = in.readString();
        this.secondaryType = in.readInt();
        this.tertiaryType = in.readInt();
        this.pkgName = in.readString();
        this.sort = in.readInt();
        this.earphoneType = in.readInt();
        this.bindState = in.readInt();
        this.connections = in.readString();
        this.bindDeviceId = in.readString();
        this.bindDeviceName = in.readString();
        this.bluetooth = in.readString();
        this.company = in.readString();
        this.bindDeviceSelf = in.readInt();
    }

    /**
     * flags is ignored. Writes 15 strings, 7 ints and one byte, 23 values in all. A field added
     * here must be added at the same position in both readers, and sender and receiver must share
     * this layout.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceType);
        // isBound is flattened to byte 1 or 0 because both readers use readByte.
        dest.writeByte(this.isBound ? (byte) 1 : 0);
        dest.writeString(this.ext);
        dest.writeString(this.using);
        dest.writeInt(this.recentConn);
        dest.writeString(this.userId);
        dest.writeString(this.manufacturer);
        dest.writeString(this.reportTime);
        dest.writeString(this.model);
        dest.writeInt(this.secondaryType);
        dest.writeInt(this.tertiaryType);
        dest.writeString(this.pkgName);
        dest.writeInt(this.sort);
        dest.writeInt(this.earphoneType);
        dest.writeInt(this.bindState);
        dest.writeString(this.connections);
        dest.writeString(this.bindDeviceId);
        dest.writeString(this.bindDeviceName);
        dest.writeString(this.bluetooth);
        dest.writeString(this.company);
        dest.writeInt(this.bindDeviceSelf);
    }

    /**
     * Refills an existing instance with the same sequence as the Parcel constructor, overwriting
     * all 23 fields.
     */
    public void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        this.isBound = in.readByte() != 0;
        this.ext = in.readString();
        this.using = in.readString();
        this.recentConn = in.readInt();
        this.userId = in.readString();
        this.manufacturer = in.readString();
        this.reportTime = in.readString();
        this.model = in.readString();
        this.secondaryType = in.readInt();
        this.tertiaryType = in.readInt();
        this.pkgName = in.readString();
        this.sort = in.readInt();
        this.earphoneType = in.readInt();
        this.bindState = in.readInt();
        this.connections = in.readString();
        this.bindDeviceId = in.readString();
        this.bindDeviceName = in.readString();
        this.bluetooth = in.readString();
        this.company = in.readString();
        this.bindDeviceSelf = in.readInt();
    }

    public void setBindDeviceId(String bindDeviceId) {
        this.bindDeviceId = bindDeviceId;
    }

    public void setBindDeviceName(String bindDeviceName) {
        this.bindDeviceName = bindDeviceName;
    }
}
