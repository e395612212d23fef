/*
 * Fixed-size shared region that the sender creates and the receiver attaches from a parcel; both
 * read or write it as byte arrays, then release it.
 */
package com.vivo.vcodetransfer.ashmemholder;

import android.os.Parcel;

import androidx.annotation.NonNull;

public interface AshMemHolderBackend {
    void readFromParcel(@NonNull Parcel in);
    void writeToParcel(@NonNull Parcel out, int flags);
    void setData(@NonNull byte[] data);
    byte[] getData();
    void release();
}
