/*
 * Holds three int channel-state constants, 1 to 3; the annotation declares no elements.
 */
package com.vivo.obvezo.constants;

/**
 * 用于功能模块定义通道状态的注解
 */
public @interface ChannelStateAnnotation {
    int CHANNEL_STATE_ONE = 1;
    int CHANNEL_STATE_TWO = 2;
    int CHANNEL_STATE_THREE = 3;
}
