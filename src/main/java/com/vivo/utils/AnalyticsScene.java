/*
 * Holds the numeric codes and source labels for scenes that trigger network analytics. Each
 * constant pairs a state code with a source string, and getNetAnalyticsScenarios maps a code back
 * to its constant, falling back to UNKNOWN.
 */
package com.vivo.utils;

public class AnalyticsScene {
    public enum NetAnalyticsScenarios {
        // 手机本身蓝牙打开关闭
        BLE_STATE_CHANGE(1, "BLE_STATE_CHANGE"),
        // 手机本身热点打开关闭
        HOT_SPOT_STATE_CHANGE(2, "HOT_SPOT_STATE_CHANGE"),
        /**
         * The source label here is "EXBLE_STATE_CHANGE", and for WIFI_STATE_CHANGE it is
         * "WIFI_IP_CHANGE", so source does not always equal the constant's name().
         */
        EXWIFI_STATE_CHANGE(3, "EXBLE_STATE_CHANGE"),
        // 手机本身wifi状态变化
        WIFI_STATE_CHANGE(4, "WIFI_IP_CHANGE"),
        VPUSH(5, "VPUSH"),
        FIND_DEVICES_BY_ACCOUNT(6, "FIND_DEVICES_BY_ACCOUNT"),
        CLOUDLINK_SUPPORTS_MODIFICATION(7, "CLOUDLINK_SUPPORTS_MODIFICATION"),
        BASE_CONN_START(8, "BASE_CONN_START"),
        // 用户登录
        LOGIN(9, "LOGIN"),
        // 设备名称更改
        DEVICE_NAME_CHANGE(10, "DEVICE_NAME_CHANGE"),
        OFFICE_KIT_DESK(11, "OFFICE_KIT_DESK"),
        SCREEN_LIGHTS(12, "SCREEN_LIGHTS"),
        // 用户注销
        LOGIN_OUT(13, "LOGIN_OUT"),
        // 账号过期
        ACCOUNT_EXPIRED(14, "ACCOUNT_EXPIRED"),
        /**
         * Codes are not contiguous: 15 to 22 and 25 to 28 have no constant and resolve to UNKNOWN.
         */
        OBVEZO_CONNECT_OFFICE_KIT(23, "OBVEZO_CONNECT_OFFICE_KIT"),
        // 配对耳机或手表的蓝牙连接
        HEADPHONES_OR_WATCHES_BLUETOOTH_PAIRING(24, "HEADPHONES_OR_WATCHES_BLUETOOTH_PAIRING"),
        // 第一次进入页面
        FIRST_TIME_ENTRY(29, "FIRST_TIME_ENTRY"),
        // 用户下拉设备列表刷新
        USER_PULL_DOWN_TO_REFRESH(30, "USER_PULL_DOWN_TO_REFRESH"),
        // 用户删除设备异常
        USER_DELETES_DEVICE_EXCEPTION(31, "USER_DELETES_DEVICE_EXCEPTION"),
        // 连接中心调用
        CONNECT_CENTER_INVOKE(32, "CONNECT_CENTER_INVOKE"),
        // PCSuite调用
        PCSUITE_INVOKE(33, "PCSUITE_INVOKE"),
        // 外部调用
        EXTERNAL(34, "EXTERNAL"),
        // 未知
        UNKNOWN(-1, "UNKNOWN");

        /**
         * Numeric code matched by getNetAnalyticsScenarios; UNKNOWN uses -1.
         */
        private final int state;
        /**
         * Label returned by getSource, which may differ from name().
         */
        private final String source;

        NetAnalyticsScenarios(int state, String source) {
            this.state = state;
            this.source = source;
        }

        /**
         * Looks up by code rather than by ordinal, so gaps are allowed, and a new constant also
         * needs a case here or its code returns UNKNOWN. For example, 23 gives
         * OBVEZO_CONNECT_OFFICE_KIT, while 15 reaches default and gives UNKNOWN.
         */
        public static NetAnalyticsScenarios getNetAnalyticsScenarios(int value) {
            switch (value) {
                case 1:
                    return BLE_STATE_CHANGE;
                case 2:
                    return HOT_SPOT_STATE_CHANGE;
                case 3:
                    return EXWIFI_STATE_CHANGE;
                case 4:
                    return WIFI_STATE_CHANGE;
                case 5:
                    return VPUSH;
                case 6:
                    return FIND_DEVICES_BY_ACCOUNT;
                case 7:
                    return CLOUDLINK_SUPPORTS_MODIFICATION;
                case 8:
                    return BASE_CONN_START;
                case 9:
                    return LOGIN;
                case 10:
                    return DEVICE_NAME_CHANGE;
                case 11:
                    return OFFICE_KIT_DESK;
                case 12:
                    return SCREEN_LIGHTS;
                case 13:
                    return LOGIN_OUT;
                case 14:
                    return ACCOUNT_EXPIRED;
                case 23:
                    return OBVEZO_CONNECT_OFFICE_KIT;
                case 24:
                    return HEADPHONES_OR_WATCHES_BLUETOOTH_PAIRING;
                case 29:
                    return FIRST_TIME_ENTRY;
                case 30:
                    return USER_PULL_DOWN_TO_REFRESH;
                case 31:
                    return USER_DELETES_DEVICE_EXCEPTION;
                case 32:
                    return CONNECT_CENTER_INVOKE;
                case 33:
                    return PCSUITE_INVOKE;
                case 34:
                    return EXTERNAL;
                // Any unlisted code ends here, including -1, which has no case of its own but
                // still yields UNKNOWN.
                default:
                    return UNKNOWN;
            }
        }

        public String getSource() {
            return source;
        }

        public int getState() {
            return state;
        }
    }
}
