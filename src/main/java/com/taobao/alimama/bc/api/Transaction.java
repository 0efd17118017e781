/*
 * Describes one proxied call: a sequence id from a shared counter, plus a Call that holds the
 * Method, its arguments and a key of the form SimpleInterfaceName/method_ParamTypes.
 * ProxyInvocationHandler creates one per invocation and hands it to the invoker.
 */
package com.taobao.alimama.bc.api;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public final class Transaction {

    private int id;

    transient Call call;

    Transaction() {
        call = new Call();
        // Ids start at 1 and rise by one for each Transaction across all threads, wrapping to
        // negative after Integer.MAX_VALUE.
        id = IdGenerator.next();
    }

    private Transaction setKey(String key) {
        call.key = key;
        return this;
    }

    private Transaction setArgs(Object[] args) {
        call.args = args;
        return this;
    }

    /**
     * Joins the simple names of the parameter types with underscores, so put(String, int[])
     * becomes put_String_int[]; a method with no arguments gives just its name.
     */
    static String buildMethodKey(Method method) {
        StringBuilder sb = new StringBuilder(method.getName());
        Class[] types = method.getParameterTypes();
        for (Class type : types) {
            sb.append("_")
                    .append(type.getSimpleName());
        }
        return sb.toString();
    }

    private Transaction setMethod(Method method) {
        call.method = method;
        call.key = getClassName() + "/" + getMethodKey();
        return this;
    }

    private Method getMethod() {
        return call.method;
    }

    private String getKey() {
        return call.key;
    }

    private Object[] getArgs() {
        return call.args;
    }

    private int getId() {
        return id;
    }

    /**
     * Needs call.method to be set first, otherwise it throws NullPointerException.
     */
    final String getClassName() {
        return call.method.getDeclaringClass().getSimpleName();
    }

    final String getMethodKey() {
        return buildMethodKey(call.method);
    }


    @Override
    public final String toString() {
        // Call.toString begins with a space, so the output reads like Transaction: [id: 3,
        // method: IFoo/get].
        return "Transaction: [id: " + id + ", " + call + "]";
    }

    @SuppressWarnings({"static-method", "unused"})
    final static class Call {
        Method method;
        String key;
        Object[] args;

        Call() {
        }

        @Override
        public final String toString() {
            return " method: " + key;
        }
    }

    private static final class IdGenerator {
        private static AtomicInteger counter = new AtomicInteger(0);

        public static int next() {
            return counter.incrementAndGet();
        }

        @SuppressWarnings("unused")
        private IdGenerator() {
        }
    }
}
