package com.vivo.vcodeimpl.event.quality;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;

public class TrafficCounter
{
  private static final String TAG = TagUtil.getTag(TrafficCounter.class);
  
  /**
   * Network type 1 records the traffic with the flag true and type 0 with false. Any other type is
   * only logged, so that traffic is never counted.
   */
  public static void countTraffic(String paramString, long paramLong, int paramInt)
  {
    int i = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
    if (i == 1) {
      QualityManager.getInstance().onTrafficUsed(paramString, paramLong, paramInt, true);
    } else if (i == 0) {
      QualityManager.getInstance().onTrafficUsed(paramString, paramLong, paramInt, false);
    } else {
      LogUtil.logWarning(TAG, "countTraffic ignore, netType: " + i);
    }
  }
}
