// Stand-in for the Weex engine (org.apache.weex): module and component registries and a map storage adapter; no JS engine.
package org.apache.weex;

import android.app.Application;

import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static IWXStorageAdapter sStorageAdapter;

    /** Starts the engine: each start (a new process) begins with empty storage. */
    public static void initialize(Application application) {
        // Only the storage adapter is set, unlike Weex, where no JS engine starts here, and each
        // call drops all stored items.
        sStorageAdapter = new MapStorageAdapter();
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        sComponents.put(type, componentClass);
        return true;
    }

    /**
     * Null before initialize, unlike Weex, which falls back to a default storage.
     */
    public static IWXStorageAdapter getIWXStorageAdapter() {
        return sStorageAdapter;
    }

    static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    /** Answers as Weex storage does: "data" is the value, or "undefined" when the key is missing. */
    private static class MapStorageAdapter implements IWXStorageAdapter {
        private final Map<String, String> mData = new ConcurrentHashMap<>();

        @Override
        public void getItem(String key, OnResultReceivedListener listener) {
            String value = mData.get(key);
            Map<String, Object> result = new HashMap<>();
            result.put("result", value == null ? "failed" : "success");
            result.put("data", value == null ? "undefined" : value);
            if (listener != null) {
                listener.onReceived(result);
            }
        }

        @Override
        public void setItem(String key, String value, OnResultReceivedListener listener) {
            mData.put(key, value);
            Map<String, Object> result = new HashMap<>();
            result.put("result", "success");
            result.put("data", "undefined");
            if (listener != null) {
                listener.onReceived(result);
            }
        }
    }
}
