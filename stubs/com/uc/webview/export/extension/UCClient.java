// Stand-in for the vendor web core's extension client (com.uc.webview.export.extension), not served:
// the base of clients given to UCExtension; the platform WebView calls none of them.
package com.uc.webview.export.extension;

public class UCClient {
}
