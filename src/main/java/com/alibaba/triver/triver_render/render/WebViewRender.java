/*
 * Builds and runs the web view that renders one mini-app page. The constructor creates or reuses
 * the web view, can wrap it in a pull-down layout, and logs monitoring events. init() attaches the
 * bridge, the chrome client and the page client, then injects a script made of the bridge, the
 * plugin list and feature flags. load() checks the URL through the authentication proxy. It then
 * either loads the URL, or reuses a preloaded index document: it syncs the hash, renders a
 * template snapshot, and starts or signals the index script. Pause, resume and destroy go to the
 * web view and to every embedded view of the page.
 */
package com.alibaba.triver.triver_render.render;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebViewClient;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.ExitCallback;
import com.alibaba.ariver.engine.api.bridge.model.GoBackCallback;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.engine.api.common.CommonBackPerform;
import com.alibaba.ariver.engine.api.embedview.EmbedViewProvider;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVExtensionService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.tracedebug.point.TraceDebugPoint;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.preload.tsr.TSRResource;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.render.ITRRender;
import com.alibaba.triver.kit.api.systemInfo.SystemInfoUtil;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.prefetch.mtop.ShopMtopCache;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.triver_render.R;
import com.alibaba.triver.triver_render.performance.PerformanceDelegate;
import com.alibaba.triver.triver_render.extension.PagePulldownPoint;
import com.alibaba.triver.triver_render.utils.ScreenshotUtils;
import com.alibaba.triver.triver_render.view.refresh.RefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.RefreshHeaderView;
import com.alibaba.triver.triver_render.view.refresh.TriverSwipeRefreshLayout;
import com.uc.webview.export.WebSettings;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Render tied to a single Page node. Whether getView hands back the refresh wrapper or the bare
 * web view is fixed by pullDownEnabled, which is decided once in the constructor.
 */
public class WebViewRender extends BaseRenderImpl implements ITRRender {

    private static final String LOG_TAG = "WVRenderImpl";

    /**
     * Assigned only in the constructor. Later methods cast it to WMLTRWebView or WVUCWebView to
     * reach settings, preload state and the core type.
     */
    private RenderWebView webView;
    private Page page;
    private Activity activity;
    /**
     * Comes from the shared counter when the render is built. getRenderId returns it as a decimal
     * string.
     */
    private int pageId;
    /**
     * True only when the start params set both embedInWeex and enablePullDown.
     */
    private final boolean pullDownEnabled;
    private Handler handler;
    private RenderBridge renderBridge;
    private boolean isSystemCoreView;
    /**
     * Set in init() only on the non-system-core path, to the combined bridge, plugin and flag
     * script. It stays null on the system core.
     */
    private String injectScript = null;

    /**
     * Shared by every render and safe across threads. Because the counter starts at 1 and
     * addAndGet(1) is used, the first render gets id 2, the next 3, and so on.
     */
    private static AtomicInteger renderIdGenerator = new AtomicInteger(1);
    private static final String PERMISSION_DENY_CODE = "-9002";
    private static final String PERMISSION_DENY_MESSAGE = "page permission deny";

    private Context context;
    private CreateParams createParams;
    private ViewGroup refreshLayout;
    public static final String CREATE_RENDER_FINISH_EVENT = "CREATE_RENDER_FINISH";
    public static final String RENDER_DESTROY_EVENT = "RENDER_DESTROY";
    public static final String TEMPLATE_SNAPSHOT_JS_FILE = "template_snapshot_js_file";
    public static final String TR_TEMPLATE_FILE_CACHE  =  "tr_template_file_cache";

