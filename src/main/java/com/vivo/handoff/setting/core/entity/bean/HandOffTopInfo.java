/*
 * Holds display data that Gson fills from JSON: app ids and keys, a custom key, Lottie resource
 * ids in normal, night and pad forms, details and pad details text, a package name and an action.
 * Every annotated JSON key equals its field name. The isShowBtn flag has no annotation, so Gson
 * uses the field name for it. toString adds the HandoffBaseSet state after these fields.
 */
package com.vivo.handoff.setting.core.entity.bean;

import com.google.gson.annotations.SerializedName;
import androidx.annotation.Nullable;

import java.io.Serializable;

public class HandOffTopInfo extends HandoffBaseSet implements Serializable {
    @SerializedName( "appId")
    private String appId;

    @SerializedName( "appKey")
    private String appKey;

    @SerializedName( "customKey")
    private String customKey;

    @SerializedName( "lottieResId")
    private String lottieResId;

    @SerializedName( "nightLottieResId")
    private String nightLottieResId;

    @SerializedName( "lottieForTwoPadResId")
    private String lottieForTwoPadResId;

    @SerializedName( "nightLottieForTwoPadResId")
    private String nightLottieForTwoPadResId;

    @SerializedName( "details")
    private String details;

    @SerializedName( "padDetails")
    @Nullable
    private String padDetails;

    @SerializedName( "packageName")
    private String packageName;

    @SerializedName( "action")
    private String action;

    /**
     * Gson uses the key "isShowBtn" for this field, and it stays false when that key is missing.
     */
    private boolean isShowBtn;

    public HandOffTopInfo() {

    }

    /**
     * Only lottieResId and details are set here. Every other string stays null and isShowBtn stays
     * false.
     */
    public HandOffTopInfo(String lottieResId, String details) {
        this.lottieResId = lottieResId;
        this.details = details;
    }

    public String getAction() {
        return action;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCustomKey() {
        return customKey;
    }

    public String getDetails() {
        return details;
    }

    public String getLottieForTwoPadResId() {
        return lottieForTwoPadResId;
    }

    public String getLottieResId() {
        return lottieResId;
    }

    public String getNightLottieForTwoPadResId() {
        return nightLottieForTwoPadResId;
    }

    public String getNightLottieResId() {
        return nightLottieResId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Callers must handle null here, because padDetails is unset unless the JSON provides it.
     */
    @Nullable
    public String getPadDetails() {
        return padDetails;
    }

    public boolean isShowBtn() {
        return isShowBtn;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setLottieForTwoPadResId(String lottieForTwoPadResId) {
        this.lottieForTwoPadResId = lottieForTwoPadResId;
    }

    public void setLottieResId(String lottieResId) {
        this.lottieResId = lottieResId;
    }

    public void setNightLottieForTwoPadResId(String nightLottieForTwoPadResId) {
        this.nightLottieForTwoPadResId = nightLottieForTwoPadResId;
    }

    public void setNightLottieResId(String nightLottieResId) {
        this.nightLottieResId = nightLottieResId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPadDetails(String padDetails) {
        this.padDetails = padDetails;
    }

    /**
     * The setter and getter drop the "is" prefix, while Gson still uses the field name isShowBtn.
     */
    public void setShowBtn(boolean showBtn) {
        isShowBtn = showBtn;
    }

    @Override
    public String toString() {
        // Null fields print as 'null', and the text from HandoffBaseSet.toString follows the
        // closing brace.
        return "HandOffTopInfo{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", customKey='" + customKey + '\'' +
                ", lottieResId='" + lottieResId + '\'' +
                ", nightLottieResId='" + nightLottieResId + '\'' +
                ", lottieForTwoPadResId='" + lottieForTwoPadResId + '\'' +
                ", nightLottieForTwoPadResId='" + nightLottieForTwoPadResId + '\'' +
                ", details='" + details + '\'' +
                ", padDetails='" + padDetails + '\'' +
                ", packageName='" + packageName + '\'' +
                ", action='" + action + '\'' +
                ", isShowBtn=" + isShowBtn +
                "} " + super.toString();
    }
}
