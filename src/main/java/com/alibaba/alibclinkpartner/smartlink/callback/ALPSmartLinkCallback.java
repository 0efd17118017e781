package com.alibaba.alibclinkpartner.smartlink.callback;

/**
 * Launch result: whether the app was launched, the target app, the URL opened (the fall-back URL
 * when not launched) and the code (200 launched, 310 app not installed, 311 no page for it).
 */
public interface ALPSmartLinkCallback {
    /**
     * openUrl calls this once, before it returns.
     */
    void getLinkUrl(boolean isSuccess, String targetClient, String url, int code);
}
