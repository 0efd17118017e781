package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;

/**
 * Desc: AppMonitor related logger
 *
 */
public interface ITriverAppMonitorProxy extends Proxiable {
    /**
     * Triver Counter
     * @param module
     * @param monitorPoint
     * @param value
     * @param dimension
     */
    void trackCounter(String module, String monitorPoint, int value, String dimension);

    /**
     * Triver Stat
     * @param eventID
     * @param pointer
     */
    void trackStat(String eventID, TriverLaunchPointer pointer);

    /**
     * Triver Stat
     * @param eventID
     * @param params
     */
    void trackStat(String eventID, String appId, JSONObject params, JSONObject extParams);


    /**
     * Triver Stat 上报，高可用其他系统监控
     * @param success
     * @param module
     * @param monitorPoint
     * @param errorCode
     * @param errorMessage
     * @param arg
     */
    void trackAlarm(boolean success, String module, String monitorPoint,  String errorCode,  String errorMessage, String arg);

    /**
     * 大端API 通用成功率统计
     * @param success
     * @param app
     * @param apiName
     * @param errorCode
     * @param errorMessage
     * @param extras
     */
    void commitMajorAPIAlarm(boolean success, App app,  String apiName,  String errorCode,  String errorMessage,  JSONObject extras);

    /**
     * Triver Launch Log
     * @param pointer
     */
    void commitTriverLaunch(TriverLaunchPointer pointer);

    /**
     * Page-level counterpart of commitTriverLaunch.
     */
    void commitTriverPageLaunch(TriverLaunchPointer pointer);


    /**
     * Overload that also records the stage where launch failed.
     */
    void commitTriverLaunch(TriverLaunchPointer pointer, String failStage);

    /**
     * Triver Perf Log
     * @param pointer
     */
    void commitTriverPerf(TriverLaunchPointer pointer);

    /**
     * Triver Perf Log
     * @param pointer
     */
    void commitTriverPerf(TriverLaunchPointer pointer, double actualLoadTime);

    /**
     * appId, appInfo and source are all Strings, so argument order matters.
     * clickPageFirstFrameTime is a double.
     */
    void commitTriverShopPerf(TriverLaunchPointer pointer, String appId, String appInfo, String source, double clickPageFirstFrameTime);

    /**
     * Triver JSAPI Perf
     * @param pointer
     * @param api
     * @param executeTime
     * @param apiResult
     */
    void commitTriverJSAPI(TriverLaunchPointer pointer, String api, Double executeTime, String apiResult);


    /**
     * Triver Component Perf
     * @param pointer
     * @param name
     * @param result
     */
    void commitTriverComponent(TriverLaunchPointer pointer, String name, String result);

    /**
     * Triver Preload Perf
     * @param pointer
     * @param url
     * @param costTime
     * @param status
     */
    void commitTRiverPreloadPerf(TriverLaunchPointer pointer, String url, boolean hitCache, long costTime, int status);

    /**
     * Triver Resource Cache hit
     * @param appModel
     * @param perfId
     * @param errCode
     * @param isSuccess
     * @param hasPackageSend
     * @param isHit
     */
    void commitTriverResourceCache(AppModel appModel, String perfId, String errCode,
                                   boolean isSuccess, boolean hasPackageSend, boolean isHit);
    /**
     * Plugin counterpart of commitTriverResourceCache. It keeps the same boolean order: isSuccess,
     * hasPackageSend, isHit.
     */
    void commitTriverPluginResourceCache(PluginModel pluginModel, String perfId, String errCode,
                                         boolean isSuccess, boolean hasPackageSend, boolean isHit);

    /**
     * Boolean order differs from commitTriverResourceCache: hasPackageSend comes before isSuccess
     * here. Swapping them compiles without error.
     */
    void commitTriverDownLoadResource(AppModel appModel, String perfId, String errCode,
                                      boolean hasPackageSend, boolean isSuccess, boolean isDifferentialUpdate);
}
