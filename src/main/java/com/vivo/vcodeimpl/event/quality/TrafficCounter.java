/*
 * Forwards a module's byte usage to QualityManager, choosing the final boolean flag from the
 * current network type read through the tracker context.
 */
package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public class TrafficCounter
{
  private static final String TAG = TagUtil.getTag(TrafficCounter.class);
  
  public static void countTraffic(String moduleId, long usedBytes, int type)
  {
    int networkType = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
    // Type 1 passes true and type 0 passes false; any other type only logs a warning, so those
    // bytes are not counted.
    if (networkType == 1) {
      QualityManager.getInstance().onTrafficUsed(moduleId, usedBytes, type, true);
    } else if (networkType == 0) {
      QualityManager.getInstance().onTrafficUsed(moduleId, usedBytes, type, false);
    } else {
      LogUtil.logWarning(TAG, "countTraffic ignore, netType: " + networkType);
    }
  }
}
