package com.vivo.vcodecommon.file;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

/**
 * Closes streams, cursors and the like in finally blocks; neither method throws.
 */
public final class IoUtils {
    private static final String TAG = TagUtil.getTag(IoUtils.class);

    private IoUtils() {
    }

    /**
     * Closes and logs a failure.
     */
    public static void close(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtil.logError(TAG, "close error " + e.getMessage());
            }
        }
    }

    /**
     * Closes and ignores a failure.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
