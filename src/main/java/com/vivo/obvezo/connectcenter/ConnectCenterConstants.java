/*
 * Defines the service names, request codes and Bundle keys used to bind to and call the connect
 * and connect-center services, plus small code groups for earphone types, device secondaries and
 * callback statuses. Every field is a public static final constant, so no state is shared. Some
 * names mirror ConnectCenterConstant with different strings; for example, the package-name key is
 * "package_name" here and "pkgName" there.
 */
package com.vivo.obvezo.connectcenter;

public class ConnectCenterConstants {

    public static final String CONN_PACKAGE_NAME = "com.vivo.obvezo";
    /**
     * The fully qualified class name goes with CONN_PACKAGE_NAME to name the service component.
     * The action string is an alternative way to address it.
     */
    public static final String CONN_SERVICE_NAME = "com.vivo.obvezo.VivoConnectService";
    public static final String CONN_SERVICE_ACTION = "com.vivo.obvezo.action.VIVO_CONNECT_SERVICE";

    public static final String CONN_CENTER_PACKAGE_NAME = "com.vivo.obvezo.connectcenter";
    /**
     * Same package string as ConnectCenterConstant.PACKAGE_CONNECT_CENTER; this service class name
     * and action pair with it.
     */
    public static final String CONN_CENTER_SERVICE_NAME = "com.vivo.obvezo.connectcenter.ConnectCenterService";
    public static final String CONN_CENTER_SERVICE_ACTION = "com.vivo.obvezo.action.CONNECT_CENTER_SERVICE";

    /**
     * Internal requests are 1 and external requests are 0.
     */
    public static final int MSG_INTERNAL_REQUEST = 1;
    public static final int MSG_EXTERNAL_REQUEST = 0;

    // request method call
    public static final int METHOD_ON_CHECK_BOUND_DEVICE_EXIT = 0;
    /**
     * Together with the 0 code, these method codes run 0 through 16 without gaps or repeats, so
     * each number picks exactly one method.
     */
    public static final int METHOD_ON_REQUEST_START_SCAN = 1;
    public static final int METHOD_ON_CHECK_SUPPORT_SERVICE_LIST = 2;
    public static final int METHOD_ON_DYNAMIC_NAME_REQUEST = 3;
    public static final int METHOD_ON_SUPPORT_SERVICE_REQUEST_BY_DEVICE = 4;
    public static final int METHOD_ON_SUPPORT_OPTION_REQUEST_BY_DEVICE = 5;
    public static final int METHOD_ON_CHECK_SERVICE_IF_USING = 6;
    public static final int METHOD_ON_GET_DEVICE_CONNECTION = 7;
    public static final int METHOD_ON_GET_PROPERTY_INFO = 8;
    public static final int METHOD_ON_GET_SERVICE_SWITCH_STATE = 9;
    public static final int METHOD_ON_SERVICE_DISPATCH = 10;
    public static final int METHOD_ON_DEVICE_STATE_CHANGED = 11;
    public static final int METHOD_ON_SERVICE_SWITCH_STATE_CHANGED = 12;

    public static final int METHOD_ON_BOUND_DEVICE_CHANGED = 13;
    public static final int METHOD_ON_DEVICE_PROPERTY_CHANGE = 14;
    public static final int METHOD_ON_AUTHORIZATION_CHANGE = 15;
    public static final int METHOD_DEVICE_ORDER_CHANGE = 16;

    /**
     * Bundle keys here are snake_case and differ from the camelCase keys in ConnectCenterConstant,
     * so writer and reader must use the same constant.
     */
    public static final String BUNDLE_DEVICE_INFO = "device_info";
    public static final String BUNDLE_SERVICE_CALLBACK = "service_callback";
    public static final String BUNDLE_DISPATCH_JSON = "dispatch_json";
    public static final String BUNDLE_PROPERTY_NAME = "property_name";
    public static final String BUNDLE_PKG_NAME = "package_name";
    public static final String BUNDLE_SERVICE_ID = "service_id";
    public static final String BUNDLE_DEVICE_ID = "device_id";
    public static final String BUNDLE_SERVICE_ID_LIST = "service_id_list";
    public static final String BUNDLE_DEVICE_ID_LIST = "device_id_list";
    public static final String BUNDLE_SWITCH_INFO = "switch_info";
    public static final String BUNDLE_BOUND_DEVICE_INFO = "bound_device_info";
    public static final String BUNDLE_STATE = "state";
    public static final String BUNDLE_VALUE = "value";
    public static final String BUNDLE_TOAST_MSG = "toast_msg";

    /**
     * Change types start at 1, so 0 is not one of them.
     */
    public static final int CHANGED_TYPE_DISCOVERY = 1;
    public static final int CHANGED_TYPE_CONNECTED = 2;
    public static final int CHANGED_TYPE_USING_CHANGE = 3;

    /**
     * CALLED_METHOD's value equals its name, while the other keys in this group are lower case.
     */
    public static final String CALLED_METHOD = "CALLED_METHOD";
    public static final String CALLBACK_CALLER = "callback_caller";
    public static final String BUNDLE_ACTION = "action";
    public static final String BUNDLE_SCAN_RESULT_CALLBACK = "scan_result_callback";

    /**
     * These are Chinese texts meaning "device pairing failed" and "binding the service failed".
     */
    public static final String ERROR_CONNECT_BIND_FAILED_DEC = "设备配对失败";
    public static final String ERROR_BIND_FAILED_DEC = "绑定服务失败";

    /**
     * Earphone types run 1 to 3; 0 is not used.
     */
    public static class EarPhoneType {
        public static final int TYPE_HALF = 1;
        public static final int TYPE_FULL = 2;
        public static final int TYPE_HEADSET = 3;
    }

    /**
     * 2 is not assigned in this group. CONN_DEMO is 1 here and in HeadSetSecondary, so the number
     * alone doesn't say whether a watch or a headset is meant.
     */
    public static class WatchSecondary {
        public static final int VIVO = 0;
        public static final int CONN_DEMO = 1;
        public static final int APPLE = 3;
    }

    /**
     * Headset secondaries run 0 to 4 without gaps.
     */
    public static class HeadSetSecondary {
        public static final int TWS = 0;
        public static final int CONN_DEMO = 1;
        public static final int AIRPODS = 2;
        public static final int HUAWEI = 3;
        public static final int XIAOMI = 4;
    }

    /**
     * Codes run 10000 to 10007 in steps of one. 10000 and 10005 also appear in
     * ConnectCenterConstant.HttpStatusCode with other meanings.
     */
    public static class CallbackStatusCode {
        public static final int BR_CONNECT_FAILED  = 10000;
        public static final int BR_CONNECT_SUCCEED = 10001;
        public static final int BR_CONNECT_REJECT  = 10002;
        public static final int WLAN_CONNECT_FAILED  = 10003;
        public static final int WLAN_CONNECT_SUCCEED =10004;
        public static final int CRATE_EVENT_FAILED = 10005;
        public static final int CRATE_EVENT_SUCCEED = 10006;
        public static final int CRATE_EVENT_NETWORK_UNAVAILABLE = 10007;//the application is not connected to the network
    }
}
