/*
 * Constants for the account library build: its package name, a disabled debug flag, release build
 * type, version name and code, and an empty-string constant.
 */
package app.account.config;

public final class AccountConfig {

    public static final String PACKAGE_NAME = "com.vivo.bbkaccountlib.common";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.0.0.0";
    public static final int VERSION_CODE = 1000;

    public static final String EMPTY = "";

}
