package com.vivo.vivotitleview;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vivo.vivotitleview";
  public static final String BUILD_TYPE = "release";
}
