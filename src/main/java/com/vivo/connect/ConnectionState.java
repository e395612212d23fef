package com.vivo.connect;

/**
 * The interface Connection state.
 */
public @interface ConnectionState {
    /**
     * 已经准备好了，处于初始化完成状态
     */
    int PREPARED = 0;

    /**
     * 正在进行连接
     */
    int CONNECTING = 1;

    /**
     * 请求对方接受连接中
     */
    int REQUESTING = 2;

    /**
     * 连接协商中
     */
    int NEGOTIATING = 3;

    /**
     * 已接受连接
     */
    int LOCAL_ACCEPTED = 4;

    /**
     * 对方已接受连接
     */
    int REMOTE_ACCEPTED = 5;

    /**
     * 被对方拒绝连接
     */
    int REJECTED = 6;

    /**
     * 连接建立成功
     */
    int CONNECTED = 8;

    /**
     * 身份校验成功
     */
    int AUTHENTICATED = 7;

    /**
     * 连接建立失败
     */
    int CONNECT_FAILED = 9;

    /**
     * 解除连接
     */
    int DISCONNECTED = 10;

    /**
     * 切换链路中
     */
    int SWITCHING_LAYER = 11;

    /**
     * 切换链路成功
     */
    int SWITCH_LAYER_SUCCESS = 12;

    /**
     * 切换链路失败
     */
    int SWITCH_LAYER_FAILED = 13;

    /**
     * 无状态
     */
    int NONE = -1;
}
