package com.vivo.connbase;

/**
 * 编译信息配置.
 *
 */
public final class BuildInfo{
    /**
     * Debug模式.
     */
    public static final boolean DEBUG = false;

    /**
     * App包名称.
     */
    public static final String PACKAGE_NAME = "com.vivo.connbase";

    /**
     * 当前构建类型定义
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 编译变体Flavor name.
     */
    public static final String FLAVOR = "phone";

    /**
     * 版本名
     */
    public static final String VERSION_NAME = "1.0.5.5";

    /**
     * 版本号
     */
    public static final int VERSION_CODE = 1155;
    
    /**
     * 构建时间.
     */
    public static final String BUILD_TIME = "2022-03-21 20:40";

    /**
     * 接续App包名
     */
    public static final String HANDOFF_PACKAGE = "com.vivo.handoff";

    /**
     * 功能开关
     */
    public static final boolean FEATURE_ENABLED = true;

}
