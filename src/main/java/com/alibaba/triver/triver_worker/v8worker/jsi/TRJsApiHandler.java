/*
 * Answers JavaScript API calls from a V8 worker and records monitoring data around native calls.
 * While no App is bound, calls are answered here. getSystemInfo, getClientInfo and
 * getTinyLocalStorage get a local result and every other API gets null, and non-built-in names are
 * collected in calledApis. Once an App is bound, calls go to the superclass. The two native-call
 * hooks inspect the call context first: one reports sensor on/off events for watchShake, the other
 * sorts the result into success or failure, resolves the logical API name and commits JSAPI,
 * major-API and plugin-load alarms.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.ariver.v8worker.g;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.systemInfo.SystemInfoUtil;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TRJsApiHandler extends g {
    private static final String TAG = "TRJsApiHandler";

    /**
     * Null while the worker runs unbound; set by the constructor and replaced by a(App). The API
     * dispatch below checks it to decide whether to answer calls itself.
     */
    private App app;

    //白名单里的API算内置
    private static Set<String> builtInApis = new HashSet<>();
    static {
        builtInApis.add("getClientInfo");
        builtInApis.add("getTinyLocalStorage");
        builtInApis.add("getSystemInfo");
        builtInApis.add("getConfig4Appx");
        builtInApis.add("onAppPerfEvent");
        builtInApis.add("getNetworkType");
        builtInApis.add("originalRouteUrl");
        builtInApis.add("handleLoggingAction");
        builtInApis.add("remoteLog");
    }
    /**
     * Per-instance set of non-built-in API names called while unbound; duplicates collapse, and
     * getCalledApis hands out this same live set.
     */
    private Set<String> calledApis = new HashSet<>();

    public TRJsApiHandler(App app, V8Worker v8Worker) {
        super(app, v8Worker);
        this.app = app;
    }

    /**
     * Rebinds the handler after the superclass has done its own rebinding; once app is non-null,
     * later API calls stop being answered locally.
     */
    @Override
    public void a(App app) {
        super.a(app);
        this.app = app;
    }

    public Set<String> getCalledApis() {
        return calledApis;
    }

    @Override
    protected void a(final String api, final JSONObject param, final SendToWorkerCallback sendToWorkerCallback, final String messageId, final boolean sync) {
        // Unbound mode: the call is recorded, answered from a small local table and never reaches
        // the superclass.
        if (app == null) {
            String thisAPI = api;
            // For internalAPI the real method sits in param.data.method; if param or data is
            // missing, the NullPointerException is caught and thisAPI stays "internalAPI".
            if ("internalAPI".equals(api)) {
                try {
                    thisAPI = param.getJSONObject("data").getString("method");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Built-in names are skipped, so an internalAPI call wrapping "remoteLog" is not
            // recorded while one wrapping any name outside the set is.
            if (!builtInApis.contains(thisAPI)) {
                calledApis.add(thisAPI);
            }
            // worker 非托管模式下，简单实现几个API
            JSONObject result = null;

            // Debug-only log; any failure to reach the tracker is swallowed so logging cannot keep
            // the callback from firing.
            if (CommonUtils.isApkDebug()) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JSApiHandler", "preload worker , get api call : "+api+" param : "+param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The match uses the raw api, not thisAPI, so an internalAPI call whose method is
            // getSystemInfo still falls through with a null result.
            if ("getSystemInfo".equals(api)) {
                String systemInfoStr = SystemInfoUtil.getSystemInfoInner(null);
                try {
                    // If the system info string cannot be parsed, result stays null and the worker
                    // receives null.
                    result = JSONObject.parseObject(systemInfoStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("getClientInfo".equals(api)) {
                result = SystemInfoUtil.getClientInfo(null);
            } else if ("getTinyLocalStorage".equals(api)) {
                result = new JSONObject();
                // Answers with a data field holding an empty string, whatever key was asked for.
                result.put("data", "");
            }

            if (CommonUtils.isApkDebug()) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JSApiHandler", "preload worker , get api call : "+api+" param : "+param+" result : "+result);
                    RVProxy.get(RVMonitor.class).flowLog("MessageChannel::w2r", param.toJSONString(), "Worker", "", "", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // In this branch the callback fires exactly once, with null for any API not matched
            // above, and the return keeps the superclass from handling the call as well.
            sendToWorkerCallback.onCallBack(result);
            return;
        }

        // Bound mode: all arguments pass to the superclass unchanged.
        super.a(api, param, sendToWorkerCallback, messageId, sync);
    }

    @Override
    protected void a(long flowId, NativeCallContext context) {
        try {
            String name = context.getName();
            // Only watchShake is inspected. Keys are tested in the order gyroscope, accelerometer,
            // compass, and the first key present wins, its boolean choosing on or off;
            // {monitorAccelerometer:false, monitorCompass:true} gives offAccelerometerChange.
            if (TextUtils.equals(name, "watchShake")) {
                Render render = context.getRender();
                JSONObject param = context.getParams();
                Page page = null;
                // A render page that is not a Page leaves page null, which skips all reporting
                // below.
                if (render.getPage() instanceof Page)
                    page = (Page) render.getPage();
                String eventName = null;
                if (param.containsKey("monitorGyroscope") && param.getBoolean("monitorGyroscope")) {
                    eventName = "onGyroscopeChange";
                } else if (param.containsKey("monitorGyroscope") && !param.getBoolean("monitorGyroscope")) {
                    eventName = "offGyroscopeChange";
                } else if (param.containsKey("monitorAccelerometer") && param.getBoolean("monitorAccelerometer")) {
                    eventName = "onAccelerometerChange";
                } else if (param.containsKey("monitorAccelerometer") && !param.getBoolean("monitorAccelerometer")) {
                    eventName = "offAccelerometerChange";
                } else if (param.containsKey("monitorCompass") && param.getBoolean("monitorCompass")) {
                    eventName = "onCompassChange";
                } else if (param.containsKey("monitorCompass") && !param.getBoolean("monitorCompass")) {
                    eventName = "offCompassChange";
                }

                // Reported as a success: status 1.0 and error code 0.0.
                if (eventName != null && page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build()
                            .setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI")
                            .setStatus(1.0)
                            .create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, eventName, 0.0, "");

                    // The flow log is written only while the tools proxy reports open.
                    if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                        RVProxy.get(RVMonitor.class).flowLog(
                                "WORKER_API_SUCCESS",
                                context.getId() + "____" + name + "____" + param + "____" + render.getCurrentUri() + "____TimeCost=" + (System.currentTimeMillis() - flowId),
                                "Api",
                                (render != null && render.getAppId() != null ? render.getAppId() : ""),
                                page.getPageURI(),
                                null
                        );
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including a NullPointerException from a missing render or params, is
            // logged and swallowed so the superclass call still runs.
            RVLogger.e(TAG, e);
        }
        super.a(flowId, context);
    }

    @Override
    protected void a(long flowId, NativeCallContext context, JSONObject result) {
        try {
            Render render = context.getRender();
            String name = context.getName();
            JSONObject param = context.getParams();
            Page page = null;
            if (render.getPage() instanceof Page)
                page = (Page) render.getPage();

            boolean success = true;
            // errorCode defaults to 0 when absent. The check below also marks failure when "error"
            // is present but getInteger throws or yields a non-zero value; for example
            // {"error":"abc"} counts as a failure.
            int errorCode = JSONUtils.getInt(result, "error", 0);
            if(result.containsKey("error")){
                try { success = (result.getInteger("error") == 0); } catch (Exception e) { success = false;}
            }

            // Elapsed milliseconds, since flowId is used as the start timestamp.
            long timeCost = System.currentTimeMillis() - flowId;
            String pluginId = context.getPluginId();
            // The plugin version is only looked up when the call carries a non-empty plugin id.
            String pluginVersion = TextUtils.isEmpty(pluginId) ? null : CommonUtils.getPluginVersion(pluginId, page);
            // Failure when either signal says so: a non-zero errorCode or the stricter success
            // check.
            if (errorCode != 0 || !success) {
                // The resolved name feeds the alarms; the raw name is still used for flow logs and
                // for spotting loadPlugin.
                String api = resolveApiName(context.getName(), param);
                String message = JSONUtils.getString(result, "errorMessage", "UNKNOWN");

                // errorCode + "" turns the int into text, e.g. 11 becomes "11".
                commitMajorApiFailure(page, api, errorCode + "", message, param);

                // Requires page because the logged URI comes from it.
                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog(
                            "WORKER_API_FAILED",
                            context.getId() + "____" + name + "____" + param + "____" + page.getPageURI() + "____TimeCost=" + timeCost,
                            "Api",
                            render.getAppId() != null ? render.getAppId() : "",
                            page.getPageURI(),
                            result
                    );
                }

                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build()
                            .setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI")
                            .setStatus(0.0)
                            .putExtra("pluginId", pluginId)
                            .putExtra("pluginVersion", pluginVersion)
                            .create();
                    // Failure pointer: status 0.0, the numeric error code, and the whole result
                    // JSON as the message.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, api, (double) errorCode, result.toJSONString());
                }

                // loadPlugin is recognised by a top-level "method" in param, and the result's
                // "error" and "message" strings are forwarded to the plugin-load alarm.
                if (TextUtils.equals(name, "internalAPI") && param != null &&
                        param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    reportPluginLoad(param, page, timeCost, result.getString("error"), result.getString("message"), false);
                }
            } else {
                // Success branch: errorCode is necessarily 0 here.
                String api = resolveApiName(context.getName(), param);
                commitMajorApiSuccess(page, api, param);

                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog(
                            "WORKER_API_SUCCESS",
                            context.getId() + "____" + name + "____" + param  + "____" + render.getCurrentUri() + "____TimeCost=" + timeCost,
                            "Api",
                            render.getAppId() != null ? render.getAppId() : "",
                            page != null ? page.getPageURI() : "",
                            result
                    );
                }

                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build()
                            .setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI")
                            .setStatus(1.0)
                            .putExtra("pluginId", pluginId)
                            .putExtra("pluginVersion", pluginVersion)
                            .create();
                    // The success commit passes the error code (0 here) and an empty message.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, api, (double) errorCode, "");
                }

                if (TextUtils.equals(name, "internalAPI") && param != null &&
                        param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    // A successful loadPlugin is reported without error code or message.
                    reportPluginLoad(param, page, timeCost, null, null, true);
                }
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, e);
        }
        // The superclass hook always runs, whether or not the monitoring above threw.
        super.a(flowId, context, result);
    }

    /**
     * report plugin load result
     */
    private void reportPluginLoad(JSONObject param, Page page, long costInMillis, String errorCode, String errorMessage, boolean success) {
        // Expects param.param.plugin in the form id@version; a missing object throws, and the
        // caller's catch absorbs it.
        JSONObject businessMonitorData = new JSONObject();
        String[] splitResult = param.getJSONObject("param").getString("plugin").split("@");
        String pluginId = splitResult[0];
        String version = splitResult.length > 1 ? splitResult[1] : "*";
        businessMonitorData.put("pluginId", pluginId);
        businessMonitorData.put("pluginVersion", version);
        businessMonitorData.put("timeCost", costInMillis);
        // Basic app monitor fields are merged in only when both page and app exist.
        if (page != null && page.getApp() != null) {
            businessMonitorData.putAll(CommonUtils.getBasicAppMonitorData(page.getApp()));
        }
        // On success errorCode and errorMessage are null.
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(success, "Triver", "DynamicPluginTotal",
                errorCode, errorMessage, businessMonitorData.toString());
    }

    //pushWindow、switchTab、internalAPI三个API，要根据不同的param，区分为不同的名字
    private String resolveApiName(String name, JSONObject param) {
        // A null name or param returns the name unchanged.
        if (name == null || param == null) return name;
        try {
            if (TextUtils.equals(name, "pushWindow")) {
                if (param.containsKey("param") && param.getJSONObject("param") != null) {
                    JSONObject innerParam = param.getJSONObject("param");
                    // closeAllWindow is tested before closeCurrentWindow, so when both are true
                    // the result is reLaunch.
                    if (innerParam.containsKey("closeAllWindow") && innerParam.getBoolean("closeAllWindow")) {
                        return "reLaunch";
                    } else if (innerParam.containsKey("closeCurrentWindow") && innerParam.getBoolean("closeCurrentWindow")) {
                        return "redirectTo";
                    }
                }
            } else if (TextUtils.equals(name, "switchTab")) {
                if (param.containsKey("recreate") && param.getBoolean("recreate")) {
                    return "reLaunch";
                }
            } else if (TextUtils.equals(name, "internalAPI") && param.containsKey("method")) {
                String method = param.getString("method");
                // An empty method keeps the raw name "internalAPI".
                if (!TextUtils.isEmpty(method)) {
                    return method;
                }
            }
        } catch (Exception e) {
            // A malformed value, such as a non-boolean flag, is logged and the raw name is
            // returned.
            RVLogger.e(TAG, e);
        }
        return name;
    }

    /**
     * 统计关心的关键API调用情况
     *
     * 这里只记录成功
     */
    private void commitMajorApiSuccess(Page page, String apiName, JSONObject params) {
        // Only names in the monitored list are committed; any exception is logged and dropped.
        try {
            if (isMonitoredApi(apiName)) {
                // With no page the alarm is still committed, with a null app.
                App app = page != null ? page.getApp() : null;
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(true, app, apiName, null, null, params);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    /**
     * 统计关心的关键API调用情况
     *
     * 这里只记录失败
     */
    private void commitMajorApiFailure(Page page, String apiName, String errorCode, String errorMessage, JSONObject params) {
        try {
            if (isMonitoredApi(apiName)) {
                App app = page != null ? page.getApp() : null;
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(false, app, apiName, errorCode, errorMessage, params);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
    }

    //关键API监控
    private JSONArray monitorApiList = null;
    /**
     * Precondition: monitorApiList is non-null; both callers assign a fresh JSONArray first.
     */
    private void addDefaultMonitorApis() {
        monitorApiList.add("chooseAddress");
        monitorApiList.add("addToCart");
        monitorApiList.add("favorShop");
        monitorApiList.add("checkShopFavoredStatus");
        monitorApiList.add("checkGoodsCollectedStatus");
        monitorApiList.add("unCollectGoods");
    }
    private boolean isMonitoredApi(String apiName) {
        //动态白名单
        if (monitorApiList == null) {
            // Loaded lazily from config. An empty value or a parse failure falls back to the
            // default list. A null config map leaves the list null, so the config is queried again
            // on the next call.
            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_important_config");
            if (configMap != null) {
                String monitorAPIListStr = configMap.get("monitorAPIList");
                if (!TextUtils.isEmpty(monitorAPIListStr)) {
                    try {
                        monitorApiList = JSON.parseArray(monitorAPIListStr);
                    } catch (Exception e) {
                        RVLogger.e(TAG, "parse monitorAPIList error, use default white list", e);
                        monitorApiList = new JSONArray();
                        addDefaultMonitorApis();
                    }
                } else {
                    monitorApiList = new JSONArray();
                    addDefaultMonitorApis();
                }
            }
        }
        // Matching uses the elements as parsed, so a non-string entry in the configured list never
        // matches an API name.
        return monitorApiList != null && monitorApiList.contains(apiName);
    }
}
