package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 设备连接状态
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CCConnectState {
    /**
     * 连接上
     */
    int connected = 1;

    /**
     * 未连接上
     */
    int disconnect = 0;

    /**
     * 连接中
     */
    int connecting = 2;

    /**
     * 需要认证
     */
    int noAuth = 3;
}
