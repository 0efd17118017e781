/*
 * Wraps a native JS string value whose handle comes from the bridge, and reads it back as a Java
 * String through a bridge command. Borrowing, resolving and the read-only check are all routed to
 * JSValue's handle-based helpers, so each one goes through the native layer instead of the base
 * defaults.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

/**
 * JS 字串值
 */
public class JSStringValue extends JSCallable {
    /**
     * 创建 JSStringValue
     *
     * @param runtime
     * @param value
     * @param fixed 以 1/0 传给原生层的标记
     */
    public JSStringValue(JsContext runtime, String value, boolean fixed) {
        // The boolean is passed on as 1L or 0L, and the value travels in the object array. The
        // resulting handle is registered by the JSValue constructor when it is non-zero.
        super(runtime, Bridge.createNative(runtime, 5, fixed ? 1L : 0L, 0.0, new Object[]{value}));
    }
    /**
     * 包内使用
     * @param runtime
     * @param handle
     */
    JSStringValue(JsContext runtime, long handle) {
        super(runtime, handle);
    }
    /**
     * 复制一个字串值副本
     */
    public String asString(JsContext runtime) {
        checkAlive();
        if (handle != 0) {
            // checkAlive throws after release. A zero handle, or a reply that is not a String,
            // gives null.
            Object ret = Bridge.cmd(runtime, 80, handle);
            if (ret != null && ret instanceof String) {
                return (String)ret;
            }
        }
        return null;
    }
    /**
     * 是字串值
     */
    @Override
    public boolean isStringValue() {
        return true;
    }
    /**
     * 借出时持有一个复制品
     */
    @Override
    public JSValueScope borrow(JsContext runtime) {
        // The base borrow wraps this very value in an unmanaged scope. This override instead
        // returns a managed scope over the value the bridge hands back, or null when the handle is
        // zero or the reply is not a JSValue.
        return acquire(runtime);
    }
    /**
     * 返回展开后的值
     */
    @Override
    final JSValue resolveSelf(JsContext runtime) {
        return unwrap(runtime);
    }
    /**
     * 只读性由原生层判定
     */
    @Override
    final boolean isReadonly(JsContext runtime) {
        // A zero handle counts as read-only here, because isDefined returns true without asking
        // the bridge.
        return isDefined(runtime);
    }
}
