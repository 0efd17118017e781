/*
 * Builds a route request by passing it through a fixed chain of four handlers, each of which fills
 * in or rewrites fields of the same RouteRequest.
 */
package com.alibaba.alibcprotocol.route;

import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.chain.BizPatternNode;
import com.alibaba.alibcprotocol.route.chain.RouteHandler;
import com.alibaba.alibcprotocol.route.chain.RouteNode;
import com.alibaba.alibcprotocol.route.chain.SuiteNode;
import com.alibaba.alibcprotocol.route.chain.UrlTypeNode;

public class RequestFactory {

    private static final String TAG = "RequestFactory";

    /**
     * 通过套件的code构造请求
     * @param routeRequest 路由请求
     * @param bizParams 业务的一些参数
     * @param requestCallback 构造请求的状态回调
     * @return 构造后的请求
     */
    public static RouteRequest buildRequest(final RouteRequest routeRequest, AlibcBizParams bizParams, final RouteRequestCallback requestCallback) {
        // The order matters: SuiteNode resolves rawUrl from the codes, UrlTypeNode sets pageType
        // from that URL, BizPatternNode needs pageType and sets bizType, and RouteNode matches the
        // final rawUrl to fill the action list.
        RouteHandler suiteGenerator = new SuiteNode();
        RouteHandler urlTypeGenerator = new UrlTypeNode();
        RouteHandler bizPatternGenerator = new BizPatternNode();
        RouteHandler routeNodeHandler = new RouteNode();
        suiteGenerator.setNext(urlTypeGenerator);
        urlTypeGenerator.setNext(bizPatternGenerator);
        bizPatternGenerator.setNext(routeNodeHandler);
        // Returns the same object that was passed in, changed by the handlers. If SuiteNode finds
        // no URL, it reports onBuildFail and the later handlers never run.
        return suiteGenerator.handle(routeRequest, bizParams, requestCallback);
    }
}
