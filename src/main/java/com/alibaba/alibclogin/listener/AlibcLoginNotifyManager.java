/*
 * Keeps one process-wide, duplicate-free list of login listeners, which LoginBroadcastReceiver
 * notifies. Register and unregister both synchronize on the class.
 */
package com.alibaba.alibclogin.listener;

import java.util.ArrayList;
import java.util.List;

public class AlibcLoginNotifyManager {

    private static final String logTag = AlibcLoginNotifyManager.class.getSimpleName();

    /**
     * getListenerList hands out this live list rather than a copy, so callers should iterate over
     * a copy of it.
     */
    private static List<ILoginListener> listeners = new ArrayList<ILoginListener>();

    /**
     * 注册登录回调通知
     * @param listener
     */
    public static synchronized void registerListener(ILoginListener listener) {
        if (listener == null) {
            return;
        }
        // The contains check is based on equals, so registering the same listener twice still
        // gives one call per event.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 反注册登录回调通知
     * @param listener
     */
    public static synchronized void unRegisterListener(ILoginListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public static List<ILoginListener> getListenerList(){
        return listeners;
    }
}
