// Stand-in for the hybrid web layer's pull-to-refresh web view (android.taobao.windvane), not
// served: the plain platform-WebView-based web view with nothing added.
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.util.AttributeSet;

public class WVPTRUCWebView extends WVUCWebView {

    public WVPTRUCWebView(Context context) {
        super(context);
    }

    public WVPTRUCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WVPTRUCWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
