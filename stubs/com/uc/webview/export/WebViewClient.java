// Stand-in for the vendor web core's web view client (com.uc.webview.export), not served: the
// platform WebView's page callbacks, given the web view that holds it.
package com.uc.webview.export;

import android.graphics.Bitmap;

public class WebViewClient {

    /** Null lets the web view load the request itself. */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
