/*
 * Configures a WebView for trade pages and registers it with the shared trade context.
 * setupWebView applies settings (JavaScript and DOM storage on, file access off, cache mode chosen
 * by network availability), builds the user agent from the default string plus an AliBaichuan
 * token and the static extras, then installs touch, download, page and chrome listeners. Both
 * delegating clients and weak references to the view and activity are stored on the
 * AlibcTradeContext singleton, which AlibcWebViewContainer later reads to load URLs, reload and go
 * back.
 */
package com.alibaba.alibcwebview.container;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewSetup {

    static final String TAG = "";

    /**
     * Tokens appended in list order, each after a space, to the user agent of every WebView
     * configured after they are added.
     */
    private static ArrayList<String> userAgentExtras = new ArrayList<>();

    public static void setupWebView(final WebView webView, final Activity activity) {
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCachePath(webView.getContext().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            webSettings.setAllowFileAccess(false);
            webSettings.setAppCacheEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");

            // Online, pages follow normal HTTP caching; offline, cached copies are used even when
            // stale, and the network is tried only when no copy exists.
            if (NetWorkUtils.isNetWorkAvailable(webView.getContext())) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            webSettings.setBuiltInZoomControls(false);
            if (Build.VERSION.SDK_INT >=            Build.VERSION_CODES.LOLLIPOP){
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            StringBuilder sb = new StringBuilder();
            String orignalUserAgent = webSettings.getUserAgentString();
            if (null != orignalUserAgent) {
                sb.append(orignalUserAgent);
            }
            // With a default agent of "Mozilla/5.0 ..." the result reads "Mozilla/5.0 ...
            // AliBaichuan(<ttid>/<app version>)", followed by any extras.
            sb.append("").append(String.format(" AliBaichuan(%s/%s)", AlibcTradeCommon.ttid, AlibcCommonUtils.getAppVersion(AlibcTradeCommon.context)));
            for (String userAgentExtra : userAgentExtras) {
                sb.append(" ").append(userAgentExtra);
            }
            webSettings.setUserAgentString(sb.toString());
        }
        try {
            // Starts the click tag as false; goBack in AlibcWebViewContainer reads the same
            // resource id and ignores back presses while it is true. The id is looked up by name,
            // so an unknown name (id 0 is rejected by setTag) or a null AlibcTradeContext.context
            // ends in the catch, and then neither the touch nor the download listener is
            // installed.
            webView.setTag(AlibcTradeCommon.context.getResources().getIdentifier("com_taobao_biz_ultimate_webview_click", "id", AlibcTradeCommon.context.getPackageName()), false);
            webView.setOnTouchListener(new TouchListener(webView));
            webView.setDownloadListener(new ExternalDownloadListener(activity));
        } catch (Exception e) {
            AlibcLogger.e(TAG, "setTag exception: " + e.getMessage());
        }
        DelegatingWebViewClient delegatingWebViewClient = new DelegatingWebViewClient(webView);
        webView.setWebViewClient(delegatingWebViewClient);
        DelegatingWebChromeClient delegatingWebChromeClient = new DelegatingWebChromeClient(webView);
        webView.setWebChromeClient(delegatingWebChromeClient);
        // Weak references let the view and activity be collected after the page closes, so every
        // reader must check get() for null.
        AlibcTradeContext.getInstance().mWebView = new WeakReference<WebView>(webView);
        AlibcTradeContext.getInstance().mActivity = new WeakReference<Activity>(activity);
        AlibcTradeContext.getInstance().setWebViewClient(delegatingWebViewClient);
        AlibcTradeContext.getInstance().setWebChromeClient(delegatingWebChromeClient);
    }

}
