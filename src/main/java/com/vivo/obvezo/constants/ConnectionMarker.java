package com.vivo.obvezo.constants;

/**
 * 标记Connection相关代码的注解
 */
public @interface ConnectionMarker {
}
