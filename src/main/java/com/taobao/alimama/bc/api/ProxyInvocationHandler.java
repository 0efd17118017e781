/*
 * Sends each method call on a framework proxy to the invoker held by InvocationManager. The method
 * and arguments are wrapped in a Transaction keyed by interface and signature. A null result
 * becomes the zero value that a primitive return type needs.
 */
package com.taobao.alimama.bc.api;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Proxy InvocationHandler
 */
public final class ProxyInvocationHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final Transaction transaction = new Transaction();
        transaction.call.args = args;
        transaction.call.method = method;
        // Example: a call to track(String, int) on interface IFoo gets the key
        // IFoo/track_String_int.
        transaction.call.key = transaction.getClassName() + "/" + transaction.getMethodKey();
        final InvocationManager invocationManager = InvocationManager.Holder.INSTANCE;
        if (invocationManager.invoker == null) {
            throw new IllegalStateException("SDK Not initialized!");
        }
        final Object result = invocationManager.invoker.invoke(transaction);
        // A proxy method with a primitive return type that returns null makes Proxy throw
        // NullPointerException, hence the default mapping.
        return DefaultValues.resolveDefault(method.getReturnType(), result);
    }

    private static final class DefaultValues {
        private static final Map<Class, Object> DEFAULTS = new HashMap<Class, Object>(7);

        static {
            DEFAULTS.put(int.class, 0);
            DEFAULTS.put(long.class, (long) 0);
            DEFAULTS.put(boolean.class, false);
            DEFAULTS.put(byte.class, (byte) 0x00);
            DEFAULTS.put(float.class, 0f);
            DEFAULTS.put(double.class, 0d);
            DEFAULTS.put(char.class, (char) 0);
        }

        private static Object resolveDefault(Class type, Object value) {
            // void counts as primitive but has no entry, so null passes through for void methods.
            if (type.isPrimitive() && value == null) {
                return DEFAULTS.containsKey(type) ? DEFAULTS.get(type) : value;
            }
            return value;
        }
    }
}
