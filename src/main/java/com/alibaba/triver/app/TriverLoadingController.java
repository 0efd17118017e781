/*
 * Drives the loading screen and error page of an app launch by handing the drawing to an
 * IAppLoadProxy, keyed by the given loading view. showLoading, update, showError and exit each
 * move to the UI executor when called off the main looper. They share a status field that moves
 * from WAITING to LOADING, ERROR or EXIT. showError also records launch monitoring data and picks
 * either an error layout or a delayed downgrade URL; like exit, it may broadcast the target app's
 * status when the start params ask for it. DowngradeExtension opens that URL from the top
 * activity.
 */
package com.alibaba.triver.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.R;
import com.alibaba.triver.engine.EmbedWebViewUtils;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IAppLoadProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The default loading page controller.
 */
public class TriverLoadingController implements SplashView {
    /**
     * When true, showLoading and update do nothing and backPressed returns false; showError and
     * exit still run in full.
     */
    private boolean skipLoading = false;
    /**
     * Set from the needTargetAppStatus start param; it makes showError broadcast an error status
     * and exit broadcast a success status.
     */
    private boolean notifyTargetAppStatus = false;
    private IAppLoadProxy appLoadProxy;
    private Context context;
    private App app;
    /**
     * Last state set by this controller; getStatus reports LOADING instead whenever the proxy says
     * the view is showing.
     */
    private Status status = Status.WAITING;
    private int loadingType;
    private View loadingView;

    public TriverLoadingController(Context context, App app, boolean skipLoading) {
        // The field has no initializer, so the proxy is fetched on every construction.
        if (appLoadProxy == null) {
            appLoadProxy = RVProxy.get(IAppLoadProxy.class);
        }
        this.context = context;
        this.app = app;
        this.skipLoading = skipLoading;
        // app must be non-null here, since getStartParams is called on it before any check.
        if (app.getStartParams() != null) {
            notifyTargetAppStatus = app.getStartParams().getBoolean("needTargetAppStatus", false);
        }
    }

    public void setLoadingType(int type) {
        this.loadingType = type;
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
    }

