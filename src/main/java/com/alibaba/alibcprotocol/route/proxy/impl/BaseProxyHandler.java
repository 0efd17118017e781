/*
 * Supplies default hooks that both return null; ProxyInvocationHandler treats a null checkSupport
 * as no target and a null invoke as a cue to return a type default.
 */
package com.alibaba.alibcprotocol.route.proxy.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Proxy-ProxyHandler base-class
 */
public abstract class BaseProxyHandler {

    public Object checkSupport(Object proxy, Method method, Object[] args) {
        return null;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        return null;
    }

}
