/*
 * Wraps the default engine's initialization so that a failed base init gets a second chance. On
 * failure it blocks on a latch that the overridden a() of the object passed to g.a().a(...)
 * releases, then reports success only if WVUCWebView.getUCSDKSupport() is true. A successful base
 * init is forwarded with its own message, and any throwable in the fallback path is logged and
 * reported as failure.
 */
package com.alibaba.triver.open.impl;

import android.taobao.windvane.b.b;
import android.taobao.windvane.b.g;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.util.Log;

import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.engine.TriverDefaultEngine;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UcWebViewEngine extends TriverDefaultEngine {
    public UcWebViewEngine(String id, Node node){
        super(id, node);
    }

    @Override
    public void init(InitParams initParams, final EngineInitCallback callback){
        super.init(initParams, new EngineInitCallback(){
            @Override
            public void initResult(boolean success, String message) {
                // Only the failure path waits; a successful result goes straight to the caller's
                // callback.
                if(success){
                    callback.initResult(true, message);
                }else{
                    try{
                        // One count, released from a() below; await blocks whichever thread
                        // delivered the base init result.
                        final CountDownLatch waitLatch = new CountDownLatch(1);
                        g.a().a(new b() {
                            @Override
                            protected void a() {
                                super.a();
                                waitLatch.countDown();
                            }
                        });
                        try {
                            // The bound is six times waitUCInitTime() read as milliseconds, so a
                            // value of 500 caps the wait at 3000 ms. After a timeout or an
                            // interrupt the code still goes on to the SDK check.
                            waitLatch.await(TROrangeController.waitUCInitTime()*6, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            RVLogger.w(Log.getStackTraceString(e));
                        }
                        // The latch outcome is never consulted: this check alone picks the result,
                        // and a release after the timeout changes nothing because the callback has
                        // already been called.
                        if(WVUCWebView.getUCSDKSupport()){
                            callback.initResult(true, "init uc");
                        }else{
                            callback.initResult(false, "init failed 4G timeout");
                        }
                    }catch (Throwable e){
                        callback.initResult(false, "init failed on exception" + e.getLocalizedMessage());
                        RVLogger.w(Log.getStackTraceString(e));
                    }
                }
            }
        });
    }
}
