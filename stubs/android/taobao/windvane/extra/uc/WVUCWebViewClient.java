// Stand-in for the hybrid web layer's web view client (android.taobao.windvane), not served: the
// vendor client with the context it was made for.
package android.taobao.windvane.extra.uc;

import android.content.Context;

import com.uc.webview.export.WebViewClient;

public class WVUCWebViewClient extends WebViewClient {

    protected final Context mContext;

    public WVUCWebViewClient(Context context) {
        mContext = context;
    }
}
