package com.alibaba.alibcprotocol.sdk;

/**
 * 路由回调
 */
public interface RouteCallback {

}
