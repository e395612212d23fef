/*
 * Wraps one Intent so it can cross processes as a Parcelable. writeToParcel writes only the
 * intent, and the Parcel constructor reads it back. The framework uses CREATOR to rebuild
 * instances.
 */
package com.vivo.handoff.setting.search.search;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What Settings search does with a result: open the intent it carries.
 */
public class ResultPayload implements Parcelable {
    private final Intent mIntent;

    public ResultPayload(Intent intent) {
        mIntent = intent;
    }

    protected ResultPayload(Parcel in) {
        // Uses Intent's class loader so the class resolves when it is read back; the order of
        // reads must match writeToParcel.
        mIntent = in.readParcelable(Intent.class.getClassLoader());
    }

    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mIntent, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultPayload> CREATOR = new Creator<ResultPayload>() {
        @Override
        public ResultPayload createFromParcel(Parcel in) {
            return new ResultPayload(in);
        }

        @Override
        public ResultPayload[] newArray(int size) {
            return new ResultPayload[size];
        }
    };
}
