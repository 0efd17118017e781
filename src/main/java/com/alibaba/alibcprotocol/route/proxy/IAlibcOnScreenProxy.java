/*
 * Declares calls into the on-screen analyzer class named in the annotation: writing a log map,
 * showing a floating view inside a given ViewGroup, and saving SDK init info.
 */
package com.alibaba.alibcprotocol.route.proxy;

import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Proxy for com.alibaba.alibclogonscreen.BcAnalyzerTools
 */
@ProxyImplementation(className = "com.alibaba.alibclogonscreen.BcAnalyzerTools")
public interface IAlibcOnScreenProxy extends IProxy {
    void monitorWriteLog(Context context, Map<String, Object> commitInfo);

    void showFloatView(Application application, ViewGroup viewGroup);

    void saveInitSdkInfo(HashMap<String, String> hashMap);
}
