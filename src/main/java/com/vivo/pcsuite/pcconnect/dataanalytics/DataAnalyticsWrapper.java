/*
 * Turns connection, transfer, permission, NFC, HFP, ANCS and network events into flat
 * string-to-string maps and hands each one to the DataAnalytics singleton under a fixed event ID.
 * Every method is static and independent. Most log a line through EasyLog, convert numbers and
 * flags with String.valueOf, and call writeSingleImmediateEvent or writeTraceImmediateEvent once.
 * networkDataAnalytics and statisticsGetListRequest report only when a condition holds. The only
 * shared state is the per-source counter and last-flush time used by statisticsGetListRequest,
 * which batches counts and reports them at most once per day of uptime.
 */
package com.vivo.pcsuite.pcconnect.dataanalytics;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.vivo.easy.logger.EasyLog;
import com.torviria.core.utils.VReflectionUtils;
import com.vivo.pcsuite.pcconnect.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static. The two mutable static fields below are touched only by
 * statisticsGetListRequest, which holds the class lock while using them.
 */
public class DataAnalyticsWrapper {
    /**
     * Public unbind source codes. unBindRequest forwards whatever int it receives unchanged, so
     * these values reach an event only when a caller passes them.
     */
    public static final int SOURCE_UNBIND_CONNECT_CENTER = 3;
    public static final int SOURCE_UNBIND_SIGN_OUT = 1;
    public static final int SOURCE_UNBIND_TOKEN_EXPIRES = 2;

    public static final String TAG = "DataAnalyticsWrapper";
    /**
     * Values written as request_source by networkDataAnalytics: the pad value when the device
     * check in PhoneUtils is true, the phone value otherwise.
     */
    private static final int REQUEST_SOURCE_PAD = 4;
    private static final int REQUEST_SOURCE_PHONE = 0;
    /**
     * Scene code that networkDataAnalytics refuses to report; any other value, including other
     * negatives, is sent.
     */
    private static final int REQUEST_SCENE_UNKNOWN = -1;
    /**
     * Count of statisticsGetListRequest calls per request source since the last flush. A key
     * appears on its first call, and the whole map is cleared after each report.
     */
    private static final Map<Integer, Integer> caches = new HashMap();
    /**
     * elapsedRealtime of the last flush, starting at 0. elapsedRealtime counts from boot, so the
     * first flush happens on the first call made once uptime reaches a full day.
     */
    private static long lastReportTime;

    /**
     * Shorthand for the three-argument startConnect with no extra keys, so only connection_type
     * and service_id are sent.
     */
    public static void startConnect(String serviceId, int connectionType) {
        startConnect(serviceId, connectionType, null);
    }

    /**
     * Sends fail_type as a decimal string through the trace writer rather than the single-event
     * writer.
     */
    public static void bluetoothWifiNotEnabledExposure(int failType) {
        EasyLog.d("DataAnalyticsWrapper", "bluetooth_wifi_not_enabled_exposure");
        HashMap hashMap = new HashMap();
        hashMap.put("fail_type", String.valueOf(failType));
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|5|1|7", hashMap);
    }

    /**
     * Same trace writer as the exposure event above, with c_type added next to fail_type.
     */
    public static void bluetoothWifiNotEnabledOperation(int failType, int cType) {
        EasyLog.d("DataAnalyticsWrapper", "bluetooth_wifi_not_enabled_operation");
        HashMap hashMap = new HashMap();
        hashMap.put("fail_type", String.valueOf(failType));
        hashMap.put("c_type", String.valueOf(cType));
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|5|1|10", hashMap);
    }

    /**
     * Takes no parameters, so the event carries a null map.
     */
    public static void p2PConflictPromptExposure() {
        EasyLog.d("DataAnalyticsWrapper", "p2p_conflict_prompt_exposure");
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|7|1|7", null);
    }

    /**
     * opType is stored as given; a null opType becomes a null value in the map.
     */
    public static void p2PConflictPromptOperation(String opType) {
        EasyLog.i("DataAnalyticsWrapper", "p2p_conflict_prompt_operation");
        HashMap hashMap = new HashMap();
        hashMap.put("op_type", opType);
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|7|1|10", hashMap);
    }

    /**
     * Trace event with no attributes; the map passed is null.
     */
    public static void callObvezoPermissionDialog() {
        EasyLog.d("DataAnalyticsWrapper", "call_obvezo_permission_dialog");
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|6|1|7", null);
    }

    /**
     * No attributes, so a null map goes to the trace writer.
     */
    public static void dualPrivacyExposure() {
        EasyLog.d("DataAnalyticsWrapper", "dualPrivacyExposure");
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10052", null);
    }

