/*
 * Holds compile-time constants for a release build: package name, numeric and dotted version, and
 * flags.
 */
package com.vivo.vcodetransfer;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    /**
     * As a constant false, code guarded by this flag can be left out of compiled code.
     */
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final String PACKAGE_NAME = "com.vivo.vcodetransfer";
    public static final int VERSION_CODE = 1200;
    public static final String VERSION_NAME = "1.2.0.0";
}
