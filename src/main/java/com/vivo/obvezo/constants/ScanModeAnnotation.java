/*
 * Two int scan modes, 0 none and 1 active.
 */
package com.vivo.obvezo.constants;

/**
 * 扫描模式的定义
 */

public @interface ScanModeAnnotation {
    int SCAN_MODE_NONE = 0;
    int SCAN_MODE_ACTIVE = 1;
}
