// Stand-in for Huawei HMS analytics (com.huawei.hms.analytics.HiAnalyticsTools).
package com.huawei.hms.analytics;

public class HiAnalyticsTools {

    public static void enableLog() {
    }
}
