package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small helpers of the kit. Those the container's own CommonUtils already has are passed on to it.
 */
public class CommonUtils {

    private static final String TAG = "Triver:KitCommonUtils";

    private static final String PLUGIN_PAGE_SCHEME = "plugin-private";

    public static boolean isApkDebug() {
        return com.alibaba.triver.utils.CommonUtils.isApkDebug();
    }

    public static boolean isApkDebug(Context context) {
        return com.alibaba.triver.utils.CommonUtils.isApkDebug(context);
    }

    public static int getStatusBarHeight(Context context) {
        return com.alibaba.triver.utils.CommonUtils.getStatusBarHeight(context);
    }

    public static int parseColor(String color) {
        return com.alibaba.triver.utils.CommonUtils.parseColor(color);
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10 dip at density 2.75 is 27.5, giving 28.
        return (int) (dip * density + 0.5f);
    }

    /**
     * A system property, or "" when it is not set or cannot be read.
     */
    public static String get(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure,
            // including a missing class or method, gives "".
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * URL-encodes with UTF-8; null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so the unencoded text is
            // returned here only in theory.
            return value;
        }
    }

    /**
     * The MD5 digest of the UTF-8 bytes as 32 lowercase hex characters; null for null.
     */
    public static String md5(String text) {
        return text == null ? null : md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The MD5 digest of the bytes as 32 lowercase hex characters; null for null.
     */
    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign-extended bits of a negative byte; high nibble first, so
                // 0x0A gives "0a" and -1 gives "ff".
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            RVLogger.e(TAG, "md5 error", e);
            return null;
        }
    }

    /**
     * Sets each entry of query as a query parameter of uri; an existing parameter of the same name
     * is replaced, the others are kept.
     */
    public static Uri appUrlQuery(Uri uri, JSONObject query) {
        // Opaque URIs (such as mailto:x) have no query to rewrite and come back unchanged, as do a
        // null or empty query.
        if (uri == null || query == null || query.isEmpty() || uri.isOpaque()) {
            return uri;
        }
        // The query is rebuilt, not edited: kept parameters first in their order with all their
        // values, then the given entries.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            // Names present in query are dropped here so they appear once, with the new value.
            if (query.containsKey(name)) {
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            Object value = entry.getValue();
            // A null value becomes an empty parameter, "name=".
            builder.appendQueryParameter(entry.getKey(), value == null ? "" : value.toString());
        }
        return builder.build();
    }

    /**
     * Debug mode of a mini-app is asked for by its launch parameter nbsn=DEBUG.
     */
    public static boolean isMiniAppDebug(Bundle startParams) {
        return startParams != null && "DEBUG".equalsIgnoreCase(startParams.getString("nbsn"));
    }

    public static boolean isMiniAppDebug(App app) {
        return app != null && isMiniAppDebug(app.getStartParams());
    }

    /**
     * The plugin id of a plugin page URL (plugin-private://pluginId/...), or null for any other
     * page.
     */
    public static String getPluginIdFromPageUrl(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return null;
        }
        // The scheme is searched anywhere in the string, not only at its start.
        int start = pageUrl.indexOf(PLUGIN_PAGE_SCHEME + "://");
        if (start < 0) {
            return null;
        }
        String rest = pageUrl.substring(start + PLUGIN_PAGE_SCHEME.length() + 3);
        int end = rest.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int index = rest.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        String pluginId = rest.substring(0, end);
        // Nothing after the scheme gives null, not "".
        return pluginId.isEmpty() ? null : pluginId;
    }

    /**
     * The version of the plugin the page's app uses, from its app info or its dynamic plugins.
     */
    public static String getPluginVersion(String pluginId, Page page) {
        if (TextUtils.isEmpty(pluginId) || page == null || page.getApp() == null) {
            return null;
        }
        App app = page.getApp();
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null && appModel.getAppInfoModel() != null) {
            // App info plugins win; dynamic plugins are looked at only when the app info has no
            // match.
            String version = findVersion(appModel.getAppInfoModel().getPlugins(), pluginId);
            if (version != null) {
                return version;
            }
        }
        DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
        if (dynamicPluginInfo != null) {
            return findVersion(dynamicPluginInfo.getPluginModels(), pluginId);
        }
        return null;
    }

    private static String findVersion(List<PluginModel> plugins, String pluginId) {
        if (plugins == null) {
            return null;
        }
        for (PluginModel plugin : plugins) {
            if (plugin != null && pluginId.equals(plugin.getAppId())) {
                // The first plugin with the id decides, even when its version is null.
                return plugin.getVersion();
            }
        }
        return null;
    }

    /**
     * The fields every app monitor record carries: app id, version and template id.
     */
    public static Map<String, Object> getBasicAppMonitorData(App app) {
        Map<String, Object> data = new HashMap<>();
        // A null app gives an empty map, not null.
        if (app == null) {
            return data;
        }
        data.put("appId", app.getAppId());
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null) {
            data.put("appVersion", appModel.getAppVersion());
        }
        // The key is added only when a template id exists, so callers must not rely on its
        // presence.
        String templateId = TRiverUtils.getAppTemplateId(app);
        if (templateId != null) {
            data.put("templateId", templateId);
        }
        return data;
    }
}
