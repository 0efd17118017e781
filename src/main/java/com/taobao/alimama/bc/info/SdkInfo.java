/*
 * Constant SDK name, version and build number, plus a prefix equal to the literal that
 * buildClickId puts first.
 */
package com.taobao.alimama.bc.info;

public final class SdkInfo {
    public static final String SDK_NAME = "BCAdSdk";
    public static final String VERSION_NAME = "1.0.0";

    public static final class Revision {
        public static final int BUILD_NUMBER = 12901;
    }

    public static final class ClickIdConfig {
        public static final String PREFIX = "A22_";
    }
}
