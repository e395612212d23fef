/*
 * Sends bytes through a SharedMemory region (API 27+) sized to the data. write maps it read-write,
 * copies the bytes, and parcels the size and the SharedMemory. read unparcels it, maps it
 * read-only, checks the region size against the written size and copies it out. The writer holds
 * the mapping until release, and the reader releases in finally.
 */
package com.vivo.vcodetransfer.ashmem;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.SharedMemory;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.Logger;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class SharedMemoryAshMem implements AshMemBackend {
    private static final String TAG = "VCode/asm/sm";

    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel out, int flags) {
        int size = data.length;
        // Empty input throws to the caller, since this check sits outside the try.
        if (size <= 0) {
            throw new IllegalArgumentException("data size is 0");
        }

        try {
            sharedMemory = SharedMemory.create(TAG, size);
            buffer = sharedMemory.mapReadWrite();
            // The region is exactly data.length bytes, so put fills it completely.
            buffer.put(data);

            out.writeInt(size);
            out.writeParcelable(sharedMemory, flags);
        } catch (Exception e) {
            release();
            Logger.error(TAG, "ErrnoException " + e.getMessage());
        }
    }

    @Override
    public byte[] read(@NonNull Parcel in) {
        final int size = in.readInt();
        if (size <= 0) {
            Logger.error(TAG, "read size is 0");
            return null;
        }

        sharedMemory = in.readParcelable(SharedMemory.class.getClassLoader());
        if (sharedMemory == null) {
            Logger.error(TAG, "read SharedMemory is null");
            return null;
        }

        try {
            buffer = sharedMemory.mapReadOnly();
            if (buffer == null) {
                return null;
            }

            final int read = sharedMemory.getSize();
            // A region whose size differs from the parcelled size yields null rather than a
            // truncated or padded copy.
            if (read != size) {
                Logger.error(TAG, "read error read:" + read + ", size:" + size);
                return null;
            }

            byte[] data = new byte[size];
            for (int i=0; i<size; i++) {
                // Absolute get(i) reads by index, so the buffer position does not matter.
                data[i] = buffer.get(i);
            }

            return data;
        } catch (Exception e) {
            Logger.error(TAG, "read error", e);
            return null;
        } finally {
            release();
        }
    }

    @Override
    public void release() {
        if (sharedMemory != null) {
            // The mapping is removed before the region is closed; buffer and sharedMemory are
            // nulled so a second release does nothing.
            SharedMemory.unmap(buffer);
            sharedMemory.close();

            buffer = null;
            sharedMemory = null;
        }
    }

    private ByteBuffer buffer;


    private SharedMemory sharedMemory;
}
