/*
 * Exposes Wi-Fi operations to mini-app pages as bridge calls. startWifi sets a per-instance
 * isWifiStarted flag that getConnectedWifi, getWifiList, stopWifi and the non-manual connectWifi
 * paths check first, and stopWifi clears it. getWifiList only starts a system scan; the list
 * reaches the page later, when the shared BroadcastReceiver gets the scan-results broadcast and
 * pushes a getWifiList event to the render of the most recently stored page. connectWifi opens the
 * system settings, hands the job to WifiConnector for apps on a configured allow list, or adds and
 * enables a network configuration itself. The direct path then waits for network-state broadcasts
 * and pushes a wifiConnected event. Receiver registration is tracked by a flag, dropped on app
 * pause and restored on the next resume, and results are reported through AppStarter tracking
 * calls.
 */
package com.alibaba.ariver.commonability.device.jsapi.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.commonability.core.util.CommonUtils;
import com.alibaba.ariver.commonability.device.jsapi.wifi.core.WifiConnectCallback;
import com.alibaba.ariver.commonability.device.jsapi.wifi.core.WifiConnector;
import com.alibaba.ariver.commonability.device.jsapi.wifi.core.WifiSecurityMode;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.BitSet;
import java.util.List;

public class WifiManagerBridgeExtension implements AppPausePoint, AppResumePoint, BridgeExtension {
    private static final String LOG_TAG = WifiManagerBridgeExtension.class.getSimpleName();

    /**
     * Filled lazily by getWifiManager and kept for the life of this instance; stays null while the
     * environment service is unavailable.
     */
    private WifiManager wifiManager;
    /**
     * Set by the latest getWifiList or connectWifi call and read later by broadcast handlers and
     * connector callbacks, so a newer call changes where pending scan results and wifiConnected
     * events are sent.
     */
    private Page page;
    private BridgeCallback callback;

    /**
     * True while wifiReceiver is registered with the application context; guards both registering
     * and unregistering so each happens once.
     */
    private boolean isRegistered = false;
    /**
     * Set only by startWifiInternal and cleared by stopWifiInternal; most Wi-Fi operations return
     * 12000 while it is false.
     */
    private boolean isWifiStarted = false;
    /**
     * Set on every app pause and consumed on the next resume to register the receiver again.
     */
    private boolean isRegisteredOnResume = false;

    /*
     * 错误码
     */

    /**
     * 未先调用 startWifi
     */
    public static final int ERROR_12000 = 12000;
    /**
     * 系统不支持
     */
    public static final int ERROR_12001 = 12001;
    /**
     * Wifi 密码错误
     */
    public static final int ERROR_12002 = 12002;
    /**
     * Wifi 连接超时
     */
    public static final int ERROR_12003 = 12003;
    /**
     * 重复连接 Wifi
     */
    public static final int ERROR_12004 = 12004;
    /**
     * 未打开 Wifi 开关
     */
    public static final int ERROR_12005 = 12005;
    /**
     * 未打开 GPS 定位开关
     */
    public static final int ERROR_12006 = 12006;
    /**
     * 用户拒绝授权链接 wifi
     */
    public static final int ERROR_12007 = 12007;
    /**
     * 系统其他错误
     */
    public static final int ERROR_12010 = 12010;
    /**
     * 应用在后台无法配置 Wifi
     */
    public static final int ERROR_12011 = 12011;


    /**
     * WifiManagerAdapter 初始化WifiManager
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NORMAL)
    public BridgeResponse startWifi() {
        // Runs on the NORMAL executor, while the other bridge calls in this class are bound to the
        // UI thread.
        return startWifiInternal();
    }

    /**
     * 关闭WifiAdapter
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse stopWifi() {
        // Unregisters the broadcast receiver and clears the started flag; returns 12000 if
        // startWifi was never called.
        return stopWifiInternal();
    }

    /**
     * 获取附近的Wifi列表
     */

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse getWifiList(@BindingNode(Page.class) Page page, @BindingCallback BridgeCallback callback) {
        // Stored so handleScanResults, which runs later from the broadcast, can report scan
        // failures to this callback and send the list to this page.
        this.callback = callback;
        this.page = page;
        // The response only says whether the scan was started ({success:true} or {fail:true}) or
        // why not; the list itself arrives asynchronously as a render event.
        BridgeResponse response = scanWifi(page);
        // Tracks the start of the scan, not the scan outcome, which reportScanResult tracks
        // separately.
        reportWifiListResult(page,response);
        return response;
    }

