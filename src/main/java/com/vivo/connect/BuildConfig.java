package com.vivo.connect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 10917;
  public static final String VERSION_NAME = "1.0.9.17";

  /** @deprecated Use LIBRARY_PACKAGE_NAME instead */
  @Deprecated
  public static final String APPLICATION_ID = "com.vivo.connect";

  public static final String LIBRARY_PACKAGE_NAME = "com.vivo.connect";
  public static final String BUILD_TIME = "2025-11-18 15:19";
}
