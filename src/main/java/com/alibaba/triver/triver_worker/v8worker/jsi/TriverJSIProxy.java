/*
 * Gives the V8 worker runtime a TriverJSIDelegate and a dispatch handler, and answers its other
 * queries with fixed values. The delegate is created once, when first needed, and the webview core
 * path and unzip calls are forwarded to it. The handler is fetched anew on every generateDelegate
 * call, so getDispatchHandler returns null until that call has run.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.v8worker.V8Proxy;
import com.alipay.mobile.jsengine.Delegate;

public class TriverJSIProxy implements V8Proxy {
    Delegate mDelegate;
    private Handler dispatchHandler;

    @Override
    public Delegate generateDelegate() {
        if (mDelegate == null) {
            mDelegate = new TriverJSIDelegate();
        }
        // This runs even when the delegate already exists, so each call replaces the stored
        // handler.
        dispatchHandler = com.alibaba.ariver.a.a();
        return mDelegate;
    }

    @Override
    public String getWebViewCoreSoPath() {
        if (mDelegate == null) {
            generateDelegate();
        }
        return mDelegate.getWebViewCoreSoPath();
    }

    @Override
    public boolean unzipWebViewCoreSo() {
        if (mDelegate == null) {
            generateDelegate();
        }
        mDelegate.unzipWebViewCoreSo();
        // Reports true whatever the delegate's unzip did.
        return true;
    }

    @Override
    public Handler getDispatchHandler(String name) {
        // The name is ignored, and every name gets the same handler.
        return dispatchHandler;
    }

    @Override
    public int getAllowCreatedWorkerMaxCount() {
        return 0;
    }

    @Override
    public String[] getV8PluginNameList(String appId, Bundle startParams) {
        return null;
    }

    @Override
    public int quickVerifyWebViewCoreSo(String path) {
        return 1;
    }

    @Override
    public String getPackageName() {
        return "Alibaba";
    }

    @Override
    public String getSessionId(Render render) {
        return "";
    }

    @Override
    public boolean hasSyncApiPermission(String api) {
        return true;
    }

    @Override
    public boolean removeWebViewCore() {
        return true;
    }

    @Override
    public void addAssociatedThread(String hello) {

    }
}
