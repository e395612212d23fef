/*
 * Allows a BLE connection at most once every 12 minutes (720000 ms), counted from construction,
 * the last allowed call or resetTime. allowConnect refuses a non-null config with an empty MAC
 * before checking time; a null config skips that check.
 */
package com.vivo.finddevice;

import android.text.TextUtils;

import com.vivo.finddevice.config.BleConfig;
import com.vivo.finddevice.util.IoTLog;

public class WatchBleLimiter {

    private static final long MIN_INTERVAL_MS = 720000L;

    private long lastTimeMillis = System.currentTimeMillis();

    public void resetTime() {
        lastTimeMillis = System.currentTimeMillis();
        IoTLog.logVerbose("WatchBle", "update time");
    }

    public boolean allowConnect(BleConfig config) {
        long curTime = System.currentTimeMillis();
        String reason = "";
        if (config != null && TextUtils.isEmpty(config.getMac())) {
            reason = "mac null";
        } else if (curTime - lastTimeMillis >= MIN_INTERVAL_MS) {
            lastTimeMillis = curTime;
            return true;
        } else {
            reason = "time limit";
        }
        IoTLog.logVerbose("WatchBle", reason);
        return false;
    }

}
