/*
 * Moves a byte array through a Parcel via shared memory and frees it.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.Parcel;

import androidx.annotation.NonNull;

interface AshMemBackend {
    void write(@NonNull byte[] data, @NonNull Parcel out, int flags);
    byte[] read(@NonNull Parcel in);
    void release();
}
