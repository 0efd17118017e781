/*
 * Maps a non-empty uuid to one CommonListener that other code finds through getListenerMap. Only
 * the first listener registered for a uuid is kept, and later ones are ignored until
 * unRegisterListener removes the entry.
 */
package com.alibaba.alibcprotocol;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.CommonListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommonListenerManager {

    private static final String logTag = CommonListenerManager.class.getSimpleName();

    /**
     * ConcurrentHashMap lets getListenerMap callers read without the class lock, while writes go
     * through the synchronized methods.
     */
    private static Map<String, CommonListener> listenerMap = new ConcurrentHashMap<>();

    /**
     * 注册通用回调，同一uuid只保留首次注册的回调
     * @param uuid
     * @param listener
     */
    public static synchronized void registerListener(String uuid, CommonListener listener) {
        // A null listener, or a null or empty uuid, is ignored. This also keeps nulls out of
        // ConcurrentHashMap, which rejects them.
        if (listener == null || TextUtils.isEmpty(uuid)) {
            return;
        }
        if (listenerMap.get(uuid) != null) {
            return;
        }
        listenerMap.put(uuid, listener);
    }

    /**
     * 反注册通用回调
     * @param uuid
     */
    public static synchronized void unRegisterListener(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        listenerMap.remove(uuid);
    }

    public static Map<String, CommonListener> getListenerMap(){
        return listenerMap;
    }
}
