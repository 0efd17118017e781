/*
 * Declares calls into the game class named in the annotation; RouteCenter sends whole third_sdk
 * URLs to its route method.
 */
package com.alibaba.alibcprotocol.route.proxy;

import com.alibaba.alibcprotocol.callback.AlibcGameCallback;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcSDKInitResult;
import com.alibaba.alibcprotocol.sdk.RouteCallback;

import java.util.Map;

/**
 * Proxy for com.randy.alibcgame.AlibcGame
 */
@ProxyImplementation(className = "com.randy.alibcgame.AlibcGame")
public interface IAlibcGameProxy extends IProxy {
    void init(AlibcGameCallback callback);

    /**
     * Yields null when no implementation loads.
     */
    AlibcSDKInitResult init();

    void route(String url, Map<String, Object> extParams, RouteCallback callback);
}
