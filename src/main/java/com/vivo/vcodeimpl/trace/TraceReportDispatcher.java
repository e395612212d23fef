/*
 * Validates a batch upload and hands it to a TraceUploadRequest, which posts the events and
 * reports the result through the callback. A null callback makes the call a silent no-op. An
 * invalid module short name, a null or empty event list, or an empty URL is reported as error code
 * 6, and no request is made.
 */
package com.vivo.vcodeimpl.trace;

import android.text.TextUtils;

import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.dbbase.VersionInfo;
import com.vivo.vcodeimpl.trace.db.TraceDbEntity;
import com.vivo.vcodeimpl.request.ResultCallback;

import java.util.List;

import org.json.JSONObject;

public class TraceReportDispatcher {
    private static final String TAG = TagUtil.getTag(TraceReportDispatcher.class);

    static void reportEventList(String uploadUrl, String moduleId, List<TraceDbEntity> events,
                                VersionInfo reportInfo,
                                ResultCallback<JSONObject> callback) {
        if (callback == null) {
            return;
        }
        if (!TagUtil.isValidShortName(moduleId) || events == null ||
                events.isEmpty() || TextUtils.isEmpty(uploadUrl)) {
            callback.onError(6, "report params illegal!");
            return;
        }
        LogUtil.logDebug(TAG, "reportSingleDataList");
        // tracker event send POST request with octet-stream data
        TraceUploadRequest request =
                new TraceUploadRequest(moduleId, callback, events, uploadUrl, reportInfo);
        request.execute();
    }
}
