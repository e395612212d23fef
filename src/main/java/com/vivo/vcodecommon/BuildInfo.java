package com.vivo.vcodecommon;

/**
 * Build constants for this library. Other classes copy compile-time constants when they are built,
 * so changing one means rebuilding them.
 */
public final class BuildInfo {

    /**
     * The package name.
     */
    public static final String PACKAGE_NAME = "com.vivo.vcodecommon";
    /**
     * The build type of app.
     */
    public static final String BUILD_TYPE = "release";
    /**
     * The flavor of app.
     */
    public static final String FLAVOR = "";
    /**
     * The version code of app.
     */
    public static final int VERSION_CODE = 2;
    /**
     * The version name of app.
     */
    public static final String VERSION_NAME = "2.0";
    /**
     * The build timestamp.
     */
    public static final String BUILD_TIME = "20210108123923";
    /**
     * The commit hash.
     */
    public static final String COMMIT_HASH = "f339da2";

    /**
     * Constant false, so code guarded by it never runs.
     */
    public static final boolean DEBUG = false;
}
