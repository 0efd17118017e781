package com.alibaba.alibclinkpartner.linkpartner;

import android.app.Application;

/**
 * Setup of the shop-app launch: debug switches, the ttid and app key sent along, and whether a
 * failed launch of another shop app falls back to the main one.
 */
public class ALPTBLinkPartnerSDK {

    static volatile boolean debug;
    static volatile String ttid;
    static volatile String appKey;
    /**
     * The smart-link launcher uses this when it gets no context. It stays null until init gets a
     * non-null app.
     */
    public static volatile Application application;
    static volatile boolean jumpFailedOpenTaobao;

    /**
     * Only isDebug is kept; isLog has no effect.
     */
    public static void setDebugStatus(boolean isDebug, boolean isLog) {
        debug = isDebug;
    }

    public static void setTTID(String value) {
        ttid = value;
    }

    /**
     * 200 when ready; 301 without an application.
     */
    public static int init(Application app, String key) {
        // A null app leaves the earlier application and key in place.
        if (app == null) {
            return 301;
        }
        application = app;
        appKey = key;
        return 200;
    }

    public static void setSupportJumpFailedOpenTaobao(boolean support) {
        jumpFailedOpenTaobao = support;
    }

    public static boolean isSupportJumpFailedOpenTaobao() {
        return jumpFailedOpenTaobao;
    }

    public static String getTTID() {
        return ttid;
    }

    public static String getAppKey() {
        return appKey;
    }
}
