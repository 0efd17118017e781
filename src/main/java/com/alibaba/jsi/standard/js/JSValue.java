/*
 * Base wrapper around a native value handle. A non-zero handle is registered with ValueTracker at
 * construction and unregistered on release; after that the handle is zero and checkAlive throws.
 * Copying, string conversion, equality, scoping and persistent references each send the handle and
 * a fixed command code to Bridge.cmd, and accept only the expected reply type, returning null or
 * false otherwise. The type predicates all answer false here and are overridden by subclasses,
 * while resolveSelf and isReadonly are package hooks that JSValueScope calls.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;
import com.alibaba.jsi.standard.ValueTracker;

/**
 * JS 值对象
 * 由原生句柄支撑，具有类型判断的辅助接口。
 */
public class JSValue implements Releasable {
    /**
     * JS 值类别标记
     */
    public static final int KIND_UNKNOWN = 0;
    public static final int KIND_NUMBER = 1;
    public static final int KIND_STRING = 2;
    public static final int KIND_OBJECT = 4;
    /**
     * 生命周期状态
     */
    public static final int STATE_LIVE = 0;
    public static final int STATE_DELETED = 1;
    /**
     * 是否已被释放
     */
    private boolean deleted = false;
    /**
     * JS 运行期环境：用于内部关联
     */
    JsContext runtime;
    /**
     * 原生对象句柄：用于内部交互
     */
    long handle;
    /**
     * 内部使用，创建不带句柄的值
     */
    JSValue(JsContext runtime) {
        this.runtime = null;
        this.handle = 0;
    }
    /**
     * 包内使用
     * 句柄非 0 时在运行期中登记
     */
    JSValue(JsContext runtime, long handle) {
        this.runtime = runtime;
        this.handle = handle;
        // Only values with a real native handle are tracked. Handle-less values, such as those
        // built by the one-argument constructor, are not.
        if (handle != 0) {
            ValueTracker.track(runtime, this);
        }
    }
    /**
     * 释放值
     */
    @Override
    public void release() {
        // The native delete, zeroing and untracking happen only once, because a second call finds
        // the handle zero or deleted already set.
        long h = handle;
        if (h != 0 && !deleted) {
            Bridge.nativeDelete(h, 1);
            handle = 0;
            ValueTracker.untrack(this.runtime, this);
            runtime = null;
        }
        // deleted is set even when the handle was already zero, so releasing a handle-less value
        // still makes later checkAlive calls throw.
        deleted = true;
    }
    /**
     * 检查是否活着
     */
    final void checkAlive() {
        if (deleted) {
            throw new RuntimeException("JSValue has been deleted: " + this);
        }
    }
    /**
     * 复制一个字串值副本
     *
     * @return String or null
     */
    public String stringValue(JsContext runtime) {
        long h = handle;
        if (h != 0) {
            // There is no checkAlive here. After release the handle is zero, so the method returns
            // null instead of throwing.
            Object ret = Bridge.cmd(runtime, 50, h);
            if (ret instanceof String) {
                return (String)ret;
            }
        }
        return null;
    }
    /**
     * 复制一个 JS 值
     *
     * @return JSValue or null
     */
    public JSValue copy(JsContext runtime) {
        long h = handle;
        if (h != 0) {
            // Returns whatever JSValue the bridge builds. Any other reply, or a zero handle, gives
            // null.
            Object ret = Bridge.cmd(runtime, 51, h);
            if (ret instanceof JSValue) {
                return (JSValue)ret;
            }
        }
        return null;
    }
    /**
     * 使用自身关联的运行期获取持久控制柄
     */
    @Deprecated
    public JSValueHandle toHandle() {
        // The stored runtime is null after release, but in that case checkAlive inside getRef
        // throws first.
        return getRef(runtime);
    }
    /**
     * 获取持久控制柄
     */
    public JSValueHandle getRef(JsContext runtime) {
        checkAlive();
        // A Long reply is wrapped in a JSValueHandle, which registers itself when non-zero;
        // anything else gives null.
        Object ret = Bridge.cmd(runtime, 750, this.handle);
        if (ret != null && ret instanceof Long) {
            return new JSValueHandle((Long)ret);
        }
        return null;
    }
    /**
     * 两个值是否严格相等
     *
     * @param rhs
     * @return true or false
     */
    public boolean strictEquals(JSValue rhs) {
        long lhs = this.handle;
        if (lhs != 0) {
            long h = rhs.handle;
            if (h != 0) {
                // The bridge decides equality with a null runtime, and any non-null reply means
                // equal. If either side has a zero handle the result is false. A null rhs throws
                // NullPointerException only when this handle is non-zero.
                if (Bridge.cmd(null, 52, lhs, h) != null) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 借用一个值
     * 返回的引用不在运行期中登记
     */
    public JSValueScope borrow(JsContext runtime) {
        // The scope is unmanaged and holds this very object, so releasing the scope releases this
        // value too.
        return new JSValueScope(runtime, this, false);
    }
    /**
     * 持有一个值
     * 返回的引用在运行期中登记
     *
     * @return JSValueScope or null
     */
    final JSValueScope acquire(JsContext runtime) {
        checkAlive();
        long h = handle;
        if (h != 0) {
            // The bridge's reply becomes the scope's value and the scope is registered. Releasing
            // the scope therefore frees that reply, not this value.
            Object ret = Bridge.cmd(runtime, 53, h);
            if (ret != null && ret instanceof JSValue) {
                return new JSValueScope(runtime, (JSValue)ret, true);
            }
        }
        return null;
    }
    /**
     * 展开一个值
     *
     * @return JSValue or null
     */
    final JSValue unwrap(JsContext runtime) {
        checkAlive();
        long h = handle;
        if (h != 0) {
            // Subclasses use this as resolveSelf, so JSValueScope.getValue returns the bridge's
            // unwrapped value or null.
            Object ret = Bridge.cmd(runtime, 54, h);
            if (ret != null && ret instanceof JSValue) {
                return (JSValue)ret;
            }
        }
        return null;
    }
    /**
     * 无句柄时视为 true
     */
    final boolean isDefined(JsContext runtime) {
        checkAlive();
        long h = handle;
        if (h != 0) {
            return Bridge.cmd(runtime, 55, h) != null;
        }
        // With no native handle there is nothing to ask, so the answer is true.
        return true;
    }
    /**
     * 是字串
     */
    public boolean isString() {
        return false;
    }
    /**
     * 是数值
     */
    public boolean isNumber() {
        return false;
    }
    /**
     * 是真假值
     */
    public boolean isBoolean() {
        return false;
    }
    /**
     * 是空值（NULL）
     */
    public boolean isNull() {
        return false;
    }
    /**
     * 是未定义值（Undefined）
     */
    public boolean isUndefined() {
        return false;
    }
    /**
     * 是数组
     */
    public boolean isArray() {
        return false;
    }
    /**
     * 原型对象
     */
    public JSObject getPrototype() {
        return null;
    }
    /**
     * 是一个函数对象
     */
    public boolean isFunction() {
        return false;
    }
    /**
     * 是一个对象
     */
    public boolean isObject() {
        return false;
    }
    /**
     * 是一个符号值
     */
    public boolean isSymbol() {
        return false;
    }
    /**
     * 是一个大整数对象
     */
    public boolean isBigInt() {
        return false;
    }
    /**
     * 是一个 Error 对象
     */
    public boolean isError() {
        return false;
    }
    /**
     * 使用对象，默认直接返回其自身
     *
     * @return JSValue
     */
    JSValue resolveSelf(JsContext runtime) {
        // JSValueScope.getValue calls this hook, and the default hands back the same object.
        return this;
    }
    /**
     * 是一个日期对象
     */
    public boolean isDate() {
        return false;
    }
    /**
     * 是一个正则表达式对象
     */
    public boolean isRegExp() {
        return false;
    }
    /**
     * 该值是否只读
     */
    boolean isReadonly(JsContext runtime) {
        return false;
    }
    /**
     * 是原始类型值
     */
    public boolean isPrimitive() {
        return false;
    }

    // 是原生值
    public boolean isNativeValue() {
        return false;
    }
    // 是字串值
    public boolean isStringValue() {
        return false;
    }
    // 是 Numeric
    public boolean isNumeric() {
        return false;
    }

    // 是 undefined/null 空值
    public boolean isVoid() {
        return false;
    }
}
