/*
 * Implements the OnPreloadPoint callbacks by turning each one into a PreloadScheduler.preLoad call
 * for a matching point type, with a parameter map built from the callback's arguments. A static
 * userAgent links two callbacks: opening a page records the render's user agent, and closing an
 * app passes the last recorded value on. The app-id map built from a comma-separated list feeds
 * both the resource point and, in the main process, the close-app point. The two package-parsing
 * callbacks let a preloadConfig found in the app's launch params take precedence over the one
 * passed in.
 */
package com.alibaba.triver.preload;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class TriverOnPreloadExtension implements OnPreloadPoint {

    /**
     * Empty until a page with a render is opened; static, so every instance sees the latest value.
     */
    private static String userAgent = "";

    @Override
    public void onInitialized() {

    }

    @Override
    public void processCreatedPointPreload() {
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.PROCESS_CREATE, null);
    }

    @Override
    public void createAppContext(App app) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app", app);
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.CREATE_APP, params);
    }

    @Override
    public void closeAppPointPreload(App closeApp) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app", closeApp);
        // Closing an app before any page has opened passes an empty user agent.
        params.put("userAgent", userAgent);
        if (closeApp != null) {
            AppContext appContext = closeApp.getAppContext();
            if (appContext != null) {
                Context context = appContext.getContext();
                // The appIds entry is added only in the main process; elsewhere, or with no app or
                // context, the key is absent from the map.
                if (context != null && Triver.isMainProcess(context)) {
                    JSONObject appInfo = getAppIdsJson();
                    params.put("appIds", appInfo);
                }
            }
        }
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.CLOSE_APP, params);
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void openPagePointPreload(Page page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        if (page != null && page.getRender() != null) {
            userAgent = page.getRender().getUserAgent();
        }
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.AFTER_OPEN_PAGE, params);
    }

    @Override
    public void processDiedPreload() {
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.PROCESS_DIED, null);
    }

    /**
     * Example: "a,b" yields {"a":[],"b":[]}; an empty or null list yields an empty object, and a
     * repeated id keeps a single key.
     */
    private static JSONObject getAppIdsJson() {
        String appIds = CommonUtils.appInfoPreload();
        JSONObject jsonMap = new JSONObject();
        if (!TextUtils.isEmpty(appIds)) {
            String[] appIdsArr = appIds.split(",");
            if (appIdsArr != null && appIdsArr.length > 0) {
                for (String appId : appIdsArr) {
                    JSONArray array = new JSONArray();
                    jsonMap.put(appId, array);
                }
            }
        }
        return jsonMap;
    }

    @Override
    public void resourcePointPreload() {
        // The fastjson object is itself a Map, so the id map is passed directly as the parameters
        // instead of being wrapped under a key.
        JSONObject jsonMap = getAppIdsJson();
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        preloadScheduler.preLoad(PreloadScheduler.PointType.PRELOAD_RESOURCE, jsonMap);
    }

    @Override
    public void appInfoPointPreload(String appId, long startToken, AppModel appModel, Bundle startParams) {
    }

    @Override
    public void prepareResources(AppModel appModel, PluginModel pluginModel, String preloadConfig) {
        // When launch params exist, their preloadConfig replaces the argument even if it is absent
        // there, in which case nothing is scheduled.
        if (null != appModel && appModel.getContainerInfo() != null) {
            JSONObject launchParams = appModel.getContainerInfo().getLaunchParams();
            if (launchParams != null) {
                preloadConfig = launchParams.getString("preloadConfig");
            }
        }
        if (!TextUtils.isEmpty(preloadConfig)) {
            PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
            Map<String, Object> params = new HashMap<>();
            // Unlike afterParsePackages, this map carries no app, URL, query or start token.
            params.put("preload", preloadConfig);
            params.put("plugin", pluginModel);
            params.put("appInfo", appModel);
            preloadScheduler.preLoad(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, params);
        }
    }

    @Override
    public void afterParsePackages(App app, PluginModel mainPluginModel, String preloadConfig) {
        if (null != app) {
            // When app is set, its AppModel is expected to be present, since getContainerInfo is
            // called on it without a check.
            AppModel appModel = app.getData(AppModel.class);
            if (null != appModel.getContainerInfo()) {
                JSONObject launchParams = appModel.getContainerInfo().getLaunchParams();
                if (launchParams != null) {
                    preloadConfig = launchParams.getString("preloadConfig");
                }
            }
        }
        if (!TextUtils.isEmpty(preloadConfig)) {
            PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
            Map<String, Object> params = new HashMap<>();
            params.put("preload", preloadConfig);
            params.put("app", app);
            params.put("plugin", mainPluginModel);
            params.put("appInfo", app != null ? app.getData(AppModel.class) : null);
            String url = app != null ? app.getStartUrl() : null;
            params.put("url", url);
            // Example: a start URL whose decoded page parameter is pages/home?id=1 gives query
            // "id=1". A path or page parameter's own query wins over a separate query parameter,
            // which is used only when both are empty. Any parse failure leaves "query" unset.
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    String path = uri.getQueryParameter("path");
                    String query = uri.getQueryParameter("query");
                    if (TextUtils.isEmpty(path)) {
                        path = uri.getQueryParameter("page");
                    }

                    if (!TextUtils.isEmpty(path)) {
                        query = Uri.parse(path).getQuery();
                        params.put("query", query);
                    } else {
                        params.put("query", query);
                    }
                } catch (Throwable tr) {
                    // Ignore
                }
            }
            // startToken comes from the app's scene params, or is null when there is no app.
            params.put("startToken", app != null ? app.getSceneParams().getLong("startToken") : null);
            preloadScheduler.preLoad(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, params);
        }
    }

    @Override
    public void createActivityPreload(Map<String, Object> transMap) {
        // The caller's map is passed through unchanged as the parameters.
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.CREATE_ACTIVITY, transMap);
    }

    @Override
    public void dataPrefetch(AppNode appNode, String startUrl, long startToken, AppModel appModel, Bundle startParams) {
        PreloadScheduler preloadScheduler = PreloadScheduler.getInstance();
        // Besides the model and URL, data prefetch jobs receive the app node, the raw start bundle
        // and the start token boxed as a Long.
        Map<String, Object> params = new HashMap<>();
        params.put("appInfo", appModel);
        params.put("url", startUrl);
        params.put("startToken", startToken);
        params.put("startParams", startParams);
        params.put("appNode", appNode);
        preloadScheduler.preLoad(PreloadScheduler.PointType.DATA_PREFETCH, params);
    }
}
