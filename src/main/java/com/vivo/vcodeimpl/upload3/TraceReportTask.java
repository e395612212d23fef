/*
 * Builds the POST body for one TraceEvent as ReportPoster's getPostData. A PostEventDataDto gets
 * the module's common params and one EventEntry, which carries both the regular params and the
 * event's pierce params. The DTO is serialized with JsonUtils and returned as UTF-8 bytes.
 */
package com.vivo.vcodeimpl.upload3;

import android.text.TextUtils;

import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodecommon.SimInfo;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.net.PostEventDataDto;
import com.vivo.vcodeimpl.params.CommonParams;
import com.vivo.vcodeimpl.params.JsonUtils;
import com.vivo.vcodeimpl.params.MapUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TraceReportTask extends ReportPoster {
    private TraceEvent event;

    public TraceReportTask(TraceEvent event) {
        this.event = event;
    }

    @Override
    protected byte[] getPostData() throws UnsupportedEncodingException {
        LogUtil.logInfoChunked("TraceReport", "upload data " + event.getModuleId());
        PostEventDataDto postEventDto = new PostEventDataDto();
        // 配置公参
        CommonParams.setCommonParams(postEventDto, event.getModuleId(), CommonParams.getVersionInfo(
                event.getModuleId()));
        // 数据
        List<PostEventDataDto.EventEntry> eventList = new ArrayList<>();
        if (event == null) {
            return null;
        }
        Map<String, String> params = event.getParams();
        PostEventDataDto.EventEntry eventEntry = new PostEventDataDto.EventEntry();
        eventEntry.setEventId(event.getEventId());
        eventEntry.setPlanCode(CommonParams.getPlanCode(event.getEventId()));
        // The number field holds the network type, and timeMs holds the SIM subscription id
        // string, both read through the tracker's Context.
        eventEntry.setNumber(String.valueOf(
                String.valueOf(NetworkUtils.getNetworkType(TrackerConfigImpl.getInstance().getContext()))));
        eventEntry.setTimeMs(String.valueOf(SimInfo.getSubIdString(TrackerConfigImpl.getInstance().getContext())));
        eventEntry.setParams(MapUtils.mapToJsonString(params));
        // spare1 carries the pierce params as their own JSON string, apart from the regular params
        // set just above.
        eventEntry.setSpare1(MapUtils.mapToJsonString(event.getPierceParams()));
        // The start time goes into the entry as its decimal string form.
        eventEntry.setStartTime(String.valueOf(event.getStartTime()));
        eventList.add(eventEntry);
        postEventDto.setEvents(eventList);

        String json = JsonUtils.toJson(postEventDto);
        LogUtil.logDebug("TraceReport", "upload single list: " + json);
        // An empty serialization gives null instead of an empty byte array.
        if (!TextUtils.isEmpty(json)) {
            return json.getBytes("UTF-8");
        }
        return null;
    }

}
