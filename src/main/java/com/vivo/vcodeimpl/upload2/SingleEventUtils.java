/*
 * Helpers that turn a SingleEvent into a storable CacheEntry and start the upload of a list of
 * entries. buildEventBean serializes the event through serializeEvent and adds SIM, network, size,
 * sample rate, version info and a random delay. It returns null once a discard is recorded.
 * reportList validates its arguments and either reports an error to the callback or runs an
 * EventUploadTask whose result comes back through that callback.
 */
package com.vivo.vcodeimpl.upload2;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.SimInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责上报单条事件的工具方法
 **/
public class SingleEventUtils {

    private static final String TAG = TagUtil.getTag(SingleEventUtils.class);

    private SingleEventUtils() {
    }

    /**
     * 构建上报的事件对象
     */
    static CacheEntry buildEventBean(SingleEvent event) {
        // Returns null, after recording discard code 100, when serializeEvent yields null.
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.setModuleId(event.getModuleId());
        cacheEntry.setEventId(event.getEventId());
        cacheEntry.setEventTime(event.getStartTime());
        // 序列化
        final String content = serializeEvent(event);
        // 序列化内容为空，记录丢弃
        if (content == null) {
            QualityManager.getInstance().onDiscard(event.getModuleId(),
                100, cacheEntry.getEventId());
            return null;
        }
        cacheEntry.setEvent(content);

        // 卡信息
        String sim = SimInfo.getSubIdString(TrackerConfigImpl.getInstance().getContext());
        // The SIM sub id string goes into the timeMs field, and the network type as text into
        // number.
        cacheEntry.setTimeMs(sim);

        // 网络
        int type = NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext());
        cacheEntry.setNumber(String.valueOf(type));
        // Byte length of the serialized text in the platform default charset; reportDbEvents uses
        // it to size batches.
        cacheEntry.setSize(content.getBytes().length);

        // 获取事件配置
        ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance()
                .getConfigItem(cacheEntry.getModuleId(), cacheEntry.getEventId());
        // Sample rate value from the event config, or 1 when the event has no config.
        int netLimit = eventConfig != null ? eventConfig.getSampleRateValue() : 1;
        cacheEntry.setNetLimit(netLimit);

        // 版本信息
        cacheEntry.setVersionInfo(CommonParams.getVersionInfoJson(event.getModuleId()));

        // 获取延迟时间,判断
        Map<String, String> params = event.getParams();
        // Delay hours start from the event config's random delay, then a parsable
        // _vcode_regular_report param overrides them; an unparsable param keeps the config value.
        int regular = 0;
        try {
            regular = eventConfig != null ? eventConfig.getRandomDelay() : 0;
        } catch (NumberFormatException e) {
            LogUtil.logError(TAG, "parse delay time error!");
        }
        if (params != null && params.containsKey("_vcode_regular_report")) {
            try {
                regular = Integer.parseInt(params.get("_vcode_regular_report"));
            } catch (NumberFormatException e) {
                LogUtil.logError(TAG, "parse delay time error!");
            }
        }

        // 延迟小时数限制在0到12之间
        if (regular < 0) {
            regular = 0;
        } else {
            if (regular > 12) {
                regular = 12;
            }
        }
        // Picks a random delay in milliseconds below the clamped hours: 2 hours gives
        // nextInt(7200000), so 0 to 7,199,999 ms. The 12-hour cap keeps the bound at 43,200,000,
        // within int range, and 0 hours means no delay.
        int delayTime = regular > 0 ? new Random().nextInt(regular * 3600000) : 0;
        LogUtil.logDebug(TAG, "set " + event.getEventId() + " delay " + delayTime);
        cacheEntry.setDelayTime(delayTime);
        return cacheEntry;
    }

    /**
     * 上报数据
     *
     * @param moduleId    模块id
     * @param dataList    上报数据
     * @param url         上报地址
     * @param versionInfo 版本信息
     * @param callback    回调
     */
    static void reportList(final String moduleId, final List<CacheEntry> dataList, final String url, VersionInfo versionInfo, final ResultCallback<JSONObject> callback) {
        // A null callback ends the call with no upload and no error report.
        if (callback == null) {
            return;
        }
        //模块Id不可用或者没有数据则返回 非法数据
        if (!TagUtil.isValidShortName(moduleId) || dataList == null || dataList.isEmpty() || TextUtils.isEmpty(url)) {
            // An invalid short module name, an empty list or an empty URL is reported as error
            // type 6 and no task is started.
            callback.onError(6, "report params illegal!");
            return;
        }
        LogUtil.logDebug(TAG, "reportSingleDataList " + url);
        // Runs the upload with the given list, URL and version info; the outcome arrives only
        // through the callback.
        final EventUploadTask eventUploadTask = new EventUploadTask(moduleId, callback, dataList, url, versionInfo);
        eventUploadTask.execute();
    }

    /**
     * 序列化事件内容
     *
     * @param event 事件
     * @return 序列化内容
     */
    private static String serializeEvent(SingleEvent event) {
        String content = null;
        try {
            // 事件类型-序列化
            content = JsonUtils.toJson(event);
        } catch (Exception jsonException) {
            LogUtil.logError(TAG, "Gson parse error");
        }
        // An exception or an empty result from JsonUtils.toJson falls back to a hand-built
        // JSONObject with module id, event id, start time, duration and all params.
        if (TextUtils.isEmpty(content)) {
            // 序列化失败
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mModuleId", event.getModuleId());
                jsonObject.put("mEventId", event.getEventId());
                jsonObject.put("mStartTime", event.getStartTime());
                jsonObject.put("mDuration", event.getDuration());
                jsonObject.put("mParams", MapUtils.mapToJsonObject(event.getAllParams()));
                content = jsonObject.toString();
            } catch (JSONException jsonException) {
                // 忽略，保持原值
            }
        }
        // Can still be null or empty when both attempts fail; buildEventBean treats only null as a
        // failure.
        return content;
    }
}
