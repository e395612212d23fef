/*
 * Gathers the string and numeric constants shared by the modules: bundle and message keys, short
 * tags, error message fragments, action strings, and, in nested static classes, discovery limits,
 * timeouts, delays and OTA request keys. Every field is a compile-time constant, so its value is
 * inlined into code that reads it, and a change only reaches callers once they are recompiled.
 * Several names hold the same string, so changing one of them does not change the other.
 */
package com.vivo.obvezo.constants;

/**
 * 定义使用connBase的模块使用到的常量
 */

public class ObveZoConstants {
    public static final String CUSTOMIZED = "customized";
    public static final String USERNAME = "username";
    public static final String WAKE_UP = "wake_up";
    public static final String ACCEPT = "accept";
    public static final String REJECT = "reject";
    public static final String PIN_CODE = "pin_code";
    public static final String IS_CUSTOMIZED = "is_customized";

    public static final String TIMEOUT = "timeout";
    public static final String PACKAGE = "package";
    public static final String IS_SAME_OPEN_ID = "is_sameopen_id";
    public static final String IS_READY_FOR_SC = "is_ready_for_sc";
    public static final String CIPHER_NODE_ID = "cipher_node_id";
    public static final String KEY_AGREEMENT_PARAMS = "key_agreement_params";
    public static final String KEY_CIPHER_SESSION_ID = "key_cipher_session_id";
    public static final String KEY_CIPHER_SESSION_UUID = "key_cipher_session_uuid";

    public static final String CHARACTERISTIC_VALUE = "characteristic_value";
    public static final String CHARACTERISTIC_UUID = "characteristic_uuid";
    public static final String CONNECTION_VERSION = "connection_version";

    /**
     * These two are dotted action strings rather than the short keys around them; the
     * package-style prefix is part of the value.
     */
    public static final String HANDOFF_SERVICE_ACTION = "com.vivo.handoff.SERVICE";
    public static final String CAST_SERVICE_ACTION = "com.vivo.cast.SERVICE";
    /**
     * Same value "ssid" as SSID_KEY below; both names are interchangeable in lookups.
     */
    public static final String SSID = "ssid";
    public static final String PSK = "psk";
    public static final String FREQUENCY = "frequency";
    public static final String RANDOM = "random";

    public static final String STATUS = "status";
    public static final String REQUEST_ID = "request_id";
    public static final String DISCONNECT = "disconnect";
    public static final String SUCCESS = "success";

    /**
     * Five of these fragments end with a colon and four do not; none ends with a space, so any
     * detail appended needs its own separator.
     */
    public static final String CANNOT_FIND_DEVICE_MSG = "cannot find device:";
    public static final String SOURCE_NOT_DID_MSG = "The source did not";
    public static final String NOT_A_VALID_MSG = "is not a valid";
    public static final String NO_SERVICE_MSG = "do not find service:";
    public static final String NO_CHARACTERISTIC_MSG = "do not find characteristic:";
    public static final String GATT_INNER_ERROR_MSG = "gatt inner error:";
    public static final String GATT_UNKNOWN_ERROR_MSG = "gatt unknown error:";
    public static final String GATT_SERVER_NOT_OPEN_MSG = "gatt server not open yet";
    public static final String NOTIFY_CHANGE_ERROR_MSG = "notify change error";

    /**
     * Values are lower-case snake_case keys; KEY_REJECT_CONNECTION_ERROR_CODE has no underscore
     * between "reject" and "connection", so its value cannot be rebuilt from its name.
     */
    public static final String GET_DEVICE_SESSION_FAILED = "get_device_session_failed";
    public static final String CIPHER_NOT_READY = "cipher_not_ready";
    public static final String KEY_CIPHER_SESSION_EXIST = "key_cipher_session_exist";
    public static final String KEY_AGREEMENT_FAILED = "key_agreement_failed";
    public static final String KEY_SEC_ALREADY_DONE = "key_sec_already_done";
    public static final String KEY_REJECT_CONNECTION_ERROR_CODE = "key_rejectconnection_error_code";

    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";
    public static final String DATA_AMOUNT = "data_amount";
    public static final String SERVICE_UUID = "service_uuid";
    public static final String SERVICE_ID = "service_id";
    public static final String FAKE_SERVICE_ID = "fake_service_id";

    public static final String DEVICE = "device";
    public static final String DEVICE_TYPE = "device_type";
    public static final String CREATE_GO_AS_CLIENT = "create_go_as_client";
    public static final String SELF_OPEN_ID = "self_open_id";


    /**
     * DEVI_Q holds "devi", the same string as DEVI below; DIS_QU is mixed case.
     */
    public static final String DEVI_Q = "devi";
    public static final String DIS_QU = "diQu";
    public static final String CONN_OPT = "conn_opt";

    /**
     * Most values in this run are four characters, while P2P_BUSY and AVATAR_URL are longer.
     * Comparisons are case-sensitive: P2P_S is "p2pS" while P2P_C is "p2pc".
     */
    public static final String STAT = "stat";
    public static final String DISC = "disc";
    public static final String SWIT = "swit";
    public static final String CALL = "call";
    public static final String NFCC = "nfcc";
    public static final String SEND = "send";
    public static final String RE_CO = "reCo";
    public static final String SET_D = "setD";
    public static final String SOCK = "sock";
    public static final String CIPH = "ciph";
    public static final String P2P_S = "p2pS";
    public static final String FAKE = "fake";
    public static final String SHOR = "shor";
    public static final String DIS_S = "disS";
    public static final String DUPL = "dupl";
    public static final String P2P_C = "p2pc";
    public static final String P2PB = "p2pb";
    public static final String P2P_BUSY = "p2pbusy";
    public static final String AVATAR_URL = "avatar_url";

