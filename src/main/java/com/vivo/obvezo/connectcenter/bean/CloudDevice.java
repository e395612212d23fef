/*
 * Data holder for a device record: ids, name, MAC, user, type, manufacturer, model and report time
 * as strings, plus nested InetInfo and ConnSwitch objects. It crosses processes as a Parcelable.
 * writeToParcel emits the eight strings and then the two nested parcelables, and both the Parcel
 * constructor and readFromParcel read them back in that same order. equals and hashCode are not
 * overridden, so two instances compare by identity.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.obvezo.connectcenter.db.bean.ConnSwitch;
import com.vivo.obvezo.connectcenter.db.bean.InetInfo;

public class CloudDevice implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<CloudDevice> CREATOR = new Parcelable.Creator<CloudDevice>() {

        @Override // android.os.Parcelable.Creator
        public CloudDevice createFromParcel(Parcel source) {
            return new CloudDevice(source);
        }

        @Override // android.os.Parcelable.Creator
        public CloudDevice[] newArray(int size) {
            return new CloudDevice[size];
        }
    };
    private ConnSwitch connSwitch;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private InetInfo inetInfo;
    private String mac;
    private String manufacturer;
    private String model;
    private String reportTime;
    private String userId;

    public ConnSwitch getConnSwitch() {
        return this.connSwitch;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public InetInfo getInetInfo() {
        return this.inetInfo;
    }

    /**
     * Returns the same inetInfo field as getInetInfo.
     */
    public InetInfo getInetInfoAlias() {
        return this.inetInfo;
    }

    public String getMac() {
        return this.mac;
    }

    public String getManufacturer() {
        return this.manufacturer;
    }

    public String getModel() {
        return this.model;
    }

    public String getReportTime() {
        return this.reportTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setConnSwitch(ConnSwitch connSwitch) {
        this.connSwitch = connSwitch;
    }

    /**
     * Has the same effect as setConnSwitch; both assign the one connSwitch field.
     */
    public void setConnSwitchValue(ConnSwitch connSwitch) {
        this.connSwitch = connSwitch;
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

    public void setInetInfo(InetInfo inetInfo) {
        this.inetInfo = inetInfo;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override // java.lang.Object
    public String toString() {
        // deviceId is printed under the label dd. The nested objects go through string
        // concatenation, so a null one prints as null.
        return "Device{dd='" + this.deviceId + "', deviceName='" + this.deviceName + "', mac='" + this.mac + "', userId='" + this.userId + "', deviceType=" + this.deviceType + ", manufacturer='" + this.manufacturer + "', reportTime='" + this.reportTime + "', model='" + this.model + "', inetInfo=" + this.inetInfo + ", connSwitch=" + this.connSwitch + '}';
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Leaves all ten fields null until setters fill them.
     */
    public CloudDevice() {
    }

    /**
     * Mirrors writeToParcel exactly; any reordering shifts every later read.
     */
    protected CloudDevice(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.mac = in.readString();
        this.userId = in.readString();
        this.deviceType = in.readString();
        this.manufacturer = in.readString();
        this.reportTime = in.readString();
        this.model = in.readString();
        // Passing InetInfo's class loader lets Parcel load the nested class named in the stream; a
        // null written by writeParcelable reads back as null.
        this.inetInfo = in.readParcelable(InetInfo.class.getClassLoader());
        this.connSwitch = in.readParcelable(ConnSwitch.class.getClassLoader());
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.mac);
        dest.writeString(this.userId);
        dest.writeString(this.deviceType);
        dest.writeString(this.manufacturer);
        dest.writeString(this.reportTime);
        dest.writeString(this.model);
        // Nested objects are written with flags 0. writeParcelable records the class name before
        // the content, so a null inetInfo or connSwitch is accepted.
        dest.writeParcelable(this.inetInfo, 0);
        dest.writeParcelable(this.connSwitch, 0);
    }

    /**
     * Refills an existing instance with the same sequence as the Parcel constructor, overwriting
     * all ten fields.
     */
    public void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.mac = in.readString();
        this.userId = in.readString();
        this.deviceType = in.readString();
        this.manufacturer = in.readString();
        this.reportTime = in.readString();
        this.model = in.readString();
        this.inetInfo = in.readParcelable(InetInfo.class.getClassLoader());
        this.connSwitch = in.readParcelable(ConnSwitch.class.getClassLoader());
    }
}
