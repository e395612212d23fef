/*
 * Holds one device's discovery reply and renders it as an SSDP-style text message. build writes a
 * status line, the current local time and a compatGsonStr line. getGsonStr derives that line's
 * value from the fields: it copies them into a fresh instance, serializes the copy with JsonUtils
 * and Base64-encodes the UTF-8 JSON. The SerializedName values set the JSON keys, so changing one
 * changes what receivers see.
 */
package com.vivo.obvezo.wlan.ssdp;

import com.google.gson.annotations.SerializedName;
import com.vivo.connbase.util.JsonUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

public class SSDPResponseMsg {

    public SSDPResponseMsg() {
    }

    private String getTime() {
        // A fresh SimpleDateFormat on each call avoids sharing one, since that class is not
        // thread-safe; it formats in the default time zone and locale.
        long mLong = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date(mLong));
    }

    public String build() {
        // The DATE line comes from the clock at call time, not from the date field, and each of
        // the three lines ends in \r\n.
        StringBuilder sb = new StringBuilder()
                .append("RESPONSE * HTTP/1.1\r\n")
                .append("DATE:" + getTime() + "\r\n")
                .append("compatGsonStr:" + getGsonStr() + "\r\n");
        return sb.toString();
    }

    /**
     * getGsonStr never copies this field, so it stays 0 in the encoded copy.
     */
    @SerializedName("DATE")
    private long date;

    @SerializedName("deviceId")
    private String deviceid;

    @SerializedName("openId")
    private String openid = "";

    @SerializedName("serviceRecord")
    private String service;

    @SerializedName("deviceName")
    private String device_name;

    /**
     * Not copied by getGsonStr either, so it stays null in the copy.
     */
    @SerializedName("Cache-Control")
    private String cacheControl;

    @SerializedName("account")
    private String account = "";

    @SerializedName("deviceType")
    private String device_type;

    @SerializedName("port")
    private int port;

    /**
     * getGsonStr computes its value afresh on each call rather than reading this field.
     */
    @SerializedName("gsonStr")
    private String gsonStr = "";


    /**
     * Stays -1 until setVersion is called; the empty-string defaults on openid, account and the
     * customized-data fields keep them non-null unless a setter passes null.
     */
    @SerializedName("version")
    private int version = -1;

    @SerializedName("mdc")
    private boolean mdc = false;

    @SerializedName("pcCustomizedData")
    private String pcCustomizedData = "";

    @SerializedName("CustomizedData")
    private String CustomizedData = "";

    @SerializedName("exposed")
    private String exposed = "";

    public String getAccount() {
        return account;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public String getCustomizedData() {
        return CustomizedData;
    }

    public long getDate() {
        return date;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getExposed() {
        return exposed;
    }

    public String getGsonStr() {
        // Copying into a fresh instance keeps date, cacheControl and gsonStr at their defaults, so
        // a previously stored gsonStr is never nested inside the new encoding.
        SSDPResponseMsg mMsg = new SSDPResponseMsg();
        mMsg.setDeviceid(deviceid);
        mMsg.setOpenid(openid);
        mMsg.setService(service);
        mMsg.setDevice_name(device_name);
        mMsg.setAccount(account);
        mMsg.setDevice_type(device_type);
        mMsg.setPort(port);
        mMsg.setPcCustomizedData(pcCustomizedData);
        mMsg.setCustomizedData(CustomizedData);
        mMsg.setExposed(exposed);
        mMsg.setVersion(version);
        mMsg.setMdc(mdc);
        // Base64 turns the JSON into one run of Base64 characters, so quotes or non-ASCII text in
        // it cannot break the CRLF-delimited message.
        return java.util.Base64.getEncoder().encodeToString(JsonUtils.toJson(mMsg).getBytes(StandardCharsets.UTF_8));
    }

    public String getOpenid() {
        return openid;
    }

    public String getPcCustomizedData() {
        return pcCustomizedData;
    }

    public int getPort() {
        return port;
    }

    public String getService() {
        return service;
    }

    public int getVersion() {
        return version;
    }

    public boolean isMdc() {
        return mdc;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public void setCustomizedData(String customizedData) {
        this.CustomizedData = customizedData;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setExposed(String exposed) {
        this.exposed = exposed;
    }

    public void setGsonStr(String gsonStr) {
        this.gsonStr = gsonStr;
    }

    public void setMdc(boolean mdc) {
        this.mdc = mdc;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPcCustomizedData(String pcCustomizedData) {
        this.pcCustomizedData = pcCustomizedData;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out version, mdc, exposed, CustomizedData, cacheControl and date, and labels the
        // device id and open id as dd and od.
        return "SSDPResponseMsg{" +
                ", dd='" + deviceid + '\'' +
                ", od='" + openid + '\'' +
                ", service='" + service + '\'' +
                ", device_name='" + device_name + '\'' +
                ", account='" + account + '\'' +
                ", device_type='" + device_type + '\'' +
                ", port=" + port +
                ", pcCustomizedData=" + pcCustomizedData +
                '}';
    }
}
