package com.vivo.connbase.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The read side shared by TransferData and its Builder, so either can be read. Unset strings read
 * as empty, content as ByteString.EMPTY and payloadId as 0, matching the defaults set in the
 * message constructor.
 */
public interface TransferDataOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    String getDeviceId();
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    ByteString
    getDeviceIdBytes();

    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    String getServiceId();
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    ByteString
    getServiceIdBytes();

    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    String getExtraInfo();
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    ByteString
    getExtraInfoBytes();

    /**
     * <pre>
     * 传输的实际具体内容
     * </pre>
     *
     * <code>bytes content = 4;</code>
     */
    ByteString getContent();

    /**
     * <pre>
     * 用于标识传输的 payload
     * </pre>
     *
     * <code>int64 payloadId = 5;</code>
     */
    long getPayloadId();
}
