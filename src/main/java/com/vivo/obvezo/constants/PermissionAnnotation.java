/*
 * Three int authorization states: 0 none, 1 granted, 2 denied.
 */
package com.vivo.obvezo.constants;

/**
 * 授权状态的定义
 */
public @interface PermissionAnnotation {
    int PERMISSION_NONE = 0;
    int PERMISSION_GRANTED = 1;
    int PERMISSION_DENIED = 2;
}
