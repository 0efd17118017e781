/*
 * Resolves app and plugin metadata for the host's update interface. updateApp turns the update
 * parameters into an AppRequestParams (main package, extra apps, a whitelisted subset of
 * launch-URL query or extras, scene flags) and hands it to AppInfoCoreManager. In the asynchronous
 * callback it either saves and returns the model list, or tries fallbacks before reporting an
 * error: first a stored model for offline error codes, then a standalone channel for configured
 * codes. updatePlugin requests a plugin synchronously, saves a success, and on configured failure
 * codes falls back to a cached or config-supplied plugin model. Two static helpers read string
 * lists from a remote config group and merge them with built-in defaults.
 */
package com.alibaba.triver.appinfo;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.appinfo.config.AppInfoConfig;
import com.alibaba.triver.appinfo.report.AppInfoReporter;
import com.alibaba.triver.appinfo.channel.AppInfoChannel;
import com.alibaba.triver.appinfo.channel.SimpleAppInfoChannel;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.core.AppInfoCallback;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.PluginInfoStorage;
import com.alibaba.triver.appinfo.storage.PluginInfoDao;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond the log tag, so each call works only from its arguments, remote config and
 * the shared proxies.
 */
public class AppInfoCenter implements IAppUpdater {


    private static final String LOG_TAG = "AppInfoCenter";


