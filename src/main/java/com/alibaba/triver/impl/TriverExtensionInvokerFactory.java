/*
 * Builds extension invokers as the default factory does, except that an ExtensionCallback is
 * wrapped in CallbackDelegate first. The delegate passes every callback through to the wrapped
 * one. When an extension throws, it also records a launch-monitor event for the current app, so
 * extension exceptions are reported whether or not the caller handles them.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.invoke.DefaultExtensionInvokerFactory;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionCallback;
import com.alibaba.ariver.kernel.api.invoke.ExtensionInvoker;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.util.List;

public class TriverExtensionInvokerFactory extends DefaultExtensionInvokerFactory {

    @Override
    public ExtensionInvoker createAwareExtensionInvoker(Node node,
                                                        ExtensionInvoker.InvokeCallback callback,
                                                        Class<? extends Extension> extension) {
        // Only ExtensionCallback instances are wrapped; plain InvokeCallbacks reach the parent
        // unchanged and produce no monitor event.
        if(callback instanceof ExtensionCallback){
            CallbackDelegate extCallback = new CallbackDelegate();
            extCallback.delegate = (ExtensionCallback)callback;
            return super.createAwareExtensionInvoker(node, extCallback, extension);
        }else{
            return super.createAwareExtensionInvoker(node, callback, extension);
        }
    }

    /**
     * Each forwarding method checks delegate for null, so a CallbackDelegate with no delegate set
     * is a silent no-op apart from the monitor event in onException.
     */
    class CallbackDelegate implements ExtensionCallback {

        public ExtensionCallback delegate;

        public CallbackDelegate() {
        }

        @Override
        public void onStart(List extensionPoints) {
            if (delegate != null) {
                delegate.onStart(extensionPoints);
            }
        }

        @Override
        public void onComplete(Object o) {
            if (delegate != null) {
                delegate.onComplete(o);
            }
        }

        @Override
        public void onException(Extension extension, Throwable e) {
            // The wrapped callback is told first; the monitor event follows even if no delegate is
            // set.
            if (delegate != null) {
                delegate.onException(extension, e);
            }
            // monitor
            App app = AppLifecycleExtension.getCurrentApp();
            // The event is recorded only when a current app exists. It records an "errorPage"
            // stage with a fixed error code, the exception's toString as message, and status 1.
            if (app != null) {
                TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                    .setApp(app)
                    .setStage("errorPage")
                    .setStartParams(app.getStartParams())
                    .setErrorCode("999888")
                    .setErrorMsg(e.toString())
                    .setStatus(1d)
                    .create();
                // The monitor proxy returned by RVProxy is called without a null check, so that
                // proxy must be registered before an extension can throw here.
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
            }
        }

        @Override
        public void onFail(Throwable throwable) {
            if (delegate != null) {
                delegate.onFail(throwable);
            }
        }

        @Override
        public void onInterrupt(Extension extension) {
            if (delegate != null) {
                delegate.onInterrupt(extension);
            }
        }

        @Override
        public void onProgress(Extension extension, Object o) {
            if (delegate != null) {
                delegate.onProgress(extension, o);
            }
        }
    }
}
