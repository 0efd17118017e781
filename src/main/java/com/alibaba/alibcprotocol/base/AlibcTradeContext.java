/*
 * Holds one process-wide instance of shared trade state: weak references to the current activity
 * and web view, a context, parameter objects and web view clients. Callers read and write the
 * public fields directly, and valid() tells whether the activity and web view are both still
 * reachable.
 */
package com.alibaba.alibcprotocol.base;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Type AlibcTradeContext
 * @Desc 底层统一Context上下文
 */
public class AlibcTradeContext {
    // 当前activity
    public WeakReference<Activity> mActivity;
    public WeakReference<Activity> mRawActivity;
    // 当前webview
    public WeakReference<WebView> mWebView;
    /**
     * Public and left null here; code reading it must assign it first or check for null.
     */
    public ConcurrentHashMap<String, String> convertedUrls;
    // context
    public Context context;
    //tk参数
    public AlibcTaokeParams taokeParams;
    //track类型
    public Map<String, String> trackParams;
    // 页面show参数设置
    public AlibcShowParams showParams;
    //biz类型
    public AlibcBizParams bizParams;
    //扩张字段
    public Map<String , Object> extParams;

    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;

    /**
     * Private constructor plus holder class: the single instance is built on the first getInstance
     * call, and JVM class initialization makes that creation happen once even across threads.
     */
    private AlibcTradeContext() {
    }
    private static final class InstanceHolder{
        private static AlibcTradeContext instance = new AlibcTradeContext();
    }
    public static AlibcTradeContext getInstance(){
        return InstanceHolder.instance;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    /**
     * 对当前的AlibcTradeContext做校验是否可用
     */
    public boolean valid() {
        // Only the web view and activity references are checked; context and parameter fields may
        // still be null when this returns true.
        if (null != mWebView
                && mWebView.get() != null
                && mActivity != null
                && mActivity.get() != null) {
            return true;
        }

        return false;
    }
}
