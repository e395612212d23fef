/*
 * Holds the shared compile-time constants of the connect-center code: message codes, string keys
 * for Bundles, settings and dispatch data, package names of cooperating apps, metadata keys and
 * values, and grouped status and type codes in nested static classes. Nothing here keeps state or
 * runs logic, since every field is public static final. Under Java's rules, primitive and String
 * constants like these are copied into each class that uses them, so a changed value only reaches
 * callers that are rebuilt. Several strings and numbers repeat across groups, so which group a
 * value came from decides what it means.
 */
package com.vivo.obvezo.connectcenter;

public class ConnectCenterConstant {
    /**
     * As a constant false, it makes any block guarded by if (DEBUG) unreachable. Switching it to
     * true only affects classes rebuilt against the new value.
     */
    public static final boolean DEBUG = false;
    /**
     * These item strings are upper case, and String.equals is case-sensitive, so "dlna" would not
     * match ITEM_SCREEN_DLNA.
     */
    public static final String ITEM_SCREEN_DLNA = "DLNA";
    public static final String ITEM_SCREEN_MIRROR = "MIRACAST";
    /**
     * This value differs from SERVICE_ID_UPNP_SERVER_MIRRORING further down only by the "_onehop"
     * suffix. An exact string lookup with one of them never finds an entry stored under the other.
     */
    public static final String KEY_SERVICE_UPNPSERVER_MIRROR_ONEHOP = "upnpserver_screen_mirroring_onehop";
    public static final String KEY_SERVICE_VDFS_TEL_SHARE = "vdfs_tel_share";
    public static final String KEY_SERVICE_VDFS_MMS_SHARE = "vdfs_mms_share";
    public static final String KEY_SERVICE_VDFS_COMM_SHARE = "vdfs_comm_share";
    public static final String KEY_SERVICE_VDFS_INFINITE_COLLABRTION = "vdfs_infinite_collaboration";
    public static final String KEY_SERVICE_VDFS_NET_SHARE = "vdfs_net_share";
    public static final String KEY_SERVICE_VENDER_TRANS_ONEHOP = "vendershare_transfer_onehop";
    /**
     * The two PC suite service ids share the "pcsuite_" prefix but are separate keys, so mirroring
     * and extended screen are looked up independently.
     */
    public static final String SERVICE_ID_PCSUITE_MIRRORING = "pcsuite_screen_mirroring";
    public static final String SERVICE_ID_PCSUITE_EXT_SCREEN = "pcsuite_ext_screen";
    public static final String WATCH_SERVICE_DIAL = "health_watch_dial";
    public static final String WATCH_SERVICE_MANAGEMENT = "health_manage_watch";
    public static final String KEY_SWITCH_MULTI_DEVICE = "obvezo_multi_device_switch";
    /**
     * These three camelCase keys name the manufacturer id, the data argument and the mask
     * argument. A caller that needs all three must put each under its own key.
     */
    public static final String KEY_MANUFACTURER_ID = "manufacturerID";
    public static final String KEY_MANUFACTURER_DATA_ARG = "manufacturerDataArg";
    public static final String KEY_MANUFACTURER_MASK_ARG = "manufacturerMaskArg";
    /**
     * EXT_BODY_CONDITION_KEY and EXT_BODY_CONDITION_VALUE form a key/value pair, "condition" →
     * "bootup_pcsuit".
     */
    public static final String EXT_BODY_CONDITION_KEY = "condition";
    public static final String EXT_BODY_CONDITION_VALUE = "bootup_pcsuit";
    /**
     * The three dispatch keys pair with the two values below. For example, an event entry holds
     * "Connect" and a service id entry holds "id_connect".
     */
    public static final String DISPATCH_KEY_DEVICE_TYPE = "deviceType";
    public static final String DISPATCH_KEY_EVENT = "event";
    public static final String DISPATCH_KEY_SERVICE_ID = "serviceId";
    public static final String DISPATCH_VALUE_CONNECT = "Connect";
    public static final String DISPATCH_VALUE_SERVICE_ID = "id_connect";
    /**
     * Same string as BundleArgs.ARGS_PKG_NAME ("pkgName"), but different from
     * ConnectCenterConstants.BUNDLE_PKG_NAME ("package_name"). A value stored under one of those
     * two spellings cannot be read back with the other.
     */
    public static final String KEY_PKG_NAME = "pkgName";
    /**
     * The three headset keys share the "connect_center_headset_" prefix and differ in the general,
     * call and media suffix, so each usage state has its own key.
     */
    public static final String KEY_SERVICE_HEADSET_USING = "connect_center_headset_using";
    public static final String KEY_SERVICE_HEADSET_CALL_USING = "connect_center_headset_call_using";
    public static final String KEY_SERVICE_HEADSET_MEDIA_USING = "connect_center_headset_media_using";
    public static final String KEY_CODE = "code";
    public static final String KEY_SERVICE_HANDOFF_RELAY_NETWORK = "handoff_relay_network";
    public static final String KEY_SERVICE_HANDOFF_RELAY_PHONE = "handoff_relay_phone";
    public static final String KEY_VAID_LIST_REPORT_FROM = "vaidListFromDevice";
    public static final String KEY_VAID_REPORT_FROM = "vaidFromDevice";
    /**
     * These are manifest meta-data names. The matching numeric values sit in MetaDataValue below.
     */
    public static final String META_DATA_KEY_BLUETOOTH = "com.android.bluetooth.support.airpods";
    public static final String META_DATA_KEY_CC_VERSION = "connect.center.version";
    public static final String META_DATA_KEY_VDFS = "vivo.vdfs.service.version";
    public static final String PACKAGE_CAR_NETWORKING = "com.vivo.car.networking";
    /**
     * Holds the same string as ConnectCenterConstants.CONN_CENTER_PACKAGE_NAME, so changing one
     * without the other splits the two definitions.
     */
    public static final String PACKAGE_CONNECT_CENTER = "com.vivo.obvezo.connectcenter";
    public static final String PACKAGE_CONNECT_CENTER_DEMO = "com.obvezo.connectcenter.demo";
    public static final String PACKAGE_EASYSHARE_IPHONE = "com.vivo.easyshare";
    public static final String PACKAGE_HEADSET_AIRPODS = "com.android.bluetooth";
    public static final String PACKAGE_PAD_VDFS = "com.vivo.vdfs";
    public static final String PACKAGE_PAD_HANDOFF = "com.vivo.handoff";
    public static final String PACKAGE_PC_PCSUITE_BOOTUP_ACTION = "com.pcsuite.test.upservice";
    public static final String PACKAGE_PC_PCSUITE = "com.vivo.pcsuite";
    public static final String PACKAGE_PRINT_SPOOLER = "com.android.printspooler";
    public static final String PACKAGE_TV_UPNPSERVER = "com.vivo.upnpserver";
    public static final String PACKAGE_VHOME = "com.vivo.vhome";
    public static final String PRINT_AUTH_KEY = "column_is_permission_auth";
    public static final String PRINT_AUTH_URI = "content://com.android.printspooler.authorization/query_is_permission_auth";
    public static final int PRINT_STATE_AUTH = 1;
    public static final String PROCESS_NAME_HEALTH = "com.vivo.health.deviceConn";
    /**
     * All MSG_ codes in this class are distinct (1–4, 1000–1015, 1101–1116, 1200–1208), so any of
     * them can be case labels of one switch. A new code must avoid every number already listed
     * here.
     */
    public static final int MSG_ON_CALLBACK = 1;
    public static final int MSG_OPEN_SYS_BLUETOOTH = 1208;
    public static final int MSG_RELEASE = 2;
    public static final int MSG_REQUEST_BOUND_LIST = 1000;
    public static final int MSG_SERVICE_CONNECTED = 3;
    public static final int MSG_SERVICE_DISCONNECTED = 4;
    public static final int MSG_BOUND_LIST_CHANGE = 1001;
    public static final int MSG_BIND_CLEAR_CALLBACK = 1004;
    public static final int MSG_SYNC_CLEAR_CALLBACK = 1009;
    public static final int MSG_SYNC_DEVICE_FROM_IOT_SERVER = 1008;
    public static final int MSG_CLEAR_AUTH_CACHE = 1010;
    public static final int MSG_GET_CLOUD_CONFIGS = 1011;
    public static final int MSG_HANDLE_CLOUD_CONFIGS = 1012;
    public static final int MSG_UPDATE_DEVICE_BLE_MAC = 1013;
    public static final int MSG_UPDATE_DEVICE_SCAN_OPEN_ID = 1014;
    public static final int MSG_RESTORE_BOUND_LIST_FROM_DB = 1015;
    public static final int MSG_BIND_DEVICE = 1002;
    public static final int MSG_UNBIND_DEVICE = 1003;
    public static final int MSG_UPDATE_DEVICE_NAME = 1005;
    public static final int MSG_UPDATE_CONNECT_STATE_MGR_CACHE = 1006;
    public static final int MSG_CLEAR = 1007;
    public static final int MSG_CONN_UPDATE_FROM_OBVEZO = 1101;
    public static final int MSG_CONN_BUSINESS_REPORT = 1102;
    public static final int MSG_CONN_WATCH_HEADSET_FRAMEWORK = 1103;
    public static final int MSG_CONN_USING_STATE = 1104;
    public static final int MSG_CONN_CLEAR_DATA_DEVICE_PACKAGE = 1105;
    public static final int MSG_CONN_CLEAR_DATA_DEVICE_ID = 1106;
    public static final int MSG_CONN_CLEAR_DATA_CONNECT_TYPE = 1107;
    public static final int MSG_CONN_REMOVE_WATCH_DISCOVERY = 1108;
    public static final int MSG_CONN_CLEAR_DATA_BT_CLOSE = 1109;
    public static final int MSG_CONN_REBASE_CONNECTION = 1110;
    public static final int MSG_CONN_REBASE_SINGLE_DEVICE_CONNECTION = 1111;
    public static final int MSG_CONN_RECOVER_TWS_USING_STATE = 1112;
    public static final int MSG_CONN_CENTER_EXIT = 1113;
    public static final int MSG_CONN_CLEAR_CONNECTION_DEVICE_ID = 1114;
    public static final int MSG_CONN_CLEAR_IOT_CONNECT = 1115;
    public static final int MSG_GET_VAID_IDENTIFY = 1116;
    public static final int MSG_SCAN_UPNP_RECEIVE = 1207;
    public static final int MSG_SET_DUAL_SERVICE_SWITCH = 1206;
    public static final int MSG_UPDATE_DEVICE_SWITCH = 1203;
    public static final int MSG_UPDATE_SERVICE_RESOURCE_ID = 1204;
    public static final int MSG_UPDATE_IPHONE_SERVICE_SWITCH = 1205;
    public static final int MSG_NOTIFY_SERVICE_SUPPORT_CHANGE = 1200;
    public static final int MSG_NOTIFY_DEVICE_SWITCH = 1201;
    public static final int MSG_NOTIFY_SERVICE_SWITCH = 1202;
    public static final String SERVICE_ID_UPNP_SERVER_MIRRORING = "upnpserver_screen_mirroring";
    /**
     * UNKNOWN and DEFAULT_STRING hold the same text "unknown", so equals against either gives the
     * same result.
     */
    public static final String UNKNOWN = "unknown";
    public static final String DEFAULT_STRING = "unknown";
    /**
     * These are int flags, 1 for true and 0 for false, for places that store a boolean as a
     * number.
     */
    public static final int DEFAULT_TURE = 1;
    public static final int DEFAULT_FALSE = 0;
    /**
     * The three reset reasons are 0, 1 and 2. They are plain ints, so nothing stops a caller from
     * passing any other number.
     */
    public static final int RESET_FOUND_STATE_WHEN_SCREEN_OFF = 0;
    public static final int RESET_FOUND_STATE_WHEN_TIME_OUT = 1;
    public static final int RESET_FOUND_STATE_WHEN_STOP_SCAN = 2;
    /**
     * Same name as Android's Settings.Global.DEVICE_PROVISIONED setting.
     */
    public static final String DEVICE_PROVISIONED = "device_provisioned";
    /**
     * Equal to HttpStatusCode.SUCCESS, both 0.
     */
    public static final int REQUEST_SUCCESS = 0;

