/*
 * Describes one device found by scanning, with nine fields moved between processes as a Parcelable
 * in the fixed order used by both writeToParcel and the Parcel constructor. Identity for equals
 * and hashCode rests only on deviceId, protocol and using. Two records with the same values for
 * those three fields therefore count as one in a HashSet or as one HashMap key, even when name,
 * model or recentConn differ. copy gives a field-for-field independent instance.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ScanDevice implements Parcelable {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String manufacture;
    private String deviceModel;
    private String bluetoothMac;
    private String protocol;
    private String using;
    private int recentConn;

    public ScanDevice() {
    }

    protected ScanDevice(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        deviceType = in.readString();
        manufacture = in.readString();
        deviceModel = in.readString();
        bluetoothMac = in.readString();
        protocol = in.readString();
        using = in.readString();
        recentConn = in.readInt();
    }

    public static final Creator<ScanDevice> CREATOR = new Creator<ScanDevice>() {
        @Override
        public ScanDevice createFromParcel(Parcel in) {
            return new ScanDevice(in);
        }

        @Override
        public ScanDevice[] newArray(int size) {
            return new ScanDevice[size];
        }
    };

    /**
     * All fields are strings or an int, so setting each one gives a copy whose later setter calls
     * never affect the original.
     */
    public ScanDevice copy() {
        ScanDevice scanDevice = new ScanDevice();
        scanDevice.setDeviceId(deviceId);
        scanDevice.setDeviceName(deviceName);
        scanDevice.setDeviceType(deviceType);
        scanDevice.setManufacture(manufacture);
        scanDevice.setDeviceModel(deviceModel);
        scanDevice.setBluetoothMac(bluetoothMac);
        scanDevice.setProtocol(protocol);
        scanDevice.setUsing(using);
        scanDevice.setRecentConn(recentConn);

        return scanDevice;
    }

    public String getBluetoothMac() {
        return bluetoothMac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScanDevice that = (ScanDevice) o;
        // deviceId, protocol and using are dereferenced directly on this instance, so they must be
        // non-null here; a null field on the other object simply compares unequal. For example,
        // two scans with id A, protocol p and using u but names X and Y are equal.
        return deviceId.equals(that.deviceId) &&
                protocol.equals(that.protocol) &&
                using.equals(that.using);
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getManufacture() {
        return manufacture;
    }

    public String getProtocol() {
        return protocol;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal objects hash alike; Objects.hash
        // accepts null fields.
        return Objects.hash(deviceId, protocol, using);
    }

    public int getRecentConn() {
        return recentConn;
    }

    public String getUsing() {
        return using;
    }

    public void setBluetoothMac(String bluetoothMac) {
        this.bluetoothMac = bluetoothMac;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setRecentConn(int recentConn) {
        this.recentConn = recentConn;
    }

    public void setUsing(String using) {
        this.using = using;
    }

    @Override
    public String toString() {
        return "ScanDevice{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", bluetoothMac='" + bluetoothMac + '\'' +
                ", protocol='" + protocol + '\'' +
                ", using='" + using + '\'' +
                ", recentConn=" + recentConn +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; recentConn is the only
        // int and comes last.
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(deviceType);
        dest.writeString(manufacture);
        dest.writeString(deviceModel);
        dest.writeString(bluetoothMac);
        dest.writeString(protocol);
        dest.writeString(using);
        dest.writeInt(recentConn);
    }
}
