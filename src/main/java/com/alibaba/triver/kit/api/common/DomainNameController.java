package com.alibaba.triver.kit.api.common;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.triver.kit.api.orange.TROrangeController;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Decides whether a mini-app may load a remote resource (audio, video, image) from a URL: the
 * host must match the domains the app (or the plugin making the call) declares in its permission
 * model, and the official resource domain list when one is configured. The check can be switched
 * off by the config openSrcDomainCheckNew=false.
 */
public class DomainNameController {

    private static final String TAG = "DomainNameController";

    public static boolean urlBothInOfficialDomainListAndPermissionModelList(String url, Page page, String partnerId) {
        return urlBothInOfficialDomainListAndPermissionModelList(url, page != null ? page.getApp() : null, partnerId);
    }

    /**
     * partnerId is the appx domain of the caller: a plugin id when a plugin calls.
     */
    public static boolean urlBothInOfficialDomainListAndPermissionModelList(String url, App app, String partnerId) {
        if (!TROrangeController.openSrcDomainCheck()) {
            return true;
        }
        String host = host(url);
        if (host == null || app == null) {
            return false;
        }
        JSONArray official = TROrangeController.getResourceDomainNameWhiteList();
        if (official != null && !official.isEmpty() && !matches(official, host)) {
            return false;
        }
        return matches(permissionDomains(app, partnerId), host);
    }

    /**
     * An embedded view may load a URL whose host the app's permission model declares.
     */
    public static boolean embedViewPermissionCheck(String url, App app) {
        if (!TROrangeController.openSrcDomainCheck()) {
            return true;
        }
        String host = host(url);
        if (host == null || app == null) {
            return false;
        }
        return matches(permissionDomains(app, null), host);
    }

    private static Collection<?> permissionDomains(App app, String pluginId) {
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return null;
        }
        if (!TextUtils.isEmpty(pluginId) && appModel.getAppInfoModel() != null) {
            List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
            if (plugins != null) {
                for (PluginModel plugin : plugins) {
                    if (plugin != null && pluginId.equals(plugin.getAppId()) && plugin.getPermission() != null) {
                        return plugin.getPermission().getJSONArray("validDomain");
                    }
                }
            }
        }
        return appModel.getPermissionModel() != null ? appModel.getPermissionModel().getValidDomains() : null;
    }

    private static String host(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            return uri.isOpaque() ? null : uri.getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each domain is a pattern that must match the whole host, as the data prefetch checks its domains.
     */
    private static boolean matches(Collection<?> domains, String host) {
        if (domains == null || domains.isEmpty()) {
            return false;
        }
        for (Object domain : domains) {
            if (domain == null) {
                continue;
            }
            try {
                if (Pattern.compile(domain.toString()).matcher(host).matches()) {
                    return true;
                }
            } catch (Exception e) {
                RVLogger.w(TAG, "bad domain pattern " + domain);
            }
        }
        return false;
    }
}
