/*
 * Holds the details of one PC on the link in twelve fields, each with a getter and setter, and
 * carries them across processes as a Parcelable. writeToParcel and the Parcel constructor handle
 * the fields in the same order, with the boolean sent as an int. CREATOR joins the two, so a
 * Parcel reads back into a new ConnectInfo.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PC found or connected over the PC link, as BluetoothLeService reports it and the link's
 * observers receive it (the found BLE device is its subclass DeviceCache.BtDevice).
 */
public class ConnectInfo implements Parcelable {
    private String deviceId;
    private String deviceName;
    private int signal;
    private int version;
    private String userName;
    private String openId;
    private String address;
    private int deviceType;
    private int band;
    private boolean ownerId;
    private String mac;
    private String hostName;

    public ConnectInfo() {
    }

    /**
     * Sets only id, name, signal and type; every other field keeps its default of null, 0 or false
     * until a setter runs.
     */
    public ConnectInfo(String deviceId, String deviceName, int signal, int deviceType) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.signal = signal;
        this.deviceType = deviceType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go at the
     * same position in both, or every later value is read from the wrong slot.
     */
    protected ConnectInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        signal = in.readInt();
        version = in.readInt();
        userName = in.readString();
        openId = in.readString();
        address = in.readString();
        deviceType = in.readInt();
        band = in.readInt();
        // ownerId arrives as 1 or 0, and any nonzero value reads as true.
        ownerId = in.readInt() != 0;
        mac = in.readString();
        hostName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeInt(signal);
        dest.writeInt(version);
        dest.writeString(userName);
        dest.writeString(openId);
        // address, band and mac are written through their getters, so a subclass that overrides
        // those getters changes what goes into the parcel.
        dest.writeString(getAddress());
        dest.writeInt(deviceType);
        dest.writeInt(getBand());
        dest.writeInt(ownerId ? 1 : 0);
        dest.writeString(getMac());
        dest.writeString(hostName);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ConnectInfo> CREATOR = new Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            // Always builds a plain ConnectInfo, so a subclass instance written to a parcel reads
            // back as ConnectInfo with only these twelve fields.
            return new ConnectInfo(in);
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            // Gives an array of nulls, which Parcel fills when it reads a typed array.
            return new ConnectInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getBand() {
        return band;
    }

    public void setBand(int band) {
        this.band = band;
    }

    public boolean isOwnerId() {
        return ownerId;
    }

    public void setOwnerId(boolean ownerId) {
        this.ownerId = ownerId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
