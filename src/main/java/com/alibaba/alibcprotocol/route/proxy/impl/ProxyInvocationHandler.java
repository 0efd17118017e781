/*
 * Forwards each call on a dynamic proxy from AlibcProxy either to the loaded implementation or to
 * a no-op path. With a target and class name, checkSupport reports the class to AlibcSdkManager
 * and the call runs reflectively on the target; without them, the result is the zero value for
 * primitive return types and null otherwise.
 */
package com.alibaba.alibcprotocol.route.proxy.impl;

import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 创建代理的InvocationHandler.
 *
 */
public class ProxyInvocationHandler extends BaseProxyHandler implements InvocationHandler {
    private static final String TAG = "a";

    private Object target;

    private String className;

    public ProxyInvocationHandler() {
    }

    public ProxyInvocationHandler(Object target, String className) {
        this.target = target;
        this.className = className;
    }

    /**
     * Final so subclasses cannot change the check; returns null when either field is missing and
     * true otherwise.
     */
    @Override
    public final Object checkSupport(Object proxy, Method method, Object[] args) {

        if (className == null || target == null) {
            AlibcLogger.e(TAG, "[class name is null]not found instance of annotation");
            return super.checkSupport(proxy, method, args);
        }
        AlibcSdkManager.getInstance().supportComp(className);
        return true;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        Object result = null;

        Object support = checkSupport(proxy, method, args);
        if (support != null) {
            if ((boolean) support) {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException,
                // which the proxy rethrows as UndeclaredThrowableException since these interface
                // methods declare no checked exceptions.
                result = method.invoke(target, args);
            } else {
                AlibcLogger.e(TAG, "[component is not supported] className = " + className);
            }
        } else {
            result = super.invoke(proxy, method, args);
            // Needed because a proxy returning null for a primitive return type throws
            // NullPointerException; e.g. isLogin() on the fallback yields false and hashCode()
            // yields 0.
            if (result == null) {
                result = defaultValue(method.getReturnType());
            }
        }

        return result;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
