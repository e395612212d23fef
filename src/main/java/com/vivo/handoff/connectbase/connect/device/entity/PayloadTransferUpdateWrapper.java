/*
 * Extends PayloadTransferUpdate so it can be passed wherever an update is expected. It forwards
 * the byte counts, payload id and status to a wrapped update and adds a transfer direction: 0xA2
 * for peer to local, 0xA1 for local to peer, 0xA3 for unknown.
 */
package com.vivo.handoff.connectbase.connect.device.entity;

import com.vivo.connect.transfer.PayloadTransferUpdate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PayloadTransferUpdateWrapper extends PayloadTransferUpdate {
    /**
     * 对端发给当前端
     */
    public static final int TRANSFER_READ = 0XA2;
    /**
     * 当前端发给对端
     */
    public static final int TRANSFER_WRITE = 0XA1;

    /**
     * 未知传输方向
     */
    public static final int TRANSFER_UNKNOW = 0XA3;
    private final int mTransferType;
    private final PayloadTransferUpdate mPayloadTransferUpdate;

    /**
     * Neither argument is checked; a null update causes a NullPointerException on the first
     * forwarded getter, and any int is accepted as the direction.
     */
    public PayloadTransferUpdateWrapper(PayloadTransferUpdate payloadTransferUpdate, int transferType) {
        mTransferType = transferType;
        mPayloadTransferUpdate = payloadTransferUpdate;
    }

    /**
     * Each override reads from the wrapped instance, not from the superclass's own state.
     */
    @Override
    public long getBytesTransferred() {
        return mPayloadTransferUpdate.getBytesTransferred();
    }

    @Override
    public long getPayloadId() {
        return mPayloadTransferUpdate.getPayloadId();
    }

    @Override
    public int getStatus() {
        return mPayloadTransferUpdate.getStatus();
    }

    @Override
    public long getTotalBytes() {
        return mPayloadTransferUpdate.getTotalBytes();
    }

    public int getTransferType() {
        return mTransferType;
    }

    @Override
    public String toString() {
        return "PayloadTransferUpdateWrapper{" +
                "mTransferType=" + mTransferType +
                ", mPayloadTransferUpdate=" + mPayloadTransferUpdate +
                '}';
    }

    /**
     * Has no members and only source retention, so it constrains no value at compile time or at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TransferType {
    }
}
