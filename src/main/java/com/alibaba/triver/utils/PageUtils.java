/*
 * Page helpers for a Triver app: thin delegates to TRiverUtils, resolving a page's URL for outside
 * use, pushing a new page from an existing one, and finding the URL of the active page. pushPage
 * resolves the target against the current page URL and passes it through a security check and the
 * PushWindowPoint extension. It then pushes the page with start params merged from the frame and
 * the caller.
 */
package com.alibaba.triver.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ParamUtils;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.point.app.PushWindowPoint;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.security.SecurityUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

public class PageUtils {
    public static boolean isFirstTab(TabBarModel tabBarModel, String pageUri) {
        return TRiverUtils.isFirstTab(tabBarModel, pageUri);
    }

    public static boolean isFirstPage(AppConfigModel appConfigModel, String pageUri) {
        return TRiverUtils.isFirstPage(appConfigModel, pageUri);
    }

    public static String getPageUrl(Page page) {
        if (page.getStartParams() != null){
          String oriUrlStr = page.getStartParams().getString("ori_url");
          if (!TextUtils.isEmpty(oriUrlStr)){
             JSONObject updateQuery = new JSONObject();
             if (page.getPageURI() != null) {
                 Uri pageUri = Uri.parse(page.getPageURI());
                 String pageFragment = pageUri.getFragment();
                 updateQuery.put("page", pageFragment);
                 Uri oriUrl = Uri.parse(oriUrlStr);
                 Uri newUrl = com.alibaba.triver.kit.api.utils.CommonUtils.appUrlQuery(oriUrl, updateQuery);
                 return newUrl.toString();
             }
          }
        }
        return page.getPageURI();
    }

    public static void pushPage(Page frameP, String urlToPush, Bundle oldBundle) {
        App app = frameP.getApp();
        String pageUrl = frameP.getOriginalURI();
        RVLogger.d("TriverAppWrapper", "pushWindow from frame，url = " + urlToPush);
        // a hash-only url is appended to the current url without its anchor
        if (urlToPush.startsWith("#")){
            int hashIndex = pageUrl.indexOf('#');
            if (hashIndex != -1) {
                pageUrl = pageUrl.substring(0, hashIndex) + urlToPush;
                RVLogger.d("TriverAppWrapper", "stripAnchor url:" + pageUrl);
            } else {
                // When the current url has no anchor, the hash-only url is appended to it as is.
                pageUrl = pageUrl + urlToPush;
            }
        } else {
            pageUrl = UrlUtils.mergeUrl(pageUrl, urlToPush);
        }
        if (TextUtils.isEmpty(pageUrl)) {
            return;
        }
        if (!SecurityUtils.checkUrlCanStartInPushWindow(pageUrl)) {
            RVLogger.d("TriverAppWrapper", "pushWindow from frame security check failed!");
            return;
        }

        Bundle newStartParams = new Bundle();
        Bundle oldBundleParam = frameP.getStartParams();
        // The frame's start params are copied first, then oldBundle overrides them, and fromType
        // is always set to "pushWindow" last.
        newStartParams.putAll(oldBundleParam);
        if (oldBundle != null){
            newStartParams.putAll(oldBundle);
        }
        newStartParams.putString("fromType", "pushWindow");

        PushWindowPoint pushWindowPoint = ExtensionPoint.as(PushWindowPoint.class).
                node(frameP).create();
        // When the extension point returns true, no page is pushed from here.
        boolean doNotIntercept = pushWindowPoint.handlePushWindow(frameP,pageUrl, newStartParams, null);
        if (doNotIntercept){
            return;
        }

        // Filtering runs only on the path that actually pushes, after the extension point has
        // already seen the unfiltered params.
        ParamUtils.filterCreatePageParams(newStartParams);
        RVLogger.d("TriverAppWrapper", "pushWindow from frame, oldParams is " + newStartParams.toString());
        app.pushPage(pageUrl, newStartParams, frameP.getSceneParams());
    }

    public static String pageNameFilter(String pageName) {
        return TRiverUtils.pageNameFilter(pageName);
    }

    public static String getRecentUrl(App app) {
        // Returns "" for a null app and the app's start URL when no page is active.
        if (app == null) {
            return "";
        }
        Page page = app.getActivePage();
        if (page == null) {
            return app.getStartUrl();
        }
        return page.getPageURI();
    }
}
