/*
 * Hosts one mini-app session as an Android activity: onCreate unpacks the parcelable start bundle
 * from the launching intent and reads launch options from its start params. If any piece is
 * missing, it shows an error toast, finishes, and reports the failure over IPC. On success it
 * builds an ActivityHelper whose overridden createAppContext wires a loading controller, the
 * fragment and tab containers and the engine to the app, then hands that app to a
 * TriverContainerHelper. Lifecycle callbacks, key events, activity results and permission results
 * are forwarded to these two helpers, with a null check before each because an early failure
 * leaves them unset. recordId, originUrl and recordToken are set during onCreate and label the
 * traces, lifecycle notifications and IPC messages sent later, while finish, finishAndRemoveTask
 * and moveTaskToBack tear down or background the helpers and replay the exit animation.
 */
package com.alibaba.triver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.activity.ActivityHelper;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.ipc.IpcClientUtils;
import com.alibaba.ariver.console.DebugConsolePoint;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.triver.app.TriverLoadingController;
import com.alibaba.triver.app.TriverAppContext;
import com.alibaba.triver.container.ContainerAnimModel;
import com.alibaba.triver.container.TriverContainerHelper;
import com.alibaba.triver.engine.TriverEngine;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.ipc.TriverIpcHelper;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IReloadable;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.StatusBarUtils;
import com.alibaba.triver.kit.api.utils.TRLanguageManager;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.point.TriverAnalyticsPoint;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.trace.TraceLogger;
import com.taobao.accs.client.GlobalClientInfo;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TriverActivity extends FragmentActivity {
    private static final String TAG = "TriverActivity";
    protected TriverContainerHelper containerHelper;
    protected ActivityHelper activityHelper;
    private boolean started = false;
    /**
     * Start token from the intent's record_token extra, -1 when absent; it is put into every
     * start-failed and closed IPC message.
     */
    private long recordToken;
    /**
     * Read from the elapsed-realtime clock in attachBaseContext and later reported as the
     * attachContext stage, so it is comparable only with other elapsedRealtime readings.
     */
    private long attachTime;
    /**
     * Wall-clock time at which onCreate began container setup; copied into the app as
     * startContainerTime when its context is created.
     */
    private long containerStartTime = 0;
    /**
     * Back-key handlers registered by other components; the set is wrapped with
     * Collections.synchronizedSet so each add and remove runs under its lock, and it is consulted
     * by dispatchKeyEvent.
     */
    private Set<KeyInterceptor> keyInterceptors = Collections.synchronizedSet(new HashSet<KeyInterceptor>());
    /**
     * App id: first taken from the record_id extra, then replaced by _ariver_appid from the start
     * params when those exist.
     */
    private String recordId;
    private String originUrl;
    /**
     * Construction time; onKeyDown swallows back presses until a configured wait has passed since
     * this instant.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Created with the activity, attached to the app in createAppContext and released in finish.
     */
    private TriverEngine engine = new TriverEngine();
    /**
     * When true, onDestroy broadcasts a cancel status for this app id.
     */
    private boolean needTargetAppStatus;
    private String channelInfo;

    /**
     * 1 when the start param _loading_type is "1", otherwise 0; passed on to the loading
     * controller.
     */
    private int loadingType;
    private volatile long sessionTimestamp;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        // The language is refreshed only when the config proxy exists and its
        // triver_common_config/i18nEnable value is anything but "true"; with no proxy the update
        // is skipped.
        if(configProxy!=null && !"true".equals(configProxy.getConfigsByGroupAndName("triver_common_config", "i18nEnable",""))){
            TRLanguageManager.getInstance().updateLanguage(this);
        }
        attachTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The default analytics tracker is told to skip this page during creation; onResume
            // later marks the page with pageAppearDonotSkip. Runtime failures here are only
            // logged, so they cannot abort the launch.
            UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
            if (tracker != null) {
                tracker.skipPage(this);
            }
        } catch (RuntimeException e) {
            RVLogger.d(Log.getStackTraceString(e));
        }
        // Basic initialization runs before the proxy lookups and RVInitializer.init below.
        Triver.initNecessary(getApplication());

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Container", "Activity onCreate");

        // Storage proxies that implement IReloadable are reloaded on each container creation; any
        // other proxy is used as is.
        KVStorageProxy storageProxy = RVProxy.get(KVStorageProxy.class);
        if(storageProxy instanceof IReloadable){
            ((IReloadable) storageProxy).reload();
        }

        containerStartTime = System.currentTimeMillis();

        try {
            // The ACCS service is registered only when IDE push is enabled and nothing is
            // registered yet under that name, so repeat launches do not register it twice; any
            // Throwable is logged and the launch goes on.
            if(TROrangeController.enableIDEPush() && GlobalClientInfo.getInstance(this).getService("taobao-mini-application") == null){
                GlobalClientInfo.getInstance(this).registerService("taobao-mini-application", "com.alibaba.triver.TRACCSService");
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        final Intent intent = getIntent();
        Bundle startParams = null;
        StartClientBundle startClientBundle = null;
        try {
            // Any failure while reading the extras, including an intent without extras, is logged
            // and leaves startClientBundle and startParams null, which the checks further down
            // turn into a failed start.
            intent.getExtras().setClassLoader(getClassLoader());
            startClientBundle = BundleUtils.getParcelable(intent.getExtras(), "ariverStartBundle");
            if(startClientBundle != null) {
                startParams = startClientBundle.startParams;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        // Preload hooks receive the whole start bundle and this activity, but only when start
        // params were found.
        if(startParams!=null){
            Map<String,Object> params = new HashMap<>();
            params.put("startParamsBundle",startClientBundle);
            params.put("context",this);
            ExtensionPoint.as(OnPreloadPoint.class).create().createActivityPreload(params);
        }
        // The printer is installed before init so initialization output goes through it.
        RVInitializer.setPrinter(new InitializerPrinter());

        RVInitializer.init(getApplication());
        // Reset to false here and set again from sceneParams once the bundle has been validated.
        RVProxy.get(ITriverToolsProxy.class).setToolsOpen(false);

        ExtensionPoint.as(TriverLifecyclePoint.class).create().onCreate();

        try {
            // Each failure branch removes the whole task when this activity is its root, so no
            // empty task is left behind, and otherwise only finishes this activity.
            if (intent == null) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error));
                if (isTaskRoot()) {
                    RVLogger.e(TAG, "intent is null, finishAndRemoveTask");
                    finishAndRemoveTask();
                } else {
                    RVLogger.e(TAG, "intent is null, finish");
                    finish();
                }
                return;
            }

            intent.setExtrasClassLoader(this.getClassLoader());

            recordToken = intent.getLongExtra("record_token", -1);
            recordId = intent.getStringExtra("record_id");

            TraceLogger.eventLogWithAppId("Triver/Launch/Container", "ACTIVITY_CREATE", TRiverUtils.getSessionId(startParams), recordId, null);

            Bundle extras = intent.getExtras();
            // Unlike the null-intent branch, this failure and the next one also send start-failed
            // and closed messages carrying recordId and recordToken.
            if (extras == null) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error));
                if (isTaskRoot()) {
                    RVLogger.e(TAG, "startClientBundle is null, finishAndRemoveTask");
                    finishAndRemoveTask();
                } else {
                    RVLogger.e(TAG, "startClientBundle is null, finish");
                    finish();
                }
                notifyAppStartFailed(recordId, recordToken);
                notifyAppClosed(recordId, recordToken);
                return;
            }else{
                extras.setClassLoader(getClassLoader());
            }
            if (startClientBundle == null) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error));
                if (isTaskRoot()) {
                    RVLogger.e(TAG, "startClientBundle is null, finishAndRemoveTask");
                    finishAndRemoveTask();
                } else {
                    RVLogger.e(TAG, "startClientBundle is null, finish");
                    finish();
                }
                notifyAppStartFailed(recordId, recordToken);
                notifyAppClosed(recordId, recordToken);
                return;
            }

            if(startParams!=null){
                try{
                    // The analytics start-success hook fires only in debuggable builds and when
                    // enableAnalytics is not false (default true); any Throwable it throws is
                    // ignored.
                    if(CommonUtils.isApkDebug(this) && (startParams == null || startParams.getBoolean("enableAnalytics", true))) {
                        ExtensionPoint.as(TriverAnalyticsPoint.class).create().onStartSuccess(TriverActivity.this,
                            startParams);
                    }

                }catch (Throwable t){
                }
                needTargetAppStatus = startParams.getBoolean("needTargetAppStatus", false);
                channelInfo = startParams.getString("chInfo");
                // Example: _loading_type "1" gives 1; "0", any other string or a missing key gives
                // 0.
                loadingType = "1".equals(startParams.getString("_loading_type"))?1:0;
                // Overwrites the id read from record_id; if there is no _ariver_appid key, it
                // becomes null.
                recordId = startParams.getString("_ariver_appid");
                originUrl = startParams.getString("ori_url");
            }
            Bundle sceneParams = startClientBundle.sceneParams;
            // Tools mode follows the scene params' isToolsOpen flag; missing scene params mean
            // off.
            if (sceneParams != null && sceneParams.getBoolean("isToolsOpen")) {
                RVProxy.get(ITriverToolsProxy.class).setToolsOpen(true);
            } else {
                RVProxy.get(ITriverToolsProxy.class).setToolsOpen(false);
            }

        } catch (Exception e) {
            // Any exception during validation ends like the explicit failure branches: toast,
            // finish, then start-failed and closed messages.
            RVLogger.e(TAG, "onCreate fail:", e);
            TriverToastUtils.showToast(this, getString(R.string.triver_system_error));
            if (isTaskRoot()) {
                RVLogger.e(TAG, "onCreate exception, finishAndRemoveTask");
                finishAndRemoveTask();
            } else {
                RVLogger.e(TAG, "onCreate exception, finish");
                finish();
            }
            notifyAppStartFailed(recordId, recordToken);
            notifyAppClosed(recordId, recordToken);
            return;
        }
        // Reached only after validation succeeded.
        RVProxy.get(RVMonitor.class).flowLog("START_APP_SUCCESS", null, "AppStart", recordId, null, null);
        TraceLogger.eventLogWithAppId("Triver/Launch/Container", "START_APP_SUCCESS", TRiverUtils.getSessionId(startParams),recordId, null);

        // The optional containerAnim extra supplies the enter pair here and the exit pair in
        // overrideExitAnimation; without it the default transition stays.
        ContainerAnimModel containerAnimModel = (ContainerAnimModel) getIntent().getSerializableExtra("containerAnim");
        if (containerAnimModel != null) {
            overridePendingTransition(containerAnimModel.frontEnterAnim, containerAnimModel.backgroundEnterAnim);
        }

        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Container", "First loading show");
        TraceLogger.eventLogWithAppId("Triver/Launch/Node", "START_APP_CREATE", TRiverUtils.getSessionId(startParams),recordId, null);
        // Final copy so the anonymous helper below can capture the start params.
        final Bundle startParamsForApp = startParams;
        activityHelper = new ActivityHelper(this) {
            @Override
            protected AppContext createAppContext(App app, FragmentActivity activity) {
                // Launch monitor data is stored on the app under its class key and then marked
                // with the containerFinish point; with a null app it is still created and marked
                // but attached to nothing.
                LaunchMonitorData launchMonitorData = new LaunchMonitorData();
                if (app != null) {
                    app.setData(LaunchMonitorData.class, launchMonitorData);
                }
                launchMonitorData.addPoint("containerFinish");

                //add route:APP_ENTER node
                TraceLogger.eventLogWithAppId("Triver/Launch/Node", "APP_ENTER", TRiverUtils.getSessionId(startParamsForApp),TriverActivity.this.recordId, null);

                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Container", "End app create");
                if (app != null) {
                    app.putLongValue("startContainerTime", TriverActivity.this.containerStartTime);
                }

                if(TriverActivity.this.engine != null){
                    TriverActivity.this.engine.attachApp(app);
                }

                // hideAppLoading is read from the intent captured at the top of onCreate,
                // defaulting to false.
                boolean hideAppLoading = intent.getBooleanExtra("hideAppLoading",false);
                TriverLoadingController triverLoadingController = new TriverLoadingController(TriverActivity.this, app, hideAppLoading);
                triverLoadingController.setLoadingType(TriverActivity.this.loadingType);
                // The loading view and both containers are looked up in the activity layout, so
                // these lookups return null until triver_activity_main has been set as content.
                triverLoadingController.setLoadingView(TriverActivity.this.findViewById(R.id.triver_loading_container));

                TriverAppContext appContext = new TriverAppContext(getApp(), triverLoadingController, (ViewGroup) activity.findViewById(R.id.trv_fragment_container),
                        (ViewGroup) activity.findViewById(R.id.trv_tab_container), TriverActivity.this);
                return appContext;
            }
        };
        activityHelper.setupParams(getIntent());
        // setContentView comes before the helper's onCreate, so the container views that
        // createAppContext looks up exist from that point on.
        setContentView(R.layout.triver_activity_main);
        activityHelper.onCreate();
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Container", "Start app create");
        RVProxy.get(ITriverMonitorProxy.class).addData2Performance(activityHelper.getApp(), "appStartType",
            "normal");
        // attachTime is passed explicitly, so the stage records when attachBaseContext ran rather
        // than the current time.
        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(activityHelper.getApp(), "attachContext",
            attachTime);
        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(activityHelper.getApp(), "activityCreated");
        StatusBarUtils.changeStyle(this,true);
        // The helper's app is cast to AppNode for IPC binding; any other App type would fail the
        // cast.
        TriverIpcHelper.bindAppNode((AppNode) activityHelper.getApp());

        containerHelper = new TriverContainerHelper(this);
        containerHelper.attachApp(activityHelper.getApp());
        // containerHelper is created last, after the app exists, so attachApp and reportMemoryInfo
        // receive a built app.
        containerHelper.reportMemoryInfo(activityHelper.getApp(), this.getApplicationContext());
    }

    /**
     * override the exit animation.
     */
    private void overrideExitAnimation(){
        // Android applies overridePendingTransition to the transition just requested, so callers
        // invoke this right after finishing or moving the task back; without the containerAnim
        // extra the default exit animation stays.
        if (getIntent() != null) {
            ContainerAnimModel containerAnimModel = (ContainerAnimModel) getIntent().getSerializableExtra(
                "containerAnim");
            if (containerAnimModel != null) {
                overridePendingTransition(containerAnimModel.frontExitAnim, containerAnimModel.backgroundExitAnim);
            }
        }
    }

    /**
     * Sends MSG_APP_START_FAILED with the start token and app id on the AriverMsg_App channel;
     * exceptions are logged rather than thrown. It is sent from failed launches and also from
     * finish, finishAndRemoveTask and moveTaskToBack.
     */
    private void notifyAppStartFailed(String appId, long startToken) {
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("startToken", startToken);
            bundle.putString("appId", appId);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", AppBizHandler.MSG_APP_START_FAILED, bundle);
        } catch (Exception ex) {
            RVLogger.e(TAG, "startClientBundle is null, finish", ex);
        }
    }

    /**
     * Same message shape as notifyAppStartFailed but with MSG_APP_CLOSED; sent only from the
     * failed-launch paths in onCreate.
     */
    private void notifyAppClosed(String appId, long startToken) {
        try {
            Bundle bundle = new Bundle();
            bundle.putLong("startToken", startToken);
            bundle.putString("appId", appId);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", AppBizHandler.MSG_APP_CLOSED, bundle);
        } catch (Exception ex) {
            RVLogger.e(TAG, "startClientBundle is null, finish", ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back presses are swallowed for a window after construction: the shop wait time applies
        // when originUrl is a shop URL, the mini-app wait time otherwise. Example: with a 500 ms
        // wait, a press 300 ms after creation returns true and nothing closes; at 600 ms it goes
        // on to the helper.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TRiverUrlUtils.isShop(originUrl) && System.currentTimeMillis() - createTime < TBShopOrangeController.shopBackWaitTime()) {
                return true;
            } else if (!TRiverUrlUtils.isShop(originUrl) && System.currentTimeMillis() - createTime < TROrangeController.miniAppBackWaitTime()) {
                return true;
            }
        }
        // dispatchKeyEvent has already offered the key to the interceptors before this runs;
        // without a helper the default handling applies.
        if (activityHelper != null) {
            return activityHelper.onKeyDown(keyCode, ev);
        } else {
            return super.onKeyDown(keyCode, ev);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch into the existing activity is logged as a restart and reported as a move to
        // foreground; the new intent goes to the helper and is then stored, so later getIntent
        // calls see it.
        super.onNewIntent(intent);
        TraceLogger.eventLogWithAppId("Triver/Launch/Container", "RESTART_APP_SUCCESS", TRiverUtils.getSessionId(getApp()),recordId, null);
        RVProxy.get(RVMonitor.class).flowLog("RESTART_APP_SUCCESS", null, "AppStart", recordId, null, null);
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onMoveForeground(recordId, originUrl, null);
        if (activityHelper != null) {
            activityHelper.onNewIntent(intent);
        }
        setIntent(intent);
    }

    @Override
    public void finish() {
        // Sent on every finish with the current recordId and token, whether or not the start
        // succeeded.
        notifyAppStartFailed(recordId, recordToken);
        //noinspection ConstantConditions
        if (activityHelper != null) {
            // Preload close and the APP_EXIT trace run before super.finish and the teardown below.
            ExtensionPoint.as(OnPreloadPoint.class).create().closeAppPointPreload(activityHelper==null?null:activityHelper.getApp());
            TraceLogger.eventLogWithAppId("Triver/Launch/Node", "APP_EXIT", TRiverUtils.getSessionId(activityHelper.getApp()),recordId, null);
        }
        super.finish();
        if (activityHelper != null) {
            // Teardown follows super.finish: helper destroy, container release, console removal
            // and engine release.
            activityHelper.doCommonDestroy();
        }
        if (containerHelper != null) {
            containerHelper.release();
        }

        //destroy console
        if (TROrangeController.enableVConsole() && activityHelper != null && activityHelper.getApp() != null) {
            ExtensionPoint.as(DebugConsolePoint.class).node(activityHelper.getApp()).create().removeConsoleView();
        }
        if (engine != null) {
            engine.release();
        }

        // Placed after super.finish so the exit pair replaces the close transition.
        overrideExitAnimation();

        RVProxy.get(RVMonitor.class).flowLog("APP_EXIT_SUCCESS", null, "AppExit", recordId, null, null);
        TraceLogger.eventLogWithApp("Triver/Launch/Container", "APP_EXIT_SUCCESS", TRiverUtils.getSessionId(getApp()),getApp(), null);
    }

    @Override
    public void finishAndRemoveTask() {
        // Same exit sequence as finish but without the APP_EXIT trace, console removal or engine
        // release; preload close is sent even when no helper exists, with a null app.
        notifyAppStartFailed(recordId, recordToken);
        ExtensionPoint.as(OnPreloadPoint.class).create().closeAppPointPreload(activityHelper==null?null:activityHelper.getApp());
        super.finishAndRemoveTask();
        if (activityHelper != null) {
            activityHelper.doCommonDestroy();
        }
        if (containerHelper != null) {
            containerHelper.release();
        }

        overrideExitAnimation();

        RVProxy.get(RVMonitor.class).flowLog("APP_EXIT_SUCCESS", null, "AppExit", recordId, null, null);
        TraceLogger.eventLogWithApp("Triver/Launch/Container", "APP_EXIT_SUCCESS", TRiverUtils.getSessionId(getApp()),getApp(), null);
    }

    @Override
    protected void onDestroy() {
        // Downloaded-package cleanup runs only when a helper was built; the lifecycle onDestroy
        // hook and the status broadcast run in every case.
        if (activityHelper != null) {
            activityHelper.doCommonDestroy();
            if (containerHelper != null) {
                containerHelper.cleanDownloadPackage();
            }
            super.onDestroy();
        } else {
            super.onDestroy();
        }
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onDestroy(recordId, originUrl, null);
        if (needTargetAppStatus) {
            // A system-wide broadcast, unlike the local broadcasts used elsewhere, carrying the
            // app id and the status cancel.
            Intent myIntent = new Intent("com.action.NOTIFY_TARGET_APP_STATUS");
            myIntent.putExtra("appId", recordId);
            myIntent.putExtra("targetAppStatus", "cancel");
            this.sendBroadcast(myIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onPause(recordId, originUrl, null);

        if (activityHelper != null) {
            activityHelper.onPause();
        }
        if (containerHelper != null) {
            containerHelper.onPause();
        }
        // Shop pages also get a local pause broadcast, matched by the resume broadcast in
        // onResume.
        if (TRiverUrlUtils.isShop(originUrl)) {
            Intent intent = new Intent("com.taobao.shop.TB_SHOP_AC_PAUSE");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activityHelper != null) {
            activityHelper.onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any Throwable from the tracker is logged so the resume continues.
        try{
            UTTracker tracker = UTAnalytics.getInstance().getDefaultTracker();
            if (tracker != null) {
                tracker.pageAppearDonotSkip(this);
            }
        }catch (Throwable t){
            RVLogger.w(Log.getStackTraceString(t));
        }
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onResume(this.recordId, originUrl, null);
        if (activityHelper != null) {
            activityHelper.onResume();
        }
        if (containerHelper != null) {
            containerHelper.onResume();
        }
        if (TRiverUrlUtils.isShop(originUrl)) {
            Intent intent = new Intent("com.taobao.shop.TB_SHOP_AC_RESUME");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (activityHelper != null) {
            activityHelper.onUserLeaveHint();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (activityHelper != null) {
            activityHelper.onUserInteraction();
        }
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        notifyAppStartFailed(recordId, recordToken);
        // The start-failed message above is sent either way; everything below runs only when the
        // task actually moved.
        boolean back = super.moveTaskToBack(nonRoot);
        if (back) {
            ExtensionPoint.as(OnPreloadPoint.class).create().closeAppPointPreload(activityHelper==null?null:activityHelper.getApp());
            if (activityHelper != null) {
                ExtensionPoint.as(TriverLifecyclePoint.class).create().onMoveBackground(recordId, originUrl, null);
                // Tells the server the app went to the background; the exit animation is applied
                // only inside this helper branch.
                IpcClientUtils.sendMsgToServerByApp(activityHelper.getApp(), AppBizHandler.MSG_APP_BACKGROUND, null);

                overrideExitAnimation();
            }

            if (containerHelper != null) {
                // The activity stays alive after moveTaskToBack, so the container gets its
                // background hook here instead of a release.
                containerHelper.onEnterBackground();
            }

            RVProxy.get(RVMonitor.class).flowLog("APP_MOVE_BACKGROUND_SUCCESS", null, "AppExit", recordId, null, null);
            TraceLogger.eventLogWithApp("Triver/Launch/Container", "APP_MOVE_BACKGROUND_SUCCESS", TRiverUtils.getSessionId(getApp()),getApp(), null);

        }
        return back;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (containerHelper != null) {
            // Results are dropped unless onCreate got as far as building the container helper.
            containerHelper.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are broadcast locally under actionRequestPermissionsResult with requestCode,
        // permissions and grantResults, then passed to the helper.
        Intent intent = new Intent("actionRequestPermissionsResult");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("grantResults", grantResults);
        intent.putExtra("permissions", permissions);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (activityHelper != null) {
            activityHelper.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public long getRecordToken() {
        return recordToken;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Null until onCreate builds the helper, and stays null if onCreate returned early.
     */
    public App getApp() {
        if (activityHelper != null) {
            return activityHelper.getApp();
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only when the intercept switch is on and the key is back, interceptors are asked in
            // the set's iteration order, which HashSet leaves unspecified, and the first one
            // returning true consumes the event. This runs for both key-down and key-up events.
            // Exceptions are printed and the event falls through to normal dispatch.
            if(TROrangeController.enableActivityBackKeyIntercept() && KeyEvent.KEYCODE_BACK == event.getKeyCode()){
                for (KeyInterceptor interceptor:keyInterceptors){
                    if(interceptor.handleKeyEvent(event)){
                        return true;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return super.dispatchKeyEvent(event);
    }

    public void addKeyInterceptor(KeyInterceptor keyInterceptor){
        // Adding the same interceptor twice keeps a single entry, since the set ignores
        // duplicates.
        this.keyInterceptors.add(keyInterceptor);
    }

    public void removeKeyInterceptor(KeyInterceptor keyInterceptor){
        if(keyInterceptor!=null)
            keyInterceptors.remove(keyInterceptor);
    }

    /**
     * Callback for back-key events; returning true keeps the remaining interceptors and the
     * activity's own dispatch from handling the event.
     */
    public interface KeyInterceptor{
        boolean handleKeyEvent(KeyEvent event);
    }

}
