/*
 * Sends custom monitor events to UTAnalytics as raw custom hits. Only point id 19999 passes
 * through IMonitorProxy sampling. The return value tells the caller whether a hit was sent.
 */
package com.alibaba.triver.open.impl;

import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.inside.impl.TriverMonitorProxyImpl;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OpenTriverMonitorProxyImpl extends TriverMonitorProxyImpl {
    @Override
    public boolean customAdvance(String pointId, String appKey, String uri, String method, String errCode, Map<String, String> args, Map<String, Object> map) {
        // The point id must parse as an int; for example "abc" is logged and returns false, so no
        // event is sent.
        int pointIdBase = -1;
        try {
            pointIdBase = Integer.parseInt(pointId);
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }
        // Other point ids are sent unsampled; 19999 is dropped when hitSampling rejects this
        // appKey/uri/method/errCode combination.
        if (pointIdBase == 19999) {
            if(!RVProxy.get(IMonitorProxy.class).hitSampling(appKey, uri, method, errCode)) {
                return false;
            }
        }
        // Arguments are copied into a fresh map, so the caller's map is not changed.
        Map<String, String> params = new HashMap<>();
        if (args != null) {
            Set<Map.Entry<String, String>> entries = args.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // String.valueOf turns a null value into the string "null" instead of dropping the
                // key.
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        UTOriginalCustomHitBuilder originalCustomHitBuilder = new UTOriginalCustomHitBuilder(appKey,
                pointIdBase, uri, method, errCode, params);

        UTAnalytics.getInstance().getDefaultTracker().send(originalCustomHitBuilder.build());
        return true;
    }

}
