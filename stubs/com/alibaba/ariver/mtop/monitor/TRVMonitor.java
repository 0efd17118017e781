// Stand-in for the mini-program kernel's gateway monitoring (com.alibaba.ariver.mtop), not served:
// what the host supplies to record alarms, stats and counters.
package com.alibaba.ariver.mtop.monitor;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

public interface TRVMonitor extends Proxiable {
    void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String args);

    void trackStat(String module, String monitorPoint, JSONObject dimensions, JSONObject measures);

    void trackCounter(String module, String monitorPoint, int value, String args);
}
