package com.vivo.pcsuite.pcconnect.dataanalytics;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.vivo.easy.logger.EasyLog;
import com.torviria.core.utils.VReflectionUtils;
import com.vivo.pcsuite.pcconnect.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that turn one app event into one analytics event id plus a map of string values.
 * Numbers and flags are converted with String.valueOf before they are stored. The only shared
 * mutable state is the request counter used by statisticsGetListRequest.
 */
public class DataAnalyticsWrapper {
    public static final int SOURCE_UNBIND_CONNECT_CENTER = 3;
    public static final int SOURCE_UNBIND_SIGN_OUT = 1;
    public static final int SOURCE_UNBIND_TOKEN_EXPIRES = 2;

    public static final String TAG = "DataAnalyticsWrapper";
    private static final int REQUEST_SOURCE_PAD = 4;
    private static final int REQUEST_SOURCE_PHONE = 0;
    private static final int REQUEST_SCENE_UNKNOWN = -1;
    /**
     * Counts of list requests, keyed by request source. This is a plain HashMap, so it is only
     * touched inside the synchronized statisticsGetListRequest. It is emptied after each report,
     * so a report covers only the requests since the previous one.
     */
    private static final Map<Integer, Integer> caches = new HashMap();
    /**
     * An elapsedRealtime value, which counts from boot. It starts at 0, so the first report is
     * sent only once the device has been up for at least a day.
     */
    private static long lastReportTime;

    public static void startConnect(String str, int i) {
        // Same as the three-argument form with no extra entries, so only connection_type and
        // service_id are sent.
        startConnect(str, i, null);
    }

    public static void bluetoothWifiNotEnabledExposure(int i) {
        EasyLog.d("DataAnalyticsWrapper", "bluetooth_wifi_not_enabled_exposure");
        HashMap hashMap = new HashMap();
        hashMap.put("fail_type", String.valueOf(i));
        // This and the other A648|n|1|n ids go through writeTraceImmediateEvent. Most other events
        // use writeSingleImmediateEvent.
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|5|1|7", hashMap);
    }

    public static void bluetoothWifiNotEnabledOperation(int i, int i2) {
        EasyLog.d("DataAnalyticsWrapper", "bluetooth_wifi_not_enabled_operation");
        HashMap hashMap = new HashMap();
        hashMap.put("fail_type", String.valueOf(i));
        hashMap.put("c_type", String.valueOf(i2));
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|5|1|10", hashMap);
    }

    public static void p2PConflictPromptExposure() {
        EasyLog.d("DataAnalyticsWrapper", "p2p_conflict_prompt_exposure");
        // Sent with no parameters, so the map is null.
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|7|1|7", null);
    }

    public static void p2PConflictPromptOperation(String str) {
        EasyLog.i("DataAnalyticsWrapper", "p2p_conflict_prompt_operation");
        HashMap hashMap = new HashMap();
        hashMap.put("op_type", str);
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|7|1|10", hashMap);
    }

    public static void callObvezoPermissionDialog() {
        EasyLog.d("DataAnalyticsWrapper", "call_obvezo_permission_dialog");
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|6|1|7", null);
    }

    public static void dualPrivacyExposure() {
        EasyLog.d("DataAnalyticsWrapper", "dualPrivacyExposure");
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10052", null);
    }

    public static void dualPrivacyOperation(String str) {
        EasyLog.i("DataAnalyticsWrapper", "dualPrivacyOperation ： " + str);
        HashMap hashMap = new HashMap();
        hashMap.put("button", str);
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10053", hashMap);
    }

    public static void nfcTouchPullUpObvezo() {
        EasyLog.d("DataAnalyticsWrapper", "nfc_touch_pull_up_obvezo");
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10014", null);
    }

