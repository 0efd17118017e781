/*
 * Public entry point of the service framework. initSDK loads the plugin classes named in a fixed
 * list through the application class loader, adds instances of them to PluginRegistry, and then
 * installs a DefaultInvoker in InvocationManager. getService hands out interface proxies from
 * ServiceManager, and their calls run through that invoker. initSDK has to run before any proxy
 * method is called, because ProxyInvocationHandler throws IllegalStateException while no invoker
 * is set.
 */
package com.taobao.alimama.bc.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.taobao.alimama.bc.api.registry.Plugin;
import com.taobao.alimama.bc.api.registry.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

public class AdSDK {

    /**
     * Repeated calls with one interface return the same cached proxy; a class that is not an
     * interface gets IllegalArgumentException.
     */
    public static <T> T getService(Class<T> clazz) {
        return ServiceManager.Holder.INSTANCE.getService(clazz);
    }

    public static void initSDK(Context ctx) {
        ServiceManager serviceManager = ServiceManager.Holder.INSTANCE;
        PluginRegistry pluginRegistry = PluginRegistry.Holder.instance();
        Context appContext = ctx.getApplicationContext();
        Log.i(ServiceManager.TAG, "init plugin loader...");
        long start = SystemClock.elapsedRealtime();
        List<String> pluginClassNames = new ArrayList<>(1);
        pluginClassNames.add("com.taobao.alimama.bc.common.plugin.Plugin");
        if (pluginClassNames.size() != 0) {
            List<Class> pluginClasses = new ArrayList<>(5);
            for (String className : pluginClassNames) {
                try {
                    Class<Plugin> pluginType = Plugin.class;
                    Class clazz = appContext.getClassLoader().loadClass(className);
                    // Classes that load but do not implement Plugin are skipped silently; load
                    // failures only print a stack trace.
                    if (pluginType.isAssignableFrom(clazz)) {
                        pluginClasses.add(clazz);
                        Log.i(ServiceManager.TAG, "find plugin [" + className + "]");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            for (Class clazz : pluginClasses) {
                try {
                    // newInstance needs an accessible no-argument constructor; a plugin that fails
                    // is logged and the rest still load.
                    pluginRegistry.plugins.add((Plugin) clazz.newInstance());
                } catch (Throwable e) {
                    Log.e(ServiceManager.TAG, "unable to load plugin " + clazz.getName(), e);
                }
            }
            Log.i(ServiceManager.TAG,
                    "plugin loader init done, total find plugin count=" + pluginRegistry.plugins.size() + ", cost="
                    + (SystemClock.elapsedRealtime() - start));
        }
        InvocationManager invocationManager = InvocationManager.Holder.INSTANCE;
        long invocationStart = SystemClock.elapsedRealtime();
        Log.i(ServiceManager.TAG, "init invocation manager...");
        invocationManager.invoker = new DefaultInvoker();
        Log.i(ServiceManager.TAG,
                "invocation manager load done, cost=" + (SystemClock.elapsedRealtime() - invocationStart));
    }

}
