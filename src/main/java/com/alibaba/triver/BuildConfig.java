package com.alibaba.triver;

public final class BuildConfig {
  public static final boolean DEBUG_ENABLED = false;
  public static final String PACKAGE_NAME = "com.alibaba.triver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
}
