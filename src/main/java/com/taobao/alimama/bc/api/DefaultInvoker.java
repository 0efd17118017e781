/*
 * Routes a proxied call to the object that serves its interface. It finds the interface that
 * declares the called method, walks the registry's plugins in order and builds the first service
 * class registered for that interface through its no-argument constructor. The instance is cached
 * per interface, so every later call on that interface reaches the same object. A call that no
 * plugin serves ends in IllegalStateException.
 */
package com.taobao.alimama.bc.api;

import com.taobao.alimama.bc.api.registry.Plugin;
import com.taobao.alimama.bc.api.registry.PluginRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves a call with the service class a plugin registers for the called interface, one shared
 * instance per service class.
 */
final class DefaultInvoker implements InvocationManager.Invoker {

    /**
     * Keyed by the called interface, not by the service class. Only serviceFor touches it, under
     * the object's lock.
     */
    private final Map<Class<?>, Object> instances = new HashMap<>();

    @Override
    public Object invoke(Transaction transaction) throws Throwable {
        // The declaring class is used, so a method inherited from a parent interface is looked up
        // under that parent.
        Class<?> service = transaction.call.method.getDeclaringClass();
        Object target = serviceFor(service);
        if (target == null) {
            throw new IllegalStateException("no service registered for " + service.getName());
        }
        try {
            return transaction.call.method.invoke(target, transaction.call.args);
        } catch (InvocationTargetException e) {
            // Rethrows what the service itself threw, so callers never see reflection's wrapper.
            throw e.getCause();
        }
    }

    /**
     * Synchronized so that two first calls for one interface cannot build two instances. When
     * several plugins register the same interface, the earliest plugin wins.
     */
    private synchronized Object serviceFor(Class<?> service) throws Exception {
        Object instance = instances.get(service);
        if (instance != null) {
            return instance;
        }
        for (Plugin plugin : PluginRegistry.Holder.instance().plugins) {
            Class<? extends ServiceBase> impl = plugin.services().get(service);
            if (impl != null) {
                // Exceptions from the constructor propagate out of invoke.
                instance = impl.getDeclaredConstructor().newInstance();
                instances.put(service, instance);
                return instance;
            }
        }
        return null;
    }
}