    /**
     * Negative codes (-1 to -3) sit beside positive ones up to 150000, and all values in this
     * class are distinct. 200 here means ALREADY_BOUND and 503 means UNSUPPORTED_COUNTRY_CODE, not
     * their usual HTTP meanings; success is 0. SERVER_EXCEPTION (10000) and SERVICE_THROTTLING
     * (10005) share numbers with ConnectCenterConstants.CallbackStatusCode entries, so a bare code
     * is ambiguous without its source.
     */
    public static class HttpStatusCode {
        public static final int SUCCESS = 0;
        public static final int UNAUTHORIZED = -2;
        public static final int ERROR = -1;
        public static final int DOMAIN_NOT_EXIST = -3;
        public static final int SERVER_EXCEPTION = 10000;
        public static final int PARAMETER_IS_MISSING = 20000;
        public static final int DATA_STORAGE_EXCEPTION = 50100;
        public static final int SERVICE_THROTTLING = 10005;
        public static final int ACCOUNT_SERVICE_INTERNAL_ERROR = 110000;
        public static final int ERROR_CODE_AND_REASON_SHOULD_BE_REPORTED = 61000;
        public static final int UNSUPPORTED_COUNTRY_CODE = 503;
        public static final int EVENT_EXCEPTION = 60000;
        public static final int EVENT_PARAMETER_ERROR = 60100;
        public static final int EVENT_ALREADY_EXISTS = 60600;
        public static final int EVENT_REPORTING_STATUS_ERROR = 60900;
        public static final int THE_EVENT_FLOW_HAS_ENDED = 60800;
        public static final int UNSUPPORTED_EVENT_TYPE = 60400;
        public static final int UNSUPPORTED_EVENT_STATUS = 60401;
        public static final int UNSUPPORTED_DEVICE_TYPE = 50400;
        public static final int ALREADY_BOUND = 200;
        public static final int EVENT_DOES_NOT_EXIST = 60700;
        public static final int ACCOUNT_TOKEN_EXPIRED = 120002;
        public static final int METHOD_NOT_SUPPORTED = 20405;
        public static final int ACCOUNT_TOKEN_IS_INVALID = 120000;
        public static final int NETWORK_UNAVAILABLE = 150000;
        /**
         * The two bind-state codes are adjacent, 3000 for an existing binding and 3001 for none.
         */
        public static final int CONNECTION_BIND_EXIST = 3000;
        public static final int CONNECTION_BIND_NOT_EXIST = 3001;
    }

