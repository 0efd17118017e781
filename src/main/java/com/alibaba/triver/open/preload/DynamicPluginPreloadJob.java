/*
 * At the CLOSE_APP point, gathers the closing app's dynamic plugins for which PluginInfoCenter.a
 * returns no model. It passes them to a newly created a instance as a JSON array of pluginId and
 * requireVersion pairs, together with the app model and start params. Any throwable is logged as a
 * warning, and the job always returns null with no result class.
 */
package com.alibaba.triver.open.preload;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.preload.b.c.a;

import java.util.List;
import java.util.Map;

public class DynamicPluginPreloadJob implements IPreloadJob<Object> {

    private static final String TAG = "AriverTriver:PluginPreload";


    @Override
    public Object preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        try {
            // Other point types do nothing; a missing app or missing dynamic plugin info also ends
            // the job before the call below.
            if (PreloadScheduler.PointType.CLOSE_APP.equals(pointType)) {
                App app = (App)data.get("app");
                if (app != null) {
                    DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
                    if (dynamicPluginInfo != null) {
                        List<PluginModel> plugins = dynamicPluginInfo.getPluginModels();
                        JSONArray pluginArray = new JSONArray();
                        if (plugins != null) {
                            for (PluginModel pluginModel : plugins) {
                                // Each lookup passes the plugin id, its developer version and the
                                // value from getMaxAsyncSeconds, which rereads the config group
                                // for every plugin.
                                PluginModel local = PluginInfoCenter.a(pluginModel.getAppId(), pluginModel.getDeveloperVersion(), getMaxAsyncSeconds());
                                if (local == null) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("pluginId", pluginModel.getAppId());
                                    jsonObject.put("requireVersion", pluginModel.getDeveloperVersion());
                                    pluginArray.add(jsonObject);
                                }
                            }
                        }
                        // This call is made even when no plugin was collected or the plugin list
                        // was null, so an empty array can be passed.
                        a dynamicPluginDownloader = new a();
                        dynamicPluginDownloader.a(app.getData(AppModel.class), app.getStartParams(), pluginArray, null);
                    }
                }
            }
        } catch (Throwable throwable) {
            RVLogger.w(throwable.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Reads maxAsyncSeconds from triver_common_config; an empty group, a missing or unparsable
     * value, zero or a negative number all give the 1800 second default. Example: "120" gives 120,
     * while "0" or "abc" gives 1800.
     */
    private long getMaxAsyncSeconds() {
        long loadSeconds = -1;
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        Map<String, String> commonConfig = configProxy.getConfigsByGroup("triver_common_config");
        if (commonConfig != null && !commonConfig.isEmpty()) {
            try {
                String loadSecondsStr = commonConfig.get("maxAsyncSeconds");
                if (!TextUtils.isEmpty(loadSecondsStr)) {
                    loadSeconds = Long.parseLong(loadSecondsStr);
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppInfoCenter", "updateLoadSeconds error", e);
            }
        }
        if (loadSeconds <= 0) {
            loadSeconds = 30 * 60;
        }
        return loadSeconds;
    }

    @Override
    public String getJobName() {
        return "dynamic-plugin-preload";
    }

    @Override
    public Class<Object> getResultClazz() {
        return null;
    }

}
