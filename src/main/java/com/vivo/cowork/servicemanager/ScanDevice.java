/*
 * Holds one scanned device's id, name, type, bound flag, protocol, usage, extra data and
 * recent-connection number, and carries it across processes as an Android Parcelable.
 * writeToParcel and readFromParcel walk the eight fields in the same fixed order. The Parcel
 * constructor used by CREATOR simply delegates to readFromParcel, so changing one field list means
 * changing both. The setters let a caller adjust a record after it is built or unparcelled.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanDevice implements Parcelable {
    private String deviceId;
    private String name;
    private @DeviceType  String deviceType;
    private boolean isBound;
    private String protocol;
    private String using;
    private String ext; //mac地址和加密信息
    private int recentConn;
    /**
     * Used by the platform to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls of the requested size.
     */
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

    public ScanDevice(String deviceId, String name,@DeviceType  String deviceType, boolean isBound,String protocol,
                      String using, String ext, int recentConn) {
        this.deviceId = deviceId;
        this.name = name;
        this.deviceType = deviceType;
        this.isBound = isBound;
        this.protocol = protocol;
        this.using = using;
        this.ext = ext;
        this.recentConn = recentConn;
    }

    protected ScanDevice(Parcel in) {
        // Filling fields through readFromParcel keeps a single read path, so building from a
        // Parcel and refilling an existing object read the same layout.
        readFromParcel(in);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public @DeviceType  String getDeviceType() {
        return deviceType;
    }

    public boolean isBound() {
        return isBound;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUsing() {
        return using;
    }

    public String getExt() {
        return ext;
    }

    public int getRecentConn() {
        return recentConn;
    }

    public void setBound(boolean bound) {
        isBound = bound;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(@DeviceType String deviceType) {
        this.deviceType = deviceType;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Returns the same field as isBound, so both accessors always agree and both follow setBound.
     */
    public boolean getBound(){
        return isBound;

    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.name);
        dest.writeString(this.deviceType);
        // The boolean travels as one byte, 1 or 0; readFromParcel treats any nonzero byte as true.
        dest.writeByte(this.isBound ? (byte) 1 : (byte) 0);
        dest.writeString(this.protocol);
        dest.writeString(this.using);
        dest.writeString(this.ext);
        dest.writeInt(this.recentConn);
    }

    /**
     * Public so an existing object can be overwritten in place. Reads must follow writeToParcel
     * exactly (deviceId, name, deviceType, bound byte, protocol, using, ext, recentConn),
     * otherwise every later field picks up the wrong value.
     */
    public void readFromParcel(Parcel in) {
        this.deviceId = in.readString();
        this.name = in.readString();
        this.deviceType = in.readString();
        this.isBound = in.readByte() != 0;
        this.protocol = in.readString();
        this.using = in.readString();
        this.ext = in.readString();
        this.recentConn = in.readInt();
    }
}
