/*
 * Implements the H5 container of the trade SDK: initialization registers the JS-bridge plugins and
 * the H5 interceptor and then reports success, and URL tasks go either into the WebView held by
 * the shared AlibcTradeContext or into a new AlibcWebViewActivity. The WebView and activity
 * references are set by WebViewSetup, so embedded loading, reload and goBack act only after a
 * WebView has been set up. Each successful load through the request-based task counts one
 * containerLoad event tagged "h5".
 */
package com.alibaba.alibcwebview.instance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.AlibcBaseContainer;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.jsbridge.AlibcPluginManager;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibcprotocol.utils.ResourceUtils;
import com.alibaba.alibcwebview.container.AlibcWebViewActivity;
import com.alibaba.alibcwebview.container.ThirdWebViewActivity;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.baichuan.trade.common.utils.StringUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class AlibcWebViewContainer implements AlibcBaseContainer {

    private static final String TAG = "AlibcWebViewContainer";
    /**
     * Set only by initContainer; the request-based runTask, reload and goBack do nothing while it
     * is null.
     */
    private AlibcTradeContext tradeContext;

    @Override
    public void initContainer(AlibcTradeContext context, AlibcPluginCallback pluginCallback, AlibcContainerCallback containerCallback) {
        tradeContext = context;
        AlibcPluginManager.registerPlugin("", "com.alibaba.alibcwebview.jsbridge.plugin.AlibcBasePlugin", pluginCallback);
        AlibcPluginManager.registerPlugin("", "com.renvoro.nb_trade.AlibcNetworkPlugin", pluginCallback);
        AlibcPluginManager.registerPlugin("", "com.alibaba.alibclogin.AlibcLoginPlugin", pluginCallback);
        AlibcPluginManager.registerPlugin("", "com.alibaba.alibcwebview.jsbridge.plugin.AlibcWebViewPlugin", pluginCallback);
        AlibcPluginManager.registerPlugin("", "com.alibaba.alibcapplink.AlibcApplinkPlugin", pluginCallback);
        AlibcInterceptCenter.registerInterceptor("webview_sdk", AlibcProtocolUtils.H5_INTERCEPTOR_CLASS);
        containerCallback.onInitSuccess();
    }


    @Override
    public void runTask(String path, String openWay) {

    }

    @Override
    public void runTask(RouteRequest request, String url, String openWay) {
        AlibcLogger.i(TAG, "the target load url: " + url);
        if (!AlibcSdkManager.getInstance().supportComponent("webview_sdk")) {
            AlibcLogger.e(TAG, "webview component is not supported!");
            return;
        }
        if (tradeContext != null) {
            AlibcShowParams showParams = tradeContext.showParams;
            // A new-window request is one-shot: the flag is cleared here so the next task defaults
            // back to the embedded WebView, and this task goes on to launch the activity.
            boolean openWebView = (showParams != null && showParams.isNewWindow());
            if (openWebView) {
                showParams.setNewWindow(false);
            } else {
                // 内嵌webview
                if (tradeContext.mWebView != null) {
                    // Once a WebView reference exists the task ends here even if the view was
                    // collected; then nothing is loaded and no activity is opened.
                    WebView webView = tradeContext.mWebView.get();
                    if (webView != null) {
                        AlibcLogger.i(TAG, "");
                        webView.loadUrl(url);

                        JSONObject extraParams = new JSONObject();
                        extraParams.put("urlType", getContainerTag());
                        extraParams.put("originalUrl", url);
                        extraParams.put("containerType", "");
                        AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1, extraParams);
                    }
                    return;
                }
            }
            // 跳转容器
            Activity activity = null;
            // Prefers the activity bound by WebViewSetup, then the raw activity on the context; if
            // both are gone the URL is dropped without a log.
            if (tradeContext.mActivity != null) {
                activity = tradeContext.mActivity.get();
            }

            if (activity == null) {
                activity = tradeContext.mRawActivity != null ? tradeContext.mRawActivity.get(): null;
            }
            if (activity != null) {
                AlibcLogger.i(TAG, "");
                Intent intent = new Intent(activity, AlibcWebViewActivity.class);
                intent.putExtra("loadUrl", url);
                if (request != null) {
                    // Of the request's extension parameters, only disableNav is forwarded to the
                    // activity, converted to a string.
                    Map<String, Object> extMap = request.getExtParams();
                    if (extMap != null) {
                        String disableNav = String.valueOf(extMap.get("disableNav"));
                        if (!TextUtils.isEmpty(disableNav)) {
                            intent.putExtra("disableNav", disableNav);
                        }
                    }
                }
                activity.startActivity(intent);

                JSONObject extraParams = new JSONObject();
                extraParams.put("urlType", getContainerTag());
                extraParams.put("originalUrl", url);
                extraParams.put("containerType", "");
                AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1, extraParams);
            }
        }
    }

    @Override
    public void runTask(String url, String openWay, Context context) {
        // Only the thirdWebView open way is handled; any other value or a null context does
        // nothing, and this path neither checks component support nor records a load event.
        if ("thirdWebView".equals(openWay)) {
            if (context != null) {
                Intent intent = new Intent(context, ThirdWebViewActivity.class);
                intent.putExtra("loadUrl", url);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void runTask(String containerTag, AlibcComponentReRenderCallback componentCallback) {

    }

    @Override
    public void reload() {
        // Reloads the context's WebView only while it is still alive; otherwise the call has no
        // effect.
        if (tradeContext != null
                && tradeContext.mWebView != null
                && tradeContext.mWebView.get() != null) {
            tradeContext.mWebView.get().reload();
        }
    }

    @Override
    public void goBack(boolean popSelf) {
        if (tradeContext == null
                || tradeContext.mActivity == null
                || tradeContext.mWebView == null) {
            return;
        }
        Activity activity = tradeContext.mActivity.get();
        WebView webView = tradeContext.mWebView.get();
        if (activity == null || webView == null) {
            return;
        }
        // While the click tag initialized by WebViewSetup is true, back presses are ignored
        // entirely.
        if (StringUtils.obj2Boolean(webView.getTag(ResourceUtils.getIdentifier(activity, "id", "com_taobao_biz_ultimate_webview_click")))) {
            return;
        }
        // Back steps through the WebView history first and finishes the activity only when no
        // history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void closeContainer() {

    }

    @Override
    public String getContainerTag() {
        // Reported as urlType in the containerLoad events.
        return "h5";
    }
}
