/*
 * Resolves a proxy interface to an object callers can use whether or not the annotated
 * implementation class is on the classpath. get reads the interface's ProxyImplementation, loads
 * and instantiates that class, and wraps it in a dynamic proxy whose ProxyInvocationHandler
 * forwards calls; if any step fails it builds a handler with no target, so calls return defaults.
 * Either result is cached per interface in a shared map, so later calls reuse it without loading
 * again.
 */
package com.alibaba.alibcprotocol.route.proxy.impl;

import com.alibaba.alibcprotocol.route.proxy.ProxyImplementation;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlibcProxy {
    private static final String TAG = AlibcProxy.class.getSimpleName();

    /**
     * Keyed by interface; holds real and fallback proxies alike, so a failed load is not retried.
     */
    private static final Map<Class, Object> proxies = new ConcurrentHashMap();

    public static <T> T get(Class<T> cla) {
        // A non-interface is only logged here; the proxy creation and caching below then end in
        // IllegalArgumentException.
        if (!cla.isInterface()) {
            AlibcLogger.e(TAG, "proxy class must be an Interface: " + cla.getSimpleName());
        }

        Object target = proxies.get(cla);

        if (target != null) {
            return (T) target;
        }

        ProxyImplementation impl = cla.getAnnotation(ProxyImplementation.class);

        if (impl != null) {
            try {
                Class<?> clazz = Class.forName(impl.className());
                // A class that does not implement the interface falls through to the no-op
                // fallback.
                if (cla.isAssignableFrom(clazz)) {
                    final Object instance = clazz.newInstance();
                    final String className = impl.className();
                    target = Proxy.newProxyInstance(instance.getClass().getClassLoader(),
                            instance.getClass().getInterfaces(),
                            new ProxyInvocationHandler(instance, className));
                    cacheProxy(cla, target);
                    return (T) target;
                }
            } catch (Throwable t) {
                AlibcLogger.e(TAG, "InjectExecute initialize exception: " + t.getMessage());
            }
        }

        // 找不到可用的实现类时，返回一个调用无效果的代理
        target = Proxy.newProxyInstance(cla.getClassLoader(), new Class[]{cla}, new ProxyInvocationHandler());

        cacheProxy(cla, target);
        return (T) target;
    }


    private static <T> void cacheProxy(Class<? super T> cla, Object proxy) {
        if (cla == null)
            return;

        if (proxy == null) {
            proxies.remove(cla);
            return;
        }

        if (!cla.isInterface()) {
            throw new IllegalArgumentException("set proxy class must an Interface: " + cla);
        }

        synchronized (proxies) {
            proxies.put(cla, proxy);
        }
    }

}
