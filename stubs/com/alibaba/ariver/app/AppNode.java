// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app node: one running mini-app, holding its pages, start params and data.
package com.alibaba.ariver.app;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppExitPoint;
import com.alibaba.ariver.app.api.point.app.BackKeyDownPoint;
import com.alibaba.ariver.app.api.point.page.BackPressedPoint;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.app.proxy.RVPageFactory;
import com.alibaba.ariver.engine.api.EngineFactory;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are children in push order; the active page is the last one that has not exited. Exiting
 * the app fires AppExitPoint, runs the exit handler its host set (the container finishes its
 * screen) and destroys it: pages first, then AppDestroyPoint, the app context and the engine.
 */
public class AppNode implements App {
    private static final String TAG = "AriverApp:AppNode";

    private final NodeData mData = new NodeData();
    private final List<Page> mPages = new ArrayList<>();
    private final String mAppId;
    private final long mStartToken;
    private final Bundle mStartParams;
    private final Bundle mSceneParams;
    private final String mStartUrl;
    private long mNodeId = NodeData.nextNodeId();
    private Node mParentNode;
    private AppContext mAppContext;
    private RVEngine mEngine;
    private Runnable mExitHandler;
    private volatile boolean mExited;
    private volatile boolean mDestroyed;

    public AppNode(String appId, long startToken, Bundle startParams, Bundle sceneParams) {
        mAppId = appId;
        mStartToken = startToken;
        mStartParams = startParams != null ? startParams : new Bundle();
        mSceneParams = sceneParams != null ? sceneParams : new Bundle();
        String url = mStartParams.getString("ori_url");
        if (url == null) {
            url = mStartParams.getString("url");
        }
        mStartUrl = url;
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
        return mParentNode;
    }

