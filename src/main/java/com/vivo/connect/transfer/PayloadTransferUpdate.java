/*
 * Progress snapshot for one payload transfer, keyed by payloadId, with total and transferred byte
 * counts, a status code and optional extra info and target id, all written by Gson under the given
 * names. Callers normally create it through Builder. Builder changes one PayloadTransferUpdate it
 * owns and build returns that same object, so setters called after build still change it.
 * Package-private setters let code in this package update progress on an existing instance.
 */
package com.vivo.connect.transfer;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about the progress of an in-flight Payload transfer.
 *
 */
public class PayloadTransferUpdate {
    @SerializedName("payload_id")
    private long payloadId;

    @SerializedName("total_bytes")
    private long totalBytes;

    @SerializedName("transferred_bytes")
    private long bytesTransferred;

    @SerializedName("status")
    private int status;

    @SerializedName("extra_info")
    private String extraInfo;

    /**
     * Set only through Builder.setTargetId and carried in the serialized form under target_id.
     */
    @SerializedName("target_id")
    private String targetId;

    private PayloadTransferUpdate(
            long totalBytes, long bytesTransferred, long payloadId, int status) {
        this.totalBytes = totalBytes;
        this.bytesTransferred = bytesTransferred;
        this.payloadId = payloadId;
        this.status = status;
    }

    public PayloadTransferUpdate() {

    }

    /**
     * Private, so outside this class extraInfo is set only through Builder.setExtraInfo.
     */
    private void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * 获取已经传输的字节数
     */
    public long getBytesTransferred() {
        return bytesTransferred;
    }

    /**
     * 扩展信息
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * 获取传输的payload id
     */
    public long getPayloadId() {
        return payloadId;
    }

    /**
     * 获取传输状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取总共的大小
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    void setBytesTransferred(long n) {
        bytesTransferred = n;
    }

    void setPayloadId(long n) {
        payloadId = n;
    }

    void setStatus(int n) {
        status = n;
    }

    void setTotalBytes(long n) {
        totalBytes = n;
    }

    public static final class Builder {
        /**
         * Each builder owns exactly one instance, which every setter changes in place.
         */
        private PayloadTransferUpdate transferUpdate = new PayloadTransferUpdate();

        public Builder() {
        }

        /**
         * Copies only payloadId, totalBytes, bytesTransferred and status; extraInfo and targetId
         * stay null on the new instance.
         */
        public Builder(PayloadTransferUpdate n) {
            transferUpdate.payloadId = n.payloadId;
            transferUpdate.totalBytes = n.totalBytes;
            transferUpdate.bytesTransferred = n.bytesTransferred;
            transferUpdate.status = n.status;
        }


        /**
         * Hands back the builder's own instance without copying, so two build calls return the
         * same object.
         */
        public PayloadTransferUpdate build() {
            return transferUpdate;
        }

        public Builder setBytesTransferred(long n) {
            transferUpdate.bytesTransferred = n;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            transferUpdate.setExtraInfo(extraInfo);
            return this;
        }

        public Builder setTargetId(String targetId) {
            transferUpdate.targetId = targetId;
            return this;
        }

        public Builder setPayloadId(long n) {
            transferUpdate.payloadId = n;
            return this;
        }

        public Builder setStatus(int n) {
            transferUpdate.status = n;
            return this;
        }

        public Builder setTotalBytes(long n) {
            transferUpdate.totalBytes = n;
            return this;
        }
    }
}
