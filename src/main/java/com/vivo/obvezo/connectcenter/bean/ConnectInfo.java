/*
 * A link type string and its state int, carried across processes as a Parcelable. The Parcel
 * constructor reads the string and then the int, the order writeToParcel writes them, and CREATOR
 * builds instances from that Parcel on the receiving side.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.obvezo.connectcenter.CCConnectState;
import com.vivo.obvezo.connectcenter.CCConnectType;

/**
 * One connection of a device: its link type and the state of that link.
 */
public class ConnectInfo implements Parcelable {
    @CCConnectType
    public String connectType;
    @CCConnectState
    public int state;

    public ConnectInfo() {
    }

    public ConnectInfo(String connectType, int state) {
        this.connectType = connectType;
        this.state = state;
    }

    /**
     * Copy constructor: both fields are copied by value, and info must not be null.
     */
    public ConnectInfo(ConnectInfo info) {
        this.connectType = info.connectType;
        this.state = info.state;
    }

    /**
     * Must mirror writeToParcel field for field. A type or order mismatch shifts every read after
     * it.
     */
    protected ConnectInfo(Parcel in) {
        connectType = in.readString();
        state = in.readInt();
    }

    public static final Creator<ConnectInfo> CREATOR = new Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            return new ConnectInfo(in);
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(connectType);
        dest.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConnectInfo{" + connectType + "=" + state + '}';
    }
}
