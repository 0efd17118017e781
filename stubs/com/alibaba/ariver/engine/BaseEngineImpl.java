// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the engine base: an id, the node it serves and its router of renders and workers.
package com.alibaba.ariver.engine;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineRouter;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.Worker;
import android.app.Activity;

import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;

/**
 * Init answers success; for an app whose main package holds "index.worker.js" it first has the
 * engine make the app's worker (createWorker) and registers it under the script's url.
 */
public abstract class BaseEngineImpl implements RVEngine {
    private final String mEngineId;
    private final Node mNode;
    private final EngineRouter mEngineRouter = new EngineRouter();
    private InitParams mInitParams;
    private volatile boolean mInited;
    private volatile boolean mDestroyed;

    public BaseEngineImpl(String engineId, Node node) {
        mEngineId = engineId;
        mNode = node;
    }

    public String getEngineId() {
        return mEngineId;
    }

    public Node getNode() {
        return mNode;
    }

    public InitParams getInitParams() {
        return mInitParams;
    }

    @Override
    public void init(InitParams initParams, EngineInitCallback callback) {
        mInitParams = initParams;
        setupWorker();
        mInited = true;
        if (callback != null) {
            callback.initResult(true, null);
        }
    }

    public boolean isInited() {
        return mInited;
    }

    @Override
    public EngineRouter getEngineRouter() {
        return mEngineRouter;
    }

    @Override
    public Render getTopRender() {
        return mEngineRouter.getTopRender();
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mEngineRouter.destroy();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public NativeBridge getBridge() {
        return NativeBridge.getInstance();
    }

    /** The base makes no render. */
    @Override
    public Render createRender(Activity activity, Node node, CreateParams createParams) {
        return null;
    }

    /** The base makes no worker. */
    @Override
    public Worker createWorker(Node node, String workerUrl) {
        return null;
    }

    private void setupWorker() {
        App app = mNode instanceof App ? (App) mNode : null;
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        ResourceContext resourceContext = app != null ? ResourceContextManager.getInstance().get(app.getAppId()) : null;
        if (appModel == null || appModel.getAppInfoModel() == null || resourceContext == null || resourceContext.getMainPackage() == null) {
            return;
        }
        String workerUrl = appModel.getAppInfoModel().getVhost() + "/index.worker.js";
        if (resourceContext.getMainPackage().get(new ResourceQuery(workerUrl)) != null) {
            mEngineRouter.registerWorker(workerUrl, createWorker(app, workerUrl));
        }
    }
}
