/*
 * Holds one process-wide HMS analytics instance. init() creates it with SDK logging on and sets
 * reporting to happen on a schedule and when the app moves to the background; getInstance() hands
 * the same instance to callers afterward.
 */
package com.callato.mfhk.util;

import android.content.Context;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.HashSet;
import java.util.Set;

public class HuaweiUtil {
    private static HiAnalyticsInstance mInstance;

    /**
     * Returns null until init() has run.
     */
    public static HiAnalyticsInstance getInstance() {
        return mInstance;
    }

    public static void init(Context context) {
        HiAnalyticsTools.enableLog();
        mInstance = HiAnalytics.getInstance(context);
        ReportPolicy onMovePolicy = ReportPolicy.ON_MOVE_BACKGROUND_POLICY;
        ReportPolicy timePolicy = ReportPolicy.ON_SCHEDULED_TIME_POLICY;
        // The threshold is set on the shared static policy constant itself, so anything else in
        // the process using ON_SCHEDULED_TIME_POLICY sees the value 30 too.
        timePolicy.setThreshold(30);
        Set<ReportPolicy> reportPolicies = new HashSet<>();
        reportPolicies.add(timePolicy);
        reportPolicies.add(onMovePolicy);
        mInstance.setReportPolicies(reportPolicies);
    }
}
