/*
 * An ip string and a port int as a Parcelable with getters and no setters. The no-arg constructor
 * leaves ip null and port 0.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bound device's network address, stored in BoundDevice's inetInfo column as JSON.
 */
public class InetInfo implements Parcelable {
    private String ip;
    private int port;

    public InetInfo() {
    }

    /**
     * Reads ip before port, the order writeToParcel writes them.
     */
    protected InetInfo(Parcel in) {
        ip = in.readString();
        port = in.readInt();
    }

    public static final Creator<InetInfo> CREATOR = new Creator<InetInfo>() {
        @Override
        public InetInfo createFromParcel(Parcel in) {
            return new InetInfo(in);
        }

        @Override
        public InetInfo[] newArray(int size) {
            return new InetInfo[size];
        }
    };

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeInt(port);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
