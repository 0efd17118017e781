/*
 * Wraps a DWebView that fills this FrameLayout and routes its page events to one caller-supplied
 * listener. The web view is built and added in the constructor. The chrome and view clients are
 * attached only in setOnBridgeWebLoadListener, so that call must come before pages are loaded or
 * the upload and video methods are used, since those all delegate to the chrome client.
 * BaseWebViewClient receives this view as its IWebViewCallback, and each callback here forwards to
 * the listener when one is set. The handler methods run JavaScript in the page.
 */
package com.callato.mfhk.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.callato.mfhk.R;
import com.callato.mfhk.util.ResourceUtil;
import com.callato.mfhk.widget.webview.BaseWebChromeClient;
import com.callato.mfhk.widget.webview.BaseWebViewClient;
import com.callato.mfhk.widget.webview.IWebViewCallback;

import wendu.dsbridge.DWebView;

public class BridgeView extends FrameLayout implements IWebViewCallback {

    private DWebView mWebView;
    private BridgeWebLoadListener mLoadListener;
    /**
     * Used to build the web view, and cast to AppCompatActivity in setOnBridgeWebLoadListener, so
     * setting a listener requires this view to be created from such an activity.
     */
    private Context mContext;
    private BaseWebChromeClient mWebChromeClient;

    public DWebView getWebView() {
        return mWebView;
    }

    public BridgeView(@NonNull Context context) {
        this(context, null);
    }

    public BridgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initWebView();
    }

    /**
     * Each call builds a fresh chrome client and view client, replacing any earlier ones; the
     * chrome client receives both the listener and the activity.
     */
    public void setOnBridgeWebLoadListener(BridgeWebLoadListener loadListener) {
        this.mLoadListener = loadListener;
        mWebChromeClient = new BaseWebChromeClient(mLoadListener, ((AppCompatActivity) mContext));
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new BaseWebViewClient(this));
    }

    private DWebView createWebView() {
        DWebView webView = new DWebView(mContext);
        webView.setBackgroundColor(ResourceUtil.getColor(R.color.color_EEEEEE));
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return webView;
    }


    /**
     * This getter and the upload, clear and video methods below delegate to mWebChromeClient,
     * which exists only after a listener has been set.
     */
    public ValueCallback<Uri[]> getUploadCallbackAboveL() {
        return mWebChromeClient.getUploadCallbackAboveL();
    }

    @NonNull
    public Uri getImageUri() {
        return mWebChromeClient.mImageUri;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mWebChromeClient.getUploadMessage();
    }

    public void clearUploadCallbackAboveL() {
        mWebChromeClient.clearUploadCallbackAboveL();
    }

    public void clearUploadMessage() {
        mWebChromeClient.clearUploadMessage();
    }

    public void setVideoFlag(boolean videoFlag) {
        mWebChromeClient.setVideoFlag(videoFlag);
    }

    private void initWebView() {
        mWebView = createWebView();
        addView(mWebView);
    }

    /**
     * Runs a script and ignores its result. API 19 and later use evaluateJavascript with an empty
     * callback, and older versions load it as a URL, so "foo()" becomes "javascript:foo()".
     */
    public void handler(String function) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(function, s -> {
            });
        } else {
            mWebView.loadUrl("javascript:" + function);
        }
    }

    /**
     * Same as above, but on API 19 and later the script's result is passed to callback; on older
     * versions the callback is never called.
     */
    public void handler(String function, ValueCallback<String> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(function, callback);
        } else {
            mWebView.loadUrl("javascript:" + function);
        }
    }

    @Override
    public void onPageStarted(String url) {
        if (mLoadListener != null) {
            mLoadListener.onPageLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (mLoadListener != null) {
            mLoadListener.onPageLoadEnd(url);
        }
    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {
        if (mLoadListener != null) {
            mLoadListener.shouldInterceptRequest(view, url);
        }
    }

    /**
     * With no listener this returns true, which tells the WebView the host handled the URL, so the
     * page does not navigate.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mLoadListener != null) {
            return mLoadListener.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @Override
    public void onPageError(String error) {
        if (mLoadListener != null) {
            mLoadListener.onPageError(error);
        }
    }

    /**
     * Implemented by the host. BridgeView forwards the first five callbacks, and the listener is
     * also handed to BaseWebChromeClient.
     */
    public interface BridgeWebLoadListener {
        void onPageLoadStart(String url);

        void onPageLoadEnd(String url);

        void shouldInterceptRequest(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageError(String error);

        /**
         * 设置网页标题
         */
        void onReceivedTitle(String title);

        /**
         * console日志
         */
        void onConsole(String key);

        /**
         * 拍照
         */
        void onStartCamera();
    }
}
