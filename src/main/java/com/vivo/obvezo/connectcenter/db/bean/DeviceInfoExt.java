/*
 * Stores extra per-device information as a Room row keyed by deviceId: a service list and a
 * property JSON string, both kept as text, plus five Integer state values for Wi-Fi, Bluetooth,
 * NFC, NFC reader and NFC tag. The state values start at 0. The same eight fields cross processes
 * as a Parcelable, written and read in one fixed order.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

@Entity
public class DeviceInfoExt implements Parcelable {
    @NonNull
    @PrimaryKey
    String deviceId;
    String serviceList;
    String propertyJson;
    /**
     * Boxed Integer, so the column can hold null, yet each state starts at 0. writeToParcel
     * unboxes these values, so they must be non-null whenever the object is parcelled.
     */
    Integer wifiState = 0;
    /**
     * Accessed through getBluetoothState and setBluetoothState, whose names differ from this
     * field's; toString labels it bluetooth.
     */
    Integer bluetoothStateValue = 0;
    Integer nfcState = 0;
    Integer nfcReaderState = 0;
    Integer nfcTagState = 0;

    /**
     * Leaves propertyJson null and the five states at 0 until their setters are called.
     */
    public DeviceInfoExt(@NonNull String deviceId, String serviceList) {
        this.deviceId = deviceId;
        this.serviceList = serviceList;
    }

    /**
     * The states come back through readInt, so a copy rebuilt from a parcel always has non-null
     * state values.
     */
    protected DeviceInfoExt(Parcel in) {
        deviceId = in.readString();
        serviceList = in.readString();
        propertyJson = in.readString();
        wifiState = in.readInt();
        bluetoothStateValue = in.readInt();
        nfcState = in.readInt();
        nfcReaderState = in.readInt();
        nfcTagState = in.readInt();
    }

    public Integer getBluetoothState() {
        return bluetoothStateValue;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public Integer getNfcState() {
        return nfcState;
    }

    public Integer getNfcReaderState() {
        return nfcReaderState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getNfcTagState() {
        return nfcTagState;
    }

    public String getPropertyJson() {
        return propertyJson;
    }

    public String getServiceList() {
        return serviceList;
    }

    public Integer getWifiState() {
        return wifiState;
    }

    public void setBluetoothState(Integer bluetoothState) {
        this.bluetoothStateValue = bluetoothState;
    }

    public void setDeviceId(@NonNull String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNfcState(Integer nfcState) {
        this.nfcState = nfcState;
    }

    public void setNfcReaderState(Integer nfcReaderState) {
        this.nfcReaderState = nfcReaderState;
    }

    public void setNfcTagState(Integer nfcTagState) {
        this.nfcTagState = nfcTagState;
    }

    public void setPropertyJson(String propertyJson) {
        this.propertyJson = propertyJson;
    }

    public void setServiceList(String serviceList) {
        this.serviceList = serviceList;
    }

    public void setWifiState(Integer wifiState) {
        this.wifiState = wifiState;
    }

    @Override
    public String toString() {
        return "DeviceInfoExt{" +
                "dd='" + deviceId + '\'' +
                ", serviceList='" + serviceList + '\'' +
                ", propertyJson='" + propertyJson + '\'' +
                ", wifi=" + wifiState +
                ", bluetooth=" + bluetoothStateValue +
                ", nfc=" + nfcState +
                ", nfcReader=" + nfcReaderState +
                ", nfcTag=" + nfcTagState +
                '}';
    }

    /**
     * Must match the Parcel constructor: three strings, then the five states in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(serviceList);
        dest.writeString(propertyJson);
        dest.writeInt(wifiState);
        dest.writeInt(bluetoothStateValue);
        dest.writeInt(nfcState);
        dest.writeInt(nfcReaderState);
        dest.writeInt(nfcTagState);
    }

    public static final Creator<DeviceInfoExt> CREATOR = new Creator<DeviceInfoExt>() {
        @Override
        public DeviceInfoExt createFromParcel(Parcel in) {
            return new DeviceInfoExt(in);
        }

        @Override
        public DeviceInfoExt[] newArray(int size) {
            return new DeviceInfoExt[size];
        }
    };
}
