/*
 * Copies bytes into a MemoryFile of exactly their length, then parcels the size followed by a
 * duplicated descriptor. The reader drains that descriptor in chunks. The writer keeps memoryFile
 * alive after write until release is called, while read releases at its end.
 */
package com.vivo.vcodetransfer.ashmem;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import com.vivo.vcodetransfer.util.IoUtils;
import com.vivo.vcodetransfer.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public class MemoryFileAshMem implements AshMemBackend {
    @Override
    public void write(@NonNull byte[] data, @NonNull Parcel out, int flags) {
        ParcelFileDescriptor pfd = null;
        int size = data.length;
        // This check sits outside the try, so an empty array throws to the caller instead of being
        // logged.
        if (size <= 0) {
            throw new IllegalArgumentException("data size is 0");
        }

        try {
            memoryFile = new MemoryFile(TAG, size);
            memoryFile.writeBytes(data, 0, 0, size);
            // The descriptor is fetched reflectively, then duplicated, so the local duplicate can
            // be closed in finally once the parcel has written it.
            final Method getFileDescriptorMethod =
                    MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            pfd = ParcelFileDescriptor.dup((FileDescriptor) getFileDescriptorMethod.invoke(memoryFile));
            out.writeInt(size);
            out.writeFileDescriptor(pfd.getFileDescriptor());
        } catch (Exception e) {
            release();
            Logger.error(TAG, "write error", e);
        } finally {
            IoUtils.closeQuietlySwallowAll(TAG, pfd);
        }
    }

    @Override
    public byte[] read(@NonNull Parcel in) {
        int size = in.readInt();
        if (size <= 0) {
            Logger.error(TAG, "read size <= 0");
            return null;
        }

        Logger.debug(TAG, "read size:" + size);

        ParcelFileDescriptor pfd = in.readFileDescriptor();
        if (null == pfd) {
            Logger.debug(TAG, "read pfd is null");
            return null;
        }

        FileInputStream fileIn =  null;

        try {
            fileIn = new FileInputStream(pfd.getFileDescriptor());

            // Example: size 20000 gives an 8192-byte chunk and reads of 8192, 8192 and 3616; size
            // 100 gives a single 100-byte chunk.
            final int chunkSize = Math.min(size, READ_CHUNK_SIZE);
            byte[] chunk = new byte[chunkSize];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
            int read = 0;
            int n;
            // The loop ends when size bytes are read or when read returns 0 or -1. A short read is
            // only logged, and the partial bytes are still returned.
            while (read < size
                    && (n = fileIn.read(chunk, 0, Math.min(chunk.length, size - read))) > 0) {
                bos.write(chunk, 0, n);
                read += n;
            }
            if (read != size) {
                Logger.error(TAG, "read error[read:" + read + ", size:" + size);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            Logger.error(TAG, "read error", e);
        } finally {
            IoUtils.closeQuietlySwallowAll(TAG, fileIn);
            IoUtils.closeQuietlySwallowAll(TAG, pfd);
            // On a reading instance memoryFile is null, so this only matters if the same object
            // also wrote.
            release();
        }

        // Reached only after an exception in the try block.
        Logger.debug(TAG, "read pfd is null");
        return null;
    }

    @Override
    public void release() {
        if (memoryFile != null) {
            memoryFile.close();
            memoryFile = null;
        }
    }

    private static final String TAG = "VCode/asm/mf";
    private static final int READ_CHUNK_SIZE = 8192;
    private MemoryFile memoryFile;
}
