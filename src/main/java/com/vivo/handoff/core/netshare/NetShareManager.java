package com.vivo.handoff.core.netshare;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Calendar;

/**
 * Network sharing with the phone over WLAN: how much data it used this month, as the system's
 * network statistics count it (0 when they cannot be read).
 */
public final class NetShareManager {
    private final Context mContext;

    private NetShareManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NetShareManager getInstance(Context context) {
        return new NetShareManager(context);
    }

    /** Bytes sent and received over WLAN since the first of this month. */
    public long getMonthlyUsage() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        try {
            NetworkStatsManager manager = mContext.getSystemService(NetworkStatsManager.class);
            NetworkStats.Bucket bucket = manager.querySummaryForDevice(ConnectivityManager.TYPE_WIFI, null,
                    start.getTimeInMillis(), System.currentTimeMillis());
            return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
