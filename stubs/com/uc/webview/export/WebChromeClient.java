// Stand-in for the vendor web core's chrome client (com.uc.webview.export), not served: the platform
// WebView's JS dialogs, progress and title, given the web view that holds it.
package com.uc.webview.export;

public class WebChromeClient {

    /** False lets the web view show the prompt itself. */
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
