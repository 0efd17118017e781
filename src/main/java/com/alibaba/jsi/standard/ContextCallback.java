package com.alibaba.jsi.standard;

/**
 * Extension point: subclass and override onContext to react to a context; the base class has no
 * behavior.
 */
public class ContextCallback {

    /**
     * Callback hook for a context, does nothing by default.
     *
     * @param context the context
     */
    public void onContext(JsContext context) {
    }
}
