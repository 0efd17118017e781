/*
 * Fetches plugin package metadata for a mini app, either from a local cache with an age limit or
 * by a network request. getPluginInfo and getPluginInfoWithDefault read the PluginInfoStorage
 * cache, delete stale or empty rows and fall back to AppInfoConfig when fallback is enabled;
 * savePluginInfo writes rows back. The three request methods build a JSON body keyed by the host
 * app id, add template fields, send it through PluginMtopSyncRequestClient and turn each object in
 * data.result into a PluginModel. Cache lifetimes come from triver_common_config, and
 * clearUnusedPluginCache prunes the store at most once per given interval.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfig;
import com.alibaba.triver.appinfo.storage.PluginInfoStorage;
import com.alibaba.triver.appinfo.storage.PluginInfoDao;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.network.SyncRequestClient;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PluginInfoCenter
 * 用于获取插件信息的能力
 *
 */
public class PluginInfoCenter {
    private static final String TAG = "PluginInfoCenter";
    /**
     * Default cache lifetime of 86400 seconds (24 hours), used when triver_common_config has no
     * maxPluginSyncSeconds value.
     */
    private static final long DEFAULT_SYNC_SECONDS = 24 * 60 * 60;

    public static PluginModel getPluginInfo(String appId, String pluginId) {
        return getPluginInfoWithDefault(appId, pluginId, getDefaultMaxSyncSeconds());
    }

    /**
     * Returns the cached model only when it is younger than the limit; otherwise the result is the
     * fallback model when fallback is enabled, or null. No network request is made here.
     */
    public static PluginModel getPluginInfoWithDefault(String appId, String pluginId, long defMaxSyncSecond) {
        try {
            PluginInfoDao pluginInfoDao = PluginInfoStorage.getInstance().queryPluginInfo(appId, pluginId);
            if (pluginInfoDao != null) {
                // Age in milliseconds since the row was last fetched, compared below with the
                // limit in seconds times 1000; e.g. a limit of 86400 gives 86400000 ms, so a row
                // stored two hours ago (7200000 ms) is still served.
                long timePassed = System.currentTimeMillis() - pluginInfoDao.lastRequestTimeStamp;
                long maxSyncSeconds = getMaxSyncSeconds(appId);
                // A per-app override from getMaxSyncSeconds wins over the default; -1 from it
                // means there is no override.
                long maxSyncTime = (maxSyncSeconds > -1L) ? maxSyncSeconds : defMaxSyncSecond;
                if (timePassed < maxSyncTime * 1000) {
                    if (pluginInfoDao.pluginInfo != null) {
                        return pluginInfoDao.pluginInfo;
                    } else {
                        // A fresh row without a model is removed so it is not hit again; expired
                        // rows are removed the same way, and both cases go on to the fallback.
                        PluginInfoStorage.getInstance().deleteByIdAndVersion(appId, pluginId);
                    }
                } else {
                    PluginInfoStorage.getInstance().deleteByIdAndVersion(appId, pluginId);
                }
            }
        } catch (Exception e) {
            // Storage or config errors are logged and treated like a cache miss.
            RVLogger.e(TAG, "getPluginInfo error", e);
        }

        if (AppInfoConfig.isPluginFallbackEnabled()) {
            return AppInfoConfig.getFallbackPluginInfo(appId, pluginId);
        } else {
            return null;
        }
    }

    public static void savePluginInfo(PluginModel pluginModel) {
        // Models without an app id or version are not cached at all.
        if (pluginModel == null || TextUtils.isEmpty(pluginModel.getAppId()) || TextUtils.isEmpty(pluginModel.getVersion())) {
            return;
        }
        PluginInfoDao pluginInfoDao = new PluginInfoDao();
        pluginInfoDao.pluginInfo = pluginModel;
        // The request and last-used timestamps both start at now, so the age check in
        // getPluginInfoWithDefault restarts from this save.
        pluginInfoDao.lastRequestTimeStamp = System.currentTimeMillis();
        // The row's pluginId is the plugin model's own app id, and its version is the developer
        // version, not the version checked above.
        pluginInfoDao.pluginId = pluginModel.getAppId();
        pluginInfoDao.lastUsedTimeStamp = System.currentTimeMillis();
        pluginInfoDao.version = pluginModel.getDeveloperVersion();
        PluginInfoStorage.getInstance().insertOrUpdateInfo(pluginInfoDao);
    }

