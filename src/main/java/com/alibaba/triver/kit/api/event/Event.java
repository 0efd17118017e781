/*
 * Contract for events: a type string that keys listener lookup, plus a payload and a requested
 * delivery thread.
 */
package com.alibaba.triver.kit.api.event;

public interface Event {
    public String getType();
    public ThreadMode getThreadMode();
    public Object getParam();
}
