/*
 * Holds the shared string keys, intent action names, package names and message-type numbers that
 * the SDK uses as constants. The private constructor keeps the class from being instantiated.
 */
package com.vivo.aiengine.find.device.sdk.impl;

/**
 * 功    能：FoundDevice 常量类
 */

public class FoundDeviceConstants {

    public static final String SWITCH_RESULT_KEY = "switch_result";

    public static final String ERROR_CODE_KEY = "error_code";
    public static final String DEVICE_ID_KEY = "device_id";
    public static final String DATA_AMOUNT_KEY = "data_amount";

    /**
     * Stores "k_mac", which is a different key from MAC_ADDRESS_KEY's "mac_address", so the two
     * never address the same entry.
     */
    public static final String MAC_KEY = "k_mac";
    public static final String CLIENT_REQUEST_KEY = "k_client_request";
    public static final String SERVER_REQUEST_STUB_KEY = "server_request_stub";
    public static final String BLE_CONFIG_CHANGE_KEY = "k_ble_config_change";
    public static final String WIFI_CONFIG_CHANGE_KEY = "k_wifi_config_change";
    /**
     * Bundle keys are case-sensitive, so the uppercase "K_" prefix here must be matched exactly;
     * it does not match the lowercase "k_" keys above.
     */
    public static final String RESULT_BOOL_KEY = "K_RESULT_BOOL";
    public static final String ACTION_REGISTER_BLE_TRIGGER = "ACTION_REGISTER_BLE_TRIGGER";
    public static final String ACTION_UNREGISTER_BLE_TRIGGER = "ACTION_UNREGISTER_BLE_TRIGGER";
    public static final String ACTION_REGISTER_WIFI_TRIGGER = "ACTION_REGISTER_WIFI_TRIGGER";
    public static final String ACTION_UNREGISTER_WIFI_TRIGGER = "ACTION_UNREGISTER_WIFI_TRIGGER";

    /**
     * Define the Intent name of server-side service
     */
    public static final String SCAN_RESULT_SERVICE_ACTION = "com.vivo.find.device.sdk.SCAN_RESULT_SERVICE";
    /**
     * Uses a different action prefix from SCAN_RESULT_SERVICE_ACTION, so the two strings name
     * distinct intents.
     */
    public static final String TRIGGER_SCAN_SERVICE_ACTION = "com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE";
    /**
     * SdkInfo prefers the obvezo package when it passes isPackageExist, and falls back to this
     * engine package otherwise.
     */
    public static final String ENGINE_PACKAGE = "com.vivo.aiengine";
    /**
     * isPackageExist accepts this package only if it is installed and either carries the system or
     * updated-system flag or is signed with the platform ("android") signature.
     */
    public static final String OBVEZO_PACKAGE = "com.vivo.obvezo";


    public static final String TYPE_KEY = "type";

    /**
     * Define the message types
     */
    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_2 = 2;
    public static final int MSG_TYPE_3 = 3;
    public static final int MSG_TYPE_4 = 4;
    public static final int MSG_TYPE_5 = 5;
    public static final int MSG_TYPE_6 = 6;
    public static final int MSG_TYPE_7 = 7;
    public static final int MSG_TYPE_8 = 8;

    public static final String DEVICE_EXTRA_KEY = "device";

    public static final String SCAN_RESULT_KEY = "scan_result";

    /**
     * Define the keys of bundle
     */
    public static final String CONFIG_JSON_KEY = "config_json";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String MAC_ADDRESS_KEY = "mac_address";
    public static final String BLE_NAME_KEY = "ble_name";


    /**
     * These hold the same strings as SCAN_RESULT_KEY, CONFIG_JSON_KEY and TIMESTAMP_KEY, so
     * writing with one constant and reading with its twin reaches the same entry.
     */
    public static final String SCAN_RESULT_EXTRA = "scan_result";
    public static final String CONFIG_JSON_EXTRA = "config_json";
    public static final String TIMESTAMP_EXTRA = "timestamp";


    /**
     * Also equal to the "config_json" and "timestamp" values above, which makes the three sets of
     * names interchangeable.
     */
    public static final String CONFIG_JSON_BUNDLE_KEY = "config_json";
    public static final String TIMESTAMP_BUNDLE_KEY = "timestamp";

    /**
     * Define the bluetooth connect state
     */
    public static final String BLUETOOTH_CONNECT_STATE = "bluetooth_connect_state";
    /**
     * Define whether second callback the state
     */
    public static final String BLUETOOTH_CONNECT_STATE_SECOND = "bluetooth_connect_state_second_callback";


    private FoundDeviceConstants() {

    }
}
