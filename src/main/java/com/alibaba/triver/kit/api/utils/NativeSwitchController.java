package com.alibaba.triver.kit.api.utils;

/**
 * Local switches that, when enabled, take the place of the remote config for the preload and
 * render features. Nothing enables them in this build, so the remote config decides.
 */
public class NativeSwitchController {

    /**
     * Every switch here returns a constant false, so a feature guarded by one of them alone stays
     * off and the remote config must decide.
     */
    public static boolean isEnableNative() {
        return false;
    }

    public static boolean enableIndexJsPreExecute() {
        return false;
    }

    public static boolean enableJSIWorker() {
        return false;
    }

    public static boolean enableNSRPreload() {
        return false;
    }

    public static boolean enablePrefetchJs() {
        return false;
    }

    public static boolean enableRenderPreload() {
        return false;
    }

    public static boolean enableRenderTemplateSnapshotInRender() {
        return false;
    }

    public static boolean enableShopWorkerPreload() {
        return false;
    }

    public static boolean enableShopWorkerPreloadOfficialPlugin() {
        return false;
    }

    public static boolean enableStaticDataPreload() {
        return false;
    }

    public static boolean enableTBVideo() {
        return false;
    }

    public static boolean enableWorkerCodePreload() {
        return false;
    }
}
