/*
 * Turns V8 worker script-import and message-send failures into monitor reports under
 * "RV_JS_ERROR". Each failure is sent both as a monitor error and as an error log whose text is
 * prefixed with the failure kind. Import failures carry appId and pluginId in ext, while send
 * failures carry only appId. The static helper that derives a pluginId from a JS context name is
 * also used by JSErrorTracker, and any exception thrown while reporting is caught and logged as a
 * warning.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi.extensionImpl;

import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.extension.V8ImportScriptErrorPoint;
import com.alibaba.ariver.v8worker.extension.V8SendMessageErrorPoint;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

import java.util.HashMap;
import java.util.Map;

public class TRVJSIWorkerErrorPoint implements V8ImportScriptErrorPoint, V8SendMessageErrorPoint {

    @Override
    public void onLoadScriptError(Throwable throwable, String appId, String pluginId, String jsContextName) {
        try {
            Map<String, Object> ext = new HashMap<>();
            if (pluginId == null){
                pluginId = getPluginIdByJsContextName(jsContextName);
                if (pluginId == null){
                    pluginId = "";
                }
            }
            ext.put("appId",appId);
            ext.put("pluginId",pluginId);
            // The whole Throwable is concatenated here, which gives its toString (class name plus
            // message), while the monitor calls below use only getMessage.
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JS_ERROR",jsContextName + " , " + throwable);
            RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", throwable.getMessage(), throwable.getMessage(), ext, null);
            RVProxy.get(RVMonitor.class).errorLog("RV_JS_ERROR", "ImportScript Error: " + throwable.getMessage(), "", appId, null, ext);
        }catch (Throwable throwable2){
            RVLogger.w(Log.getStackTraceString(throwable2));
        }
    }

    /**
     * Returns the fourth dash-separated part of a context name that contains "Plugin" and splits
     * into exactly four parts; e.g. "a-b-Plugin-p1" gives "p1", while "a-Plugin", or a name
     * without "Plugin", gives null.
     */
    public static String getPluginIdByJsContextName(String jsContextName) {
        if (jsContextName == null){
            return null;
        }
        if (jsContextName.contains("Plugin")) {
            String pluginId = null;
            String[] strs = jsContextName.split("-");
            if (strs.length == 4) {//尝试提取pluginId
                pluginId = strs[3];
            }
            return pluginId;
        }
        return null;
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onSendMessageException(Throwable throwable, String appId) {
        try {
            Map<String, Object> ext = new HashMap<>();
            ext.put("appId",appId);
            RVProxy.get(RVMonitor.class).error(null, "RV_JS_ERROR", throwable.getMessage(), throwable.getMessage(), ext, null);
            RVProxy.get(RVMonitor.class).errorLog("RV_JS_ERROR", "V8SendMessage Error: " + throwable.getMessage(), "", appId, null, ext);
        } catch (Throwable throwable2) {
            RVLogger.w(Log.getStackTraceString(throwable2));
        }
    }
}
