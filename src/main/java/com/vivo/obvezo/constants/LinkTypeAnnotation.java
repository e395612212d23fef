/*
 * Two int link types, 0 and 1; the annotation declares no elements.
 */
package com.vivo.obvezo.constants;

/**
 * 用于功能模块定义状态的注解
 */
public @interface LinkTypeAnnotation {
    int LINK_TYPE_ZERO = 0;
    int LINK_TYPE_ONE = 1;
}
