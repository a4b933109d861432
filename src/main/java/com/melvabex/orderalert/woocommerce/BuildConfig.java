package com.melvabex.orderalert.woocommerce;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvabex.orderalert.woocommerce";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.2.9";
  // Fields from build type: release
  public static final boolean RELEASE = true;
  // Fields from product flavor: app
  public static final String API_URL = "";
}