    /**
     * Reports the error code and message of an Error response; any other response is tracked as
     * code 0 with an empty message.
     */
    private void reportWifiListResult(Page page,BridgeResponse response){
        if(response instanceof BridgeResponse.Error){
            BridgeResponse.Error error = (BridgeResponse.Error)response;
            AppStarter.trackGetWifiList(page,error.getErrorCode(),error.getErrorMessage());
        }else {
            AppStarter.trackGetWifiList(page, 0, "");
        }
    }

    /**
     * wifi去重连
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void connectWifi(@BindingApiContext ApiContext apiContext, @BindingNode(Page.class) Page page,
        @BindingCallback final BridgeCallback callback, @BindingParam(value = "SSID", stringDefault = "") String SSID, @BindingParam(value = "BSSID", stringDefault = "") String BSSID,
        @BindingParam(value = "maunal", booleanDefault = false) boolean manual, @BindingParam(value = "password", stringDefault = "") String password,
        @BindingParam(value = "isWEP") boolean isWEP) {
        // Stored so notifyWifiConnected can push the wifiConnected event to this page after the
        // connection completes.
        this.callback = callback;
        this.page = page;
        // The manual flag is bound from the parameter key "maunal". When set and an activity
        // exists, the system Wi-Fi settings screen opens and success is sent at once, without
        // checking isWifiStarted or the SSID; with no activity the flag is ignored and the normal
        // paths run.
        if (manual && apiContext.getActivity() != null) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            apiContext.getActivity().startActivity(intent);
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
            analyseConnectWifi(BridgeResponse.SUCCESS,true,page,SSID);
        } else {
            // Apps named in the compat config use WifiConnector; all others use the direct
            // WifiManager path, which is not tracked by analyseConnectWifi.
            boolean compat = isInWifiConnectCompatWhiteList(apiContext.getAppId());
            BridgeResponse errorResp;
            if (compat) {
                // Returns null once the connector has been started, because the final result is
                // sent later from its callback; only early failures come back here.
                errorResp = connectWithConnector(apiContext, callback, SSID, BSSID, password, isWEP);
                analyseConnectWifi(errorResp,compat,page,SSID);
            } else {
                // Returns a response on every path, including success or fail after enabling the
                // network.
                errorResp = connectWifiInternal(SSID, BSSID, password, isWEP);
            }
            // Null only from the connector path, whose outcome is delivered asynchronously.
            if (errorResp != null) {
                callback.sendBridgeResponse(errorResp);
            }
        }
    }

    /**
     * Tracks a connect attempt with the compat flag as 1 or 0; on success it passes the stored
     * page field, which connectWifi has just set to the same page.
     */
    public void analyseConnectWifi(BridgeResponse response,boolean compat,Page page,String ssid){
        if(response instanceof BridgeResponse.Error){
            BridgeResponse.Error error = (BridgeResponse.Error)response;
            AppStarter.trackConnectWifi(page,ssid,compat?1:0,error.getErrorCode(),error.getErrorMessage());
        }else {
            AppStarter.trackConnectWifi(this.page,ssid,compat?1:0,0,"");
        }
    }

