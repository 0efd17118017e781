/*
 * Receives the URL built for a route, or an int code and message if building fails.
 */
package com.alibaba.alibcprotocol.callback;

public interface RouteRequestCallback {

    void onBuildComplete(String url);

    void onBuildFail(int code, String msg);

}