    /**
     * 网络请求插件包信息。
     */
    public static List<PluginModel> requestPluginModels(AppModel appModel, Bundle options,
                                                        JSONArray paramJSONArrays) {
        // Bad input yields an empty list, while a failed response or an empty data object yields
        // null, so callers must handle both.
        List<PluginModel> pluginModels = new ArrayList<>();
        if (appModel == null || paramJSONArrays == null || paramJSONArrays.isEmpty()) {
            return pluginModels;
        }
        String appId = appModel.getAppId();
        try {
            JSONObject paramJSONObject = new JSONObject();
            // The request body is a one-key object whose key is the host app id and whose value is
            // the caller's parameter array, sent as a JSON string.
            paramJSONObject.put(appId, paramJSONArrays);

            Map<String, String> templateParam = new HashMap<String, String>();
            if (appModel != null) {
                // Template version, id and key are sent only when the app has a template config; a
                // null app info model throws here and ends in the catch below with an empty list.
                TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
                if (templateConfigModel != null) {
                    templateParam.put("templateVersion", templateConfigModel.getTemplateVersion());
                    templateParam.put("templateAppId", templateConfigModel.getTemplateId());
                    templateParam.put("templateAppKey", templateConfigModel.getAppKey());
                }
            }

            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new
                    PluginMtopSyncRequestClient.PluginMtopRequestParam(appModel.getAppId(), options, paramJSONObject.toString(), templateParam, null);

            CommonResponse response = new PluginMtopSyncRequestClient().execute(requestParam);
            JSONObject data = null;
            if (response.success) {
                JSONObject responseJson = JSONObject.parseObject((String) response.successData);
                data = responseJson.getJSONObject("data");
                if (data == null || data.isEmpty()) {
                    return null;
                }
            } else {
                return null;
            }

            // Each JSON object in data.result becomes one PluginModel and non-object entries are
            // skipped; a missing result array throws into the catch, which returns the models
            // built so far.
            JSONArray results = data.getJSONArray("result");

            for (Object info : results) {
                if (!(info instanceof JSONObject)) {
                    continue;
                }

                JSONObject jsonObject = (JSONObject) info;

                //根据返回参数构造PluginModel
                PluginModel newPluginModel = new PluginModel();
                newPluginModel.setAppId(jsonObject.getString("appId"));
                newPluginModel.setAppKey(jsonObject.getString("appKey"));
                newPluginModel.setDeveloperVersion(jsonObject.getString("developerVersion"));
                // deployVersion from the response becomes the model's version, while
                // developerVersion is kept in its own field.
                newPluginModel.setVersion(jsonObject.getString("deployVersion"));
                newPluginModel.setExtendInfo(jsonObject.getJSONObject("extendInfo"));
                newPluginModel.setPackageSize(jsonObject.getString("packageSize"));
                newPluginModel.setPackageUrl(jsonObject.getString("packageUrl"));
                newPluginModel.setRequireVersion(jsonObject.getString("requireVersion"));
                newPluginModel.setPermission(jsonObject.getJSONObject("permission"));

                pluginModels.add(newPluginModel);

            }
        } catch (Exception e) {
            // Any exception is logged and the partial list is returned rather than null.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
        }
        return pluginModels;
    }