    public void setParentNode(Node parentNode) {
        mParentNode = parentNode;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public String getStartUrl() {
        return mStartUrl;
    }

    @Override
    public Bundle getStartParams() {
        return mStartParams;
    }

    @Override
    public Bundle getSceneParams() {
        return mSceneParams;
    }

    @Override
    public long getStartToken() {
        return mStartToken;
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public void bindContext(AppContext appContext) {
        mAppContext = appContext;
    }

    /** The engine, made by the registered EngineFactory on first use and initialised with the start params. */
    @Override
    public synchronized RVEngine getEngineProxy() {
        if (mEngine == null && !mDestroyed) {
            EngineFactory factory = RVProxy.get(EngineFactory.class);
            if (factory != null) {
                mEngine = factory.createEngine(factory.getEngineType(mStartUrl), this, String.valueOf(mStartToken));
            }
            if (mEngine != null) {
                InitParams initParams = new InitParams();
                initParams.startParams = mStartParams;
                mEngine.init(initParams, new EngineInitCallback() {
                    @Override
                    public void initResult(boolean success, String message) {
                        if (!success) {
                            RVLogger.e(TAG, "engine init failed: " + message);
                        }
                    }
                });
            }
        }
        return mEngine;
    }

    public synchronized void setEngineProxy(RVEngine engine) {
        mEngine = engine;
    }

    /** Run once when the app exits; the host finishes its screen there. */
    public void setExitHandler(Runnable exitHandler) {
        mExitHandler = exitHandler;
    }

    @Override
    public synchronized Page getActivePage() {
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (!mPages.get(i).isExited()) {
                return mPages.get(i);
            }
        }
        return null;
    }

    @Override
    public synchronized int getAlivePageCount() {
        int count = 0;
        for (Page page : mPages) {
            if (!page.isExited()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public synchronized int getIndexOfChild(Page page) {
        return mPages.indexOf(page);
    }

    public synchronized List<Page> getPages() {
        return new ArrayList<>(mPages);
    }

    @Override
    public synchronized void pushChild(Page page) {
        if (page != null && !mPages.contains(page)) {
            mPages.add(page);
        }
    }

    public synchronized void removeChild(Page page) {
        mPages.remove(page);
    }

    @Override
    public boolean isFirstPage() {
        return getAlivePageCount() <= 1;
    }

    /**
     * Makes the page through the registered RVPageFactory, adds it on top and shows it in the app
     * context's fragment manager; PageEnterPoint is fired for it.
     */
    @Override
    public Page pushPage(String url, Bundle startParams, Bundle sceneParams) {
        if (mExited) {
            return null;
        }
        Bundle params = startParams != null ? startParams : mStartParams;
        Bundle scene = sceneParams != null ? sceneParams : new Bundle();
        RVPageFactory factory = RVProxy.get(RVPageFactory.class);
        Page page = factory != null ? factory.createPage(this, url, params, scene) : null;
        if (page == null) {
            page = new PageNode(this, url, params, scene);
        }
        pushChild(page);
        bindPageContext(page);
        if (mAppContext != null && mAppContext.getFragmentManager() != null) {
            try {
                com.alibaba.ariver.app.api.ui.fragment.RVFragment fragment = mAppContext.getFragmentManager().createFragment();
                fragment.setPage(page);
                mAppContext.getFragmentManager().pushPage(page, fragment, getAlivePageCount() > 1);
            } catch (Throwable t) {
                RVLogger.e(TAG, "push page fragment failed", t);
            }
        }
        ExtensionPoint.as(PageEnterPoint.class).node(page).create().onPageEnter(page);
        return page;
    }

    /**
     * Gives a page without a context one on the app's activity, with the container and title bar
     * of the registered RVViewFactory, and puts its render's view in the container.
     */
    private void bindPageContext(Page page) {
        if (page.getPageContext() != null || mAppContext == null || !(mAppContext.getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mAppContext.getContext();
        RVViewFactory viewFactory = RVProxy.get(RVViewFactory.class);
        PageContainer container = viewFactory != null ? viewFactory.createPageContainer(activity, this, null) : null;
        TitleBar titleBar = viewFactory != null ? viewFactory.createTitleBar(activity, this) : null;
        page.bindContext(new DefaultPageContext(activity, container, titleBar));
        if (container != null) {
            container.attachPage(page);
        }
        if (titleBar != null) {
            titleBar.attachPage(page);
        }
        Render render = page.getRender();
        if (container != null && render != null && render.getView() != null) {
            container.addRenderView(render.getView());
        }
    }

    /** Exits the active page; false when it is the only one. */
    @Override
    public boolean popPage(Bundle params) {
        Page page = getActivePage();
        if (page == null || getAlivePageCount() <= 1) {
            return false;
        }
        page.exit(true);
        return true;
    }

    /**
     * Back in the app: BackKeyDownPoint and the active page's BackPressedPoint may take it;
     * otherwise the active page goes back, and the app exits from its only page.
     */
    @Override
    public boolean backPressed() {
        if (mExited) {
            return false;
        }
        if (Boolean.TRUE.equals(ExtensionPoint.as(BackKeyDownPoint.class).node(this).create().intercept(this))) {
            return true;
        }
        Page page = getActivePage();
        if (page != null && Boolean.TRUE.equals(ExtensionPoint.as(BackPressedPoint.class).node(page).create().handleBackPressed(page))) {
            return true;
        }
        if (page != null && getAlivePageCount() > 1) {
            page.exit(true);
            ExtensionPoint.as(PageBackPoint.class).node(page).create().onBackPerformed(page);
            return true;
        }
        exit();
        return true;
    }

    /** Sends an event to every alive page's render. */
    @Override
    public void sendGlobalEvent(String event, JSONObject data) {
        for (Page page : getPages()) {
            if (!page.isExited() && page.getRender() != null) {
                com.alibaba.ariver.engine.api.EngineUtils.sendToRender(page.getRender(), event, data, null);
            }
        }
    }

    @Override
    public void exit() {
        synchronized (this) {
            if (mExited) {
                return;
            }
            mExited = true;
        }
        ExtensionPoint.as(AppExitPoint.class).node(this).create().onAppExit(this);
        Runnable exitHandler = mExitHandler;
        mExitHandler = null;
        if (exitHandler != null) {
            exitHandler.run();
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
        List<Page> pages = getPages();
        for (int i = pages.size() - 1; i >= 0; i--) {
            try {
                pages.get(i).destroy();
            } catch (Throwable t) {
                RVLogger.e(TAG, "page destroy failed", t);
            }
        }
        ExtensionPoint.as(AppDestroyPoint.class).node(this).create().onAppDestroy(this);
        if (mAppContext != null) {
            try {
                mAppContext.destroy();
            } catch (Throwable t) {
                RVLogger.e(TAG, "app context destroy failed", t);
            }
        }
        RVEngine engine;
        synchronized (this) {
            engine = mEngine;
        }
        if (engine != null) {
            engine.destroy();
        }
    }

    @Override
    public boolean isExited() {
        return mExited;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    public void putLongValue(String key, long value) {
        mData.putValue(key, value);
    }

    public long getLongValue(String key) {
        Object value = mData.getValue(key);
        return value instanceof Long ? (Long) value : 0;
    }

    @Override
    public void putBooleanValue(String key, boolean value) {
        mData.putValue(key, value);
    }

    public boolean getBooleanValue(String key) {
        return Boolean.TRUE.equals(mData.getValue(key));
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
        return "AppNode{appId=" + mAppId + ", startToken=" + mStartToken + ", nodeId=" + mNodeId + "}";
    }
}
