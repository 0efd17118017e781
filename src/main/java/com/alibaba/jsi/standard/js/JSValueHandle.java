/*
 * Holds a persistent reference number obtained from JSValue.getRef and keeps it registered with
 * ValueTracker while it is non-zero. toValue turns it back into a JSValue through a bridge
 * command. Release sends the number to the bridge, zeroes it and unregisters it, so a second
 * release does nothing.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ValueTracker;

/**
 * JS 值持久控制柄
 */
public class JSValueHandle implements Releasable {
    /**
     * 原生对象句柄
     */
    long handle;
    /**
     * 包装原生句柄
     */
    JSValueHandle(Long value) {
        // Unboxing a null Long would throw NullPointerException; getRef only passes a non-null
        // Long.
        this.handle = value;
        if (handle != 0) {
            ValueTracker.trackHandle(this);
        }
    }
    /**
     * 释放值
     */
    @Override
    public void release() {
        long h = handle;
        if (h != 0) {
            Bridge.cmd(null, 752, h);
            handle = 0;
            ValueTracker.untrackHandle(this);
        }
    }
    /**
     * 转化为 JS 值对象
     */
    public JSValue toValue(JsContext runtime) {
        // There is no zero check, so after release the bridge receives 0. Any reply that is not a
        // JSValue gives null.
        Object ret = Bridge.cmd(runtime, 751, this.handle);
        if (ret != null && ret instanceof JSValue) {
            return (JSValue)ret;
        }
        return null;
    }
}
