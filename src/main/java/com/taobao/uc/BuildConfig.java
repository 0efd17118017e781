package com.taobao.uc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.taobao.uc";
    @Deprecated
    public static final String APPLICATION_ID = "com.taobao.uc";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "8.6.2.47-U4-3-rc1";
    public static final String IS_LOCAL_BUILD = "false";
    public static final String FLAVOR_THIN = "thin";
    public static final String IS_PREVIEW_BUILD = "false";
}
