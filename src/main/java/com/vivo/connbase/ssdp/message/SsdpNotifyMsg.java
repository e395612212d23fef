/*
 * Models an SSDP NOTIFY announcement and renders it as CRLF-terminated header lines. buildMessage
 * writes the request line, Host, Cache-Control, Location, NT and USN from fixed constants and
 * picks the NTS line from type. Only deviceId and service come from this object. The other
 * Gson-mapped fields are stored and read through accessors, but they do not reach the built text.
 */
package com.vivo.connbase.ssdp.message;

import static com.vivo.connbase.ssdp.message.SsdpConstants.CACHE_CONTROL_HEADER;
import static com.vivo.connbase.ssdp.message.SsdpConstants.CRLF;
import static com.vivo.connbase.ssdp.message.SsdpConstants.HOST_HEADER;
import static com.vivo.connbase.ssdp.message.SsdpConstants.LOCATION_HEADER;
import static com.vivo.connbase.ssdp.message.SsdpConstants.NOTIFY_REQUEST_LINE;
import static com.vivo.connbase.ssdp.message.SsdpConstants.NTS_ALIVE;
import static com.vivo.connbase.ssdp.message.SsdpConstants.NTS_BYEBYE;
import static com.vivo.connbase.ssdp.message.SsdpConstants.NT_HEADER;
import static com.vivo.connbase.ssdp.message.SsdpConstants.USN_VALUE;

import com.google.gson.annotations.SerializedName;

/**
 * SSDP NOTIFY 通知消息模型
 * <p>
 * 通过 NTS 字段标识通知类型（ssdp:alive / ssdp:byebye）。
 */
public class SsdpNotifyMsg {

    public static final int TYPE_ALIVE = 0;
    /**
     * buildMessage tests only for TYPE_ALIVE, so this value and any other non-zero type, such as
     * 7, yield the ssdp:byebye line.
     */
    public static final int TYPE_BYEBYE = 1;
    /**
     * Cache-Control
     */
    @SerializedName("Cache-Control")
    private String cacheControl;
    /**
     * Location
     */
    @SerializedName("Location")
    private String location;
    /**
     * 通知类型 (NT)
     */
    @SerializedName("NT")
    private String nt;
    /**
     * 通知子类型 (NTS)：ssdp:alive 或 ssdp:byebye
     */
    @SerializedName("NTS")
    private String nts;
    /**
     * USN
     */
    @SerializedName("USN")
    private String usn;
    /**
     * 设备 ID
     */
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * 服务标识
     */
    @SerializedName("Service")
    private String service;
    /**
     * 通知类型：{@link #TYPE_ALIVE} 或 {@link #TYPE_BYEBYE}
     */
    private int type;

    /**
     * 构建 NOTIFY 消息字符串：
     * <pre>
     * NOTIFY * HTTP/1.1\r\n
     * Host:239.255.255.250:2200\r\n
     * Cache-Control:3600\r\n
     * Location:&lt;location&gt;\r\n
     * NT:vivo_connect\r\n
     * NTS:"ssdp:alive|ssdp:byebye"\r\n
     * USN:&lt;usn&gt;\r\n
     * deviceId:&lt;deviceId&gt;\r\n
     * Service:&lt;service&gt;\r\n
     * </pre>
     * NTS 字段根据 type 取值为 "ssdp:alive"（type=0）或 "ssdp:byebye"（其他值）。
     *
     * @return 构建好的 NOTIFY 消息字符串
     */
    public String buildMessage() {
        // Each header is followed by CRLF, and no blank line is appended after the last one. A
        // null deviceId or service is appended as the text null, for example deviceId:null.
        StringBuilder message = new StringBuilder();
        // Cache-Control, Location, NT and USN come from SsdpConstants. Values set through
        // setCacheControl, setLocation, setNt, setNts and setUsn therefore change only the getters
        // and toString, not this output.
        message.append(NOTIFY_REQUEST_LINE).append(CRLF)
                .append(HOST_HEADER).append(CRLF)
                .append(CACHE_CONTROL_HEADER).append(CRLF)
                .append(LOCATION_HEADER).append(CRLF)
                .append(NT_HEADER).append(CRLF)
                .append(type == TYPE_ALIVE ? NTS_ALIVE : NTS_BYEBYE).append(CRLF)
                .append(USN_VALUE).append(CRLF)
                .append("deviceId:").append(deviceId).append(CRLF)
                .append("Service:").append(service).append(CRLF);
        return message.toString();
    }

    /**
     * type defaults to 0, so a message whose type is never set announces ssdp:alive.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public String getNt() {
        return nt;
    }

    /**
     * Setting nts does not change the NTS line of the built message; that line follows type alone.
     */
    public void setNts(String nts) {
        this.nts = nts;
    }

    public String getNts() {
        return nts;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }

    public String getUsn() {
        return usn;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        // Unlike buildMessage, this lists every field, including the stored nt, nts and usn
        // values, with deviceId under the label dd.
        return "SSDPNotifyMsg{" +
                "cacheControl='" + cacheControl + '\'' +
                ", location='" + location + '\'' +
                ", nt='" + nt + '\'' +
                ", nts='" + nts + '\'' +
                ", usn='" + usn + '\'' +
                ", dd='" + deviceId + '\'' +
                ", service='" + service + '\'' +
                ", type=" + type +
                '}';
    }
}
