/*
 * Watches JS API calls that go through the worker bridge, reports them to Triver monitoring, and
 * then hands each call on to the base class. The first a method runs before dispatch and acts only
 * on watchShake, turning its monitor flags into a sensor API name for a JSAPI stat. The second
 * runs with the result: it decides success from the error field, maps the API name through
 * resolveMonitorName, and feeds major-API alarms, JSAPI stats, debug flow logs and loadPlugin
 * alarms. Both methods catch every Throwable from reporting, so the super call at their end is
 * always reached. The major-API whitelist is read lazily from remote config and cached in a field
 * once it is non-null.
 */
package com.alibaba.triver.triver_worker.v8worker;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.legacy.v8worker.g;
import com.alibaba.ariver.legacy.v8worker.n;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.Map;

public class WorkerJsApiHandler extends g {

    private static final String TAG = "TRJsApiHandler";
    /**
     * Stays null until isMajorApi finds the config group. If that group is missing, it stays null,
     * the check returns false, and the config is read again on the next call.
     */
    private JSONArray majorApiWhiteList = null;

    public WorkerJsApiHandler(App app, n bridgeWorker){
        super(app, bridgeWorker);
    }

    /**
     * Runs before the API is dispatched, with callStart as the call's start time in milliseconds.
     * Only watchShake is reported here, as a success with status 1 and error code 0, before any
     * result exists.
     */
    @Override
    protected void a(long callStart, NativeCallContext nativeCallContext) {
        // Stays empty and is only the fallback app id for the flow log when the render has none.
        String appId = "";
        try {
            String apiName = nativeCallContext.getName();
            if (TextUtils.equals(apiName, "watchShake")) {
                Render render = nativeCallContext.getRender();
                JSONObject param = nativeCallContext.getParams();
                Page page = null;
                // A render whose page is not a Page leaves page null, and then nothing below is
                // reported.
                if (render.getPage() instanceof Page) {
                    page = (Page) render.getPage();
                }
                String hitApiName = null;
                // The gyroscope flag is checked first, then the accelerometer flag, then the
                // compass flag. For example, {"monitorGyroscope":false,"monitorCompass":true}
                // yields offGyroscopeChange, and params with none of the three keys yield no name.
                if (param.containsKey("monitorGyroscope") && param.getBoolean("monitorGyroscope")) {
                    hitApiName = "onGyroscopeChange";
                } else if (param.containsKey("monitorGyroscope") && !param.getBoolean("monitorGyroscope")){
                    hitApiName = "offGyroscopeChange";
                } else if (param.containsKey("monitorAccelerometer") && param.getBoolean("monitorAccelerometer")) {
                    hitApiName = "onAccelerometerChange";
                } else if (param.containsKey("monitorAccelerometer") && !param.getBoolean("monitorAccelerometer")){
                    hitApiName = "offAccelerometerChange";
                } else if (param.containsKey("monitorCompass") && param.getBoolean("monitorCompass")) {
                    hitApiName = "onCompassChange";
                } else if (param.containsKey("monitorCompass") && !param.getBoolean("monitorCompass")){
                    hitApiName = "offCompassChange";
                }
                if (hitApiName != null && page != null) {
                    // Start params come from the page's app, or are null when the page has no app.
                    TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setApp(page.getApp()).setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null).setStage("JSAPI").setStatus(1).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(launchPointer, hitApiName, 0, "");

                    if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                        // The message joins the call id, API name, params, current URI and elapsed
                        // milliseconds with "____", e.g.
                        // "7____watchShake____{...}____<uri>____TimeCost=12".
                        RVProxy.get(RVMonitor.class).flowLog(
                                "WORKER_API_SUCCESS",
                                "" + nativeCallContext.getId() + "____" + apiName + "____" + param + "____" + render.getCurrentUri() + "____TimeCost=" + (System.currentTimeMillis() - callStart),
                                "Api",
                                render != null && render.getAppId() != null ? render.getAppId() : appId,
                                page.getPageURI(),
                                null
                        );
                    }
                }
            }
        } catch (Throwable e) {
            // Reporting failures are only logged, so the dispatch below still happens.
            RVLogger.e(TAG, e);
        }

        // The call is handed to the base class whatever the reporting above did.
        super.a(callStart, nativeCallContext);
    }

    /**
     * Runs with the API's result. Everything is reported as success or failure from the result's
     * error field, timed from callStart, and then passed on to the base class.
     */
    @Override
    protected void a(long callStart, NativeCallContext nativeCallContext, JSONObject result) {
        try {
            Render render = nativeCallContext.getRender();
            String appId = "";
            String apiName = nativeCallContext.getName();
            JSONObject param = nativeCallContext.getParams();
            Page page = null;
            if (render.getPage() instanceof Page) {
                page = (Page) render.getPage();
            }
            // A missing error key counts as code 0.
            int errorCode = JSONUtils.getInt(result, "error", 0);
            boolean success;
            // Success needs the error key to be absent or equal to 0. If reading it as an integer
            // throws, the call counts as failed. For example, {} and {"error":0} succeed, and
            // {"error":11} fails with errorCode 11.
            if (result.containsKey("error")) {
                try {
                    success = result.getInteger("error") == 0;
                } catch (Exception e) {
                    success = false;
                }
            } else {
                success = true;
            }
            // Measured once, so the flow logs and the loadPlugin alarm report the same duration.
            long elapsedTime = System.currentTimeMillis() - callStart;
            if (errorCode == 0 && success) {
                // The name is resolved before the whitelist check, so aliases such as reLaunch or
                // an internalAPI method name are what gets matched and reported.
                String monitorName = resolveMonitorName(nativeCallContext.getName(), param);
                reportMajorApiSuccess(page, monitorName, param);
                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog(
                            "WORKER_API_SUCCESS",
                            "" + nativeCallContext.getId() + "____" + apiName + "____" + param + "____" + render.getCurrentUri() + "____TimeCost=" + elapsedTime,
                            "Api",
                            render.getAppId() != null ? render.getAppId() : appId,
                            page != null ? page.getPageURI() : "",
                            result
                    );
                }
                if(page != null){
                    TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setApp(page.getApp()).setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null).setStage("JSAPI").setStatus(1).create();
                    // errorCode is always 0 on this branch, with status 1.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(launchPointer, monitorName, errorCode, "");
                }
                //上报 loadPlugin 成功率和耗时
                if (TextUtils.equals(apiName, "internalAPI") && param != null
                        && param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    // A successful loadPlugin has no error or message to pass on.
                    reportLoadPlugin(param, page, elapsedTime, null, null, true);
                }
            } else {
                String monitorName = resolveMonitorName(nativeCallContext.getName(), param);
                // Falls back to "UNKNOWN" when the result has no errorMessage.
                String errorText = JSONUtils.getString(result, "errorMessage", "UNKNOWN");
                // The code is sent as text, e.g. 11 becomes "11".
                reportMajorApiFailure(page, monitorName, errorCode + "", errorText, param);
                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog(
                            "WORKER_API_FAILED",
                            "" + nativeCallContext.getId() + "____" + apiName + "____" + param + "____" + page.getPageURI() + "____TimeCost=" + elapsedTime,
                            "Api",
                            render.getAppId() != null ? render.getAppId() : appId,
                            page.getPageURI(),
                            result
                    );
                }
                if(page != null) {
                    // Failures are committed with status 0 and the whole result serialized as the
                    // message.
                    TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setApp(page.getApp()).setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null).setStage("JSAPI").setStatus(0).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(launchPointer, monitorName, errorCode, result.toJSONString());
                }
                //上报 loadPlugin 成功率和耗时
                if (TextUtils.equals(apiName, "internalAPI") && param != null
                        && param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    // This alarm takes the result's "error" and "message" keys, not the
                    // errorMessage read above.
                    reportLoadPlugin(param, page, elapsedTime, result.getString("error"), result.getString("message"), false);
                }
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }

        super.a(callStart, nativeCallContext, result);
    }

    private void reportLoadPlugin(JSONObject param, Page page, long elapsedTime, String error, String message, boolean success) {
        JSONObject monitorParam = new JSONObject();
        String dynamicPlugin = param.getJSONObject("param").getString("plugin");
        String[] plugin = dynamicPlugin.split("@");
        String pluginId = plugin[0];
        // "*" stands for an unversioned spec such as "demo".
        String pluginVersion = "*";
        if (plugin.length > 1) {
            pluginVersion = plugin[1];
        }
        monitorParam.put("pluginId", pluginId);
        monitorParam.put("pluginVersion", pluginVersion);
        monitorParam.put("timeCost", elapsedTime);
        // Basic app monitor fields are merged in only when the page has an app.
        if (page != null && page.getApp() != null) {
            monitorParam.putAll(CommonUtils.getBasicAppMonitorData(page.getApp()));
        }
        // Raised under module "Triver" and point "DynamicPluginTotal", with the success flag and
        // the collected fields as JSON text.
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(success, "Triver", "DynamicPluginTotal", error, message, monitorParam.toString());
    }

    /**
     * Gives the name under which a call is monitored. pushWindow with closeAllWindow becomes
     * reLaunch and with closeCurrentWindow becomes redirectTo, switchTab with recreate becomes
     * reLaunch, and internalAPI becomes its method. A null name or null params returns the name
     * unchanged.
     */
    private String resolveMonitorName(String apiName, JSONObject param) {
        if (apiName == null || param == null) {
            return apiName;
        }
        try {
            if (TextUtils.equals(apiName, "pushWindow")) {
                if (param.containsKey("param") && param.getJSONObject("param") != null) {
                    JSONObject nested = param.getJSONObject("param");
                    // closeAllWindow is checked first, so when both flags are true the result is
                    // reLaunch.
                    if (nested.containsKey("closeAllWindow") && nested.getBoolean("closeAllWindow")) {
                        apiName = "reLaunch";
                    } else if (nested.containsKey("closeCurrentWindow") && nested.getBoolean("closeCurrentWindow")) {
                        apiName = "redirectTo";
                    }
                }
            } else if (TextUtils.equals(apiName, "switchTab")) {
                if (param.containsKey("recreate") && param.getBoolean("recreate")) {
                    apiName = "reLaunch";
                }
            } else if (TextUtils.equals(apiName, "internalAPI")) {
                if (param.containsKey("method")) {
                    String method = param.getString("method");
                    // An empty method keeps the name internalAPI.
                    if (!TextUtils.isEmpty(method)) {
                        apiName = method;
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the name set so far is returned.
            RVLogger.e(TAG, e);
        }
        return apiName;
    }

    /**
     * Raises a success alarm only for whitelisted names, with no error code or message. Its own
     * exceptions are only logged.
     */
    private void reportMajorApiSuccess(Page page, String monitorName, JSONObject param) {
        try {
            if (isMajorApi(monitorName)) {
                final App app = page != null ? page.getApp() : null;
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(true, app, monitorName, null, null, param);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    /**
     * Raises a failure alarm only for whitelisted names, carrying the error code and text.
     */
    private void reportMajorApiFailure(Page page, String monitorName, String errCode, String errMsg, JSONObject param) {
        try {
            if (isMajorApi(monitorName)) {
                final App app = page != null ? page.getApp() : null;
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(false, app, monitorName, errCode, errMsg, param);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    /**
     * Fills the default whitelist. It needs majorApiWhiteList to exist already, which is why both
     * callers create a new JSONArray first.
     */
    private void initMajorApiWhiteList () {
        majorApiWhiteList.add("chooseAddress");
        majorApiWhiteList.add("addToCart");
        majorApiWhiteList.add("favorShop");
        majorApiWhiteList.add("checkShopFavoredStatus");
        majorApiWhiteList.add("checkGoodsCollectedStatus");
        majorApiWhiteList.add("unCollectGoods");
    }

    /**
     * The whitelist is read from config group triver_important_config, key monitorAPIList, as a
     * JSON array. An empty value or a parse failure installs the six defaults instead.
     */
    private boolean isMajorApi(String apiName) {
        if (majorApiWhiteList  == null) {
            Map<String, String> configGroup = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_important_config");
            if (configGroup != null) {
                String monitorAPIList = configGroup.get("monitorAPIList");
                if (!TextUtils.isEmpty(monitorAPIList)) {
                    try {
                        // A parsed list replaces the defaults entirely: '["addToCart"]' makes
                        // addToCart the only major API.
                        majorApiWhiteList = JSON.parseArray(monitorAPIList);
                    } catch (Exception e) {
                        RVLogger.e(TAG, "parse monitorAPIList error, use default white list", e);
                        majorApiWhiteList = new JSONArray();
                        initMajorApiWhiteList();
                    }
                } else {
                    majorApiWhiteList = new JSONArray();
                    initMajorApiWhiteList();
                }
            }
        }
        if (majorApiWhiteList != null) {
            return majorApiWhiteList.contains(apiName);
        }
        return false;
    }
}
