// Stand-in for the vendor web core's web view (com.uc.webview.export), not served: the base the hybrid
// web layer's web view extends; a plain FrameLayout (that web view holds the platform WebView).
package com.uc.webview.export;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
