/*
 * Shared bundle keys, actions and event codes for the binder exchange with client apps. EXTRA_TYPE
 * carries a TYPE_ value from 1 to 8 that tells the receiving service which other keys to read.
 * Several keys share one string: the three timestamp keys and EXTRA_TIMESTAMP are all "timestamp",
 * the three config JSON keys are "config_json", and both scan result keys are "scan_result", so
 * only EXTRA_TYPE tells their payloads apart.
 */
package com.vivo.finddevice;

public class ScanConstants {
    // binder event extra
    public static final String EXTRA_TIMESTAMP = "timestamp";
    public static final String EXTRA_BLUETOOTH_CONNECT_STATE = "bluetooth_connect_state";
    public static final String EXTRA_BLUETOOTH_CONNECT_STATE_SECOND = "bluetooth_connect_state_second_callback";

    // ipc request
    public static final String EXTRA_MAC = "k_mac";
    /**
     * FindDeviceNotifier puts its IClientRequest binder under this key when a client service
     * connects.
     */
    public static final String EXTRA_CLIENT_REQUEST = "k_client_request";
    public static final String EXTRA_BLE_CONFIG_CHANGE = "k_ble_config_change";
    public static final String EXTRA_WIFI_CONFIG_CHANGE = "k_wifi_config_change";
    public static final String EXTRA_SERVICE_CONFIG_CHANGE = "k_service_config_change";
    /**
     * ScanTriggerService.request sets this to true after handling any permitted request.
     */
    public static final String EXTRA_RESULT_BOOL = "K_RESULT_BOOL";

    public static final String EXTRA_INT_VALUE = "intValue";
    public static final String EXTRA_STR_VALUE = "strValue";

    /**
     * Same string the notifier passes as the request action when handing over its client binder.
     */
    public static final String EXTRA_SERVER_REQUEST_STUB = "server_request_stub";

    // trigger request action
    public static final String BLE_REGISTER_ACTION = "ACTION_REGISTER_BLE_TRIGGER";
    /**
     * ScanTriggerService routes the four register and unregister actions to
     * DeviceScanManager.onConfigChange, and the device status action to setDeviceStatus.
     */
    public static final String BLE_UNREGISTER_ACTION = "ACTION_UNREGISTER_BLE_TRIGGER";
    public static final String WIFI_REGISTER_ACTION = "ACTION_REGISTER_WIFI_TRIGGER";
    public static final String WIFI_UNREGISTER_ACTION = "ACTION_UNREGISTER_WIFI_TRIGGER";
    public static final String SET_DEVICE_STATUS_ACTION = "ACTION_SET_DEVICE_STATUS";

    public static final int SCAN_MODE_ONE = 1;
    public static final int SCAN_MODE_TWO = 2;
    public static final int SCAN_MODE_THREE = 3;
    public static final int SCAN_MODE_FOUR = 4;

    // trigger service
    public static final String SCAN_RESULT_SERVICE_ACTION = "com.vivo.find.device.sdk.SCAN_RESULT_SERVICE";
    /**
     * Intent action the notifier binds with, restricted to the target package, so a client must
     * export a service for it.
     */
    public static final String TRIGGER_SCAN_SERVICE_ACTION = "com.vivo.aiengine.finddevice.sdk.TRIGGER_SCAN_SERVICE";
    public static final String AIENGINE_PACKAGE = "com.vivo.aiengine";

    /**
     * bundle key, int
     */
    public static final String EXTRA_TYPE = "type";

    /**
     * 查找设备类型定义
     */
    public static final int TYPE_BLE = 1;     // BLE设备
    public static final int TYPE_WIFI = 2;    // WIFI设备
    /**
     * Types 4 through 7 are the range handleFindDevice logs with the full bundle.
     */
    public static final int TYPE_SERVICE_CONNECT_EVENT = 3;    // 匹配到需要连接的事件
    public static final int TYPE_CONNECTION_INITIATED = 4;     // 连接发起的上报事件
    public static final int TYPE_CONNECTION_RESULT = 5;        // 连接结果确认
    public static final int TYPE_SWITCH_SUCCESS = 6;        // 切换成功通知
    public static final int TYPE_SERVICE_DISCONNECTED = 7;        // 传输的服务断开通知
    public static final int TYPE_NFC = 8;

    /**
     * Parcelable的BluetoothDevice
     */
    public static final String EXTRA_DEVICE = "device";

    /**
     * Parcelable的ScanResult
     */
    public static final String EXTRA_SCAN_RESULT = "scan_result";

    /**
     * Json格式的字符串，上报给通道，其中包括匹配到的匹配项
     */
    public static final String EXTRA_CONFIG_JSON = "config_json";

    /**
     * long
     */
    public static final String EXTRA_SCAN_TIMESTAMP = "timestamp";

    /**
     * 设备id
     */
    public static final String EXTRA_DEVICE_ID = "device_id";

    /**
     * string
     */
    public static final String EXTRA_SWITCH_RESULT = "switch_result";

    /**
     * 数据量
     */
    public static final String EXTRA_DATA_AMOUNT = "data_amount";

    /**
     * 错误码
     */
    public static final String EXTRA_ERROR_CODE = "error_code";

    public static final String EXTRA_MAC_ADDRESS = "mac_address";
    public static final String EXTRA_BLE_NAME="ble_name";

    /**
     * Parcelable的ScanResult
     */
    public static final String EXTRA_WIFI_SCAN_RESULT = "scan_result";

    /**
     * Json格式的字符串，上报给通道，其中包括匹配到的匹配项
     */
    public static final String EXTRA_CONFIG_JSON_2 = "config_json";

    /**
     * 时间戳
     */
    public static final String EXTRA_TIMESTAMP_2 = "timestamp";

    /**
     * json
     */
    public static final String EXTRA_CONFIG_JSON_3 = "config_json";

    /**
     * Private so the class serves only as a holder of constants.
     */
    private ScanConstants() {

    }
}
