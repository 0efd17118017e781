// Stand-in for the hybrid web layer's web view (android.taobao.windvane), not served: a FrameLayout
// holding one platform android.webkit.WebView (the "core view") that does the loading. There is no
// vendor web core: the platform WebView is always available, so the web SDK counts as supported,
// and there is no core extension.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.webview.export.WebSettings;
import com.uc.webview.export.extension.UCExtension;

public class WVUCWebView extends FrameLayout {

    /** The view core type of the platform WebView. */
    public static final int CORE_TYPE_SYSTEM = 2;

    private final CoreWebView coreView;
    private final WebSettings settings;
    private String bizCode;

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
        coreView.loadUrl(url);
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
