/*
 * Carries the description of a single service between processes as a Parcelable: ids, package
 * names, a name resource number, state and active values, per-key error code lists, parent and
 * child service ids, and an attached ServiceAction. The Parcel constructor and writeToParcel must
 * visit the fields in the same order. The error code map is flattened by hand into a count
 * followed by key and list pairs. The nested ServiceAction is parcelled through its own CREATOR,
 * so a change to its layout also affects this class.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceInfo implements Parcelable {
    //服务id
    String serviceId;
    //包名
    String packageName;
    //可传输的model包名
    String transPkgName;
    //服务名称资源id
    int name;
    //服务状态
    @ServiceState int state;
    //服务生效状态
    @ServiceActive int active;
    //服务错误码
    Map<String, List<Integer>> errorCode;

    //父服务Id
    String parentNode;
    //子服务Id
    List<String> childNode;

    ServiceAction serviceAction;

    public ServiceInfo() {
    }

    protected ServiceInfo(Parcel in) {
        this.serviceId = in.readString();
        this.packageName = in.readString();
        this.transPkgName = in.readString();
        this.name = in.readInt();
        this.state = in.readInt();
        this.active = in.readInt();
        // The map arrives as a count, then one key string and one Integer list per entry. For
        // example, a count of 2 reads two key/list pairs into a HashMap sized 2. Only a positive
        // count creates the map, so a map written empty comes back null, the same as one written
        // null.
        int size = in.readInt();
        if (size > 0) {
            this.errorCode = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                // Each key gets a fresh list that readList appends into, using the Integer class
                // loader to resolve the boxed values.
                List<Integer> value = new ArrayList<>();
                in.readList(value, Integer.class.getClassLoader());
                this.errorCode.put(key, value);
            }
        }
        this.parentNode = in.readString();
        this.childNode = in.createStringArrayList();
        // readParcelable reads the class name that writeParcelable wrote first, and returns null
        // if a null action was written.
        this.serviceAction = in.readParcelable(ServiceAction.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public int getActive() {
        return this.active;
    }

    public List<String> getChildNode() {
        return this.childNode;
    }

    public Map<String, List<Integer>> getErrorCode() {
        return this.errorCode;
    }

    public int getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getParentNode() {
        return this.parentNode;
    }

    public ServiceAction getServiceAction() {
        return this.serviceAction;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    public int getState() {
        return this.state;
    }

    public String getTransPkgName() {
        return this.transPkgName;
    }

    public void setActive(@ServiceActive int active) {
        this.active = active;
    }

    public void setChildNode(List<String> childNode) {
        this.childNode = childNode;
    }

    public void setErrorCode(Map<String, List<Integer>> code) {
        this.errorCode = code;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public void setServiceAction(ServiceAction serviceAction) {
        this.serviceAction = serviceAction;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setState(@ServiceState int state) {
        this.state = state;
    }

    public void setTransPkgName(String transPkgName) {
        this.transPkgName = transPkgName;
    }


    public String toString() {
        return "ServiceInfo{" +
                "serviceId='" + this.serviceId + '\'' +
                ", packageName='" + this.packageName + '\'' +
                ", transPkgName='" + this.transPkgName + '\'' +
                ", name=" + this.name +
                ", state=" + this.state +
                ", active=" + this.active +
                ", errorCode=" + this.errorCode +
                ", parentNode='" + this.parentNode + '\'' +
                ", childNode=" + this.childNode +
                ", serviceAction=" + this.serviceAction +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceId);
        dest.writeString(this.packageName);
        dest.writeString(this.transPkgName);
        dest.writeInt(this.name);
        dest.writeInt(this.state);
        dest.writeInt(this.active);
        // A null map is written as count 0, the same as an empty map, so the reader cannot tell
        // the two apart.
        if (this.errorCode != null) {
            dest.writeInt(this.errorCode.size());
            for (Map.Entry<String, List<Integer>> entry : this.errorCode.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeList(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeString(this.parentNode);
        dest.writeStringList(this.childNode);
        // writeParcelable records the class name before the action's fields, so readParcelable can
        // find ServiceAction's CREATOR.
        dest.writeParcelable(this.serviceAction, flags);
    }

    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        public ServiceInfo createFromParcel(Parcel source) {
            return new ServiceInfo(source);
        }

        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
}
