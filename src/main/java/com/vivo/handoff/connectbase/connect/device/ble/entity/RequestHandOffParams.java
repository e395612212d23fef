/*
 * Collects five integer request fields through chained setters and packs them into a fixed-size
 * byte array with one byte per field, in the order version, type, deviceType, appId, activityId.
 * Nothing is validated when a field is set; all narrowing to a byte happens in getParamBytes.
 */
package com.vivo.handoff.connectbase.connect.device.ble.entity;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;

public class RequestHandOffParams {

    /**
     * 请求参数字节长度
     */
    private static final int REQUEST_HANDOFF_MAX_BYTE_SIZE = 15;

    private int version;
    private int type;
    private int deviceType;
    private int appId;
    private int activityId;

    /**
     * 获取每项参数占据一个字节
     *
     * @return
     */
    public byte[] getParamBytes() {
        ByteBuffer bytes = ByteBuffer.allocate(REQUEST_HANDOFF_MAX_BYTE_SIZE);
        // The cast keeps only the low 8 bits: 200 is stored as the bit pattern 0xC8 (read back as
        // -56 in Java), and 300 becomes 44.
        bytes.put((byte) version);
        bytes.put((byte) type);
        bytes.put((byte) deviceType);
        // appId carries no IntRange annotation, yet it is still cut to one byte here, so 256 is
        // written as 0.
        bytes.put((byte) appId);
        bytes.put((byte) activityId);
        // array() returns the whole backing array regardless of the buffer position, giving all 15
        // bytes.
        return bytes.array();
    }

    @IntRange(from = 0, to = 255)
    public int getVersion() {
        return version;
    }

    @IntRange(from = 0, to = 255)
    public int getType() {
        return type;
    }

    @IntRange(from = 0, to = 255)
    public int getDeviceType() {
        return deviceType;
    }

    public int getAppId() {
        return appId;
    }

    @IntRange(from = 0, to = 255)
    public int getActivityId() {
        return activityId;
    }

    /**
     * 设置activity id
     *
     * @param activityId
     * @return
     */
    public RequestHandOffParams setActivityId(@IntRange(from = 0, to = 255) int activityId) {
        // Each setter returns this so calls can be chained; the IntRange annotation is only a lint
        // hint and does not reject values at runtime.
        this.activityId = activityId;
        return this;
    }

    public RequestHandOffParams setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    /**
     * 设置版本
     *
     * @param version
     * @return
     */
    public RequestHandOffParams setVersion(@IntRange(from = 0, to = 255) int version) {
        this.version = version;
        return this;
    }

    /**
     * 设置类型
     *
     * @param type
     * @return
     */
    public RequestHandOffParams setType(@IntRange(from = 0, to = 255) int type) {
        this.type = type;
        return this;
    }

    /**
     * 设置设备类型
     *
     * @param deviceType
     * @return
     */
    public RequestHandOffParams setDeviceType(@IntRange(from = 0, to = 255) int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "RequestHandoffParams{" +
                "version=" + version +
                ", type=" + type +
                ", deviceType=" + deviceType +
                ", appId=" + appId +
                ", activityId=" + activityId +
                '}';
    }


}