    /**
     * 获取已连接的Wifi
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse getConnectedWifi() {
        return queryConnectedWifi();
    }

    /**
     * Builds {wifi:{SSID, BSSID, secure, signalStrength}} for the current connection, after the
     * same started and enabled checks as the other operations.
     */
    private BridgeResponse queryConnectedWifi() {
        getWifiManager();
        if (!isWifiStarted) {                                   //还未执行过startWifi
            return new BridgeResponse.Error(ERROR_12000, "未先调用startWifi接口");
        }
        if (!getWifiManager().isWifiEnabled()) {
            /*
             * 未打开Wifi开关
             */
            return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
        }
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        if (wifiInfo != null) {
            JSONObject dataJson = new JSONObject();
            // The SSID is passed on exactly as WifiInfo returns it, without removing double
            // quotes.
            dataJson.put("SSID", wifiInfo.getSSID());
            dataJson.put("BSSID", wifiInfo.getBSSID());
            // Looks the current network up among the configured networks; a network with no saved
            // configuration is reported as not secure.
            dataJson.put("secure", isConnectionSecure(wifiInfo));
            // With 100 levels, calculateSignalLevel maps the RSSI onto 0 to 99, so signalStrength
            // reads as a percentage-like scale.
            dataJson.put("signalStrength", WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100));
            JSONObject wifiJson = new JSONObject();
            wifiJson.put("wifi", dataJson);
            RVLogger.d(LOG_TAG, "getConnectedWifi... wifiInfo = " + dataJson.toJSONString());
            return new BridgeResponse(wifiJson);
        } else {
            // A missing WifiInfo is reported as a normal response with {fail:true}, not as a
            // BridgeResponse.Error.
            JSONObject errorJson = new JSONObject();
            errorJson.put("fail", true);
            return new BridgeResponse(errorJson);
        }
    }

    /*
     * 开启 WifiManagerAdapter
     */
    private BridgeResponse startWifiInternal() {
        boolean startWifi;

        try {
            // Any exception in this block, including one caused by a null WifiManager, ends in
            // error 12001.
            boolean isWifiEnabled = getWifiManager().isWifiEnabled();

            RVLogger.d(LOG_TAG, "startWifi... isWifiEnable = " + isWifiEnabled);

            // Wi-Fi is never switched on here; with the radio off the call fails with 12005 and
            // leaves isWifiStarted as it was.
            if (!isWifiEnabled) {
                /*
                 * 未打开Wifi开关
                 */
                return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
            }

            if (isWifiEnabled || getWifiManager().setWifiEnabled(true)) {
                startWifi = true;
            } else {
                startWifi = false;
            }

        } catch (Exception e) {
            /*
             * 系统不支持相关能力
             */
            RVLogger.e(LOG_TAG, "startWifi... fail with exception", e);
            return new BridgeResponse.Error(ERROR_12001, "当前系统不支持相关能力");
        }

        // 初始化JSONObject
        JSONObject resultObj = new JSONObject();
        // Reached only after the enabled check passed, so a successful start always sets the flag
        // to true.
        isWifiStarted = startWifi;

        if (startWifi) {
            resultObj.put("success", true);
        } else {
            resultObj.put("fail", true);
        }
        RVLogger.d(LOG_TAG, "startWifi... flag isWifiStarted = " + startWifi);
        return new BridgeResponse(resultObj);
    }

    /*
     * 关闭 WifiManagerAdapter
     */
    private BridgeResponse stopWifiInternal() {
        // stopWifi needs Wi-Fi still enabled; if the radio was switched off meanwhile, it returns
        // 12005 and the started flag stays set.
        if (!isWifiStarted) {                                   //还未执行过startWifi
            return new BridgeResponse.Error(ERROR_12000, "未先调用startWifi接口");
        }
        if (!getWifiManager().isWifiEnabled()) {
            /*
             * 未打开Wifi开关
             */
            return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
        }

        try {
            // Does nothing when the receiver is not registered, so stopping without a pending scan
            // or connect still succeeds.
            unregisterWifiReceiver();
            isWifiStarted = false;
            JSONObject resultObj = new JSONObject();
            resultObj.put("success", true);
            return new BridgeResponse(resultObj);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "stopWifi... fail with exception", e);
            // The flag is cleared even when unregistering throws, so a failed stop still requires
            // a new startWifi.
            isWifiStarted = false;
            return new BridgeResponse.Error(ERROR_12001, "当前系统不支持相关能力");
        }

    }

    /**
     * Direct connect path: checks state and input, rejects a duplicate connection, reuses or adds
     * a saved configuration, enables it and registers the receiver to hear the connection come up.
     */
    private BridgeResponse connectWifiInternal(String SSID, String BSSID, String password, boolean isWEP) {

        if (!isWifiStarted) {                                   //还未执行过startWifi
            return new BridgeResponse.Error(ERROR_12000, "未先调用startWifi接口");
        }
        if (!getWifiManager().isWifiEnabled()) {
            /*
             * 未打开Wifi开关
             */
            return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
        }

        // The SSID check comes after the started and enabled checks, so with Wi-Fi off an empty
        // SSID yields 12005 rather than INVALID_PARAM.
        if (TextUtils.isEmpty(SSID)) {
            return BridgeResponse.INVALID_PARAM;
        }

        // 检测当前网络连接信息是否和要连接的WIFI相同
        WifiInfo currentWifiInfo = getWifiManager().getConnectionInfo();
        if (currentWifiInfo != null) {
            final String currentSSid = currentWifiInfo.getSSID();
            final String currentBSSID = currentWifiInfo.getBSSID();
            RVLogger.d(LOG_TAG, "connectWifi... now connecting SSID = " + currentSSid + " BSSID = " + currentBSSID);

            // The SSID from WifiInfo is compared as returned, whereas connectWithConnector removes
            // double quotes first. An empty BSSID matches any access point, so SSID "Home" with no
            // BSSID while connected to Home yields 12004.
            if (TextUtils.equals(SSID, currentSSid) && (TextUtils.isEmpty(BSSID) || BSSID.equals(currentBSSID))) {
                RVLogger.d(LOG_TAG, "connectWifi... 重复连接 Wi-Fi ");
                return new BridgeResponse.Error(ERROR_12004, "重复连接 Wi-Fi");
            }
        }

        // Returns -1 when no saved configuration matches the SSID and, if given, the BSSID.
        int networkId = findNetworkId(SSID, BSSID);
        boolean result = false;
        if (networkId < 0) {
            // 如果没有配置过
            RVLogger.d(LOG_TAG, "connectWifi... no config found, create new WifiConfig, ssid = " + SSID + " bssid = " + BSSID + " isWep = " + isWEP);
            // If addWifiConfig throws, networkId keeps its negative value, so the branch below
            // returns 12011.
            try {
                networkId = addWifiConfig(SSID, BSSID, password, isWEP);
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "connectWifi... addWifiConfig fail, ", e);
                BridgeResponse.Error error = new BridgeResponse.Error(ERROR_12011, "应用在后台无法配置 Wi-Fi");
            }
        }

        // enableNetwork with true asks the system to prefer this network over the others; the
        // configuration is then saved and a reconnect requested.
        if (networkId >= 0) {
            RVLogger.d(LOG_TAG, "connectWifi... create success, and connect");
            result = getWifiManager().enableNetwork(networkId, true);
            getWifiManager().saveConfiguration();
            getWifiManager().reconnect();
            // Registering here lets the NETWORK_STATE_CHANGED broadcast with CONNECTED trigger
            // notifyWifiConnected.
            registerWifiReceiver();
            JSONObject rst = new JSONObject();
            // Reflects only whether enableNetwork accepted the request, not whether the connection
            // succeeded.
            rst.put(result ? "success" : "fail", true);
            return new BridgeResponse(rst);
        } else {
            RVLogger.d(LOG_TAG, "connectWifi... create config fail");
            return new BridgeResponse.Error(ERROR_12011, "应用在后台无法配置 Wi-Fi");
        }
    }

    /**
     * Compat connect path: same started, enabled, SSID and duplicate checks as
     * connectWifiInternal, then a WifiConnector attempt whose result reaches the caller only
     * through the callback.
     */
    private BridgeResponse connectWithConnector(ApiContext apiContext, final BridgeCallback callback, String SSID, String BSSID,
        String password, boolean isWEP) {
        if (!isWifiStarted) {                                   //还未执行过startWifi
            return new BridgeResponse.Error(ERROR_12000, "未先调用startWifi接口");
        }
        if (!getWifiManager().isWifiEnabled()) {
            /*
             * 未打开Wifi开关
             */
            return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
        }

        if (TextUtils.isEmpty(SSID)) {
            return BridgeResponse.INVALID_PARAM;
        }

        // 检测当前网络连接信息是否和要连接的WIFI相同
        WifiInfo currentWifiInfo = getWifiManager().getConnectionInfo();
        if (currentWifiInfo != null) {
            // Double quotes are removed so a plain SSID from the page can equal the system SSID,
            // e.g. "\"Home\"" becomes Home.
            final String currentSSid = currentWifiInfo.getSSID().replace("\"","");
            final String currentBSSID = currentWifiInfo.getBSSID();
            RVLogger.d(LOG_TAG, "connectWifi... now connecting SSID = " + currentSSid + " BSSID = " + currentBSSID);

            if (TextUtils.equals(SSID, currentSSid) && (TextUtils.isEmpty(BSSID) || BSSID.equals(currentBSSID))) {
                RVLogger.d(LOG_TAG, "connectWifi... 重复连接 Wi-Fi");
                return new BridgeResponse.Error(ERROR_12004, "重复连接 Wi-Fi");
            }
        }

        // A new connector is created per call. The security mode passed below is OPEN for an empty
        // password, WEP when isWEP is set, and otherwise null.
        WifiConnector mWifiConnector = WifiConnector.create(apiContext.getAppContext(), getWifiManager());

        // 密码为空按开放网络连接
        mWifiConnector.setTarget(mWifiConnector.createWifiConfig(SSID, BSSID, password, TextUtils.isEmpty(password) ? WifiSecurityMode.OPEN : (isWEP ? WifiSecurityMode.WEP : null)))
            .connect(new WifiConnectCallback() {

                // Only logs; nothing is sent to the page when the attempt starts.
                @Override
                public void onWifiConnectStart(String ssid, String bssid) {
                    RVLogger.d(LOG_TAG, "onWifiConnectStart... ssid:" + ssid + ",bssid:" + bssid);
                }

                // Sends SUCCESS through the callback captured for this call, then pushes
                // wifiConnected to the page currently stored in the field.
                @Override
                public void onWifiConnectSuccess(String ssid, String bssid) {
                    RVLogger.d(LOG_TAG, "onWifiConnectSuccess... ssid:" + ssid + ",bssid:" + bssid);
                    callback.sendBridgeResponse(BridgeResponse.SUCCESS);
                    notifyWifiConnected();
                    // Uses the page field, which a later getWifiList or connectWifi call may have
                    // replaced.
                    AppStarter.trackConnectResult(page,ssid,0,"");

                }

                // Maps connector error codes to bridge errors: 12002, 12003 and 12007 keep their
                // code, both 12001 and 12010 become 12001, and any other code becomes
                // UNKNOWN_ERROR.
                @Override
                public void onWifiConnectFail(String ssid, String bssid, int errorCode) {
                    RVLogger.d(LOG_TAG, "onWifiConnectFail... ssid:" + ssid + ",bssid:" + bssid + "，reason：" + errorCode);

                    BridgeResponse errorResp;
                    if (errorCode == ERROR_12002) {
                        errorResp = new BridgeResponse.Error(ERROR_12002, "Wifi密码错误");
                    } else if (errorCode == ERROR_12003) {
                        errorResp = new BridgeResponse.Error(ERROR_12003, "Wifi连接超时");
                    } else if (errorCode == ERROR_12001) {
                        errorResp = new BridgeResponse.Error(ERROR_12001, "system not support");
                    } else if (errorCode == ERROR_12010) {
                        errorResp = new BridgeResponse.Error(ERROR_12001, "system not support");
                    } else if (errorCode == ERROR_12007) {
                        errorResp = new BridgeResponse.Error(ERROR_12007, "user denied");
                    } else {
                        errorResp = BridgeResponse.UNKNOWN_ERROR;
                    }

                    if (errorResp != null) {
                        callback.sendBridgeResponse(errorResp);
                    }
                    // Tracking runs only when the chosen response is an Error instance.
                    if(errorResp instanceof BridgeResponse.Error){
                        AppStarter.trackConnectResult(page,ssid,((BridgeResponse.Error) errorResp).getErrorCode(),((BridgeResponse.Error) errorResp).getErrorMessage());
                    }
                }
            });
        // Null tells connectWifi not to send anything now, since the connector callback will.
        return null;

    }

    /**
     * 是否在wifi连接兼容支持
     */
    public static boolean isInWifiConnectCompatWhiteList(String appId) {
        // Reads the app-id list from the config key ta_wifi_connect_compat_white_list; a missing
        // config service means no app uses the connector.
        RVConfigService configService = RVProxy.get(RVConfigService.class);
        if (configService == null) {
            return false;
        }
        String compatList = configService.getConfig("ta_wifi_connect_compat_white_list", "");
        // An empty appId is rejected even when the list is "all".
        if (TextUtils.isEmpty(compatList) || TextUtils.isEmpty(appId)) {
            return false;
        }
        // 如果是all全部支持
        if (TextUtils.equals(compatList, "all")) {
            return true;
        }

        if (TextUtils.equals(compatList, "none")) {
            return false;
        }

        // Any other value is read as comma-separated ids, each trimmed before comparison: "1001,
        // 1002" matches appId "1002". Exceptions are logged and treated as no match.
        try {
            if (!TextUtils.isEmpty(compatList)) {
                for (String id : compatList.split(",")) {
                    if (appId.equals(id.trim())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.e("ConfigCenter", e);
        }
        return false;
    }

    /**
     * Searches saved configurations for the SSID and, when a BSSID is given, for that exact BSSID;
     * the first match wins.
     */
    private int findNetworkId(String SSID, String BSSID) {
        List<WifiConfiguration> configurationList = getWifiManager().getConfiguredNetworks();
        if (configurationList != null && configurationList.size() > 0) {
            // Saved configurations hold SSIDs wrapped in double quotes, so Home is compared as
            // "\"Home\"".
            String ssidWithDoubleQuote = "\"" + SSID + "\"";
            for (WifiConfiguration configuration : configurationList) {
                if (TextUtils.equals(configuration.SSID, ssidWithDoubleQuote)) {
                    // A configuration with the right SSID but a different BSSID is skipped; with
                    // an empty BSSID the first configuration with that SSID is used.
                    if (!TextUtils.isEmpty(BSSID) && !BSSID.equals(configuration.BSSID)) {
                        continue;
                    }
                    return configuration.networkId;
                }
            }
        }
        // Also returned when getConfiguredNetworks gives null or an empty list.
        return -1;
    }

    /**
     * Builds a new configuration from the page's values and adds it, returning the network id from
     * addNetwork, which Android reports as -1 on failure.
     */
    private int addWifiConfig(String SSID, String BSSID, String password, boolean isWEP) {
        WifiConfiguration configuration = new WifiConfiguration();

        // WifiConfiguration expects a plain-text SSID in double quotes, matching what
        // findNetworkId searches for.
        configuration.SSID = "\"" + SSID + "\"";
        configuration.BSSID = BSSID;
        configuration.hiddenSSID = false;
        configuration.status = WifiConfiguration.Status.ENABLED;

        // Open network: wepKeys[0] becomes the quoted empty string and key management is NONE.
        if (TextUtils.isEmpty(password)) {  // 开放加密
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        } else if (isWEP) {                 // WEP 加密
            configuration.wepKeys[0] = "\"" + password + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.wepTxKeyIndex = 0;
        } else {                             // WPA/WAP2 加密
            // WPA and WPA2 use a quoted pre-shared key; allowedKeyManagement is left as the
            // default.
            configuration.preSharedKey = "\"" + password + "\"";
        }

        return getWifiManager().addNetwork(configuration);
    }

    /**
     * wifi连接情况发生变化时触发
     */
    private void handleNetworkStateChange(Intent intent) {
        // Called for NETWORK_STATE_CHANGED broadcasts; reads the NetworkInfo extra and logs its
        // detailed state.
        Parcelable extra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        NetworkInfo networkInfo = (NetworkInfo) extra;
        // Only CONNECTED leads to any action; the other states are logged.
        if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifiDisconnect");
        } else if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTING)) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifiConnecting");
        } else if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.CONNECTED)) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifiConnected");
            // Fires for any Wi-Fi connection while the receiver is registered, including one seen
            // during a pending scan.
            notifyWifiConnected();
        } else if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifiGettingIP");
        } else if (networkInfo.getDetailedState().equals(NetworkInfo.DetailedState.FAILED)) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifiConnecting");
        }
    }

    /**
     * 处理扫描结果
     */
    private void handleScanResults() {
        // Declared outside the try so the catch can report how many results had been read before
        // the failure.
        int wifiCount = 0;
        try {
            List<ScanResult> scanResults = getWifiManager().getScanResults();

            // An empty list is reported as 12010, and the receiver stays registered, so a later
            // scan broadcast can still deliver a list.
            if (scanResults == null || scanResults.size() <= 0) {
                //扫描结果为空
                BridgeResponse.Error error = new BridgeResponse.Error(ERROR_12010, "系统其他错误: 扫描wifi失败");
                reportScanResult(page,error,0);
                if (callback != null) {
                    callback.sendBridgeResponse(error);
                }
            } else {
                wifiCount = scanResults.size();
                RVLogger.d(LOG_TAG, "processScanResult... getWifiList success, unregisterWifiReceiver");
                // Unregistering after the first non-empty result delivers at most one list per
                // scan request. The same receiver handles network-state broadcasts, so this also
                // stops wifiConnected events until it is registered again.
                unregisterWifiReceiver();
                // The size argument is only an initial capacity; one entry is added per scan
                // result.
                JSONArray wifiList = new JSONArray(scanResults.size() * 2);
                for (ScanResult scanResult : scanResults) {
                    JSONObject wifiInfo = new JSONObject();
                    wifiInfo.put("frequency", scanResult.frequency);
                    wifiInfo.put("SSID", scanResult.SSID);
                    wifiInfo.put("BSSID", scanResult.BSSID);
                    // 加密类型是0-3间的数字，大于0即为加密网络
                    wifiInfo.put("secure", getSecurityTypeFromCapabilities(scanResult.capabilities) > 0);
                    // Same 0 to 99 scale as the connected-network signal strength.
                    wifiInfo.put("signalStrength", WifiManager.calculateSignalLevel(scanResult.level, 100));
                    wifiList.add(wifiInfo);
                }
                JSONObject wifiObject = new JSONObject();
                wifiObject.put("wifiList", wifiList);
                JSONObject data = new JSONObject();
                // The page receives {data:{wifiList:[...]}} as a getWifiList render event; the
                // callback is used only for failures here.
                data.put("data", wifiObject);

                // 表示getWifiList接口调用结束,回调数据
                RVLogger.d(LOG_TAG, "processScanResult... onGetWifiList, wifiList = " + wifiList.toJSONString());

                // The field is copied to a local before the null check and the send.
                Page ownerPage = page;
                if (ownerPage != null) {
                    EngineUtils.sendToRender(ownerPage.getRender(), "getWifiList", data, null);
                }
                reportScanResult(page,null,wifiCount);
            }
        } catch (Exception e) {
            //捕获了异常
            RVLogger.e(LOG_TAG, "processScanResult... fail with exception", e);
            // The message includes the exception's class name, e.g. a SecurityException gives its
            // full class name.
            BridgeResponse.Error resp = new BridgeResponse.Error(ERROR_12010, "系统其他错误: " + e.getClass().getName());
            if (callback != null) {
                callback.sendBridgeResponse(resp);
            }
            reportScanResult(page,resp,wifiCount);
        }
    }

    /**
     * A null response means success and is tracked as code 0 with the number of networks found.
     */
    private void reportScanResult(Page page,BridgeResponse response,int wifiCount){
        if(response instanceof BridgeResponse.Error){
            BridgeResponse.Error error = (BridgeResponse.Error)response;
            AppStarter.trackScanResult(page,wifiCount,error.getErrorCode(),error.getErrorMessage());
        }else {
            AppStarter.trackScanResult(page, wifiCount, 0, "");
        }
    }

    /**
     * 加密方式
     */
    private static int getSecurityTypeFromCapabilities(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return 0;
        }
        if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
            return 2;
        } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
            return 1;
        } else if (capabilities.contains("EAP") || capabilities.contains("eap")) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Checks in order: started flag, Wi-Fi enabled, location permission, location switch; only
     * when all pass is a scan requested.
     */
    private BridgeResponse scanWifi(Page page) {
        getWifiManager();
        if (!isWifiStarted) {                                   //还未执行过startWifi
            return new BridgeResponse.Error(ERROR_12000, "未先调用startWifi接口");
        }
        if (!getWifiManager().isWifiEnabled()) {
            /*
             * 未打开Wifi开关
             */
            return new BridgeResponse.Error(ERROR_12005, "未打开 Wi-Fi 开关");
        }

        // Requires a non-null page; its activity is used for the permission check.
        boolean isAppPermissionOpen = CommonUtils.isAppPermissionOPen(page.getPageContext().getActivity());
        boolean isGpsOpen = isGpsSwitchOpen();

        RVLogger.e(LOG_TAG, "getWifiList... isAppPermissionOPen = " + isAppPermissionOpen + " & isGpsSwitchOPen = " + isGpsOpen);

        // A missing location permission is reported as 12010, and it is checked before the
        // location switch.
        if (!isAppPermissionOpen) {
            /*
             * 未获得定位权限
             */
            return new BridgeResponse.Error(ERROR_12010, "系统其他错误: 未获得定位权限");
        }
        //GPS 未打开则返回错误，否则开始扫描
        if (!isGpsOpen) {
            return new BridgeResponse.Error(ERROR_12006, "未打开 GPS 定位开关");
        } else {
            // The receiver is registered before startScan so the results broadcast is not missed.
            registerWifiReceiver();
            boolean result = getWifiManager().startScan();
            JSONObject rst = new JSONObject();
            // startScan only reports whether the request was accepted; results come through the
            // receiver.
            rst.put(result ? "success" : "fail", true);
            return new BridgeResponse(rst);
        }
    }

    /**
     * 检测Gps是否已经打开
     *
     * @return true开启了
     */
    private boolean isGpsSwitchOpen() {
        // Without the environment service this returns false, and getWifiList then fails with
        // 12006.
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if (environmentService == null) {
            return false;
        }
        Context context = environmentService.getApplicationContext();
        RVLogger.d(LOG_TAG, "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        // On Android N and later the LOCATION_MODE setting decides; below N, and whenever reading
        // the setting throws, location counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                int gpsMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                        Settings.Secure.LOCATION_MODE_OFF);
                // Any mode other than OFF counts as on; a missing setting defaults to OFF.
                return Settings.Secure.LOCATION_MODE_OFF != gpsMode;
            } catch (Throwable e) {
                RVLogger.e(LOG_TAG, "isGpsSwitchOPen, error,msg=" + e);
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * wifi开关状态发生变化时触发
     */
    private void handleWifiStateChanged(Intent intent) {
        // A broadcast without the state extra is read as DISABLED.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        // Only the first test uses the broadcast's state; the others query the manager's current
        // state, which may differ. Every branch only logs.
        if (WifiManager.WIFI_STATE_DISABLING == wifiState) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifi DISABLING");
        } else if (getWifiManager().getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifi DISABLED");
        } else if (getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifi ENABLING");
        } else if (getWifiManager().getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifi ENABLED");
        } else if (getWifiManager().getWifiState() == WifiManager.WIFI_STATE_UNKNOWN) {
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... onWifi UNKNOWN");
        }
    }

    /**
     * 注册各种广播监听器
     */
    private void registerWifiReceiver() {
        // Without the environment service the receiver is silently not registered, so no scan list
        // or wifiConnected event will arrive.
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if (environmentService == null) {
            return;
        }
        Context appContext = environmentService.getApplicationContext();
        // One registration covers scan results, network state and Wi-Fi state broadcasts; the flag
        // stops a second registration of the same receiver.
        if (!isRegistered && appContext != null) {
            RVLogger.d(LOG_TAG, "registerWifiReceiver... is not Registered , register receiver!!");
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Registered on the application context, so it stays active independently of any page
            // until unregistered.
            appContext.registerReceiver(wifiReceiver, filter);
            isRegistered = true;
        }
    }

    /**
     * 取消注册各种广播监听器
     */
    private void unregisterWifiReceiver() {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if (environmentService == null) {
            return;
        }
        Context appContext = environmentService.getApplicationContext();
        // Guarded by the flag because Android throws when unregistering a receiver that is not
        // registered.
        if (isRegistered && appContext != null) {
            RVLogger.d(LOG_TAG, "unregisterWifiReceiver... isRegistered = true, unregister receiver");
            appContext.unregisterReceiver(wifiReceiver);
            isRegistered = false;
        }
    }

    /**
     * 连接到wifi时，反馈数据
     */
    private void notifyWifiConnected() {
        // Pushes {data:{wifi:{SSID, BSSID, secure, signalStrength}}} as a wifiConnected render
        // event; nothing is sent when WifiInfo or the stored page is null.
        getWifiManager();
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        if (wifiInfo == null) {
            return;
        }
        JSONObject dataJson = new JSONObject();
        dataJson.put("SSID", wifiInfo.getSSID());
        dataJson.put("BSSID", wifiInfo.getBSSID());
        dataJson.put("secure", isConnectionSecure(wifiInfo));
        dataJson.put("signalStrength", WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100));
        JSONObject wifiInfoJson = new JSONObject();
        wifiInfoJson.put("wifi", dataJson);
        JSONObject data = new JSONObject();
        data.put("data", wifiInfoJson);
        RVLogger.d(LOG_TAG, "processWifiConnectedCallBack... onWifiConnected, JsonParams = " + dataJson.toJSONString());

        Page ownerPage = page;
        if (ownerPage != null) {
            EngineUtils.sendToRender(ownerPage.getRender(), "wifiConnected", data, null);
        }
    }

    /**
     * Finds the saved configuration whose SSID (quotes removed on both sides) and network id both
     * match the connection, and reports secure when its type is above 0.
     */
    private boolean isConnectionSecure(WifiInfo wifiInfo) {
        // 确认链接wifi的安全性
        List<WifiConfiguration> configurationList = getWifiManager().getConfiguredNetworks();
        if (configurationList == null) {
            return false;
        }

        for (WifiConfiguration configuration : configurationList) {
            String configSSID = configuration.SSID.replace("\"", "");
            String wifiSSID = wifiInfo.getSSID().replace("\"", "");
            RVLogger.d(LOG_TAG, "checkWifiSecurity... currentSSid = " + wifiSSID +
                    " configSSid = " + configSSID + " networkId = " + configuration.networkId);
            if (TextUtils.equals(wifiSSID, configSSID)) {
                if (wifiInfo.getNetworkId() == configuration.networkId) {
                    int type = getSecurityType(configuration);
                    RVLogger.d(LOG_TAG, "checkWifiSecurity... 当前网络安全性：" + type);
                    return type > 0;
                }
            }
        }
        // A connection without a matching saved configuration is reported as not secure.
        return false;
    }

    /**
     * Returns 2 for WPA_PSK, 3 for WPA_EAP or IEEE8021X, otherwise 1 when the first WEP key is set
     * and 0 when it is null. addWifiConfig sets wepKeys[0] for open networks too, so such a
     * configuration yields 1 here.
     */
    private static int getSecurityType(WifiConfiguration config) {
        int ret = 0;
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            ret = 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            ret = 3;
        } else {
            ret = config.wepKeys[0] == null ? 0 : 1;
        }
        return ret;
    }

    private WifiManager getWifiManager() {
        // Cached after the first successful lookup; while the environment service is missing, each
        // call tries again and returns null.
        if (wifiManager == null) {
            RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
            if (environmentService != null) {
                wifiManager = (WifiManager) environmentService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
        }
        return wifiManager;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Registers the receiver again only when a pause happened since the last resume, then clears
     * the marker.
     */
    @Override
    public void onAppResume(App app) {
        if (isRegisteredOnResume) {
            registerWifiReceiver();
        }
        isRegisteredOnResume = false;
    }

    @Override
    public void onAppPause(App app) {
        // The marker is set on every pause, so the next resume registers the receiver even if it
        // was not registered before the pause.
        isRegisteredOnResume = true;
        unregisterWifiReceiver();
    }

    /**
     * One receiver instance serves all three actions; it is registered and unregistered as a whole
     * through the isRegistered flag.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent data) {
            final String action = data.getAction();
            RVLogger.d(LOG_TAG, "onReceiveWifiBroadcast... action = " + action);

            switch (action) {
                // Any scan-results broadcast while registered is handled, including one from a
                // scan this bridge did not request.
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    handleScanResults();
                    break;

                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    handleNetworkStateChange(data);
                    break;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    handleWifiStateChanged(data);
                    break;
            }
        }
    };

}
