/*
 * Pairs a service identifier with a state code and travels as a Parcelable; it is the entry type
 * of DeviceInfo's usingStates list. Value semantics come from equals and hashCode over both
 * fields. Copies can be made through the copy constructor, as DeviceInfo.copy does, or through
 * clone. The parcel layout is serviceId as a string followed by state as an int.
 */
package com.vivo.obvezo.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.core.annotation.UsingStateType;

import java.util.Objects;

public class UsingState implements Parcelable ,Cloneable {
    public String serviceId;
    @UsingStateType
    public int state;

    public UsingState() {
    }

    /**
     * Copies both fields; serviceId is a String, so sharing the reference is enough for an
     * independent copy. A null argument throws NullPointerException.
     */
    public UsingState(UsingState usingState) {
        this.serviceId = (usingState.serviceId);
        this.state = usingState.state;
    }

    protected UsingState(Parcel in) {
        serviceId = in.readString();
        state = in.readInt();
    }

    public static final Creator<UsingState> CREATOR = new Creator<UsingState>() {
        @Override
        public UsingState createFromParcel(Parcel in) {
            return new UsingState(in);
        }

        @Override
        public UsingState[] newArray(int size) {
            return new UsingState[size];
        }
    };

    @Override
    public UsingState clone() {
        UsingState usingState = null;
        try{
            usingState = (UsingState)super.clone();
        }catch(CloneNotSupportedException e) {
            throw new AssertionError();
        }
        return usingState;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getState() {
        return state;
    }

    public void readFromParcel(Parcel in) {
        serviceId = in.readString();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UsingState that = (UsingState) o;
        // Objects.equals lets two entries with a null serviceId and the same state compare equal.
        return state == that.state &&
                Objects.equals(serviceId, that.serviceId);
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceId, state);
    }

    @Override
    public String toString() {
        return "UsingState{" +
                "serviceId='" + serviceId + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeInt(state);
    }
}
