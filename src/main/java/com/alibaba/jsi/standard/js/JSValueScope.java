/*
 * Ties a JSValue to a release point. getValue and checkReadonly forward to the held value's
 * package hooks, and release untracks the scope and releases the held value. Only scopes created
 * with managed set are registered with ValueTracker: JSValue.borrow makes unmanaged ones and
 * acquire makes managed ones.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ValueTracker;

/**
 * JS 值引用
 *
 * 对 JSValue 的一层映射，目的是控制其生命周期。
 */
public class JSValueScope implements Releasable {
    /**
     * 运行期环境，管理值的内部引用
     */
    private JsContext runtime;
    /**
     * 持有的值
     */
    private JSValue value;
    /**
     * 建立引用
     *
     * managed 为真时在运行期中登记该引用
     */
    JSValueScope(JsContext runtime, JSValue value, boolean managed) {
        this.runtime = runtime;
        this.value = value;
        if (managed) {
            ValueTracker.track(runtime, this);
        }
    }
    /**
     * 获取 JS 对象
     */
    public JSValue getValue(JsContext runtime) {
        if (this.value != null) {
            // resolveSelf returns the value itself by default, or the bridge-unwrapped value for
            // JSStringValue.
            return this.value.resolveSelf(runtime);
        }
        return null;
    }
    /**
     * 引用对象是否是只读的
     */
    public boolean checkReadonly(JsContext runtime) {
        if (this.value != null) {
            return this.value.isReadonly(runtime);
        }
        else {
            // Without a value, the reference is treated as read-only.
            return true;
        }
    }
    /**
     * 释放 JS 对象
     */
    @Override
    public void release() {
        ValueTracker.untrack(runtime, this);
        if (this.value != null) {
            // The held value is released even for an unmanaged scope, so a scope from the base
            // borrow releases the original value.
            this.value.release();
        }
    }
}
