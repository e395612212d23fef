/*
 * Carries a device's radio and NFC switch flags plus an integer NFC state as a Parcelable. Each
 * boolean is written as a single byte, 1 for true and 0 for false, and is read back as true for
 * any nonzero byte; the string and the int go through writeString and writeInt. The Parcel
 * constructor and readFromParcel decode the same seven-field order as writeToParcel, so a layout
 * change must be made in all three places.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceSwitch implements Parcelable {
    private String deviceId;
    /**
     * Every flag defaults to true and nfcState defaults to 0, so an instance built with the no-arg
     * constructor reports all switches on and isNfcStateValid as true.
     */
    private boolean bluetooth = true;
    private boolean wifi = true;
    private boolean nfc = true;
    private boolean nfcRead = true;
    private int nfcState = 0;
    private boolean nfcTag = true;

    public DeviceSwitch() {
    }

    protected DeviceSwitch(Parcel in) {
        deviceId = in.readString();
        bluetooth = in.readByte() != 0;
        wifi = in.readByte() != 0;
        nfc = in.readByte() != 0;
        nfcRead = in.readByte() != 0;
        nfcState = in.readInt();
        nfcTag = in.readByte() != 0;
    }

    public static final Creator<DeviceSwitch> CREATOR = new Creator<DeviceSwitch>() {
        @Override
        public DeviceSwitch createFromParcel(Parcel in) {
            return new DeviceSwitch(in);
        }

        @Override
        public DeviceSwitch[] newArray(int size) {
            return new DeviceSwitch[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public boolean isNfc() {
        return nfc;
    }

    public boolean isNfcRead() {
        return nfcRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isNfcTag() {
        return nfcTag;
    }

    // NFC state 8 is treated as invalid
    public boolean isNfcStateValid() {
        // Only the exact value 8 gives false; the default 0 gives true, as does any other value
        // such as 7 or 9.
        return nfcState != 8;
    }

    public boolean isWifi() {
        return wifi;
    }

    /**
     * Refills an existing instance with the same steps as the Parcel constructor, overwriting
     * every field.
     */
    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        bluetooth = in.readByte() != 0;
        wifi = in.readByte() != 0;
        nfc = in.readByte() != 0;
        nfcRead = in.readByte() != 0;
        nfcState = in.readInt();
        nfcTag = in.readByte() != 0;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }

    public void setNfcRead(boolean nfcRead) {
        this.nfcRead = nfcRead;
    }

    public void setNfcState(int nfcState) {
        this.nfcState = nfcState;
    }

    public void setNfcTag(boolean nfcTag) {
        this.nfcTag = nfcTag;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    @Override
    public String toString() {
        return "DeviceSwitch{" +
                "dd='" + deviceId + '\'' +
                ", bluetooth=" + bluetooth +
                ", wifi=" + wifi +
                ", nfc=" + nfc +
                ", nfcRead=" + nfcRead +
                ", nfcState=" + nfcState +
                ", nfcTag=" + nfcTag +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeByte((byte) (bluetooth ? 1 : 0));
        dest.writeByte((byte) (wifi ? 1 : 0));
        dest.writeByte((byte) (nfc ? 1 : 0));
        dest.writeByte((byte) (nfcRead ? 1 : 0));
        dest.writeInt(nfcState);
        dest.writeByte((byte) (nfcTag ? 1 : 0));
    }
}