    /**
     * The button label is both logged and sent unchanged as the only attribute.
     */
    public static void dualPrivacyOperation(String button) {
        EasyLog.i("DataAnalyticsWrapper", "dualPrivacyOperation ： " + button);
        HashMap hashMap = new HashMap();
        hashMap.put("button", button);
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10053", hashMap);
    }

    /**
     * Uses the single-event writer, unlike the trace-based prompt events above, and sends no
     * attributes.
     */
    public static void nfcTouchPullUpObvezo() {
        EasyLog.d("DataAnalyticsWrapper", "nfc_touch_pull_up_obvezo");
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10014", null);
    }

    /**
     * sc_type is always sent; the two ot_ fields are optional and depend on scType.
     */
    public static void nfcTouchConnectSuccessPullUpServices(int scType, String otScene, String otPass) {
        EasyLog.d("DataAnalyticsWrapper", "nfc_touch_connect_success_pull_up_services");
        HashMap hashMap = new HashMap();
        hashMap.put("sc_type", String.valueOf(scType));
        // The ot_ fields are added only for scType 1 and only when both strings are non-null. For
        // example, scType 1 with otPass null sends just sc_type, and scType 2 ignores both
        // strings.
        if (scType == 1 && (otScene != null) && (otPass != null)) {
            hashMap.put("ot_scene", otScene);
            hashMap.put("ot_pass", otPass);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10016", hashMap);
    }

    /**
     * The int is sent as given, not normalized to 0 or 1.
     */
    public static void isAuthorizedObvezo(int isAuthorized) {
        EasyLog.d("DataAnalyticsWrapper", "is_authorized_obvezo:" + isAuthorized);
        HashMap hashMap = new HashMap();
        hashMap.put("is_authorized", String.valueOf(isAuthorized));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10009", hashMap);
    }

    /**
     * All three strings are stored unchanged, so null arguments become null values.
     */
    public static void scanResultInfo(String pkg, String scanType, String info) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: scanResultInfo");
        HashMap hashMap = new HashMap();
        hashMap.put("pkg", pkg);
        hashMap.put("scan_type", scanType);
        hashMap.put("info", info);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10002", hashMap);
    }

