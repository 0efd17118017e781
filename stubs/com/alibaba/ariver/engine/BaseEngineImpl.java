// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the engine base: an id, the node it serves and its router of renders and workers.
package com.alibaba.ariver.engine;

import com.alibaba.ariver.engine.api.EngineRouter;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import android.app.Activity;

import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.node.Node;

/** The base has nothing to start: init answers success. */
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
}
