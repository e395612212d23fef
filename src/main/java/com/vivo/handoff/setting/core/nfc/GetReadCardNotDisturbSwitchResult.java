/*
 * Plain result object that Gson fills from a response carrying code, msg, isOpen and isSupport.
 * The public fields and the getters and setters expose the same data, with both flags kept as
 * strings.
 */
package com.vivo.handoff.setting.core.nfc;

import com.google.gson.annotations.SerializedName;

public class GetReadCardNotDisturbSwitchResult {

    /**
     * isSupport 为此值时表示支持隐藏读卡
     */
    public final static String SUPPORT_READ_CARD_HIDDEN = "1";

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("isOpen")
    public String isOpen;

    @SerializedName("isSupport")
    public String isSupport;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the raw string, not a boolean, so callers must compare the value themselves.
     */
    public String isOpen() {
        return isOpen;
    }

    /**
     * Compare the result with SUPPORT_READ_CARD_HIDDEN; any other value, null included, means
     * hidden reading is not supported.
     */
    public String isSupport() {
        return isSupport;
    }


    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOpen(String open) {
        isOpen = open;
    }

    public void setSupport(String support) {
        isSupport = support;
    }

    @Override
    public String toString() {
        return "GetReadCardNotDisturbSwitchResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", isSupport='" + isSupport + '\'' +
                '}';
    }
}
