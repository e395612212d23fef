package com.vivo.obvezo.constants;

/**
 * 授权和权限校验的字符串常量
 */

public class AuthConstants {
    // 授权状态
    public static final String AUTH_STATUS_KEY = "obvezo_auth_status";
    /**
     * This key and AUTH_STATUS_KEY carry the obvezo_ prefix; APP_AUTH_STATUS_KEY does not.
     */
    public static final String PERMISSION_AGREED_KEY = "obvezo_permission_agreed";
    public static final String APP_AUTH_STATUS_KEY = "app_auth_status";
}
