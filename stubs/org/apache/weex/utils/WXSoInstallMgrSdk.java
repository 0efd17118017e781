// Stand-in for the Weex engine (org.apache.weex): the stand-in needs no native library, so every CPU is supported.
package org.apache.weex.utils;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        return true;
    }
}
