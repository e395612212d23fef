/*
 * Holds one bound device both as a Room row keyed by deviceId and as a Parcelable that can cross
 * process boundaries. Room stores each field as a column and uses Converter for the inetInfo and
 * connSwitch objects. writeToParcel and the Parcel constructor copy the same fields in one fixed
 * order, so a field added to one must go into the other at the same position. Equality and hashing
 * look only at deviceId and userId. setDeviceName stores the result of TextUtil.decode, and both
 * string methods print deviceId through TextUtil.mask.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import com.vivo.handoff.core.converter.Converter;
import androidx.room.TypeConverters;
import androidx.room.PrimaryKey;
import androidx.room.Entity;
import com.vivo.handoff.core.mask.StringMask;
import com.vivo.handoff.core.text.TextUtil;

import java.util.Objects;

@Entity
public class BoundDevice implements Parcelable {
    /**
     * Primary key, so the table holds at most one row per deviceId whatever the userId. It is also
     * half of the identity used by equals and hashCode.
     */
    @NonNull
    @PrimaryKey
    private String deviceId; //设备唯一标识
    private String deviceName; //设备名称
    private String userId; //用户ID
    private String mac; //设备mac地址
    private int deviceType; //设备类型
    private String manufacturer; //设备厂商
    private String reportTime; //设备上报时间
    private String model; //设备型号
    private String ext; //设备扩展信息

    /**
     * Room has no column type for this object, so it stores and restores it through the
     * conversions declared in Converter; connSwitch below is handled the same way.
     */
    @TypeConverters(value = Converter.class)
    private InetInfo inetInfo; //设备inet网络信息
    @TypeConverters(value = Converter.class)
    private ConnSwitch connSwitch;
    private int secondaryType;
    private int tertiaryType;
    private String pkgName;
    private String businessId;
    private String businessKey;
    /**
     * An unset sort holds the largest int, so it compares greater than or equal to any value given
     * through setSort.
     */
    private int sort = Integer.MAX_VALUE;
    private int earphoneType;
    //是否已被业务授权
    private boolean bizAuthorized = true;

    /** 是否已经被互联绑定 */
    private boolean bindInConnectCenter;

    /** 进行互联绑定后的deviceId */
    private String bindDeviceId;

    /** 进行互联绑定后的deviceName */
    private String bindDeviceName;

    private String blue;

    private String bindExtra;

    /** 互联绑定的结果 */
    private int bindResult;

    /**
     * Leaves every field at its default except sort and bizAuthorized, which start at
     * Integer.MAX_VALUE and true.
     */
    public BoundDevice() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including mac before userId and
     * businessKey before businessId. A read taken out of step shifts every later value into the
     * wrong field.
     */
    protected BoundDevice(Parcel in) {
        deviceId = in.readString();
        // Reads the name as written. writeToParcel writes the value setDeviceName already
        // decoded, so it is taken as it is.
        deviceName = in.readString();
        mac = in.readString();
        userId = in.readString();
        deviceType = in.readInt();
        manufacturer = in.readString();
        reportTime = in.readString();
        model = in.readString();
        businessKey = in.readString();
        businessId = in.readString();
        ext = in.readString();
        // Uses InetInfo's class loader so the nested Parcelable class can be resolved; a null
        // written by writeParcelable comes back as null.
        inetInfo = in.readParcelable(InetInfo.class.getClassLoader());
        connSwitch = in.readParcelable(ConnSwitch.class.getClassLoader());
        secondaryType = in.readInt();
        tertiaryType = in.readInt();
        pkgName = in.readString();
        sort = in.readInt();
        earphoneType = in.readInt();
        // Booleans travel as ints: 1 for true and 0 for false, and any nonzero value reads back as
        // true.
        bizAuthorized = in.readInt() != 0;
        bindInConnectCenter = in.readInt() != 0;
        bindDeviceId = in.readString();
        bindDeviceName = in.readString();
        blue = in.readString();
        bindExtra = in.readString();
        bindResult = in.readInt();
    }

    /**
     * Builds the Bluetooth half of the connSwitch text in toString, printing a fixed marker
     * instead of dereferencing a null connSwitch.
     */
    private String describeBtSwitch(ConnSwitch connSwitch) {
        if (connSwitch == null) {
            return "connswitch null";
        }
        return "connswitch bt : " + connSwitch.getBluetoothSwitch();
    }

    /**
     * Wi-Fi counterpart of describeBtSwitch, with the same null handling.
     */
    private String describeWifiSwitch(ConnSwitch connSwitch) {
        if (connSwitch == null) {
            return "connswitch null";
        }
        return "connswitch wifi : " + connSwitch.getWifiSwitch();
    }

    public boolean isBindInConnectCenter() {
        return bindInConnectCenter;
    }

    public boolean isBizAuthorized() {
        return bizAuthorized;
    }

    public void setBindInConnectCenter(boolean bindInConnectCenter) {
        this.bindInConnectCenter = bindInConnectCenter;
    }

    public void setBindDeviceId(String bindDeviceId) {
        this.bindDeviceId = bindDeviceId;
    }

    public void setBindDeviceName(String bindDeviceName) {
        this.bindDeviceName = bindDeviceName;
    }

    public void setBindResult(int bindResult) {
        this.bindResult = bindResult;
    }

    public void setBizAuthorized(boolean bizAuthorized) {
        this.bizAuthorized = bizAuthorized;
    }

    public void setBlue(String blue) {
        this.blue = blue;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setBindExtra(String bindExtra) {
        this.bindExtra = bindExtra;
    }

    public void setConnSwitch(ConnSwitch connSwitch) {
        this.connSwitch = connSwitch;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Keeps the decoded form, not the argument, so getDeviceName can return something other than
     * what was passed in.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = TextUtil.decode(deviceName);
    }

    public void setEarphoneType(int earphoneType) {
        this.earphoneType = earphoneType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setInetInfo(InetInfo inetInfo) {
        this.inetInfo = inetInfo;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getBindDeviceId() {
        return bindDeviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBindDeviceName() {
        return bindDeviceName;
    }

    /**
     * 精简版描述，只包含部分字段
     */
    public String toShortString() {
        // Prints nine fields and leaves out userId, mac, blue, model and the binding fields that
        // toString prints.
        return "BoundDevice{" +
                "dd='" + TextUtil.mask(deviceId) + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", type=" + deviceType +
                ", secondaryType=" + secondaryType +
                ", tertiaryType=" + tertiaryType +
                ", businessId=" + businessId +
                ", pkgName=" + pkgName +
                ", reportTime='" + reportTime + '\'' +
                ", sort=" + sort +
                '}';
    }

    public int getBindResult() {
        return bindResult;
    }

    public String getBlue() {
        return blue;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public String getBusinessId() {
        return businessId;
    }

    /**
     * 按deviceId和userId判断是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain BoundDevice.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BoundDevice that = (BoundDevice) o;
        // The double negation reduces to "deviceId equal and userId equal", with userId compared
        // null-safely. For example, two records with deviceId "A", userId null and different names
        // are equal.
        return !(!deviceId.equals(that.deviceId) || !Objects.equals(userId, that.userId));
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getBindExtra() {
        return bindExtra;
    }

    /**
     * 与getBusinessId返回相同的值
     */
    public String getBusinessIdAlias() {
        return getBusinessId();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal records get equal hashes.
        // Changing deviceId or userId after the object is put in a HashSet, or used as a HashMap
        // key, makes that entry unreachable.
        return Objects.hash(deviceId, userId);
    }

    public ConnSwitch getConnSwitch() {
        return connSwitch;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEarphoneType() {
        return earphoneType;
    }

    public String getExt() {
        return ext;
    }

    public InetInfo getInetInfo() {
        return inetInfo;
    }

    public String getMac() {
        return mac;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getPkgName() {
        return pkgName;
    }

    @Override
    public String toString() {
        // Prints nearly every field. deviceId goes through TextUtil.mask, mac and blue go through
        // StringMask.mask, and connSwitch is shown only by its Wi-Fi and Bluetooth switches.
        return "BoundDevice{" +
                "dd='" + TextUtil.mask(deviceId) + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", userId='" + userId + '\'' +
                ", deviceType=" + deviceType +
                ", manufacturer='" + manufacturer + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", model='" + model + '\'' +
                ", inetInfo=" + inetInfo +
                ", connSwitch=" + "[ " + describeWifiSwitch(connSwitch) + "," + describeBtSwitch(connSwitch) + "]" +
                ", businessId=" + businessId +
                ", businessKey=" + businessKey +
                ", ext=" + ext +
                ", mac=" + StringMask.mask(mac) +
                ", secondaryType=" + secondaryType +
                ", tertiaryType=" + tertiaryType +
                ", pkgName=" + pkgName +
                ", sort=" + sort +
                ", earphoneType=" + earphoneType +
                ", isBizAuth=" + bizAuthorized +
                ", isBind in ConnectCenter=" + bindInConnectCenter +
                ", bindDeviceId=" + bindDeviceId +
                ", bindDeviceName=" + bindDeviceName +
                ", blue=" + StringMask.mask(blue) + '}';
    }

    public String getReportTime() {
        return reportTime;
    }

    public int getSecondaryType() {
        return secondaryType;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format that the Parcel constructor reads back. Adding a new
        // field at the end on both sides keeps every existing position unchanged.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(mac);
        dest.writeString(userId);
        dest.writeInt(deviceType);
        dest.writeString(manufacturer);
        dest.writeString(reportTime);
        dest.writeString(model);
        dest.writeString(businessKey);
        dest.writeString(businessId);
        dest.writeString(ext);
        // writeParcelable accepts null and writes a marker that readParcelable turns back into
        // null; flags 0 requests no special write behaviour.
        dest.writeParcelable(inetInfo, 0);
        dest.writeParcelable(connSwitch, 0);
        dest.writeInt(secondaryType);
        dest.writeInt(tertiaryType);
        dest.writeString(pkgName);
        dest.writeInt(sort);
        dest.writeInt(earphoneType);
        dest.writeInt(bizAuthorized ? 1 : 0);
        dest.writeInt(bindInConnectCenter ? 1 : 0);
        dest.writeString(bindDeviceId);
        dest.writeString(bindDeviceName);
        dest.writeString(blue);
        dest.writeString(bindExtra);
        dest.writeInt(bindResult);
    }

    public int getTertiaryType() {
        return tertiaryType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /** 用户账号ID */
    public String getUserId() {
        return userId;
    }

    /**
     * Android finds this public static field by its name when it rebuilds BoundDevice objects and
     * arrays from a Parcel.
     */
    public static final Creator<BoundDevice> CREATOR = new Creator<BoundDevice>() {
        @Override
        public BoundDevice createFromParcel(Parcel in) {
            return new BoundDevice(in);
        }

        @Override
        public BoundDevice[] newArray(int size) {
            return new BoundDevice[size];
        }
    };
}
