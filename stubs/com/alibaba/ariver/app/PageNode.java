// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a page node: one page of an app, with its url, params, context and render.
package com.alibaba.ariver.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EmbedType;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.point.page.PageCreateRenderPoint;
import com.alibaba.ariver.app.api.point.page.PageDestroyPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The render is asked of PageCreateRenderPoint (else of the app's engine) the first time it is
 * needed, once the page has a context with an activity; it is then initialised and loads the page's url. Exiting fires PageExitPoint, the exit listener, takes the page out of
 * its app's fragment stack and destroys it (PageDestroyPoint, render, context).
 */
public class PageNode implements Page {
    private static final String TAG = "AriverApp:PageNode";
    private static final AtomicInteger sNextPageId = new AtomicInteger(1);

    private final NodeData mData = new NodeData();
    private App mApp;
    private long mNodeId = NodeData.nextNodeId();
    private int mPageId;
    private String mPageURI;
    private String mOriginalURI;
    private Bundle mStartParams;
    private Bundle mSceneParams;
    private EmbedType mEmbedType = EmbedType.NO;
    private boolean mIsAH;
    private PageContext mPageContext;
    private Render mRender;
    private ExitListener mExitListener;
    private volatile boolean mPageLoaded;
    private volatile boolean mExited;
    private volatile boolean mDestroyed;

    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams) {
        mApp = app;
        mPageId = generatePageId();
        init(url, startParams, sceneParams);
    }

    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams, boolean isAH) {
        this(app, url, startParams, sceneParams);
        mIsAH = isAH;
    }

    public PageNode(App app, String url, Bundle startParams, Bundle sceneParams, EmbedType embedType) {
        this(app, url, startParams, sceneParams);
        mEmbedType = embedType != null ? embedType : EmbedType.NO;
    }

    public PageNode(Parcel source) {
        mNodeId = source.readLong();
        mPageId = source.readInt();
        mPageURI = source.readString();
        mOriginalURI = source.readString();
        mStartParams = source.readBundle(getClass().getClassLoader());
        mSceneParams = source.readBundle(getClass().getClassLoader());
        if (mStartParams == null) {
            mStartParams = new Bundle();
        }
        if (mSceneParams == null) {
            mSceneParams = new Bundle();
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mNodeId);
        dest.writeInt(mPageId);
        dest.writeString(mPageURI);
        dest.writeString(mOriginalURI);
        dest.writeBundle(mStartParams);
        dest.writeBundle(mSceneParams);
    }

    public int generatePageId() {
        return sNextPageId.getAndIncrement();
    }

    /** Sets the url and params and fires PageInitPoint. */
    public void init(String url, Bundle startParams, Bundle sceneParams) {
        mPageURI = url;
        if (mOriginalURI == null) {
            mOriginalURI = url;
        }
        mStartParams = startParams != null ? startParams : new Bundle();
        mSceneParams = sceneParams != null ? sceneParams : new Bundle();
        ExtensionPoint.as(PageInitPoint.class).node(this).create().onPageInit(url, mStartParams, mSceneParams);
    }

    @Override
    public long getNodeId() {
        return mNodeId;
    }

    public void setNodeId(long nodeId) {
        mNodeId = nodeId;
    }

    @Override
    public Node getParentNode() {
        return mApp;
    }

    @Override
    public App getApp() {
        return mApp;
    }

    @Override
    public String getPageURI() {
        return mPageURI;
    }

    public void setPageURI(String pageURI) {
        mPageURI = pageURI;
    }

    @Override
    public String getOriginalURI() {
        return mOriginalURI;
    }

    @Override
    public int getPageId() {
        return mPageId;
    }

    @Override
    public Bundle getStartParams() {
        return mStartParams;
    }

    @Override
    public Bundle getSceneParams() {
        return mSceneParams;
    }

    public EmbedType getEmbedType() {
        return mEmbedType;
    }

    public boolean isAH() {
        return mIsAH;
    }

    @Override
    public PageContext getPageContext() {
        return mPageContext;
    }

    @Override
    public void bindContext(PageContext pageContext) {
        mPageContext = pageContext;
    }

    @Override
    public synchronized Render getRender() {
        if (mRender == null && !mDestroyed && mPageContext != null) {
            Activity activity = mPageContext.getActivity();
            if (activity != null) {
                CreateParams createParams = new CreateParams();
                createParams.startParams = mStartParams;
                mRender = ExtensionPoint.as(PageCreateRenderPoint.class).node(this).create()
                        .createRender(activity, this, createParams);
                if (mRender == null && mApp != null && mApp.getEngineProxy() != null) {
                    mRender = mApp.getEngineProxy().createRender(activity, this, createParams);
                }
                // set before init, which may ask the page for its render again
                if (mRender instanceof BaseRenderImpl) {
                    ((BaseRenderImpl) mRender).init();
                }
                if (mRender != null) {
                    LoadParams loadParams = new LoadParams();
                    loadParams.url = mPageURI;
                    mRender.load(loadParams);
                }
            }
        }
        return mRender;
    }

    public synchronized void setRender(Render render) {
        mRender = render;
    }

    /** Set by the render once the page finished loading. */
    @Override
    public boolean isPageLoaded() {
        return mPageLoaded;
    }

    /** A page that loaded while its app's splash view still shows loading ends that loading. */
    public void setPageLoaded(boolean pageLoaded) {
        mPageLoaded = pageLoaded;
        SplashView splashView = pageLoaded && mApp != null && mApp.getAppContext() != null ? mApp.getAppContext().getSplashView() : null;
        if (splashView != null && splashView.getStatus() == SplashView.Status.LOADING) {
            splashView.exit(null);
        }
    }

    @Override
    public void setExitListener(ExitListener exitListener) {
        mExitListener = exitListener;
    }

    @Override
    public void exit(boolean triggerBack) {
        synchronized (this) {
            if (mExited) {
                return;
            }
            mExited = true;
        }
        ExtensionPoint.as(PageExitPoint.class).node(this).create().onPageExit(this);
        ExitListener listener = mExitListener;
        if (listener != null) {
            listener.onExit();
        }
        if (mApp != null && mApp.getAppContext() != null && mApp.getAppContext().getFragmentManager() != null) {
            try {
                mApp.getAppContext().getFragmentManager().exitPage(this, triggerBack, triggerBack);
            } catch (Throwable t) {
                RVLogger.e(TAG, "exitPage failed", t);
            }
        }
        if (mApp instanceof AppNode) {
            ((AppNode) mApp).removeChild(this);
        }
        destroy();
    }

    @Override
    public void destroy() {
        synchronized (this) {
            if (mDestroyed) {
                return;
            }
            mDestroyed = true;
            mExited = true;
        }
        ExtensionPoint.as(PageDestroyPoint.class).node(this).create().onPageDestroy(this);
        Render render;
        synchronized (this) {
            render = mRender;
        }
        if (render != null) {
            try {
                render.destroy();
            } catch (Throwable t) {
                RVLogger.e(TAG, "render destroy failed", t);
            }
        }
        if (mPageContext != null) {
            mPageContext.destroy();
        }
    }

    @Override
    public boolean isExited() {
        return mExited;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public <T> T getData(Class<T> clazz) {
        return mData.get(clazz, false);
    }

    @Override
    public <T> T getData(Class<T> clazz, boolean create) {
        return mData.get(clazz, create);
    }

    @Override
    public <T> void setData(Class<T> clazz, T data) {
        mData.set(clazz, data);
    }

    @Override
    public String toString() {
        return "PageNode{url=" + mPageURI + ", pageId=" + mPageId + ", nodeId=" + mNodeId + "}";
    }
}
