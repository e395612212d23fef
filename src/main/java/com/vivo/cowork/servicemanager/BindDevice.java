/*
 * Carries one bound device's description across process boundaries as an Android Parcelable:
 * identity strings, type, connect and using state, service details and a list of ServiceCap
 * entries. writeToParcel flattens the fields in a fixed sequence, and both the Parcel constructor
 * (reached through CREATOR) and readFromParcel read them back in that same sequence, so all three
 * must stay in lockstep. Locally, the no-arg constructor plus setters build an instance, and
 * getters return stored values as they are, including the list reference.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BindDevice implements Parcelable {

    /**
     * Android looks up this static field by the name CREATOR when unmarshalling; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an empty array of the
     * requested length.
     */
    public static final Creator<BindDevice> CREATOR = new Creator<BindDevice>() {
        @Override
        public BindDevice createFromParcel(Parcel source) {
            return new BindDevice(source);
        }

        @Override
        public BindDevice[] newArray(int size) {
            return new BindDevice[size];
        }
    };
    private String deviceId;
    private String name;
    /**
     * Expected to hold one of the DeviceType string constants; the annotation itself performs no
     * check.
     */
    @DeviceType
    private String deviceType;
    @ConnectState
    private int connectState;
    @UsingState
    private int usingState;
    private String usingServiceId;
    private int serviceCount;
    private String oneServiceId;
    private String connections;
    private String ext;
    private String userId;
    private String manufacturer;
    private String reportTime;
    private String model;
    /**
     * Stored and returned by reference, so holders of the same list see each other's changes; null
     * when never set or when a null list was parcelled.
     */
    private List<ServiceCap> serviceCaps;

    public BindDevice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; values carry no tags, so adding or moving a
     * field on one side only shifts every later value into the wrong field. Example: swapping the
     * connectState and usingState reads would silently exchange the two states after each round
     * trip.
     */
    protected BindDevice(Parcel in) {
        this.deviceId = in.readString();
        this.name = in.readString();
        this.deviceType = in.readString();
        this.connectState = in.readInt();
        this.usingState = in.readInt();
        this.usingServiceId = in.readString();
        this.serviceCount = in.readInt();
        this.oneServiceId = in.readString();
        this.connections = in.readString();
        this.ext = in.readString();
        this.userId = in.readString();
        this.manufacturer = in.readString();
        this.reportTime = in.readString();
        this.model = in.readString();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        this.serviceCaps = in.createTypedArrayList(ServiceCap.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero declares that no special objects such as file descriptors are among the parcelled
        // contents.
        return 0;
    }


    @ConnectState
    public int getConnectState() {
        return connectState;
    }

    public String getConnections() {
        return connections;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @DeviceType
    public String getDeviceType() {
        return deviceType;
    }

    public String getExt() {
        return ext;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getOneServiceId() {
        return oneServiceId;
    }

    public String getReportTime() {
        return reportTime;
    }

    public List<ServiceCap> getServiceCaps() {
        return serviceCaps;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsingServiceId() {
        return usingServiceId;
    }

    @UsingState
    public int getUsingState() {
        return usingState;
    }

    /**
     * Refills this existing instance using the same sequence as the Parcel constructor, so both
     * readers need the same edit whenever writeToParcel changes.
     */
    public void readFromParcel(Parcel source) {
        this.deviceId = source.readString();
        this.name = source.readString();
        this.deviceType = source.readString();
        this.connectState = source.readInt();
        this.usingState = source.readInt();
        this.usingServiceId = source.readString();
        this.serviceCount = source.readInt();
        this.oneServiceId = source.readString();
        this.connections = source.readString();
        this.ext = source.readString();
        this.userId = source.readString();
        this.manufacturer = source.readString();
        this.reportTime = source.readString();
        this.model = source.readString();
        this.serviceCaps = source.createTypedArrayList(ServiceCap.CREATOR);
    }

    public void setConnectState(@ConnectState int connectState) {
        this.connectState = connectState;
    }

    public void setConnections(String connections) {
        this.connections = connections;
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

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOneServiceId(String oneServiceId) {
        this.oneServiceId = oneServiceId;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public void setServiceCaps(List<ServiceCap> serviceCaps) {
        this.serviceCaps = serviceCaps;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsingServiceId(String usingServiceId) {
        this.usingServiceId = usingServiceId;
    }

    public void setUsingState(@UsingState int usingState) {
        this.usingState = usingState;
    }

    @Override
    public String toString() {
        // Prints every field, including userId and each ServiceCap through its own toString, so
        // log output carries all of them.
        return "BindDevice{" +
                "deviceId='" + deviceId + '\'' +
                ", name='" + name + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", connectState=" + connectState +
                ", usingState=" + usingState +
                ", usingServiceId='" + usingServiceId + '\'' +
                ", serviceCount=" + serviceCount +
                ", oneServiceId='" + oneServiceId + '\'' +
                ", connections='" + connections + '\'' +
                ", ext='" + ext + '\'' +
                ", userId='" + userId + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", model='" + model + '\'' +
                ", serviceCaps=" + serviceCaps +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format both readers follow: ints in the fourth, fifth and
        // seventh slots, strings around them, and the typed list last.
        dest.writeString(this.deviceId);
        dest.writeString(this.name);
        dest.writeString(this.deviceType);
        dest.writeInt(this.connectState);
        dest.writeInt(this.usingState);
        dest.writeString(this.usingServiceId);
        dest.writeInt(this.serviceCount);
        dest.writeString(this.oneServiceId);
        dest.writeString(this.connections);
        dest.writeString(this.ext);
        dest.writeString(this.userId);
        dest.writeString(this.manufacturer);
        dest.writeString(this.reportTime);
        dest.writeString(this.model);
        // Writes a length prefix and then each ServiceCap through its own writeToParcel, or a null
        // marker, which createTypedArrayList turns back into a list or null.
        dest.writeTypedList(this.serviceCaps);
    }
}
