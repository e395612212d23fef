/*
 * Shared constants for analytics reporting: flag strings, two connect-direction codes, event ID
 * strings in EventId and map keys plus default values in Key. EventId strings fit the eventId
 * parameter and Key strings the map keys of DataAnalytics' write methods, whose maps hold String
 * values.
 */
package com.vivo.pcsuite.pcconnect.dataanalytics;

public class DataAnalyticsConstants {
    /**
     * Strings, not booleans, so they go straight into a Map<String, String>; they read "1" and
     * "0", not "true" and "false".
     */
    public static final String YES = "1";
    public static final String NO = "0";

    /**
     * Plain ints, unlike YES and NO, so they need converting to String before going into an event
     * map.
     */
    public static final int ACTIVE_CONNECT = 1;
    public static final int PASSIVE_CONNECT = 2;

    /**
     * 事件名称
     */
    public static class EventId {
        /**
         * Every value in this class shares the same prefix and is distinct from the others; the
         * value, not the constant name, identifies the event, so changing a value changes what is
         * recorded.
         */
        public static final String FIND_DEVICE_DETAILS = "A648|10002";

        public static final String CONNECT_SUCCESS = "A648|10003";

        public static final String CONNECT_FAIL = "A648|10004";

        public static final String TRANSFER_DETAILS_WHEN_SEND_SUCCESS = "A648|10005";//传输详情-发送成功

        public static final String TRANSFER_DETAILS_WHEN_RECEIVE_SUCCESS = "A648|10006";//传输详情-接收成功

        public static final String TRANSFER_DETAILS_WHEN_SEND_FAIL = "A648|10007";//传输详情-发送失败

        public static final String TRANSFER_DETAILS_WHEN_RECEIVE_FAIL = "A648|10008";//传输详情-接收失败

        public static final String IS_AUTHORIZED_OBVEZO = "A648|10009";

        public static final String NFC_TOUCH_PULL_UP_OBVEZO = "A648|10014";

        public static final String BR_CONNECT_SUCCESS = "A648|10015";

        public static final String NFC_TOUCH_CONNECT_SUCCESS_PULL_UP_SERVICES  = "A648|10016";

        public static final String SEND_DATA_REQUEST_OBVEZO  = "A648|10017";

        public static final String RECEIVE_DATA_OBVEZO  = "A648|10018";

        public static final String PERMISSIONDIALOG_CHOOSE_TRUE  = "A648|10023";//权限点击允许

        /**
         * Declaration order does not follow the numbers: 10041 and 10039 come before 10042, 10040
         * and 10038, so check the whole list before picking a new number.
         */
        public static final String ONCONNREQUEST_ACCEPTREJECT_DURATION  = "A648|10041";

        public static final String ACCEPT_REJECT_REMOVE_TIMEOUTTASK_DURATION  = "A648|10039";

        public static final String CONNECT_REPEAT_CHANNEL  = "A648|10042";

        public static final String START_CONNECT_BUT_FAIL  = "A648|10040";

        public static final String START_CONNECT  = "A648|10038";

        /**
         * The numbering jumps from 10043 to 10048 here and from 10059 to 10061 further down; the
         * gaps are unused by anything in this class.
         */
        public static final String P2P_CONNECT_FAIL  = "A648|10043";


        public static final String EVENT_ID_GET_LIST_SOURCE  = "A648|10048";

        public static final String EVENT_ID_UNBIND_SOURCE  = "A648|10049";

        public static final String BR_START_CONNECT  = "A648|10050";

        public static final String BR_CONNECT_FAIL  = "A648|10051";

        public static final String DUAL_PRIVACY_EXPOSURE  = "A648|10052";

        public static final String DUAL_PRIVACY_CLICK  = "A648|10053";

        public static final String DUAL_ANCS_RECEIVE_MSG = "A648|10054";

        public static final String EVENT_ID_APNS_NOTIFICATION  = "A648|10055";

        public static final String DUAL_ANCS_START_CONNECT = "A648|10056";

        public static final String DUAL_ANCS_CONNECT_RESULT = "A648|10057";

        public static final String DUAL_HFP_CONNECT="A648|10058";

        public static final String DUAL_HFP_CONNECT_RESULT="A648|10059";

        public static final String DISCONNECT_OBVEZO="A648|10061";

        public static final String DISCONNECT_HFP="A648|10062";

        public static final String DUAL_ANCS_FAIL_REASON = "A648|10063";

        public static final String EVENT_ID_SERVER_REQUEST = "A648|10064";


        /**
         * These three and the two conflict-prompt IDs below use a four-part form separated by "|"
         * instead of a five-digit number.
         */
        public static final String CALL_OBVEZO_PERMISSION_DIALOG = "A648|6|1|7";//点击来电弹窗无权限弹窗
        public static final String BLUETOOTH_WIFI_NOT_ENABLED_EXPOSURE = "A648|5|1|7";//wifi与蓝牙关闭曝光
        public static final String BLUETOOTH_WIFI_NOT_ENABLED_OPERATION = "A648|5|1|10";//wifi与蓝牙打开操作

        /**
         * 冲突弹窗曝光
         */
        public static final String P2P_CONFLICT_PROMPT_EXPOSURE = "A648|7|1|7";

        /**
         * 冲突弹窗操作
         */
        public static final String P2P_CONFLICT_PROMPT_OPERATION = "A648|7|1|10";

    }

