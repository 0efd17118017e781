package com.alibaba.alibcwebview.container;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain web screen for third-party pages: loads extra "loadUrl" with no SDK bridge.
 */
public class ThirdWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this web view rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("loadUrl");
        // Without the extra the screen stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
