/*
 * Three ordered int levels, low 0 < mid 1 < high 2, so levels can be compared numerically.
 */
package com.vivo.obvezo.constants;

/**
 * 用于功能模块定义状态的注解
 */
public @interface StateAnnotation {
    int STATE_HIGH = 2;
    int STATE_MID = 1;
    int STATE_LOW = 0;
}
