// Stand-in for the vendor web core's prompt result (com.uc.webview.export), not served: answers the
// platform WebView's prompt.
package com.uc.webview.export;

public class JsPromptResult {

    private final android.webkit.JsPromptResult result;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        this.result = result;
    }

    public void confirm(String value) {
        result.confirm(value);
    }

    public void cancel() {
        result.cancel();
    }
}
