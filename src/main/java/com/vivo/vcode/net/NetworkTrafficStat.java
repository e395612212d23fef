/*
 * Reports a byte count, a type code and a flag to the INetworkTraffic that ProviderHolder
 * supplies. The lookup and the call both run inside a task submitted to TaskExecutor.
 */
package com.vivo.vcode.net;

import androidx.annotation.Keep;

import com.vivo.vcode.interf.net.INetworkTraffic;
import com.vivo.vcode.core.provider.ProviderHolder;
import com.vivo.vcode.executor.TaskExecutor;
import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

@Keep
public final class NetworkTrafficStat {
    private static final String TAG = TagUtil.getTag(NetworkTrafficStat.class);
    public static void onTrafficUsed(final long usedBytes, final int type, final boolean isInSign) {
        TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // The INetworkTraffic is resolved when the task runs; if none is registered, the
                // figures are not passed on and only an error is logged.
                INetworkTraffic networkTraffic = ProviderHolder.getNetworkTraffic();
                if (networkTraffic != null) {
                    LogUtil.logDebug(TAG, StringUtils.concatNonNull("onTrafficUsed usedBytes:", usedBytes, ", type:", type, ", isWifi:", isInSign));
                    networkTraffic.onTrafficUsed(usedBytes, type, isInSign);
                } else {
                    LogUtil.logError(TAG, "onTrafficUsed networkTraffic is null");
                }
            }
        });
    }
}
