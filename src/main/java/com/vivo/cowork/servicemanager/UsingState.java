package com.vivo.cowork.servicemanager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 提供预留能力，提供给client。
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface UsingState {

    /**
     * 未使用此地能力
     */
    int unUse = 0;
    /**
     * 使用中
     */
    int using = 1;

    /**
     * 启动中
     */
    int starting = 2;


}
