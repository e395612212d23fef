/*
 * Limits log output per tag over a one-second sliding window, keeping one ThrottleWindow per tag
 * in a shared map. allowLog records every call and refuses it once the window holds 299 or more
 * entries.
 */
package com.vivo.vcodeimpl.throttle;

import android.text.TextUtils;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogThrottler {
    /**
     * 我的TAG
     */
    private static final String TAG = TagUtil.getTag(LogThrottler.class);

    /**
     * 日志打印计数
     */
    private Map<String, ThrottleWindow> counters = new ConcurrentHashMap<>();

    private LogThrottler() {

    }

    /**
     * 线程安全的单例模式
     */
    private static class Holder {
        private static final LogThrottler instance = new LogThrottler();
    }

    public static LogThrottler getInstance() {
        return Holder.instance;
    }

    /**
     * 判断日志是否允许打印
     *
     * @param tag tag
     * @return true 允许打印
     */
    public boolean allowLog(String tag) {
        // Null or empty tags are never throttled or counted.
        if (TextUtils.isEmpty(tag)) {
            return true;
        }
        ThrottleWindow window;
        // Lookup and insert share the map's monitor so two threads logging a new tag get the same
        // window.
        synchronized (counters) {
            window = counters.get(tag);
            if (window == null) {
                window = new ThrottleWindow();
                counters.put(tag, window);
            }
        }
        window.record();
        // The count includes this call, so within one second calls 1 to 298 pass; the pause notice
        // is logged only on the call that brings the count to 299.
        if (window.count() >= 299) {
            if (window.count() == 299) {
                LogUtil.logInfoChunked(TAG, "TAG:" + tag + " Log printing has reached 300 lines per second. so pause!!!");
            }
            return false;
        } else {
            return true;
        }

    }

}
