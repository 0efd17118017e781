/*
 * Routes mini-app monitoring to two back ends. Performance data, stages and events go to
 * RVPerformanceTracker along with the app's most recent page URL. Errors become ErrReportBean
 * records sent through IPerformanceAndErrorTracker. Page lifecycle calls, page properties and hits
 * go to the UTAnalytics default tracker, with a Page mapped to its hosting Activity before appear
 * or disappear is reported. Performance calls rethrow failures in debug builds and only log them
 * otherwise, while most tracker wrappers catch failures and return false.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.monitor.RVPerformanceTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.kit.api.monitor.ErrReportBean;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.PageUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriverMonitorProxyImpl implements ITriverMonitorProxy {

    private static final String TAG = "TriverMonitorProxyImpl";
    /**
     * Registers firstScreenPaint, screenPaint_ and uc_t2_time as the performance tracker's
     * reentrant white list when the proxy is created, before this instance tracks any stage.
     */
    public TriverMonitorProxyImpl(){
        try {
            List<String> stages = new ArrayList<>();
            stages.add("firstScreenPaint");
            stages.add("screenPaint_");
            stages.add("uc_t2_time");
            RVProxy.get(RVPerformanceTracker.class).setPerformanceStageReentrantWhiteList(stages);
        } catch (Exception e) {
            // Debug builds rethrow, so the failure aborts construction; release builds only log
            // it, and the proxy is still created.
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, e);
            }
        }
    }

    /**
     * Looks up the app's recent URL through PageUtils.getRecentUrl, then hands the app, that URL
     * and the single name/value pair to RVPerformanceTracker.
     */
    @Override
    public void addData2Performance(App app, String name, String value) {
        try {
            String activeUrl = PageUtils.getRecentUrl(app);
            RVProxy.get(RVPerformanceTracker.class).addData2Performance(app, activeUrl, name, value);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, "addData2Performance with name=" + name + " data=" + value, e);
            }
        }
    }

    /**
     * Works the same way as addData2Performance, but forwards a whole map of values under one
     * name.
     */
    @Override
    public void addDatas2Performance(App app, String name, Map<String, String> values) {
        try {
            String activeUrl = PageUtils.getRecentUrl(app);
            RVProxy.get(RVPerformanceTracker.class).addDatas2Performance(app, activeUrl, name, values);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, "addData2Performance with name=" + name + " datas=" + values, e);
            }
        }
    }

    /**
     * Records the named stage against the recent URL without a timestamp, so the tracker supplies
     * the time; the debug log shows SystemClock.elapsedRealtime at the moment of the call.
     */
    @Override
    public void addStagePerformance(App app, String name) {
        try {
            RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "stagePerformance name:" + name + ", timestamp:" + SystemClock.elapsedRealtime());
            String activeUrl = PageUtils.getRecentUrl(app);
            RVProxy.get(RVPerformanceTracker.class).track(app, activeUrl, name);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, "addData2Performance with name=" + name, e);
            }
        }
    }

    /**
     * This overload passes the caller's timeStamp through to the tracker unchanged instead of
     * letting the tracker take the time.
     */
    @Override
    public void addStagePerformance(App app, String name, long timeStamp) {
        try {
            RVLogger.e(RVLogger.makeLogTag("TRMonitor"), "stagePerformance name:" + name + ", timestamp:" + timeStamp);
            String activeUrl = PageUtils.getRecentUrl(app);
            RVProxy.get(RVPerformanceTracker.class).track(app, activeUrl, name, timeStamp);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, "addData2Performance with name=" + name, e);
            }
        }
    }

    /**
     * Records a named event and its data map against the recent URL; failures follow the same rule
     * of rethrowing in debug builds and logging otherwise.
     */
    @Override
    public void addEvent2Performance(App app, String name, Map<String, String> data) {
        try {
            RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "eventPerformance name:" + name + ", timestamp:" + SystemClock.elapsedRealtime());
            String activeUrl = PageUtils.getRecentUrl(app);
            RVProxy.get(RVPerformanceTracker.class).addEvent2Performance(app, activeUrl, name, data);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(TAG, "addData2Performance with name=" + name, e);
            }
        }
    }

    /**
     * Builds a CONTENT-aggregated error report at version 0.0.1 and sends it with the application
     * context.
     */
    @Override
    public void error(String errorType, String errorAggregationCode, String errorDetail, Map<String, Object> commonDatas, Map<String, Object> extDatas) {
        ErrReportBean bean = new ErrReportBean();
        bean.errorType = errorType;
        bean.aggregationType = "CONTENT";
        // When no aggregation code is given for a JSAPI result error, the jsapiName entry from
        // extDatas becomes the code; string concatenation turns a missing entry into the text
        // "null".
        if (TextUtils.isEmpty(errorAggregationCode) && "RV_JSAPI_RESULT_ERROR".equals(errorType)) {
            bean.errorAggregationCode = extDatas.get("jsapiName") + "";
            // Errors from the tinyDebugConsole API are dropped, and nothing is sent for them.
            if ("tinyDebugConsole".equals(bean.errorAggregationCode)) {
                return;//过滤掉小程序控制台api
            }
        } else {
            // In every other case the caller's code is kept as given, even when it is empty.
            bean.errorAggregationCode = errorAggregationCode;
        }
        // Without a detail string, the detail becomes the JSON of commonDatas and extDatas joined
        // by an underscore, for example {"a":1}_{"b":2}.
        if (!TextUtils.isEmpty(errorDetail)) {
            bean.errorDetail = errorDetail;
        } else {
            bean.errorDetail = JSONObject.toJSONString(commonDatas) + "_" + JSONObject.toJSONString(extDatas);
        }
        bean.version = "0.0.1";
        // args holds the same maps serialized to JSON, and each key is added only when its map is
        // non-null; a missing commonDatas is logged, but the report is still sent.
        Map<String, String> args = new HashMap<String, String>();
        if (commonDatas != null) {
            args.put("commonDatas", JSONObject.toJSONString(commonDatas));
        } else {
            RVLogger.e("TRMonitor", "error report but without common datas");
        }

        if (extDatas != null) {
            args.put("extDatas", JSONObject.toJSONString(extDatas));
        }
        bean.args = args;
        RVProxy.get(IPerformanceAndErrorTracker.class).sendErr(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), bean);
    }

    /**
     * Delegates to the activity-based variant, so a Page is reported to the tracker through its
     * Activity.
     */
    @Override
    public boolean pageAppear(Object pageOrActivity) {
        return trackPageAppearForActivity(pageOrActivity);
    }

    /**
     * Page-object variant: it reports the object itself as appeared and, for a Page, attaches the
     * utparam-cnt properties to that same object.
     */
    private boolean trackPageAppear(Object pageOrActivity) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageAppear");
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(pageOrActivity);
        Map<String, String> properties = null;
        if (pageOrActivity instanceof Page) {
            Page h5Page = (Page) pageOrActivity;
            // PageLaunchContext wraps the page with an AppNavigator for its app, which is used to
            // answer isHomePage.
            final com.alibaba.triver.kit.api.Page pageLaunchContext = new PageLaunchContext(h5Page, new AppNavigator(h5Page.getApp()));
            properties = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            // miniapp_object_type is "index" for the home page and "subpage" otherwise, and
            // miniapp_template_id is added only when the app has a template id.
            jsonObject.put("miniapp_object_type", pageLaunchContext.isHomePage() ? "index" : "subpage");
            jsonObject.put("miniapp_id", pageLaunchContext.getApp().getAppId());
            if (pageLaunchContext.getApp().getTemplateId() != null) {
                jsonObject.put("miniapp_template_id", pageLaunchContext.getApp().getTemplateId());
            }
            properties.put("utparam-cnt", jsonObject.toJSONString());
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageOrActivity, properties);
        }
        return true;
    }

    /**
     * Resolves the Activity to report. An Activity argument is used directly; a Page yields its
     * PageContext's activity along with utparam-cnt properties built from its launch context.
     * Nothing is sent when no activity is found, for example for a Page without a PageContext or
     * for any other object type. It returns true in every case.
     */
    private boolean trackPageAppearForActivity(Object pageOrActivity) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageAppear");
        Activity activity = null;
        Map<String, String> properties = null;
        if (pageOrActivity instanceof Activity) {
            activity = (Activity) pageOrActivity;
        }
        if (pageOrActivity instanceof Page) {
            Page h5Page = (Page) pageOrActivity;
            // The launch context is built here only to read the home-page flag, the app id and the
            // template id.
            final com.alibaba.triver.kit.api.Page pageLaunchContext = new PageLaunchContext(h5Page, new AppNavigator(h5Page.getApp()));

            properties = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("miniapp_object_type", pageLaunchContext.isHomePage() ? "index" : "subpage");
            jsonObject.put("miniapp_id", pageLaunchContext.getApp().getAppId());
            if (pageLaunchContext.getApp().getTemplateId() != null) {
                jsonObject.put("miniapp_template_id", pageLaunchContext.getApp().getTemplateId());
            }
            // The whole JSON object is stored as one string under the single key utparam-cnt.
            properties.put("utparam-cnt", jsonObject.toJSONString());
            PageContext pageContext = h5Page.getPageContext();
            if (pageContext != null) {
                activity = pageContext.getActivity();
            }
        }
        // Appear is reported first, and the properties are applied to the same activity
        // afterwards; an activity that resolves to null gets neither call.
        if (activity != null) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);
        }
        if (properties != null && activity != null) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, properties);
        }
        return true;
    }

    /**
     * Maps a Page to its activity in the same way as pageAppear, so appear and disappear refer to
     * the same object. A Page without a PageContext is passed on as the Page itself, and any other
     * object is passed unchanged.
     */
    @Override
    public boolean pageDisappear(Object pageOrActivity) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageDisappear");
        if (pageOrActivity instanceof Page) {
            PageContext pageContext = ((Page) pageOrActivity).getPageContext();
            if (pageContext != null) {
                pageOrActivity = pageContext.getActivity();
            }
        }
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(pageOrActivity);
        return true;
    }

    /**
     * Tracker exceptions are logged and turned into a false return instead of propagating; true
     * only means the call did not throw.
     */
    @Override
    public boolean skipPage(Object pageOrActivity) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().skipPage(pageOrActivity);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "skipPage", e);
            return false;
        }
    }

    @Override
    public boolean updatePageName(Object pageOrActivity, String pageName) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageName(pageOrActivity, pageName);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updatePageName", e);
            return false;
        }
    }

    @Override
    public boolean updatePageUrl(Object pageOrActivity, String pageUrl) {
        try {
            // The string is converted with Uri.parse inside the try, so a failure there also
            // yields false.
            UTAnalytics.getInstance().getDefaultTracker().updatePageUrl(pageOrActivity, Uri.parse(pageUrl));
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updatePageUrl", e);
            return false;
        }
    }

    @Override
    public boolean updatePageProperties(Object pageOrActivity, Map<String, String> map) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageOrActivity, map);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updatePageProperties", e);
            return false;
        }
    }

    /**
     * pageOrActivity is not used here; only the map is handed to updateNextPageProperties.
     */
    @Override
    public boolean updateNextPageProperties(Object pageOrActivity, Map<String, String> map) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(map);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updateNextPageProperties", e);
            return false;
        }
    }

    @Override
    public boolean updatePageUtparam(Object pageOrActivity, String utparam) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageUtparam(pageOrActivity, utparam);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updatePageUtparam", e);
            return false;
        }
    }

    /**
     * As with updateNextPageProperties, only the utparam string reaches the tracker.
     */
    @Override
    public boolean updateNextPageUtparam(Object pageOrActivity, String utparam) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageUtparam(utparam);
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "updateNextPageUtparam", e);
            return false;
        }
    }

    /**
     * Sends a control hit under the fixed page name Page_MiniApp with the given event id and
     * properties, returning false if building or sending throws.
     */
    @Override
    public boolean controlHit(String eventId, Map<String, String> properties) {
        try {
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_MiniApp", eventId);
            builder.setProperties(properties);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            return true;
        } catch (Exception e) {
            RVLogger.e(TAG, "controlHit", e);
            return false;
        }
    }

    /**
     * The six-argument form delegates with extraArgs set to null; any exception raised while
     * sending is caught here and yields false.
     */
    @Override
    public boolean customAdvance(String eventId,
                              String eventName,
                              String arg1,
                              String arg2,
                              String arg3,
                              Map<String, String> override) {
        try {
            return customAdvance(eventId, eventName, arg1, arg2, arg3, override, null);
        } catch (Exception e) {
            RVLogger.e(TAG, "customAdvance", e);
            return false;
        }
    }

    /**
     * eventId must parse as a decimal integer, so "2101" becomes 2101. Any other text logs a
     * warning and returns false before anything is sent.
     */
    @Override
    public boolean customAdvance(String eventId, String eventName, String arg1, String arg2, String arg3, Map<String, String> override, Map<String, Object> extraArgs) {
        int customEventId;
        try {
            customEventId = Integer.parseInt(eventId);
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }
        // The hit carries eventName, the parsed id, the three args and the override map; unlike
        // the six-argument form, a send failure here propagates.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(
                eventName, customEventId, arg1, arg2, arg3, override);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        return true;
    }
}