    public WebViewRender(RVEngine engine, Activity activity, DataNode node, CreateParams createParams, WMLTRWebView defaultWebView, Handler handler) {
        super(engine, activity, node, createParams);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start create render");
        this.page = (Page) node;
        this.createParams = createParams;
        pageId = renderIdGenerator.addAndGet(1);
        context = activity.getApplicationContext();

        // An embed view provider is registered unless the app id equals this literal. RVProxy
        // holds a single provider, so each new render replaces the one set by the last.
        if (page == null || page.getApp() == null ||
                !"YOUR_APP_ID".equals(page.getApp().getAppId())) {
            //webview创建时主动注册渲染层组件
            RVProxy.set(EmbedViewProvider.class, new WVEmbedViewProvider(createParams != null ? createParams.startParams : null));
        }
        // Bundle.getBoolean returns false for a missing key. So embedInWeex is true only when the
        // key is present and true.
        boolean embedInWeex = false;
        if (page.getApp().getStartParams() != null) {
            embedInWeex = page.getApp().getStartParams().getBoolean("embedInWeex");
        }
        //是否使用webview实现下拉重置
        boolean enablePullDown = true;
        if (page.getApp().getStartParams() != null) {
            enablePullDown = page.getApp().getStartParams().getBoolean("enablePullDown");
        }
        pullDownEnabled = embedInWeex && enablePullDown;
        this.handler = handler;
        // When native back is off, every back request is reported as not handled, with
        // afterProcess(false).
        if (!BridgeScriptBuilder.isNativeBackEnabled()) {
            setBackPerform(new CommonBackPerform(this) {
                @Override
                protected void performBack(GoBackCallback callback) {
                    callback.afterProcess(false);
                }
            });
        }
        // Must run after context is set above, because the refresh layout is built from it. The
        // web view is added to the layout at the end of the constructor.
        setupPullRefresh(pullDownEnabled);
        // Embedded pages get a new web view. Inside Weex it is a nested-scrolling view; otherwise
        // it is a plain view sized to the container width and height from createParams.
        if (page.getPageContext() instanceof EmbedPageContext) {
            Context uiCtx = page.getApp().getAppContext().getContext();
            if (embedInWeex) {
                webView = new WVNestedScrollingWebView(activity, page);
            } else {
                webView = new WMLTRWebView(activity, page);
                View wrapperView = webView.getRenderView();
                wrapperView.setLayoutParams(new ViewGroup.LayoutParams(createParams.containerWidth, createParams.containerHeight));
            }

            // The settings below apply only to web views built for embedded pages. Reused or
            // default web views keep their own settings.
            final WebSettings webSettings = ((WMLTRWebView) webView).getSettings();
            // 支持js
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // Overview mode is turned on only outside Weex.
            if (!embedInWeex) {
                //自适应屏幕
                webSettings.setLoadWithOverviewMode(true);
            }

            ((WMLTRWebView) webView).setVerticalScrollBarEnabled(true);
            ((WMLTRWebView) webView).setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            //初始化webViewClient
            webView.setWebViewClient(new WVUCWebViewClient(uiCtx));
        } else {
            // A supplied default web view is rebound to this page and activity instead of building
            // a new one.
            if (defaultWebView != null) {
                defaultWebView.setPage(page);
                defaultWebView.setOuterCtx(activity);
                webView = defaultWebView;
            } else {
                webView = new WMLTRWebView(activity, page);
            }
        }

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "End create render");
        this.activity = activity;
        // Any failure in the monitor log is swallowed, so monitoring cannot stop the render from
        // being built.
        try {
            RVProxy.get(RVMonitor.class).flowLog(CREATE_RENDER_FINISH_EVENT, "Render create finish", "Render",
                    page != null && page.getApp() != null? page.getApp().getAppId() : "",
                    page != null? page.getPageURI() : "", null);
        } catch (Exception e) {
        }
        // Fixed id, so the render view can be found by id in the view tree.
        webView.getRenderView().setId(R.id.triver_webview_id);

        if (webView instanceof WVUCWebView && page != null && page.getApp() != null) {
            ((WVUCWebView)webView).setPerformanceDelegate(new PerformanceDelegate(page.getApp()));
        }

        try {
            ExtensionManager extensionManager = RVProxy.get(RVExtensionService.class).getExtensionManager();
            if (extensionManager != null && page != null) {
                // Registers the trace-debug extension for the app. Any Throwable is only logged,
                // so construction carries on.
                extensionManager.registerExtensionByPoint(page.getApp(), TraceDebugPoint.class, ExtensionPoint.as(TraceDebugPoint.class).create());
            }
        } catch (Throwable t) {
            RVLogger.d(LOG_TAG, t.getMessage());
        }

