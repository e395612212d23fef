/*
 * Counts calls per key over a one-second sliding window and tells callers whether another request
 * fits under a given maximum. Windows are created on first use and kept for the life of the
 * singleton.
 */
package com.vivo.vcodeimpl.throttle;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求限制类
 */
public class RequestThrottler {
    /**
     * 计数器，key 对应计数
     */
    private Map<String, ThrottleWindow> counters = new ConcurrentHashMap<>();

    private RequestThrottler() {

    }

    /**
     * 线程安全的单例模式
     */
    private static class Holder {
        private static final RequestThrottler instance = new RequestThrottler();
    }

    public static RequestThrottler getInstance() {
        return Holder.instance;
    }

    /**
     * 尝试获取请求许可
     *
     * @param key      key
     * @param maxCount 最大请求计数
     * @return -1 表示key为空，-2 表示限制，1 可以请求
     */
    public int tryAcquire(String key, int maxCount) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        // Double-checked creation: the unlocked get serves known keys, and the locked re-check
        // stops two threads from installing separate windows for a new key.
        ThrottleWindow window = counters.get(key);
        if (window == null) {
            synchronized (counters) {
                window = counters.get(key);
                if (window == null) {
                    window = new ThrottleWindow();
                    counters.put(key, window);
                }
            }
        }
        window.record();
        counters.put(key, window);
        // Rejected calls are recorded too. With maxCount 5, calls 1 to 4 within a second return 1,
        // the fifth returns -2, and further calls keep returning -2 until older timestamps age
        // out.
        if (window.count() >= maxCount) {
            return -2;
        } else {
            return 1;
        }

    }

}
