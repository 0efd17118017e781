/*
 * Sets up the JS engine by creating a V8 delegate through V8Proxy and passing it to
 * JSEngine2.Initialize. When the UC SDK is supported this happens at once on the calling thread.
 * Otherwise the job only registers two callbacks, with g.a() and WVCore.c(), and each queues the
 * same setup on the IDLE executor when invoked. The job always returns null and has no result
 * class.
 */
package com.alibaba.triver.open.preload;

import android.taobao.windvane.b.b;
import android.taobao.windvane.b.g;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.extra.core.a;
import android.taobao.windvane.extra.uc.WVUCWebView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.v8worker.V8Proxy;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alipay.mobile.jsengine.Delegate;
import com.alipay.mobile.jsengine.JSEngine2;

import java.util.Map;

public class WorkerPreloadJob implements IPreloadJob<Object> {
    @Override
    public Object preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        if (!WVUCWebView.getUCSDKSupport()) {
            g.a().a(new b() {
                @Override
                protected void a() {
                    // The superclass version runs first; the engine setup is then queued on the
                    // IDLE executor rather than run inline.
                    super.a();
                    RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                        @Override
                        public void run() {
                            Delegate delegate = RVProxy.get(V8Proxy.class).generateDelegate();
                            // A null delegate skips initialisation with no error.
                            if (delegate != null) {
                                JSEngine2.Initialize(delegate);
                            }
                        }
                    });
                }
            });
            WVCore.c().a(new a() {
                @Override
                public void b() {
                    super.b();
                    RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                        @Override
                        public void run() {
                            if (RVProxy.get(V8Proxy.class).generateDelegate() != null) {
                                JSEngine2.Initialize(RVProxy.get(V8Proxy.class).generateDelegate());
                            }
                        }
                    });
                }
            });
        }
        // Checked again rather than using else, so the support flag is read a second time before
        // the synchronous path.
        if(WVUCWebView.getUCSDKSupport()){
            Delegate delegate = RVProxy.get(V8Proxy.class).generateDelegate();
            if (delegate != null) {
                JSEngine2.Initialize(delegate);
            }
        }
        return null;
    }

    @Override
    public String getJobName() {
        return "worker-preload-open";
    }

    @Override
    public Class<Object> getResultClazz() {
        return null;
    }


}