    /**
     * Requests a single plugin and returns the first result whose appId equals pluginId, or null.
     * When errParams is given, every failure path records an errorCode and errorMsg in it, so the
     * caller can report why no model came back.
     */
    public static PluginModel requestPluginModel(String appId, String pluginId, String requireVersion,
                                                 App app, ApiContext apiContext, HashMap<String, String> errParams) {
        PluginModel plugin = null;

        // All three ids are required; the request is not sent if any of them is null.
        if (appId == null || pluginId == null || requireVersion == null) {
            RVLogger.d(TAG, appId + "-" + pluginId + "-" + requireVersion);
            if (errParams != null) {
                errParams.put("errorCode", "updateParam is null");
                errParams.put("errorMsg", "updateParam is " + appId + "-" + pluginId + "-" + requireVersion);
            }
            return plugin;
        }

        try {
            JSONArray params = new JSONArray();
            JSONObject singleParam = new JSONObject();
            singleParam.put("pluginId", pluginId);
            singleParam.put("requireVersion", requireVersion);
            params.add(singleParam);

            JSONObject paramJSONObject = new JSONObject();
            paramJSONObject.put(appId, params);

            Map<String, String> templateParam = new HashMap<String, String>();
            if (app != null) {
                // Template fields and the openType extend info are taken from the running app's
                // AppModel; without an app, only the plugin parameters are sent.
                AppModel appModel = app.getData(AppModel.class);
                if (appModel != null) {
                    TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
                    if (templateConfigModel != null) {
                        templateParam.put("templateVersion", templateConfigModel.getTemplateVersion());
                        templateParam.put("templateAppId", templateConfigModel.getTemplateId());
                        templateParam.put("templateAppKey", templateConfigModel.getAppKey());
                    }
                    JSONObject extendInfos = appModel.getExtendInfos();
                    if (extendInfos != null) {
                        String openType = extendInfos.getString("openType");
                        if (!TextUtils.isEmpty(openType)) {
                            templateParam.put("openType", openType);
                        }
                    }
                }
            }

            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new PluginMtopSyncRequestClient.PluginMtopRequestParam(
                    appId, app != null ? app.getStartParams() : null, paramJSONObject.toString(), templateParam, null);

            CommonResponse response = new PluginMtopSyncRequestClient().execute(requestParam);
            JSONObject data = null;
            if (response.success) {
                JSONObject responseJson = JSONObject.parseObject((String) response.successData);
                data = responseJson.getJSONObject("data");
                if (data == null || data.isEmpty()) {
                    if (errParams != null) {
                        errParams.put("errorCode", "data is null");
                        errParams.put("errorMsg", "data is null");
                    }
                    return plugin;
                }
            } else {
                // 请求出错
                if (errParams != null) {
                    // The network client's own error code and message are passed through
                    // unchanged.
                    errParams.put("errorCode", response.errorCode);
                    errParams.put("errorMsg", response.errorMsg);
                }
                return plugin;
            }

            JSONArray results = data.getJSONArray("result");

            for (Object info : results) {
                if (!(info instanceof JSONObject)) {
                    continue;
                }

                JSONObject jsonObject = (JSONObject) info;
                // Results for other plugins are ignored; if none matches, plugin stays null and
                // errParams is left untouched.
                if (pluginId.equals(jsonObject.getString("appId"))) {
                    //根据返回参数构造PluginModel
                    plugin = new PluginModel();
                    plugin.setAppId(jsonObject.getString("appId"));
                    plugin.setAppKey(jsonObject.getString("appKey"));
                    plugin.setDeveloperVersion(jsonObject.getString("developerVersion"));
                    plugin.setVersion(jsonObject.getString("deployVersion"));
                    plugin.setExtendInfo(jsonObject.getJSONObject("extendInfo"));
                    plugin.setPackageSize(jsonObject.getString("packageSize"));
                    plugin.setPackageUrl(jsonObject.getString("packageUrl"));
                    plugin.setRequireVersion(jsonObject.getString("requireVersion"));
                    plugin.setPermission(jsonObject.getJSONObject("permission"));
                    break;
                }
            }

        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
            if (errParams != null) {
                errParams.put("errorCode", "Exception");
                // The full stack trace is stored as the error message for the caller.
                errParams.put("errorMsg", Log.getStackTraceString(e));
            }
        }
        return plugin;
    }

