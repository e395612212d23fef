/*
 * Moves byte arrays through a Parcel via shared memory; release frees held resources.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.Parcel;

import androidx.annotation.NonNull;

interface IASharedMemory {
    byte[] read(@NonNull Parcel parcel);

    void release();

    void write(@NonNull byte[] data, @NonNull Parcel parcel, int flag);
}
