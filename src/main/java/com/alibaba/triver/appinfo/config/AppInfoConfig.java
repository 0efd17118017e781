/*
 * Turns the raw strings of one config group, read through IConfigProxy, into typed answers:
 * booleans, string lists and JSON-parsed models. Every public method is a thin lookup over the
 * private helpers getString, getBoolean, getList and parse. Any read or parse failure becomes the
 * default (false, an empty list or null) instead of an exception, so callers can use the answers
 * without checks. processCachedAppInfo and onAppInfoUpdated only log.
 */
package com.alibaba.triver.appinfo.config;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * App-info switches and fallbacks, read from the config group "triver_appinfo_config" on every
 * call, so a config update applies at once. Switches are "true"/"false"; lists are JSON arrays;
 * backup models are JSON under "template_&lt;templateId&gt;" and "plugin_&lt;pluginId&gt;".
 */
public class AppInfoConfig {

    private static final String TAG = "AppInfoConfig";
    /**
     * Public so other code can name the same config group.
     */
    public static final String GROUP = "triver_appinfo_config";

    /**
     * Like every switch here, false when the key is missing or empty; any value other than "true"
     * in any case also reads as false.
     */
    public static boolean useDeveloperVersion() {
        return getBoolean("useDeveloperVersion", false);
    }

    public static boolean shouldReuseCachedAppInfo() {
        return getBoolean("reuseCachedAppInfo", false);
    }

    public static boolean isTemplateStorageDisabled() {
        return getBoolean("disableTemplateStorage", false);
    }

    public static boolean isCacheFallbackDisabled() {
        return getBoolean("disableCacheFallback", false);
    }

    public static boolean isStandaloneFallbackDisabled() {
        return getBoolean("disableStandaloneFallback", false);
    }

    public static boolean isPluginFallbackDisabled() {
        return getBoolean("disablePluginFallback", false);
    }

    public static boolean isSimpleRequestClosed() {
        return getBoolean("closeSimpleRequest", false);
    }

    /**
     * Reads its own key, separate from the one isPluginFallbackDisabled reads, so the two switches
     * are set independently.
     */
    public static boolean isPluginFallbackEnabled() {
        return getBoolean("enablePluginCacheFallback", false);
    }

    /**
     * An empty code never matches; the list is parsed again on each call.
     */
    public static boolean isStandaloneErrorCode(String errorCode) {
        return !TextUtils.isEmpty(errorCode) && getList("standaloneErrorCodes").contains(errorCode);
    }

    public static boolean isPluginFallbackErrorCode(String errorCode) {
        return !TextUtils.isEmpty(errorCode) && getList("pluginFallbackErrorCodes").contains(errorCode);
    }

    public static boolean isTemplateIdInWhiteList(String templateId) {
        return !TextUtils.isEmpty(templateId) && getList("simpleTemplateIdWhiteList").contains(templateId);
    }

    /**
     * URL query parameters the local (simple) channel needs; "templateId" unless configured.
     */
    public static List<String> getRequiredUrlParams() {
        // Only a missing or empty value gives the default; a value that is set but not a JSON
        // array gives an empty list instead.
        if (TextUtils.isEmpty(getString("simpleRequiredUrlParams"))) {
            return Collections.singletonList("templateId");
        }
        return getList("simpleRequiredUrlParams");
    }

    public static AppModel getTemplateAppModel(String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            return null;
        }
        // For templateId "t1" this reads the key "template_t1"; a missing or unreadable value
        // gives null.
        return parse(getString("template_" + templateId), AppModel.class);
    }

    /**
     * The configured backup of a plugin, when it is the requested version ("*" or empty takes
     * any).
     */
    public static PluginModel getBackupPluginModel(String pluginId, String pluginVersion) {
        // Matching, for example: a requested "1.2" returns the backup only if its version or
        // developer version is "1.2"; "*", null or "" return it whatever its version.
        PluginModel model = getFallbackPluginInfo(null, pluginId);
        if (model == null || TextUtils.isEmpty(pluginVersion) || "*".equals(pluginVersion)
                || pluginVersion.equals(model.getVersion()) || pluginVersion.equals(model.getDeveloperVersion())) {
            return model;
        }
        return null;
    }

    /**
     * appId is not used in the lookup; only the plugin id forms the key.
     */
    public static PluginModel getFallbackPluginInfo(String appId, String pluginId) {
        if (TextUtils.isEmpty(pluginId)) {
            return null;
        }
        return parse(getString("plugin_" + pluginId), PluginModel.class);
    }

    /**
     * Called for app info read from the cache before it is used.
     */
    public static void processCachedAppInfo(AppInfoModel appInfoModel) {
        if (appInfoModel != null) {
            RVLogger.d(TAG, "use cached appInfo " + appInfoModel.getAppId() + " " + appInfoModel.getDeveloperVersion());
        }
    }

    /**
     * Called for each app info fresh from the network.
     */
    public static void onAppInfoUpdated(AppInfoModel appInfoModel) {
        if (appInfoModel != null) {
            RVLogger.d(TAG, "appInfo updated " + appInfoModel.getAppId() + " " + appInfoModel.getDeveloperVersion());
        }
    }

    private static String getString(String key) {
        try {
            // The Throwable catch below also covers a missing proxy, so a broken config source
            // reads as "not set".
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup(GROUP);
            return config != null ? config.get(key) : null;
        } catch (Throwable e) {
            RVLogger.e(TAG, "read config " + key + " error", e);
            return null;
        }
    }

    private static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // "TRUE" gives true, "yes" gives false, and an empty value gives the caller's default.
        return TextUtils.isEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value);
    }

    private static List<String> getList(String key) {
        String value = getString(key);
        if (!TextUtils.isEmpty(value)) {
            try {
                List<String> list = JSON.parseArray(value, String.class);
                // A JSON "null" parses to a null list and falls through to the empty list.
                if (list != null) {
                    return list;
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "parse " + key + " error", e);
            }
        }
        // The empty list is immutable; callers must not add to it.
        return Collections.emptyList();
    }

    private static <T> T parse(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            // A value that does not fit the class is logged and treated as absent.
            RVLogger.e(TAG, "parse " + clazz.getSimpleName() + " error", e);
            return null;
        }
    }
}
