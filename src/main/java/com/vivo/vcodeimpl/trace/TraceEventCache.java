/*
 * Per-session cache that fills in shared fields on trace entities before they are stored or sent,
 * and remembers recent key events for each module. setupEvent stamps the session id and device
 * fields and looks up the event's config. From the module's cached list it derives a trace id out
 * of earlier key events' ids and, when the config asks, a merged map of their pierce parameters.
 * Key events are then appended to the list, capped at five, and the entity's JSON length is stored
 * as its size. The map is concurrent, and the lists are touched only inside the synchronized
 * setupEvent.
 */
package com.vivo.vcodeimpl.trace;

import com.vivo.vcodecommon.SimInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.params.EventParamsHelper;
import com.vivo.vcodeimpl.params.JsonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TraceEventCache {
    private static final String TAG = TagUtil.getTag(TraceEventCache.class);
    /**
     * Random for each instance, so every entity set up by one cache shares it, and replacing the
     * cache starts a new session.
     */
    private final String sessionId;
    /**
     * Keyed by module id. Each list holds at most the five most recent key events, oldest first.
     */
    private final Map<String, LinkedList<TraceDbEntity>> eventsByName;

    TraceEventCache() {
        this.sessionId = UUID.randomUUID().toString();
        this.eventsByName = new ConcurrentHashMap<>();
    }

    /**
     * Example: cached events a, b and c give a-b-c. The loop leaves a trailing dash, which the
     * delete removes. A null or empty list returns null.
     */
    private String joinEventIds(LinkedList<TraceDbEntity> traceEntities) {
        if (traceEntities == null || traceEntities.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (TraceDbEntity event : traceEntities) {
            sb.append(event.getEventId());
            sb.append("-");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    private Map<String, String> buildExtraParams(LinkedList<TraceDbEntity> traceEntities) {
        if (traceEntities == null || traceEntities.isEmpty()) {
            return null;
        }
        // 合并所有event的extra参数，并在key前面添加 1个或多个@做区分
        Map<String, String> params = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        // 初始的prefix为与事件数相同个数的@
        for (int i = 0; i < traceEntities.size(); i++) {
            sb.append("@");
        }
        for (int i = 0; i < traceEntities.size(); i++) {
            String prefix = sb.toString();
            TraceDbEntity trace = traceEntities.get(i);
            Map<String, String> pierceParams = trace.getPierceParams();
            // 穿透参数核对
            if (pierceParams != null) {
                Map<String, String> pierceParamsChecked =
                        EventParamsHelper.checkParams(trace.getModuleId(), trace.getEventId(), pierceParams);
                if (pierceParamsChecked != null) {
                    pierceParams = pierceParamsChecked;
                }
                Set<String> set = pierceParams.keySet();
                for (String key : set) {
                    params.put(prefix + key, pierceParams.get(key));
                }
                // 如果该事件有穿透参数，则要在prefix中去掉一个@
                sb.deleteCharAt(prefix.length() - 1);
            }
        }
        return params;
    }

    public synchronized void setupEvent(TraceDbEntity trace) {
        if (trace == null) {
            return;
        }
        if (trace.isSetup()) {
            LogUtil.logInfoChunked(TAG, "has already setup, do not setup again");
            return;
        }
        // sessionId
        trace.setSessionId(sessionId);
        trace.setSequenceNo(String.valueOf(NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext())));
        trace.setTimeMs(SimInfo.getSubIdString(TrackerConfigImpl.getInstance().getContext()));
        // The flag stays false if no config is found below. Such an entity keeps no trace fields
        // and size 0, and a later call may run setup again.
        trace.setSetup(false);
        ModuleConfigInfo.EventConfig config = ConfigManager.getInstance().getConfigItem(trace.getModuleId(), trace.getEventId());
        if (config == null) {
            return;
        }
        // rate
        trace.setNetLimit(config.getSampleRateValue());
        // The trace id and the extra params are built from events cached before this one, so an
        // event never appears in its own trace id.
        LinkedList<TraceDbEntity> traceEntities = eventsByName.get(trace.getModuleId());
        if (traceEntities == null) {
            traceEntities = new LinkedList<>();
            eventsByName.put(trace.getModuleId(), traceEntities);
        }
        // pierce 参数
        if ("1".equals(config.getGround())) {
            trace.setPreParams(buildExtraParams(traceEntities));
        }
        // traceId
        trace.setTraceId(joinEventIds(traceEntities));
        trace.setSetup(true);
        // Only events whose config jump flag is 1 are cached. An event with the same id as the
        // last cached one is not added again but still gets its size. A sixth entry pushes out the
        // oldest.
        if ("1".equals(config.getJump())) {
            // 缓存关键事件，最多保留5个
            // 与最后缓存的event相同时，不再重复缓存
            if (!traceEntities.isEmpty() &&
                    traceEntities.getLast().getEventId().equals(trace.getEventId())) {
                // 计算事件数据量大小
                trace.setSize(JsonUtils.toJson(trace).length());
                return;
            }
            traceEntities.addLast(trace);
            if (traceEntities.size() > 5) {
                traceEntities.removeFirst();
            }
        }
        // 计算事件数据量大小
        trace.setSize(JsonUtils.toJson(trace).length());
    }
}