    /**
     * 网络请求插件包信息。
     */
    public static List<PluginModel> requestPluginModelsWithParams(AppModel appModel, Bundle options,
                                                                  JSONArray paramJSONArrays, JSONObject extraInfo) {
        // Works like requestPluginModels, but extraInfo is passed to the request parameter, where
        // it sets scene and loadType.
        List<PluginModel> pluginModels = new ArrayList<>();
        if (appModel == null || paramJSONArrays == null || paramJSONArrays.isEmpty()) {
            return pluginModels;
        }
        String appId = appModel.getAppId();
        try {
            JSONObject paramJSONObject = new JSONObject();
            paramJSONObject.put(appId, paramJSONArrays);

            Map<String, String> templateParam = new HashMap<String, String>();
            if (appModel != null) {
                TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
                if (templateConfigModel != null) {
                    templateParam.put("templateVersion", templateConfigModel.getTemplateVersion());
                    templateParam.put("templateAppId", templateConfigModel.getTemplateId());
                    templateParam.put("templateAppKey", templateConfigModel.getAppKey());
                }
            }

            PluginMtopSyncRequestClient.PluginMtopRequestParam requestParam = new
                    PluginMtopSyncRequestClient.PluginMtopRequestParam(appModel.getAppId(), options, paramJSONObject.toString(), templateParam, extraInfo);

            CommonResponse response = new PluginMtopSyncRequestClient().execute(requestParam);
            JSONObject data = null;
            if (response.success) {
                JSONObject responseJson = JSONObject.parseObject((String) response.successData);
                data = responseJson.getJSONObject("data");
                if (data == null || data.isEmpty()) {
                    return null;
                }
            } else {
                return null;
            }

            JSONArray results = data.getJSONArray("result");

            for (Object info : results) {
                if (!(info instanceof JSONObject)) {
                    continue;
                }

                JSONObject jsonObject = (JSONObject) info;

                //根据返回参数构造PluginModel
                PluginModel newPluginModel = new PluginModel();
                newPluginModel.setAppId(jsonObject.getString("appId"));
                newPluginModel.setAppKey(jsonObject.getString("appKey"));
                newPluginModel.setDeveloperVersion(jsonObject.getString("developerVersion"));
                newPluginModel.setVersion(jsonObject.getString("deployVersion"));
                newPluginModel.setExtendInfo(jsonObject.getJSONObject("extendInfo"));
                newPluginModel.setPackageSize(jsonObject.getString("packageSize"));
                newPluginModel.setPackageUrl(jsonObject.getString("packageUrl"));
                newPluginModel.setRequireVersion(jsonObject.getString("requireVersion"));
                newPluginModel.setPermission(jsonObject.getJSONObject("permission"));

                pluginModels.add(newPluginModel);

            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e("PluginResourceManager", "requestPluginModel error : " + e.getMessage());
        }
        return pluginModels;
    }

    /**
     * 清空所有的plugin缓存数据
     */
    public static void clearAllPluginCache() {
        PluginInfoStorage.getInstance().clearAll();
    }

    /*
     * 清空所有超过指定时间的缓存
     *
     * @param seconds
     */
    public static void clearUnusedPluginCache(long seconds) {

        // -1 means no prune time has been recorded in shared preferences yet.
        long lastTime = SPUtils.readLong("lastClearPluginTimeStamp", -1);

        // The first call only records the current time, so nothing is cleared until a later call
        // finds that the interval has passed.
        if (lastTime == -1) {
            SPUtils.writeLong("lastClearPluginTimeStamp", System.currentTimeMillis());
            return;
        }
        long curTime = System.currentTimeMillis();
        // Prunes only when the last prune is older than the interval; e.g. with seconds 86400 and
        // a last prune 25 hours ago, clearUnusedExcept runs with 86400000 ms and a null second
        // argument, and the timestamp is reset.
        if (lastTime < curTime - seconds * 1000) {
            PluginInfoStorage.getInstance().clearUnusedExcept(seconds * 1000, null);
            SPUtils.writeLong("lastClearPluginTimeStamp", System.currentTimeMillis());
            RVLogger.d(TAG, "clearUnusedCache finish!");
        }
    }

    /**
     * Reads maxPluginSyncSeconds from triver_common_config; a missing value keeps 86400, and a
     * non-numeric one is logged and also yields 86400.
     */
    private static long getDefaultMaxSyncSeconds() {
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> config = configProxy.getConfigsByGroup("triver_common_config");
            long defMaxSyncTime = DEFAULT_SYNC_SECONDS;
            if (config != null) {
                String defMaxSync = config.get("maxPluginSyncSeconds");
                if (!TextUtils.isEmpty(defMaxSync)) {
                    defMaxSyncTime = Long.parseLong(defMaxSync);
                }
            }
            return defMaxSyncTime;
        } catch (Exception e) {
            RVLogger.e("Triver", "getDefMaxSyncTime error", e);
            return DEFAULT_SYNC_SECONDS;
        }
    }

