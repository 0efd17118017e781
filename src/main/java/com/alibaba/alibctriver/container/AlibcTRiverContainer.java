/*
 * Adapts the trade SDK's container interface to the mini-app runtime. initContainer stores the
 * trade context and starts the runtime, and the runTask overloads later open or render a mini-app
 * from a URL. The stored context is shared state, so the routing runTask does nothing until
 * initContainer has run. Each successful open or render reports the same load counter with the URL
 * and this container's tag.
 */
package com.alibaba.alibctriver.container;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.AlibcBaseContainer;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcPluginCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AlibcTRiverContainer implements AlibcBaseContainer {

    private static final String TAG = AlibcTRiverContainer.class.getSimpleName();

    /**
     * Returned as the container tag and also sent as both urlType and containerType in load
     * statistics.
     */
    private static final String CONTAINER_TAG = "miniapp";
    /**
     * Set by initContainer before the skip check, so it is stored even when runtime initialisation
     * is skipped; the routing runTask returns early while it is null.
     */
    private AlibcTradeContext context;

    @Override
    public void initContainer(AlibcTradeContext alibcTradeContext, AlibcPluginCallback alibcPluginCallback, AlibcContainerCallback alibcContainerCallback) {
        this.context = alibcTradeContext;
        try {
            Map<String, Object> extParams = alibcTradeContext.extParams;
            if (extParams != null) {
                // Initialisation is skipped only when extParams holds a Boolean false under
                // initTriver. A missing key, a non-Boolean value or null extParams all fall
                // through to init. When it is skipped, neither callback is invoked.
                Object initTriverObj = extParams.get("initTriver");
                if (initTriverObj instanceof Boolean) {
                    if (!((Boolean) initTriverObj)) {
                        return;
                    }
                }
            }
        } catch (Throwable t) {
            // A failure while reading the params is only logged, and initialisation then proceeds
            // as if no flag were given.
            AlibcLogger.e(TAG, "parse init triver param exception: " + t.getMessage());
        }
        AlibcTRiver.InitResult2 result = AlibcTRiver.getInstance().init();
        // status 1 means the SDK failed to initialize
        if (AlibcTRiver.InitResult2.STATUS_ERROR == result.status) {
            // Reports error code 7 to the caller first, then logs the runtime's own code and
            // message as a separate error record.
            alibcContainerCallback.onInitFail(7, "\u5c0f\u7a0b\u5e8fSDK\u521d\u59cb\u5316\u5931\u8d25");
            Map<String, String> errorDetail = new HashMap<>();
            errorDetail.put("errorCode", String.valueOf(result.code));
            errorDetail.put("errorMsg", result.message);
            AlibcLogger.saveLog("baichuan", "TRIVER_INIT_FAIL", "TRIVER_SDK_INIT", "triver init fail", errorDetail, "error");
        } else {
            // Any status other than STATUS_ERROR counts as success.
            alibcContainerCallback.onInitSuccess();
        }
    }

    @Override
    public void closeContainer() {

    }

    @Override
    public String getContainerTag() {
        return CONTAINER_TAG;
    }

    @Override
    public void goBack(boolean isGoMain) {

    }

    @Override
    public void reload() {

    }

    @Override
    public void runTask(String url, String uuid) {

    }

    @Override
    public void runTask(String url, String uuid, Context pageContext) {

    }

    @Override
    public void runTask(RouteRequest routeRequest, String url, String targetContainer) {
        AlibcLogger.i(TAG, "the target load url: " + url);
        // Returns silently if initContainer has not stored a context yet.
        if (context == null) {
            return;
        }
        // A plain Context takes precedence; the activities are consulted only when it is null.
        if (this.context.context != null) {
            AlibcLogger.i(TAG, "context: load triver page");
            AlibcTRiver.getInstance().openTriverApp(context.context, url, targetContainer);
            JSONObject statisticsData = new JSONObject();
            statisticsData.put("urlType", getContainerTag());
            statisticsData.put("originalUrl", url);
            statisticsData.put("containerType",CONTAINER_TAG);
            AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1,
                    statisticsData);
        } else {
            Activity activity = null;
            if (this.context.mActivity != null) {
                activity = this.context.mActivity.get();
            }
            // Falls back from mActivity to mRawActivity. If both references are null or their
            // get() returns null, the page is not opened and nothing is tracked.
            if (activity == null) {
                if (this.context.mRawActivity != null) {
                    activity = this.context.mRawActivity.get();
                }
            }
            if (activity != null) {
                AlibcLogger.i(TAG, "activity: load triver page");
                AlibcTRiver.getInstance().openTriverApp(activity, url, targetContainer);
                JSONObject statisticsData = new JSONObject();
                statisticsData.put("urlType", getContainerTag());
                statisticsData.put("originalUrl", url);
                statisticsData.put("containerType",CONTAINER_TAG);
                AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1,
                        statisticsData);
            }
        }
    }

    @Override
    public void runTask(String url, AlibcComponentReRenderCallback alibcReRenderCallback) {
        // Does nothing without a callback. It also does nothing when the singleton trade context's
        // Context is not a FragmentActivity, because renderTriverApp takes one. Note that it reads
        // AlibcTradeContext.getInstance(), not the context stored by initContainer.
        if (alibcReRenderCallback != null) {
            Context activityContext = AlibcTradeContext.getInstance().context;
            if (activityContext instanceof FragmentActivity) {
                // The URL is parsed into a Uri for rendering but tracked in its raw string form.
                Uri pageURI = Uri.parse(url);
                AlibcTRiver.getInstance().renderTriverApp((FragmentActivity) activityContext, pageURI, alibcReRenderCallback);
                JSONObject statisticsData = new JSONObject();
                statisticsData.put("urlType", getContainerTag());
                statisticsData.put("originalUrl", url);
                statisticsData.put("containerType",CONTAINER_TAG);
                AlibcUserTracker.getInstance().trackCounter("api_containerLoad_aliTradesdk", 1,
                        statisticsData);
            }
        }
    }

}
