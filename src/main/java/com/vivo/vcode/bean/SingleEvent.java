/*
 * Records one timed event: an event id, a start time, a duration, an optional module id and a
 * private copy of its string params. Param keys that begin with "__vcode_" act as internal flags.
 * getParams strips these keys, getAllParams returns them, and isNeedDesen and isNeedSync2AIE read
 * them. Every method that touches the params map synchronizes on the instance. The flag setters
 * write only into an existing non-empty map.
 */
package com.vivo.vcode.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.vivo.vcodecommon.StringUtils;
import com.vivo.vcodecommon.TagUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Keep
public class SingleEvent {
    private String mModuleId;
    private final String mEventId;
    private final long mStartTime;
    private final long mDuration;
    private Map<String, String> mParams;

    public SingleEvent(@NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        // Delegates with a null module id.
        this(null, eventId, startTime, duration, params);
    }

    public SingleEvent(@NonNull String eventId, long duration, Map<String, String> params) {
        // Stamps the current time before delegating.
        this(eventId, System.currentTimeMillis(), duration, params);
    }

    public SingleEvent(@NonNull String moduleId, @NonNull String eventId, long startTime, long duration, Map<String, String> params) {
        mModuleId = moduleId;
        mEventId = eventId;
        // A start time that TagUtil.isNonZero rejects falls back to the current clock.
        if (TagUtil.isNonZero(startTime)) {
            mStartTime = startTime;
        } else {
            mStartTime = System.currentTimeMillis();
        }
        mDuration = duration;
        // Null or empty params become null, and a non-empty map is copied. Later flag writes
        // therefore go into this copy, not the caller's map. With no params, the flag setters do
        // nothing.
        if (params == null || params.isEmpty()) {
            mParams = null;
        } else {
            mParams = new HashMap<>(params);
        }
    }

    public SingleEvent(@NonNull String eventId, String startTime, String duration, Map<String, String> params) {
        // Both strings go through StringUtils.parseLongOrDefault with 0L as the fallback, and the
        // start time then faces the same TagUtil.isNonZero check as a numeric one.
        this(eventId, StringUtils.parseLongOrDefault(startTime, 0L), StringUtils.parseLongOrDefault(duration, 0L), params);
    }

    /**
     * 获取参数，包含SDK内置参数。
     *
     * @return 参数
     */
    public Map<String, String> getAllParams() {
        synchronized (this) {
            // Returns the internal map itself, flags included, so callers share it; the result is
            // null when the event was built without params.
            return mParams;
        }
    }

    public long getDuration() {
        return mDuration;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    /**
     * 获取参数，不包含SDK内部自定义参数（SDK内部自定义参数键名称以__vcode_ 作为前缀，业务可以传，但会被过滤掉）。
     *
     * @return 参数
     */
    public Map<String, String> getParams() {
        synchronized (this) {
            // A null or empty map is returned as it is; any other map produces a new filtered map,
            // so the caller can change the result freely.
            if (mParams == null || mParams.size() == 0) {
                return mParams;
            } else {
                Map<String, String> result = new HashMap<>();
                Set<String> keys = mParams.keySet();
                for (String k : keys) {
                    // Null keys are skipped because startsWith would throw on them, so they never
                    // reach the result.
                    if (k == null) {
                        continue;
                    }

                    // For example, {a=1, __vcode_needDesen=false} yields {a=1}.
                    if (!k.startsWith("__vcode_")) {
                        result.put(k, mParams.get(k));
                    }
                }

                return result;
            }
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    /**
     * 判断是否需要脱敏，用户敏感数据脱敏设置，默认脱敏，传false，则不脱敏。
     *
     * @return 用户敏感数据是否脱敏。
     */
    public boolean isNeedDesen() {
        synchronized (this) {
            // With no params the answer is false. A non-empty map without the flag, such as {a=1},
            // gives true.
            if (mParams == null || mParams.size() == 0) {
                return false;
            }

            String needDesen = mParams.get("__vcode_needDesen");
            // Any value other than exactly "false", including a missing key, counts as needing
            // desensitization.
            return !"false".equals(needDesen);
        }
    }

    public boolean isNeedSync2AIE() {
        synchronized (this) {
            if (mParams == null || mParams.size() == 0) {
                return false;
            }

            String aie = mParams.get("__vcode_needSync2aie");
            // Only the exact value "true" enables the sync; a missing key means false.
            return "true".equals(aie);
        }
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    /**
     * 用户敏感数据脱敏设置，默认脱敏，传false，则不脱敏。
     *
     * @param needDesen 是否需要脱敏
     */
    public void setNeedDesen(boolean needDesen) {
        synchronized (this) {
            // Returns early when there are no params, so an event without params cannot carry this
            // flag and isNeedDesen keeps returning false.
            if (mParams == null || mParams.size() == 0) {
                return;
            }

            mParams.put("__vcode_needDesen", needDesen ? "true" : "false");
        }
    }

    public void setNeedSync2AIE(boolean needSync2AIE) {
        synchronized (this) {
            // Same early return as setNeedDesen, so isNeedSync2AIE stays false for an event
            // without params.
            if (mParams == null || mParams.size() == 0) {
                return;
            }

            mParams.put("__vcode_needSync2aie", needSync2AIE ? "true" : "false");
        }
    }

    public void setParams(Map<String, String> params) {
        // Unlike the constructor, this keeps an empty map as empty rather than null, and the flag
        // setters still skip it.
        synchronized (this) {
            // Stores a copy of the map, so the flag setters don't write into the caller's map.
            mParams = params == null ? null : new HashMap<>(params);
        }
    }

    @Override
    public String toString() {
        // Module id and params are left out of the text.
        return StringUtils.concatNonNull("mEventId:", mEventId, " mStartTime:", mStartTime, " mDuration:", mDuration);
    }
}
