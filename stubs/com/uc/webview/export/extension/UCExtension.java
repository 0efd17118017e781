// Stand-in for the vendor web core's extension (com.uc.webview.export.extension), not served: the
// platform WebView has none, so web views answer null for it.
package com.uc.webview.export.extension;

public class UCExtension {

    private UCClient client;

    public void setClient(UCClient client) {
        this.client = client;
    }

    public UCClient getClient() {
        return client;
    }

    public boolean ignoreTouchEvent() {
        return false;
    }
}
