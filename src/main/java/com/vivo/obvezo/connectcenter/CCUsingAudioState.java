package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 音频通路使用状态
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CCUsingAudioState {
    /**
     * 不在使用音频通路中
     */
    int NO_USE = 0;

    /**
     * 正在使用音频通路
     */
    int USING = 1;

    /**
     * 其他状态
     */
    int OTHER_STATE = -1;
}
