/*
 * Runs a request through a list of handlers. dispatch resets an iterator over the list and runs
 * the chain itself through execute3. Each handler that declines calls back into next, which
 * advances that same iterator to the following handler, and when none remain the route callback
 * gets code 3000. The iterator is an instance field of the single chain, so its position is shared
 * by every route in progress.
 */
package com.renvoro.nb_trade.distribute;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.renvoro.nb_trade.callback.AlibcRouteCallback;

import java.util.Iterator;

public class HandlerChain extends BaseHandler {

    private static final String TAG3 = "c";
    /**
     * Holds the two handlers added in the constructor; iteration order comes from PriorityList.
     */
    private PriorityList<BaseHandler> handlerList = new PriorityList<>();
    Iterator<BaseHandler> iterator;

    protected HandlerChain() {
        handlerList.insertByPriority(new NativeHandler());  // 1: native
        handlerList.insertByPriority(new AppInnerHandler());  // 2: 应用内跳转
    }

    @Override
    protected final boolean shouldHandle(RouteRequest routeRequest, AlibcTradeContext context) {
        // With an empty list the chain declines, so execute3 goes to next and then to handle,
        // which completes with 3000.
        return !handlerList.isEmpty();
    }

    @Override
    protected final void handle(RouteRequest routeRequest, AlibcTradeContext context, HandlerCallback callback, AlibcComponentReRenderCallback reRenderCallback) {
        if (iterator.hasNext()) {
            iterator.next().execute3(routeRequest, context, callback, reRenderCallback);
        } else {
            // Reached when every handler so far has declined.
            callback.onComplete(3000, "");
        }
    }

    public final void dispatch(RouteRequest routeRequest, AlibcTradeContext context, AlibcRouteCallback routeCallback, AlibcComponentReRenderCallback reRenderCallback) {
        // The iterator must be reset before execute3, since handle reads it.
        this.iterator = handlerList.iterator();
        this.execute3(routeRequest, context, new HandlerCallbackImpl(routeCallback), reRenderCallback);
    }

    public final class HandlerCallbackImpl implements HandlerCallback {

        private final AlibcRouteCallback callback;

        public HandlerCallbackImpl(AlibcRouteCallback routeCallback) {
            this.callback = routeCallback;
        }

        @Override
        public final void next(RouteRequest routeRequest, AlibcTradeContext context, HandlerCallback callback, AlibcComponentReRenderCallback reRenderCallback) {
            AlibcLogger.i(TAG3, "HandlerCallbackImpl: onNext execute");
            // Calls the outer chain's handle, which advances the shared iterator.
            HandlerChain.this.handle(routeRequest, context, callback, reRenderCallback);
        }

        @Override
        public final void onComplete(int code, String msg) {
            AlibcLogger.i(TAG3, "HandlerCallbackImpl: onComplete execute");
            // Forwards the code and message unchanged to the caller's route callback.
            callback.onRouteComplete(code, msg);
        }
    }

}
