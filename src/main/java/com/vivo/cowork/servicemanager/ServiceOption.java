/*
 * Holds one selectable option as a name resource number, two icon numbers and a string key, and
 * transfers it across processes as a Parcelable, as ServiceAction does with its option list.
 */
package com.vivo.cowork.servicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceOption implements Parcelable {
    private int mNameId;
    private int mIconId;
    private int mIconHighLite;
    private String mKey;

    public ServiceOption() {
    }

    /**
     * The arguments come in the order nameId, iconHighLite, iconId, key, which differs from the
     * field and parcel order. The second argument goes to mIconHighLite and the third to mIconId.
     */
    public ServiceOption(int nameId, int iconHighLite, int iconId, String key) {
        mNameId = nameId;
        mIconId = iconId;
        mIconHighLite = iconHighLite;
        mKey = key;
    }

    /**
     * Reads in the order writeToParcel writes: name, icon, highlight icon, key. Unlike the other
     * parcelables here, this class has no separate readFromParcel.
     */
    protected ServiceOption(Parcel in) {
        this.mNameId = in.readInt();
        this.mIconId = in.readInt();
        this.mIconHighLite = in.readInt();
        this.mKey = in.readString();
    }

    public static final Creator<ServiceOption> CREATOR = new Creator<ServiceOption>() {
        @Override
        public ServiceOption createFromParcel(Parcel in) {
            return new ServiceOption(in);
        }

        @Override
        public ServiceOption[] newArray(int size) {
            return new ServiceOption[size];
        }
    };

    public int getIconHighLite() {
        return mIconHighLite;
    }

    public int getNameId() {
        return mNameId;
    }

    public void setNameId(int nameId) {
        this.mNameId = nameId;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconHighLite(int mIconHighLite) {
        this.mIconHighLite = mIconHighLite;
    }

    public void setIconId(int iconId) {
        this.mIconId = iconId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mNameId);
        dest.writeInt(this.mIconId);
        dest.writeInt(this.mIconHighLite);
        dest.writeString(this.mKey);
    }
}
