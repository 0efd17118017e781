/*
 * Prefetch job run at the DATA_PREFETCH point that picks a prefetch config array for the page
 * being opened, filters it to usable entries and hands them to the DataPreloadPoint extension.
 * Config is looked up first for a private plugin page or a dynamic-plugin page id, then in the
 * app's launch params, then in the remote config group keyed by app id. The filtered entries come
 * back in a DataPreloadResultModel only when the extension reports a successful start; every other
 * path returns null.
 */
package com.alibaba.triver.open.preload;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.point.DataPreloadPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataPreloadJob implements IPreloadJob<DataPreloadJob.DataPreloadResultModel>, Serializable {

    @Override
    public DataPreloadResultModel preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // Any other point type returns null without reading data.
        if (pointType == PreloadScheduler.PointType.DATA_PREFETCH) {
            if (data == null || data.get("appInfo") == null || data.get("url") == null) {
                return null;
            }
            String uri = data.get("url").toString();
            AppModel appInfo = (AppModel) data.get("appInfo");
            Bundle startParams = (Bundle) data.get("startParams");
            // startToken is unboxed directly, so the map must carry a Long under this key whenever
            // url and appInfo are present.
            long startToken = (long) data.get("startToken");

            String pluginAppId = null;
            PluginModel pluginModel = null;
            JSONArray configArr = null;
            // Plugin pages and dynamic-plugin pages use their own prefetch config; otherwise the app's config is used
            try {
                Uri myUri = Uri.parse(uri);
                // The page parameter wins over path; path is read only when page is empty, and
                // query is used only when neither gives a page.
                String path = myUri.getQueryParameter("page");
                String query = myUri.getQueryParameter("query");
                if (TextUtils.isEmpty(path)) {
                    path = myUri.getQueryParameter("path");
                }
                if (!TextUtils.isEmpty(path)) {
                    Uri pluginUri = Uri.parse(path);
                    if ("plugin-private".equals(pluginUri.getScheme())) {
                        String pluginId = pluginUri.getHost();
                        List<PluginModel> pluginModelList = appInfo.getAppInfoModel().getPlugins();
                        if (pluginModelList != null) {
                            configArr = getAvailableConfig(pluginId);
                            for (PluginModel p : pluginModelList) {
                                if (TextUtils.equals(pluginId, p.getAppId())) {
                                    pluginModel = p;
                                    pluginAppId = p.getAppId();
                                    String extPath = pluginUri.getQuery();
                                    // The launch URI is replaced by the result of mergeQueryParams
                                    // with the plugin page's query, and that new URI is what the
                                    // extension receives.
                                    uri = com.alibaba.alibctriver.utils.PreloadUtils.mergeQueryParams(myUri, extPath).toString();
                                    break;
                                }
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(query)) {
                    // The raw query is wrapped in a dynamic-plugin URI so getQueryParameter can
                    // parse it and read pageId.
                    Uri retUri = Uri.parse("dynamic-plugin://query?" + query);
                    pluginAppId = retUri.getQueryParameter("pageId");

                    if (!TextUtils.isEmpty(pluginAppId)) {
                        configArr = getAvailableConfig(pluginAppId);
                    }

                }

                if (configArr == null) {
                    configArr = getAvailableConfig(appInfo);
                }
            } catch (Throwable e) {
                RVLogger.w(e.getMessage());
            }

            if (configArr != null && !configArr.isEmpty()) {
                DataPreloadResultModel resultModel = configProcessFilter(appInfo, pluginModel, pluginAppId, startParams, configArr, pointType);
                // An empty list after filtering means nothing to prefetch, so the extension is
                // never called; a false from it likewise leads to null.
                if (resultModel.orgData != null && !resultModel.orgData.isEmpty()) {

                    DataPreloadPoint action = ExtensionPoint.as(DataPreloadPoint.class).create();
                    boolean result = action.onPreload(uri, startToken, resultModel.orgData);
                    if (result) {
                        //success start
                        return resultModel;
                    }
                }
            }

            return null;
        }
        return null;
    }

    /**
     * The triver_data_prefetch_config group maps an app or plugin id to a JSON array string; a
     * missing or empty value, or one that parses to null, gives null.
     */
    private JSONArray getAvailableConfig(String appId) {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("triver_data_prefetch_config");
        if (configs != null && configs.get(appId) != null && !TextUtils.isEmpty(configs.get(appId))) {
            JSONArray jsonArray = JSON.parseArray(configs.get(appId));
            if (jsonArray != null) {
                return jsonArray;
            }
        }
        return null;
    }

    private JSONArray getAvailableConfig(AppModel appInfo) {

        // Launch params' preloadConfig takes precedence; when absent, the same config group lookup
        // as the String overload runs with the app id.
        if (appInfo.getContainerInfo() != null) {
            JSONObject launchParams = appInfo.getContainerInfo().getLaunchParams();
            if (launchParams != null) {
                JSONArray configArr = launchParams.getJSONArray("preloadConfig");
                if(configArr!=null){
                    return configArr;
                }
            }
        }

        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> configs = configProxy.getConfigsByGroup("triver_data_prefetch_config");
        String appId = appInfo.getAppId();
        if (configs != null && configs.get(appId) != null && !TextUtils.isEmpty(configs.get(appId))) {
            JSONArray jsonArray = JSON.parseArray(configs.get(appId));
            if (jsonArray != null) {
                return jsonArray;
            }
        }
        return null;
    }

    @Override
    public Class<DataPreloadResultModel> getResultClazz() {
        return DataPreloadResultModel.class;
    }

    /**
     * Keeps entries that are JSON objects with a params object and a type of http or mtop. Http
     * entries must pass the domain check when the app has a permission model and are kept
     * unchecked without one. Kept entries are changed in place to carry appModel, pluginId and
     * startParams.
     */
    private DataPreloadResultModel configProcessFilter(final AppModel appInfo, PluginModel targetPluginModel, String targetAppId, Bundle startParams, JSONArray configArr, PreloadScheduler.PointType pointType) {
        DataPreloadResultModel preloadResult = new DataPreloadResultModel();

        boolean permissionValid = appInfo.getPermissionModel()!=null;
        List<JSONObject> orgDataList = new ArrayList<>();

        for (Object obj : configArr) {
            if (obj == null) {
                continue;
            }
            JSONObject object;

            try {
                // A non-object entry makes the cast throw; it is logged and skipped like any other
                // error in this block.
                object = (JSONObject) obj;
                String type = getPreloadType(object);
                if (!pointConditionFilter(object, pointType)) {
                    continue;
                }

                if ("http".equals(type)) {
                    if (permissionValid) {
                        // Domains come from the matched plugin's validDomain array when that
                        // plugin has a permission object, otherwise from the app's permission
                        // model.
                        if (!hasHttpPermission(targetPluginModel != null && targetPluginModel.getPermission() != null
                                ? targetPluginModel.getPermission().getJSONArray("validDomain") : appInfo.getPermissionModel().getValidDomains(), object)) {
                            continue;
                        }
                    }
                } else if ("mtop".equals(type)) {

                } else {
                    // Any other type, including a missing one, drops the entry; mtop entries pass
                    // with no domain check.
                    continue;
                }
            } catch (Exception e) {
                RVLogger.e("DataPreloadJob", "preload config merge error", e);
                continue;
            }
            object.put("appModel", appInfo);
            object.put("pluginId", targetAppId);
            object.put("startParams", startParams);
            orgDataList.add(object);
        }
        preloadResult.orgData = orgDataList;
        return preloadResult;
    }

    private String getPreloadType(JSONObject orgData) {
        String type = null;
        if (orgData != null && orgData.getString("type") != null) {
            type = orgData.getString("type");
        }
        return type;
    }

    /**
     * pointType is not consulted; an entry passes only when it has a params object.
     */
    private boolean pointConditionFilter(JSONObject orgData, PreloadScheduler.PointType pointType) {
        if (orgData.getJSONObject("params") == null) {
            return false;
        }
        return true;
    }

    /**
     * Each host entry is compiled as a regex that must match the whole host; an empty or null
     * list denies.
     */
    private boolean hasHttpPermission(Collection hosts, JSONObject data) {
        if (hosts == null || hosts.isEmpty()) {
            return false;
        }
        String url = data.getJSONObject("params").getString("url");
        String host = Uri.parse(url).getHost();
        boolean valid = false;
        for (Object o : hosts) {
            Pattern pattern = Pattern.compile(o.toString());
            Matcher matcher = pattern.matcher(host);
            // Example: an entry a.* accepts host ab but not xab, since matches needs the whole
            // host to fit.
            if (matcher.matches()) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    @Override
    public String getJobName() {
        return "open-data-prefetch";
    }

    static class DataPreloadResultModel implements Serializable {
        List<JSONObject> orgData;
    }


}