    @Override
    public void showLoading(EntryInfo entryInfo) {
        if (skipLoading) {
            return;
        }
        // If the proxy already shows loading for this view, only the entry info is refreshed
        // through update.
        if (!appLoadProxy.isShowLoading(loadingView)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                appLoadProxy.showAppLoading(loadingView, new AppNavigator(app), buildEntryInfo(
                    entryInfo
                ));
            } else {
                // Off the main looper the show call is posted, so status becomes LOADING and the
                // trace is logged before the view is actually shown.
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        appLoadProxy.showAppLoading(loadingView, new AppNavigator(app), buildEntryInfo(
                            entryInfo
                        ));
                    }
                });
            }
            status = Status.LOADING;
            TraceLogger.eventLogWithApp("Triver/Launch/Container", "APP_LOADING_SHOW_SUCCESS", TRiverUtils.getSessionId(app), app, null);
        } else {
            update(entryInfo);
        }
    }

    @Override
    public void update(EntryInfo entryInfo) {
        if (skipLoading) {
            return;
        }
        // The entry info is built once on the calling thread, and the posted runnable uses that
        // same final snapshot.
        final com.alibaba.triver.kit.api.model.EntryInfo _entryInfo = buildEntryInfo(entryInfo);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            appLoadProxy.updateAppInfo(loadingView, _entryInfo);
        } else {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    appLoadProxy.updateAppInfo(loadingView, _entryInfo);
                }
            });
        }
    }

    /**
     * show error page
     */
    @Override
    public void showError(String prepareExceptionStage, String errorMsg, Map<String, String> params) {
        // The raw stage and message are mapped through TriverErrors, with the params' own
        // prepareExceptionStage as the first argument, or an empty string when params is null. The
        // mapped code and message replace the arguments for the rest of the method.
        TriverErrors.ErrorWrapper errorWrapper = TriverErrors.mapError(params != null ? params.get("prepareExceptionStage") : "", prepareExceptionStage, errorMsg);
        prepareExceptionStage = errorWrapper.errorCode;
        errorMsg = errorWrapper.errorMsg;
        boolean needShowErrMsg = errorWrapper.needShowErrorMsg;
        Map<String, Object> errparams = new HashMap<>();
        errparams.put("errorCode", prepareExceptionStage);
        errparams.put("errorMsg", errorMsg);
        // A second error while already in ERROR is only logged, so the error page is shown at most
        // once per controller.
        if (status == Status.ERROR) {
            if (app != null) {
                RVProxy.get(RVMonitor.class).errorLog("APP_LOADING_SHOW_ERROR_AGAIN", null,
                        "AppLoading", app.getAppId(), null, errparams);
            }
            return;
        }
        if (null != app) {
            // Monitoring gets the normalized code and message, so variable tails such as elapsed
            // times do not split the records.
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(app).setStage("errorPage").setErrorCode(normalizeErrorCode(prepareExceptionStage)).setStartParams(app.getStartParams()).setErrorMsg(normalizeErrorMessage(errorMsg)).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            TraceLogger.errorLogWithApp("Triver/Launch/Container", "APP_LOADING_SHOW_ERROR", TRiverUtils.getSessionId(app), app, prepareExceptionStage, errorMsg, null);
        }
        if (app != null) {
            LaunchMonitorData launchMonitor = app.getData(LaunchMonitorData.class);
            if (launchMonitor != null) {
                launchMonitor.setErrorCode(normalizeErrorCode(prepareExceptionStage));
                launchMonitor.setErrorMessage(normalizeErrorMessage(errorMsg));
            } else {
                launchMonitor = new LaunchMonitorData();
                launchMonitor.setErrorCode(normalizeErrorCode(prepareExceptionStage));
                launchMonitor.setErrorMessage(normalizeErrorMessage(errorMsg));
            }
            LaunchMonitorUtils.commitMonitorInSub(app);
        }
        // When the mapping says the message should not be shown, the localized wait title is used
        // instead. Either way it is cut to 16 characters; a 20-character message keeps its first
        // 16.
        String showMsg = errorMsg;
        if (!needShowErrMsg) {
            showMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
        }
        if (showMsg != null) {
            if (showMsg.length() > 16) {
                showMsg = showMsg.substring(0, 16);
            }
        }
        final ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = prepareExceptionStage;
        errorInfo.errorMsg = showMsg;
        //店铺小程序直接走降级逻辑
        if (TRiverUrlUtils.isShop(app)) {
            // This return comes before status is set to ERROR, so a later showError for a shop app
            // is not treated as a repeat.
            EmbedWebViewUtils.downgradeToWebView(app, null);
            return;
        }
        if (params != null) {
            errorInfo.subTitle = params.get("errorSubInfo");
            errorInfo.buttonText = params.get("buttonText");
            errorInfo.buttonUrl = params.get("buttonUrl");
            errorInfo.errorLogo = params.get("errorLogo");
            errorInfo.errorTitle = params.get("errorInfo");
            errorInfo.guideTip = params.get("guideTip");
            errorInfo.guideTipUrl = params.get("guideTipUrl");
            errorInfo.buttonType = params.get("buttonType");
            //错误降级如果为降级URL
            final String downgradeUrl = params.get("downgradeUrl");
            // A non-empty downgradeUrl skips the error page. After 300 ms the DowngradePoint
            // extension for the app's node opens the URL, and 500 ms after that the app exits;
            // status is not set to ERROR on this path.
            if (!TextUtils.isEmpty(downgradeUrl)) {
                final Handler handler = new Handler(Looper.getMainLooper());
                //延迟降级，随后退出小程序
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExtensionPoint.as(DowngradePoint.class).node(app).create().downgradeTo(downgradeUrl);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != app) {
                                    app.exit();
                                }
                            }
                        }, 500);
                    }
                }, 300);
                return;
            }
        }
        //需要升级客户端时的展示处理
        if (TriverErrors.isUpdateErrorCode(prepareExceptionStage)) {
            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            String updateUrl = "https://promo.example/act/snipcode.html";
            if (null != configMap && !TextUtils.isEmpty(configMap.get("updateUrl"))) {
                updateUrl = configMap.get("updateUrl");
            }
            errorInfo.buttonText = InternationalUtil.getString(context, R.string.triver_update_tip);
            errorInfo.buttonUrl = updateUrl;
            if (TextUtils.isEmpty(errorInfo.errorTitle)) {
                errorInfo.errorTitle = InternationalUtil.getString(context, R.string.triver_version_too_lower);
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_must_update_info);
            }
        }
        // Any title still empty falls back to the shortened message.
        if (TextUtils.isEmpty(errorInfo.errorTitle)) {
            errorInfo.errorTitle = errorInfo.errorMsg;
        }
        // Codes accepted by mtopErrorCheck get a refresh button and every other code gets a back
        // button; in both cases a subtitle from params is kept.
        if (CommonUtils.mtopErrorCheck(errorInfo.errorCode)) {
            errorInfo.buttonAction = ErrorInfo.buttonActionType.refresh;
            if (TextUtils.isEmpty(errorInfo.subTitle)) {
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip);
            }
        } else {
            errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
            if (TextUtils.isEmpty(errorInfo.subTitle)) {
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip2);
            }
        }
        //在主线程上同步执行，否则切到UI线程
        ExecutorType et = Looper.getMainLooper() == Looper.myLooper() ? ExecutorType.SYNC : ExecutorType.UI;
        RVProxy.get(RVExecutorService.class).getExecutor(et)
            .execute(new Runnable() {
                @Override
                public void run() {
                    // The loading view is hidden before the error is shown on the same view.
                    if (appLoadProxy.isShowLoading(loadingView)) {
                        appLoadProxy.hideAppLoading(loadingView);
                    }
                    appLoadProxy.onAppLoadError(loadingView, new AppNavigator(app), errorInfo);
                }
            });
        // status is set on the calling thread, possibly before the posted UI work has run.
        status = Status.ERROR;
        // app is dereferenced here without a null check, so the broadcast needs a non-null app.
        if (notifyTargetAppStatus) {
            Intent intent = new Intent("com.action.NOTIFY_TARGET_APP_STATUS");
            intent.putExtra("appId", app.getAppId());
            intent.putExtra("targetAppStatus", "error");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Collapses messages with known variable tails into fixed strings, e.g. "ERROR_TIMEOUT with
     * elapsed 3200" becomes "ERROR_TIMEOUT with elapsed". Null and all other values pass through
     * unchanged.
     */
    private String normalizeErrorMessage(String errorMessage) {
        if (errorMessage == null) {
            return null;
        }
        if (errorMessage.startsWith("ERROR_TIMEOUT with elapsed")) {
            return "ERROR_TIMEOUT with elapsed";
        }
        if (errorMessage.startsWith("syntax error,")) {
            return "syntax error json";
        }
        if (errorMessage.startsWith("readIntoPackageException:")) {
            return "readIntoPackageException";
        }
        return errorMessage;
    }

    /**
     * Applies the same three prefix rules as normalizeErrorMessage, this time to the error code.
     */
    private String normalizeErrorCode(String errorCode) {
        if (errorCode == null) {
            return null;
        }
        if (errorCode.startsWith("ERROR_TIMEOUT with elapsed")) {
            return "ERROR_TIMEOUT with elapsed";
        }
        if (errorCode.startsWith("syntax error,")) {
            return "syntax error json";
        }
        if (errorCode.startsWith("readIntoPackageException:")) {
            return "readIntoPackageException";
        }
        return errorCode;
    }

    @Override
    public void exit(final ExitListener exitListener) {
        // Hiding, the EXIT status and the logs happen only while the loading view is showing; the
        // listener and the broadcast run either way.
        if (appLoadProxy.isShowLoading(loadingView)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                appLoadProxy.hideAppLoading(loadingView);
            } else {
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        appLoadProxy.hideAppLoading(loadingView);
                    }
                });
            }
            status = Status.EXIT;
            if (app != null) {
                RVProxy.get(RVMonitor.class).flowLog("APP_LOADING_EXIT_SUCCESS",
                        null, "AppLoading",
                        app.getAppId(), null, null);
                TraceLogger.eventLogWithApp("Triver/Launch/Container","APP_LOADING_EXIT_SUCCESS",
                        TRiverUtils.getSessionId(app),
                        app, null);
            }
        }
        if (exitListener != null) {
            // The listener is called right away, possibly before a posted hide has run on the UI
            // executor.
            exitListener.onExit();
        }
        if (notifyTargetAppStatus) {
            Intent intent = new Intent("com.action.NOTIFY_TARGET_APP_STATUS");
            intent.putExtra("appId", app.getAppId());
            intent.putExtra("targetAppStatus", "success");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public Status getStatus() {
        // A showing loading view wins over the stored status; with a null proxy or view the stored
        // value is returned.
        if (appLoadProxy != null && loadingView != null && appLoadProxy.isShowLoading(loadingView)) {
            return Status.LOADING;
        }
        return status;
    }

    @Override
    public boolean backPressed() {
        // Returns true when the press is consumed. During loading the press is always consumed,
        // but the app exits only when closePreventBackPressInLoading is on. On the error page the
        // app exits and the press is consumed; otherwise false leaves the press to the caller.
        if (skipLoading) {
            return false;
        }
        if (appLoadProxy.isShowLoading(loadingView) && app != null) {
            if (CommonUtils.closePreventBackPressInLoading()) {
                app.exit();
            }
            return true;
        } else if (appLoadProxy.isShowError(loadingView)) {
            //错误页面点击返回键
            if (null != this.app) {
                this.app.exit();
                return true;
            }
        }
        return false;
    }

    /**
     * Remote extension point that showError uses to open a downgrade URL for the app's node.
     */
    @Remote
    public interface DowngradePoint extends Extension {
        public boolean downgradeTo(String url);
    }

    public static class DowngradeExtension implements DowngradePoint {
        @Override
        public boolean downgradeTo(final String url) {
           // Opens the URL through IRouterProxy with a left slide animation, using the top
           // activity while it is still alive and the application context otherwise. It returns
           // false on every path, including after opening.
           RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
           if (environmentService == null) {
               return false;
           }
           WeakReference<Activity> topActivity = environmentService.getTopActivity();
           Context context = null;
           if (null != topActivity && null != topActivity.get()) {
               context = topActivity.get();
           } else {
               context = environmentService.getApplicationContext();
           }
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context,
                    R.anim.ariver_fragment_translate_in_left, R.anim.ariver_fragment_translate_out_left);
            RVProxy.get(IRouterProxy.class).openURL(context,
                null, url, null, options.toBundle());
            return false;
        }

        @Override
        public void onInitialized() {

        }

        @Override
        public void onFinalized() {

        }
    }

    /**
     * Maps the engine's EntryInfo to the kit model: title, icon and slogan win when non-empty,
     * else the AppNavigator values are used. A null entryInfo uses only AppNavigator values plus
     * loadingType.
     */
    private com.alibaba.triver.kit.api.model.EntryInfo buildEntryInfo(EntryInfo entryInfo) {
        final com.alibaba.triver.kit.api.model.EntryInfo _entryInfo = new com.alibaba.triver.kit.api.model.EntryInfo();
        AppNavigator appInfo = new AppNavigator(app);
        _entryInfo.appName = entryInfo != null && !TextUtils.isEmpty(entryInfo.title)
            ? entryInfo.title : appInfo.getAppName();
        _entryInfo.appLogo = entryInfo != null && !TextUtils.isEmpty(entryInfo.iconUrl)
            ? entryInfo.iconUrl : appInfo.getAppLogo();
        _entryInfo.desc = entryInfo != null && !TextUtils.isEmpty(entryInfo.slogan)
            ? entryInfo.slogan : appInfo.getAppDesc();
        _entryInfo.frameType =  appInfo.getAppFrameType();
        _entryInfo.appType = appInfo.getAppType();
        _entryInfo.loadingType = loadingType;
        if (entryInfo != null) {
            _entryInfo.extraInfo = entryInfo.extraInfo;
        }
        // Only when the extendInfo key is present: subBizType is always taken from it, while
        // bizType and frameTempType only fill an appType or frameType that is still empty.
        if (entryInfo != null && entryInfo.extraInfo != null && entryInfo.extraInfo.containsKey("extendInfo")) {
            _entryInfo.subBizType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("subBizType");
            if (TextUtils.isEmpty(_entryInfo.appType)) {
                _entryInfo.appType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("bizType");
            }
            if (TextUtils.isEmpty(_entryInfo.frameType)) {
                _entryInfo.frameType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("frameTempType");
            }
        }
        return _entryInfo;
    }

}
