/*
 * Receives URL-level WebView events from BaseWebViewClient, which acts only on
 * shouldOverrideUrlLoading's return value.
 */
package com.callato.mfhk.widget.webview;

import android.webkit.WebView;

public interface IWebViewCallback {
    void onPageStarted(String url);

    void shouldInterceptRequest(WebView view,String url);

    boolean shouldOverrideUrlLoading(WebView view,String url);

    void onPageError(String url);

    void onPageFinished(String url);
}
