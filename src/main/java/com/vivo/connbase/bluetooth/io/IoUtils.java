package com.vivo.connbase.bluetooth.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes the Bluetooth sockets and streams, ignoring a failure to close.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that can't be closed
        }
    }
}
