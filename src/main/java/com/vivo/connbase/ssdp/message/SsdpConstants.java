package com.vivo.connbase.ssdp.message;

/**
 * SSDP 协议层面的常量定义
 * <p>
 * 集中管理 SSDP（Simple Service Discovery Protocol）多播协议中的消息格式、
 * 网络地址相关的常量。
 * <p>
 * PC 服务相关的常量单独归入内部常量类 {@link PcServiceConstants} 中管理。
 *
 * @see SsdpSocket 使用常量进行 UDP 多播通信的 Socket 层
 */
public class SsdpConstants {
    public static final int RETRY_COUNT = 3;

    // ==================== SSDP 组播地址和端口 ====================

    /** SSDP 多播地址 */
    public static final String MULTICAST_ADDRESS = "239.255.255.250";

    /** SSDP 多播端口 */
    public static final int MULTICAST_PORT = 2200;

    // ==================== SSDP 消息请求行 ====================

    /** SSDP 响应消息请求行 */
    public static final String RESPONSE_LINE = "RESPONSE * HTTP/1.1";

    /** SSDP M-SEARCH 搜索请求消息请求行 */
    public static final String SEARCH_REQUEST_LINE = "M-SEARCH * HTTP/1.1";

    /** SSDP NOTIFY 通知消息请求行 */
    public static final String NOTIFY_REQUEST_LINE = "NOTIFY * HTTP/1.1";

    // ==================== SSDP 消息头部字段 ====================

    /** 多播地址及端口头部 */
    public static final String HOST_HEADER = "Host:" + MULTICAST_ADDRESS + ":" + MULTICAST_PORT;

    /** 缓存控制头部 */
    public static final String CACHE_CONTROL_HEADER = "Cache-Control:3600";

    /** 设备地址信息头部（固定值） */
    public static final String LOCATION_HEADER = "Location:www.device.example";

    /** 请求类型头部 */
    public static final String MAN_HEADER = "Man:\"ssdp:discover\"";

    /** 通知类型值 ssdp:alive */
    public static final String NTS_ALIVE = "NTS:\"ssdp:alive\"";

    /** 通知类型值 ssdp:byebye */
    public static final String NTS_BYEBYE = "NTS:\"ssdp:byebye\"";

    /** 通知类型头部 */
    public static final String NT_HEADER = "NT:vivo_connect";

    /** USN 头部 */
    public static final String USN_VALUE = "USN:00000837-0000-1000-8000-00805F9B34FB";

    // ==================== 其他 SSDP 消息字段 ====================

    /** 行尾符 CRLF */
    public static final String CRLF = "\r\n";

    /** ST 头部：UPnP 服务器类型值 */
    public static final String ST_SERVER_HEADER = "ST:urn:schemas-upnp-org:device:Server:1";

    /** ST 头部：UPnP 设备类型的通用前缀 */
    public static final String ST_DEVICE_PREFIX = "ST=urn:schemas-upnp-org:device:";

    /** ST 头部：UPnP 服务器类型值（同 {@link #ST_SERVER_HEADER}） */
    public static final String ST_SERVER_HEADER_ALT = "ST:urn:schemas-upnp-org:device:Server:1";

    /** ST 头部：vivo_connect 搜索类型 */
    public static final String ST_VIVO_HEADER = "ST:vivo_connect";

    // ==================== SSDP 方法名 ====================

    /** M-SEARCH 搜索请求方法名 */
    public static final String METHOD_M_SEARCH = "M-SEARCH";

    /** NOTIFY 通知消息方法名 */
    public static final String METHOD_NOTIFY = "NOTIFY";

    // ==================== 自定义字段前缀 ====================

    /** 自定义 GSON 字段前缀，用于将 GSON 字符串嵌入 SSDP 响应消息中 */
    public static final String COMPAT_GSON_PREFIX = "compatGsonStr:";

    /**
     * PC 服务相关常量
     */
    public static class PcServiceConstants {
        /** PC 服务名称 */
        public static final String PC_SERVICE_NAME = "com.vivo.pcsuite.SERVICE";

        /** 连接 PC 的 action */
        public static final String CONNECT_PC_ACTION = "com.vivo.share.CONNECT_PC";

        /**
         * The status codes form the range 0 to 4. STATUS_UNKNOWN is 0, so an int field left at its
         * default reads as unknown.
         */
        public static final int STATUS_UNKNOWN = 0;

        public static final int STATUS_CONNECTING = 1;

        public static final int STATUS_CONNECTED = 2;

        public static final int STATUS_DISCONNECTED = 3;

        public static final int STATUS_ERROR = 4;

        /**
         * Neither timeout carries a unit in its name; TIMEOUT_LONG is twice TIMEOUT_SHORT.
         */
        public static final int TIMEOUT_SHORT = 10;

        public static final int TIMEOUT_LONG = 20;

    }
}
