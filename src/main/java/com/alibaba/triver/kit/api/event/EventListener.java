/*
 * Receiver of events; a null thread mode makes TriverEventCenter always deliver to it on the
 * background thread.
 */
package com.alibaba.triver.kit.api.event;

public interface EventListener {
    public ThreadMode getThreadMode();
    public boolean onEvent(Event event);
}
