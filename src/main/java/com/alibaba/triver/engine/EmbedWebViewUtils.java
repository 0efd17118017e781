package com.alibaba.triver.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.lang.ref.WeakReference;

/**
 * Downgrades a mini app to its web page: opens the page through the router and exits the app.
 */
public class EmbedWebViewUtils {

    private static final String TAG = "EmbedWebViewUtils";

    /**
     * With a null url the shop downgrade page is used: the configured downgradeShopUrl joined with
     * the app's url parameters, as the shop render does. Nothing happens for a destroyed app or
     * when no url can be made.
     */
    public static void downgradeToWebView(App app, String url) {
        if (app == null || app.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            String downgradeShopUrl = TBShopOrangeController.getDowngradeShopUrl();
            String params = TRiverUrlUtils.getUrlParams(app);
            // Both the configured URL and the app's parameters are required.
            if (TextUtils.isEmpty(downgradeShopUrl) || TextUtils.isEmpty(params)) {
                RVLogger.e(TAG, "no downgrade url for " + app.getAppId());
                return;
            }
            // The parameters are appended with "&". Every "_ariver_appid" in the joined URL
            // becomes "ariver_appid".
            url = (downgradeShopUrl + "&" + params).replace("_ariver_appid", "ariver_appid");
        }
        Context context = null;
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if (environmentService != null) {
            WeakReference<Activity> topActivity = environmentService.getTopActivity();
            // The order of preference is the live top activity, then the application context, then
            // the app's own context.
            context = topActivity != null && topActivity.get() != null ? topActivity.get() : environmentService.getApplicationContext();
        }
        if (context == null && app.getAppContext() != null) {
            context = app.getAppContext().getContext();
        }
        RVLogger.e(TAG, "downgradeUrl: " + url);
        RVProxy.get(IRouterProxy.class).openURL(context, null, url, null, new Bundle());
        // The app exits once the page has been handed to the router.
        app.exit();
    }
}