    @Override
    public void updateApp(final UpdateAppParam param, final UpdateAppCallback callback) {
        // A null param is answered with onError(null), so callbacks must accept a null exception.
        if (param == null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        // The start time is taken before any work and later handed to the reporter together with
        // the finish time.
        final long startTime = System.currentTimeMillis();
        final AppRequestParams requestParams = new AppRequestParams();
        final String appId;
        final String appVersion;
        // Without a main package, appId and appVersion stay null, and both failure fallbacks below
        // are then skipped because they require a non-empty appId.
        if (param.getRequestMainPackage() != null) {
            requestParams.mainRequest = new Pair<>(param.getRequestMainPackage().first, param.getRequestMainPackage().second);
            appId = requestParams.mainRequest.first;
            appVersion = requestParams.mainRequest.second;
        } else {
            appId = null;
            appVersion = null;
        }
        requestParams.extRequest = param.getRequestApps();
        // For appId "66666692", or when there are no extras, oriUrl, params and startParams are
        // left unset on the request.
        if (!TextUtils.equals("66666692", appId) && param.getExtras() != null) {
            String oriUrl = param.getExtras().getString("ori_url");
            requestParams.oriUrl = oriUrl;
            JSONObject params = new JSONObject();
            params.put("url", oriUrl);
            // A null whitelist lets every key through; a non-null one keeps only listed keys.
            List<String> list = getRequestParamsWhiteList();
            // Parameters come from the launch URL's query when ori_url is present, otherwise from
            // every extra. Example: ori_url "...?nbsv=2&foo=x" with the default whitelist gives
            // {url: ori_url, nbsv: "2"}, and foo is dropped. The "url" entry is added regardless
            // of the whitelist.
            if(!TextUtils.isEmpty(oriUrl)){
                Uri uri = Uri.parse(oriUrl);
                for (String key : uri.getQueryParameterNames()) {
                    if(TextUtils.isEmpty(key)){
                        continue;
                    }
                    final String value = uri.getQueryParameter(key);
                    // Only null values are dropped; an empty query value such as "nbsv=" is still
                    // sent.
                    if (value != null && (list == null || list.contains(key))) {
                        params.put(key, value);
                    }
                }
            } else {
                for (String key : param.getExtras().keySet()) {
                    Object object = param.getExtras().get(key);
                    // Extras of any type are sent as their toString text.
                    if (object != null && (list == null || list.contains(key))) {
                        params.put(key, object.toString());
                    }
                }
            }
            requestParams.params = params;
            requestParams.startParams = param.getExtras();
        }
        // The scene travels as its enum name; a null scene leaves mainRequestType unset.
        if (param.getQueryScene() != null) {
            requestParams.mainRequestType = param.getQueryScene().name();
        }
        // A null or ONLINE scene leaves notOnline and needCache as they were. Any other scene sets
        // notOnline, and needCache ends true only for TRIAL.
        if (param.getQueryScene() != null && param.getQueryScene() != AppInfoScene.ONLINE) {
            requestParams.notOnline = true;
            requestParams.needCache = param.getQueryScene() == AppInfoScene.TRIAL;
        }
        // Built once so the success and failure logs carry the same text.
        final String requestMessage = "get appInfo from net. request appId:" + appId + " version:" + appVersion;
        AppInfoCoreManager.requestAppInfo(requestParams,
                new AppInfoCallback() {
                    @Override
                    public void onAppListUpdate(String requestId, List<AppModel> appModelList) {
                        RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", requestMessage, "AppInfo", appId, null, null);
                        // Holds the current time, not a duration; the reporter receives it
                        // alongside startTime.
                        long costTime = System.currentTimeMillis();
                        // A save failure is logged and swallowed, so the caller still gets the
                        // list.
                        try {
                            // needCache stays true for ONLINE; other scenes keep it only for
                            // TRIAL, so ONLINE and TRIAL lists are persisted here.
                            if (requestParams.needCache) {
                                RVProxy.get(RVAppInfoManager.class).saveAppModelList(appModelList);
                            }
                        } catch (Exception e) {
                            RVLogger.e(LOG_TAG, "saveAppModelList error", e);
                        }
                        // The per-model config update and update-time refresh run only when a
                        // callback exists; null entries in the list are skipped.
                        if (callback != null) {

                            for (AppModel appModel : appModelList) {
                                if (appModel != null) {
                                    AppInfoConfig.onAppInfoUpdated(appModel.getAppInfoModel());
                                    RVProxy.get(RVAppInfoManager.class).refreshUpdateTime(appModel.getAppId(), System.currentTimeMillis());
                                }
                            }
                            callback.onSuccess(appModelList);
                        }
                        // Reporting runs after the callback, and also when there is no callback.
                        AppInfoReporter.reportAppInfoSuccess(appId, appVersion, requestId, startTime, costTime, param.getExtras());
                    }

                    @Override
                    public void onAppInfoUpdate(String requestId, String errorCode, String errorMessage, JSONObject extra) {
                        long costTime = System.currentTimeMillis();
                        Map<String, Object> monitorParams = new HashMap<>();
                        monitorParams.put("errorCode", errorCode);
                        monitorParams.put("errorMsg", errorMessage);
                        // The failure is logged and reported before any fallback, so a request
                        // later rescued by a fallback still counts as failed.
                        RVProxy.get(RVMonitor.class).errorLog("APP_INFO_FAIL", requestMessage, "AppInfo", appId, null, monitorParams);
                        AppInfoReporter.reportAppInfoFailure(appId, appVersion, requestId, startTime, costTime, errorCode, errorMessage, param.getExtras());
                        if (callback != null) {
                            //如果降级策略没有关闭，且为降级错误码
                            if(!AppInfoConfig.isCacheFallbackDisabled() && getOfflineErrorCodes().contains(errorCode) && !TextUtils.isEmpty(appId)) {
                                AppInfoQuery query = new AppInfoQuery(appId);
                                AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(query);
                                if(appModel != null){
                                    callback.onSuccess(Collections.singletonList(appModel));
                                    return;
                                }
                            }
                            //如果单机版本的降级策略没有关闭，且为单机版本的错误码
                            if(!AppInfoConfig.isStandaloneFallbackDisabled() && AppInfoConfig.isStandaloneErrorCode(errorCode) && !TextUtils.isEmpty(appId)) {

                                AppInfoChannel channel = new SimpleAppInfoChannel();
                                // templateId is used only for the backup report and is null when
                                // the URL lacks that query key.
                                String templateId = "";
                                String oriUrl = requestParams.oriUrl;
                                if (!TextUtils.isEmpty(oriUrl)) {
                                    Uri uri = Uri.parse(oriUrl);
                                    templateId = uri.getQueryParameter("templateId");
                                }

                                // A synchronous request on a second channel that reuses the same
                                // requestParams built above.
                                CommonResponse commonResponse = channel.requestAppInfo(requestParams);
                                if(commonResponse != null && commonResponse.success){
                                    // successData is read as a list of TriverAppModel, which are
                                    // copied into an AppModel list; a null or empty list counts as
                                    // a failed backup.
                                    List<TriverAppModel> modelList = (List<TriverAppModel>) commonResponse.successData;
                                    if(modelList != null && !modelList.isEmpty()){
                                        List<AppModel> appModelList = new ArrayList<>();
                                        for(TriverAppModel appModel: modelList){
                                            appModelList.add(appModel);
                                        }
                                        callback.onSuccess(appModelList);
                                        AppInfoReporter.reportBackup(true, appId, oriUrl, templateId, null, null);
                                        return;
                                    }
                                }

                                // When the response is null or its fields are empty, the report
                                // gets "UNKNOWN_ERROR" and "unknown error"; control then falls
                                // through to the original error.
                                String codeTip = commonResponse != null   ? TextUtils.isEmpty(commonResponse.errorCode)? "UNKNOWN_ERROR" : commonResponse.errorCode : "UNKNOWN_ERROR";
                                String errorTip = commonResponse != null   ? TextUtils.isEmpty(commonResponse.errorMsg)? "unknown error" : commonResponse.errorMsg : "unknown error";
                                AppInfoReporter.reportBackup(false, appId, oriUrl, templateId, codeTip, errorTip);
                            }
                            // Only non-empty string values from extra are kept; extraMap stays
                            // null when extra is null.
                            Map<String, String> extraMap = null;
                            if (extra != null) {
                                extraMap = new HashMap<>();
                                for (String key : extra.keySet()) {
                                    String value = extra.getString(key);
                                    if (!TextUtils.isEmpty(value)) {
                                        extraMap.put(key, value);
                                    }
                                }
                            }
                            // The error passed on is the main request's own, not the standalone
                            // channel's; an empty code becomes ERR_UNKNOWN_ERROR.
                            UpdateAppException appException = new UpdateAppException(TextUtils.isEmpty(errorCode) ? "ERR_UNKNOWN_ERROR" : errorCode, errorMessage, extraMap);
                            callback.onError(appException);
                        }
                    }
                });
    }

    @Override
    public void updatePlugin(UpdatePluginParam param, UpdatePluginCallback callback) {
        // hostAppId must be non-null but may be empty, while pluginId must be non-empty.
        if (param == null || param.getHostAppId() == null || TextUtils.isEmpty(param.getPluginId())) {
            if (callback != null) {
                callback.onError(new UpdateAppException("ERR_PARAMS_EMPTY", "缺少必要的参数"));
            }
            return;
        }
        long requestStartTime = System.currentTimeMillis();
        String hostAppId = param.getHostAppId();
        String pluginId = param.getPluginId();
        String pluginVersion = param.getRequiredVersion();
        App app = param.getApp();
        HashMap<String, String> requestResultMap = new HashMap<>();
        // A blocking call that fills requestResultMap with errorCode and errorMsg on failure; the
        // same map is passed to the reporter at the end.
        PluginModel pluginModel = PluginInfoCenter.requestPluginModel(hostAppId, pluginId, pluginVersion, app, param.getApiContext(), requestResultMap);
        if (pluginModel == null) {
            if (callback != null) {
                String errorCode = "";
                String errorMessage = "";
                // Missing or empty entries fall back to ERR_UNKNOWN_ERROR for both code and
                // message.
                if (!requestResultMap.isEmpty()) {
                    errorCode = requestResultMap.get("errorCode");
                    errorMessage = requestResultMap.get("errorMsg");
                }
                if(TextUtils.isEmpty(errorCode)){
                    errorCode = "ERR_UNKNOWN_ERROR";
                }
                if(TextUtils.isEmpty(errorMessage)){
                    errorMessage = "ERR_UNKNOWN_ERROR";
                }
                UpdateAppException appException = new UpdateAppException(errorCode, errorMessage);
                //如果单机版本的降级策略没有关闭，且为单机版本的错误码
                if(!AppInfoConfig.isPluginFallbackDisabled() && AppInfoConfig.isPluginFallbackErrorCode(errorCode)){
                    PluginModel localPluginModel = getLocalPluginModel(pluginId, pluginVersion, hostAppId);
                    if(localPluginModel != null){
                        callback.onSuccess(localPluginModel);
                    }else{
                        callback.onError(appException);
                    }
                }else {
                    RVLogger.d(LOG_TAG, "errorCode not match");
                    // The backup reporter is reused here with plugin id, version and host app id
                    // in the positions the app path uses for app id, URL and template id.
                    AppInfoReporter.reportBackup(false, pluginId, pluginVersion, hostAppId, "INVALID_ERROR_CODE", "error code isn't in white list");
                    callback.onError(appException);
                }
            }
        } else {
            //save plugin model
            try {
                // A save failure is logged and swallowed so the model is still delivered.
                RVProxy.get(RVPluginResourceManager.class).savePluginModelList(Collections.singletonList(pluginModel));
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "savePluginModelList error", e);
            }
            if (callback != null) {
                callback.onSuccess(pluginModel);
            }
        }
        // The measured cost includes any local fallback lookup, and the request is reported on
        // success and failure alike, with or without a callback.
        long requestEndTime = System.currentTimeMillis();
        long requestCoast = requestEndTime - requestStartTime;
        RVLogger.d(LOG_TAG, "pluginModel request coast:" + requestCoast);
        AppInfoReporter.reportPluginRequest(pluginId, pluginVersion, app, requestResultMap, pluginModel, requestCoast, AppInfoStrategy.SYNC_LOAD);
    }