    public static void nfcTouchConnectSuccessPullUpServices(int i, String str, String str2) {
        EasyLog.d("DataAnalyticsWrapper", "nfc_touch_connect_success_pull_up_services");
        HashMap hashMap = new HashMap();
        hashMap.put("sc_type", String.valueOf(i));
        // The scene and pass values are attached only for sc_type 1 and only when both are
        // non-null. In every other case only sc_type is sent.
        if (i == 1 && (str != null) && (str2 != null)) {
            hashMap.put("ot_scene", str);
            hashMap.put("ot_pass", str2);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10016", hashMap);
    }

    public static void isAuthorizedObvezo(int i) {
        EasyLog.d("DataAnalyticsWrapper", "is_authorized_obvezo:" + i);
        HashMap hashMap = new HashMap();
        hashMap.put("is_authorized", String.valueOf(i));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10009", hashMap);
    }

    public static void scanResultInfo(String str, String str2, String str3) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: scanResultInfo");
        HashMap hashMap = new HashMap();
        hashMap.put("pkg", str);
        hashMap.put("scan_type", str2);
        hashMap.put("info", str3);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10002", hashMap);
    }

    /**
     * Uses the same event id as connectSuccess, but with fewer keys and the identical-account
     * value passed through as an int.
     */
    public static void connectSuccessPcSuite(int i, String str, int i2, long j) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: connectSuccessPcSuite");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("account_is_identical", String.valueOf(i2));
        hashMap.put("duration", String.valueOf(j));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10003", hashMap);
    }

    public static void connectSuccess(int i, String str, boolean z, long j, long j2, int i2, int i3) {
        // Same as the full form with no extra entries.
        connectSuccess(i, str, z, j, j2, i2, i3, null);
    }

    public static void connectSuccess(int i, String str, boolean z, long j, long j2, int i2, int i3, HashMap map) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectSuccess     sd :" + str + "        connection_type:" + i + "     remoteAppVC: " + i2 + "    waitDuration:" + j2 + ",     duration:" + j + "     is_active_connect: " + i3);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("remote_app_version_code", String.valueOf(i2));
        // The flag is sent as "1" or "0", matching the int form used by connectSuccessPcSuite.
        if (z) {
            hashMap.put("account_is_identical", "1");
        } else {
            hashMap.put("account_is_identical", "0");
        }
        hashMap.put("duration", String.valueOf(j));
        hashMap.put("wait_duration", String.valueOf(j2));
        hashMap.put("is_active_connect", String.valueOf(i3));
        // Extra entries are added after the fixed keys, so a caller key with the same name, such
        // as "duration", overrides the fixed value. The raw HashMap is not type-checked, so its
        // entries go in unchecked.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10003", hashMap);
    }

    public static void connectFail(int i, String str, int i2, int i3, String str2, int i4) {
        // Same as the full form with no extra entries.
        connectFail(i, str, i2, i3, str2, i4, null);
    }

    public static void connectFail(int i, String str, int i2, int i3, String str2, int i4, HashMap map) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectFail2    sd :" + str + "        connection_type:" + i + "     reason: " + i2 + "     remoteAppVC: " + i3 + "     is_active_connect: " + i4 + "     exception_info: " + str2);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("reason", String.valueOf(i2));
        hashMap.put("remote_app_version_code", String.valueOf(i3));
        hashMap.put("exception_info", str2);
        hashMap.put("is_active_connect", String.valueOf(i4));
        // Extra entries are added last and override fixed keys of the same name.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10004", hashMap);
    }

    public static void sendDataRequestObvezo(String str, String str2) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: sendDataRequestObvezo");
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", str);
        hashMap.put("payload_id", str2);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10017", hashMap);
    }

    public static void receiveDataObvezo(String str, String str2) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: receiveDataObvezo");
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", str);
        hashMap.put("payload_id", str2);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10018", hashMap);
    }

    public static void permissionDialogChooseTrue(String str) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: permissionDialogChooseTrue");
        HashMap hashMap = new HashMap();
        hashMap.put("module_pkgname", str);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10023", hashMap);

    }

    public static void transferDetailsWhenSuccess(int i, String str, long j, long j2, long j3, boolean z) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_success, isSender: " + z);
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("payload_id", String.valueOf(j));
        hashMap.put("duration", String.valueOf(j2));
        hashMap.put("sum_size", String.valueOf(j3));
        // Sender and receiver results share one payload but go to different event ids: 10005 for
        // the sender and 10006 for the receiver.
        if (z) {
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10005", hashMap);
            return;
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10006", hashMap);
    }

    public static void transferDetailsWhenSendFail(int i, String str, long j, int i2) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_send_fail");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("payload_id", String.valueOf(j));
        hashMap.put("reason", String.valueOf(i2));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10007", hashMap);
    }

    public static void transferDetailsWhenReceiveFail(int i, String str, long j, int i2) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: transfer_details_when_receive_fail");
        HashMap hashMap = new HashMap();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("payload_id", String.valueOf(j));
        hashMap.put("reason", String.valueOf(i2));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10008", hashMap);
    }

    public static void p2pConnectFail(String str, int role, int step, String str2) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: p2pCreateProcess, step:" + step + ",errorMsg:" + str2);
        HashMap hashMap = new HashMap();
        hashMap.put("service_id", str);
        hashMap.put("role", String.valueOf(role));
        hashMap.put("step", String.valueOf(step));
        hashMap.put("exception_info", str2);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10043", hashMap);
    }

    public static void acceptRejectRemoveTimeOutTaskDuration(String str, int i, int i2, long l) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: acceptRejectRemoveTimeOutTaskDuration:  sd :" + str + "        connection_type:" + i + "        isAccept:" + i2 + "        duration:" + l);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", str);
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("is_accept", String.valueOf(i2));
        hashMap.put("duration", String.valueOf(l));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10039", hashMap);

    }

    public static void requestToAcceptDuration(String str, int i, int i2, long l, String str2) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: requestToAcceptDuration:  sd :" + str + "        connection_type:" + i + "        isAccept:" + i2 + "        duration:" + l + "        exceptionInfo:" + str2);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_id", str);
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("is_accept", String.valueOf(i2));
        hashMap.put("duration", String.valueOf(l));
        hashMap.put("exception_info", str2);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10041", hashMap);

    }

    public static void connectRepeatChannel(int i, String str, int i2, String str2) {
        EasyLog.i("DataAnalyticsWrapper", "dataAnalytics: connectRepeatChannel, status:" + i2 + ";exception_info:" + str2);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(i));
        hashMap.put("service_id", str);
        hashMap.put("status", String.valueOf(i2));
        hashMap.put("exception_info", str2);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10042", hashMap);
    }

    /**
     * The caller's map is sent as given, with no logging. Keys and values are decided entirely by
     * the caller.
     */
    public static void startHfpConnect(Map<String, String> map) {
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10058", map);
    }

    public static void networkDataAnalytics(long j, String str, int i, int i2, int i3, long j2) {
        // Nothing is logged or reported on an overseas build.
        if (VReflectionUtils.isOverSeas()) {
            return;
        }
        EasyLog.i("DataAnalyticsWrapper", "url : " + str + " request_scene : " + i);
        // Only a known request scene is reported. The unknown scene is logged as an error and no
        // event is sent.
        if (i != REQUEST_SCENE_UNKNOWN) {
            EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: networkDataAnalytics = ");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("invoke_time", String.valueOf(j));
            hashMap.put("url", str);
            // The source is 4 on a pad and 0 otherwise.
            hashMap.put("request_source", String.valueOf(PhoneUtils.isVivoPad() ? REQUEST_SOURCE_PAD : REQUEST_SOURCE_PHONE));
            hashMap.put("request_scene", String.valueOf(i));
            hashMap.put("response_code", String.valueOf(i2));
            hashMap.put("http_code", String.valueOf(i3));
            // The duration is the absolute gap between the two times. Example: j = 1000 and j2 =
            // 1250 give 250, and swapping them still gives 250.
            hashMap.put("response_dur", String.valueOf(Math.abs(j2 - j)));
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10064", hashMap);
        } else {
            EasyLog.e("DataAnalyticsWrapper", "handle getMessage defaultValue ,handle传输场景码异常!未知场景 url = " + str);
        }
    }

    public static void obvezoDisconnect(int i,int deviceType) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: obvezoDisconnect off_reason= " + i);
        HashMap map = new HashMap();
        // String concatenation gives the same text as String.valueOf(deviceType).
        map.put("device_type",""+deviceType);
        map.put("off_reason", String.valueOf(i));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10061", map);
    }

    /**
     * The caller's map is sent as given, with no logging.
     */
    public static void disconnectHfpConnect(Map<String, String> map) {
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10062", map);
    }

    public static void hfpConnectResult(Map<String, String> map) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: hfpConnectResult" + map);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10059", map);
    }

    public static void brStartConnect(int i) {
        EasyLog.d("DataAnalyticsWrapper", "brStartConnect");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_from", String.valueOf(i));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10050", hashMap);
    }

    public static void brConnectFail(int i, String str) {
        EasyLog.d("DataAnalyticsWrapper", "brConnectFail");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_from", String.valueOf(i));
        // String.valueOf turns a null message into the text "null", so the key is always present.
        hashMap.put("exception_info", String.valueOf(str));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10051", hashMap);
    }

    public static void brConnectSuccess(String str, int i, long j) {
        EasyLog.d("DataAnalyticsWrapper", "brConnectSuccess");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cn_type", str);
        hashMap.put("cn_from", String.valueOf(i));
        hashMap.put("duration", String.valueOf(j));
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10015", hashMap);
    }

    public static void startConnect(String sd, int connectionType, HashMap map) {
        //报日志
        EasyLog.i(DataAnalyticsWrapper.TAG, "dataAnalytics: startConnect     sd :" + sd + "        connectionType:" + connectionType);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("connection_type", String.valueOf(connectionType));
        hashMap.put("service_id", sd);
        // Extra entries are added last and override "connection_type" or "service_id" if the
        // caller supplies them.
        if (map != null) {
            hashMap.putAll(map);
        }
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10038", hashMap);
    }

    public static void unBindRequest(int i) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("request_source", String.valueOf(i));
        EasyLog.d(TAG, "dataAnalytics: unBindRequest=" + i);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10049", hashMap);
    }

    /**
     * Joins entries as "key:value" separated by "|", for example {0:3, 4:1} gives "0:3|4:1".
     * HashMap iteration order is unspecified, so the order of pairs may vary. An empty map yields
     * "". The cache must not change during iteration, so this is only called under the class lock.
     */
    private static String appendRequestSource(Map<Integer, Integer> cache) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : cache.entrySet()) {
            int length = sb.length();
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
     * Counts the call for requestSource and, at most once a day, reports all counts as one event.
     * Example: sources 0, 0, 4 give a cache of {0:2, 4:1}. At 3 hours of uptime nothing is sent.
     * Once uptime reaches 24 hours, the next call sends "0:2|4:1" (or "4:1|0:2") and clears the
     * cache.
     */
    synchronized public static void statisticsGetListRequest(int requestSource) {
        Integer cachedCount = caches.get(requestSource);
        if (cachedCount == null) {
            cachedCount = 0;
        }
        // The count is incremented before the time check, so the call that triggers a report is
        // included in it. This also means the cache is never empty when it is reported.
        caches.put(requestSource, cachedCount + 1);
        EasyLog.i(TAG, "dataAnalytics: statisticsGetListRequest="+caches.toString());
        long now = SystemClock.elapsedRealtime();
        // Report the accumulated counts at most once a day
        if (now - lastReportTime >= DateUtils.DAY_IN_MILLIS) {
            // The time is updated before the report is built. A call arriving within the next day
            // adds to a fresh cache instead of reporting again.
            lastReportTime = now;
            HashMap<String, String> map = new HashMap<>();
            String requestSources = appendRequestSource(caches);
            map.put("request_source", requestSources);
            EasyLog.i(TAG, "dataAnalytics: report statisticsGetListRequest="+requestSources);
            DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10048", map);
            caches.clear();
        }
    }

    public static void reportAncsConnectResult(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsConnectResult=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10057", hashMap);

    }

    public static void reportReceiveMsg(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportReceiveMsg=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10054", hashMap);
    }

    public static void reportAncsStartConnect(Map<String, String> hashMap) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsStartConnect=" + hashMap);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10056", hashMap);

    }

    public static void reportAncsFailReason(Map<String, String> map) {
        EasyLog.d("DataAnalyticsWrapper", "dataAnalytics: reportAncsFailReason=" + map);
        DataAnalytics.getInstance().writeSingleImmediateEvent("A648|10063", map);

    }

    public static void reportAPNSNotification(HashMap<String, String> hashMap) {
        EasyLog.i("DataAnalyticsWrapper", "reportAPNSNotification:" + hashMap);
        // This event goes through the trace path even though its id has the single-number form.
        DataAnalytics.getInstance().writeTraceImmediateEvent("A648|10055", hashMap);
    }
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
