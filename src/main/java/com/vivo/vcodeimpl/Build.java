/*
 * Holds fixed build constants; DEBUG is not a literal but mirrors BuildFlags.ENABLED, which is
 * parsed from a string and is therefore true.
 */
package com.vivo.vcodeimpl;

import androidx.annotation.Keep;

/**
 * @description: 版本信息
 */
@Keep
public class Build {
    public static final boolean DEBUG = BuildFlags.ENABLED;
    public static final String APPLICATION_ID = "com.vivo.vcodeimpl";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2435;
    public static final String VERSION_NAME = "2.4.3.5";
    public static final String BUILD_TIME = "20210108123924";
    public static final String GIT_SHA = "f339da2";
}
