/*
 * Web view for a Page, built on the UC-backed WindVane pull-to-refresh web view. Every constructor
 * wraps the context in a MutableContextWrapper so setOuterCtx can later swap the base context,
 * tags the view with the windmill biz code and extends the user agent. loadPageUrl and attachPage
 * both call initWebView, which applies settings and installs a fresh PageWebViewClient bound to
 * the current page, so the page has to be set before loading. Scroll, over-scroll and reload
 * events are routed to optional listeners that the host registers.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.taobao.windvane.extra.uc.WVPTRUCWebView;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.triver_render.utils.RenderUtils;
import com.uc.webview.export.WebSettings;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WVPTRUCWebView wrap
 */

public class WMLTRWebView extends WVPTRUCWebView implements TriverRenderView {

    public static final String BIZ_CODE = "windmill";
    private PageWebViewClient webViewClient;
    private Page page;
    private boolean preload = false;
    private Set<String> alreadyLoadedPluginUrls = null;
    private boolean templateRender = false;
    private String appId;
    private String clientId;
    /**
     * Set when a child is attached through attachViewToParent and never cleared in this class;
     * volatile so that reads on other threads see the write.
     */
    private volatile boolean attachedToParent = false;
    private ScrollChangedCallback scrollListener;
    private boolean preExeIndexJs = false;

