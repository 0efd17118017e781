package com.alibaba.triver.triver_worker.v8worker;

import com.alibaba.ariver.legacy.v8worker.V8Proxy;
import com.alibaba.triver.triver_worker.v8worker.jsi.TriverJSIDelegate;
import com.alipay.mobile.jsengine.Delegate;

/**
 * Gives the legacy V8 worker's JS engine its delegate; one delegate serves every call.
 */
public class TriverV8Proxy implements V8Proxy {

    private Delegate delegate;

    /**
     * Synchronized so that concurrent first calls still create a single delegate.
     */
    @Override
    public synchronized Delegate generateDelegate() {
        // Created lazily on the first call and then handed out unchanged.
        if (delegate == null) {
            delegate = new TriverJSIDelegate();
        }
        return delegate;
    }
}
