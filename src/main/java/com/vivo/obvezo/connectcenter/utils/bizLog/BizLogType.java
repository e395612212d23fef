/*
 * Builds tags for business log lines. Each constant has a fixed tag string and numeric code, plus
 * a device type, source and stage that callers set through chained setters before calling
 * logFormat. An enum constant is a single shared instance, so these settings are shared by every
 * caller that uses the same constant. After formatting, logFormat clears source and device type,
 * except for TWS and COMM_SHARE. The stage is kept until it is set again.
 */
package com.vivo.obvezo.connectcenter.utils.bizLog;

import android.text.TextUtils;

import com.vivo.handoff.core.bizlog.BizSource;
import com.vivo.handoff.core.bizlog.BizStage;
import com.vivo.handoff.core.log.HandoffLog;

public enum BizLogType {
    COMMON("#BizCommon", 0),
    SCAN_DEVICE("#BizScanDevice", 10018),
    BIND_DEVICE("#BizBindDevice", 1002),
    UNBIND_DEVICE("#BizUnbindDevice", 1003),
    GET_MEMORY_LIST("#BizGetMemoryList", 1000),
    REQUEST_SERVER_LIST("#BizRequestSvrList", 1000),
    INIT_OBSERVER("#BizInitObserver", 10000),
    SORT_DEVICE("#BizSortDevice", 10001),
    SERVER_LIST_CHANGE("#BizSvrListChange", 1001),
    DEVICE_UPDATE("#BizDeviceUpdate", 10022),
    FAILED_OPERATE_RETRY("#BizFailedOperateRetry", 10009),
    REPORT_BUSINESS("#BizReport", 10004),
    REPORT_CONNECTION("#BizReportConnect", 1102),
    REPORT_CONNECT_CHANGE("#BizConnectChange", 10007),
    REPORT_AUTH_CHANGE("#BizReportAuth", 10005),
    REPORT_USING("#BizReportUsing", 10006),
    SUPPORT_SERVICE("#BizSupportService", 10008),
    NOTIFY_STATE_CHANGE("#BizNotifyState", 10006),
    SWITCH_STATE_CHANGE("#BizSwitchStateChange", 10014),
    NOTIFY_PACKAGE_CHANGE("#BizNotifyPackageChange", 10016),
    APP_AUTH("#BizAppAuth", 10013),
    GET_CONNECTION("#BizGetMemoryConnect", 10003),
    GET_PROPERTY("#BizGetProperty", 10020),
    SERVICE_DISPATCH("#BizServiceDispatch", 10021),
    TWS("HEADSET", "#BizTWS", 10017),
    COMM_SHARE("PAD", "#BizCommShare", 2010),
    ;

    private String deviceType;
    private String source;
    private String stage;
    private final String bizType;
    private final int code;

    /**
     * Arguments are source, device type, tag and stage. For example, "src", "HEADSET", "#BizTWS"
     * and "st" give "src[HEADSET#BizTWS](st)".
     */
    private static final String FORMAT_DEFAULT_LOG_WITH_DEVICE_TYPE = "%s[%s%s](%s)";

    BizLogType(String bizType, int code) {
        this.bizType = bizType;
        this.code = code;
    }

    BizLogType(String deviceType, String bizType, int code) {
        this.deviceType = deviceType;
        this.bizType = bizType;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getStage() {
        return stage;
    }

    public String logFormat() {
        // Null or empty fields are replaced with "" so the format prints nothing for them instead
        // of "null". The replacement is stored in the shared constant.
        if (TextUtils.isEmpty(stage)) {
            stage = "";
        }
        if (TextUtils.isEmpty(source)) {
            source = "";
        }
        if (TextUtils.isEmpty(deviceType)) {
            deviceType = "";
        }
        try {
            String result = String.format(FORMAT_DEFAULT_LOG_WITH_DEVICE_TYPE, source, deviceType, bizType, stage);
            // Only constants whose tag differs from TWS and COMM_SHARE have their source and
            // device type reset. The device type set in the constructor for those two therefore
            // survives every call.
            if (!TextUtils.equals(bizType, TWS.bizType) && !TextUtils.equals(bizType, COMM_SHARE.bizType)) {
                source = "";
                deviceType = "";
            }
            return result;
        } catch (Exception e) {
            HandoffLog.e("logFormat", "logFormat error!", e);
            // If formatting fails, only the bracketed tag is returned, for example "[#BizCommon]".
            return "[" + bizType + "]";
        }
    }

    public BizLogType setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public BizLogType setSource(@BizSource String source) {
        // String.valueOf turns a null argument into the text "null". That text is not empty, so
        // logFormat prints it instead of blanking it.
        this.source = String.valueOf(source);
        return this;
    }

    public BizLogType setStage(@BizStage String stage) {
        this.stage = String.valueOf(stage);
        return this;
    }
}