    /**
     * Looks up the key "plugin_mst_" plus the given id, which getPluginInfoWithDefault passes as
     * the host app id; a missing, empty or unparsable value returns -1.
     */
    private static long getMaxSyncSeconds(String pluginId) {
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> config = configProxy.getConfigsByGroup("triver_common_config");
            if (config != null) {
                String maxSyncTime = config.get("plugin_mst_" + pluginId);
                if (!TextUtils.isEmpty(maxSyncTime)) {
                    return Long.parseLong(maxSyncTime);
                }
            }
            return -1L;
        } catch (Exception e) {
            RVLogger.e("Triver", "getDefMaxSyncTime error", e);
            return -1L;
        }
    }


    /**
     * Request client whose success and failure payloads are both returned as the decoded response
     * text, so callers read successData as a String and parse it as JSON.
     */
    public static class PluginMtopSyncRequestClient extends SyncRequestClient {
        @Override
        protected Object configFailureResponse(byte[] bytes) {
            return parseFailureBytes(bytes);
        }

        @Override
        protected Object configSuccessResponse(byte[] bytes) {
            return parseSuccessBytes(bytes);
        }

        /**
         * Bytes are decoded with the platform default charset; null or empty bodies become an
         * empty string rather than null.
         */
        protected String parseSuccessBytes(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            }
            return "";
        }

        protected String parseFailureBytes(byte[] bytes) {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            }
            return "";
        }

        /**
         * Request parameter for the plugin query API; login is not required and the API version is
         * fixed at 1.0.
         */
        public static class PluginMtopRequestParam extends RequestParams {
            private String params;
            private Map<String, String> templateParam;
            private String scene = "default";
            private String loadType = "default";

            public PluginMtopRequestParam(String appId, Bundle startParam, String params,
                                          Map<String, String> templateParam, JSONObject extraInfo) {
                super(appId, startParam);
                this.params = params;
                this.api = "mtop.taobao.miniapp.dynamic.plugin.get";
                this.needLogin = false;
                this.version = "1.0";
                this.templateParam = templateParam;
                if (extraInfo != null) {
                    // getString returns null for a missing key, so an extraInfo without scene or
                    // loadType sends null for that field instead of "default".
                    this.scene = extraInfo.getString("scene");
                    this.loadType = extraInfo.getString("loadType");
                } else {
                    this.scene = "default";
                    this.loadType = "default";
                }
            }

            @Override
            public Map<String, Object> toMap() {
                Map<String, Object> result = new HashMap<>();
                result.put("params", params);
                result.putAll(templateParam);
                result.put("scene", scene);
                result.put("loadType", loadType);
                return result;
            }
        }
    }
}
