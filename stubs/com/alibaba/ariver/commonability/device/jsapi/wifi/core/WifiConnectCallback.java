// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not served: the outcome of a Wi-Fi connect.
package com.alibaba.ariver.commonability.device.jsapi.wifi.core;

public interface WifiConnectCallback {
    void onWifiConnectStart(String ssid, String bssid);

    void onWifiConnectSuccess(String ssid, String bssid);

    /** errorCode: 12002 wrong password, 12003 timed out, 12001 not supported by the system. */
    void onWifiConnectFail(String ssid, String bssid, int errorCode);
}
