package com.alibaba.triver.kit.api.utils;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Helpers about mini-apps, their pages and their launch URLs.
 */
public class TRiverUtils {

    private static final String TAG = "TRiverUtils";

    /** The query parameter that carries the mini-app id in a launch URL. */
    public static final String KEY_APP_ID = "_ariver_appid";

    /** The start param under which the launcher keeps the session id. */
    public static final String KEY_SESSION_ID = "sessionId";

    private static final String AUTH_PAGE_URL = "trvNative://authorize/settings";

    private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

    public static String getAppId(Uri uri) {
        // getQueryParameter throws on an opaque URI, so that case gives null first.
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(KEY_APP_ID);
    }

    /**
     * A launch URL of the container is one that names a mini-app.
     */
    public static boolean isTriverUrl(Uri uri) {
        return !TextUtils.isEmpty(getAppId(uri));
    }

    public static String getSessionId(Bundle startParams) {
        if (startParams == null) {
            return null;
        }
        return startParams.getString(KEY_SESSION_ID);
    }

    public static String getSessionId(App app) {
        return app == null ? null : getSessionId(app.getStartParams());
    }

    /** The app of a node: itself, or the nearest app above it. */
    public static App getAppByNode(Node node) {
        // Walks up the parents; null when no app is above the node.
        while (node != null && !(node instanceof App)) {
            node = node.getParentNode();
        }
        return (App) node;
    }

    /** A toast for developers: shown only in a debug build. */
    public static void toastInDebug(String text) {
        Context context = getApplicationContextNullable();
        if (context != null && CommonUtils.isApkDebug()) {
            TriverToastUtils.showToast(context, text);
        }
    }

    public static Context getApplicationContextNullable() {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        // A missing environment service gives null here instead of throwing.
        return environmentService != null ? environmentService.getApplicationContext() : null;
    }

    public static String getSessionId(Page page) {
        return page == null ? null : getSessionId(page.getApp());
    }

    public static boolean isAuthPage(String url) {
        return url != null && url.startsWith(AUTH_PAGE_URL);
    }

    /**
     * An official app (app info without a permission model) is trusted; any other app's remote
     * resources are checked against its domains.
     */
    public static boolean needAuthentication(App app) {
        if (app == null) {
            return false;
        }
        return !com.alibaba.triver.utils.CommonUtils.isOfficial(app.getData(AppModel.class));
    }

    public static boolean needAuthentication(Page page) {
        return page != null && needAuthentication(page.getApp());
    }

    public static String getAppTemplateId(App app) {
        if (app == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null || appModel.getAppInfoModel() == null
                || appModel.getAppInfoModel().getTemplateConfig() == null) {
            return null;
        }
        return appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
    }

    private static Object getConfigFromAppJSON(String key, App app) {
        if (app == null || TextUtils.isEmpty(key)) {
            return null;
        }
        AppConfigModel appConfigModel = app.getData(AppConfigModel.class);
        if (appConfigModel == null) {
            return null;
        }
        JSONObject launchParams = appConfigModel.getAppLaunchParams();
        return launchParams == null ? null : launchParams.get(key);
    }

    /**
     * Reads a switch from the app's app.json launch params: a boolean, or the text "true"/"false".
     */
    public static boolean getBooleanConfigFromAppJSON(String key, boolean defaultValue, App app) {
        Object value = getConfigFromAppJSON(key, app);
        // Only true/false text is read, ignoring case; "1" or "yes" gives the default.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String text = value.toString();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static long getLongConfigFromAppJSON(String key, long defaultValue, App app) {
        Object value = getConfigFromAppJSON(key, app);
        if (value instanceof Number) {
            // A fractional number is cut toward zero: 2.9 gives 2.
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                // Text is trimmed first: " 30 " gives 30; text that does not parse is logged and
                // the default used.
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                RVLogger.w(TAG, "bad long config " + key + ": " + value);
            }
        }
        return defaultValue;
    }

    /**
     * A non-empty appx domain means the call comes from a plugin, not from the app itself.
     */
    public static boolean isPluginInvokeThisApi(String appxDomain) {
        return !TextUtils.isEmpty(appxDomain);
    }

    public static boolean isTaobaoApp() {
        try {
            Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            // The package name must match exactly; any failure to get the context gives false.
            return context != null && TAOBAO_PACKAGE.equals(context.getPackageName());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The page path of a page URL: the part after '#' (or the path when there is none), without
     * query and leading '/'.
     */
    private static String pagePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url;
        int hash = path.indexOf('#');
        if (hash >= 0) {
            path = path.substring(hash + 1);
        } else if (path.contains("://")) {
            // A full URL without '#' uses its path; a bare path like /pages/a?x=1 is kept and
            // trimmed below to pages/a.
            path = Uri.parse(path).getPath();
            if (path == null) {
                return null;
            }
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        // All leading slashes go, so /pages/a and pages/a compare equal.
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static boolean isFirstTab(TabBarModel tabBarModel, String pageUri) {
        if (tabBarModel == null || pageUri == null) {
            return false;
        }
        List<TabBarItemModel> items = tabBarModel.getItems();
        // Only the first item counts; a missing or null first item means no match.
        if (items == null || items.isEmpty() || items.get(0) == null) {
            return false;
        }
        String tabPath = pagePath(items.get(0).getUrl());
        // Both sides go through pagePath, so query, '#' and leading '/' don't affect the match.
        return tabPath != null && tabPath.equals(pagePath(pageUri));
    }

    public static boolean isFirstPage(AppConfigModel appConfigModel, String pageUri) {
        if (appConfigModel == null || pageUri == null) {
            return false;
        }
        List<String> pages = appConfigModel.getPages();
        if (pages == null || pages.isEmpty()) {
            return false;
        }
        String firstPath = pagePath(pages.get(0));
        return firstPath != null && firstPath.equals(pagePath(pageUri));
    }

    public static boolean isFirstTab(Page page) {
        if (page == null || page.getApp() == null) {
            return false;
        }
        return isFirstTab(page.getApp().getData(TabBarModel.class), page.getPageURI());
    }

    /**
     * The home page is the page the app was started with.
     */
    public static boolean isHomePage(Page page) {
        if (page == null || page.getApp() == null) {
            return false;
        }
        // Matches on path only: the start URL and the page may differ in query.
        String homePath = pagePath(page.getApp().getStartUrl());
        return homePath != null && homePath.equals(pagePath(page.getPageURI()));
    }

    /**
     * The start page is the bottom page of the app's stack.
     */
    public static boolean isStartPage(Page page) {
        return page != null && page.getApp() != null && page.getApp().getIndexOfChild(page) == 0;
    }

    public static boolean canGoBack(Page page) {
        if (page == null || page.getApp() == null) {
            return false;
        }
        // A page can go back when any page sits below it in the app's stack.
        return page.getApp().getIndexOfChild(page) > 0;
    }

    /**
     * The page name without query, fragment marker or leading '/'.
     */
    public static String pageNameFilter(String pageName) {
        if (pageName == null) {
            return null;
        }
        String name = pagePath(pageName);
        // When pagePath finds no path, the name is returned unchanged.
        return name == null ? pageName : name;
    }

    /** The MD5 of the text as 32 lowercase hex characters; null for null. */
    public static String getStringMD5(String text) {
        return CommonUtils.md5(text);
    }
}
