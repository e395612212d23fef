/*
 * Closes a stream and swallows any IOException it throws, so cleanup code needs no handling of its
 * own.
 */
package com.vivo.handoff.connectbase.tools;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭工具
 */
public final class IoTools {
    private IoTools() {
    }

    /**
     * 关闭流，忽略关闭时的异常
     */
    public static void safeClose(Closeable closeable) {
        // A null stream is skipped, so callers may pass one that never opened.
        if (closeable == null) {
            return;
        }
        // Only IOException is swallowed; a runtime exception thrown by close still reaches the
        // caller.
        try {
            closeable.close();
        } catch (IOException ignored) {
            // 关闭失败无需处理
        }
    }
}
