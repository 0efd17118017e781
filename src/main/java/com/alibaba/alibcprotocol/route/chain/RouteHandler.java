package com.alibaba.alibcprotocol.route.chain;

import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;

/**
 * One step of the route chain. The implementations here change the request they receive, forward
 * it to the next step, and return it.
 */
public interface RouteHandler {

    /**
     * 设置下一个代理
     * @param next 下一个代理
     */
    void setNext(RouteHandler next);

    /**
     * 路由处理
     *
     * @param routeRequest 路由请求
     * @param bizParams 业务参数
     * @param requestCallback 代理的状态
     * @return 路由结果
     */
    RouteRequest handle(RouteRequest routeRequest, AlibcBizParams bizParams, RouteRequestCallback requestCallback);
}