    /**
     * Shares its event ID with connectSuccess but takes the identical-account flag as an int. It
     * sends no wait_duration, remote_app_version_code or is_active_connect fields.
     */
    public static void connectSuccessPcSuite(int connectionType, String serviceId, int accountIsIdentical, long duration) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: connectSuccessPcSuite");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("account_is_identical", String.valueOf(accountIsIdentical));
        hashMap.put("duration", String.valueOf(duration));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10003", hashMap);
    }

    /**
     * Delegates with a null extra map, so only the seven built keys are sent.
     */
    public static void connectSuccess(int connectionType, String serviceId, boolean accountIsIdentical, long duration, long waitDuration, int remoteAppVersionCode, int isActiveConnect) {
        connectSuccess(connectionType, serviceId, accountIsIdentical, duration, waitDuration, remoteAppVersionCode, isActiveConnect, null);
    }

    /**
     * Builds the base keys, then merges the optional caller map. The raw HashMap parameter is
     * copied with putAll into the typed map.
     */
    public static void connectSuccess(int connectionType, String serviceId, boolean accountIsIdentical, long duration, long waitDuration, int remoteAppVersionCode, int isActiveConnect, HashMap map) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectSuccess     sd :" + serviceId + "        connection_type:" + connectionType + "     remoteAppVC: " + remoteAppVersionCode + "    waitDuration:" + waitDuration + ",     duration:" + duration + "     is_active_connect: " + isActiveConnect);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("remote_app_version_code", String.valueOf(remoteAppVersionCode));
        // The boolean flag becomes "1" or "0", matching the int form that connectSuccessPcSuite
        // sends under the same event ID.
        if (accountIsIdentical) {
            hashMap.put("account_is_identical", "1");
        } else {
            hashMap.put("account_is_identical", "0");
        }
        hashMap.put("duration", String.valueOf(duration));
        hashMap.put("wait_duration", String.valueOf(waitDuration));
        hashMap.put("is_active_connect", String.valueOf(isActiveConnect));
        // Caller keys are merged last, so a map holding duration, for example, replaces the
        // computed value; keys not built here are added.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10003", hashMap);
    }

    /**
     * Delegates with a null extra map, so only the six built keys are sent.
     */
    public static void connectFail(int connectionType, String serviceId, int reason, int remoteAppVersionCode, String exceptionInfo, int isActiveConnect) {
        connectFail(connectionType, serviceId, reason, remoteAppVersionCode, exceptionInfo, isActiveConnect, null);
    }

    /**
     * Failure counterpart of connectSuccess, with its own event ID. It carries reason and
     * exception_info instead of the timing and account fields.
     */
    public static void connectFail(int connectionType, String serviceId, int reason, int remoteAppVersionCode, String exceptionInfo, int isActiveConnect, HashMap map) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectFail2    sd :" + serviceId + "        connection_type:" + connectionType + "     reason: " + reason + "     remoteAppVC: " + remoteAppVersionCode + "     is_active_connect: " + isActiveConnect + "     exception_info: " + exceptionInfo);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("reason", String.valueOf(reason));
        hashMap.put("remote_app_version_code", String.valueOf(remoteAppVersionCode));
        // exceptionInfo is stored as given, so a null message becomes a null value rather than the
        // text null.
        hashMap.put("exception_info", exceptionInfo);
        hashMap.put("is_active_connect", String.valueOf(isActiveConnect));
        // As in connectSuccess, entries from the caller map overwrite same-named base keys.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10004", hashMap);
    }

    /**
     * Paired with receiveDataObvezo: same keys, different event ID.
     */
    public static void sendDataRequestObvezo(String serviceId, String payloadId) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: sendDataRequestObvezo");
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", serviceId);
        hashMap.put("payload_id", payloadId);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10017", hashMap);
    }

    /**
     * Receive side of the payload pair; only the event ID differs from sendDataRequestObvezo.
     */
    public static void receiveDataObvezo(String serviceId, String payloadId) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: receiveDataObvezo");
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", serviceId);
        hashMap.put("payload_id", payloadId);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10018", hashMap);
    }

    /**
     * Sends only module_pkgname, stored unchanged.
     */
    public static void permissionDialogChooseTrue(String modulePkgName) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: permissionDialogChooseTrue");
        HashMap hashMap = new HashMap();
        hashMap.put("module_pkgname", modulePkgName);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10023", hashMap);

    }

    /**
     * One set of keys is reported under one of two event IDs, chosen by isSender.
     */
    public static void transferDetailsWhenSuccess(int connectionType, String serviceId, long payloadId, long duration, long sumSize, boolean isSender) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_success, isSender: " + isSender);
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("payload_id", String.valueOf(payloadId));
        hashMap.put("duration", String.valueOf(duration));
        hashMap.put("sum_size", String.valueOf(sumSize));
        // The sender side writes its ID and returns early; the receiver side falls through to the
        // other ID with identical keys.
        if (isSender) {
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10005", hashMap);
            return;
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10006", hashMap);
    }

    /**
     * Send-side failure: reason replaces the duration and size fields of the success event.
     */
    public static void transferDetailsWhenSendFail(int connectionType, String serviceId, long payloadId, int reason) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_send_fail");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("payload_id", String.valueOf(payloadId));
        hashMap.put("reason", String.valueOf(reason));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10007", hashMap);
    }

    /**
     * Identical keys to transferDetailsWhenSendFail; only the event ID marks it as a receive
     * failure.
     */
    public static void transferDetailsWhenReceiveFail(int connectionType, String serviceId, long payloadId, int reason) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_receive_fail");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("payload_id", String.valueOf(payloadId));
        hashMap.put("reason", String.valueOf(reason));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10008", hashMap);
    }

    /**
     * role and step are sent as decimal strings, and exceptionInfo is sent as given. The log label
     * differs from the method name.
     */
    public static void p2pConnectFail(String serviceId, int role, int step, String exceptionInfo) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: p2pCreateProcess, step:" + step + ",errorMsg:" + exceptionInfo);
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", serviceId);
        hashMap.put("role", String.valueOf(role));
        hashMap.put("step", String.valueOf(step));
        hashMap.put("exception_info", exceptionInfo);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10043", hashMap);
    }

    /**
     * is_accept is passed through as an int string, so any value the caller uses is reported.
     */
    public static void acceptRejectRemoveTimeOutTaskDuration(String serviceId, int connectionType, int isAccept, long duration) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: acceptRejectRemoveTimeOutTaskDuration:  sd :" + serviceId + "        connection_type:" + connectionType + "        isAccept:" + isAccept + "        duration:" + duration);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", serviceId);
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("is_accept", String.valueOf(isAccept));
        hashMap.put("duration", String.valueOf(duration));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10039", hashMap);

    }

    /**
     * Same four keys as acceptRejectRemoveTimeOutTaskDuration plus exception_info, under a
     * different event ID.
     */
    public static void requestToAcceptDuration(String serviceId, int connectionType, int isAccept, long duration, String exceptionInfo) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: requestToAcceptDuration:  sd :" + serviceId + "        connection_type:" + connectionType + "        isAccept:" + isAccept + "        duration:" + duration + "        exceptionInfo:" + exceptionInfo);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", serviceId);
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("is_accept", String.valueOf(isAccept));
        hashMap.put("duration", String.valueOf(duration));
        hashMap.put("exception_info", exceptionInfo);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10041", hashMap);

    }

    /**
     * status and the caller's exception text are both logged at info level and reported.
     */
    public static void connectRepeatChannel(int connectionType, String serviceId, int status, String exceptionInfo) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectRepeatChannel, status:" + status + ";exception_info:" + exceptionInfo);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", serviceId);
        hashMap.put("status", String.valueOf(status));
        hashMap.put("exception_info", exceptionInfo);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10042", hashMap);
    }

    /**
     * Forwards the caller's map unchanged and writes no log line; the caller decides every key.
     */
    public static void startHfpConnect(Map<String, String> map) {
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10058", map);
    }

    /**
     * Reports one network request: its start time, URL, device type, scene, two result codes and
     * elapsed time. This happens only when the build check allows it and the scene is known.
     */
    public static void networkDataAnalytics(long invokeTime, String url, int requestScene, int responseCode, int httpCode, long responseTime) {
        // Nothing is logged or reported on an overseas build.
        if (VReflectionUtils.isOverSeas()) {
            return;
        }
        EasyLog.i("DataAnalyticsWrapper", "url : " + url + " request_scene : " + requestScene);
        // Only a known request scene is reported. The unknown scene is logged as an error and no
        // event is sent.
        if (requestScene != REQUEST_SCENE_UNKNOWN) {
            EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: networkDataAnalytics = ");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("invoke_time", String.valueOf(invokeTime));
            hashMap.put("url", url);
            // The device check in PhoneUtils picks REQUEST_SOURCE_PAD (4) or REQUEST_SOURCE_PHONE
            // (0); no other source value is produced here.
            hashMap.put("request_source", String.valueOf(PhoneUtils.isVivoPad() ? REQUEST_SOURCE_PAD : REQUEST_SOURCE_PHONE));
            hashMap.put("request_scene", String.valueOf(requestScene));
            hashMap.put("response_code", String.valueOf(responseCode));
            hashMap.put("http_code", String.valueOf(httpCode));
            // The duration is the absolute gap between the two times. Example: invokeTime = 1000 and
            // responseTime = 1250 give 250, and swapping them still gives 250.
            hashMap.put("response_dur", String.valueOf(Math.abs(responseTime - invokeTime)));
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10064", hashMap);
        } else {
            // The unknown-scene branch logs the URL at error level, so such calls can still be
            // found in logs even though no event is sent.
            EasyLog.e("DataAnalyticsWrapper", "handle getMessage defaultValue ,handle传输场景码异常!未知场景 url = " + url);
        }
    }

    /**
     * device_type is built by string concatenation, which gives the same decimal text as
     * String.valueOf.
     */
    public static void obvezoDisconnect(int offReason,int deviceType) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: obvezoDisconnect off_reason= " + offReason);
        HashMap map = new HashMap();
        map.put("device_type",""+deviceType);
        map.put("off_reason", String.valueOf(offReason));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10061", map);
    }

    /**
     * Like startHfpConnect, this forwards the caller's map unchanged under its own event ID and
     * writes no log line.
     */
    public static void disconnectHfpConnect(Map<String, String> map) {
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10062", map);
    }

    /**
     * Logs the map's toString before forwarding it unchanged.
     */
    public static void hfpConnectResult(Map<String, String> map) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: hfpConnectResult" + map);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10059", map);
    }

    /**
     * cn_from is the only attribute of the start event. The fail and success methods below repeat
     * it so the three can be matched.
     */
    public static void brStartConnect(int cnFrom) {
        EasyLog.d("DataAnalyticsWrapper", "brStartConnect");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_from", String.valueOf(cnFrom));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10050", hashMap);
    }

    /**
     * Adds exception_info to cn_from.
     */
    public static void brConnectFail(int cnFrom, String exceptionInfo) {
        EasyLog.d("DataAnalyticsWrapper", "brConnectFail");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_from", String.valueOf(cnFrom));
        // String.valueOf turns a null exceptionInfo into the text null, unlike the other methods,
        // which store null as is.
        hashMap.put("exception_info", String.valueOf(exceptionInfo));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10051", hashMap);
    }

    /**
     * cnType is sent as the caller's string, while cn_from and duration are converted from
     * numbers.
     */
    public static void brConnectSuccess(String cnType, int cnFrom, long duration) {
        EasyLog.d("DataAnalyticsWrapper", "brConnectSuccess");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_type", cnType);
        hashMap.put("cn_from", String.valueOf(cnFrom));
        hashMap.put("duration", String.valueOf(duration));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10015", hashMap);
    }

    /**
     * Full form used by the two-argument overload. Caller keys are merged after connection_type
     * and service_id, so they can replace them.
     */
    public static void startConnect(String sd, int connectionType, HashMap map) {
        //报日志
        EasyLog.i(DataAnalyticsWrapper.TAG, "dataAnalytics: startConnect     sd :" + sd + "        connectionType:" + connectionType);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", sd);
        // A null map adds nothing; a non-null one is copied into the typed map with putAll.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10038", hashMap);
    }

    /**
     * The source int is stored without any check against the SOURCE_UNBIND constants.
     */
    public static void unBindRequest(int requestSource) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("request_source", String.valueOf(requestSource));
        EasyLog.d(TAG, "dataAnalytics: unBindRequest=" + requestSource);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10049", hashMap);
    }

    /**
     * Joins the entries as key:value pairs separated by the pipe character. For example, sources 0
     * and 4 with counts 3 and 1 give "0:3|4:1". Entry order follows HashMap iteration, which is
     * not guaranteed. An empty map gives an empty string.
     */
    private static String appendRequestSource(Map<Integer, Integer> cache) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : cache.entrySet()) {
            int length = sb.length();
            // A separator is added only once something is already in the builder, so there is
            // never a leading or trailing pipe.
            if (length != 0) {
                sb.append("|");
            }
            sb.append(entry.getKey());
            sb.append(":");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * static synchronized locks on the class, so the read-increment-write on caches and the flush
     * check cannot interleave between threads.
     */
    synchronized public static void statisticsGetListRequest(int requestSource) {
        Integer cachedCount = caches.get(requestSource);
        // The first call for a source finds no entry and starts from 0, so it stores 1.
        if (cachedCount == null) {
            cachedCount = 0;
        }
        caches.put(requestSource, cachedCount + 1);
        EasyLog.i(TAG, "dataAnalytics: statisticsGetListRequest="+caches.toString());
        long now = SystemClock.elapsedRealtime();
        // Report the accumulated counts at most once a day
        if (now - lastReportTime >= DateUtils.DAY_IN_MILLIS) {
            // The timestamp is updated before the write, so the next one-day window is measured
            // from this call.
            lastReportTime = now;
            HashMap<String, String> map = new HashMap<>();
            // The current call's increment is already in caches, so the triggering request is
            // counted in this report.
            String requestSources = appendRequestSource(caches);
            map.put("request_source", requestSources);
            EasyLog.i(TAG, "dataAnalytics: report statisticsGetListRequest="+requestSources);
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10048", map);
            // Clearing after the write starts the next batch empty. Sources seen only before this
            // flush do not appear in the next report.
            caches.clear();
        }
    }

    /**
     * Forwards the caller's map after logging it; no keys are added.
     */
    public static void reportAncsConnectResult(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsConnectResult=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10057", hashMap);

    }

    /**
     * Log-and-forward wrapper like the ANCS methods around it, with its own event ID.
     */
    public static void reportReceiveMsg(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportReceiveMsg=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10054", hashMap);
    }

    /**
     * The caller supplies all keys; this method only logs and forwards them.
     */
    public static void reportAncsStartConnect(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsStartConnect=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10056", hashMap);

    }

    /**
     * The failure reasons come entirely from the caller's map, which is logged and then written
     * unchanged.
     */
    public static void reportAncsFailReason(Map<String, String> map) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsFailReason=" + map);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10063", map);

    }

    /**
     * Uses the trace writer, unlike the other ANCS-related reports, and requires a HashMap rather
     * than any Map.
     */
    public static void reportAPNSNotification(HashMap<String, String> hashMap) {
        EasyLog.i("DataAnalyticsWrapper", "reportAPNSNotification:" + hashMap);
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10055", hashMap);
    }
    /**
     * Reports a connect attempt that failed before completing. It has the same connection_type,
     * service_id, reason and exception_info keys as connectFail but a separate event ID, and no
     * version or active-connect fields.
     */
    public static void startConnectButFail(String sd, int connectionType, int reason, String errorMsg) {
        //报日志
        EasyLog.i("DataAnalyticsWrapper", "startConnectButFail: sd :" + sd + "        errorMsg:" + errorMsg);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("reason", String.valueOf(reason));
        hashMap.put("exception_info", errorMsg);
        hashMap.put("service_id", sd);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10040", hashMap);
    }
}
