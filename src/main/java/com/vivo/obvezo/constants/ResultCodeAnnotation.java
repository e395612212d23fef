/*
 * Result values where 1 is OK, 0 failed and -1 unknown.
 */
package com.vivo.obvezo.constants;

/**
 * 回调结果状态的定义
 */

public @interface ResultCodeAnnotation {
    int RESULT_UNKNOWN = -1;
    int RESULT_FAILED = 0;
    int RESULT_OK = 1;
}