    /**
     * Returns null when the remote switch disables the optimization, which makes updateApp forward
     * every parameter. Otherwise a JSON array under requestParamsList is parsed and the defaults
     * are appended. Example: '["a"]' gives [a, nbsn, nbsource, nbsv, query]. Duplicates are not
     * removed, and an empty config, null parse result or parse error returns just the defaults.
     */
    public static List<String> getRequestParamsWhiteList(){
        if(TROrangeController.closeAppInfoParamsOptimization()){
            return null;
        }else {
            List<String> defaultList = Arrays.asList("nbsn", "nbsource","nbsv","query");
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            Map<String, String> map = configProxy.getConfigsByGroup("triver_white_list_config");
            if(map != null){
                String json = map.get("requestParamsList");
                if(!TextUtils.isEmpty(json)){
                    try{
                        List<String> whiteList = JSON.parseObject(json, new TypeReference<List<String>>() {});
                        if(whiteList != null){
                            whiteList.addAll(defaultList);
                            return whiteList;
                        }
                    }catch (Exception e){
                        RVLogger.e(LOG_TAG, "getRequestParamsList parse error", e);
                    }
                }
            }
            return defaultList;
        }
    }

    /**
     * Never returns null: the configured offlineErrorCodeList is parsed and the defaults are
     * appended, or only the defaults are returned when the config is absent, empty or unparsable.
     */
    public static List<String> getOfflineErrorCodes(){
        List<String> defaultList = Arrays.asList("ANDROID_SYS_NO_NETWORK","ANDROID_SYS_NETWORK_ERROR","ANDROID_SYS_MTOP_APICALL_ASYNC_TIMEOUT","ANDROID_SYS_JSONDATA_PARSE_ERROR","101");
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> map = configProxy.getConfigsByGroup("triver_white_list_config");
        if(map != null){
            String json = map.get("offlineErrorCodeList");
            if(!TextUtils.isEmpty(json)){
                try{
                    List<String> errorCodeList = JSON.parseObject(json, new TypeReference<List<String>>() {});
                    if(errorCodeList != null){
                        errorCodeList.addAll(defaultList);
                        return errorCodeList;
                    }
                }catch (Exception e){
                    RVLogger.e(LOG_TAG, "getOfflineErrorCode parse error", e);
                }
            }
        }
        return defaultList;
    }

    /**
     * Looks first in plugin storage by id and version, then in the config-supplied backup; type
     * records which source answered for the log. Each outcome is reported as a backup success or a
     * BACKUP_FAILED failure.
     */
    private static PluginModel getLocalPluginModel(String pluginId, String pluginVersion, String hostAppId) {
        PluginInfoDao cachedPlugin = PluginInfoStorage.getInstance().queryPluginInfo(pluginId, pluginVersion);
        PluginModel pluginModel = cachedPlugin != null ? cachedPlugin.pluginInfo : null;
        String type = "cache";
        if(pluginModel == null){
            pluginModel = AppInfoConfig.getBackupPluginModel(pluginId, pluginVersion);
            type = "orange";
        }
        if(pluginModel != null){
            RVLogger.d(LOG_TAG, "request pluginModel from "+type);
            AppInfoReporter.reportBackup(true, pluginId, pluginVersion, hostAppId,null, null);
        }else{
            RVLogger.d(LOG_TAG, "request pluginModel from local failed");
            AppInfoReporter.reportBackup(false, pluginId, pluginVersion, hostAppId,"BACKUP_FAILED", "can't match local backup");

        }
        return pluginModel;
    }

}
