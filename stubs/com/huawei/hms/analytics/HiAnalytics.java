// Stand-in for Huawei HMS analytics (com.huawei.hms.analytics.HiAnalytics): one instance per process.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {

    private static HiAnalyticsInstance sInstance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HiAnalyticsInstance();
        }
        return sInstance;
    }
}
