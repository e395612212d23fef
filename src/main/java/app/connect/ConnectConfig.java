package app.connect;

/**
 * Compile-time constants describing the connection SDK build; ConnectionManager logs the build
 * time, version code and version name when it loads.
 */
public final class ConnectConfig {

    public static final boolean DEBUG = false;

    public static final String PACKAGE_NAME = "com.vivo.connect";

    public static final String FLAVOR = "app";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 1029;

    public static final String VERSION_NAME = "1.0.2.9";

    public static final String BUILD_TIME = "2022-03-21 20:40";

    /**
     * Aliases PACKAGE_NAME, so both constants always hold the same string.
     */
    @Deprecated
    public static final String PACKAGE_NAME_LEGACY = PACKAGE_NAME;

}
