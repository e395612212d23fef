/*
 * Describes a scene by package name, a transfer-scene flag, a passive flag and an extra string,
 * and can travel in a Parcel. writeToParcel, the Parcel constructor and readFromParcel share one
 * order: packageName, the transfer flag as one byte, then extra.
 */
package com.vivo.obvezo.nfc;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {

    private String packageName;
    private boolean isTransferScene;
    // Not written to or read from the parcel
    private boolean isPassive;
    private String extra;

    public Scene() {
    }

    public Scene(String packageName, boolean isTransferScene, String extra) {
        this.packageName = packageName;
        this.isTransferScene = isTransferScene;
        this.extra = extra;
    }

    protected Scene(Parcel in) {
        packageName = in.readString();
        // A true flag is written as the byte 1, and any nonzero byte reads back as true.
        isTransferScene = in.readByte() != 0;
        extra = in.readString();
    }

    /**
     * Rebuilt instances always have isPassive false, because the Parcel constructor never sets it.
     */
    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public String getExtra() {
        return extra;
    }

    public String getPackageName() {
        return packageName;
    }


    public boolean isPassive() {
        return isPassive;
    }

    public boolean isTransferScene() {
        return isTransferScene;
    }

    /**
     * Fills an existing instance in the same order as the Parcel constructor. isPassive keeps its
     * current value.
     */
    public void readFromParcel(Parcel in) {
        this.packageName = in.readString();
        this.isTransferScene = in.readByte() != 0;
        this.extra = in.readString();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPassive(boolean passive) {
        isPassive = passive;
    }


    public void setTransferScene(boolean transferScene) {
        isTransferScene = transferScene;
    }

    /**
     * isPassive is left out of the string.
     */
    @Override
    public String toString() {
        return "Scene{" +
                "packageName='" + packageName + '\'' +
                ", isTransferScene=" + isTransferScene +
                ", extra='" + extra + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeByte((byte) (isTransferScene ? 1 : 0));
        dest.writeString(extra);
    }
}
