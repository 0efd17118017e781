/*
 * Keeps one process-wide map from module name to callback listener. Registering is first-wins: a
 * null listener or empty module is dropped, and a module already present keeps its listener until
 * unregistered.
 */
package com.alibaba.alibcprotocol.base;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Type AlibcEventManager
 * @Desc 事件监听链，用于统一回调
 */
public class AlibcEventManager {
    private static Map<String, ICommonListener> listenerMap = new ConcurrentHashMap<>();

    /**
     * 注册统一事件回调
     */
    public static synchronized void registerListener(String module, ICommonListener listener) {
        if (null == listener || TextUtils.isEmpty(module)) {
            return ;
        }

        // The check and the put are atomic only because both methods synchronize; replacing a
        // listener needs unRegisterListener first.
        if (null != listenerMap.get(module)) {
            return ;
        }

        listenerMap.put(module, listener);
    }

    /**
     * 取消注册统一事件回调
     */
    public static synchronized void unRegisterListener(String module) {
        if (TextUtils.isEmpty(module)) {
            return ;
        }

        listenerMap.remove(module);
    }

    /**
     * 获取所有事件回调
     */
    public static Map<String, ICommonListener> getListenerMap() {
        // Returns the live map itself, so edits made through it skip the checks above.
        return listenerMap;
    }
}
