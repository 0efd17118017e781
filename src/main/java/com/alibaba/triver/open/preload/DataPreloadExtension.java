/*
 * Starts data prefetch for a launch URI through DataPrefetchManager and reports the outcome to
 * monitoring, tagged with the app id taken from the URI. A flow log records whether the prefetch
 * started, and the callback raises an alarm plus a flow log for each hit or miss. Invalid input is
 * logged as a config error and rejected.
 */
package com.alibaba.triver.open.preload;

import android.net.Uri;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.prefetch.DataPrefetchManager;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.point.DataPreloadPoint;

import java.util.List;

public class DataPreloadExtension implements DataPreloadPoint {

    @Override
    public boolean onPreload(String uri, long startToken, List<JSONObject> configs) {
        // Null uri or configs, or an empty list, go straight to the config error log and false.
        if(uri!=null&&configs!=null&&configs.size()>0) {
            try{
                final String appId = TRiverUtils.getAppId(Uri.parse(uri));
                boolean start = DataPrefetchManager.getInstance().startPrefetch(uri, configs, new PrefectchCallback() {
                    @Override
                    public void onPreload(PrefectchCallback.PrefetchCallbackType type, Object result) {
                        JSONObject arg = new JSONObject();
                        arg.put("appId", appId);
                        String monitorType = "PREFETCH_HIT";
                        // Any type other than TYPE_HIT counts as a miss: it is reported as a
                        // failed alarm with code -100 and flow-logged as PREFETCH_MISS.
                        if (type == PrefectchCallback.PrefetchCallbackType.TYPE_HIT) {
                            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "dataPrefetch", null, null, arg.toString());
                        } else {
                            RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "dataPrefetch", "-100", "prefetch_miss", arg.toString());
                            monitorType = "PREFETCH_MISS";
                        }

                       // The flow log payload is the type's string form, followed by a colon and
                       // the result's JSON only when a result was delivered.
                       String data = type+"";
                       if(result!=null){
                           data+=":"+ JSON.toJSONString(result);
                       }

                        RVProxy.get(RVMonitor.class).flowLog(monitorType, data, "DataPrefetch", appId, null, null);
                    }
                });

                if (start) {
                    //监控
                    RVProxy.get(RVMonitor.class).flowLog("PREFETCH_START", "prefetch size " + configs.size(), "DataPrefetch", appId, null, null);
                } else {
                    RVProxy.get(RVMonitor.class).flowLog("PREFETCH_ERROR", "prefetch start error", "DataPrefetch", appId, null, null);
                }
            }catch(Exception e){
                RVLogger.e("Triver:Preload", "DataPreloadExtension onPreload error",e);
            }
            // True is returned once input is valid, even if startPrefetch returned false or threw;
            // those cases show only in the PREFETCH_ERROR flow log or the error log.
            return true;
        }
        RVProxy.get(RVMonitor.class).flowLog("PREFETCH_ERROR", "config error", "DataPrefetch", null, null, null);
        return false;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}