    public static class IoTDeviceType {
        /**
         * -1 lies outside the other small non-negative codes, so it can mark "no filter" without
         * clashing.
         */
        public static final int NO_FILTER = -1;
    }

    public static class VdfsLinkKey {
        public static final String VDFS_LINK_MESSAGE = "vdfs_link_message";
        public static final String VDFS_LINK_PHONE = "vdfs_link_phone";
        public static final String VDFS_LINK_NOTIFICATION = "vdfs_link_notification";
        public static final String VDFS_LINK_LINK_RING = "vdfs_link_ring";
        public static final String VDFS_LINK_LINK_FIND = "vdfs_link_find";
        public static final String VDFS_LINK_CROSS_DEVICE = "vdfs_link_cross_device";
        public static final String VDFS_LINK_MANAGE_DEV = "vdfs_link_manage_dev";
    }

    public static class BizErrorCode {
    }

    /**
     * Some values repeat: 15 is used by IS_VDFS_SUPPORT_DUAL, IS_CC_SUPPORT_IPAD and
     * IS_CC_SUPPORT_CROSS_DEVICE, and 5 by IS_CC_SUPPORT_DUAL and IS_CC_SUPPORT_PRINTER. Such
     * pairs can't both be case labels in one switch, and a number alone doesn't say which entry it
     * stands for.
     */
    public static class MetaDataValue {
        public static final int IS_NOT_SUPPORT = 0;
        public static final int IS_BLUETOOTH_SUPPORT_AIRPODS = 1;
        public static final int IS_CAR_NETWORKING_SUPPORT_CAR = 3;
        public static final int IS_VDFS_SUPPORT_DUAL = 15;
        public static final int IS_CC_SUPPORT_DUAL = 5;
        public static final int IS_CC_SUPPORT_PRINTER = 5;
        public static final int IS_PRINTER_SUPPORT_CC = 1;
        public static final int IS_PCSUITE_SUPPORT_IPAD = 1;
        public static final int IS_VDFS_SUPPORT_APPLE_WATCH = 17;
        public static final int IS_VDFS_SUPPORT_IPAD = 22;
        public static final int IS_CC_SUPPORT_IPAD = 15;
        public static final int IS_CC_SUPPORT_AIRPODS = 11;
        public static final int IS_CC_SUPPORT_CAR = 14;
        public static final int IS_CC_SUPPORT_APPLE_WATCH = 13;
        public static final int IS_CC_SUPPORT_CROSS_DEVICE = 15;
    }

