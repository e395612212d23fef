package com.torviria.widget.recyclerview;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.recyclerview";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "周日 下午 2025-06-29 19:52:13.330 CST +0800";

  public static final String FLAVOR = "demesticAndroid_36";
  public static final String FLAVOR_platform = "android_36";
  public static final String FLAVOR_area = "demestic";
  public static final String TAG_FLAVORS = "Demestic";
  public static final int TARGET_SDK = 36;

  public static final String AAR_VERSION = "6.0.0.2";
  public static final String AAR_NAME = "vrecyclerview";
  public static final String LOG_TAG = AAR_NAME+ "_" + AAR_VERSION;

  public static final int MODEL1 = 1;
  public static final int MODEL2 = 2;
  public static final int MODEL3 = 3;
  public static final int MODEL4 = 4;
  public static final int MODEL5 = 5;
  public static final int VMODEL0_1 = 1;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL3 = 30;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
  public static final int CUR_MODEL = 100;
  public static final int CUR_VMODEL = 100;
}
