package com.vivo.vcodetransfer.util;

import android.os.MemoryFile;

import java.io.FileDescriptor;

/**
 * Wraps a received ashmem descriptor as a MemoryFile. Only the pre-API-27 holder path asks for it.
 */
public final class MemoryFileFactory {
    private MemoryFileFactory() {
    }

    /**
     * MemoryFile offers no public way to adopt a descriptor, so this answers null and the holder
     * then reads no data.
     */
    public static MemoryFile fromFileDescriptor(FileDescriptor fd, int length, int mode) {
        return null;
    }
}
