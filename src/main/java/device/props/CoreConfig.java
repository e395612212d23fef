package device.props;

/** do not modify */
public final
class CoreConfig {

    /** debug flag */
    public static final boolean DEBUG = false;
    /** build type, e.g. debug/release */
    public static final String BUILD_TYPE = "release";
    /**
     * Holds the same text as CORE_PACKAGE_LEGACY, but the two are separate constants, so changing
     * one leaves the other as it is.
     */
    public static final String CORE_PACKAGE = "com.vivo.core";
    /**
     * version code
     */
    public static final int VERSION_CODE = 6;
    /**
     * version name
     */
    public static final String VERSION_NAME = "1.0.5.1";

    public static final String EMPTY = "";

    /**
     * Legacy core package name.
     */
    @Deprecated
    public static final String CORE_PACKAGE_LEGACY = "com.vivo.core";
}
