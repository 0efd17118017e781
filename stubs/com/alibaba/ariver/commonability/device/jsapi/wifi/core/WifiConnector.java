// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not
// served: connects to a Wi-Fi network through WifiManager and waits for the connection.
package com.alibaba.ariver.commonability.device.jsapi.wifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WifiConnector {
    public static final int ERROR_NOT_SUPPORT = 12001;
    public static final int ERROR_PASSWORD = 12002;
    public static final int ERROR_TIMEOUT = 12003;
    private static final long TIMEOUT_MS = 15000;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiConfiguration target;

    private WifiConnector(Context context, WifiManager wifiManager) {
        this.context = context.getApplicationContext();
        this.wifiManager = wifiManager;
    }

    public static WifiConnector create(Context context, WifiManager wifiManager) {
        return new WifiConnector(context, wifiManager);
    }

    /** The network to join; mode null is WPA. */
    public WifiConfiguration createWifiConfig(String ssid, String bssid, String password, WifiSecurityMode mode) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        if (mode == WifiSecurityMode.OPEN) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (mode == WifiSecurityMode.WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    public WifiConnector setTarget(WifiConfiguration config) {
        this.target = config;
        return this;
    }

    /** Adds and enables the network, then answers once it is connected, refused or timed out. */
    public void connect(final WifiConnectCallback callback) {
        final String ssid = target.SSID.replace("\"", "");
        final String bssid = target.BSSID;
        callback.onWifiConnectStart(ssid, bssid);
        int netId = wifiManager.addNetwork(target);
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            callback.onWifiConnectFail(ssid, bssid, ERROR_NOT_SUPPORT);
            return;
        }
        final boolean[] done = {false};
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                        finish(this, done, callback, ssid, bssid, ERROR_PASSWORD);
                    }
                    return;
                }
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (info != null && info.isConnected() && wifiInfo != null
                        && TextUtils.equals(ssid, wifiInfo.getSSID().replace("\"", ""))) {
                    finish(this, done, callback, ssid, bssid, 0);
                }
            }
        };
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(receiver, done, callback, ssid, bssid, ERROR_TIMEOUT);
            }
        }, TIMEOUT_MS);
    }

    private void finish(BroadcastReceiver receiver, boolean[] done, WifiConnectCallback callback, String ssid, String bssid, int error) {
        if (done[0]) {
            return;
        }
        done[0] = true;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (error == 0) {
            callback.onWifiConnectSuccess(ssid, bssid);
        } else {
            callback.onWifiConnectFail(ssid, bssid, error);
        }
    }
}
