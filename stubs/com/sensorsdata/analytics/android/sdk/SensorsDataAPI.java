// Stand-in for the Sensors analytics SDK (com.sensorsdata.analytics.android.sdk): reports nothing.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public class SensorsDataAPI {
    private static final SensorsDataAPI sInstance = new SensorsDataAPI();

    public static SensorsDataAPI sharedInstance() {
        return sInstance;
    }

    public void track(String eventName, JSONObject properties) {
    }

    public void login(String loginId) {
    }
}
