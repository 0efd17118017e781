/*
 * Shows a web page inside a WebView placed under a title bar that is inflated from a layout
 * resource looked up by name. onCreate configures the WebView, sets the title from an intent extra
 * or a fixed default, and loads the "loadUrl" extra when present. Downloads are handed to another
 * app through a VIEW intent. The back button walks the page history before finishing, the close
 * button finishes at once, and onDestroy detaches and destroys the WebView.
 */
package com.renvoro.nb_trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.alibcprotocol.utils.ResourceUtils;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

public class AlibcDefaultActivity extends Activity {
    private View backButton;
    private View closeButton;
    /**
     * Static so the anonymous listeners below can log under the same tag.
     */
    static final String logTag = AlibcDefaultActivity.class.getSimpleName();
    private TextView titleView;
    private View titleBar;
    private WebView webView;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Resources are resolved by name at runtime through ResourceUtils, and the layout is
        // inflated with no parent before the WebView is added to it.
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(ResourceUtils.getRLayout(this, "com_taobao_nb_sdk_web_view_title_bar"), null);
        this.webView = new WebView(this);
        WebSettings settings = this.webView.getSettings();
        if (settings != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed content setting exists only from API 21, so older devices keep the
                // WebView default.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setJavaScriptEnabled(true);
            settings.setSavePassword(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setDomStorageEnabled(true);
            // The app cache lives in the application's private "cache" directory.
            settings.setAppCachePath(this.webView.getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            settings.setAllowFileAccess(false);
            settings.setAppCacheEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            // When offline, cached pages are served even if stale, and the network is tried only
            // when no cached copy exists.
            if (NetWorkUtils.isNetWorkAvailable(this.webView.getContext())) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            settings.setBuiltInZoomControls(false);
        }
        // Installing a WebViewClient keeps link navigation inside this WebView; both overrides
        // only call super.
        this.webView.setWebViewClient(new WebViewClient() {
            public final void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }
        });
        // onReceivedTitle only calls super, so the page title never replaces the title bar text.
        this.webView.setWebChromeClient(new WebChromeClient() {
            public final void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }
        });
        linearLayout.addView(this.webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        // findViewById may return null if a resource name is missing; the buttons are checked, and
        // a null titleView is caught by the try block below and logged.
        this.titleView = findViewById(ResourceUtils.getIdentifier(this, "id", "com_taobao_nb_sdk_web_view_title_bar_title"));
        this.closeButton = findViewById(ResourceUtils.getIdentifier(this, "id", "com_taobao_nb_sdk_web_view_title_bar_close_button"));
        this.backButton = findViewById(ResourceUtils.getIdentifier(this, "id", "com_taobao_nb_sdk_web_view_title_bar_back_button"));
        this.titleBar = findViewById(ResourceUtils.getIdentifier(this, "id", "com_taobao_tae_sdk_web_view_title_bar"));
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    AlibcDefaultActivity.this.finish();
                }
            });
        }
        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    AlibcDefaultActivity.this.onBackPressed();
                }
            });
        }
        // Downloads are not saved here: the URL is offered to browsable activities, and a failure
        // such as no matching app is logged.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    AlibcLogger.i(AlibcDefaultActivity.logTag, "url=" + url);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    AlibcDefaultActivity.this.startActivity(intent);
                } catch (Exception e) {
                    AlibcLogger.e(AlibcDefaultActivity.logTag, "jump exception: " + e.getMessage());
                }
            }
        });
        try {
            // An absent or empty title extra falls back to the built-in default title text.
            String stringExtra = getIntent().getStringExtra("");
            if (!TextUtils.isEmpty(stringExtra)) {
                this.titleView.setText(stringExtra);
            } else {
                this.titleView.setText("随时随地 想淘就淘");
            }
        } catch (Exception e) {
            AlibcLogger.e(logTag, "" + e.getMessage());
        }
        try {
            // An empty or absent URL leaves the WebView blank.
            String stringExtra2 = getIntent().getStringExtra("loadUrl");
            AlibcLogger.i(logTag, "" + stringExtra2);
            if (!TextUtils.isEmpty(stringExtra2)) {
                this.webView.loadUrl(stringExtra2);
            }
        } catch (Exception e2) {
            AlibcLogger.e(logTag, "" + e2.getMessage());
        }
    }

    protected void onResume() {
        super.onResume();
        // resumeTimers resumes JavaScript timers for every WebView in the process, not only this
        // one.
        this.webView.resumeTimers();
    }

    public void onBackPressed() {
        // Back steps through the WebView history first and finishes only once no earlier page
        // remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
    }

    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() so the view tree no longer
        // references it.
        if (this.webView != null) {
            ViewParent parent = this.webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
    }
}
