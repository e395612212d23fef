/*
 * Bundles the online state of one handoff peer, an optional device, an optional dock and a list of
 * apps, passed between processes as one Parcelable. Each nested object goes through
 * writeParcelable, and the list is written as a size marker followed by typed entries only when it
 * is non-empty. The contain flags are separate fields, never derived from whether the references
 * are null, so callers set them themselves.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HandoffOnlineInfo implements Parcelable {


    public HandoffDevice handoffDevice;
    public HandoffDock handoffDock;
    public List<HandoffApp> handoffAppList = new ArrayList<>();
    public boolean containHandoffDevice;
    public boolean containHandoffDock;
    /**
     * Set from the parcel on read; the writer uses the live list size, not this field.
     */
    public int handoffAppListSize;

    public HandoffOnlineInfo() {
    }

    protected HandoffOnlineInfo(Parcel in) {
        containHandoffDevice = in.readByte() == 1;
        handoffDevice = in.readParcelable(HandoffDevice.class.getClassLoader());
        containHandoffDock = in.readByte() == 1;
        handoffDock = in.readParcelable(HandoffDock.class.getClassLoader());
        handoffAppListSize = in.readInt();
        // The writer's marker -1 restores a null list; 0 gives a new empty list and skips reading
        // entries, since none were written.
        if (handoffAppListSize < 0) {
            handoffAppList = null;
        } else if (handoffAppListSize == 0) {
            // empty list
            handoffAppList = new ArrayList<>();
        }else {
            // Appends into the list made by the field initializer, which is still empty at this
            // point.
            in.readTypedList(handoffAppList, HandoffApp.CREATOR);
        }
    }

    public static final Creator<HandoffOnlineInfo> CREATOR = new Creator<HandoffOnlineInfo>() {
        @Override
        public HandoffOnlineInfo createFromParcel(Parcel in) {
            return new HandoffOnlineInfo(in);
        }

        @Override
        public HandoffOnlineInfo[] newArray(int size) {
            return new HandoffOnlineInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeByte((byte) (containHandoffDevice ? 1 : 0));
        out.writeParcelable(handoffDevice, 0);
        out.writeByte((byte) (containHandoffDock ? 1 : 0));
        out.writeParcelable(handoffDock, 0);
        if (handoffAppList == null) {
            // -1 means null
            out.writeInt(-1);
        } else if (handoffAppList.size() == 0) {
            // = 0 means empty list
            out.writeInt(0);
        } else {
            out.writeInt(handoffAppList.size());
            out.writeTypedList(handoffAppList);
        }
    }

    /**
     * Leaves both contain flags false and handoffAppListSize at 0 whatever the arguments are.
     */
    public HandoffOnlineInfo(HandoffDevice handoffDevice, HandoffDock handoffDock, List<HandoffApp> handoffAppList) {
        this.handoffDevice = handoffDevice;
        this.handoffDock = handoffDock;
        this.handoffAppList = handoffAppList;
    }
}
