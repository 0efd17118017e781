package com.alibaba.triver.kit.api;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

/**
 * The kit's view of a running mini-app: what the title bar, actions and proxies read from it.
 */
public interface TinyApp {
    String getAppId();

    String getTemplateId();

    String getStartUrl();

    /**
     * Start parameters of the app as a whole; Page keeps its own for each page.
     */
    Bundle getStartParams();

    String getAppName();

    String getAppLogo();

    void backPressed();

    void sendGlobalEvent(String event, JSONObject data);
}
