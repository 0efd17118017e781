/*
 * Listens to the container's app and page lifecycle callbacks, logging each one and keeping static
 * weak references to the most recently entered or shown page and to the last started app. While it
 * is registered with the count dispatcher, onEvent adds request counts, errors and durations into
 * a per-page PageMetrics held in pageMetrics. onInitialized adds this listener for ids 1, 2 and 3,
 * and onFinalized removes it. onPagePause and onPageExit report those totals to the monitor proxy,
 * and onPageExit then drops the page's entry. onAppPause ends the UT "miniApp" scene and keeps the
 * parameters it returns, so onAppResume can begin the scene again with them; onAppDestroy ends the
 * scene and clears them.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppRestartResult;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppExitPoint;
import com.alibaba.ariver.app.api.point.app.AppLoadPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.app.PushWindowPoint;
import com.alibaba.ariver.app.api.point.engine.EngineInitFailedPoint;
import com.alibaba.ariver.app.api.point.page.BackPressedPoint;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;
import com.alibaba.ariver.app.api.point.page.PageDestroyPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.PageUtils;
import com.ut.mini.UTAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppLifecycleExtension implements AppDestroyPoint, AppExitPoint, AppLoadPoint, AppPausePoint,
    AppRestartPoint, AppResumePoint, AppStartPoint, PushWindowPoint, EngineInitFailedPoint, BackPressedPoint, PageBackPoint,
    PageDestroyPoint, PageEnterPoint, PageExitPoint, PageHidePoint, PageInitPoint, PagePausePoint, PageResumePoint,
        PageShowPoint, RVCountDispatcher.b {
    /**
     * Weak, so holding the current page does not keep a finished page reachable. volatile, so
     * callbacks on other threads see the latest reference. getCurrentPage returns null before any
     * page is registered or once the page has been collected.
     */
    private static volatile WeakReference<Page> currentPage;
    private static volatile WeakReference<App> currentApp;
    private final String LOG_TAG = "appLifecycle";
    /**
     * Keyed by page. registerPage creates an entry when a page is entered or shown, and only a
     * fully successful onPageExit report removes it. For a page with no entry, the metric lookups
     * throw a NullPointerException, which every caller catches.
     */
    private ConcurrentHashMap<Page, PageMetrics> pageMetrics = new ConcurrentHashMap<>();

    public static Page getCurrentPage() {
        if (null != currentPage) {
            return currentPage.get();
        }
        return null;
    }

    /**
     * Set only from onAppStart; nothing in this class clears it.
     */
    public static App getCurrentApp() {
        if (null != currentApp) {
            return currentApp.get();
        }
        return null;
    }

    /**
     * Running totals for one page, filled in by onEvent and read when the page pauses or exits.
     */
    private class PageMetrics {
        public int networkRequests;
        public int networkErrors;
        public long networkDuration;

        public int mtopRequests;
        public int mtopErrors;
        public long mtopDuration;

        public int resourceRequests;
        public int resourceErrors;
    }

    @Override
    public void onEvent(RVCountDispatcher.a event) {
        // Counts go to whichever page is current when the event arrives, not necessarily the page
        // that issued the request.
        Page page = AppLifecycleExtension.getCurrentPage();
        try {
            // The value from event.a() picks the branch and the cast. 1 updates the network
            // counters, 2 the mtop counters and 3 the resource counters, matching the three ids
            // registered in onInitialized.
            if (event.a() == 1) {
                if (page != null) {
                    RVCountDispatcher.d networkRequestEvent = (RVCountDispatcher.d)event;
                    // Within a branch, h (g for resource events) picks the counter: 1 adds a
                    // request, 2 adds an error, 3 adds i to the duration, and other values are
                    // ignored. For example, events with h = 3 and i = 120, 80 and 50 leave
                    // networkDuration at 250.
                    switch (networkRequestEvent.h) {
                        case 1:
                            pageMetrics.get(page).networkRequests++;
                            break;
                        case 2:
                            pageMetrics.get(page).networkErrors++;
                            break;
                        case 3:
                            pageMetrics.get(page).networkDuration += networkRequestEvent.i;
                            break;
                        default:
                            break;
                    }
                }
            } else if (event.a() == 2) {
                RVCountDispatcher.c_2 mtopRequestEvent = (RVCountDispatcher.c_2)event;
                switch (mtopRequestEvent.h) {
                    case 1:
                        pageMetrics.get(page).mtopRequests++;
                        break;
                    case 2:
                        pageMetrics.get(page).mtopErrors++;
                        break;
                    case 3:
                        pageMetrics.get(page).mtopDuration += mtopRequestEvent.i;
                        break;
                    default:
                        break;
                }
            } else if (event.a() == 3) {
                RVCountDispatcher.e resourceRequestEvent = (RVCountDispatcher.e)event;
                // Resource events have no duration case, so only the request and error counters
                // change.
                switch (resourceRequestEvent.g) {
                    case 1:
                        pageMetrics.get(page).resourceRequests++;
                        break;
                    case 2:
                        pageMetrics.get(page).resourceErrors++;
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // counting is best-effort; pages without metrics are ignored
        }
    }

    @Override
    public Action onEngineInitFailed() {
        // Always answers SHOW_ERROR, whatever the cause of the failure.
        return Action.SHOW_ERROR;
    }

    @Override
    public void onPageEnter(Page page) {
        // Runs before the reporting below so the page is current and has its metrics entry even if
        // that reporting throws.
        registerPage(page);
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageEnter appId:" + page.getApp().getAppId() + " ,url:"
            + page.getOriginalURI());
        try {
            // Commits a "pageStart" launch stage with status 1 for this page, then stores a new
            // LaunchMonitorData holding the same point on the page.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                .setPage(page)
                .setStage("pageStart")
                .setStartParams(page.getApp().getStartParams())
                .setStatus(1D)
                .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            LaunchMonitorData data = new LaunchMonitorData();
            data.addPoint("pageStart");
            page.setData(LaunchMonitorData.class, data);

            // A failure in the spm or seller steps is only logged, so entering the page still
            // completes.
            propagateSpm(page);
            applySellerInfo(page);
        } catch (Exception e) {
            RVLogger.e("appLifecycle", e);
        }
    }

    private void registerPage(Page page) {
        // Always replaces the current page, even with null. A metrics entry is added only for a
        // non-null page that has none, so a page shown again keeps its earlier counters.
        currentPage = new WeakReference<Page>(page);
        if (page != null && pageMetrics.get(page) == null) {
            pageMetrics.put(page, new PageMetrics());
        }
    }

    private void registerApp(App app) {
        currentApp = new WeakReference<App>(app);
    }

    @Override
    public void onPageExit(final Page page) {
        if (null == page) {
            return;
        }
        // Commits the page monitor unconditionally, whereas onPagePause commits only when
        // canReportPageOnPause allows it.
        LaunchMonitorUtils.commitPageMonitor(page);
        ITriverMonitorProxy monitorInterface = RVProxy.get(ITriverMonitorProxy.class);
        try {
            // The sums are requests plus errors: 5 requests and 2 errors give networkSum 7 and
            // networkErrSum 2. resourceSum is the request count alone.
            monitorInterface.addData2Performance(page.getApp(), "networkSum", "" + (pageMetrics.get(page).networkRequests + pageMetrics.get(page).networkErrors));
            monitorInterface.addData2Performance(page.getApp(), "networkErrSum", "" + pageMetrics.get(page).networkErrors);
            monitorInterface.addData2Performance(page.getApp(), "networkDurationSum", "" + pageMetrics.get(page).networkDuration);
            monitorInterface.addData2Performance(page.getApp(), "mtopSum", "" + (pageMetrics.get(page).mtopRequests + pageMetrics.get(page).mtopErrors));
            monitorInterface.addData2Performance(page.getApp(), "mtopErrSum", "" + pageMetrics.get(page).mtopErrors);
            monitorInterface.addData2Performance(page.getApp(), "mtopDurationSum", "" + pageMetrics.get(page).mtopDuration);
            monitorInterface.addData2Performance(page.getApp(), "resourceSum", "" + pageMetrics.get(page).resourceRequests);
            monitorInterface.addData2Performance(page.getApp(), "resourceErrSum", "" + pageMetrics.get(page).resourceErrors);
            if (page.getApp() != null) {
                // Each preload that succeeded for the app's start token is recorded as a
                // performance key with the value "true".
                List<String> succeedPreloadName = PreloadScheduler.getInstance().getSucceedPreloadName(page.getApp().getStartToken());
                if (succeedPreloadName != null) {
                    for (String key : succeedPreloadName) {
                        monitorInterface.addData2Performance(page.getApp(), key, "true");
                    }
                }
            }
            // Removed last, so if any report above throws, the entry stays in the map.
            pageMetrics.remove(page);
        } catch (Throwable ex) {
            RVLogger.e("AriverTriver", "addData2Performance error!" + ex.getMessage());
        }
        // Title bar teardown is posted to the UI executor and runs after this method has returned.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                // The page context may be gone by the time this runs. Only a TriverTitleBar is
                // hidden and then destroyed.
                if (page.getPageContext() != null) {
                    TitleBar mTitleBar = page.getPageContext().getTitleBar();
                    if (mTitleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar)mTitleBar).getTitleBar().onHide();
                        ((TriverTitleBar)mTitleBar).getTitleBar().onDestroy();
                    }
                }
            }
        });
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageExit appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onInitialized() {
        // These three ids are the values onEvent branches on; onFinalized removes the same three.
        RVProxy.get(RVCountDispatcher.class).addListener(1, this);
        RVProxy.get(RVCountDispatcher.class).addListener(2, this);
        RVProxy.get(RVCountDispatcher.class).addListener(3, this);
    }

    @Override
    public void onFinalized() {
        RVProxy.get(RVCountDispatcher.class).removeListener(1, this);
        RVProxy.get(RVCountDispatcher.class).removeListener(2, this);
        RVProxy.get(RVCountDispatcher.class).removeListener(3, this);
    }

    @Override
    public void onPageHide(Page page) {
        if (null == page) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageHide appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onPagePause(Page page) {
        if (null == page) {
            return;
        }
        // Commits the page monitor here only when canReportPageOnPause allows; onPageExit commits
        // it in every case.
        if (LaunchMonitorUtils.canReportPageOnPause(page)) {
            LaunchMonitorUtils.commitPageMonitor(page);
        }
        try {
            // Reports the same totals as onPageExit but keeps the entry. A page that is paused and
            // later exited is reported again, with any counts added in between.
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkSum", "" + (pageMetrics.get(page).networkRequests + pageMetrics.get(page).networkErrors));
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkErrSum", "" + pageMetrics.get(page).networkErrors);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkDurationSum", "" + pageMetrics.get(page).networkDuration);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopSum", "" + (pageMetrics.get(page).mtopRequests + pageMetrics.get(page).mtopErrors));
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopErrSum", "" + pageMetrics.get(page).mtopErrors);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopDurationSum", "" + pageMetrics.get(page).mtopDuration);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "resourceSum", "" + pageMetrics.get(page).resourceRequests);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "resourceErrSum", "" + pageMetrics.get(page).resourceErrors);
            // Also reports the app's template id and, from its extend infos, bizType and
            // subBizType. If bizType is absent, getInteger gives null, toString throws into the
            // catch below, and subBizType is skipped.
            AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(page.getApp().getAppId()));
            if (appModel != null) {
                if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(),
                        "templateId", "" + appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                if (appModel.getExtendInfos() != null) {
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(),
                        "bizType", appModel.getExtendInfos().getInteger("bizType").toString());
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(),
                        "subBizType", appModel.getExtendInfos().getInteger("subBizType").toString());
                }
            }
        } catch (Throwable ex) {
            RVLogger.e("AriverTriver", "addData2Performance error!" + ex.getMessage());
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPagePause appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onPageResume(Page page) {
        if (null == page) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageResume appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onPageShow(Page page, JSONObject appData) {
        if (null == page) {
            return;
        }
        // Showing a page makes it current again, so returning to an earlier page sends later
        // onEvent counts to it.
        registerPage(page);
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageShow appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onPageInit(String pageURI, Bundle startParams, Bundle extras) {
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageInit appId:XXX ,url:" + pageURI);
        // The init callback has no Page. After 2000 ms on the main thread, the preload point is
        // opened for whichever page is current at that moment, which may be a different page or
        // null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ExtensionPoint.as(OnPreloadPoint.class).create().openPagePointPreload(AppLifecycleExtension.getCurrentPage());
            }
        }, 2000l);
    }

    @Override
    public void onPageDestroy(Page page) {
        if (null == page) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onPageInit appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public Boolean handleBackPressed(Page page) {
        if (null == page) {
            return null;
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "handleBackPressed appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
        // Returns null in every case; the page is only logged.
        return null;
    }

    @Override
    public void onBackPerformed(Page page) {
        if (null == page) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onBackPerformed appId:" + page.getApp().getAppId() + " ,url:"
            + page.getPageURI());
    }

    @Override
    public void onAppStart(App app) {
        try {
            // Registers the app as current before logging.
            registerApp(app);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppStart appId:" + app.getAppId() + " ,url:"
            + PageUtils.getRecentUrl(app));
        try {
            // A scene begins here only when no parameters were saved by an earlier onAppPause, as
            // on a first start or after onAppDestroy cleared them. It carries spm-url set to
            // spm_ori as a page property.
            if (null == sceneParams) {
                Map<String, String> pageProperties = new HashMap<String, String>();
                pageProperties.put("spm-url", "spm_ori");
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", null, pageProperties);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public AppRestartResult onAppRestart(App app, Bundle startParams, Bundle extras) {
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppRestart appId:" + app.getAppId() + " ,url:"
            + PageUtils.getRecentUrl(app));
        // Supplies no restart result; the restart is only logged.
        return null;
    }

    @Override
    public void onAppResume(App app) {
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppResume appId:" + app.getAppId() + " ,url:"
            + PageUtils.getRecentUrl(app));
        try {
            // Resumes the scene with the parameters onAppPause saved. If endScene returned none or
            // an empty map, the pendingScene flag set by the pause begins a bare scene once, then
            // the flag is cleared.
            if (null != sceneParams && sceneParams.size() > 0) {
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", sceneParams, null);
            } else if (pendingScene) {
                pendingScene = false;
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void loadApp(final String appId, final Bundle startParams, final Bundle extras, final LoadResultCallback loadResultCallback) {
        // Only logs the id; the callback is never invoked here.
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "loadApp appId:" + appId + " ,url:");
    }

    /**
     * Parameters returned by endScene in onAppPause. onAppStart and onAppResume read them, and
     * onAppDestroy clears them.
     */
    private Map<String, String> sceneParams = null;
    /**
     * Set on every pause; cleared only when onAppResume begins a scene without saved parameters.
     */
    private boolean pendingScene = false;
    @Override
    public void onAppPause(App app) {
        if (app != null) {
            RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppPause appId:" + app.getAppId() + " ,url:"
                + PageUtils.getRecentUrl(app));
        }
        try {
            // Set before endScene, so if ending the scene throws, the next resume can still begin
            // one through the flag path when no parameters are saved.
            pendingScene = true;
            sceneParams = UTAnalytics.getInstance().getUTSceneTracker().endScene("miniApp");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onAppExit(App app) {
        try {
            // Logs only for a non-null app with a non-empty id; any failure while logging is
            // caught.
            if (app != null && !TextUtils.isEmpty(app.getAppId())) {
                RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppStart appId:" + app.getAppId() + " ,url:"
                    + PageUtils.getRecentUrl(app));
            }
        } catch (Throwable t) {
            RVLogger.e(LOG_TAG, t);
        }
    }

    @Override
    public void onAppDestroy(App app) {
        RVLogger.d(RVLogger.makeLogTag(LOG_TAG), "onAppDestroy appId:" + app.getAppId() + " ,url:"
            + PageUtils.getRecentUrl(app));
        try {
            UTAnalytics.getInstance().getUTSceneTracker().endScene("miniApp");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Cleared so the next onAppStart begins a fresh scene instead of reusing old parameters.
        sceneParams = null;
        // A "userCancel" launch stage is committed only when the scene params do not mark
        // workerAppxLoaded true and the splash view, if present, is not in ERROR status. For
        // example, workerAppxLoaded false with a splash status other than ERROR commits it.
        if ((app == null || app.getSceneParams() == null || !app.getSceneParams().getBoolean("workerAppxLoaded")) &&
                (app.getAppContext() == null || app.getAppContext().getSplashView() == null ||
                        app.getAppContext().getSplashView().getStatus() != SplashView.Status.ERROR)) {
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setApp(app)
                    .setStage("userCancel")
                    .setStartParams(app.getStartParams())
                    .setStatus(1D)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        }
    }

    @Override
    public boolean handlePushWindow(Page page, String appId, Bundle startParams, Bundle extras) {
        // Removes five fixed window-style keys and then every key from the configurable filter
        // list from the start params, in place, so none of them stay in the bundle passed on.
        startParams.remove("navigationBarForceEnable");
        startParams.remove("pullRefresh");
        startParams.remove("canPullDown");
        startParams.remove("navigationBarTextStyle");
        startParams.remove("showNavigationBar");
        String[] filterParamsList = CommonUtils.getPushWindowParamsFilterList();
        if (filterParamsList != null) {
            for (String item : filterParamsList) {
                startParams.remove(item);
            }
        }
        // Always returns false after filtering.
        return false;
    }

    private void propagateSpm(Page page) {
        // Copies spm_ori into the next page's properties only when the page's start params contain
        // that key.
        Bundle bundle = page.getStartParams();
        if (bundle.containsKey("spm_ori")) {
            Map params = new HashMap<>();
            params.put("spm_ori", bundle.get("spm_ori"));
            RVProxy.get(ITriverMonitorProxy.class).updateNextPageProperties(page, params);
        }
    }

    private void applySellerInfo(Page page) {
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(page.getApp().getAppId()));

        // The whole sellerInfo object is converted to a map and set as page properties, but only
        // when it has a sellerId.
        if (appModel != null
                && appModel.getExtendInfos() != null
                && appModel.getExtendInfos().getJSONObject("sellerInfo") != null
                && appModel.getExtendInfos().getJSONObject("sellerInfo").getString("sellerId") != null) {
            Map<String, String> params = JSONObject.toJavaObject(appModel.getExtendInfos().getJSONObject("sellerInfo"), Map.class);
            RVProxy.get(ITriverMonitorProxy.class).updatePageProperties(page, params);
        }
    }
}
