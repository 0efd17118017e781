/*
 * Two IO-thread bridge actions let page script write events into the trace log. remoteLog uses the
 * whole request, serialized as JSON, as the message. It sends H5 custom error logs to a separate
 * error event and marks the app's launch monitor data with a jsError point, at most once. traceLog
 * logs a caller-supplied message under a caller-chosen stage. Both catch every Throwable and
 * return SUCCESS, so the script side never receives an error from logging.
 */
package com.alibaba.triver.basic.remotelog;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TraceLogger;

public class RemoteLogBridgeExtension implements BridgeExtension {

    private static final String LOG_TAG = "AriverAPI:RemoteLogBridgeExtension";

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IO)
    public BridgeResponse remoteLog(@BindingNode(Page.class) Page ariverPage,
                                             @BindingRequest JSONObject request) {
        try{
            JSONObject remoteLogObj = new JSONObject();
            // Starts empty so the flow log and the "message" field stay absent or empty when no
            // request is bound.
            String remoteLog = "";
            if (request != null) {
                remoteLog = request.toJSONString();
                remoteLogObj.put("message", remoteLog);
            }

            App app = ariverPage != null ? ariverPage.getApp() : null;

            // Mirrors the raw log to the monitor flow log only in debug builds, and only when both
            // the request and the owning app are known.
            if (request != null && app != null && CommonUtils.isApkDebug()) {
                RVProxy.get(RVMonitor.class).flowLog("REMOTE_LOG", remoteLog, "REMOTE_LOG", app.getAppId(), null, null);
            }
            // 特殊处理H5的错误log
            if(TextUtils.equals(request.getString("type"), "error")
                    && TextUtils.equals(request.getString("seedId"), "H5_CUSTOM_ERROR")) {
                // Sub-monitor data of the app's launch, which may be null.
                LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
                // The containsKey guard means repeated errors in one launch record the jsError
                // point once, not once per error.
                if (monitorData != null && !monitorData.containsKey("jsError")) {
                    monitorData.addPoint("jsError");
                }
                // Errors whose type is "error" and seedId is "H5_CUSTOM_ERROR" are logged as
                // WORKER_JS_ERROR.
                TraceLogger.eventLogWithAppPage("Triver/Runtime/JSFramework", "WORKER_JS_ERROR",
                        TRiverUtils.getSessionId(app), app, ariverPage, remoteLogObj);
            } else {
                // Every other remote log, including other error types, is logged as
                // REMOTE_APPX_LOG.
                TraceLogger.eventLogWithAppPage("Triver/Runtime/JSFramework", "REMOTE_APPX_LOG",
                        TRiverUtils.getSessionId(app), app, ariverPage, remoteLogObj);

            }
        } catch (Throwable throwable) {
            // Any failure, for example from a missing page or monitor, is only logged locally and
            // never reaches the caller.
            RVLogger.e(LOG_TAG, throwable);
        }
        // Returned even after a caught exception.
        return BridgeResponse.SUCCESS;
    }

    /**
     * When the caller omits stage, "JS_LOG" is used as the event name, and message is wrapped
     * under the "message" key.
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IO)
    public BridgeResponse traceLog(@BindingNode(Page.class) Page ariverPage,
                                   @BindingParam(value = "stage", stringDefault = "JS_LOG") String stage,
                                   @BindingParam("message") String message) {
        try {
            // The app is null when no page is bound, and it is still passed to the session lookup
            // and the trace call.
            App app = ariverPage != null ? ariverPage.getApp() : null;

            JSONObject remoteLogObj = new JSONObject();
            remoteLogObj.put("message", message);

            TraceLogger.eventLogWithAppPage("Triver/Runtime/JSLog", stage, TRiverUtils.getSessionId(app), app, ariverPage, remoteLogObj);
        } catch (Throwable throwable) {
            RVLogger.e(LOG_TAG, throwable);
        }
        return BridgeResponse.SUCCESS;
    }

    /**
     * No setup is needed; the extension keeps no state.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * No Permission object is supplied for these actions.
     */
    @Override
    public Permission permit() {
        return null;
    }
}
