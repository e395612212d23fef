/*
 * Models the reply to an SSDP M-SEARCH and renders it as three CRLF-terminated lines: the response
 * line, a DATE line with the local time as text, and a compatGsonStr line. The last line carries
 * device details that encodeMessage copies into a new instance, serializes to JSON through
 * JsonUtils and Base64-encodes. This keeps that header a single line whatever characters the JSON
 * holds.
 */
package com.vivo.connbase.ssdp.message;

import static com.vivo.connbase.ssdp.message.SsdpConstants.COMPAT_GSON_PREFIX;
import static com.vivo.connbase.ssdp.message.SsdpConstants.CRLF;
import static com.vivo.connbase.ssdp.message.SsdpConstants.RESPONSE_LINE;

import com.google.gson.annotations.SerializedName;
import com.vivo.connbase.util.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * SSDP 响应消息模型：响应 M-SEARCH 时发送的设备信息数据
 * <p>
 * 设备信息经 GSON 序列化并 Base64 编码后嵌入到响应消息的 compatGsonStr 字段中。
 */
public class SsdpResponseMsg {

    /**
     * 缓存控制
     */
    @SerializedName("Cache-Control")
    private String cacheControl;
    /**
     * 时间戳
     */
    @SerializedName("DATE")
    private long date;
    /**
     * 设备 ID
     */
    @SerializedName("deviceId")
    private String deviceId;
    /**
     * 服务记录
     */
    @SerializedName("serviceRecord")
    private String serviceRecord;
    /**
     * 设备名称
     */
    @SerializedName("deviceName")
    private String deviceName;
    /**
     * 设备类型
     */
    @SerializedName("deviceType")
    private String deviceType;
    /**
     * 连接端口
     */
    @SerializedName("port")
    private int port;
    /**
     * openId
     */
    @SerializedName("openId")
    private String openId = "";
    /**
     * 账号
     */
    @SerializedName("account")
    private String account = "";
    /**
     * gsonStr
     */
    @SerializedName("gsonStr")
    private String gsonStr = "";
    /**
     * 版本
     */
    @SerializedName("version")
    private int version = -1;
    /**
     * mdc 标记
     */
    @SerializedName("mdc")
    private boolean mdc = false;
    /**
     * PC 自定义数据
     */
    @SerializedName("pcCustomizedData")
    private String pcCustomizedData = "";
    /**
     * 自定义数据
     */
    @SerializedName("CustomizedData")
    private String customizedData = "";
    /**
     * exposed 标记
     */
    @SerializedName("exposed")
    private String exposed = "";


    /**
     * A new SimpleDateFormat is made on each call because that class is not thread-safe; it
     * formats in the default time zone, so 2:05:09 pm appears as 14:05:09 in the time part.
     */
    private String formatCurrentDate() {
        long currentTimeMillis = System.currentTimeMillis();
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(currentTimeMillis)));
    }

    /**
     * 构建 SSDP 响应消息字符串：
     * <pre>
     * RESPONSE * HTTP/1.1\r\n
     * DATE:yyyy-MM-dd HH:mm:ss\r\n
     * compatGsonStr:&lt;encodeMessage()&gt;\r\n
     * </pre>
     *
     * @return 构建好的 SSDP 响应消息字符串
     */
    public String buildMessage() {
        // The DATE line is rebuilt from the clock on each call and ignores the date field, so two
        // calls a second apart return different strings even when no setter ran.
        return (RESPONSE_LINE + CRLF +
                "DATE:" + formatCurrentDate() + CRLF
                + COMPAT_GSON_PREFIX + encodeMessage() + CRLF);
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMdc(boolean mdc) {
        this.mdc = mdc;
    }

    public String getAccount() {
        return account;
    }


    /**
     * version starts at -1 and mdc at false, so an object whose setters were never called sends
     * those values.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public void setCustomizedData(String customizedData) {
        this.customizedData = customizedData;
    }

    public String getCustomizedData() {
        return customizedData;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getDate() {
        return date;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setExposed(String exposed) {
        this.exposed = exposed;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setGsonStr(String gsonStr) {
        this.gsonStr = gsonStr;
    }

    public String getExposed() {
        return exposed;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * 将设备信息复制到新对象，序列化为 JSON 后进行 Base64 编码
     */
    public String encodeMessage() {
        // Only twelve fields are copied: deviceId, openId, serviceRecord, deviceName, account,
        // deviceType, port, pcCustomizedData, customizedData, exposed, version and mdc. date,
        // cacheControl and gsonStr keep the copy's defaults of 0, null and empty text, so values
        // set for them on this object are not sent.
        SsdpResponseMsg ssdpResponseMsg = new SsdpResponseMsg();
        ssdpResponseMsg.setDeviceId(deviceId);
        ssdpResponseMsg.setOpenId(openId);
        ssdpResponseMsg.setServiceRecord(serviceRecord);
        ssdpResponseMsg.setDeviceName(deviceName);
        ssdpResponseMsg.setAccount(account);
        ssdpResponseMsg.setDeviceType(deviceType);
        ssdpResponseMsg.setPort(port);
        ssdpResponseMsg.setPcCustomizedData(pcCustomizedData);
        ssdpResponseMsg.setCustomizedData(customizedData);
        ssdpResponseMsg.setExposed(exposed);
        ssdpResponseMsg.setVersion(version);
        ssdpResponseMsg.setMdc(mdc);
        // The JSON is turned into UTF-8 bytes before encoding, and standard Base64 writes every 3
        // bytes as 4 characters, so a 300-byte JSON becomes a 400-character string with no line
        // breaks.
        return Base64.getEncoder().encodeToString(JsonUtils.toJson(ssdpResponseMsg).getBytes(StandardCharsets.UTF_8));
    }

    public void setPcCustomizedData(String pcCustomizedData) {
        this.pcCustomizedData = pcCustomizedData;
    }

    public String getOpenId() {
        return openId;
    }

    public void setServiceRecord(String serviceRecord) {
        this.serviceRecord = serviceRecord;
    }

    public String getPcCustomizedData() {
        return pcCustomizedData;
    }

    public int getPort() {
        return port;
    }

    public String getServiceRecord() {
        return serviceRecord;
    }

    public int getVersion() {
        return version;
    }

    public boolean isMdc() {
        return mdc;
    }

    /**
     * This text leaves out date, cacheControl, gsonStr, version, mdc, customizedData and exposed.
     */
    @Override
    public String toString() {
        return "SSDPResponseMsg{" +
                ", deviceid='" + deviceId + '\'' +
                ", od='" + openId + '\'' +
                ", service='" + serviceRecord + '\'' +
                ", device_name='" + deviceName + '\'' +
                ", account='" + account + '\'' +
                ", device_type='" + deviceType + '\'' +
                ", port=" + port +
                ", pcCustomizedData=" + pcCustomizedData +
                '}';
    }

}
