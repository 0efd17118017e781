/*
 * Reports a JS error from the V8 worker to up to three places: a performance stage log, a monitor
 * error only when TRiverUrlUtils.isShop(app) returns true, and a one-time "jsError" point on the
 * app's launch monitor data.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.extension.V8WorkerJSErrorTracker;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class JSErrorTracker implements V8WorkerJSErrorTracker{
    @Override
    public void trackJsError(String errorMsg, String appId, String pluginId, String jsContextName, App app) {
        // The stage log is sent before the try block, so it still goes out if the later reporting
        // throws.
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JS_ERROR",jsContextName+" , " + errorMsg);
        try {
            Map<String, Object> ext = new HashMap<>();
            // A missing pluginId is recovered from the JS context name and otherwise becomes an
            // empty string, so ext never carries a null pluginId.
            if (pluginId == null){
                pluginId = TRVJSIWorkerErrorPoint.getPluginIdByJsContextName(jsContextName);
                if (pluginId == null){
                    pluginId = "";
                }
            }
            ext.put("appId",appId);
            ext.put("pluginId",pluginId);
            if (TRiverUrlUtils.isShop(app)) {
                RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", errorMsg, errorMsg, ext, null);
            }
            LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
            if (monitorData != null) {
                // The check means only the first error recorded on this monitor data adds the
                // point; later errors leave it as is.
                if (!monitorData.containsKey("jsError")){
                    monitorData.addPoint("jsError");
                }
            }
        }catch (Throwable throwable){
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }
}
