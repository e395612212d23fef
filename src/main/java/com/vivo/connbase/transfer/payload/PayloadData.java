package com.vivo.connbase.transfer.payload;

/**
 * A small payload sent inside a Bluetooth message (the NFC engine's data path): the sending
 * device and service, the payload id, its tag and bytes. Serialized with Gson.
 */
public class PayloadData {
    private String deviceId;
    private String serviceId;
    private String tag;
    private byte[] bytes;
    private long payloadId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public long getPayloadId() {
        return payloadId;
    }

    public static class Builder {
        private final PayloadData data = new PayloadData();

        public Builder withDeviceId(String deviceId) {
            data.deviceId = deviceId;
            return this;
        }

        public Builder withServiceId(String serviceId) {
            data.serviceId = serviceId;
            return this;
        }

        public Builder withExtraInfo(String extraInfo) {
            data.tag = extraInfo;
            return this;
        }

        public Builder withContent(byte[] content) {
            data.bytes = content;
            return this;
        }

        public Builder withPayloadId(long payloadId) {
            data.payloadId = payloadId;
            return this;
        }

        public PayloadData build() {
            return data;
        }
    }
}
