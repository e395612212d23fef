/*
 * Parcelable value that carries a package name, a transfer-scene flag and an extra string between
 * processes. The parcel layout is string, byte, string. The Parcel constructor, readFromParcel and
 * writeToParcel must all keep that same order.
 */
package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

public class Scene implements Parcelable {
    //包名
    private String packageName;
    //是否为传送场景
    private boolean transferScene;
    //额外信息
    private String extra;

    public Scene() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a nonzero byte means a transfer
     * scene.
     */
    protected Scene(Parcel in) {
        packageName = in.readString();
        transferScene = in.readByte() != 0;
        extra = in.readString();
    }

    public Scene(String packageName, boolean isTransferScene, String extra) {
        this.packageName = packageName;
        transferScene = isTransferScene;
        this.extra = extra;
    }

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

    /**
     * Refills an existing instance from a parcel, using the same layout as the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        packageName = in.readString();
        transferScene = in.readByte() != 0;
        extra = in.readString();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTransferScene(boolean transferScene) {
        this.transferScene = transferScene;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isTransferScene() {
        return transferScene;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "packageName='" + packageName + '\'' +
                ", isTransferScene=" + transferScene +
                ", extra='" + extra + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // The flag travels as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (transferScene ? 1 : 0));
        dest.writeString(extra);
    }
}
