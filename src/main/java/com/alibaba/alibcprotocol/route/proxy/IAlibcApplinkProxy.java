/*
 * Declares calls into the app-link class named in the annotation; RouteCenter uses openUrl for
 * applink routes and only logs what the AppLinkOpenCallback reports.
 */
package com.alibaba.alibcprotocol.route.proxy;

import android.content.Context;

import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcSDKInitResult;

import java.util.Map;

/**
 * Proxy for com.alibaba.alibcapplink.AlibcApplink
 */
@ProxyImplementation(className = "com.alibaba.alibcapplink.AlibcApplink")
public interface IAlibcApplinkProxy extends IProxy {
    /**
     * Through the fallback proxy this returns null when the class is absent.
     */
    AlibcSDKInitResult init();
    void openUrl(Context context, String url, Map<String, Object> extParams, AppLinkOpenCallback callback);

    void turnOnDebug();

    void turnOffDebug();
}
