// Stand-in for the mini-program kernel's gateway JS-API (com.alibaba.ariver.jsapi), not served:
// the request header names carrying the mini-app's identity.
package com.alibaba.ariver.jsapi.mtop;

public final class MtopHeaderKeys {
    /** The mini-app key; the gateway client reads it under this name. */
    public static final String APP_KEY = "x-mini-appkey";
    public static final String MINI_APP_ID = "x-mini-appid";
    public static final String REQUEST_SOURCE_APP_KEY = "x-request-source-appkey";
    public static final String OPEN_BIZ_DATA = "x-open-biz-data";

    private MtopHeaderKeys() {
    }
}
