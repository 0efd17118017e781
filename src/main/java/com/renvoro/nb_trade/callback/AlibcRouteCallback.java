/*
 * Listener that receives a route's outcome as an error code and a message.
 */
package com.renvoro.nb_trade.callback;

public interface AlibcRouteCallback {
    void onRouteComplete(int errorCode, String errorMsg);
}
