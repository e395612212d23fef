package com.torviria.widget.recommend;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.torviria.widget.recommend";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "demesticAndroid_36";
  // Field from product flavor: demestic
  public static final String FLAVOR_area = "demestic";
  // Field from product flavor: android_36
  public static final String FLAVOR_platform = "android_36";
  public static final String AAR_NAME = "vsettingsrecommend";
  public static final String AAR_VERSION = "6.0.0.1";
  public static final String LOG_TAG = "vsettingsrecommend_6.0.0.1";
  public static final String BUILD_TIME = "周三 下午 2025-05-21 22:09:48.491 CST +0800";
  public static final String TAG_FLAVORS = "Demestic";
  public static final int CUR_MODEL = 100;
  public static final int VMODEL0_1 = 1;
  public static final int MODEL1 = 1;
  public static final int MODEL2 = 2;
  public static final int MODEL3 = 3;
  public static final int MODEL4 = 4;
  public static final int MODEL5 = 5;
  public static final int CUR_VMODEL = 100;
  public static final int VMODEL1 = 10;
  public static final int VMODEL2 = 20;
  public static final int VMODEL3 = 30;
  public static final int VMODEL4 = 40;
  public static final int VMODEL5 = 50;
  public static final int TARGET_SDK = 36;
}
