// Stand-in for the vendor web core's settings (com.uc.webview.export), not served: forwards to the
// platform WebView's settings.
package com.uc.webview.export;

public class WebSettings {

    private final android.webkit.WebSettings settings;

    public WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        settings.setLoadWithOverviewMode(overview);
    }

    public void setUseWideViewPort(boolean use) {
        settings.setUseWideViewPort(use);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        settings.setBuiltInZoomControls(enabled);
    }

    public void setSupportZoom(boolean support) {
        settings.setSupportZoom(support);
    }

    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    public void setUserAgentString(String ua) {
        settings.setUserAgentString(ua);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    /** The platform WebView keeps no application cache: nothing to turn on. */
    public void setAppCacheEnabled(boolean enabled) {
    }
}
