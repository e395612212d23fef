/*
 * HTTP request that turns a list of trace entities into one JSON payload and posts it to the given
 * URL as compressed octet-stream data. Its HttpRequest overrides supply the request type, the
 * config, the body and a parser, and the result goes to the callback passed to the constructor.
 * The body is built when getPostData is called, and the event list is read at that point.
 */
package com.vivo.vcodeimpl.trace;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.EventParamsHelper;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.params.MapUtils;
import com.vivo.vcodeimpl.request.HttpRequest;
import com.vivo.vcodeimpl.request.IdentityJsonTransformer;
import com.vivo.vcodeimpl.request.RequestConfig;
import com.vivo.vcodeimpl.request.ResponseParser;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件上报接口
 */
public class TraceUploadRequest extends HttpRequest<JSONObject> {

    private static final String TAG = TagUtil.getTag(TraceUploadRequest.class);

    private List<TraceDbEntity> events;
    private String uploadUrl;
    private VersionInfo reportInfo;

    TraceUploadRequest(String moduleId, @NonNull ResultCallback<JSONObject> callback,
                       @NonNull List<TraceDbEntity> events, String uploadUrl,
                       VersionInfo reportInfo) {
        super(moduleId, callback);
        this.events = events;
        this.uploadUrl = uploadUrl;
        this.reportInfo = reportInfo;
    }

    /**
     * Common fields come from CommonParams together with the batch's version info. Each entity
     * then becomes one entry, and the whole DTO is serialized once. In log-sensitive test mode the
     * full JSON is logged.
     */
    private String doRequest() {
        LogUtil.logInfoChunked(TAG, "upload trace " + moduleId);
        PostEventDataDto postEventData = new PostEventDataDto();
        CommonParams.setCommonParams(postEventData, moduleId, this.reportInfo);
        // 事件列表
        List<PostEventDataDto.EventEntry> eventEntries = new ArrayList<>();
        Map<String, String> params;
        for (TraceDbEntity entity : events) {
            // 检查参数合法性并在需要的情况下进行转换（对于某些特殊参数）
            params = entity.getParams();
            Map<String, String> paramsChecked = EventParamsHelper.checkParams(
                    entity.getModuleId(), entity.getEventId(), params);
            if (paramsChecked != null) {
                params = paramsChecked;
            }
            PostEventDataDto.EventEntry eventEntry = new PostEventDataDto.EventEntry();
            eventEntry.setEventId(entity.getEventId());
            eventEntry.setRequestId(entity.getRid());
            eventEntry.setPlanCode(CommonParams.getPlanCode(entity.getEventId()));
            // Sequence number, time and event time are sent as strings. Pre params go in spare1,
            // the session id in spare2 and the trace id in spare3.
            eventEntry.setNumber(String.valueOf(entity.getSequenceNo()));
            eventEntry.setTimeMs(String.valueOf(entity.getTimeMs()));
            eventEntry.setParams(MapUtils.mapToJsonString(params));
            eventEntry.setSpare1(MapUtils.mapToJsonString(entity.getPreParams()));
            eventEntry.setEventStatus(ConfigUtils.getEventStatus(moduleId, entity.getEventId()));
            eventEntry.setStartTime(String.valueOf(entity.getEventTime()));
            eventEntry.setSpare2(entity.getSessionId());
            eventEntry.setSpare3(entity.getTraceId());
            eventEntries.add(eventEntry);
        }
        postEventData.setEvents(eventEntries);
        String events = JsonUtils.toJson(postEventData);
        if (TestUtil.isLogSensitiveTestMode()) {
            LogUtil.logInfoChunked(TAG, "upload trace event: " + events);
        }
        return events;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    @NonNull
    protected RequestConfig createConfig() {
        // Encryption is on only for overseas devices, while compression is always on.
        boolean isEncrypt = DeviceInfo.isOverseas();
        return new RequestConfig.Builder()
                .setContentType("application/octet-stream")
                .setUrl(this.uploadUrl)
                .setEncrypted(isEncrypt)
                .setCompressed(true)
                .build();
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        // Returns the UTF-8 bytes of the JSON. A null or empty string gives null rather than an
        // empty body.
        String data = doRequest();
        if (!TextUtils.isEmpty(data)) {
            return data.getBytes("UTF-8");
        } else {
            return null;
        }
    }

    @Override
    @NonNull
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityJsonTransformer();
    }
}