        // The web view fills the refresh layout. From then on getView returns the layout instead
        // of the web view.
        if (pullDownEnabled && refreshLayout != null) {
            refreshLayout.addView(webView.getRenderView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Does nothing unless pull-down is on. Headers and footers are turned off, and 30 and 350 are
     * passed as the pull and refresh distances.
     */
    private void setupPullRefresh(boolean pullDownEnabled) {
        if (pullDownEnabled) {
            refreshLayout = new TriverSwipeRefreshLayout(context);
            //激活下拉刷新特性
            ((TriverSwipeRefreshLayout)refreshLayout).setPullDownEnabled(true);
            //关闭头部和底部
            ((TriverSwipeRefreshLayout)refreshLayout).setHeaderEnabled(false);
            ((TriverSwipeRefreshLayout)refreshLayout).setBottomEnabled(false);
            ((TriverSwipeRefreshLayout) refreshLayout).setPullRefreshDistance(30);
            ((TriverSwipeRefreshLayout) refreshLayout).setDistanceToRefresh(350);

            RefreshHeaderView refreshHeaderView = new RefreshHeaderView(context);
            ((TriverSwipeRefreshLayout) refreshLayout).setHeaderView(refreshHeaderView);
            ((TriverSwipeRefreshLayout) refreshLayout).setOnPullRefreshListener(new TriverSwipeRefreshLayout.PullRefreshListener() {
                @Override
                public void onRefreshStateChanged(RefreshHeader.RefreshState preState, RefreshHeader.RefreshState curState) {

                }

                // Each reported pull distance goes to the PagePulldownPoint extension of the app.
                // The state-change and refresh callbacks do nothing.
                @Override
                public void onPullDistance(int y) {
                    RVLogger.d(LOG_TAG, "onPullDistance: " + y);
                    if (page !=null && page.getApp() != null) {
                        //触发下拉
                        ExtensionPoint.as(PagePulldownPoint.class).node(page.getApp()).create().onReachPullRefreshDistance(page.getApp(), y);
                    }

                }

                @Override
                public void onPullRefresh() {
                }
            });
        }
    }

    @Override
    public void init() {
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start init render");
        renderBridge = new RenderBridgeImpl(page, this);
        webView.setWebChromeClient(new RenderChromeClient(page, getEngine().getBridge(), renderBridge, handler));
        // Shop apps get ShopWebViewClient and all others get RenderWebViewClient. Both receive
        // this render.
        if (TRiverUrlUtils.isShop(page.getApp())) {
            webView.setWebViewClient(new ShopWebViewClient(context, page, this));
        } else {
            webView.setWebViewClient(new RenderWebViewClient(context, page, this));
        }
        //监听滚动到底部
        ((WMLTRWebView) webView).setAttachBottomListener(new android.taobao.windvane.d.a() {
            @Override
            public void a() {
                JSONObject param = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("tbViewScrollToLower", true);
                param.put("data", data);
                EngineUtils.sendToRender(WebViewRender.this, "tbViewScrollToLower", param, null);
            }
        });

        // Carries the page start params as a JSON string into whichever bridge script is built
        // below.
        Map<String, String> config = new HashMap<>();
        config.put("startupParams", BundleUtils.toJSONObject(page.getStartParams()).toString());

        //inject JSBridge for webview.
        StringBuilder injectBuilder =  new StringBuilder();

        // A preloaded web view gets the preload variant of the bridge script; any other gets the
        // normal inject script. Both take the page's render id.
        if (webView instanceof WMLTRWebView && ((WMLTRWebView)webView).isPreload()) {
            injectBuilder.append(BridgeScriptBuilder
                    .buildPreloadScript(config, page, page.getRender().getRenderId()));
        } else {
            injectBuilder.append(BridgeScriptBuilder.buildInjectScript(config, page, page.getRender().getRenderId()));
        }

        String bridgeInject = injectBuilder.toString();
        RVLogger.d(LOG_TAG, "onPageFinished, inject bridge: " + bridgeInject);

        // Core type 2 counts as the system core. Only the other core receives the injected script.
        // On the system core, an error is reported to the monitor and nothing is injected.
        isSystemCoreView = ((WVUCWebView) webView).getCurrentViewCoreType() == 2;
        if (!isSystemCoreView) {
            //如果是UC内核，则进行注入
            RVLogger.e(LOG_TAG, "Using uc core, inject");
            AppModel _app = page.getApp().getData(AppModel.class);
            String pluginInject = "";
            boolean hasPlugins = false;
            // With plugins whose ids are p1 and p2, the loop gives "window.__appxPlugins =
            // ['__plugins__/p1/index.js','__plugins__/p2/index.js',]". The trailing comma is valid
            // in a JS array literal.
            if (_app != null && _app.getAppInfoModel() != null && _app.getAppInfoModel().getPlugins() != null
                    && _app.getAppInfoModel().getPlugins().size() > 0) {
                List<PluginModel> plugins = _app.getAppInfoModel().getPlugins();
                hasPlugins = true;
                String pluginInjectCode = "";
                for (int i = 0; i < plugins.size(); i++) {
                    pluginInjectCode += "'__plugins__/" + plugins.get(i).getAppId() + "/index.js',";
                }
                pluginInject = "window.__appxPlugins = [" + pluginInjectCode + "]";
                RVLogger.d(LOG_TAG, "plugin inject code in webview: " + pluginInject);
            }
            // pluginInject stays empty when the app info lists no plugins.
            if (!hasPlugins) {
                pluginInject = "";
            }
            //其它注入项
            StringBuilder otherInjectBuilder = new StringBuilder();
            // Sets a page flag when the app is configured to use native input.
            if (TROrangeController.useNativeInput(page.getApp())) {
                otherInjectBuilder.append(";window.ENABLEINPAGEINPUT = true;");
            }
            // The order is bridge script, then plugin list, then extra flags, so the flags come
            // after the bridge.
            injectScript = bridgeInject + pluginInject + otherInjectBuilder.toString();
            // A preloaded web view already holds a document, so the script runs at once. Otherwise
            // it goes to injectJsEarly for the page that is about to load.
            if (((WMLTRWebView) webView).isPreload()) {
                webView.evaluateJavascript(injectScript);
            } else {
                ((WMLTRWebView) webView).injectJsEarly(injectScript);
            }
        } else {
            RVProxy.get(RVMonitor.class).error(page, "RV_WEBVIEW_ERROR", "H5UCFailUseSysWebview", "Webview Error", new HashMap<String, String>(), new HashMap<String, String>());
        }

        RVLogger.d("RVPerformanceTracker", String.format("Track[Stage] %s, [timeStamp] %d", "renderInitFinish", SystemClock.elapsedRealtime()));
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "End init render");
    }

    @Override
    public View getView() {
        // Returns the same view the constructor placed: the refresh layout when pull-down is on,
        // otherwise the raw render view.
        if (pullDownEnabled) {
            return refreshLayout;
        } else {
            return webView.getRenderView();
        }
    }

    @Override
    public String getAppId() {
        // After onDestroy clears page, the exception is caught here and an empty string is
        // returned.
        try {
            return page.getApp().getAppId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getRenderId() {
        return pageId + "";
    }

    @Override
    public void onDestroy() {
        // The teardown is posted to the main thread after 500 ms. Embedded views are destroyed
        // before the web view itself.
        cancelPending();
        TraceLogger.eventLogWithPage("Triver/Runtime/Render", RENDER_DESTROY_EVENT, TRiverUtils.getSessionId(getStartParams()), page, null);
        ExecutorUtils.runOnMain(new Runnable() {

            @Override
            public void run() {
                try {
                    if (page != null && page.getPageContext() != null) {
                        PageContext pageContext = page.getPageContext();
                        if (pageContext.getEmbedViewManager() != null) {
                            List<IEmbedView> embedViewList = pageContext.getEmbedViewManager().findAllEmbedView();
                            if(embedViewList != null) {
                                for (IEmbedView embedView : embedViewList) {
                                    embedView.onDestroy();
                                }
                            }
                        }
                    }
                    webView.destroyWebView();
                    RVProxy.get(RVMonitor.class).flowLog(RENDER_DESTROY_EVENT, "Render destroy finish", "Render",
                            page != null && page.getApp() != null? page.getApp().getAppId() : "",
                            page != null? page.getPageURI() : "", null);
                    // activity and page are cleared last. Later calls such as getStartParams then
                    // return null, and getAppId returns "". Exceptions in the teardown are
                    // swallowed.
                    activity = null;
                    page = null;
                } catch (Exception e) {
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        // The web view resumes first. Then each embedded view of the page gets onWebViewResume.
        // Any exception is logged and not thrown.
        if (webView != null) {
            try {
                webView.resumeWebView();

                if(page != null && page.getPageContext() != null) {
                    PageContext pageContext = page.getPageContext();
                    if (pageContext.getEmbedViewManager() != null) {
                        List<IEmbedView> embedViewList = pageContext.getEmbedViewManager().findAllEmbedView();
                        if (embedViewList != null) {
                            for (IEmbedView embedView : embedViewList) {
                                embedView.onWebViewResume();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "onResume exception:", e);
            }
        }
    }

    @Override
    public void onPause() {
        cancelPending();
        // Mirrors onResume: the web view pauses first, then each embedded view gets
        // onWebViewPause.
        if (webView != null) {
            try {
                webView.pauseWebView();

                if(page != null && page.getPageContext() != null) {
                    PageContext pageContext = page.getPageContext();
                    if (pageContext.getEmbedViewManager() != null) {
                        List<IEmbedView> embedViewList = pageContext.getEmbedViewManager().findAllEmbedView();
                        if (embedViewList != null) {
                            for (IEmbedView embedView : embedViewList) {
                                embedView.onWebViewPause();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "onPause exception:", e);
            }
        }
    }


    @Override
    public void runExit(ExitCallback exitCallback) {
        super.runExit(exitCallback);
    }

    @Override
    public void setScrollChangedCallback(final ScrollChangedCallback callback) {
        // A RenderWebView takes the callback directly. Other views get a listener only above API
        // level M; at M and below no callback is registered.
        if (webView.getRenderView() != null && (webView.getRenderView() instanceof RenderWebView)) {
            ((RenderWebView)webView.getRenderView()).setScrollListener(callback);
        }else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                webView.getRenderView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // Reports deltas, not positions. A scroll from y 100 to y 160 with no
                        // horizontal move calls onScroll(0, 60).
                        callback.onScroll((scrollX - oldScrollX), (scrollY - oldScrollY));
                    }
                });
            }
        }
    }

    @Override
    public int getScrollY() {
        return webView.getRenderView().getScrollY();
    }

    @Override
    public Bundle getStartParams() {
        if (page != null) {
            return page.getStartParams();
        }
        return null;
    }

    @Override
    public Bitmap getCapture(int captureType) {
        Bitmap image;
        try {
            // Type 2 captures the whole activity and type 0 captures only the render view. Any
            // other type logs and returns null, and exceptions also give null.
            if (captureType == 2) {
                image = ScreenshotUtils.capture(page.getPageContext().getActivity());
            } else if (captureType == 0) {
                image = ScreenshotUtils.capture(webView.getRenderView());
            } else {
                image = null;
                RVLogger.e(LOG_TAG, "unknown type");
            }
            return image;
        } catch (Exception e){
            RVLogger.e(LOG_TAG, "getCapture exception:", e);
        }
        return null;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return renderBridge;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void evaluateJavascript(String javascript) {
        // Does nothing when there is no web view.
        if (webView != null) {
            webView.evaluateJavascript(javascript);
        }
    }

    @Override
    public void showErrorView(View errorView) {

    }

    private void cancelPending() {

    }

    @Override
    public void goBack(GoBackCallback goBackCallback) {
        // Falls back to the base behaviour when there is no page context or the app id is empty.
        if (page == null || page.getPageContext() == null) {
            super.goBack(goBackCallback);
            return;
        }
        if (TextUtils.isEmpty(page.getApp().getAppId())) {
            super.goBack(goBackCallback);
            return;
        }
        // A remote config switch of "false" turns off inner back navigation. If the config lookup
        // fails, the default "true" is kept.
        String configBackInnerSwitch = "true";
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            configBackInnerSwitch = configProxy.getConfigsByGroupAndName(
                    "triver_common_config", "triver_webview_back_open", "true");
        } catch (Throwable t) {
            RVLogger.d(LOG_TAG, t.getMessage());
        }
        if ("false".equals(configBackInnerSwitch)) {
            super.goBack(goBackCallback);
            return;
        }
        PageContext pageContext = page.getPageContext();
        if (pageContext.getEmbedViewManager() != null) {
            if (pageContext.getEmbedViewManager().findAllEmbedView() != null) {
                // The first embedded view of type "webview" whose view is a WMLTRWebView with
                // history goes back and reports true. getView is called with zero size and empty
                // args only to fetch that view.
                for (IEmbedView embedView : pageContext.getEmbedViewManager().findAllEmbedView()) {
                    if ("webview".equals(embedView.getType())) {
                        View currentView = embedView.getView(0, 0,
                                "", null, null);
                        if (currentView != null) {
                            if (currentView instanceof WMLTRWebView) {
                                WMLTRWebView currentWebview = (WMLTRWebView) currentView;
                                if (currentWebview.canGoBack()) {
                                    currentWebview.goBack();
                                    goBackCallback.afterProcess(true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no embedded web view could go back.
        super.goBack(goBackCallback);
    }

    @Override
    public void load(LoadParams params) {
        super.load(params);

        JSONObject addition = new JSONObject();
        addition.put("url", params.url);
        TraceLogger.eventLogWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML", TRiverUtils.getSessionId(getStartParams()), page, addition);

        //load url from outer
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Start render load url");
        // With no authentication proxy the result is DENY, so the URL is never loaded unchecked.
        ApiPermissionCheckResult checkResult = RVProxy.get(AuthenticationProxy.class) != null ?
                RVProxy.get(AuthenticationProxy.class).interceptUrlForTiny(params.url, getAppId(), page, false) : ApiPermissionCheckResult.DENY;
        if (checkResult != null && checkResult.isSuccess()) {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
            // loadMainHtml is recorded only once per sub-monitor, even if load runs again.
            if (launchMonitorData != null && !launchMonitorData.containsKey("loadMainHtml")) {
                launchMonitorData.addPoint("loadMainHtml");
            }
            // A URL containing "index.html" on a preloaded view reuses the document already
            // loaded. The page is attached and the hash synced instead of reloading.
            if (params.url.contains("index.html") && ((WMLTRWebView) webView).isPreload()) {
                ((WMLTRWebView) webView).attachPage(page);
                syncUrlFragment(params);
                addition.put("isPreload", "true");
                TraceLogger.eventLogWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML_FINISHED", TRiverUtils.getSessionId(page),
                        page, addition);
                // If the page has already loaded, the snapshot and index script run now. Otherwise
                // they run 50 ms later on the main thread, whether or not the page has finished by
                // then.
                if (webView.isPageLoaded()) {
                    renderTemplateSnapshot();
                    loadIndexJs();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            renderTemplateSnapshot();
                            loadIndexJs();
                        }
                    }, 50);
                }
            } else {
                webView.loadPageUrl(params.url);
            }
        } else {
            // A denied URL is logged with -9002 and an error page is loaded in its place.
            TraceLogger.errorLogWithPage("Triver/Runtime/Render", "LOAD_MAIN_HTML_PERMISSION_FAIL", TRiverUtils.getSessionId(getStartParams()), page, PERMISSION_DENY_CODE, PERMISSION_DENY_MESSAGE, addition);
            //loadUrl to show loadError page
            webView.loadPageUrl("https://market.m.example/app/xaas/miniapp-webview-error/pages/index");
        }
        //设置webview背景色
        if (createParams != null && createParams.startParams != null && createParams.startParams.containsKey("backgroundColor")) {
            // The value is parsed as a decimal int and forced opaque. For example, "16777215" is
            // 0xFFFFFF, which becomes 0xFFFFFFFF (white). A value such as "#ffffff" throws
            // NumberFormatException, which is only logged.
            try {
                ((WMLTRWebView)webView).getCoreView().setBackgroundColor(0xff000000 | Integer.valueOf(String.valueOf(createParams.startParams.get("backgroundColor"))));
            } catch (NumberFormatException e) {
                RVLogger.e(LOG_TAG, "backgroundColor exception:", e);
            }
        }
    }

    @Override
    public synchronized String getUserAgent() {
        // WMLTRWebView renders append the engine suffix to the web view's own user agent,
        // separated by a space.
        if (webView != null && webView instanceof WMLTRWebView) {
            return webView.getUserAgentString() + " " + EngineUtils.getUserAgentSuffix();
        }
        return super.getUserAgent();
    }

    /**
     * 同步wap前端url和容器url，前端url以容器url为载体完成业务逻辑
     */
    private void syncUrlFragment(LoadParams params) {
        // Compares the raw fragment of the URL being loaded with the decoded fragment of the
        // current URL. For a current "#a" and a new "#b", it runs window.location.hash = "b"; when
        // they match, nothing runs.
        try {
            URL loadUrl = new URL(params.url);
            String fragment = loadUrl.toURI().getRawFragment();
            String curUrl = webView.getUrl();
            URL curURL = new URL(curUrl);
            String curFragment = curURL.toURI().getFragment();
            if (TextUtils.equals(curFragment, fragment)) {
                return;
            }
            // JSON.toJSONString quotes and escapes the fragment, so it becomes a JS string
            // literal.
            String javascript = "window.location.hash = " + JSON.toJSONString(fragment) + ";";
            webView.evaluateJavascript(javascript);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }


    private void loadIndexJs() {
        // If the preloaded view has already run the index script, only the bridge-ready event is
        // sent. Otherwise a script tag is appended to the body to load the index script.
        if (webView instanceof WMLTRWebView && ((WMLTRWebView)webView).isPreExeIndexJs()) {
            dispatchBridgeReady();
        } else {
            String jsCode = "var newscript = document.createElement(\"script\");\n" +
                    "newscript.src=\"https://hybrid.miniapp.example/index.js\";\n" +
                    "document.body.appendChild(newscript);\n";
            webView.evaluateJavascript(jsCode);
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "start request index Js code");
        }

    }

    private void  dispatchBridgeReady() {
        // Runs the event script from bridgeReadyScript in the current page.
        String bridgeReadyCode = bridgeReadyScript();
        webView.evaluateJavascript(bridgeReadyCode);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "index js already exe, request aliPayReady");
    }

    private void renderTemplateSnapshot() {
        // Runs only with a page and with both template switches on. fetchTsrData blocks the
        // calling thread for up to the retry count times 50 ms.
        if (page != null && TBShopOrangeController.enableNSR(page.getApp()) && TBShopOrangeController.enableTemplateJs()) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Render Template Snapshot");
            String templateSnapshotData = fetchTsrData(page);
            String systemInfo = SystemInfoUtil.getSystemInfoInner(page);
            // Both the snapshot data and the system info must be non-empty. Otherwise nothing is
            // rendered and no hit is recorded.
            if (!TextUtils.isEmpty(templateSnapshotData) && !TextUtils.isEmpty(systemInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("templateSnapshotData", templateSnapshotData);
                    jsonObject.put("systemInfoData", systemInfo);
                    TraceLogger.eventLogWithPage("Triver/Runtime/Render", "RENDER_TEMPLATE_SNAPSHOT", TRiverUtils.getSessionId(page), page, jsonObject);
                    // The splash view is dismissed before the snapshot script runs.
                    if (page != null && page.getApp()  != null && page.getApp().getAppContext() != null && page.getApp().getAppContext().getSplashView() != null) {
                        page.getApp().getAppContext().getSplashView().exit(null);
                    }
                    // The call is guarded, so a page without window.renderTemplateSnapshot ignores
                    // it. Both values are inserted as JSON-quoted strings.
                    String jsCode = ";(typeof window.renderTemplateSnapshot === 'function') && window.renderTemplateSnapshot({data:"+JSON.toJSONString(templateSnapshotData)+",systemInfo:"+JSON.toJSONString(systemInfo)+"});";
                    webView.evaluateJavascript(jsCode);
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render", "Render TemplateSnapshot execute");

                    // The hit is recorded on the sub-monitor data and on the page monitor data,
                    // whichever of them exists.
                    LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (launchMonitorData != null) {
                        launchMonitorData.addPoint("templateSnapshotRenderHit");
                    }
                    launchMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                    if (launchMonitorData != null) {
                        launchMonitorData.addPoint("templateSnapshotRenderHit");
                    }
                } catch (Throwable t) {
                    RVLogger.e(LOG_TAG, t);
                }
            }
        }
    }

    public static String fetchTsrData(Page targetPage) {
        // A timer polls every 50 ms, starting at once, while the caller waits on the latch. For
        // example, with a retry count of 4 the caller waits at most 200 ms.
        final Timer timer = new Timer();
        // Written by the timer thread and read by the caller after the latch releases or the wait
        // times out.
        final TsrHolder tsrHolder = new TsrHolder();
        final int retryCount = TBShopOrangeController.getTemplateShopFetchRetryCount();
        //每50ms轮询一次, 直到取到结果或达到重试次数; tsr缓存结果获取后即被移除

        final CountDownLatch mCountDownLatch = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            // Counts the ticks of this task. When it equals retryCount, the last result found is
            // accepted, even if it is empty.
            int count = 0;

            @Override
            public void run() {
                try {
                    Log.d("getTSRData","do get");
                    // Shop apps read the request cache keyed by the app's ori_url start param.
                    // Other apps take a prefetched TSR resource for the app's start token.
                    if (TRiverUrlUtils.isShop(targetPage.getApp())) {
                        String templateUrl = ShopMtopCache.getInstance().getCachedMtop(targetPage != null ? targetPage.getApp().getStartParams().getString("ori_url") : null);
                        // Stops on a non-empty template value or on the last allowed tick. It then
                        // releases the caller and cancels the timer.
                        if (count == retryCount || !TextUtils.isEmpty(templateUrl)) {
                            tsrHolder.tsrData = templateUrl;
                            mCountDownLatch.countDown();
                            timer.cancel();
                        }
                    } else {
                        try {
                            // Once data is set, later ticks skip the lookup.
                            // getAndRemoveReadyResult removes the result, so a second fetch for
                            // the same token finds nothing.
                            if (TextUtils.isEmpty(tsrHolder.tsrData)) {
                                long startToken = -1;
                                if (targetPage != null && targetPage.getApp() != null) {
                                    startToken = targetPage.getApp().getStartToken();
                                }
                                TSRResource checkResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(startToken, TSRResource.class);
                                // On the last tick with no resource, tsrData is set to null before
                                // the latch is released.
                                if (count == retryCount || checkResult != null) {
                                    tsrHolder.tsrData = checkResult != null ? checkResult.getTsrData() : null;
                                    mCountDownLatch.countDown();
                                    timer.cancel();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 50);
        try {
            // Returns after the latch releases or after the timeout, whichever comes first. An
            // interrupt is only printed, and whatever tsrData holds is returned.
            mCountDownLatch.await(retryCount * 50, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return tsrHolder.tsrData;
    }

    /**
     * A mutable box, so the anonymous TimerTask can hand its result back to fetchTsrData.
     */
    private static class TsrHolder {
        public String tsrData;
    }

    // 派发AlipayJSBridgeReady事件的脚本
    private String bridgeReadyScript() {
        // Builds a self-running JS function that creates the bridge-ready event on document. !1 is
        // false, so the event neither bubbles nor can be cancelled. The function logs before and
        // after dispatching.
        StringBuilder pluginInject = new StringBuilder();
        pluginInject.append("\n");
        pluginInject.append("(function() {\n");
        pluginInject.append("    console.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady start\")\n");
        pluginInject.append("\tvar l = document.createEvent('Events');\n");
        pluginInject.append("\tl.initEvent('AlipayJSBridgeReady', !1, !1);\n");
        pluginInject.append("\tdocument.dispatchEvent(l);\n");
        pluginInject.append("\tconsole.log(\"load AlipayJSBridge dispatchEvent AlipayJSBridgeReady end\")\n");
        pluginInject.append("})()");
        return pluginInject.toString();
    }

}
