package com.taobao.alimama.bc.api;

/**
 * Holds the invoker that serves proxied service calls; null until the SDK is initialised.
 */
public final class InvocationManager {

    interface Invoker {
        Object invoke(Transaction transaction) throws Throwable;
    }

    /**
     * Volatile so an invoker set during init is seen on every calling thread.
     */
    volatile Invoker invoker;

    static final class Holder {
        static final InvocationManager INSTANCE = new InvocationManager();
    }
}
