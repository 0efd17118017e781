package com.taobao.uikit.image;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String ARTIFACT_ID = "com.taobao.triver.uikit_image";

  public static final int VERSION_CODE = 2;

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "2.0";

  public static final String FLAVOR = "";

}
