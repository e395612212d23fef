/*
 * Fallback ITrackerConfigEx used when the tracker library is absent. Each method only passes its
 * own name to debug, so init, release and both track calls ignore their arguments and send nothing
 * to the tracker.
 */
package com.vivo.handoff.trackerConfig;

import android.app.Application;

import com.vivo.easy.logger.L;
import androidx.annotation.Nullable;

public class EmptyTrackerConfigEx implements ITrackerConfigEx {
    private static final String TAG = "EmptyTrackerConfigEx";

    private void debug(String msg, Object... args) {
        L.d(TAG, msg, args);
    }

    @Override
    public void init(Application context) {
        debug("init-->");
    }

    @Override
    public void release() {
        debug("release-->");
    }

    @Override
    public void trackOnHandoffDataReceive(@Nullable String serviceId, long payloadId) {
        debug("trackOnHandoffDataReceive-->");
    }

    @Override
    public void trackOnHandoffDataSend(boolean isSuccess, @Nullable String serviceId, long payloadId) {
        debug("trackOnHandoffDataSend-->");
    }
}
