/*
 * Keeps the timestamps of recent events and reports how many fall within the last second; record
 * and count share one lock so the list is never read while it changes.
 */
package com.vivo.vcodeimpl.throttle;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThrottleWindow {
    /**
     * 时间戳
     */
    private List<Long> timestamps = new ArrayList<>();
    /**
     * 并发锁对象
     */
    public final Object lock = new Object();

    /**
     * 剔除过期数据
     * @param now 毫秒
     */
    private void evictExpired(long now) {
        for (Iterator<Long> iterator = timestamps.iterator(); iterator.hasNext(); ) {
            Long timestamp = iterator.next();
            // Scanning starts at the oldest entry and stops at the first one no more than 1000 ms
            // from now, relying on entries being appended in time order.
            if (Math.abs(now - timestamp) > 1000) {
                iterator.remove();
            } else {
                break;
            }
        }
    }

    /**
     * 记录一次请求事件
     */
    public void record() {
        // elapsedRealtime is monotonic, so wall-clock changes do not shift the window.
        long now = SystemClock.elapsedRealtime();
        synchronized (lock) {
            timestamps.add(now);
            evictExpired(now);
        }
    }

    /**
     * 当前时间窗口的计数
     */
    public int count() {
        synchronized (lock) {
            return timestamps.size();
        }
    }

}
