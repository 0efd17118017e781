/*
 * Compile-time constants for the library build: a release build with version name 2.0, version
 * code 2, and its package name.
 */
package com.taobao.windmill.global;

/**
 * 编译信息类，提供编译后的版本信息
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.taobao.windmill.basic";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0";
}
