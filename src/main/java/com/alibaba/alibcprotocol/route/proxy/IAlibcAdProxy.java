/*
 * Declares the calls the SDK makes into the advertising class named in the annotation, which
 * AlibcProxy.get loads by name; without that class every method here does nothing and getClickId
 * returns null.
 */
package com.alibaba.alibcprotocol.route.proxy;

import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;

import java.util.Map;

/**
 * Proxy for com.alibaba.alibcad.AlibcAdSDK
 */
@ProxyImplementation(className = "com.alibaba.alibcad.AlibcAdSDK")
public interface IAlibcAdProxy extends IProxy {
    void init();

    String getClickId(String url, boolean isHandlePageType);

    void executeConvert(boolean isMiniapp, String bizType, String url, String recoveryId, CpsCommitCallback callback);

    void executeConvert(RouteRequest request, String url, String recoveryId, CpsCommitCallback callback);

    void commitTaokeInfo(String taokeUrl, Map<String, String> commitInfo, CpsCommitCallback callback);

}
