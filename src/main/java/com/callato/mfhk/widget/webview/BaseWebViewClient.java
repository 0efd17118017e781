/*
 * Adapts WebView page events to an IWebViewCallback given at construction. Start, finish and error
 * events are passed on with their URL, the callback decides navigations offered to
 * shouldOverrideUrlLoading, and SSL errors stop the load. Each hook checks the callback for null,
 * so without one pages still start and finish but every navigation offered to
 * shouldOverrideUrlLoading is not loaded.
 */
package com.callato.mfhk.widget.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {
    private IWebViewCallback mCallback;

    public BaseWebViewClient(IWebViewCallback callback) {
        super();
        this.mCallback = callback;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Cancelling makes the load fail on any certificate error instead of going on.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) {
            mCallback.onPageStarted(url);
        }
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(mCallback!=null){
            // The callback is only told of the request: it returns nothing, and the response
            // always comes from the superclass.
            mCallback.shouldInterceptRequest(view,url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    //通过回调拦截 h5 请求
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if(mCallback!=null){
            String url = request.getUrl().toString();
            // The callback's true means the WebView does not load the URL itself, and false lets
            // it load as usual.
            return mCallback.shouldOverrideUrlLoading(view, url);
        }
        // With no callback the navigation is taken as handled, so nothing is loaded.
        return true;
    }

    //通过回调拦截 h5 请求
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This overload takes the URL string directly and follows the same rule as the
        // request-based one.
        if(mCallback != null){
            return mCallback.shouldOverrideUrlLoading(view, url);
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (mCallback != null){
            // The URL is the failing request's, which may be a subresource rather than the page
            // itself.
            String url = request.getUrl().toString();
            mCallback.onPageError(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) {
            mCallback.onPageFinished(url);
        }
    }
}
