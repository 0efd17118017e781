/*
 * Builds and sends one "Triver"/"Resource" stat event for each package load, for either a plugin
 * or a main app, through the ITriverAppMonitorProxy returned by RVProxy. Each event carries string
 * dimensions that describe the package and where it was loaded from. It also carries two float
 * measures: exactly one of successCount and failedCount is 1, so summing events gives totals. The
 * two methods share no state and can be called in any order.
 */
package com.alibaba.triver.resource;

import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.ZCacheInfoUtils;

import java.util.HashMap;

public class ResourceStatReporter {

    public final static int PACKAGE_TYPE_MAIN = 1;

    public final static int PACKAGE_TYPE_PLUGIN = 2;

    public final static int PACKAGE_TYPE_TINY = 3;

    public final static String ERROR_UPDATE_PACK_RETURN_NULL = "UPDATE_PACK_RETURN_NULL";

    public final static String ERROR_NULL = "ERROR_IS_NULL";

    public final static String ERROR_HTTP_FAILED = "HTTP_FAILED";

    /**
     * The caller passes the cache key, info and error directly, while reportAppStat looks up the
     * key and info itself. The isPlugin dimension is always the string "true" here.
     */
    public static void reportPluginStat(PluginModel pluginModel, boolean success, boolean isZcache,String zcacheKey,String zcacheInfo,String zcacheError) {
        JSONObject dimens = new JSONObject();
        dimens.put("miniAppId", pluginModel.getAppId());
        dimens.put("url", pluginModel.getPackageUrl());
        dimens.put("zCacheKey", zcacheKey);
        dimens.put("zCacheInfo", zcacheInfo);
        dimens.put("isPlugin", "true");
        // Only the source value differs between the branches: "zCache" or "http". zCacheError is
        // written in both, so it is present whatever the source, possibly as null.
        if (isZcache) {
            dimens.put("source", "zCache");
            dimens.put("zCacheError", zcacheError);
        } else {
            dimens.put("source", "http");
            dimens.put("zCacheError", zcacheError);
        }
        JSONObject measures = new JSONObject();
        // One call counts as a single load. success=true gives successCount 1.0 and failedCount
        // 0.0, and false swaps the two values.
        if (success) {
            measures.put("successCount", Float.valueOf(1));
            measures.put("failedCount", Float.valueOf(0));
        } else {
            measures.put("successCount", Float.valueOf(0));
            measures.put("failedCount", Float.valueOf(1));
        }

        RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver", "Resource", dimens, measures);
    }

    public static void reportAppStat(AppModel appModel, boolean success, boolean isZcache,String zcacheError) {
        JSONObject dimens = new JSONObject();
        dimens.put("miniAppId", appModel.getAppId());
        dimens.put("url", appModel.getAppInfoModel().getPackageUrl());
        if (appModel.getAppInfoModel().getTemplateConfig() != null) {
            dimens.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
        }
        // Any Throwable from these lookups is logged and swallowed, for example a null extend-info
        // object on getString. The dimensions already put stay in place and the event is still
        // reported.
        try {
            dimens.put("deployVersion", appModel.getAppVersion());
            dimens.put("developVersion", appModel.getAppInfoModel().getDeveloperVersion());
            dimens.put("bizType", appModel.getExtendInfos().getString("bizType"));
            dimens.put("subBizType", appModel.getExtendInfos().getString("subBizType"));
        } catch (Throwable t){
            RVLogger.w(Log.getStackTraceString(t));
        }
        // Only the first key the map's iterator yields is reported. A HashMap has no defined
        // order, so with several entries the reported one is not fixed. An empty map adds no
        // zCacheKey or zCacheInfo dimension.
        HashMap<String, JSONObject> map = ZCacheInfoUtils.getZCacheInfo(appModel);
        if (map.size() != 0){
            String zCacheKey = map.keySet().iterator().next();
            dimens.put("zCacheKey",zCacheKey);
            dimens.put("zCacheInfo", map.get(zCacheKey).toString());
        }
        dimens.put("isPlugin", "false");
        if (isZcache) {
            dimens.put("source", "zCache");
            dimens.put("zCacheError",zcacheError);
        } else {
            dimens.put("source", "http");
            dimens.put("zCacheError",zcacheError);
        }
        JSONObject measures = new JSONObject();
        if (success) {
            measures.put("successCount", Float.valueOf(1));
            measures.put("failedCount", Float.valueOf(0));
        } else {
            measures.put("successCount", Float.valueOf(0));
            measures.put("failedCount", Float.valueOf(1));
        }
        // This uses the same event name and module as plugin reports, and the isPlugin dimension
        // tells the two apart.
        RVProxy.get(ITriverAppMonitorProxy.class).trackStat("Triver", "Resource", dimens, measures);
    }
}
