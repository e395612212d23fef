/*
 * Three int channel types, 0 to 2, where 0 is CHANNEL_NONE; no annotation elements.
 */
package com.vivo.obvezo.constants;

/**
 * 通道类型的定义
 */

public @interface ChannelTypeAnnotation {
    int CHANNEL_NONE = 0;
    int CHANNEL_ONE = 1;
    int CHANNEL_TWO = 2;
}
