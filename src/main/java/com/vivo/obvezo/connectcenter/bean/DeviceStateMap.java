/*
 * Wraps a map from string keys to integer states so it can be passed as one Parcelable.
 * writeToParcel writes the map with writeMap, and the Parcel constructor rebuilds it into a new
 * HashMap. The constructor and setter keep the caller's map itself, and the getter returns it
 * directly, so callers share one mutable map.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DeviceStateMap implements Parcelable {
    private Map<String,Integer> deviceStates;
    public DeviceStateMap(Map<String,Integer> deviceStates){
        this.deviceStates = deviceStates;
    }
    protected DeviceStateMap(Parcel in) {
        deviceStates = new HashMap<>();
        // The Map class loader is passed for value lookup; String keys and Integer values are
        // decoded by the parcel without needing it.
        in.readMap(deviceStates, Map.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(deviceStates);
    }

    public static final Creator<DeviceStateMap> CREATOR = new Creator<DeviceStateMap>() {
        @Override
        public DeviceStateMap createFromParcel(Parcel in) {
            return new DeviceStateMap(in);
        }

        @Override
        public DeviceStateMap[] newArray(int size) {
            return new DeviceStateMap[size];
        }
    };

    public Map<String, Integer> getDeviceStates() {
        return deviceStates;
    }

    public void setDeviceStates(Map<String, Integer> deviceStates) {
        this.deviceStates = deviceStates;
    }
}
