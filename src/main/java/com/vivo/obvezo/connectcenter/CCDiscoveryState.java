package com.vivo.obvezo.connectcenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 设备状态
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface CCDiscoveryState {
    /**
     * 可被发现
     */
    int discovered = 1;

    /**
     * 不可被发现
     */
    int undiscovered = 0;
}
