/*
 * Decorates the inherited app monitor: every module name gets the "Alibc_" prefix before
 * delegation, and alarm and stat events also carry an "aliTradesdk" version field.
 */
package com.alibaba.alibctriver;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.inside.impl.TriverAppMonitorProxyImpl;

public class AlibcMonitorProxyImpl extends TriverAppMonitorProxyImpl {
    private static final String TRACK_PREFIX = "Alibc_";

    @Override
    public void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String data) {
        try {
            // The data string is parsed, extended and reserialized; if any of that throws, the
            // original data is forwarded unchanged.
            JSONObject jsonParam = JSONObject.parseObject(data);
            jsonParam.put("aliTradesdk", "5.0.1.9");
            data = jsonParam.toJSONString();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        super.trackAlarm(success, TRACK_PREFIX + module, monitorPoint, errorCode, errorMsg, data);
    }

    @Override
    public void trackStat(String module, String suffixPoint, JSONObject dimensionValueSet, JSONObject measureValueSet) {
        if (dimensionValueSet != null) {
            // Adds the field to the caller's own dimension object in place; a null set is passed
            // on without it.
            dimensionValueSet.put("aliTradesdk", "5.0.1.9");
        }
        super.trackStat(TRACK_PREFIX + module, suffixPoint, dimensionValueSet, measureValueSet);
    }

    @Override
    public void trackCounter(String module, String monitorPoint, int count, String arg) {
        super.trackCounter(TRACK_PREFIX + module, monitorPoint, count, arg);
    }
}
