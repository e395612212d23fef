/*
 * Models an SSDP M-SEARCH request and renders it as the request line plus openId, deviceId and
 * Service headers, ended by an empty line.
 */
package com.vivo.connbase.ssdp.message;

import static com.vivo.connbase.ssdp.message.SsdpConstants.CRLF;
import static com.vivo.connbase.ssdp.message.SsdpConstants.SEARCH_REQUEST_LINE;

import com.google.gson.annotations.SerializedName;

/**
 * SSDP M-SEARCH 搜索消息模型：发现局域网设备的搜索请求
 *
 * @see SsdpResponseMsg 本消息的响应消息格式
 */
public class SsdpSearchMsg {
    /** 设备 ID */
    @SerializedName("deviceId")
    private String deviceId;

    /** openId */
    @SerializedName("openId")
    private String openId = "";

    /** 服务 ID */
    @SerializedName("Service")
    private String serviceId;

    /**
     * 构建 M-SEARCH 搜索消息字符串：
     * <pre>
     * M-SEARCH * HTTP/1.1\r\n
     * openId:&lt;openId&gt;\r\n
     * deviceId:&lt;deviceId&gt;\r\n
     * Service:&lt;serviceId&gt;\r\n
     * \r\n
     * </pre>
     * @return 构建好的 SSDP M-SEARCH 消息字符串
     */
    public String buildMessage() {
        // Each field is written as is. openId defaults to empty text, giving the line openId: with
        // nothing after it, while an unset deviceId or serviceId is written as null. The trailing
        // CRLF after Service ends the header block with a blank line.
        return (SEARCH_REQUEST_LINE + CRLF +
                "openId:" + openId + CRLF +
                "deviceId:" + deviceId + CRLF +
                "Service:" + serviceId + CRLF +
                CRLF);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        // deviceId and openId appear under the short labels dd and od.
        return "SSDPSearchMsg{" +
                ", od='" + openId + '\'' +
                ", dd='" + deviceId + '\'' +
                ", service='" + serviceId + '\'' +
                '}';
    }
}
