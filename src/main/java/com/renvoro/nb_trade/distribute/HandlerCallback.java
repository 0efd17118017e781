/*
 * Callback carried along the handler chain: next hands a request on to the following handler, and
 * onComplete ends routing with a result code and message.
 */
package com.renvoro.nb_trade.distribute;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;

public interface HandlerCallback {

    void next(RouteRequest routeRequest, AlibcTradeContext context, HandlerCallback callback, AlibcComponentReRenderCallback reRenderCallback);

    void onComplete(int code, String msg);

}
