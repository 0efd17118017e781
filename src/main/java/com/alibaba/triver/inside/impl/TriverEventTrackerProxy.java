/*
 * Turns runtime lifecycle events into launch performance records. stub(node, event) handles the
 * resource-loading stages and event(node, event) handles the JS loaded signals. Each resolves the
 * owning App from the node, either the App itself or a Page's app. It then writes stage
 * performance through ITriverMonitorProxy, trace-log entries, flow logs and named points on the
 * app's or page's LaunchMonitorData. A page-loaded event also schedules a delayed preload of
 * secondary pages. The other EventTracker methods do nothing and return null, and both handled
 * methods catch exceptions thrown while tracking and log them.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.kernel.api.track.EventTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.snapshot.RVSnapshotUtils;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TraceLogger;

import java.util.Map;

public class TriverEventTrackerProxy implements EventTracker {

    private static final String LOG_TAG = "TriverEventTrackerProxy";

    @Override
    public Event cost(Node node, String event, long cost) {
        return null;
    }

    @Override
    public Event error(Node node, String event, String description) {
        return null;
    }

    @Override
    public Event stub(Node node, String event, long cost) {
        return null;
    }

    @Override
    public Event stub(Node node, String event) {
        try {
            App app = null;
            // A node that is neither an App nor a Page leaves app null, and that null is still
            // passed to the monitor, trace and launch-data calls below.
            if (node instanceof App) {
                app = (App) node;
            } else if (node instanceof Page) {
                app = ((Page)node).getApp();
            }
            // A null event name throws NullPointerException here; the catch at the end of the
            // method swallows it and nothing is recorded.
            if (event.equals("LoadMainResourceBegin")) {
                // Each of the three stages records the same three things: stage performance under
                // the event name, a trace entry under its own name, and a point on the app's
                // sub-launch data when that data exists.
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, event);
                TraceLogger.eventLogWithApp("Triver/Launch/Package",
                        "MAIN_PACKAGE_LOAD_START", TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (subMonitorData != null) {
                    subMonitorData.addPoint("mainPackageLoadStart");
                }
            } else if (event.equals("LoadMainResourceEnd")) {
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, event);
                TraceLogger.eventLogWithApp("Triver/Launch/Package",
                        "MAIN_PACKAGE_LOAD_FINISH", TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (subMonitorData != null) {
                    subMonitorData.addPoint("mainPackageLoadFinish");
                }
            } else if (event.equals("PkgLoad")) {
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, event);
                TraceLogger.eventLogWithApp("Triver/Launch/Package",
                        "ALL_PACKAGE_LOAD_FINISH", TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (subMonitorData != null) {
                    // PkgLoad appears as ALL_PACKAGE_LOAD_FINISH in the trace log but as
                    // packagePrepareFinish in the launch data.
                    subMonitorData.addPoint("packagePrepareFinish");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public Event interceptLoad(Node node, String postUrl, Map<String, Object> data) {
        return null;
    }

    @Override
    public Event whiteScreen(Node node, String whiteScreenInfo, String source, Map<String, Object> whiteScreenResult) {
        return null;
    }

    @Override
    public Event whiteScreen(Node node, String whiteScreenInfo, String source, String pageStage, Map<String, Object> pageInfo) {
        return null;
    }

    @Override
    public Event whiteScreen(String whiteScreenInfo, String source, Map<String, Object> whiteScreenResult) {
        return null;
    }

    @Override
    public void addAttr(Node node, String k, String v) {

    }

    @Override
    public void logPageAbnormal(Node node) {

    }

    @Override
    public void event(Node node, Event event) {
        try{
            App app = null;
            if (node instanceof App) {
                app = (App) node;
            } else if (node instanceof Page) {
                app = ((Page)node).getApp();
            }
            // Page-loaded is handled only for a Page node. A js_pageLoaded key on an App node
            // matches none of the later branches, so only the performance log at the end runs.
            if (TextUtils.equals(event.getKey(), "js_pageLoaded") && node instanceof Page) {
                Page page = (Page) node;
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Page", "pageLoaded");
                // Only schedules the preload; it does not run it here.
                preloadSecondaryPages(app);
                TraceLogger.eventLogWithAppPage("Triver/Launch/Package",
                        "APPX_PAGE_LOADED", TRiverUtils.getSessionId(app), app, page, null);
                if (page != null) {
                    LaunchMonitorData pageMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                    // The containsKey checks make each point first-write-wins, so repeated page
                    // loads keep the first recorded pageLoaded point.
                    if (pageMonitorData != null && !pageMonitorData.containsKey("pageLoaded")) {
                        pageMonitorData.addPoint("pageLoaded");
                    }
                }
                // Sub-launch data is looked up from the page, but only when the app carries a
                // LaunchMonitorData.
                if (app != null && app.getData(LaunchMonitorData.class) != null) {
                    LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (subMonitorData != null && !subMonitorData.containsKey("pageLoaded")) {
                        subMonitorData.addPoint("pageLoaded");
                    }
                }
                // With snapshots enabled for the app, this page load is not recorded as
                // firstScreen here.
                if (node != null && ((Page)node).getApp() != null && !RVSnapshotUtils.isSnapshotEnabled(((Page)node).getApp())) {
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(((Page)node).getApp(), "firstScreen");
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("firstScreen", "firstScreen");
                }
                // Uses the app id and page URI, with an empty string when the app is missing.
                RVProxy.get(RVMonitor.class).flowLog("PAGE_LOADED", "pageLoaded： " + ((Page)node).getPageURI(),
                        "PageLoad",
                        node != null && ((Page)node).getApp() != null ? ((Page)node).getApp().getAppId() : "",
                        node != null ? ((Page)node).getPageURI() : "", null);
            } else if (TextUtils.equals(event.getKey(), "js_appLoaded")) {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("APP", "appLoaded");
                RVProxy.get(RVMonitor.class).flowLog("APP_LOADED", "appLoaded",
                        "appLoad",
                        app != null ? app.getAppId() : "",
                        "", null);
                // Uses the same APPX_PAGE_LOADED name as page loads, but with no page attached.
                TraceLogger.eventLogWithApp("Triver/Launch/Package",
                        "APPX_PAGE_LOADED", TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (subMonitorData != null && !subMonitorData.containsKey("appLoaded")) {
                    subMonitorData.addPoint("appLoaded");
                }
                if (app != null) {
                    // Marks the app with an appLoaded boolean once its JS reports loaded.
                    app.putBooleanValue("appLoaded", true);
                }
            } else if (TextUtils.equals(event.getKey(), "js_renderFrameworkLoaded") && node instanceof Page) {
                Page page = (Page) node;
                RVProxy.get(RVMonitor.class).flowLog("Render", "renderFrameworkLoaded： " + page.getPageURI(),
                        "appLoad",
                        node != null && page.getApp() != null ? page.getApp().getAppId() : "",
                        node != null ? page.getPageURI() : "", null);
                // A failure inside this block is logged as a warning and does not skip the
                // performance log at the end of event.
                try{
                    if (page != null) {
                        LaunchMonitorData pageMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                        if (pageMonitorData != null && !pageMonitorData.containsKey("renderFrameworkFinish")) {
                            pageMonitorData.addPoint("renderFrameworkFinish");
                        }
                    }
                    // Unlike the page-loaded branch, this looks up the sub-launch data without
                    // first checking the app's LaunchMonitorData.
                    LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
                    if (subMonitorData != null && !subMonitorData.containsKey("renderFrameworkFinish")) {
                        subMonitorData.addPoint("renderFrameworkFinish");
                    }
                }catch (Exception exception){
                    RVLogger.w(LOG_TAG, exception.getMessage());
                }
            } else if (TextUtils.equals(event.getKey(), "js_workerFrameworkLoaded")) {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Appx",
                    "workerFrameworkLoaded");
                LaunchMonitorData subMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if (subMonitorData != null && !subMonitorData.containsKey("workerFrameworkLoaded")) {
                    subMonitorData.addPoint("workerFrameworkLoaded");
                }
            }
            // Runs for every event, handled or not, unless an earlier step threw.
            RVLogger.printPerformanceLog(event.getKey(), event.getKey());
        }catch (Exception exception){
            // A null event or any failure above ends here; nothing is rethrown.
            RVLogger.e(LOG_TAG, "event: ", exception);
        }
    }

    /**
     * Does nothing unless TROrangeController enables secondary page preload for this app.
     */
    private static void preloadSecondaryPages(final App app) {
        boolean enableSecondaryPagePreload = TROrangeController.enableSecondaryPagePreload(app);
        if (!enableSecondaryPagePreload)
            return;
        // Posts to the main thread with 2000 passed as runOnMain's delay, then hands off to the
        // URGENT background executor, so the preload itself runs off the main thread after that
        // delay.
        ExecutorUtils.runOnMain(
            new Runnable() {
                @Override
                public void run() {
                    ExecutorUtils.runNotOnMain(ExecutorType.URGENT, new Runnable() {
                        @Override
                        public void run() {
                            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("SecondaryPagePreload", "start preload");
                            // Fires the after-page-loaded preload point with null as its extra
                            // argument.
                            PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.AFTER_PAGE_LOADED, null);
                        }
                    });
                }
            },
            2000);
    }
}
