/*
 * Lists what triggered a request. Each constant pairs a numeric state, numbered 1 to 16 in
 * declaration order, with a short label. Both are fixed at construction and are read through
 * getters.
 */
package com.vivo.obvezo.connectcenter.utils.bizLog;

public enum BizReqSource {
    OBVEZO_START(1, "ConnStart"),
    LOGIN(2, "Login"),
    BLUE_SWITCH_STATE(3, "BLUE_SWITCH_STATE"),
    NET_CHANGE(4, "NetChange"),
    CONNECT_CENTER(5, "CONNECT_CENTER"),
    PUSH(6, "vPUSH"),
    PCSUITE_IN_FOCUS(7, "PcSuiteInFocus"),
    DEVICE_NAME_CHANGE(8, "DevNameChange"),
    SETTING_REQUEST(9, "SettingRequest"),
    REQUEST_FROM_UI(10, "ReqBundleFromUI"),
    DUAL_REQ_FROM_Biz(11, "DualReqFromConn"),
    CONNECT_NONE_DEVICE(12, "ConnectButNoneDev"),
    REQ_MEMORY_BELOW_15(13, "ReqBelow15"),
    REQ_AFTER_BIND(14, "ReqAfterBind"),
    REQ_AFTER_UNBIND(15, "ReqAfterUnbind"),
    REQ_AFTER_REPORT(16, "ReqAfterReport")
    ;

    /**
     * No two constants share a state value or a label, so either one identifies the constant.
     */
    private final int state;
    private final String source;

    BizReqSource(int state, String source) {
        this.state = state;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getState() {
        return state;
    }
}
