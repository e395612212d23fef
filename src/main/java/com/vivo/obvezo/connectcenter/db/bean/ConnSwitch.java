/*
 * Two int switches, Bluetooth then Wi-Fi, as a Parcelable with getters and no setters. The no-arg
 * constructor leaves both at 0, and the Parcel constructor fills them in the order writeToParcel
 * writes them.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether a bound device may be reached over Bluetooth and over Wi-Fi, stored in BoundDevice's
 * connSwitch column as JSON.
 */
public class ConnSwitch implements Parcelable {
    private int bluetoothSwitch;
    private int wifiSwitch;

    public ConnSwitch() {
    }

    /**
     * Reads bluetoothSwitch before wifiSwitch, the order writeToParcel writes them. Since both are
     * ints, a swapped order would pass silently.
     */
    protected ConnSwitch(Parcel in) {
        bluetoothSwitch = in.readInt();
        wifiSwitch = in.readInt();
    }

    public static final Creator<ConnSwitch> CREATOR = new Creator<ConnSwitch>() {
        @Override
        public ConnSwitch createFromParcel(Parcel in) {
            return new ConnSwitch(in);
        }

        @Override
        public ConnSwitch[] newArray(int size) {
            return new ConnSwitch[size];
        }
    };

    public int getBluetoothSwitch() {
        return bluetoothSwitch;
    }

    public int getWifiSwitch() {
        return wifiSwitch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bluetoothSwitch);
        dest.writeInt(wifiSwitch);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
