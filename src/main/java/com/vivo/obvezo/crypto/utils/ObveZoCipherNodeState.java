package com.vivo.obvezo.crypto.utils;

/**
 * 证书节点状态
 */
public @interface ObveZoCipherNodeState {
    /**
     * 节点全部准备就绪
     */
    int ALL_READY = 0;
    /**
     * 用户账号未登录
     */
    int ACCOUNT_NOT_LOGGED_IN = 1;
    /**
     * 证书未导入
     */
    int CERT_NOT_IMPORT = 2;

}
