/*
 * Builds the screen from a layout, adds a WebView created in code to the layout's root, and wires
 * the title-bar buttons to that view's history. onCreate adds the web view before WebViewSetup
 * configures it and before any URL is loaded.
 */
package com.alibaba.alibcwebview.container;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.alibcwebview.R;

/**
 * The SDK's in-app web screen: loads extra "loadUrl" under a title bar (hidden when extra
 * "disableNav" is "true"); back goes back in the page history, else closes.
 */
public class AlibcWebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_taobao_bc_webview_activity);
        // The cast requires the layout's root to be a LinearLayout; any other root throws
        // ClassCastException here.
        LinearLayout root = (LinearLayout) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        webView = new WebView(this);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebViewSetup.setupWebView(webView, this);
        // Only the exact string "true" hides the bar; "TRUE", or a boolean extra, leaves it shown.
        if ("true".equals(getIntent().getStringExtra("disableNav"))) {
            findViewById(R.id.com_taobao_nb_sdk_web_view_title_bar).setVisibility(View.GONE);
        }
        findViewById(R.id.com_taobao_nb_sdk_web_view_title_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.com_taobao_nb_sdk_web_view_title_bar_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no "loadUrl" extra the screen stays blank.
        String url = getIntent().getStringExtra("loadUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // The title bar's back button also comes here, so it steps back through the page history
        // before it closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
