/*
 * Sends one module's batch of cached events to the server as a single compressed HTTPS POST. It
 * plugs into HttpRequest through its overrides: createConfig sets the URL and transport flags, and
 * getPostData builds the JSON body by converting each CacheEntry into a
 * PostEventDataDto.EventEntry. createParser supplies an IdentityJsonTransformer for the response.
 * Entries whose stored event JSON cannot be parsed are reported to QualityManager as discarded and
 * left out of the body.
 */
package com.vivo.vcodeimpl.upload2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.DeviceInfo;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.config.ConfigUtils;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.cache.CacheEntry;
import com.vivo.vcodeimpl.event.quality.QualityManager;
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

public class EventUploadTask extends HttpRequest<JSONObject> {
    private static final String TAG = TagUtil.getTag(EventUploadTask.class);
    private VersionInfo versionInfo;
    private String url;
    private List<CacheEntry> events;

    EventUploadTask(String moduleId, @NonNull ResultCallback<JSONObject> listener,
                    @NonNull List<CacheEntry> events, String url, VersionInfo versionInfo) {
        super(moduleId, listener);
        this.events = events;
        this.url = url;
        this.versionInfo = versionInfo;
    }

    /**
     * Clamps end to the string length and returns null only when begin is past the end. For
     * "abcde", (3, 10) gives "de", (5, 10) gives "" and (6, 10) gives null.
     */
    public static String safeSubstring(String s, int begin, int end) {
        if (begin > s.length()) {
            return null;
        } else if (end > s.length()) {
            return s.substring(begin, s.length());
        }
        return s.substring(begin, end);
    }

    public static void logInChunks(String s, int chunkSize) {
        if (s.length() <= chunkSize) {
            LogUtil.logDebug(TAG, "upload single list: " + s);
        } else {
            // Rounds up so that a tail shorter than chunkSize still gets its own line. For
            // example, 8000 chars at 3800 gives two full chunks and 400 left over, so three
            // chunks, and safeSubstring cuts the last one to 7600..8000.
            int chunkCount = s.length() / chunkSize;
            if (s.length() % chunkSize != 0) {
                chunkCount++;
            }
            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                String subStr = safeSubstring(s, chunkIndex * chunkSize, (chunkIndex + 1) * chunkSize);
                LogUtil.logDebug(TAG, "upload single list: " + subStr);
            }
        }
    }

    /**
     * Rebuilds the body on every call, so calling it again parses all entries again and reports
     * each bad one to QualityManager again.
     */
    private String doRequest() {
        LogUtil.logInfoChunked(TAG, "upload single " + moduleId);
        PostEventDataDto postEventDataDto = new PostEventDataDto();
        CommonParams.setCommonParams(postEventDataDto, moduleId, versionInfo);
        List<PostEventDataDto.EventEntry> eventEntries = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            CacheEntry cacheEntry = events.get(i);
            SingleEvent origin = JsonUtils.fromJson(cacheEntry.getEvent(), SingleEvent.class);
            // A failed parse is reported as discarded with code 100 and the entry is skipped, so
            // one bad record does not stop the rest of the batch.
            if (origin == null) {
                // SingleEvent 转化失败
                QualityManager.getInstance().onDiscard(moduleId, 100, cacheEntry.getEventId());
                continue;
            }
            Map<String, String> params = origin.getParams();
            // checkParams may return a replacement map; a null result means the original params
            // are sent unchanged.
            Map<String, String> result = EventParamsHelper.checkParams(origin.getModuleId(),
                    origin.getEventId(), origin.getParams());
            if (result != null) {
                params = result;
            }
            PostEventDataDto.EventEntry entry = new PostEventDataDto.EventEntry();
            entry.setNumber(cacheEntry.getNumber());
            entry.setEventId(origin.getEventId());
            entry.setRequestId(cacheEntry.getRequestId());
            entry.setDuration(origin.getDuration());
            entry.setTimeMs(cacheEntry.getTimeMs());
            entry.setPlanCode(CommonParams.getPlanCode(origin.getEventId()));
            entry.setParams(MapUtils.mapToJsonString(params));
            entry.setEventStatus(ConfigUtils.getEventStatus(moduleId, origin.getEventId()));
            entry.setStartTime(String.valueOf(origin.getStartTime()));
            eventEntries.add(entry);
        }
        postEventDataDto.setEvents(eventEntries);
        String result = JsonUtils.toJson(postEventDataDto);
        // The full body carries device identifiers, so it goes to the debug log only in the
        // sensitive-log test mode, in pieces of 3800 chars.
        if (TestUtil.isLogSensitiveTestMode()) {
            logInChunks(new String(result), 3800);
        }
        return result;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @NonNull
    @Override
    protected RequestConfig createConfig() {
        // Only the encryption flag depends on whether the device is overseas; compression and
        // HTTPS are always on, and the body is sent as raw bytes.
        boolean isOverseas = DeviceInfo.isOverseas();
        return new RequestConfig.Builder()
                .setContentType("application/octet-stream")
                .setUrl(url)
                .setEncrypted(isOverseas)
                .setCompressed(true)
                .setUseHttps(true)
                .build();
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        String result = doRequest();
        // A null or empty body yields null rather than an empty byte array; otherwise the JSON is
        // encoded as UTF-8.
        if (!TextUtils.isEmpty(result)) {
            return result.getBytes("UTF-8");
        }
        return null;
    }

    @NonNull
    @Override
    protected ResponseParser<JSONObject> createParser() {
        return new IdentityJsonTransformer();
    }
}
