/*
 * Annotation holding int codes for whether a device is the main audio device, not main, or another
 * state.
 */
package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CCAudioState {
    /**
     * 音频主设备
     */
    int connected = 1;

    /**
     * 非主设备
     */
    int disconnect = 0;

    /**
     * 其他状态
     */
    int otherState = -1;
}
