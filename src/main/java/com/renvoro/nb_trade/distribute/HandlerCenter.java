/*
 * Process-wide entry point that owns one HandlerChain and forwards each route call to its
 * dispatch.
 */
package com.renvoro.nb_trade.distribute;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.renvoro.nb_trade.callback.AlibcRouteCallback;

/**
 * @Description 路由调用链入口
 */
public class HandlerCenter {

    private HandlerChain chain;

    private HandlerCenter() {
        if (chain == null) {
            chain = new HandlerChain();
        }
    }

    /**
     * The holder class defers creating the singleton until getInstance is first called, and class
     * initialisation makes that creation run once.
     */
    private static final class InstanceHolder {
        private static HandlerCenter INSTANCE = new HandlerCenter();
    }

    public static HandlerCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Always routes through the singleton's chain, whatever instance it is called on.
     */
    public void route(RouteRequest routeRequest, AlibcTradeContext context, AlibcRouteCallback routeCallback, AlibcComponentReRenderCallback reRenderCallback) {
        getInstance().chain.dispatch(routeRequest, context, routeCallback, reRenderCallback);
    }

}
