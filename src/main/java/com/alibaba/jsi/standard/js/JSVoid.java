/*
 * Represents JS undefined or null on the Java side with a single flag, so display, copying and
 * strict equality are answered without the bridge. The no-argument constructor gives undefined,
 * and isUndefined and isNull always return opposite answers.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

/**
 * JS 空值对象（undefined/null）
 */
public class JSVoid extends JSPrimitive {
    /**
     * 是 undefined/null
     */
    private boolean isUndefinedFlag;
    /**
     * 创建 undefined
     */
    public JSVoid() {
        this.isUndefinedFlag = true;
    }
    /**
     * 创建 undefined/null
     */
    public JSVoid(boolean undefined) {
        this.isUndefinedFlag = undefined;
    }
    /**
     * 是 undefined
     */
    @Override
    public boolean isUndefined() {
        return isUndefinedFlag;
    }
    /**
     * 是 null
     */
    @Override
    public boolean isNull() {
        return !isUndefinedFlag;
    }
    /**
     * 值的显示
     */
    @Override
    public String stringValue(JsContext runtime) {
        // For example, undefined shows as "Void(undefined)" and null as "Void(null)".
        return String.format("Void(%s)", isUndefinedFlag ? "undefined" : "null");
    }
    /**
     * 复制值
     */
    @Override
    public JSValue copy(JsContext runtime) {
        // The copy is a new Java object with the same flag and involves no native handle.
        return new JSVoid(isUndefinedFlag);
    }
    /**
     * 严格比较
     */
    @Override
    public boolean strictEquals(JSValue value) {
        // Non-void values are never equal. Between two voids, undefined equals only undefined and
        // null equals only null, so new JSVoid() compared with new JSVoid(false) gives false.
        if (!value.isVoid()) return false;
        JSVoid target = (JSVoid)value;
        return this.isUndefinedFlag == target.isUndefinedFlag;
    }
    /**
     * 是空数据类型
     */
    @Override
    public boolean isVoid() {
        return true;
    }
}
