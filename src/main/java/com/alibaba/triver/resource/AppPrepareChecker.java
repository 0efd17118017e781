/*
 * Hooks into a stepwise app prepare flow (setup, app info update, offline package, start) as a
 * StepInterceptor. It records launch monitor points and timing, picks how app info is updated, and
 * tells the client process when the app may start. init builds the EntryInfo and puts one
 * LaunchMonitorData into the scene params, and the later hooks add points to that same object.
 * before and after commit a launch pointer for each stage and fill the shared AppPerformance,
 * which is placed in the scene params once UPDATE ends. The flow-limit request started in
 * after(UPDATE) is read back in before(START), and the strategy chosen in after(SETUP) decides in
 * after(START) whether a background app update runs.
 */
package com.alibaba.triver.resource;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.ipc.IpcServerUtils;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.request.footprint.AddFootprintClient;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPrepareChecker implements StepInterceptor {
    /**
     * Context handed to init; every later hook reads the app id, start params, scene params and
     * app model from it.
     */
    private PrepareContext prepareContext;
    /**
     * Set only in after(UPDATE) when the app model asks for a flow limit. While it is null,
     * before(START) skips both the limit check and the start message, because after(UPDATE) has
     * already sent that message.
     */
    private AppLimitChecker flowLimitChecker;
    /**
     * Chosen in after(SETUP) only when no forced sync update applies, and null otherwise.
     * after(START) compares it with ASYNC_LOAD to decide on the background app update.
     */
    private AppInfoStrategy infoStrategy;
    /**
     * Created in init and filled step by step. The same reference goes into the scene params after
     * UPDATE, so later writes such as prepareFinishTime and appxStrategyName land on that object.
     */
    private AppPerformance performance;

    /**
     * Also stored in the scene params under "appMainMonitorData"; each stage adds a named point to
     * it in call order.
     */
    private LaunchMonitorData launchMonitorData;

    /**
     * Runs before any step. It creates the timing record and monitor data, then builds the
     * EntryInfo from start params: _name becomes the title, _logo the icon, and chInfo, isShop, an
     * optional _frame_type and a parsed loadingParams go into extraInfo.
     */
    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        this.prepareContext = context;
        this.performance = new AppPerformance();
        launchMonitorData = new LaunchMonitorData();
        // "appStart" is the first point, added before any step hook can add its own.
        launchMonitorData.addPoint("appStart");
        if (prepareContext != null) {
            prepareContext.getSceneParams().putParcelable("appMainMonitorData", launchMonitorData);
        }
        Bundle startParams = this.prepareContext.getStartParams();
        String chInfo = startParams.getString("chInfo");
        String isShop = startParams.getString("isShop");
        EntryInfo entryInfo = new EntryInfo();
        entryInfo.title = startParams.getString("_name");
        entryInfo.iconUrl = startParams.getString("_logo");
        String FRAME_TYPE = startParams.getString("_frame_type");
        String loadingParams = startParams.getString("loadingParams");
        entryInfo.extraInfo = new JSONObject();
        entryInfo.extraInfo.put("chInfo", chInfo);
        // _frame_type is stored only when present, while chInfo and isShop are put even when they
        // are null.
        if (FRAME_TYPE != null) {
            entryInfo.extraInfo.put("_frame_type", FRAME_TYPE);
        }
        entryInfo.extraInfo.put("isShop", isShop);
        if (!TextUtils.isEmpty(loadingParams)) {
            // loadingParams must be JSON object text. Malformed text makes JSON.parseObject throw,
            // and that exception leaves init.
            JSONObject appConfigInfo = JSON.parseObject(loadingParams);
            entryInfo.extraInfo.put("appLoadingConfig", appConfigInfo);
        }
        prepareContext.setEntryInfo(entryInfo);
    }

    /**
     * Turns a failed step into a launch pointer with status 0.0, using the stage name that the
     * matching after branch would have reported on success. Step types other than UPDATE and
     * OFFLINE report nothing, and the method always returns false.
     */
    @Override
    public boolean onError(PrepareException e, PrepareController controller) {
        // Errors are reported only when the controller is a LaunchPrepareController with a current
        // step; any other controller is ignored.
        if (controller instanceof LaunchPrepareController) {
            PrepareStep step = ((LaunchPrepareController) controller).getCurrentStep();
            if (step != null) {
                // Read through a null-checked chain: a missing app model, info model or template
                // config leaves the later values null, and the pointer is built with those nulls.
                String version = null;
                String developerVersion = null;
                String templateId = null;
                String appId = null;
                Bundle startParams = null;
                if (prepareContext != null) {
                    startParams = prepareContext.getStartParams();
                    appId = prepareContext.getAppId();
                    if (prepareContext.getAppModel() != null) {
                        version = prepareContext.getAppModel().getAppVersion();
                        if (prepareContext.getAppModel().getAppInfoModel() != null) {
                            developerVersion = prepareContext.getAppModel().getAppInfoModel().getDeveloperVersion();
                            if (prepareContext.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                                templateId = prepareContext.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                            }
                        }
                    }
                }
                // An UPDATE failure is reported as stage appInfoFinish and also written to the
                // trace log as APP_INFO_FAIL. An OFFLINE failure is reported as
                // packageRequestFinish and gets no trace log entry.
                if (step.getType() == StepType.UPDATE) {
                    // A null exception passes a null code and message to TriverErrors.mapError,
                    // and the mapped pair is what the pointer and the log carry.
                    String code = e != null ? e.getCode() : null;
                    String message = e != null ? e.getMessage() : null;
                    TriverErrors.ErrorWrapper errorWrapper = TriverErrors.mapError(StepType.UPDATE.name(), code, message);
                    String errorCode = errorWrapper.errorCode;
                    String errorMsg = errorWrapper.errorMsg;
                    TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                            .setAppId(appId)
                            .setVersion(version)
                            .setDeveloperVersion(developerVersion)
                            .setTemplateId(templateId)
                            .setStage("appInfoFinish")
                            .setStatus(0.0)
                            .setStartParams(startParams)
                            .setErrorCode(errorCode)
                            .setErrorMsg(errorMsg)
                            .create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
                    TraceLogger.errorLogWithIds("Triver/Launch/AppInfo",
                            "APP_INFO_FAIL",
                            TRiverUtils.getSessionId(startParams),
                            appId, errorCode, errorMsg, null);
                } else if (step.getType() == StepType.OFFLINE) {
                    String code = e != null ? e.getCode() : null;
                    String message = e != null ? e.getMessage() : null;
                    TriverErrors.ErrorWrapper errorWrapper = TriverErrors.mapError(StepType.OFFLINE.name(), code, message);
                    String errorCode = errorWrapper.errorCode;
                    String errorMsg = errorWrapper.errorMsg;
                    TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                            .setAppId(appId)
                            .setVersion(version)
                            .setDeveloperVersion(developerVersion)
                            .setTemplateId(templateId)
                            .setStage("packageRequestFinish")
                            .setStatus(0.0)
                            .setStartParams(startParams)
                            .setErrorCode(errorCode)
                            .setErrorMsg(errorMsg)
                            .create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
                }
            }
        }
        return false;
    }

    /**
     * Marks the start of SETUP and OFFLINE and gates START on the flow limit. It returns true only
     * when START is blocked: a limited app with a non-null controller, which is first moved to
     * error. Every other case returns false.
     */
    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        if (step.getType() == StepType.SETUP) {
            // Wall-clock times, as the other launch stages take; the appInfoCost logged in
            // after(UPDATE) is a plain difference. For example, a start of 1000 and a finish of 1350 log 350 ms.
            performance.startTime = System.currentTimeMillis();
            // Paired with the "End appInfo" and "End prepare" stage logs written in after(UPDATE)
            // and after(START).
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "Start prepare");

            if (launchMonitorData != null) launchMonitorData.addPoint("appInfoStart");
            // Without a context, the app id falls back to an empty string and the start params to
            // null.
            String appId = prepareContext != null ? prepareContext.getAppId() : "";
            Bundle startParams = prepareContext != null ? prepareContext.getStartParams() : null;
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setStage("appInfoStart")
                    .setStartParams(startParams)
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
            // The session id is passed empty here, whereas the success and failure logs derive it
            // from the start params.
            TraceLogger.eventLogWithAppId("Triver/Launch/AppInfo",
                    "APP_INFO_START",
                    "",
                    appId, null);
        } else if (step.getType() == StepType.OFFLINE) {
            // Same null-checked chain as in onError. The app model may already be known here,
            // since OFFLINE follows the app info step.
            String version = null;
            String developerVersion = null;
            String templateId = null;
            String appId = null;
            Bundle startParams = null;
            if (prepareContext != null) {
                startParams = prepareContext.getStartParams();
                appId = prepareContext.getAppId();
                if (prepareContext.getAppModel() != null) {
                    version = prepareContext.getAppModel().getAppVersion();
                    if (prepareContext.getAppModel().getAppInfoModel() != null) {
                        developerVersion = prepareContext.getAppModel().getAppInfoModel().getDeveloperVersion();
                        if (prepareContext.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                            templateId = prepareContext.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                    }
                }
            }

            // Opens the package request span that after(OFFLINE) or onError(OFFLINE) closes with
            // packageRequestFinish.
            if (launchMonitorData != null) launchMonitorData.addPoint("packageRequestStart");

            TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setStartParams(startParams)
                    .setTemplateId(templateId)
                    .setStage("packageRequestStart")
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
        } else if (step.getType() == StepType.START) {
            // The checker exists only if after(UPDATE) started fetchAppLimit; getResultSync reads
            // that request's result here.
            if (flowLimitChecker != null) {
                JSONObject limitApp = flowLimitChecker.getResultSync();
                // With a limited result and a controller, the flow moves to error with an
                // exception built from the result, and no start message is sent. With a null
                // controller the code falls through and the start message is sent anyway.
                if (AppLimitChecker.isAppLimited(limitApp)) {
                    if (controller != null) {
                        controller.moveToError(AppLimitChecker.toPrepareException(limitApp));
                        return true;
                    }
                }
                String startAppDeepLink = null;
                if (prepareContext.getStartParams() != null) {
                    startAppDeepLink = prepareContext.getStartParams().getString("ori_url");
                }
                // Bundle.getLong returns 0 when "startToken" is absent, so the message then
                // carries token 0.
                sendStartMessage(startAppDeepLink, prepareContext.getSceneParams().getLong("startToken"));
            }

        }
        return false;
    }

    /**
     * Finishes each step; it always returns false. SETUP settles the update mode and the exit
     * flags, UPDATE records timing and sends or defers the start message, OFFLINE closes the
     * package span, and START records the final time and may start background updates.
     */
    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        // For this one fixed app id every step is skipped, so no timing, pointer or start message
        // comes from after.
        if ("68687029".equals(prepareContext.getAppId())) {
            return false;
        }
        if (step.getType() == StepType.SETUP) {

            // Forcing comes from chInfo "brandzone_public", or from the start param forceUpdate
            // being "true" unless TROrangeController.closeAppInfoForceUpdate() is true. When both
            // hold, info keeps the forceUpdate message because it is written second.
            boolean forceUpdate = false;
            Bundle startParams = prepareContext.getStartParams();

            String info = "";
            if (startParams != null) {
                String chInfo = startParams.getString("chInfo");
                if ("brandzone_public".equals(chInfo)) {
                    forceUpdate = true;
                    info = "chInfo is brandzone_public. SYNC_FORCE!";
                }
                if (!TROrangeController.closeAppInfoForceUpdate()) {
                    String forceFlag = startParams.getString("forceUpdate");
                    if ("true".equals(forceFlag)) {
                        forceUpdate = true;
                        info = "forceUpdate is true. SYNC_FORCE!";
                    }
                }
            }

            //强制请求
            if (forceUpdate) {
                // A forced update skips the AppInfoCoreManager lookup entirely; the strategy name
                // is recorded as SYNC_LOAD and infoStrategy stays null.
                prepareContext.updateMode = UpdateMode.SYNC_FORCE;
                RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", info, "AppInfo", prepareContext.getAppId(), null, null);
                performance.appInfoStrategyName = AppInfoStrategy.SYNC_LOAD.getName();
            } else if (prepareContext.updateMode != UpdateMode.SYNC_FORCE) {
                // Reached only when the mode is not already SYNC_FORCE. The chosen name is also
                // written into the start params as mainRequestStrategy, so it travels with them.
                infoStrategy = AppInfoCoreManager.getAppInfoStrategy(prepareContext.getAppId(), prepareContext.getAppInfoQuery().getVersion());
                if (infoStrategy != null) {
                    performance.appInfoStrategyName = infoStrategy.getName();
                    RVLogger.d("AriverTriver:appInfoCenter", "appInfoStrategy:" + infoStrategy.getName());
                    if (startParams != null) {
                        startParams.putString("mainRequestStrategy", infoStrategy.getName());
                    }
                }
                // SYNC_LOAD raises the mode to SYNC_FORCE. Any other strategy, including a null
                // result, logs that app info comes from cache and leaves the mode unchanged.
                if (infoStrategy == AppInfoStrategy.SYNC_LOAD) {
                    prepareContext.updateMode = UpdateMode.SYNC_FORCE;
                } else {
                    String msg = "get appInfo from cache. request appId:" + prepareContext.getAppId() + " version:" + prepareContext.getAppInfoQuery().getVersion();
                    RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", msg, "AppInfo", prepareContext.getAppId(), null, null);
                }
            } else {
                // The mode was already SYNC_FORCE before this step, so only the SYNC_LOAD name is
                // recorded and no strategy is looked up.
                performance.appInfoStrategyName = AppInfoStrategy.SYNC_LOAD.getName();
            }

            AppInfoQuery query = prepareContext.getAppInfoQuery();
            // Any scene other than ONLINE gets deleteFileWhenExit, and any scene other than both
            // ONLINE and TRIAL also gets forceCloseKeepAliveWhenExit. A TRIAL query therefore sets
            // only the first flag, and a null query sets neither.
            if (query != null && query.getScene() != AppInfoScene.ONLINE) {
                prepareContext.getSceneParams().putBoolean("deleteFileWhenExit", true);
                if (query.getScene() != AppInfoScene.TRIAL) {
                    prepareContext.getSceneParams().putBoolean("forceCloseKeepAliveWhenExit", true);
                }
            }
        } else if (step.getType() == StepType.UPDATE) {
            String startAppDeepLink = null;
            if (prepareContext.getStartParams() != null) {
                startAppDeepLink = prepareContext.getStartParams().getString("ori_url");
            }
            long startToken = prepareContext.getSceneParams().getLong("startToken");
            AppModel appModel = prepareContext.getAppModel();
            // When the app's extendInfos ask for needFlowLimit and the switch does not close it,
            // only the limit request starts here, and the start message waits for before(START).
            // Otherwise the message goes out now, as soon as app info is ready.
            if (!TROrangeController.closeAppLimit() && appModel != null && appModel.getExtendInfos() != null && appModel.getExtendInfos().getBooleanValue("needFlowLimit")) {
                flowLimitChecker = new AppLimitChecker();
                flowLimitChecker.fetchAppLimit(prepareContext.getAppId());
            } else {
                sendStartMessage(startAppDeepLink, startToken);
            }


            // Together with startTime from before(SETUP), this gives the appInfoCost logged below.
            performance.appInfoFinishTime = System.currentTimeMillis();
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "End appInfo");

            // The record is placed now, before after(START) sets prepareFinishTime on the same
            // object.
            prepareContext.getSceneParams().putParcelable("appInfoPerformance", performance);
            RVLogger.d("AriverTriver:appInfoCenter", "appInfoCost:" + (performance.appInfoFinishTime - performance.startTime));

            String appId = null;
            String version = null;
            String templateId = null;
            String developerVersion = null;
            Bundle startParams = null;
            if (prepareContext != null) {
                startParams = prepareContext.getStartParams();
                appId = prepareContext.getAppId();
                if (prepareContext.getAppModel() != null) {
                    version = prepareContext.getAppModel().getAppVersion();
                    if (prepareContext.getAppModel().getAppInfoModel() != null) {
                        developerVersion = prepareContext.getAppModel().getAppInfoModel().getDeveloperVersion();
                        // Same chain as the other branches, written with a conditional for the
                        // template config.
                        templateId = prepareContext.getAppModel().getAppInfoModel().getTemplateConfig() != null ? prepareContext.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId() : null;
                    }
                }
            }
            if (launchMonitorData != null) launchMonitorData.addPoint("appInfoFinish");
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStage("appInfoFinish")
                    .setStartParams(startParams)
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
            TraceLogger.eventLogWithAppId("Triver/Launch/AppInfo",
                    "APP_INFO_SUCCESS",
                    TRiverUtils.getSessionId(startParams),
                    appId, null);

            // A footprint is added only when the app's footPrintEnable flag is set and the
            // group_windmill_common config maps footprint_enable to "true". A missing or empty
            // config group skips it.
            AppModel appModel2 = prepareContext.getAppModel();
            if (appModel2 != null) {
                JSONObject extendInfos = appModel2.getExtendInfos();
                if (extendInfos != null && extendInfos.getBooleanValue("footPrintEnable")) {
                    Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
                    if (configs != null && !configs.isEmpty() && TextUtils.equals(configs.get("footprint_enable"), "true")) {
                        AddFootprintClient.addFootprint(prepareContext.getAppId(), prepareContext.getStartParams());
                    }
                }
            }
        } else if (step.getType() == StepType.OFFLINE) {
            // Mirrors before(OFFLINE), closing the span with stage packageRequestFinish and status
            // 1.0.
            String version = null;
            String developerVersion = null;
            String templateId = null;
            String appId = null;
            Bundle startParams = null;
            if (prepareContext != null) {
                startParams = prepareContext.getStartParams();
                appId = prepareContext.getAppId();
                if (prepareContext.getAppModel() != null) {
                    version = prepareContext.getAppModel().getAppVersion();
                    if (prepareContext.getAppModel().getAppInfoModel() != null) {
                        developerVersion = prepareContext.getAppModel().getAppInfoModel().getDeveloperVersion();
                        if (prepareContext.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                            templateId = prepareContext.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                    }
                }
            }

            if (launchMonitorData != null) launchMonitorData.addPoint("packageRequestFinish");

            TriverLaunchPointer launchPointer = TriverLaunchPointer.build()
                    .setAppId(appId)
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStartParams(startParams)
                    .setStage("packageRequestFinish")
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);
        } else if (step.getType() == StepType.START) {
            // Marks the end of the whole prepare run, completing the three times in
            // AppPerformance.
            performance.prepareFinishTime = System.currentTimeMillis();
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "End prepare");
            // Both background updates run only when closeAppInfoUpdateOptimization returns true.
            // The app update also needs ASYNC_LOAD from after(SETUP), while the ASYNC_LOAD flow
            // log is written regardless of the switch.
            boolean closeUpdateOptimization = TROrangeController.closeAppInfoUpdateOptimization();
            if (infoStrategy == AppInfoStrategy.ASYNC_LOAD) {
                String msg = "Async update appId:" + prepareContext.getAppId() + " version:" + prepareContext.getAppInfoQuery().getVersion();
                RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", msg, "AppInfo", prepareContext.getAppId(), null, null);
                if (closeUpdateOptimization) {
                    asyncUpdateApp();
                }
            }
            if (closeUpdateOptimization) {
                asyncUpdatePackage();
            }
        }
        return false;
    }

    /**
     * 发送start消息到客户端
     */
    private void sendStartMessage(String url, long startToken) {
        // Sends the app model, entry url, start token and start params with subtype 1 to the
        // client, as message 17 for this app id and token. The same token both addresses the IPC
        // call and travels inside the bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("customServerMsgSubtype", 1);
        bundle.putParcelable("appInfo", prepareContext.getAppModel());
        bundle.putString("url", url);
        bundle.putLong("startToken", startToken);
        bundle.putBundle("startParams", prepareContext.getStartParams());
        IpcServerUtils.sendMsgToClient(prepareContext.getAppId(), startToken, 17, bundle);
    }

    /**
     * Queues a forced app info update on the IDLE executor so the START step is not held up.
     * Exceptions while building or starting the request are logged and not rethrown, and the
     * callback only logs the outcome.
     */
    private void asyncUpdateApp() {
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // prepareContext is read inside run, so the values used are the ones present
                    // when the executor gets to the task, not when it was queued.
                    UpdateAppParam updateAppParam = new UpdateAppParam(prepareContext.getAppId(), null);
                    updateAppParam.setForce(true);
                    updateAppParam.setUpdateMode(prepareContext.updateMode);
                    updateAppParam.setQueryScene(prepareContext.getAppInfoQuery().getScene());
                    updateAppParam.setExtras(prepareContext.getStartParams());
                    Map<String, String> requestApps = new HashMap<>();
                    // Online queries request version "*"; any other scene requests the exact
                    // version of the current query.
                    if (prepareContext.getAppInfoQuery().isOnlineScene()) {
                        requestApps.put(prepareContext.getAppId(), "*");
                    } else {
                        requestApps.put(prepareContext.getAppId(), prepareContext.getAppInfoQuery().getVersion());
                    }
                    updateAppParam.setRequestApps(requestApps);

                    // A null updater means no request is made and nothing is logged.
                    IAppUpdater appUpdater = AppUpdaterFactory.createUpdater(prepareContext.getAppId(), prepareContext.getStartParams());
                    if (appUpdater != null) {
                        appUpdater.updateApp(updateAppParam, new UpdateAppCallback() {
                            @Override
                            public void onSuccess(List<AppModel> appModels) {
                                RVLogger.d("AriverTriver:AppInfoCenter", prepareContext.getAppId() + " async update success!");
                            }

                            @Override
                            public void onError(UpdateAppException exception) {
                                RVLogger.e("AriverTriver:AppInfoCenter", prepareContext.getAppId() + " async update error!");
                            }
                        });
                    }
                } catch (Exception exception) {
                    RVLogger.e("AriverTriver:AppInfoCenter", prepareContext.getAppId() + " async update error!", exception);
                }
            }
        });
    }

    /**
     * Asks AppInfoCoreManager for the strategy of a fixed package id at version "*" and records
     * its name as appxStrategyName. Unless the strategy is NONE, it then runs ensureAppInstalled
     * for that package on the IDLE executor. A null strategy is not NONE, so the install still
     * runs.
     */
    private void asyncUpdatePackage() {
        AppInfoStrategy packageStrategy = AppInfoCoreManager.getAppInfoStrategy("66666692", "*");
        if (packageStrategy != null) {
            performance.appxStrategyName = packageStrategy.getName();
            RVLogger.d("AriverTriver:appInfoCenter", "appxInfoStrategy:" + packageStrategy.getName());
        }
        if (packageStrategy != AppInfoStrategy.NONE) {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Failures arrive through the callback as success false, or as a thrown
                        // exception, and both are only logged.
                        ResourceUtils.ensureAppInstalled("66666692", "*", false, prepareContext.getStartParams(), new PackageInstallCallback() {
                            @Override
                            public void onResult(boolean success, String errorMsg) {
                                if (success) {
                                    RVLogger.d("AriverTriver:appInfoCenter", "appx async update success!");
                                } else {
                                    RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                                }
                            }
                        });
                    } catch (Exception e) {
                        RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!", e);
                    }
                }
            });
        }
    }

    /**
     * Left empty; the other hooks read the app model from prepareContext when they need it.
     */
    @Override
    public void onGetAppInfo(AppModel appModel) {

    }

    /**
     * Timing and strategy data for a launch. The times are currentTimeMillis milliseconds, and 0
     * means the stage was not reached.
     */
    public static class AppPerformance implements Parcelable {
        /**
         * Set in before(SETUP), appInfoFinishTime in after(UPDATE) and prepareFinishTime in
         * after(START).
         */
        public long startTime;
        public long appInfoFinishTime;
        public long prepareFinishTime;
        /**
         * appInfoStrategyName is set in after(SETUP) unless the strategy lookup returns null.
         * appxStrategyName is set only by asyncUpdatePackage, so it stays null unless that method
         * ran.
         */
        public String appInfoStrategyName;
        public String appxStrategyName;

        public AppPerformance() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
         * added to both in the same position.
         */
        protected AppPerformance(Parcel in) {
            startTime = in.readLong();
            appInfoFinishTime = in.readLong();
            prepareFinishTime = in.readLong();
            appInfoStrategyName = in.readString();
            appxStrategyName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTime);
            dest.writeLong(appInfoFinishTime);
            dest.writeLong(prepareFinishTime);
            dest.writeString(appInfoStrategyName);
            dest.writeString(appxStrategyName);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags apply.
            return 0;
        }

        /**
         * Required by Parcelable so a Bundle holding "appInfoPerformance" can rebuild the object
         * after it has been parceled.
         */
        public static final Creator<AppPerformance> CREATOR = new Creator<AppPerformance>() {
            @Override
            public AppPerformance createFromParcel(Parcel in) {
                return new AppPerformance(in);
            }

            @Override
            public AppPerformance[] newArray(int size) {
                return new AppPerformance[size];
            }
        };
    }
}
