/*
 * Prepares event parameters before they are reported. checkParams drops any parameter that the
 * server's EventConfig for the module and event does not list, and reports the number dropped to
 * QualityManager. The two addCommonParams overloads attach app-level values to a SingleEvent or a
 * TraceEvent: the host package and version for some modules, and a JSON snapshot of
 * AieStatusClient status. The two overloads run the same steps and differ only in the event type.
 */
package com.vivo.vcodeimpl.params;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.PackageUtil;
import com.vivo.vcodecommon.TagUtil;
import com.vivo.vcodecommon.log.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfigInfo;
import com.vivo.vcodeimpl.dispatch.ModuleIdManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.status.AieStatusClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventParamsHelper {
    private static final String LOG_TAG = TagUtil.getTag(EventParamsHelper.class);

    /**
     * checkParams never removes these keys, whatever the server list says; they include the three
     * keys that addCommonParams writes.
     */
    private static final String[] PRESERVED_KEYS = {"_app_package", "_app_version_code",
            "__vcode_fid",
            "uriId",
            "uuid",
            "_vcode_common_status",
            "_vcode_regular_report"};


    /**
     * 服务端配置的参数列表和传入的参数比较，
     * 删除服务端未配置的参数。
     *
     * @return 有参数被删除时返回过滤后的参数，否则返回null
     */
    public static Map<String, String> checkParams(String moduleId, String eventId, Map<String, String> newParams) {
        // A null map gives the same null result as "nothing deleted", so callers treat it as no
        // change.
        if (newParams == null) {
            return null;
        }
        ModuleConfigInfo.EventConfig eventConfig = ConfigManager.getInstance().getConfigItem(moduleId, eventId);
        if (eventConfig == null) {
            LogUtil.logDebug(LOG_TAG, "checkParams eventConfig == null");
            return null;
        }
        List<String> includeParams = eventConfig.getParamNames();
        // If the event has no parameter list or is disabled, no filtering happens and null is
        // returned, leaving newParams as it was.
        if (includeParams == null || !eventConfig.isEnabled()) {
            return null;
        }

        // 添加预置key
        for (int i = 0; i < PRESERVED_KEYS.length; i++) {
            includeParams.add(PRESERVED_KEYS[i]);
        }

        int deleted = 0;
        // Removal goes through the key-set iterator, which removes entries from newParams itself,
        // so the caller's map is filtered in place; calling map.remove inside this loop would
        // throw ConcurrentModificationException for a HashMap.
        Iterator<String> iterator = newParams.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // List.contains scans the whole list, so each key costs time linear in the number of
            // allowed names.
            if (!includeParams.contains(key)) {
                iterator.remove();
                deleted++;
            }
        }
        // Example: the config lists "a" and the params hold "a", "b" and "uuid"; "b" is removed,
        // deleted is 1, onParamFailed(moduleId, 0, 1) is reported and the same map, now holding
        // "a" and "uuid", is returned.
        if (deleted > 0) {
            // The count of deleted keys is logged only in sensitive-log test mode.
            if (TestUtil.isLogSensitiveTestMode()) {
                LogUtil.logDebug(LOG_TAG, eventId + " params check delete: " + deleted);
            }
            QualityManager.getInstance().onParamFailed(moduleId, 0, deleted);
            return newParams;
        }
        return null;
    }

    /**
     * 为SingleEvent添加部分公参（APP级别）
     */
    public static void addCommonParams(SingleEvent event) {
        // Events whose module id fails TagUtil.isValidShortName get no common params, and their
        // params stay as they were.
        if (!TagUtil.isValidShortName(event.getModuleId())) {
            return;
        }

        Map<String, String> params = event.getParams();
        // A missing params map is replaced by a new one, which setParams at the end attaches to
        // the event; without that last call the new map would be lost.
        if (params == null) {
            params = new HashMap<>();
        }

        // Only modules of type 5 get the host app's package name and version code from the
        // tracker's Context; put overwrites any value the caller already set under these keys.
        if (ModuleIdManager.getModuleType(event.getModuleId()) == 5) {
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getOwnVersionCode(
                    TrackerConfigImpl.getInstance().getContext())));
        }
        // The status for this module and event is flattened into one JSON string; if the query
        // returns null or the conversion gives null, "_vcode_common_status" is not set.
        Map<String, String> commonParams = AieStatusClient.getInstance().queryStatus(
                event.getModuleId(),
                event.getEventId());
        if (commonParams != null) {
            JSONObject jsonObject = MapUtils.mapToJsonObject(commonParams);
            if (jsonObject != null) {
                params.put("_vcode_common_status", jsonObject.toString());
            }
        }

        event.setParams(params);
    }

    /**
     * 为TraceEvent添加部分公参（APP级别）
     */
    public static void addCommonParams(TraceEvent event) {
        // Runs the same steps as the SingleEvent overload: skip invalid module ids, create params
        // if missing, add package info for module type 5, add the status JSON, then set the params
        // back on the event.
        if (!TagUtil.isValidShortName(event.getModuleId())) {
            return;
        }

        Map<String, String> params = event.getParams();
        if (params == null) {
            params = new HashMap<>();
        }

        if (ModuleIdManager.getModuleType(event.getModuleId()) == 5) {
            params.put("_app_package", TrackerConfigImpl.getInstance().getContext().getPackageName());
            params.put("_app_version_code", String.valueOf(PackageUtil.getOwnVersionCode(
                    TrackerConfigImpl.getInstance().getContext())));
        }
        Map<String, String> commonParams = AieStatusClient.getInstance().queryStatus(
                event.getModuleId(),
                event.getEventId());
        if (commonParams != null) {
            JSONObject jsonObject = MapUtils.mapToJsonObject(commonParams);
            if (jsonObject != null) {
                params.put("_vcode_common_status", jsonObject.toString());
            }
        }

        event.setParams(params);
    }

}