    /**
     * Type strings are upper case and compared as exact text, so "Phone" or "phone" would not
     * match PHONE.
     */
    public static class DeviceType {
        public static final String PHONE = "PHONE";
        public static final String PAD = "PAD";
        public static final String PC = "PC";
        public static final String WATCH = "WATCH";
        public static final String HEADSET = "HEADSET";
        public static final String CAR = "CAR";
        public static final String TV = "TV";
        public static final String FLIP = "FLIP";
        public static final String FOLD = "FOLD";
    }

    /**
     * Three states: 0 not bound, 1 bound by this side, 2 bound by another.
     */
    public static class BindDeviceSelf {
        public static final int NOT_BIND = 0;
        public static final int BIND_SELF = 1;
        public static final int BIND_OTHER = 2;
    }

    /**
     * These camelCase keys differ from ConnectCenterConstants.BUNDLE_DEVICE_ID ("device_id") and
     * BundleArgs.ARGS_DEVICE_ID ("DEVICE_ID"). A device id stored under one spelling is not found
     * under the others.
     */
    public static class BoundMsgKey {
        public static final String KEY_DEVICE_ID = "deviceId";
        public static final String KEY_DEVICE_NAME = "deviceName";
        public static final String KEY_DEVICE_BT_ADDR = "bluetoothAddr";
        public static final String KEY_DEVICE_OPEN_ID = "openId";
    }

