/*
 * Names the reasons for an HTTP request, each paired with a numeric state and a source string
 * equal to its constant name. getRequestSourceByState turns a stored number back into its
 * constant.
 */
package com.vivo.obvezo.http;

public enum  RequestSource {
    OBVEZO_START(1, "OBVEZO_START"),
    LOGIN(2, "LOGIN"),
    BLUE_SWITCH_STATE(3, "BLUE_SWITCH_STATE"),
    NET_STATE(4, "NET_STATE"),
    CONNECT_CENTER(5, "CONNECT_CENTER"),
    PUSH(6, "PUSH"),
    PCSUITE_IN_FOCUS(7, "PCSUITE_IN_FOCUS"),
    DEVICE_NAME_CHANGE(8, "DEVICE_NAME_CHANGE"),
    UNKNOWN(-1, "UNKNOWN");


    private final int state;
    private final String source;

    RequestSource(int state, String source) {
        this.state = state;
        this.source = source;
    }

    /**
     * Maps 1 to 8 to the matching constant. Any other number, for example 0 or 9, gives UNKNOWN,
     * and so does -1, since it also falls to the default branch.
     */
    public static RequestSource getRequestSourceByState(int state) {
        switch (state) {
            case 1:
                return OBVEZO_START;
            case 2:
                return LOGIN;
            case 3:
                return BLUE_SWITCH_STATE;
            case 4:
                return NET_STATE;
            case 5:
                return CONNECT_CENTER;
            case 6:
                return PUSH;
            case 7:
                return PCSUITE_IN_FOCUS;
            case 8:
                return DEVICE_NAME_CHANGE;
            default:
                return UNKNOWN;
        }
    }
    public String getSource() {
        return source;
    }

    public int getState() {
        return state;
    }
}
