/*
 * Describes one service capability: its root service id, its own id, a usage state number and the
 * ids of its sub-services, carried across processes as a Parcelable. The constructor fills all
 * four fields, while the Parcel constructor used by CREATOR delegates to readFromParcel.
 * writeToParcel and readFromParcel must keep the same order of string, string, int and string
 * list.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ServiceCap implements Parcelable {

    private String rootServiceId;//rootServiceid
    private String serviceId;//serviceid
    private int usingState;//服务使用状态
    private List<String> subServices;//子服务id

    public ServiceCap(String rootServiceId, String serviceId, int usingState, List<String> subServices) {
        this.rootServiceId = rootServiceId;
        this.serviceId = serviceId;
        this.usingState = usingState;
        // The sub-service list is stored by reference, not copied.
        this.subServices = subServices;
    }

    protected ServiceCap(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<ServiceCap> CREATOR = new Creator<ServiceCap>() {
        @Override
        public ServiceCap createFromParcel(Parcel in) {
            return new ServiceCap(in);
        }

        @Override
        public ServiceCap[] newArray(int size) {
            return new ServiceCap[size];
        }
    };

    public String getRootServiceId() {
        return rootServiceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public List<String> getSubServices() {
        return subServices;
    }

    public int getUsingState() {
        return usingState;
    }

    public void setRootServiceId(String rootServiceId) {
        this.rootServiceId = rootServiceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSubServices(List<String> subServices) {
        this.subServices = subServices;
    }

    public void setUsingState(int usingState) {
        this.usingState = usingState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rootServiceId);
        dest.writeString(this.serviceId);
        dest.writeInt(this.usingState);
        // Written as a count plus strings; createStringArrayList on the read side builds a new
        // ArrayList, or returns null when a null list was written.
        dest.writeStringList(this.subServices);
    }

    public void readFromParcel(Parcel in) {
        this.rootServiceId = in.readString();
        this.serviceId = in.readString();
        this.usingState = in.readInt();
        this.subServices = in.createStringArrayList();
    }

    @Override
    public String toString() {
        // Builds a debug string of all four fields, printing the list through its own toString.
        return "ServiceCap{" +
                "rootServiceId='" + rootServiceId + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", usingState=" + usingState +
                ", subServices=" + subServices +
                '}';
    }
}
