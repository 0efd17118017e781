// Stand-in for the vendor web core's resource response (com.uc.webview.export), not served: the
// platform WebView's response.
package com.uc.webview.export;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
