/*
 * Provides one process-wide background looper thread, started when the class loads, on which
 * posted tasks run one at a time in order.
 */
package com.vivo.aiengine.find.device.sdk.impl.helpers;

import android.os.Handler;
import android.os.HandlerThread;

public class ScheduleHandler {
    private static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("Schedule-Thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static Handler getHandler() {
        return handler;
    }

    public static boolean post(Runnable r) {
        if (r == null) {
            return false;
        }
        handler.post(r);
        return true;
    }
}
