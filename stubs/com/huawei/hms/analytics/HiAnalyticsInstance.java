// Stand-in for Huawei HMS analytics (com.huawei.hms.analytics.HiAnalyticsInstance): events are logged, not sent.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.analytics.type.ReportPolicy;

import java.util.Set;

public class HiAnalyticsInstance {

    public void setReportPolicies(Set<ReportPolicy> policies) {
    }

    public void onEvent(String eventId, Bundle params) {
        Log.d("HiAnalytics", "onEvent " + eventId + " " + params);
    }
}
