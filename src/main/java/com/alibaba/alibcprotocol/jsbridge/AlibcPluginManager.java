package com.alibaba.alibcprotocol.jsbridge;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.jsbridge.callback.AlibcJsCallback;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JS API plugins of the web container, by name (the given name, else the plugin's own tag),
 * and the dispatch of a JS call to one of them.
 */
public class AlibcPluginManager {

    /**
     * Classes, not instances, so each lookup gets a fresh plugin. Registering the same key again
     * replaces the earlier class.
     */
    private static final Map<String, Class<? extends AlibcApiPlugin>> plugins = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, String className, AlibcPluginCallback callback) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!AlibcApiPlugin.class.isAssignableFrom(clazz)) {
                callback.onRegisterFail(2, className + " is not a plugin");
                return;
            }
            Class<? extends AlibcApiPlugin> pluginClass = clazz.asSubclass(AlibcApiPlugin.class);
            // With no name, the class is built once just to read its tag, so it needs a no-arg
            // constructor.
            String key = TextUtils.isEmpty(name) ? pluginClass.getDeclaredConstructor().newInstance().getPluginTag() : name;
            plugins.put(key, pluginClass);
            callback.onRegisterSuccess();
        } catch (Throwable e) {
            // Any throwable, including a failing constructor, is reported as code 1.
            callback.onRegisterFail(1, className + " not found");
        }
    }

    /** A new instance of the named plugin, or null when none is registered. */
    public static AlibcApiPlugin createPlugin(String name) {
        Class<? extends AlibcApiPlugin> pluginClass = name == null ? null : plugins.get(name);
        try {
            return pluginClass == null ? null : pluginClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the action; false when the plugin is unknown or does not take the action. */
    public static boolean execute(AlibcApiPlugin plugin, String action, String params, AlibcJsCallback callback) {
        return plugin != null && plugin.execute(action, params, callback);
    }
}
