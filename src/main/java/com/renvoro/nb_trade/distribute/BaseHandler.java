/*
 * Base of the handler chain. execute3 is the template every handler is run through: it calls
 * handle when shouldHandle accepts, and otherwise passes the request on through callback.next.
 * buildUrl is the shared URL-assembly helper used by AppInnerHandler.
 */
package com.renvoro.nb_trade.distribute;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseHandler {

    private static final String TAG = "b";

    /**
     * A declined request is not dropped. The request and both callbacks go to callback.next, which
     * decides what runs next.
     */
    protected final void execute3(RouteRequest routeRequest, AlibcTradeContext context, HandlerCallback callback, AlibcComponentReRenderCallback reRenderCallback) {
        if (shouldHandle(routeRequest, context)) {
            handle(routeRequest, context, callback, reRenderCallback);
        } else {
            callback.next(routeRequest, context, callback, reRenderCallback);
        }
    }

    protected abstract boolean shouldHandle(RouteRequest routeRequest, AlibcTradeContext context);

    protected abstract void handle(RouteRequest routeRequest, AlibcTradeContext context, HandlerCallback callback, AlibcComponentReRenderCallback reRenderCallback);

    /**
     * Miniapp URLs are reassembled from the parameter map plus a shop entry holding bizType. Other
     * URLs only go through shop URL handling, and the map is ignored. Exceptions propagate to the
     * caller.
     */
    protected static String buildUrl(boolean isMiniApp, String url, String bizType, Map<String, String> map)
            throws Exception {
        if (isMiniApp) {
            Map<String, Object> tempShop = new HashMap<>();
            tempShop.put("shop", bizType);
            return AlibcProtocolUtils.reAssembleUrl(url, map, true, tempShop);
        } else {
            return AlibcProtocolUtils.handleShopUrl(url, bizType);
        }
    }

}
