// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the render base: the engine, activity, page and create params of a render.
package com.alibaba.ariver.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.ExitCallback;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.node.Node;

import java.util.concurrent.atomic.AtomicInteger;

/** The render registers itself in its engine's router on creation and leaves it on destroy. */
public abstract class BaseRenderImpl implements Render {
    private static final AtomicInteger sNextRenderId = new AtomicInteger(1);

    private final RVEngine mEngine;
    private final Activity mActivity;
    private final DataNode mPage;
    private final CreateParams mCreateParams;
    private final String mRenderId;
    private String mCurrentUri;
    private volatile boolean mDestroyed;
    private CommonBackPerform mBackPerform;

    public BaseRenderImpl(RVEngine engine, Activity activity, DataNode node, CreateParams createParams) {
        mEngine = engine;
        mActivity = activity;
        mPage = node;
        mCreateParams = createParams;
        mRenderId = String.valueOf(node instanceof Node ? ((Node) node).getNodeId() : sNextRenderId.getAndIncrement());
        if (engine != null && engine.getEngineRouter() != null) {
            engine.getEngineRouter().pushRender(this);
        }
    }

    @Override
    public String getAppId() {
        Bundle startParams = getStartParams();
        return startParams != null ? startParams.getString("_ariver_appid") : null;
    }

    @Override
    public String getRenderId() {
        return mRenderId;
    }

    @Override
    public DataNode getPage() {
        return mPage;
    }

    @Override
    public RVEngine getEngine() {
        return mEngine;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    public CreateParams getCreateParams() {
        return mCreateParams;
    }

    @Override
    public Bundle getStartParams() {
        return mCreateParams != null ? mCreateParams.startParams : null;
    }

    @Override
    public String getCurrentUri() {
        return mCurrentUri;
    }

    @Override
    public String getUserAgent() {
        return null;
    }

    public void init() {
    }

    @Override
    public void load(LoadParams loadParams) {
        if (loadParams != null) {
            mCurrentUri = loadParams.url;
        }
    }

    public int getPageId() {
        return 0;
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public void setScrollChangedCallback(ScrollChangedCallback callback) {
    }

    public Bitmap getCapture(int quality) {
        return null;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return null;
    }

    public void showErrorView(View errorView) {
    }

    public void setBackPerform(CommonBackPerform backPerform) {
        mBackPerform = backPerform;
    }

    /** The back perform set decides; without one the back press is not handled here. */
    public void goBack(GoBackCallback callback) {
        if (mBackPerform != null) {
            mBackPerform.goBack(callback);
        } else if (callback != null) {
            callback.afterProcess(false);
        }
    }

    public void runExit(ExitCallback callback) {
        if (callback != null) {
            callback.onExit(true);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mEngine != null && mEngine.getEngineRouter() != null) {
            mEngine.getEngineRouter().removeRender(this);
        }
        onDestroy();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    protected void onDestroy() {
    }
}
