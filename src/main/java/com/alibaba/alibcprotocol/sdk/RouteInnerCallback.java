/*
 * Callback pair for a route: success with a RouteResult, or failure.
 */
package com.alibaba.alibcprotocol.sdk;

public interface RouteInnerCallback {

    void onRouteSuccess(RouteResult result);

    void onRouteFail();

}
