/*
 * Plain holders for one business's data: its id and name, supported service ids, connection
 * states, switch changes, using state, property changes, authorization, and window or toast
 * requests. Most fields are package-private and have only getters, so they are filled by code in
 * this package or by reflection-based mapping. Of the nested types, only Connection implements
 * Parcelable, writing and reading its three fields in one fixed order. Every toString prints the
 * fields for logging.
 */
package com.vivo.obvezo.connectcenter.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.obvezo.connectcenter.CCConnectState;
import com.vivo.obvezo.connectcenter.CCConnectType;
import com.vivo.obvezo.connectcenter.bean.UsingState;

import java.util.List;

/**
 * Getters return the stored lists and objects themselves, so a caller that changes a returned list
 * changes this instance.
 */
public class BusinessInfo {

    String businessId;
    String businessName;
    List<SupportServiceId> supportServiceIdList;
    List<Connection> connectionList;
    List<SwitchChange> switchChangeList;
   UsingState usingState;
    PropertyChange propertyChange;
    /**
     * Kept beside the parsed propertyChange; nothing in this class keeps the two consistent, and
     * either may be null on its own.
     */
    String propertyChangeJson;
    Authorization authorization;
    ShowWindow showWindow;
    ShowToast showToast;

    public Authorization getAuthorization() {
        return authorization;
    }

    public String getBusinessName() {
        return businessName;
    }


    public List<Connection> getConnectionList() {
        return connectionList;
    }

    public String getBusinessId() {
        return businessId;
    }

   public PropertyChange getPropertyChange() {
        return propertyChange;
    }

    public String getPropertyChangeJson() {
        return propertyChangeJson;
    }

    public ShowToast getShowToast() {
        return showToast;
    }

    public ShowWindow getShowWindow() {
        return showWindow;
    }

    public List<SupportServiceId> getSupportServiceIdList() {
        return supportServiceIdList;
    }

    public List<SwitchChange> getSwitchChangeList() {
        return switchChangeList;
    }

    public UsingState getUsingState() {
        return usingState;
    }


    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setShowToast(ShowToast showToast) {
        this.showToast = showToast;
    }

    public void setShowWindow(ShowWindow showWindow) {
        this.showWindow = showWindow;
    }

    @Override
    public String toString() {
        // businessId and businessName are left out of this output, and each later field starts on
        // a new line.
        return "BusinessInfo{" +
                "supportServiceIdList=" + supportServiceIdList +
                ",\n connectionList=" + connectionList +
                ",\n switchChangeList=" + switchChangeList +
                ",\n usingState=" + usingState +
                ",\n propertyChange=" + propertyChange +
                ",\n propertyChangeJson=" + propertyChangeJson +
                ",\n authorization=" + authorization +
                ",\n showWindow=" + showWindow +
                ",\n showToast=" + showToast +
                '}';
    }

    /**
     * The flag is printed under the label isSupport, which differs from the field name supported.
     */
    public static class SupportServiceId {
        public String serviceId;
        public boolean supported;

        @Override
        public String toString() {
            return "SupportServiceId{" +
                    "serviceId='" + serviceId + '\'' +
                    ", isSupport=" + supported +
                    '}';
        }
    }

    /**
     * Instances can cross process boundaries through a Parcel, unlike the other nested types.
     */
    public static class Connection implements Parcelable {
        @CCConnectType
        public String connectType;

        public String address;

        @CCConnectState
        public int state;

        /**
         * Must read in the same order writeToParcel writes (connectType, address, state); a change
         * to either order corrupts the decoded values.
         */
        protected Connection(Parcel in)    {
            connectType = in.readString();
            address = in.readString();
            state = in.readInt();
        }

        /**
         * Leaves both strings null and state at 0 until they are set.
         */
        public Connection()    {

        }

        /**
         * Android looks up this static CREATOR field by name when it rebuilds a Connection from a
         * Parcel.
         */
        public static final Creator<Connection> CREATOR = new Creator<Connection>() {
            @Override
            public Connection createFromParcel(Parcel in) {
                return new Connection(in);
            }

            @Override
            public Connection[] newArray(int size) {
                return new Connection[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(connectType);
            dest.writeString(address);
            dest.writeInt(state);
        }

        @Override
        public String toString() {
            return "Connection{" +
                    "connectType='" + connectType + '\'' +
                    ", address='" + address + '\'' +
                    ", state=" + state +
                    '}';
        }
    }

    /**
     * Pairs a service id with separate remote and local on/off flags; both flags default to false.
     */
    public static class SwitchChange {
        String serviceId;
        boolean remoteTurnOn;
        boolean localTurnOn;

        public String getServiceId() {
            return serviceId;
        }

        public boolean isLocalTurnOn() {
            return localTurnOn;
        }

        public boolean isRemoteTurnOn() {
            return remoteTurnOn;
        }

        public void setLocalTurnOn(boolean localTurnOn) {
            this.localTurnOn = localTurnOn;
        }

        public void setRemoteTurnOn(boolean remoteTurnOn) {
            this.remoteTurnOn = remoteTurnOn;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        public String toString() {
            return "SwitchChange{" +
                    "serviceId='" + serviceId + '\'' +
                    ", remoteTurnOn=" + remoteTurnOn +
                    ", localTurnOn=" + localTurnOn +
                    '}';
        }
    }

    /**
     * Only earphoneType has accessors; the other fields can be read only from this package or
     * through toString.
     */
    public static class PropertyChange {
        String property;
        int watch;
        int headsetLeft;
        int headsetRight;
        int headsetBox;
        int earphoneType;
        String option;

        public int getEarphoneType() {
            return earphoneType;
        }

        public void setEarphoneType(int earphoneType) {
            this.earphoneType = earphoneType;
        }

        @Override
        public String toString() {
            return "PropertyChange{" +
                    "property='" + property + '\'' +
                    ", watch=" + watch +
                    ", headsetLeft=" + headsetLeft +
                    ", headsetRight=" + headsetRight +
                    ", headsetBox=" + headsetBox +
                    ", earphoneType=" + earphoneType +
                    ", option='" + option + '\'' +
                    '}';
        }
    }

    public static class Authorization {
        boolean authored;
        /**
         * Defaults to "TV" until setDeviceType replaces it; authored defaults to false.
         */
        String deviceType = "TV";

        public String getDeviceType() {
            return deviceType;
        }

        public boolean isAuthored() {
            return authored;
        }

        public void setAuthored(boolean authored) {
            this.authored = authored;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        @Override
        public String toString() {
            return "Authorization{" +
                    "authored=" + authored +
                    ", deviceType='" + deviceType + '\'' +
                    '}';
        }
    }

    public static class ShowWindow {
        private String serviceId;
        private boolean state;

        public String getServiceId() {
            return serviceId;
        }

        /**
         * Uses a get prefix, not is, so bean-style tools look for a property named state.
         */
        public boolean getState() {
            return state;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setState(boolean state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return "ShowWindow{" +
                    "serviceId='" + serviceId + '\'' +
                    ", state=" + state +
                    '}';
        }
    }

    public static class ShowToast {
        private String serviceId;
        private String msg;

        public String getMsg() {
            return msg;
        }

        public String getServiceId() {
            return serviceId;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        public String toString() {
            // No separator is written between the two fields, so the output looks like
            // ShowToast{serviceId='a'msg='b'}.
            return "ShowToast{" +
                    "serviceId='" + serviceId + '\'' +
                    "msg='" + msg + '\'' +
                    '}';
        }
    }

}
