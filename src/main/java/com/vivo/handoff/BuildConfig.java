package com.vivo.handoff;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.vivo.handoff";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phone";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.0.5.2";
  public static final String BUILD_TIME = "2022-03-21 20:40";
  public static final String LIBRARY_PACKAGE_NAME = "com.vivo.handoff";
  public static final int HANDOFF_SERVICE_AGREEMENT_VERSION = 1;
  public static final String GIT_BRANCH_NAME = "temp_osc_vivo_handoff_dev";
  public static final String GIT_COMMIT_ID = "ef8b7c62a4decb0561d88488748e9c41e750434b";
  public static final int UDP_PORT = 9875;
}
