/*
 * Plain class with three int status constants, 1 to 3, and the default public constructor.
 */
package com.vivo.obvezo.constants;

/**
 * 状态常量的定义
 */
public class StatusConstants {
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
}
