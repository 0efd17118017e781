/*
 * Keeps a global set of listeners that receive named events with a payload. Because it is a set,
 * registering the same listener twice keeps one copy.
 */
package com.alibaba.alibctriver.extensions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventCenter {

    private static final String LOG_TAG = EventCenter.class.getSimpleName();

    /**
     * The copy-on-write set lets other threads iterate it while registrations are happening.
     */
    public static Set<EventCenter.NotifyListener> listenerSet = new CopyOnWriteArraySet<>();

    public static synchronized void registerEventListener(NotifyListener listener) {
        EventCenter.listenerSet.add(listener);
    }

    public interface NotifyListener {
        void onNotify(String event, Object data);
    }

}
