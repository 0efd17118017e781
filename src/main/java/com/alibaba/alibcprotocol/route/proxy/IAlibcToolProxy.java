/*
 * Declares calls into the analyzer tool class named in the annotation: an on/off flag, a flow
 * view, app info saved and read per URL, and logcat tracing.
 */
package com.alibaba.alibcprotocol.route.proxy;

import android.content.Context;

import java.util.HashMap;

/**
 * Proxy for com.alibaba.triver_base_tools.BaseTriverAnalyzerTools
 */
@ProxyImplementation(className = "com.alibaba.triver_base_tools.BaseTriverAnalyzerTools")
public interface IAlibcToolProxy extends IProxy {
    void setIsToolOpen(boolean isToolOpen);

    /**
     * Answers false through the fallback proxy when the class is missing.
     */
    boolean isToolOpen();

    void showFlowView(Context context, String type, String bizType);

    void hideFlowView(Context context);

    void saveAppInfo(Context context, HashMap<String, String> commitInfo, String url);

    HashMap<String, String> getAppInfo(Context context, String url);

    void startTraceLogcat(Context context);

    void stopTraceLogcat();
}
