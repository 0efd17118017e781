// Stand-in for the vendor web core's resource request (com.uc.webview.export), not served: wraps the
// platform WebView's request.
package com.uc.webview.export;

import android.net.Uri;

import java.util.Map;

public class WebResourceRequest {

    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }

    public String getMethod() {
        return request.getMethod();
    }

    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    public Map<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }
}
