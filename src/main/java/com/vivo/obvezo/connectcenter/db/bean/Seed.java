/*
 * Stores one string value under a string key as a Room row keyed by seedKey, and passes the pair
 * across processes as a Parcelable by writing and reading seedKey, then seedValue.
 */
package com.vivo.obvezo.connectcenter.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;
import androidx.room.Entity;

@Entity
public class Seed implements Parcelable {
    @NonNull
    @PrimaryKey
    private String seedKey;
    private String seedValue;

    /**
     * Leaves both fields null; setSeedKey must be called before the row is stored, because the key
     * column is non-null.
     */
    public Seed() {
    }

    protected Seed(Parcel in) {
        seedKey = in.readString();
        seedValue = in.readString();
    }

    @NonNull
    public String getSeedKey() {
        return seedKey;
    }

    public String getSeedValue() {
        return seedValue;
    }

    /**
     * Refills this instance with the same two reads as the Parcel constructor, in the same order.
     */
    public void readFromParcel(Parcel in) {
        seedKey = in.readString();
        seedValue = in.readString();
    }

    public void setSeedKey(@NonNull String seedKey) {
        this.seedKey = seedKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSeedValue(String seedValue) {
        this.seedValue = seedValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(seedKey);
        dest.writeString(seedValue);
    }

    public static final Creator<Seed> CREATOR = new Creator<Seed>() {
        @Override
        public Seed createFromParcel(Parcel in) {
            return new Seed(in);
        }

        @Override
        public Seed[] newArray(int size) {
            return new Seed[size];
        }
    };
}