    /**
     * Each value is identical to its field name. The string value, not the Java name, is what ends
     * up in a Bundle, so renaming a field keeps the stored text unchanged.
     */
    public static class BundleAction {
        public static final String CALL_BACK_WHEN_OBVEZO_TOKEN_EXPIRED = "CALL_BACK_WHEN_OBVEZO_TOKEN_EXPIRED";
        public static final String IS_AT_HOME_FROM_AIE = "IS_AT_HOME_FROM_AIE";
        public static final String REQUEST_BOUND_DEVICES = "REQUEST_BOUND_DEVICES";
        public static final String REQUEST_REFRESH_LIST_BY_BIZ = "REQUEST_REFRESH_LIST_BY_BIZ";
        public static final String SYNC_DATA_FROM_IOT_SERVER = "SYNC_DATA_FROM_IOT_SERVER";
        public static final String CALL_BACK_FROM_BUSINESS = "CALL_BACK_FROM_BUSINESS";
        public static final String CONNECT_CENTER_EXIT = "CONNECT_CENTER_EXIT";
        public static final String CONNECT_CENTER_CHECK_TOKEN = "CONNECT_CENTER_CHECK_TOKEN";
        public static final String KEY_GET_SUPPORT_COUNTRY_CODE = "KEY_GET_SUPPORT_COUNTRY_CODE";
        public static final String KEY_GET_BLUETOOTH_NAME = "KEY_GET_BLUETOOTH_NAME";
        public static final String KEY_OPEN_BLUETOOTH_IN_SYS = "KEY_OPEN_BLUETOOTH_IN_SYS";
        public static final String CALL_BACK_FROM_BUSINESS_SHOW_TOAST = "CALL_BACK_FROM_BUSINESS_SHOW_TOAST";
        public static final String IS_SUPPORT_COMM_SHARE_FOR_PAD = "IS_SUPPORT_COMM_SHARE_FOR_PAD";
    }

    /**
     * Two of the keys are upper case and one is camelCase, so each must be used with its exact
     * spelling.
     */
    public static class BundleArgs {
        public static final String ARGS_PKG_NAME = "pkgName";
        public static final String ARGS_DEVICE_ID = "DEVICE_ID";
        public static final String ARGS_IS_STRONG_INTENT = "IS_STRONG_INTENT";
    }
}
