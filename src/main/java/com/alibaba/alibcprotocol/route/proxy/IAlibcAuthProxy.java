/*
 * Declares the init call into the auth class named in the annotation.
 */
package com.alibaba.alibcprotocol.route.proxy;

/**
 * Proxy for com.alibaba.alibcauth.AlibcAuth
 */
@ProxyImplementation(className = "com.alibaba.alibcauth.AlibcAuth")
public interface IAlibcAuthProxy extends IProxy {
    boolean init();
}
