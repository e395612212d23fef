/*
 * Wraps one incoming connect item, either a Payload or a PayloadTransferUpdate, and decodes its
 * extra-info JSON into an ExtraPackage through GsonUtil.gson. Each constructor stores only its own
 * source and parses it at once, so the other source field stays null. mExtraPackage is null when
 * the source is null or its extra info is empty, and an empty ExtraPackage when the parse yields
 * null. The setters replace fields without parsing again, so a new Payload does not refresh the
 * ExtraPackage.
 */
package com.vivo.handoff.connectbase.connect.device.ble.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.connect.transfer.Payload;
import com.vivo.connect.transfer.PayloadTransferUpdate;

import com.google.gson.annotations.SerializedName;
import com.vivo.handoff.linksocket.GsonUtil;

/**
 * Connect Payload-数据类
 * 可解析Payload中主体信息
 */
public class ConnectBaseDataPackage {

    /**
     * Set only by the Payload constructor or setPayload; stays null for an object built from a
     * transfer update.
     */
    private Payload mPayload;

    /**
     * Derived from the source's extra info at construction; null means there was no extra info to
     * read.
     */
    private ExtraPackage mExtraPackage;

    /**
     * ConnectBase 主体数据
     *
     * @param payload
     */
    public ConnectBaseDataPackage(Payload payload) {
        mPayload = payload;
        // Parsing runs inside the constructor, so a Gson parse failure on malformed JSON
        // propagates out of the constructor and no object is created.
        parsePayloadExtraPackage(payload);
    }

    public ConnectBaseDataPackage(PayloadTransferUpdate payloadTransferUpdate) {
        mPayloadTransferUpdate = payloadTransferUpdate;
        parsePayloadUpdateExtraPackage(payloadTransferUpdate);
    }

    /**
     * Set only by the transfer-update constructor and has no getter, so callers cannot read it
     * back.
     */
    private PayloadTransferUpdate mPayloadTransferUpdate;

    /**
     * 解析connect内extra字段数据
     *
     * @param payload
     */
    private void parsePayloadExtraPackage(Payload payload) {
        if (payload == null) {
            return;
        }
        String json = payload.getExtraInfo();
        if (!TextUtils.isEmpty(json)) {
            // Gson throws JsonSyntaxException for malformed JSON, and that exception is not caught
            // here.
            mExtraPackage = GsonUtil.gson.fromJson(json, ExtraPackage.class);
            // A parse that yields null still leaves a usable, all-null ExtraPackage, so a
            // non-empty extra string never yields a null package.
            if (mExtraPackage == null) {
                mExtraPackage = new ExtraPackage();
            }
        }
    }

    /**
     * Same steps as parsePayloadExtraPackage, but reads the extra info of a transfer update.
     */
    private void parsePayloadUpdateExtraPackage(PayloadTransferUpdate payloadTransferUpdate) {
        if (payloadTransferUpdate == null) {
            return;
        }
        String json = payloadTransferUpdate.getExtraInfo();
        if (!TextUtils.isEmpty(json)) {
            mExtraPackage = GsonUtil.gson.fromJson(json, ExtraPackage.class);
            if (mExtraPackage == null) {
                mExtraPackage = new ExtraPackage();
            }
        }
    }

    public ExtraPackage getExtraPackage() {
        return mExtraPackage;
    }

    public Payload getPayload() {
        return mPayload;
    }

    /**
     * Replaces the package without touching mPayload, so the two can stop matching.
     */
    public void setExtraPackage(ExtraPackage extraPackage) {
        mExtraPackage = extraPackage;
    }

    public void setPayload(Payload payload) {
        mPayload = payload;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectBasePackage{" +
                "mPayload=" + mPayload +
                ", mExtraPackage=" + mExtraPackage +
                '}';
    }

    /**
     * 接续Connect包ExtraPackage字段
     * extra字段 保留字段
     */
    public static class ExtraPackage {

        /**
         * appid
         */
        @SerializedName("ai")
        private String appId;

        /**
         * Kept as a raw JSON string and not parsed here; the short keys ai, cej and di are the
         * field names on the wire, so changing a SerializedName value breaks parsing of existing
         * messages.
         */
        @SerializedName("cej")
        private String customExtraJson;

        @SerializedName("di")
        private String deviceId;

        public String getAppId() {
            return appId;
        }

        public String getCustomExtraJson() {
            return customExtraJson;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setCustomExtraJson(String customExtraJson) {
            this.customExtraJson = customExtraJson;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public String toString() {
            return "ExtraPackage{" +
                    "appId='" + appId + '\'' +
                    ", customExtraJson='" + customExtraJson + '\'' +
                    '}';
        }
    }
}
