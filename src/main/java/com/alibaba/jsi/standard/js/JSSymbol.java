/*
 * Wraps a native JS symbol created from a JSText description, and reads the description back as
 * plain text through a bridge command. It reports itself as a native value.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

/**
 * JS 符号（Symbol）
 */
public class JSSymbol extends JSObject {
    /**
     * 创建符号
     * @param runtime
     * @param description
     */
    public JSSymbol(JsContext runtime, JSText description) {
        super(runtime, Bridge.createNative(runtime, 17, new Object[]{description}));
    }
    /**
     * 包内使用
     * @param runtime
     * @param handle
     */
    JSSymbol(JsContext runtime, long handle) {
        super(runtime, handle);
    }
    /**
     * 获取符号描述的字串值
     */
    public String description(JsContext runtime) {
        checkAlive();
        // A released symbol throws in checkAlive first. Any reply that is not a JSText, including
        // null, yields null rather than an exception.
        Object ret = Bridge.cmd(runtime, 302, handle);
        if (ret != null && ret instanceof JSText) {
            return ((JSText)ret).getText();
        }
        return null;
    }
    /**
     * 是原生值
     */
    @Override
    public boolean isNativeValue() {
        return true;
    }
}
