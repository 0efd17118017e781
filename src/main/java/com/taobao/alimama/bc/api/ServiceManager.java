/*
 * Holds the process-wide singleton that creates and caches one dynamic proxy per service
 * interface, each backed by its own ProxyInvocationHandler. The proxies keep no state; every call
 * goes to the invoker installed in InvocationManager. That invoker is set up by the plugin loading
 * and invoker setup in AdSDK.initSDK, which init repeats step for step, and it must be in place
 * before a proxy is used.
 */
package com.taobao.alimama.bc.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.taobao.alimama.bc.api.registry.Plugin;
import com.taobao.alimama.bc.api.registry.PluginRegistry;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServiceManager {

    /**
     * Log tag shared with the initialisation messages in AdSDK.
     */
    public static final String TAG = "api_framework";

    /**
     * Maps each interface to its proxy; getService reads and writes it only while holding this
     * map's monitor.
     */
    private final Map<Class<?>, Object> proxies = new HashMap<>();

    private static ServiceManager instance() {
        return ServiceManager.Holder.INSTANCE;
    }

    /**
     * Loads each named class that implements Plugin into PluginRegistry, then installs a
     * DefaultInvoker. A failure for one class is logged and skipped, not thrown.
     */
    private static void init(Context context) {
        PluginRegistry pluginRegistry = PluginRegistry.Holder.instance();
        Context appContext = context.getApplicationContext();
        Log.i(TAG, "init plugin loader...");
        long start = SystemClock.elapsedRealtime();
        List<String> pluginClassNames = new ArrayList<>(1);
        pluginClassNames.add("com.taobao.alimama.bc.common.plugin.Plugin");
        if (pluginClassNames.size() != 0) {
            List<Class> pluginClasses = new ArrayList<>(5);
            for (String className : pluginClassNames) {
                try {
                    Class<Plugin> pluginType = Plugin.class;
                    Class clazz = appContext.getClassLoader().loadClass(className);
                    if (pluginType.isAssignableFrom(clazz)) {
                        pluginClasses.add(clazz);
                        Log.i(TAG, "find plugin [" + className + "]");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            for (Class clazz : pluginClasses) {
                try {
                    pluginRegistry.plugins.add((Plugin) clazz.newInstance());
                } catch (Throwable e) {
                    Log.e(TAG, "unable to load plugin " + clazz.getName(), e);
                }
            }
            Log.i(TAG,
                    "plugin loader init done, total find plugin count=" + pluginRegistry.plugins.size() + ", cost="
                    + (SystemClock.elapsedRealtime() - start));
        }
        InvocationManager invocationManager = InvocationManager.Holder.INSTANCE;
        long invocationStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "init invocation manager...");
        invocationManager.invoker = new DefaultInvoker();
        Log.i(TAG,
                "invocation manager load done, cost=" + (SystemClock.elapsedRealtime() - invocationStart));
    }

    final <T> T getService(Class<T> clazz) {
        // Proxy.newProxyInstance accepts only interfaces, so any other class is rejected here with
        // a clearer message.
        if (!clazz.isInterface()) {
            throw new IllegalArgumentException("only accept interface: " + clazz);
        }

        // Locking the map makes lookup and creation one step, so two threads asking for the same
        // interface receive the same proxy.
        synchronized (proxies) {
            T instance = (T) proxies.get(clazz);
            if (instance == null) {
                // The proxy class is defined in the interface's own class loader, which is certain
                // to see that interface.
                instance = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new ProxyInvocationHandler());
                proxies.put(clazz, instance);
            }
            return instance;
        }
    }


    static final class Holder {
        /**
         * Created when Holder is first used, which the JVM does once and under its
         * class-initialisation lock.
         */
        static final ServiceManager INSTANCE = new ServiceManager();

        @SuppressWarnings("unused")
        private Holder() {
        }
    }

}