    public WMLTRWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new MutableContextWrapper(context), attrs, defStyleAttr);
        setBizCode(BIZ_CODE);
        appendUserAgent();
    }

    public WMLTRWebView(Context context, Page page) {
        super(new MutableContextWrapper(context));
        setBizCode(BIZ_CODE);
        this.page = page;
        appendUserAgent();
    }

    public WMLTRWebView(Context context, AttributeSet attrs) {
        super(new MutableContextWrapper(context), attrs);
        setBizCode(BIZ_CODE);
        appendUserAgent();
    }

    public WMLTRWebView(Context context) {
        super(new MutableContextWrapper(context));
        setBizCode(BIZ_CODE);
        appendUserAgent();
    }

    @Override
    public boolean coreDispatchTouchEvent(MotionEvent event) {
        return super.coreDispatchTouchEvent(event);
    }

    /**
     * True after a downward over-scroll step of more than 15 pixels, and cleared by any upward
     * step.
     */
    public boolean overScrolledDown;

    @Override
    public boolean coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
        int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Example: deltaY -20 sets the flag, deltaY 5 clears it, and deltaY -10 or 0 leaves it as
        // it was.
        if (deltaY < -15) {
            // 向下拉过， 下拉时 coreOverScrollBy 很多次，touchevent只有一次
            overScrolledDown = true;
        } else if (deltaY > 0) {
            // 取消掉这次下拉
            overScrolledDown = false;
        }
        return super.coreOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
            maxOverScrollY, isTouchEvent);
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Delegates to setOuterCtx, which changes the base context only while the UC SDK is supported.
     */
    public void setContext(Context context) {
        setOuterCtx(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public View getRenderView() {
        return this;
    }

    /** Takes a preloaded view over for the page: its client is built for that page. */
    public void attachPage(Page page) {
        this.page = page;
        initWebView(page);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public void loadPageUrl(String url) {
        // Settings and client are rebuilt on every call, so the client refers to whatever page is
        // set at that moment; a null page is passed to PageWebViewClient unchanged.
        initWebView(page);
        loadUrl(url);
    }

    public void initWebView(Page page) {
        // UC WebView settings
        WebSettings webSettings = getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        if (RenderUtils.isDebuggable(getContext())) {
            // enable web content debug
            setWebContentsDebuggingEnabled(true);
        }
        setVerticalScrollbarOverlay(true);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // setup new webview client instance
        webViewClient = new PageWebViewClient(this, page);

        // Set new UC WebView client
        if (getUCExtension() != null) {
            // The client is installed only when a UC extension exists; otherwise webViewClient is
            // built but not attached by this method.
            getUCExtension().setClient(webViewClient);
        }
    }

    /**
     * Appends a Triver token and, for the AriverApp group, the host app name and version to the
     * existing user agent. Example: an empty env userAgent in another group appends only the
     * Triver token; group "ariverapp" (matched case-insensitively) with name A and version 2 makes
     * the suffix end in AriverApp(A/2).
     */
    private void appendUserAgent() {
        String ua = RVProxy.get(IEnvProxy.class).getEnvValue("userAgent");
        // A null env value becomes empty, so ua itself is never null in the concatenations below.
        if (TextUtils.isEmpty(ua)) {
            ua = "";
        }
        String appGroup = RVProxy.get(IEnvProxy.class).getAppGroup();
        if ("AriverApp".equalsIgnoreCase(appGroup)) {
            String appName = RVProxy.get(IEnvProxy.class).getEnvValue("appName");
            String appVersion = RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
            ua += " AriverApp(" + appName + "/" + appVersion + ")";
        }
        setUserAgentString(getUserAgentString() + " Triver/1.2.0-SNAPSHOT" +
                (TextUtils.isEmpty(ua) ? "" : (" " + ua)));
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Optional hook set through setLoadCallback; while it is null, reloads are not reported.
     */
    ReloadCallback loadCallback = null;

    @Override
    public void reload() {
        // The callback runs before the reload starts; reloadPage also goes through this method.
        if (loadCallback != null) {
            loadCallback.onReload();
        }
        super.reload();
    }

    @Override
    public void loadUrlDirect(String url) {
        // Loads without calling initWebView, so the current client and settings stay in place,
        // unlike loadPageUrl.
        super.loadUrl(url);
    }

    @Override
    public void destroyWebView() {
        // The view is hidden and its child views removed before the core is destroyed.
        setVisibility(View.GONE);
        this.removeAllViews();
        coreDestroy();
    }

    @Override
    public Context _getContext() {
        // Unwraps the MutableContextWrapper added by the constructors, returning the underlying
        // context that is actually in use.
        if (getContext() instanceof MutableContextWrapper) {
            return ((MutableContextWrapper)getContext()).getBaseContext();
        } else {
            return getContext();
        }
    }

    @Override
    public void reloadPage() {
        reload();
    }

    @Override
    public void pauseWebView() {
        onPause();
    }

    @Override
    public void resumeWebView() {
        onResume();
    }

    @Override
    public void setLoadCallback(ReloadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void setOuterCtx(Context context) {
        // Without UC SDK support the call is ignored and the original base context stays.
        if (isUCSdkSupported() && getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper)getContext()).setBaseContext(context);
        }
    }

    @Override
    public void setExtraData(Object extra) {
        // do nothing
    }

    @Override
    public boolean isAttachedToParent() {
        return attachedToParent;
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        // The flag is set after the parent attach completes; detaching does not reset it in this
        // class.
        super.attachViewToParent(child, index, params);
        attachedToParent = true;
    }

    @Override
    public void setScrollListener(ScrollChangedCallback c) {
        scrollListener = c;
    }

    @Override
    public void OnScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // With a listener set, the inherited handler is skipped and only deltas are passed on:
        // left 0, top 120, oldLeft 0, oldTop 100 gives onScroll(0, 20).
        if (scrollListener != null) {
            scrollListener.onScroll(left - oldLeft, top - oldTop);
        } else {
            super.OnScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    public static boolean isUCSdkSupported() {
        return WVUCWebView.getUCSDKSupport();
    }

    /**
     * Blocks the calling thread for up to the configured wait time for the UC core. It returns at
     * once when the core is already available, and otherwise reports the support state after the
     * wait, whether or not the wait timed out.
     */
    public static boolean ensureUCSdkSupport() {
        if (WVUCWebView.getUCSDKSupport()) {
            return true;
        }

        final CountDownLatch latch = new CountDownLatch(1);

        // wait for the UC core to finish initializing
        android.taobao.windvane.b.g.a().a(new android.taobao.windvane.b.b() {
            @Override
            protected void a() {
                // Counting down releases the await below as soon as the callback fires.
                super.a();
                latch.countDown();
            }
        });

        // Covers the core becoming ready before the callback was registered, so the await does not
        // run to its full timeout.
        if (WVUCWebView.getUCSDKSupport()) {
            latch.countDown();
        }

        try {
            latch.await(TROrangeController.waitUCInitTime(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; it is only logged, and the support state is still
            // checked.
            RVLogger.w(Log.getStackTraceString(e));
        }

        return WVUCWebView.getUCSDKSupport();
    }

    /**
     * The preload, plugin URL set, template render and pre-executed index JS values are only
     * stored and returned here; this class never reads them itself.
     */
    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    /**
     * The set is held by reference and is null until assigned.
     */
    public void setAlreadyLoadedPluginUrlSet(Set<String> alreadyLoadedUrls) {
        this.alreadyLoadedPluginUrls = alreadyLoadedUrls;
    }

    public Set<String> getAlreadyLoadedPluginUrlSet() {
        return this.alreadyLoadedPluginUrls;
    }

    public boolean isTemplateRender() {
        return templateRender;
    }

    public void setTemplateRender(boolean templateRender) {
        this.templateRender = templateRender;
    }

    public void setPreExeIndexJs(boolean pre) {
        preExeIndexJs = pre;
    }

    public boolean isPreExeIndexJs() {
        return preExeIndexJs;
    }
}