    /**
     * Key名称
     */
    public static class Key {
        /**
         * Keys are the field names sent with each event, so renaming a constant is harmless but
         * editing its string changes the recorded field. None equals "uuid", which DataAnalytics
         * adds itself and would overwrite.
         */
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_TYPE = "device_type";
        public static final String FAIL_TYPE = "fail_type";
        public static final String INFO = "info";
        public static final String MODULE_PKGNAME = "module_pkgname";
        public static final String REASON = "reason";

        /**
         * Key strings mix snake_case and camelCase and must be used exactly as written.
         */
        public static final String C_TYPE = "c_type";
        public static final String CN_FROM = "cn_from";
        public static final String CN_TYPE = "cn_type";
        public static final String NUM = "num";
        public static final String PKG = "pkg";
        /**
         * REQUEST_BLUE_STATUS below holds the same string "status", so putting both into one map
         * keeps only the later value.
         */
        public static final String STATUS = "status";
        public static final String SUM_SIZE = "sum_size";
        public static final String SC_TYPE = "sc_type";
        public static final String ROLE = "role";
        public static final String PAYLOAD_ID = "payload_id";
        public static final String INVOKE_TIME = "invoke_time";
        public static final String DURATION = "duration";
        public static final String STEP = "step";
        public static final String URL = "url";
        public static final String HTTP_CODE = "http_code";
        public static final String RESPONSE_DUR = "response_dur";
        public static final String RESPONSE_CODE = "response_code";
        public static final String OT_SCENE = "ot_scene";
        public static final String OT_PASS = "ot_pass";
        /**
         * These three are values meant for the OT_PASS key, not keys themselves.
         */
        public static final String OT_PASS_VALUE_1 = "1";
        public static final String OT_PASS_VALUE_2 = "2";
        public static final String OT_PASS_VALUE_3 = "3";


        /**
         * REQUEST_COWORK_VERSION below holds the same string, so both constants address the same
         * map entry.
         */
        public static final String COWORK_VERSION = "coworkVersion";
        public static final String CONNECT_FROM = "connect_from";
        public static final String CONNECTION_TYPE = "connection_type";
        public static final String TIMES ="times";

        public static final String PHONE_TOUCH_DURATION = "phone_touch_duration";
        public static final String REQUEST_SCENE = "request_scene";
        public static final String REQUEST_SOURCE = "request_source";
        public static final String EXCEPTION_INFO = "exception_info";
        public static final String SCAN_TYPE = "scan_type";
        /**
         * The recorded key is the string "off_reason", not a form of the constant name;
         * REQUEST_DUR_TIME likewise sends "connectTime".
         */
        public static final String REQUEST_OFF_REASON = "off_reason";
        public static final String REQUEST_IPHONE_MODEL = "iPhoneModel";
        public static final String REQUEST_IOS_OS_VERSION = "iosOsVersion";
        public static final String REQUEST_IOS_SHARE_VERSION = "iosShareVersion";
        public static final String REQUEST_ANDROID_SHARE_VERSION = "androidShareVersion";
        public static final String REQUEST_DUR_TIME = "connectTime";
        public static final String REQUEST_TRANSFER_RESULT = "transferResult";
        public static final String REQUEST_FAIL_REASON = "failReason";
        public static final String REQUEST_IS_NEARBY = "isNearby";
        public static final String REQUEST_IS_FIRSTTIME = "isFirstTime";
        public static final String REQUEST_IS_AUTO = "isAuto";
        public static final String REQUEST_CONNECT_RESULT = "connectResult";
        public static final String REQUEST_CONNECT_SOURCE = "connectSource";
        public static final String REQUEST_HFP_STATE = "hfpState";
        public static final String REQUEST_MSG_ID = "msgID";
        public static final String REQUEST_MSG_TYPE = "msgType";
        public static final String REQUEST_BLUE_STATUS = "status";
        public static final String ACCOUNT_IS_IDENTICAL = "account_is_identical";
        public static final String REQUEST_IS_CONNECT = "isConnect";
        public static final String REQUEST_APP_PACKAGE = "appPackage";
        public static final String IS_AUTHORIZED = "is_authorized";
        /**
         * Defaults, not keys, one per type: long 0, int 0, empty string and false.
         */
        public static final long BUNDLE_DEF_LONG = 0L;
        public static final int BUNDLE_DEF_INT = 0;
        public static final String BUNDLE_DEF_STRING = "";
        /**
         * Declared as a boxed Boolean rather than boolean; it unboxes to false where a primitive
         * is needed.
         */
        public static final Boolean BUNDLE_DEF_BOOL = false;
        public static final String IS_ACTIVE_CONNECT = "is_active_connect";

        public static final String WAIT_DURATION = "wait_duration";
        public static final String IS_ACCEPT = "is_accept";
        public static final String SERVICE_ID = "service_id";
        /**
         * Same string as COWORK_VERSION above; putting both into one map keeps only the later
         * value.
         */
        public static final String REQUEST_COWORK_VERSION = "coworkVersion";

        public static final String REMOTE_APP_VERSION_CODE = "remote_app_version_code";
        public static final String REQUEST_OBVEZO_VERSION = "obvezoVersion";
        public static final String REQUEST_CONNECT_VERSION = "connectVersion";

        public static final String OP_TYPE = "op_type";

        /**
         * The recorded string is "button", which does not match the constant name.
         */
        public static final String OP_BUTTON_TYPE = "button";

    }
}
