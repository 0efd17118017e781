// Stand-in for the mini-program kernel's JS worker (com.alibaba.ariver.v8worker), not served: there
// is no JS engine. The worker holds its app, url (its id until set), plugins, its JS contexts (which
// keep the scripts given them), its API handler g() and script loader a(App, V8Worker). Once made,
// it runs its load steps in order on its handler (the given thread's, else the main looper's): z,
// A appx, B plugins, C the app's worker script (its url, into the main context), D..H after it ran;
// it is then ready.
package com.alibaba.ariver.v8worker;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.jsi.standard.b;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class V8Worker implements Worker {
    private App mApp;
    private final String mUrl;
    private final List<PluginModel> mPlugins;
    private final HandlerThread mHandlerThread;
    private final CountDownLatch mMessageLoopReadyLatch;
    private final b mMainContext = new b("main");
    private final b mPluginContext = new b("plugin");
    private g mApiHandler;
    private d mResourceLoader;
    private String mWorkerId;
    private final Handler mHandler;
    private volatile boolean mRenderReady;
    private volatile boolean mBridgeReady;
    private volatile boolean mWorkerReady;
    private volatile boolean mDestroyed;

    public V8Worker(App app, String url, List<PluginModel> plugins, HandlerThread handlerThread, CountDownLatch messageLoopReadyLatch) {
        mApp = app;
        mUrl = url;
        mWorkerId = url;
        mPlugins = plugins;
        mHandlerThread = handlerThread;
        mMessageLoopReadyLatch = messageLoopReadyLatch;
        mHandler = new Handler(handlerThread != null ? handlerThread.getLooper() : Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                z();
                A();
                B();
                C();
                D();
                E();
                F();
                G();
                H();
                mWorkerReady = true;
            }
        });
    }

    /** The worker's url. */
    public String b() {
        return mUrl;
    }

    public App c() {
        return mApp;
    }

    /** Binds the app (a preloaded worker gets it late). */
    public void c(App app) {
        mApp = app;
    }

    @Override
    public String getWorkerId() {
        return mWorkerId;
    }

    public void setWorkerId(String workerId) {
        mWorkerId = workerId;
    }

    /** The API handler, made by g() on first use. */
    public synchronized g i() {
        if (mApiHandler == null) {
            mApiHandler = g();
        }
        return mApiHandler;
    }

    /** The script loader, made by a(App, V8Worker) on first use. */
    public synchronized d h() {
        if (mResourceLoader == null) {
            mResourceLoader = a(mApp, this);
        }
        return mResourceLoader;
    }

    public g g() {
        return new g(mApp, this);
    }

    public d a(App app, V8Worker worker) {
        return new d(app, worker);
    }

    /** The main JS context. */
    public b m() {
        return mDestroyed ? null : mMainContext;
    }

    /** The plugins' JS context. */
    public b n() {
        return mDestroyed ? null : mPluginContext;
    }

    /** Runs a script (injected text) in a context. */
    public void a(String script, String name, b context) {
        b(script, name, context);
    }

    /** Loads the script at url through the loader and runs it in the context. */
    public void a(String url, b context) {
        b(h().a(url), url, context);
    }

    /** Runs script text named name in the context; an empty script runs nothing. */
    public void b(String script, String name, b context) {
        if (context != null && script != null && !script.isEmpty()) {
            context.a(script, name);
        }
    }

    /** The url of a plugin's worker script; "__plugin__" names one the host has no url for. */
    public String b(String pluginId) {
        return "__plugin__/" + pluginId + "/index.worker.js";
    }

    @Override
    public Handler getWorkerHandler() {
        return mHandler;
    }

    @Override
    public boolean isWorkerReady() {
        return mWorkerReady;
    }

    /** Runs the plugin's worker script in the plugins' context. */
    @Override
    public void loadPlugin(String pluginId) {
        a(b(pluginId), n());
    }

    /** No JS engine: no script reads the startup params. */
    @Override
    public void setStartupParams(Bundle startupParams) {
    }

    public void onAlipayJSBridgeReady() {
        mBridgeReady = true;
    }

    public boolean isBridgeReady() {
        return mBridgeReady;
    }

    public void setRenderReady() {
        mRenderReady = true;
    }

    /** Destroys the worker: its contexts take no more scripts. */
    public void s() {
        mDestroyed = true;
        mMainContext.dispose();
        mPluginContext.dispose();
    }

    protected void z() {
    }

    protected void A() {
    }

    protected void B() {
    }

    protected void C() {
        a(mWorkerId, m());
    }

    protected void D() {
    }

    protected void E() {
    }

    protected void F() {
    }

    protected void G() {
    }

    protected void H() {
    }
}
