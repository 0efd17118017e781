/*
 * Mutable result of a route: whether it was handled, whether it completed synchronously, and an
 * optional result object.
 */
package com.alibaba.alibcprotocol.sdk;

public class RouteResult {

    private boolean handled;
    /**
     * Defaults to synchronous; handled starts false and result null.
     */
    private boolean sync = true;
    private Object result = null;


    public boolean isHandled() {
        return handled;
    }

    public Object getResult() {
        return result;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * Sets the value and the handled flag together.
     */
    public void setResult(Object result, boolean handled) {
        this.result = result;
        this.handled = handled;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isSync() {
        return sync;
    }

    @Override
    public String toString() {
        return "RouteResult{" +
                "handled=" + handled +
                ", sync=" + sync +
                ", result=" + result +
                '}';
    }
}
