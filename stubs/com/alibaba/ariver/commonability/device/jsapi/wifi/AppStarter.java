// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not
// served: the Wi-Fi APIs' tracking; each event goes to the log.
package com.alibaba.ariver.commonability.device.jsapi.wifi;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

public final class AppStarter {
    private static final String TAG = "AriverAbility:WifiTrack";

    private AppStarter() {
    }

    public static void trackGetWifiList(Page page, int errorCode, String errorMessage) {
        RVLogger.d(TAG, "getWifiList " + errorCode + " " + errorMessage);
    }

    public static void trackConnectWifi(Page page, String ssid, int compat, int errorCode, String errorMessage) {
        RVLogger.d(TAG, "connectWifi " + ssid + " compat " + compat + " " + errorCode + " " + errorMessage);
    }

    public static void trackConnectResult(Page page, String ssid, int errorCode, String errorMessage) {
        RVLogger.d(TAG, "connectResult " + ssid + " " + errorCode + " " + errorMessage);
    }

    public static void trackScanResult(Page page, int wifiCount, int errorCode, String errorMessage) {
        RVLogger.d(TAG, "scanResult " + wifiCount + " " + errorCode + " " + errorMessage);
    }
}
