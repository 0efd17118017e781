/*
 * Wraps a native object built from a JSStringValue and reads the wrapped string value back through
 * a bridge command. It returns that value only when the reply is a JSStringValue, and it reports
 * itself as numeric.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

/**
 * JS 包装字串值的对象
 */
public class JSWrapper extends JSObject {
    /**
     * 从一个字串值创建包装对象
     * @param runtime
     * @param value
     */
    public JSWrapper(JsContext runtime, JSStringValue value) {
        // The string value is passed to the bridge inside the object array, and JSValue tracks the
        // resulting handle when it is non-zero.
        super(runtime, Bridge.createNative(runtime, 18, new Object[]{value}));
    }
    /**
     * 包内使用
     * @param runtime
     * @param handle
     */
    JSWrapper(JsContext runtime, long handle) {
        super(runtime, handle);
    }
    /**
     * 获取被包装的字串值
     */
    public JSStringValue wrapped(JsContext runtime) {
        checkAlive();
        // A released wrapper throws in checkAlive. A null reply, or a reply of any other type,
        // gives null.
        Object ret = Bridge.cmd(runtime, 303, handle);
        if (ret != null && ret instanceof JSStringValue) {
            return (JSStringValue)ret;
        }
        return null;
    }
    /**
     * 是 Numeric
     */
    @Override
    public boolean isNumeric() {
        return true;
    }
}
