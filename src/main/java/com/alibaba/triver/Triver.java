/*
 * Launches, embeds, restarts and releases mini-app containers from a URI, using static state
 * shared across calls. openApp initializes the runtime once and caches the device id. In the main
 * process it reads the app id from the URI, then picks one path: a hot-change debug launch, a
 * cache-clear task, bringing back an existing app record through restartApp, or a fresh start
 * through startAppByUri. In other processes it forwards the URI and params to the server over IPC.
 * The choice to reuse or replace a record depends on the open-mode proxy, or, under a remote
 * downgrade switch, on one record looked up by id; isNewInstance compares nbsource and nbsv.
 * Process-type flags and the device id are computed lazily and cached for the process lifetime.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.taobao.windvane.WindVaneSDK;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.container.ContainerAnimModel;
import com.alibaba.triver.container.TriverProxyActivity;
import com.alibaba.triver.extensions.DefOpenModeExtension;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.event.TriverEventCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.point.TriverAnalyticsPoint;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.point.TriverOpenModeProxy;
import com.alibaba.triver.resource.debug.DebugInfo;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.CommonUtils;
import com.alipay.mobile.jsengine.JSEngine2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Triver {

    public static final String TAG = "AriverTriver:AppStarter";

    /**
     * Set only inside the synchronized initNecessary; volatile so unsynchronized readers see the
     * update.
     */
    private static volatile boolean isInitNecessary = false;

    /**
     * Written and read only through setDataSynced and isDataSynced.
     */
    private static volatile boolean dataSynced = false;

    /**
     * Device id cache, filled lazily by getUtdid or openApp; it stays empty after a failed lookup,
     * so the next call retries.
     */
    private static String utdid;

    /**
     * Boxed so that null means not yet computed; each is worked out once per process and then
     * reused.
     */
    private static Boolean isLiteProcess;
    private static Boolean isMainProcess;

    public static volatile AppModel currentAppxModel = null;

    /**
     * Synchronized so concurrent first callers run RVInitializer only once. The printer is set
     * before init so init output goes through it. The flag is set last, so if init throws, it
     * stays false and a later call retries.
     */
    public synchronized static void initNecessary(Application application) {
        if (!isInitNecessary) {
            RVInitializer.setPrinter(new InitializerPrinter());
            RVInitializer.init(application);
            TriverEventCenter.init();
            isInitNecessary = true;
        }
    }

    /**
     * Returns true only when both WindVane and JSEngine2 report initialized; any Throwable,
     * including a missing class, yields false.
     */
    public synchronized static boolean isInitUCJSEngine() {
        boolean isInit = false;
        try {
            isInit = WindVaneSDK.isInitialized() && JSEngine2.isInitialized();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return isInit;
    }

    /**
     * Stores the request code under "triverRequestCode" so restartApp can later choose
     * startActivityForResult; a null startParams is replaced by an empty Bundle so the code is
     * never dropped.
     */
    public static boolean openApp(Context context, Uri uri, Bundle startParams, int requestCode) {
        if (null == startParams) {
            startParams = new Bundle();
        }
        startParams.putInt("triverRequestCode", requestCode);
        return openApp(context, uri, startParams);
    }


    /**
     * Unlike openApp, takes the context from the environment service; on failure logs and returns
     * whatever is cached, which may be null.
     */
    public static String getUtdid () {
        if (TextUtils.isEmpty(utdid)) {
            try {
                Application application = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                utdid = RVProxy.get(IUserTrackProxy.class).getUtdid(application);
            } catch (Exception e) {
                RVLogger.e(TAG, "get utdid error", e);
            }
        }
        return utdid;
    }

    public static boolean openApp(Context context, Uri uri, Bundle startParams) {
        // 如果context的ApplicationContext是Application的话, 必须用Application做Init
        if (null != context && context.getApplicationContext() instanceof Application) {
            initNecessary((Application) context.getApplicationContext());
        } else {
            // A context whose application context is not an Application goes straight to
            // RVInitializer, skipping the printer and event-center setup and leaving
            // isInitNecessary false.
            RVInitializer.init(context);
        }

        // Fetches the id with the caller's context rather than through getUtdid.
        if (TextUtils.isEmpty(utdid)) {
            try {
                utdid = RVProxy.get(IUserTrackProxy.class).getUtdid(context);
            } catch (Exception e) {
                RVLogger.e(TAG, "get utdid error", e);
            }
        }

        if (isMainProcess(context)){
            if (null != uri) {
                String appId = TRiverUtils.getAppId(uri);
                // Runs before the empty-appId check, so the analyzer tools are toggled even for
                // URIs that fail to launch.
                startAnalyzerTools(context, uri, appId);
                // 解析不到appId直接跳过
                if (TextUtils.isEmpty(appId)) {
                    TraceLogger.eventLogWithAppId("Triver/Launch/Container", "START_APP_FAIL", TRiverUtils.getSessionId(startParams), appId, null);
                    return false;
                }

                // The lifecycle hook sees the caller's original startParams before any debug,
                // cache or reuse branch is taken.
                if (null != ExtensionPoint.as(TriverLifecyclePoint.class).create()) {
                    ExtensionPoint.as(TriverLifecyclePoint.class).create().onStartApp(context, uri, startParams);
                }

                // 判断一下是不是热更新的appx, 若是热更新的，直接进运行时, 不走常规跳转逻辑
                if (CommonUtils.isApkDebug() && isAppxHotChange(uri)) {
                    // Reached only in debug APKs; the hot-change activity takes over and the
                    // normal launch is skipped.
                    startDebugByUri(context, uri, startParams);
                    return true;
                }

                // 判断是否需要清缓存
                if (isClearCache(uri) && !CommonUtils.closeClearCacheByUrl()) {
                    // The app is not opened at all; true only means a background cache deletion
                    // was scheduled.
                    startClearCache(context, uri, startParams);
                    return true;
                }

                RVLogger.d("AriverInt:Main", "openApp: " + appId);
                // Under the downgrade switch, only one record per appId is considered, and it
                // counts as live only with both an activity class and running task info.
                if (TROrangeController.downgradeInstanceOptimization()) {
                    RVAppRecord appRecord = getAppRecord(appId, uri);
                    if (null != appRecord && appRecord.getActivityClz() != null && null != appRecord.getRunningTaskInfo()) {
                        if (isNewInstance(appRecord, uri)) {
                            // 新的容器实例, 结束当前实例
                            appRecord.finishClient();
                            return startAppByUri(context, uri, startParams);
                        } else {
                            // 非新的容器实例，直接拉起
                            Bundle startParam = parseParams(uri);
                            // URI query values are copied first and startParams override them,
                            // e.g. ?page=a with startParams page=b resumes with page=b;
                            // startParams can still be null here when the caller passed none.
                            if (null != startParams) {
                                startParam.putAll(startParams);
                            }
                            return restartApp(context, appRecord, startParam, false);
                        }
                    } else {
                        return startAppByUri(context, uri, startParams);
                    }
                } else {

                    // Default path: every record for this appId is fetched, and none means a plain
                    // fresh start.
                    List<RVAppRecord> recordList = RVMain.getAppRecords(appId);
                    if (recordList == null || recordList.isEmpty()) {
                        return startAppByUri(context, uri, startParams);
                    }
                    // 获取多开配置
                    TriverOpenModeProxy triverOpenModeProxy = RVProxy.get(TriverOpenModeProxy.class, true);
                    // Falls back to the built-in open-mode rules when no proxy implementation is
                    // available.
                    if (triverOpenModeProxy == null) {
                        triverOpenModeProxy = new DefOpenModeExtension();
                    }
                    // 多开
                    if (triverOpenModeProxy.getOpenMode(appId, uri, recordList) == TriverOpenModeProxy.OpenMode.MULTI_INSTANCE) {
                        // 判断已存在实例个数
                        if (recordList.size() >= triverOpenModeProxy.getMaxInstanceCount(appId, uri)) {
                            // 触发销毁最早
                            RVAppRecord appRecord = findFirstRecord(recordList);
                            if (appRecord != null) {
                                appRecord.finishClient();
                            }
                        }
                        return startAppByUri(context, uri, startParams);
                    } else {
                        // 单开

                        RVAppRecord appRecord = findValidRecord(appId, recordList);
                        if (appRecord != null) {
                            // 取配置
                            if (triverOpenModeProxy.getSingleMode(appId, uri) == TriverOpenModeProxy.SingleMode.NEW_INSTANCE) {
                                // 直接杀掉, 开启新的
                                appRecord.finishClient();
                                return startAppByUri(context, uri, startParams);
                            } else {
                                // 根据newInstance等参数决策
                                if (isNewInstance(appRecord, uri)) {
                                    // 新的容器实例, 结束当前实例
                                    appRecord.finishClient();
                                    return startAppByUri(context, uri, startParams);
                                } else {
                                    // 非新的容器实例，直接拉起
                                    Bundle startParam = parseParams(uri);
                                    if (null != startParams) {
                                        startParam.putAll(startParams);
                                    }
                                    return restartApp(context, appRecord, startParam, false);
                                }
                            }
                        } else {
                            // 没有单例可以复用直接启动
                            return startAppByUri(context, uri, startParams);
                        }
                    }
                }
            }
            // Main process with a null URI: nothing is launched.
            return false;
        }else{
            // Non-main processes launch nothing locally; the URI and params go to the server side
            // as MSG_OPEN_APP, and true is returned without waiting for the outcome.
            Bundle bundle = new Bundle();
            bundle.putParcelable("openUri", uri);
            bundle.putBundle("openParams", startParams);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", AppBizHandler.MSG_OPEN_APP, bundle);
            return true;

        }
    }

    /**
     * Checks run in this order: the global close switch wins, debug APKs always start the tools,
     * the release close switch stops further checks, and only then does nbsn=DEBUG (any case)
     * start them while any other value stops them. Any Throwable is logged and ignored, so
     * launching continues.
     */
    private static void startAnalyzerTools(Context context, Uri uri, String appId) {
        try {
            // 关闭启据通
            if (CommonUtils.closeAnalyzerTools()) {
                return;
            }

            // apk debug 包直接开启
            if (CommonUtils.isApkDebug()) {
                RVProxy.get(ITriverToolsProxy.class).startAnalyzerTools(context, appId);
                return;
            }

            // 线上关闭启据通
            if (CommonUtils.closeToolsInRelease()) {
                return;
            }

            // 判断是否打开nbsn参数
            if ("DEBUG".equalsIgnoreCase(uri.getQueryParameter("nbsn"))) {
                RVProxy.get(ITriverToolsProxy.class).startAnalyzerTools(context, appId);
            } else {
                RVProxy.get(ITriverToolsProxy.class).stopAnalyzerTools();
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "startAnalyzerTools: ", t);
        }
    }

    private static boolean startDebugByUri(Context context, Uri uri, Bundle startParams) {
        RVInitializer.init(context);
        String appId = TRiverUtils.getAppId(uri);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Implicit intent by action name; some activity must be registered for this action or
        // startActivity fails.
        Intent intent = new Intent("com.alibaba.triver.tools.debug.hotchange");
        intent.putExtra("url", uri.toString());
        intent.putExtra("type", "hotChange");
        intent.putExtra("appId", appId);
        if (context instanceof Application) {
            // An Application context has no task of its own, so NEW_TASK is required for the start
            // to succeed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    private static boolean startClearCache(final Context context, final Uri uri, Bundle startParams) {
        final String appId = TRiverUtils.getAppId(uri);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        // Storage deletion runs off the main thread; onPostExecute shows the toast back on the
        // main thread after deletion finishes. The appId "all" wipes the app info and plugin
        // caches instead of one app's stored info.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if ("all".equals(appId)) {
                    clearTriverCache();
                } else {
                    AppInfoStorage.getInstance().deleteById(appId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                TriverToastUtils.showToast(context, context.getString(R.string.triver_clear_cache));
            }
        }.execute();
        return true;
    }

    /**
     * Builds the launch Bundle in layers, where later putAll calls overwrite earlier keys: fixed
     * defaults, then URI query params, then caller startParams. For example, startParams carrying
     * enablePolyfillWorker="false" beats the default "true".
     */
    private static boolean startAppByUri(Context context, Uri uri, Bundle startParams) {
        if (null != uri) {
            String appId = TRiverUtils.getAppId(uri);
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            JSONObject stageExt = new JSONObject();
            stageExt.put("url", uri.toString());
            TraceLogger.eventLogWithAppId("Triver/Launch/Container", "START_APP_BEGIN", TRiverUtils.getSessionId(startParams), appId, stageExt);
            RVProxy.get(RVMonitor.class).flowLog("START_APP_BEGIN", null, "AppStart", appId, null, stageExt);

            Bundle start = new Bundle();
            start.putString("ori_url", uri.toString());
            start.putString("enablePolyfillWorker", "true"); // 是否启动多线程
            start.putBoolean("isTinyApp", true); // 是小程序, 默认为真

            if (CommonUtils.isApkDebug(context)) {
                start.putString("debug", "framework"); //默认调试js-framework
            }

            // 解析uri上的参数
            Bundle params = parseParams(uri);
            if (null != params) {
                start.putAll(params);
            }

            // 解析当前startParams的参数
            if (null != startParams) {
                start.putAll(startParams);
            }

            // The launch point records the merged params before the debug and superSplash
            // adjustments below.
            TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build().setAppId(appId).setStage("appStart").setStatus(1.0).setStartParams(start).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);

            Bundle option = new Bundle();

            // In debug APKs with _debug=true, the full URL is passed as DebugInfo and the id is
            // prefixed, so "123" launches as "debug123". Release builds strip any "_debug" copied
            // from the URI.
            if (CommonUtils.isApkDebug(context)) {
                if (isDebug(uri)) {
                    DebugInfo debugInfo = new DebugInfo(uri.toString());
                    option.putSerializable("debugInfo", debugInfo);
                    appId = "debug" + appId;
                }
            } else {
                start.remove("_debug");
            }

            if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                option.putBoolean("isToolsOpen", true);
            }

            // Carried into the option Bundle, with 0 when the caller gave none.
            option.putLong("jumpAppStartTimeStamp", startParams != null ? startParams.getLong("jumpAppStartTimeStamp", 0) : 0);

            // The close-splash switch only downgrades an explicit "YES"; other values pass through
            // unchanged.
            if ("YES".equals(start.getString("superSplash")) && CommonUtils.closeSuperSplash()) {
                start.putString("superSplash", "NO");
            }

            try {
                // 分析器只在 debug 包的主进程生效, enableAnalytics 可关闭
                if (CommonUtils.isApkDebug(context)
                    && isMainProcess(context)
                    && (startParams == null || startParams.getBoolean("enableAnalytics", true))) {
                    TriverAnalyticsPoint triverAnalyticsPoint = ExtensionPoint.as(TriverAnalyticsPoint.class).nullable().create();
                    RVProxy.getPrinter();
                    if (triverAnalyticsPoint == null || triverAnalyticsPoint.onStart(context, start)) {
                        RVMain.startApp(context, appId, start, option);
                        RVLogger.d("AriverTriverTriverNavHooker", "nav to triver app appId:" + appId);
                    } else {
                        RVLogger.d("AriverTriverTriverNavHooker", "RVInitializer failed" + appId);
                    }
                    return true;
                }
            } catch (Throwable t) {
                RVLogger.e(TAG, "analytics error", t);
            }
            RVMain.startApp(context, appId, start, option);
            RVLogger.d("AriverTriverTriverNavHooker", "nav to triver app appId:" + appId);
            return true;
        }
        return false;
    }

    /**
     * 创建一个小程序Fragment，嵌入到指定的fragment容器布局中，而不是启动该小程序
     */
    public static void createFragment(Context context, Uri uri, Bundle startParams, int subPageContainerResId,
                                      final RVMain.FragmentCallback callback) {
        if (null != uri) {
            String appId = TRiverUtils.getAppId(uri);
            if (TextUtils.isEmpty(appId)) {
                return;
            }

            startAnalyzerTools(context, uri, appId);

            // Unlike startAppByUri, there is no isTinyApp default and no superSplash or _debug
            // handling.
            Bundle start = new Bundle();
            start.putString("ori_url", uri.toString());
            start.putString("enablePolyfillWorker", "true"); // 是否启动多线程
            start.putInt("subPageContainerId", subPageContainerResId);

            // 解析当前startParams的参数
            if (null != startParams) {
                // Caller params are merged before the URI and the debug default, so both of those
                // override them, the reverse of startAppByUri.
                start.putAll(startParams);
            }

            if (CommonUtils.isApkDebug(context)) {
                start.putString("debug", "framework"); //默认调试js-framework
            }

            // 解析uri上的参数
            Set<String> keySet = uri.getQueryParameterNames();
            Iterator<String> iter = keySet.iterator();
            while(iter.hasNext()) {
                String key = iter.next();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = uri.getQueryParameter(key);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                start.putString(key, value.trim());
            }

            TriverLaunchPointer triverLaunchPointer =
                    TriverLaunchPointer.build().setAppId(appId).setStage("appStart").setStatus(1.0)
                            .setStartParams(start).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);

            Bundle option = new Bundle();

            option.putLong("jumpAppStartTimeStamp", startParams != null ? startParams.getLong("jumpAppStartTimeStamp", 0) : 0);

            RVMain.createFragment(context, appId, start, option, callback);
        }
    }

    /**
     * Brings an existing container activity back rather than creating one. CLEAR_TOP with
     * SINGLE_TOP delivers the intent to the record's activity class, identified by app id and
     * start token. A null record returns false.
     */
    public static boolean restartApp(Context context, RVAppRecord appRecord, Bundle startParams, boolean customSlide) {
        if(null == appRecord) {
            return false;
        }
        String sessionId = TRiverUtils.getSessionId(startParams);
        String appId = appRecord.getAppId();
        TraceLogger.eventLogWithAppId("Triver/Launch/Container", "RESTART_APP_BEGIN", sessionId, appId, null);
        RVInitializer.init(context);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A record that roots its own task is reopened in that task.
        if(appRecord.isTaskRoot()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("startParams", startParams);
        bundle.putParcelable("sceneParams", new Bundle());
        intent.putExtras(bundle);
        intent.putExtra("record_id", appRecord.getAppId());
        intent.putExtra("record_token", appRecord.getStartToken());
        // Default rise and scale animations, replaced wholesale by a "containerAnim" model saved
        // in the record's scene params. customSlide ignores both and uses the fixed horizontal
        // slide.
        ContainerAnimModel containerAnimModel = new ContainerAnimModel();
        containerAnimModel.frontEnterAnim = R.anim.triver_pri_enter_up_in;
        containerAnimModel.backgroundEnterAnim = R.anim.triver_pri_enter_scale;
        containerAnimModel.frontExitAnim = R.anim.triver_pri_exit_scale;
        containerAnimModel.backgroundExitAnim = R.anim.triver_pri_exit_down_out;
        Bundle params = appRecord.getSceneParams();
        if(null != params) {
            Serializable serializable = params.getSerializable("containerAnim");
            if(null != serializable) {
                containerAnimModel = (ContainerAnimModel) serializable;
            }
        }
        ActivityOptionsCompat activityOptionsCompat;
        if(customSlide){
            activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context,
                R.anim.ariver_fragment_translate_in_right, R.anim.ariver_fragment_translate_out_right);
        }else{
            activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context,
                containerAnimModel.frontEnterAnim, containerAnimModel.backgroundEnterAnim);
        }

        // context 为空时使用全局的 Application context
        context = context != null ? context : RVProxy.get(RVEnvironmentService.class).getApplicationContext();

        intent.setClass(context, appRecord.getActivityClz());

        Integer requestCode = null;
        // The code set by the four-argument openApp survives merging into startParams and is read
        // back here.
        if (startParams != null && startParams.containsKey("triverRequestCode")) {
            requestCode = startParams.getInt("triverRequestCode");
        }
        // A result can only be requested through an Activity; every other case, including an
        // Activity with no request code, starts in a new task.
        if (requestCode != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode, activityOptionsCompat.toBundle());
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, activityOptionsCompat.toBundle());
        }
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Launch", "End create activity");
        return true;
    }

    /**
     * 启动Proxy页面, 需要统一处理Proxy/非Proxy下的分发逻辑
     */
    static void startTargetWithProxy(Context context, String appId, Intent targetIntent, ContainerAnimModel containerAnimModel,
                                     Integer requestCode) {

        // The target intent travels inside the proxy's extras along with its animation model. The
        // request code is honoured only when the context is an Activity, and non-Activity contexts
        // get NEW_TASK because they have no task of their own.
        Intent proxyIntent = new Intent(context, TriverProxyActivity.class);
        proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        proxyIntent.putExtra("appId", appId);
        proxyIntent.putExtra("targetIntent", targetIntent);
        proxyIntent.putExtra("containerAnim", containerAnimModel);
        // 非Activity的context需要指定newTask
        if (!(context instanceof Activity)) {
            proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(proxyIntent);
        } else if (requestCode != null) {
            ((Activity) context).startActivityForResult(proxyIntent, requestCode);
        } else {
            context.startActivity(proxyIntent);
        }
        RVLogger.d(TAG, "new task mode, add proxy to main task");
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Launch", "End create activity");
    }

    /**
     * 将taskId对应的task拉至前台
     */
    public static boolean reShowAppTask(Context context, RVAppRecord appRecord) {
        // The record must carry running task info, since its task id is read unconditionally; a
        // missing activity manager returns false.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == activityManager) {
            return false;
        }
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(context,
            R.anim.ariver_fragment_translate_in_right, R.anim.ariver_fragment_translate_out_right);
        activityManager.moveTaskToFront(appRecord.getRunningTaskInfo().id, 0, activityOptionsCompat.toBundle());
        return true;
    }

    /**
     * 释放所有APP
     */
    public static boolean releaseAllApp() {
        // Each foreground start token is resolved to a record, which is removed from the registry
        // stack, has its proxy finished and its client finished. A failure on one record is logged
        // and the loop continues. Returns true whenever the token list is non-null, even if it is
        // empty or no record was found.
        List<Long> instanceIds = AppInstanceRegistry.getInstance().getForegroundStartTokens();
        boolean result = false;
        if (null != instanceIds) {
            Long instanceId;
            for (Long aLong : instanceIds) {
                instanceId = aLong;
                if(null != instanceId){
                    try {
                        RVAppRecord appRecord = RVMain.getAppRecord(instanceId);
                        if(null !=  appRecord) {
                            AppInstanceRegistry.getInstance().removeFromStack(appRecord.getAppId(), false);
                            AppInstanceRegistry.removeProxyAndFinish(appRecord.getAppId());
                            appRecord.finishClient();
                            RVLogger.d(TAG, "close app instance:" + appRecord.getAppId());
                        }
                    } catch (Exception e) {
                        RVLogger.e(TAG, "releaseAllApp error", e);
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 释放APP
     *
     * @param appId 小程序 ID
     * @return 代表成功失败,  false 没找到该AppId或 appRecord为null , true 则存在 appRecord 且 成功 finishClient()
     */
    public static boolean releaseApp(String appId){
        // A token of -1 or below means the registry knows no instance for this id.
        long instanceId = AppInstanceRegistry.getInstance().getStartToken(appId);
        if(instanceId > -1){
            try {
                RVAppRecord appRecord = RVMain.getAppRecord(instanceId);
                if(null != appRecord){
                    AppInstanceRegistry.getInstance().removeFromStack(appRecord.getAppId(), false);
                    AppInstanceRegistry.removeProxyAndFinish(appRecord.getAppId());
                    appRecord.finishClient();
                    RVLogger.d(TAG, "close app instance:" + appRecord.getAppId());
                    return true;
                }
            } catch(Exception e){
                RVLogger.e(TAG, "releaseApp error："+ appId, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Collects query params as trimmed strings, skipping empty names, values and any case of
     * "url". For example, ?page=%20home%20&URL=x&flag= gives {page:"home"}. A repeated key keeps
     * only its first value, as Uri.getQueryParameter does.
     */
    private static Bundle parseParams(Uri uri){
        Bundle params = new Bundle();
        Set<String> keySet = uri.getQueryParameterNames();
        Iterator<String> iter = keySet.iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (TextUtils.isEmpty(key) ||
                    "url".equals(key.toLowerCase())) {
                // 跳过空参数名和url参数
                continue;
            }
            String value = uri.getQueryParameter(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            params.putString(key, value.trim());
        }
        return params;
    }

    public static void setDataSynced(boolean synced) {
        dataSynced = synced;
    }

    public static boolean isDataSynced() {
        return dataSynced;
    }

    /**
     * Only the exact lowercase "true" counts; "TRUE" or "1" does not.
     */
    public static boolean isDebug(Uri uri) {
        String debugKey = uri.getQueryParameter("_debug");
        return "true".equals(debugKey);
    }

    /**
     * appx本地debug实时生效
     */
    private static boolean isAppxHotChange(Uri uri) {
        String hotChangeKey = uri.getQueryParameter("_hot_change");
        return "true".equals(hotChangeKey);
    }

    /**
     * 是否需要清缓存
     */
    private static boolean isClearCache(Uri uri) {
        String hotChangeKey = uri.getQueryParameter("_clear_cache");
        return "true".equals(hotChangeKey);
    }

    /**
     * The main process is the one whose name equals the package name. The context is used only on
     * the first call, and the answer is then cached.
     */
    public static boolean isMainProcess(Context context) {
        if (isMainProcess == null) {
            isMainProcess = TextUtils.equals(ProcessUtils.getProcessName(), context.getPackageName());
        }
        return isMainProcess;
    }

    public static boolean isProcessAlive(Context context, String myProcessName) {
        ActivityManager activityManager =(ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE));
        // Scans every running process of this app for an exact name match.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for(int i = 0; i < procInfos.size(); i++){
            if(!TextUtils.isEmpty( procInfos.get(i).processName) && procInfos.get(i).processName.equals(myProcessName)){
                return true;
            }
        }
        return false;
    }

    /**
     * True when the current process name contains ":wml"; an unknown name gives false, and the
     * result is cached.
     */
    public static boolean isTinyProcess(){
        if (isLiteProcess == null) {
            String processName = ProcessUtils.getProcessName();
            isLiteProcess = !TextUtils.isEmpty(processName) && processName.contains(":wml");
        }
        return isLiteProcess;
    }

    /**
     * 必须要直接起新实例的场景
     * 1、查询参数中如果有newInstance标记
     * 2、appId对应的record为空
     * 3、上一个实例和新实例的nbsv或nbsource不相同
     */
    private static boolean isNewInstance(RVAppRecord appRecord, Uri uri) {
        // The null-URI check comes first, so a null URI means resume even with a null record.
        // Missing nbsource or nbsv on both sides compare equal, so a record started with
        // nbsource=a and a URI with nbsource=a and no nbsv is resumed. Adding nbsv=2 to that URI
        // forces a new instance.
        if (null == uri) {
            return false;
        }
        String newInstance = uri.getQueryParameter("newInstance");

        if ("true".equals(newInstance)) {
            return true;
        }

        if (null == appRecord) {
            return true;
        }

        Bundle originParams = appRecord.getStartParams();
        if (null == originParams) {
            return true;
        }

        String originSource = originParams.getString("nbsource");
        String originNbsv = originParams.getString("nbsv");

        String newSource = uri.getQueryParameter("nbsource");
        String newNbsv = uri.getQueryParameter("nbsv");

        if (!TextUtils.equals(originSource, newSource) || !TextUtils.equals(originNbsv, newNbsv)) {
            return true;
        }

        return false;
    }

    public static boolean isTriverUrl(Uri uri) {
        return TRiverUtils.isTriverUrl(uri);
    }

    /**
     * Clears the in-memory app info cache and every plugin cache; startClearCache runs it on a
     * background thread for "all".
     */
    public static void clearTriverCache() {
        AppInfoCoreManager.resetCache();
        PluginInfoCenter.clearAllPluginCache();
    }

    private static RVAppRecord getAppRecord(String appId, Uri uri) {
        // Shop URLs get null unless the shop single-instance switch is on, which forces a fresh
        // start in the downgrade path.
        if (TRiverUrlUtils.isShop(uri.toString())) {
            // 店铺默认开启多实例
            if (!TBShopOrangeController.openShopSingleInstance()) {
                return null;
            }
        }
        RVAppRecord appRecord = RVMain.getAppRecord(appId);
        RVLogger.d("AriverInt:Main", "getAppRecord: " + appRecord);
        return appRecord;
    }


    private static RVAppRecord findValidRecord(String appId, List<RVAppRecord> appRecordList) {
        RVAppRecord appRecord = null;
        // Returns the first usable record in list order, or null when none qualifies.
        for (RVAppRecord record : appRecordList) {
            if (null != record && record.getActivityClz() != null && null != record.getRunningTaskInfo()) {
                appRecord = record;
                break;
            }
        }
        return appRecord;
    }

    /**
     * Picks the record with the smallest start token, keeping the earlier index on ties, and
     * returns null for a null or empty list. Entries are dereferenced without null checks.
     */
    private static RVAppRecord findFirstRecord(List<RVAppRecord> appRecordList) {

        if (appRecordList == null || appRecordList.size() <= 0) {
            return null;
        }
        int len = appRecordList.size();
        if (len == 1) {
            return appRecordList.get(0);
        }
        long min = appRecordList.get(0).getStartToken();
        int minIndex = 0;
        for (int i = 1; i < len; i++) {
            RVAppRecord tmp = appRecordList.get(i);
            if (tmp.getStartToken() < min){
                min = tmp.getStartToken();
                minIndex = i;
            }
        }
        return appRecordList.get(minIndex);
    }
}
