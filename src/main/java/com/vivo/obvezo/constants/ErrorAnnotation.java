/*
 * Eight consecutive int error values, 0 through 7, with ERROR_NONE as 0.
 */
package com.vivo.obvezo.constants;

/**
 * 用于功能模块定义错误状态的注解
 */
public @interface ErrorAnnotation {
    int ERROR_NONE = 0;
    int ERROR_ONE = 1;
    int ERROR_TWO = 2;
    int ERROR_THREE = 3;
    int ERROR_FOUR = 4;
    int ERROR_FIVE = 5;
    int ERROR_SIX = 6;
    int ERROR_SEVEN = 7;
}