    public static final String SIMULATION = "simulation";
    public static final String RECEIVER_CALLBACK = "receiverCallback";
    /**
     * Same string as CALL_P2P_SUCCESS below.
     */
    public static final String CALL_P2P_SUCCESS_KEY = "callP2pSuccess";

    public static final String A_SKI = "aSki";
    /**
     * SHORT_CONN_KEY and DIS_SHORT_CONN_KEY hold the same strings as SHORT_CONN and DIS_SHORT_CONN
     * further down.
     */
    public static final String SHORT_CONN_KEY = "shortConn";
    public static final String DIS_SHORT_CONN_KEY = "disShortConn";
    public static final String CIPHER_MESSAGE = "cipherMessage";

    public static final String DI_QUERY_CONNECTION = "diQueryConnection";
    public static final String RE_CONN_STATE = "reConnState";
    public static final String SET_DISCONN_TYPE = "setDisconnType";
    public static final String QUERY_CONN_STATE = "queryConnState";
    public static final String DUPLICATE_CHANNEL = "duplicateChannel";
    public static final String P2P_BUSY_STATUS = "p2pBusyStatus";
    /**
     * Unlike the camelCase values just above, this one is snake_case.
     */
    public static final String SWITCH_WIFI = "switch_wifi";

    public static final String DEVI = "devi";
    public static final String QUER = "quer";
    public static final String RESP = "resp";

    public static final String RECE = "rece";
    public static final String SERV = "serv";
    public static final String SHORT_CONN = "shortConn";
    public static final String DIS_SHORT_CONN = "disShortConn";
    public static final String SOCKET = "socket";
    public static final String RESPONSE = "response";
    public static final String DISCONN = "disconn";
    /**
     * FAKE_DISC is "fakedisc", a different key from DISC ("disc"), so a lookup for one does not
     * match the other.
     */
    public static final String FAKE_DISC = "fakedisc";
    public static final String CALL_P2P_SUCCESS = "callP2pSuccess";
    public static final String P2P_CONNECT_OTHER = "p2p_connect_other";
    public static final String P2P_CONNECT_SPECIFIC = "p2p_connect_specific";
    /**
     * Mixed style: the two constants above are snake_case, this one is lower-then-camel case.
     */
    public static final String P2P_CONNECT_FAIL = "p2pconnectFail";
    public static final String P2P_STATE = "p2pState";
    /**
     * WIFI_PSK and PSK are different keys ("wifi_psk" vs "psk"), as are WIFI_SSID and SSID.
     */
    public static final String WIFI_PSK = "wifi_psk";
    public static final String WIFI_DISABLE = "wifiDisable";
    public static final String WIFI_SSID = "wifi_ssid";
    public static final String WIFI = "wifi";
    public static final String SERVER_CONN = "serverConn";
    public static final String SWITCH = "switch";
    public static final String DATA = "data";
    public static final String SIMU = "simu";
    public static final String SSID_KEY = "ssid";

    /**
     * Five int limits that are not ordered by letter: A is 20, B 27, C 3, and D and E are both 16.
     */
    public static class DiscoveryConstants {
        public static final String DISCOVERY_SERVICE_ACTION = "com.vivo.vdfs.device.discovery";
        public static final int DISCOVERY_LIMIT_E = 16;
        public static final int DISCOVERY_LIMIT_D = 16;
        public static final int DISCOVERY_LIMIT_C = 3;
        public static final int DISCOVERY_LIMIT_B = 27;
        public static final int DISCOVERY_LIMIT_A = 20;
    }

    public static class TimeoutConstants {
        /**
         * A long value of 1000 ms, that is 1 s.
         */
        public static final long DEFAULT_TIMEOUT_MS = 1000;
    }

    public static class DelayConstants {
        /**
         * The two shorter delays are int (100 ms and 500 ms), while LONG_TIMEOUT_MS is long; 10000
         * ms is 10 s, ten times DEFAULT_TIMEOUT_MS.
         */
        public static final int TINY_DELAY_MS = 100;
        public static final int SHORT_DELAY_MS = 500;
        public static final long LONG_TIMEOUT_MS = 10000;
    }

    /**
     * Holds the OTA endpoint and request field names. OTA_PRODUCT_ID is a String, so it is sent
     * and compared as text, not as a number.
     */
    public static class OtaConfig {
        public static final String OTA_URL = "https://update.example/v1/connectionBase/ota";
        public static final String VIVO_TOKEN_KEY = "vivotoken";
        public static final String OPEN_ID_KEY = "openid";
        public static final String CLIENT_ID_KEY = "clientId";
        public static final String CLIENT_IP_KEY = "clientIp";
        public static final String FROM_DETAIL_KEY = "fromDetail";
        public static final String IMEI_KEY = "imei";
        public static final String OTA_PRODUCT_ID = "134";
    }
}
