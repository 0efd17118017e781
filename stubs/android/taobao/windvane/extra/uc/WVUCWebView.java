// Stand-in for the hybrid web layer's web view (android.taobao.windvane), not served: a FrameLayout
// holding one platform android.webkit.WebView (the "core view") that does the loading. There is no
// vendor web core: the platform WebView is always available, so the web SDK counts as supported,
// and there is no core extension. The vendor clients set on it get the core's callbacks.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.uc.webview.export.JsPromptResult;
import com.uc.webview.export.WebChromeClient;
import com.uc.webview.export.WebResourceRequest;
import com.uc.webview.export.WebResourceResponse;
import com.uc.webview.export.WebSettings;
import com.uc.webview.export.WebView;
import com.uc.webview.export.WebViewClient;
import com.uc.webview.export.extension.UCExtension;

public class WVUCWebView extends WebView {

    /** The view core type of the platform WebView. */
    public static final int CORE_TYPE_SYSTEM = 2;

    private final CoreWebView coreView;
    private final WebSettings settings;
    private String bizCode;
    private android.taobao.windvane.d.a attachBottomListener;
    private Object performanceDelegate;
    private String earlyScript;
    private volatile boolean pageLoaded;

    public WVUCWebView(Context context) {
        this(context, null);
    }

    public WVUCWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WVUCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        coreView = new CoreWebView(context);
        settings = new WebSettings(coreView.getSettings());
        addView(coreView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static boolean getUCSDKSupport() {
        return true;
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public android.webkit.WebView getCoreView() {
        return coreView;
    }

    public int getCurrentViewCoreType() {
        return CORE_TYPE_SYSTEM;
    }

    public UCExtension getUCExtension() {
        return null;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String userAgent) {
        settings.setUserAgentString(userAgent);
    }

    public void setVerticalScrollbarOverlay(boolean overlay) {
        coreView.setVerticalScrollbarOverlay(overlay);
    }

    public void loadUrl(String url) {
        pageLoaded = false;
        coreView.loadUrl(url);
    }

    /** The client's page callbacks; a page that finished loading runs the script given to injectJsEarly. */
    public void setWebViewClient(final WebViewClient client) {
        coreView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                android.webkit.WebResourceRequest request) {
                return client.shouldInterceptRequest(WVUCWebView.this, new WebResourceRequest(request));
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WVUCWebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WVUCWebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                pageLoaded = true;
                if (earlyScript != null) {
                    evaluateJavascript(earlyScript);
                }
                client.onPageFinished(WVUCWebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                client.onReceivedError(WVUCWebView.this, errorCode, description, failingUrl);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        coreView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                android.webkit.JsPromptResult result) {
                return client.onJsPrompt(WVUCWebView.this, url, message, defaultValue, new JsPromptResult(result));
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WVUCWebView.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WVUCWebView.this, title);
            }
        });
    }

    /** Whether the page last loaded has finished loading. */
    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /** A script run as each page finishes loading, before the client hears of it. */
    public void injectJsEarly(String script) {
        earlyScript = script;
    }

    public boolean canGoBack() {
        return coreView.canGoBack();
    }

    public void goBack() {
        coreView.goBack();
    }

    /** Told when the core is scrolled to the bottom of its content. */
    public void setAttachBottomListener(android.taobao.windvane.d.a listener) {
        attachBottomListener = listener;
    }

    /** Kept; the platform core reports no performance stages to it. */
    public void setPerformanceDelegate(Object delegate) {
        performanceDelegate = delegate;
    }

    public void reload() {
        coreView.reload();
    }

    public String getUrl() {
        return coreView.getUrl();
    }

    public void evaluateJavascript(String script) {
        coreView.evaluateJavascript(script, null);
    }

    public void onPause() {
        coreView.onPause();
    }

    public void onResume() {
        coreView.onResume();
    }

    /** Destroys the core view; this view is unusable afterwards. */
    public void coreDestroy() {
        coreView.destroy();
    }

    /** Touch events of the core view pass through here; the default hands them to the core. */
    public boolean coreDispatchTouchEvent(MotionEvent event) {
        return coreView.superDispatchTouchEvent(event);
    }

    /** Over-scrolls of the core view pass through here; the default lets the core handle them. */
    public boolean coreOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
        int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return coreView.superOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
            maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /** Scroll changes of the core view. */
    public void OnScrollChanged(int left, int top, int oldLeft, int oldTop) {
    }

    private final class CoreWebView extends android.webkit.WebView {
        CoreWebView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return coreDispatchTouchEvent(event);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return coreOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            OnScrollChanged(l, t, oldl, oldt);
            if (attachBottomListener != null && t > oldt
                && t + getHeight() >= (int) (getContentHeight() * getResources().getDisplayMetrics().density)) {
                attachBottomListener.a();
            }
        }

        boolean superDispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

        boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
        }
    }
}
