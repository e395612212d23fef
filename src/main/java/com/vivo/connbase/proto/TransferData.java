package com.vivo.connbase.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code TransferData}
 */
public final  class TransferData extends
        GeneratedMessageLite<TransferData, TransferData.Builder> implements
        TransferDataOrBuilder {
    private TransferData() {
        deviceId_ = "";
        serviceId_ = "";
        extraInfo_ = "";
        content_ = ByteString.EMPTY;
    }
    public static final int DEVICEID_FIELD_NUMBER = 1;
    private String deviceId_;
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    @Override
    public String getDeviceId() {
        return deviceId_;
    }
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    @Override
    public ByteString
    getDeviceIdBytes() {
        return ByteString.copyFromUtf8(deviceId_);
    }
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    private void setDeviceId(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        deviceId_ = value;
    }
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    private void clearDeviceId() {

        deviceId_ = getDefaultInstance().getDeviceId();
    }
    /**
     * <pre>
     * 标识传输数据来源的设备 id
     * </pre>
     *
     * <code>string deviceId = 1;</code>
     */
    private void setDeviceIdBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        deviceId_ = value.toStringUtf8();
    }

    public static final int SERVICEID_FIELD_NUMBER = 2;
    private String serviceId_;
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    @Override
    public String getServiceId() {
        return serviceId_;
    }
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    @Override
    public ByteString
    getServiceIdBytes() {
        return ByteString.copyFromUtf8(serviceId_);
    }
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    private void setServiceId(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        serviceId_ = value;
    }
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    private void clearServiceId() {

        serviceId_ = getDefaultInstance().getServiceId();
    }
    /**
     * <pre>
     * 标识传输的数据对应的 service
     * </pre>
     *
     * <code>string serviceId = 2;</code>
     */
    private void setServiceIdBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        serviceId_ = value.toStringUtf8();
    }

    public static final int EXTRAINFO_FIELD_NUMBER = 3;
    private String extraInfo_;
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    @Override
    public String getExtraInfo() {
        return extraInfo_;
    }
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    @Override
    public ByteString
    getExtraInfoBytes() {
        return ByteString.copyFromUtf8(extraInfo_);
    }
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    private void setExtraInfo(
            String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        extraInfo_ = value;
    }
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    private void clearExtraInfo() {

        extraInfo_ = getDefaultInstance().getExtraInfo();
    }
    /**
     * <pre>
     * 自定义字符用于使用方传输一些自定义的参数
     * </pre>
     *
     * <code>string extraInfo = 3;</code>
     */
    private void setExtraInfoBytes(
            ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        checkByteStringIsUtf8(value);
        extraInfo_ = value.toStringUtf8();
    }

    public static final int CONTENT_FIELD_NUMBER = 4;
    private ByteString content_;
    /**
     * <pre>
     * 传输的实际具体内容
     * </pre>
     *
     * <code>bytes content = 4;</code>
     */
    @Override
    public ByteString getContent() {
        return content_;
    }
    /**
     * <pre>
     * 传输的实际具体内容
     * </pre>
     *
     * <code>bytes content = 4;</code>
     */
    private void setContent(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }

        content_ = value;
    }
    /**
     * <pre>
     * 传输的实际具体内容
     * </pre>
     *
     * <code>bytes content = 4;</code>
     */
    private void clearContent() {

        content_ = getDefaultInstance().getContent();
    }

    public static final int PAYLOADID_FIELD_NUMBER = 5;
    private long payloadId_;
    /**
     * <pre>
     * 用于标识传输的 payload
     * </pre>
     *
     * <code>int64 payloadId = 5;</code>
     */
    @Override
    public long getPayloadId() {
        return payloadId_;
    }
    /**
     * <pre>
     * 用于标识传输的 payload
     * </pre>
     *
     * <code>int64 payloadId = 5;</code>
     */
    private void setPayloadId(long value) {

        payloadId_ = value;
    }
    /**
     * <pre>
     * 用于标识传输的 payload
     * </pre>
     *
     * <code>int64 payloadId = 5;</code>
     */
    private void clearPayloadId() {

        payloadId_ = 0L;
    }

    public static TransferData parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static TransferData parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransferData parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static TransferData parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransferData parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static TransferData parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static TransferData parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static TransferData parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransferData parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static TransferData parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static TransferData parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static TransferData parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(TransferData prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code TransferData}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    TransferData, Builder> implements
            TransferDataOrBuilder {
        // Construct using com.vivo.connbase.proto.TransferData.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * 标识传输数据来源的设备 id
         * </pre>
         *
         * <code>string deviceId = 1;</code>
         */
        @Override
        public String getDeviceId() {
            return instance.getDeviceId();
        }
        /**
         * <pre>
         * 标识传输数据来源的设备 id
         * </pre>
         *
         * <code>string deviceId = 1;</code>
         */
        @Override
        public ByteString
        getDeviceIdBytes() {
            return instance.getDeviceIdBytes();
        }
        /**
         * <pre>
         * 标识传输数据来源的设备 id
         * </pre>
         *
         * <code>string deviceId = 1;</code>
         */
        public Builder setDeviceId(
                String value) {
            copyOnWrite();
            instance.setDeviceId(value);
            return this;
        }
        /**
         * <pre>
         * 标识传输数据来源的设备 id
         * </pre>
         *
         * <code>string deviceId = 1;</code>
         */
        public Builder clearDeviceId() {
            copyOnWrite();
            instance.clearDeviceId();
            return this;
        }
        /**
         * <pre>
         * 标识传输数据来源的设备 id
         * </pre>
         *
         * <code>string deviceId = 1;</code>
         */
        public Builder setDeviceIdBytes(
                ByteString value) {
            copyOnWrite();
            instance.setDeviceIdBytes(value);
            return this;
        }

        /**
         * <pre>
         * 标识传输的数据对应的 service
         * </pre>
         *
         * <code>string serviceId = 2;</code>
         */
        @Override
        public String getServiceId() {
            return instance.getServiceId();
        }
        /**
         * <pre>
         * 标识传输的数据对应的 service
         * </pre>
         *
         * <code>string serviceId = 2;</code>
         */
        @Override
        public ByteString
        getServiceIdBytes() {
            return instance.getServiceIdBytes();
        }
        /**
         * <pre>
         * 标识传输的数据对应的 service
         * </pre>
         *
         * <code>string serviceId = 2;</code>
         */
        public Builder setServiceId(
                String value) {
            copyOnWrite();
            instance.setServiceId(value);
            return this;
        }
        /**
         * <pre>
         * 标识传输的数据对应的 service
         * </pre>
         *
         * <code>string serviceId = 2;</code>
         */
        public Builder clearServiceId() {
            copyOnWrite();
            instance.clearServiceId();
            return this;
        }
        /**
         * <pre>
         * 标识传输的数据对应的 service
         * </pre>
         *
         * <code>string serviceId = 2;</code>
         */
        public Builder setServiceIdBytes(
                ByteString value) {
            copyOnWrite();
            instance.setServiceIdBytes(value);
            return this;
        }

        /**
         * <pre>
         * 自定义字符用于使用方传输一些自定义的参数
         * </pre>
         *
         * <code>string extraInfo = 3;</code>
         */
        @Override
        public String getExtraInfo() {
            return instance.getExtraInfo();
        }
        /**
         * <pre>
         * 自定义字符用于使用方传输一些自定义的参数
         * </pre>
         *
         * <code>string extraInfo = 3;</code>
         */
        @Override
        public ByteString
        getExtraInfoBytes() {
            return instance.getExtraInfoBytes();
        }
        /**
         * <pre>
         * 自定义字符用于使用方传输一些自定义的参数
         * </pre>
         *
         * <code>string extraInfo = 3;</code>
         */
        public Builder setExtraInfo(
                String value) {
            copyOnWrite();
            instance.setExtraInfo(value);
            return this;
        }
        /**
         * <pre>
         * 自定义字符用于使用方传输一些自定义的参数
         * </pre>
         *
         * <code>string extraInfo = 3;</code>
         */
        public Builder clearExtraInfo() {
            copyOnWrite();
            instance.clearExtraInfo();
            return this;
        }
        /**
         * <pre>
         * 自定义字符用于使用方传输一些自定义的参数
         * </pre>
         *
         * <code>string extraInfo = 3;</code>
         */
        public Builder setExtraInfoBytes(
                ByteString value) {
            copyOnWrite();
            instance.setExtraInfoBytes(value);
            return this;
        }

        /**
         * <pre>
         * 传输的实际具体内容
         * </pre>
         *
         * <code>bytes content = 4;</code>
         */
        @Override
        public ByteString getContent() {
            return instance.getContent();
        }
        /**
         * <pre>
         * 传输的实际具体内容
         * </pre>
         *
         * <code>bytes content = 4;</code>
         */
        public Builder setContent(ByteString value) {
            copyOnWrite();
            instance.setContent(value);
            return this;
        }
        /**
         * <pre>
         * 传输的实际具体内容
         * </pre>
         *
         * <code>bytes content = 4;</code>
         */
        public Builder clearContent() {
            copyOnWrite();
            instance.clearContent();
            return this;
        }

        /**
         * <pre>
         * 用于标识传输的 payload
         * </pre>
         *
         * <code>int64 payloadId = 5;</code>
         */
        @Override
        public long getPayloadId() {
            return instance.getPayloadId();
        }
        /**
         * <pre>
         * 用于标识传输的 payload
         * </pre>
         *
         * <code>int64 payloadId = 5;</code>
         */
        public Builder setPayloadId(long value) {
            copyOnWrite();
            instance.setPayloadId(value);
            return this;
        }
        /**
         * <pre>
         * 用于标识传输的 payload
         * </pre>
         *
         * <code>int64 payloadId = 5;</code>
         */
        public Builder clearPayloadId() {
            copyOnWrite();
            instance.clearPayloadId();
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TransferData();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "deviceId_",
                        "serviceId_",
                        "extraInfo_",
                        "content_",
                        "payloadId_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0208" +
                                "\u0002\u0208\u0003\u0208\u0004\n\u0005\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<TransferData> parser = PARSER;
                if (parser == null) {
                    synchronized (TransferData.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<TransferData>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    private static final TransferData DEFAULT_INSTANCE;
    static {
        TransferData defaultInstance = new TransferData();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                TransferData.class, defaultInstance);
    }

    public static TransferData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<TransferData> PARSER;

    public static Parser<TransferData> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
